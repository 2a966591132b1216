/*
 * Registers variable interactions by name and hands them back typed, and offers static factories
 * that build them from different sources. A VariableConfig or a bare id leads to a
 * ConfiguredVariableInteraction on the variable service, and a GenericVariable leads to a
 * GenericVariableInteraction on the device's target service. A web-app Variable is first turned
 * into a VariableConfig. Entries live in a HashMap, so adding a name that already exists replaces
 * the earlier interaction.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.device.api.service.definition.VariableService;
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.config.GenericVariable;
import com.gartaria.android.device.device.impl.config.VariableConfig;
import com.gartaria.android.device.webapp.onnotifyapi.Variable;

import java.util.HashMap;
import java.util.List;

public class VariableManager {

  public HashMap<String, VariableInteraction<?>> variables = new HashMap<>();
  private final VariableService variableService;

  public VariableManager(VariableService variableService) {
    this.variableService = variableService;
  }

  public <T> VariableInteraction<T> get(String vName) {
    VariableInteraction<?> var = variables.get(vName);
    if (var == null) {
      // Thrown as an Error, so a catch of Exception does not handle an unknown name.
      throw new Error("Variable '" + vName + "' does not exist");
    }
    // The cast is unchecked, so asking for the wrong T succeeds here and fails only where a value
    // is used.
    return (VariableInteraction<T>) var;
  }

  public VariableManager add(@NonNull String name, @NonNull VariableConfig<?> config) {
    this.variables.put(name, VariableManager.createFromConfig(config, this.variableService));
    return this;
  }


  public <DataType> VariableManager add(@NonNull String name, int id, @Nullable BodyConverter<DataType> converter) {
    this.variables.put(name, new ConfiguredVariableInteraction<DataType>(this.variableService, id, converter));
    return this;
  }

  public VariableManager clear() {
    this.variables.clear();
    return this;
  }

  public static VariableInteraction<byte[]> createFromGeneric(GenericVariable config, GartaRiaDevice device) {
    // With no converter, values are passed as raw byte arrays.
    return VariableManager.<byte[]>createFromGeneric(config, device, null);
  }

  public static <DataType> VariableInteraction<DataType> createFromGeneric(GenericVariable config, GartaRiaDevice device,
                                                                    EncoderDecoder<DataType, byte[]> converter) {
    return new GenericVariableInteraction<>(device.service.target, config, converter);
  }

  public static <DataType> VariableInteraction<DataType> createFromConfig(VariableConfig<DataType> config,
                                                                          GartaRiaDevice device) {
    return createFromConfig(config, device.service.variable);
  }

  public static <DataType> VariableInteraction<DataType> createFromConfig(VariableConfig<DataType> config,
                                                                          VariableService variableService) {
    return new ConfiguredVariableInteraction<DataType>(variableService, config.getId(), config.getBodyConverter());
  }

  public <T> void add(List<VariableConfig<?>> variableConfigs) {
    for (VariableConfig<?> variableConfig : variableConfigs) {
      // Keys come from each config's name; when two configs share a name, only the later one is
      // kept.
      add(variableConfig.getName(), variableConfig);
    }
  }

  public static VariableInteraction<byte[]> createFromConfig(Variable config,
                                                             GartaRiaDevice device) {
    // Names the config after the id, so an ID of 12 gives var_12. The word count is passed on, and
    // no converter is set, so values stay raw bytes.
    VariableConfig<byte[]> variableConfig = new VariableConfig<byte[]>(config.getID().intValue(), "var_" + config.getID(), config.getNumberOfWords().intValue(), null);
    return createFromConfig(variableConfig, device);
  }
}
