package com.gartaria.android.device.device.impl.monitor;

import androidx.annotation.NonNull;

import com.gartaria.android.device.device.api.monitor.MonitorEngine;
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction;

/**
 * Monitor of a variable: polls its read() through a GenericMonitorEngine.
 */
public class VariableMonitor {

  private VariableMonitor() {}

  @NonNull
  public static <T> MonitorEngine<T> create(@NonNull VariableInteraction<T> variable) {
    // Each poll calls read(), so a failing read surfaces in the engine, not here.
    return new GenericMonitorEngine<T>(variable::read);
  }
}
