/*
 * Room access to the clips table. getAllClips is a Flow that emits again, newest first, whenever
 * the table changes. getClipById returns null for an unknown id, and insertClip returns the
 * generated row id.
 */
package com.zenbetro.core.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ClipDao {
    @Query("SELECT * FROM clips ORDER BY createdAt DESC")
    fun getAllClips(): Flow<List<ClipEntity>>

    @Query("SELECT * FROM clips WHERE id = :id")
    suspend fun getClipById(id: Long): ClipEntity?

    @Query("SELECT COUNT(*) FROM clips")
    suspend fun getClipCount(): Int

    @Insert
    suspend fun insertClip(clip: ClipEntity): Long

    @Delete
    suspend fun deleteClip(clip: ClipEntity)

    @Query("DELETE FROM clips WHERE id = :id")
    suspend fun deleteClipById(id: Long)
}
