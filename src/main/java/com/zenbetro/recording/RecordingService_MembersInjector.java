/*
 * Fills six dependency fields of an existing RecordingService instead of constructing one. create
 * stores one provider per field. injectMembers pulls a value from each provider and writes it
 * through a matching static method that assigns the field directly. Those fields cannot be
 * private, since another class in the package assigns them. Until injectMembers runs, the six
 * fields keep whatever values the service had before, so it must run before the service relies on
 * them.
 */
package com.zenbetro.recording;

import com.zenbetro.achievements.RetroAchievementListener;
import com.zenbetro.buffer.ReplayBufferManager;
import com.zenbetro.core.preferences.AppPreferences;
import com.zenbetro.game.RetroArchGameDetector;
import com.zenbetro.notifications.NotificationController;
import com.zenbetro.storage.ClipRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class RecordingService_MembersInjector implements MembersInjector<RecordingService> {
  /**
   * One provider per injected field. Whether get returns a new or a shared object is decided by
   * the binding's scope, not here.
   */
  private final Provider<ReplayBufferManager> replayBufferProvider;

  private final Provider<ClipRepository> clipRepositoryProvider;

  private final Provider<NotificationController> notificationControllerProvider;

  private final Provider<RetroAchievementListener> retroAchievementListenerProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<RetroArchGameDetector> gameDetectorProvider;

  /**
   * Private; instances come only from create, which hands them out typed as MembersInjector.
   */
  private RecordingService_MembersInjector(Provider<ReplayBufferManager> replayBufferProvider,
      Provider<ClipRepository> clipRepositoryProvider,
      Provider<NotificationController> notificationControllerProvider,
      Provider<RetroAchievementListener> retroAchievementListenerProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<RetroArchGameDetector> gameDetectorProvider) {
    this.replayBufferProvider = replayBufferProvider;
    this.clipRepositoryProvider = clipRepositoryProvider;
    this.notificationControllerProvider = notificationControllerProvider;
    this.retroAchievementListenerProvider = retroAchievementListenerProvider;
    this.preferencesProvider = preferencesProvider;
    this.gameDetectorProvider = gameDetectorProvider;
  }

  @Override
  public void injectMembers(RecordingService instance) {
    // Each provider is resolved just before its field is written. If a provider throws, the fields
    // set earlier stay set and the later ones keep their prior values.
    injectReplayBuffer(instance, replayBufferProvider.get());
    injectClipRepository(instance, clipRepositoryProvider.get());
    injectNotificationController(instance, notificationControllerProvider.get());
    injectRetroAchievementListener(instance, retroAchievementListenerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectGameDetector(instance, gameDetectorProvider.get());
  }

  /**
   * The parameters must match the private constructor's order exactly, since they are passed
   * straight through.
   */
  public static MembersInjector<RecordingService> create(
      Provider<ReplayBufferManager> replayBufferProvider,
      Provider<ClipRepository> clipRepositoryProvider,
      Provider<NotificationController> notificationControllerProvider,
      Provider<RetroAchievementListener> retroAchievementListenerProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<RetroArchGameDetector> gameDetectorProvider) {
    return new RecordingService_MembersInjector(replayBufferProvider, clipRepositoryProvider, notificationControllerProvider, retroAchievementListenerProvider, preferencesProvider, gameDetectorProvider);
  }

  /**
   * Each static inject method assigns one field with no null check, so passing null sets that
   * dependency to null.
   */
  public static void injectReplayBuffer(RecordingService instance, ReplayBufferManager replayBuffer) {
    instance.replayBuffer = replayBuffer;
  }

  public static void injectClipRepository(RecordingService instance,
      ClipRepository clipRepository) {
    instance.clipRepository = clipRepository;
  }

  public static void injectNotificationController(RecordingService instance,
      NotificationController notificationController) {
    instance.notificationController = notificationController;
  }

  public static void injectRetroAchievementListener(RecordingService instance,
      RetroAchievementListener retroAchievementListener) {
    instance.retroAchievementListener = retroAchievementListener;
  }

  public static void injectPreferences(RecordingService instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectGameDetector(RecordingService instance,
      RetroArchGameDetector gameDetector) {
    instance.gameDetector = gameDetector;
  }
}
