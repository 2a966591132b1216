/*
 * Lets an object hand out its MonitorEngine, which is declared non-null and typed by the same
 * DataType parameter.
 */
package com.gartaria.android.device.device.api.targetvariable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.device.api.monitor.MonitorEngine;

public interface Monitorable<DataType> {
  @NonNull MonitorEngine<DataType> getMonitor();
}
