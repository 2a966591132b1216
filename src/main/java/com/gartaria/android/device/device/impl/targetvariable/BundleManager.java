/*
 * Keeps BundleInteraction objects by name, all built on the one BundleService given at
 * construction; each add replaces any entry already stored under the same name.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.device.api.service.definition.BundleService;
import com.gartaria.android.device.device.impl.config.Bundle;

import java.util.HashMap;

public class BundleManager {

  public HashMap<String, BundleInteraction> bundles = new HashMap<>();
  private final BundleService bundleService;

  public BundleManager(BundleService bundleService) {
    this.bundleService = bundleService;
  }

  public BundleInteraction get(String vName) {
    BundleInteraction b = bundles.get(vName);
    if (b == null) {
      // This is an Error, not an Exception, so callers that catch Exception do not catch an
      // unknown name.
      throw new Error("Variable does not exist");
    }
    return b;
  }

  public BundleManager add(@NonNull String name, @NonNull Bundle config) {
    this.bundles.put(name, BundleManager.createFromConfig(config, this.bundleService));
    return this;
  }


  /**
   * Uses the bundle's own name field as the key.
   */
  public BundleManager add(@NonNull Bundle config) {
    this.bundles.put(config.name, BundleManager.createFromConfig(config, this.bundleService));
    return this;
  }


  public BundleManager add(@NonNull String name,int id) {
    // Builds a Bundle from the id alone, with the other constructor arguments fixed.
    this.bundles.put(name, new BundleInteraction(new Bundle(id,"unknwon",100),this.bundleService));
    return this;
  }

  public BundleManager clear() {
    this.bundles.clear();
    return this;
  }

  public static BundleInteraction createFromConfig(Bundle config, BundleService service) {
    return new BundleInteraction(config,service);
  }



}
