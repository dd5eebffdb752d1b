/*
 * One row per saved clip. An id of 0 lets Room assign a key on insert, and createdAt sets the
 * order used by getAllClips.
 */
package com.zenbetro.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "clips")
data class ClipEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val filePath: String,
    val thumbnailPath: String?,
    val gameName: String?,
    val durationSeconds: Int,
    val createdAt: Long,
    val achievementId: String?,
    val achievementTitle: String?,
    val achievementIconUrl: String?
)
