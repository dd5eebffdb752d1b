/*
 * Sets the AppPreferences field of a BootReceiver after it exists. create wraps a preferences
 * provider, and injectMembers asks it once per call and hands the value to injectPreferences,
 * which assigns the field.
 */
package com.zenbetro.stats.monitoring;

import com.zenbetro.core.preferences.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<AppPreferences> preferencesProvider;

  private BootReceiver_MembersInjector(Provider<AppPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    // Each call fetches preferences anew, so injecting two receivers asks the provider twice.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static MembersInjector<BootReceiver> create(
      Provider<AppPreferences> preferencesProvider) {
    return new BootReceiver_MembersInjector(preferencesProvider);
  }

  public static void injectPreferences(BootReceiver instance, AppPreferences preferences) {
    // Assigning the field directly here requires it to be non-private in BootReceiver. A second
    // call overwrites the first value.
    instance.preferences = preferences;
  }
}
