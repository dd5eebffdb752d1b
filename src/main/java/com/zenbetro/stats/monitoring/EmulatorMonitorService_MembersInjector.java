/*
 * Sets seven dependencies on an EmulatorMonitorService: a playtime tracker, a content history
 * importer, a clip goal linker, a goal completion service, the session and game stats
 * repositories, and a RetroArch game detector. create takes one provider for each and returns the
 * injector typed only as a MembersInjector. injectMembers pulls one value from every provider and
 * passes it to the matching static setter, which assigns the service's field. The setters can also
 * be called one at a time with a ready value.
 */
package com.zenbetro.stats.monitoring;

import com.zenbetro.clips.ClipGoalLinker;
import com.zenbetro.game.RetroArchGameDetector;
import com.zenbetro.goals.domain.GoalCompletionService;
import com.zenbetro.stats.data.GameStatsRepository;
import com.zenbetro.stats.data.SessionRepository;
import com.zenbetro.stats.domain.PlaytimeTracker;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills the service's fields after Android creates it; all fields stay null until injectMembers
 * runs.
 */
public final class EmulatorMonitorService_MembersInjector implements MembersInjector<EmulatorMonitorService> {
  /**
   * Each provider is fixed at construction and read again on every injectMembers call, so
   * injecting two services asks each provider twice.
   */
  private final Provider<PlaytimeTracker> playtimeTrackerProvider;

  private final Provider<ContentHistoryImporter> contentHistoryImporterProvider;

  private final Provider<ClipGoalLinker> clipGoalLinkerProvider;

  private final Provider<GoalCompletionService> goalCompletionServiceProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<GameStatsRepository> gameStatsRepositoryProvider;

  private final Provider<RetroArchGameDetector> gameDetectorProvider;

  /**
   * Private, so instances come only through create, whose parameter order this constructor keeps.
   */
  private EmulatorMonitorService_MembersInjector(
      Provider<PlaytimeTracker> playtimeTrackerProvider,
      Provider<ContentHistoryImporter> contentHistoryImporterProvider,
      Provider<ClipGoalLinker> clipGoalLinkerProvider,
      Provider<GoalCompletionService> goalCompletionServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<GameStatsRepository> gameStatsRepositoryProvider,
      Provider<RetroArchGameDetector> gameDetectorProvider) {
    this.playtimeTrackerProvider = playtimeTrackerProvider;
    this.contentHistoryImporterProvider = contentHistoryImporterProvider;
    this.clipGoalLinkerProvider = clipGoalLinkerProvider;
    this.goalCompletionServiceProvider = goalCompletionServiceProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.gameStatsRepositoryProvider = gameStatsRepositoryProvider;
    this.gameDetectorProvider = gameDetectorProvider;
  }

  @Override
  public void injectMembers(EmulatorMonitorService instance) {
    // The fields are set in their order in the service, and each provider is asked once per call.
    injectPlaytimeTracker(instance, playtimeTrackerProvider.get());
    // If any provider throws, the fields set before it keep their new values and the ones after it
    // keep whatever they held.
    injectContentHistoryImporter(instance, contentHistoryImporterProvider.get());
    injectClipGoalLinker(instance, clipGoalLinkerProvider.get());
    injectGoalCompletionService(instance, goalCompletionServiceProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectGameStatsRepository(instance, gameStatsRepositoryProvider.get());
    // Once this line returns, all seven fields hold the providers' values.
    injectGameDetector(instance, gameDetectorProvider.get());
  }

  /**
   * The return type hides the concrete class, so callers see only injectMembers.
   */
  public static MembersInjector<EmulatorMonitorService> create(
      Provider<PlaytimeTracker> playtimeTrackerProvider,
      Provider<ContentHistoryImporter> contentHistoryImporterProvider,
      Provider<ClipGoalLinker> clipGoalLinkerProvider,
      Provider<GoalCompletionService> goalCompletionServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<GameStatsRepository> gameStatsRepositoryProvider,
      Provider<RetroArchGameDetector> gameDetectorProvider) {
    // Each provider is passed on in the same position it arrived, matching the constructor.
    return new EmulatorMonitorService_MembersInjector(playtimeTrackerProvider, contentHistoryImporterProvider,
        clipGoalLinkerProvider, goalCompletionServiceProvider, sessionRepositoryProvider, gameStatsRepositoryProvider,
        gameDetectorProvider);
  }

  /**
   * Writing the field directly from here requires every injected field to be non-private in the
   * service.
   */
  public static void injectPlaytimeTracker(EmulatorMonitorService instance,
      PlaytimeTracker playtimeTracker) {
    instance.playtimeTracker = playtimeTracker;
  }

  public static void injectContentHistoryImporter(EmulatorMonitorService instance,
      ContentHistoryImporter contentHistoryImporter) {
    // This setter, like the others, overwrites any earlier value, so injecting the same service
    // twice leaves the second call's values.
    instance.contentHistoryImporter = contentHistoryImporter;
  }

  public static void injectClipGoalLinker(EmulatorMonitorService instance,
      ClipGoalLinker clipGoalLinker) {
    instance.clipGoalLinker = clipGoalLinker;
  }

  public static void injectGoalCompletionService(EmulatorMonitorService instance,
      GoalCompletionService goalCompletionService) {
    instance.goalCompletionService = goalCompletionService;
  }

  public static void injectSessionRepository(EmulatorMonitorService instance,
      SessionRepository sessionRepository) {
    // PlaytimeTracker is itself built from this repository and the game stats one, so whether the
    // service and its tracker share the same repository objects depends on how the providers are
    // scoped.
    instance.sessionRepository = sessionRepository;
  }

  public static void injectGameStatsRepository(EmulatorMonitorService instance,
      GameStatsRepository gameStatsRepository) {
    instance.gameStatsRepository = gameStatsRepository;
  }

  public static void injectGameDetector(EmulatorMonitorService instance,
      RetroArchGameDetector gameDetector) {
    instance.gameDetector = gameDetector;
  }
}
