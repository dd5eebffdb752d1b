package com.zenbetro.stats.monitoring;

import com.zenbetro.stats.domain.PlaytimeTracker;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills the service's fields after Android creates it; both fields stay null until injectMembers
 * runs.
 */
public final class EmulatorMonitorService_MembersInjector implements MembersInjector<EmulatorMonitorService> {
  private final Provider<PlaytimeTracker> playtimeTrackerProvider;

  private final Provider<ContentHistoryImporter> contentHistoryImporterProvider;

  private EmulatorMonitorService_MembersInjector(
      Provider<PlaytimeTracker> playtimeTrackerProvider,
      Provider<ContentHistoryImporter> contentHistoryImporterProvider) {
    this.playtimeTrackerProvider = playtimeTrackerProvider;
    this.contentHistoryImporterProvider = contentHistoryImporterProvider;
  }

  @Override
  public void injectMembers(EmulatorMonitorService instance) {
    // The tracker is set before the importer, and each provider is asked once per call.
    injectPlaytimeTracker(instance, playtimeTrackerProvider.get());
    injectContentHistoryImporter(instance, contentHistoryImporterProvider.get());
  }

  public static MembersInjector<EmulatorMonitorService> create(
      Provider<PlaytimeTracker> playtimeTrackerProvider,
      Provider<ContentHistoryImporter> contentHistoryImporterProvider) {
    return new EmulatorMonitorService_MembersInjector(playtimeTrackerProvider, contentHistoryImporterProvider);
  }

  /**
   * Writing the field directly from here requires playtimeTracker and contentHistoryImporter to be
   * non-private in the service.
   */
  public static void injectPlaytimeTracker(EmulatorMonitorService instance,
      PlaytimeTracker playtimeTracker) {
    instance.playtimeTracker = playtimeTracker;
  }

  public static void injectContentHistoryImporter(EmulatorMonitorService instance,
      ContentHistoryImporter contentHistoryImporter) {
    instance.contentHistoryImporter = contentHistoryImporter;
  }
}
