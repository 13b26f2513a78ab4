/*
 * Room data access for the updates table: insert one item (failing on a conflicting row), delete
 * every row, or observe all rows newest first by update_date.
 */
package com.velvero.mangasuki.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.velvero.mangasuki.model.UpdateItem;

import java.util.List;

@Dao
public interface UpdateDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insertUpdate(UpdateItem updateItem);

    @Query("DELETE FROM updates")
    void clear();

    @Query("SELECT * FROM updates order by update_date DESC")
    LiveData<List<UpdateItem>> getAll();
}
