/*
 * Moves the database from schema version 5 to 6 in one statement that creates the updates table.
 * Room runs it when it opens a version-5 file.
 */
package com.velvero.mangasuki.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Migrates the schema from version 5 to version 6
class AppDatabase_AutoMigration_5_6_Impl extends Migration {
  public AppDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // IF NOT EXISTS turns this into a no-op when the table is already present.
    db.execSQL("CREATE TABLE IF NOT EXISTS `updates` (`update_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `manga_id` INTEGER NOT NULL, `manga_title` TEXT, `manga_image_url` TEXT, `chapter_title` TEXT, `chapter_url` TEXT, `update_seen` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
  }
}
