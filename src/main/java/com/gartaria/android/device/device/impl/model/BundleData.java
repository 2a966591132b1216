/*
 * Holds one bundle's configuration together with the variables decoded from it, kept in insertion
 * order; addVariable returns this so reads can chain additions.
 */
package com.gartaria.android.device.device.impl.model;

import androidx.annotation.NonNull;

import com.gartaria.android.device.device.impl.config.Bundle;

import java.util.LinkedList;
import java.util.List;

public class BundleData {
  @NonNull
  private final Bundle bundleConfig;
  @NonNull private final List<VariableData<?>> variables;

  public BundleData(Bundle bundleConfig) {
    this.bundleConfig = bundleConfig;
    this.variables = new LinkedList<>();
  }

  /**
   * Keeps the given list itself, so later addVariable calls also change the caller's list.
   */
  public BundleData(@NonNull Bundle bundleConfig,
      @NonNull List<VariableData<?>> variables) {
    this.bundleConfig = bundleConfig;
    this.variables = variables;
  }

  public <T> BundleData addVariable(VariableData<T> data) {
    this.variables.add(data);
    return this;
  }

  public Bundle getBundleConfig() {
    return bundleConfig;
  }

  /**
   * Returns the live list, so changes made through it are seen by this object.
   */
  public List<VariableData<?>> getVariables() {
    return variables;
  }

  @Override
  public String toString() {
    return "BundleData{" +
        "bundleConfig=" + bundleConfig +
        ", variables=" + variables +
        '}';
  }
}
