/*
 * Checks whether the volume-shortcut accessibility service is switched on in system settings, and
 * opens the accessibility settings screen so the user can enable it. The check first requires
 * accessibility as a whole to be on, then searches the colon-separated list of enabled services
 * for this service's component.
 */
package com.zenbetro.input

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils

object VolumeShortcutAccessibilityManager {
    /**
     * Time both volume keys must be held before the service saves a clip.
     */
    const val HOLD_DURATION_MS: Long = 1_000L

    fun isServiceEnabled(context: Context): Boolean {
        val accessibilityEnabled = Settings.Secure.getInt(
            context.contentResolver,
            Settings.Secure.ACCESSIBILITY_ENABLED,
            0
        ) == 1
        if (!accessibilityEnabled) return false

        val expectedComponent = ComponentName(context, VolumeShortcutAccessibilityService::class.java)
        val enabledServices = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false

        val splitter = TextUtils.SimpleStringSplitter(':').apply { setString(enabledServices) }
        while (splitter.hasNext()) {
            val componentName = splitter.next()
            // Matches either the full or the short flattened component name, ignoring case.
            if (
                componentName.equals(expectedComponent.flattenToString(), ignoreCase = true) ||
                componentName.equals(expectedComponent.flattenToShortString(), ignoreCase = true)
            ) {
                return true
            }
        }
        return false
    }

    fun openAccessibilitySettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
