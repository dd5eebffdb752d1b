/*
 * Declares the single method through which an EmulatorMonitorService receives its dependencies.
 */
package com.zenbetro.stats.monitoring;

public interface EmulatorMonitorService_GeneratedInjector {
  void injectEmulatorMonitorService(EmulatorMonitorService emulatorMonitorService);
}
