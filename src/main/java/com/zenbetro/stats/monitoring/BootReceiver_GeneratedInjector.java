/*
 * Declares the single method through which a BootReceiver receives its dependencies.
 */
package com.zenbetro.stats.monitoring;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
