/*
 * Constructing the controller registers the channel, so every later post has a channel to use. One
 * private builder makes the foreground notification. The public overload with no argument gives
 * the default text, and updateNotification re-posts under the foreground id with text chosen from
 * the recording state. The save and stop actions wrap RecordingService intents in immutable
 * service PendingIntents. The three notices share notify with fixed ids, so each new notice
 * replaces the previous one of its kind.
 */
package com.zenbetro.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import com.zenbetro.R
import com.zenbetro.core.model.RecordingState
import com.zenbetro.recording.RecordingService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Notifications of the recording service: the foreground notification with its save and stop
 * actions, and the notices for saved clips and unlocked achievements. All use one channel.
 */
class NotificationController @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // Posting the same channel id again does not add a second channel. Low importance means
        // posts on this channel make no sound.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    // -----------------------------------------------------------------------
    // Foreground notification
    // -----------------------------------------------------------------------

    fun buildForegroundNotification(): Notification = buildForegroundNotification(null)

    /** Re-posts the foreground notification with a text for [state]. */
    fun updateNotification(state: RecordingState) {
        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, buildForegroundNotification(state))
    }

    private fun buildForegroundNotification(state: RecordingState?): Notification {
        // Saving and Error replace the default text. Any other state, and null, uses
        // notification_text.
        val text = when (state) {
            is RecordingState.Saving -> "Saving clip…"
            is RecordingState.Error -> state.message
            else -> context.getString(R.string.notification_text)
        }
        return Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notification_title))
            .setContentText(text)
            .setOngoing(true)
            .addAction(
                action(R.drawable.ic_save_clip, R.string.action_save_clip,
                    RecordingService.buildSaveIntent(context, SOURCE_NOTIFICATION), REQUEST_SAVE)
            )
            .addAction(
                action(R.drawable.ic_stop, R.string.action_stop,
                    RecordingService.buildStopIntent(context, SOURCE_NOTIFICATION), REQUEST_STOP)
            )
            .build()
    }

    private fun action(icon: Int, title: Int, intent: Intent, requestCode: Int): Notification.Action {
        // Each action has its own request code, so the two PendingIntents stay separate even if
        // their intents compare equal. FLAG_UPDATE_CURRENT refreshes an existing one when the
        // notification is rebuilt, and FLAG_IMMUTABLE stops the receiving side from filling in the
        // intent.
        val pendingIntent = PendingIntent.getService(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Action.Builder(
            Icon.createWithResource(context, icon), context.getString(title), pendingIntent
        ).build()
    }

    // -----------------------------------------------------------------------
    // Notices
    // -----------------------------------------------------------------------

    fun showClipSavedNotification() {
        notify(CLIP_SAVED_NOTIFICATION_ID, "Clip saved", "Your clip is in the Clips tab.")
    }

    fun showAchievementUnlockedNotification(gameName: String?, title: String) {
        // gameName may be null; the notice then shows only its title.
        notify(ACHIEVEMENT_UNLOCKED_NOTIFICATION_ID, "Achievement unlocked: $title", gameName)
    }

    fun showAchievementClipNotification(gameName: String?, title: String) {
        notify(ACHIEVEMENT_CLIP_NOTIFICATION_ID, "Achievement clip saved: $title", gameName)
    }

    private fun notify(id: Int, title: String, text: String?) {
        // Reusing the id replaces a still-visible notice of the same kind; for example, a second
        // saved clip replaces the first clip notice.
        notificationManager.notify(
            id,
            Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build()
        )
    }

    companion object {
        private const val CHANNEL_ID = "recording"
        /** Same id RecordingService passes to startForeground. */
        const val FOREGROUND_NOTIFICATION_ID = 1001
        /**
         * These ids differ from 1001, so no notice ever replaces the foreground notification.
         */
        private const val CLIP_SAVED_NOTIFICATION_ID = 1002
        private const val ACHIEVEMENT_UNLOCKED_NOTIFICATION_ID = 1003
        private const val ACHIEVEMENT_CLIP_NOTIFICATION_ID = 1004
        private const val REQUEST_SAVE = 1
        private const val REQUEST_STOP = 2
        private const val SOURCE_NOTIFICATION = "notification"
    }
}
