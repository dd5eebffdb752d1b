/*
 * Stores one play session per row, tied to a game through gameId.
 */
package com.zenbetro.stats.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isActive stays true until endSession sets endTime and durationMinutes.
 */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val gameId: Long,
    val startTime: Long,
    val endTime: Long? = null,
    val durationMinutes: Int = 0,
    val emulatorPackage: String, // e.g., "com.retroarch"
    val deviceName: String, // Which phone/controller used
    val isActive: Boolean = false
)
