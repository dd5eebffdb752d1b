/*
 * Holds one day's summed session minutes, produced by getDailyPlaytime.
 */
package com.zenbetro.stats.data

data class DailyPlaytime(
    val date: String, // Format: yyyy-MM-dd
    val totalMinutes: Int
)
