/*
 * Moves a stored database from schema version 2 to 3 by adding a favourites flag to manga and
 * creating the manga_chapters table. Room runs migrate once when it opens a version-2 file.
 */
package com.velvero.mangasuki.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Migrates the schema from version 2 to version 3
class AppDatabase_AutoMigration_2_3_Impl extends Migration {
  public AppDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // SQLite only lets ADD COLUMN declare NOT NULL if it also gives a non-null default, so every
    // existing manga row gets 1.
    db.execSQL("ALTER TABLE `manga` ADD COLUMN `manga_in_favorites` INTEGER NOT NULL DEFAULT 1");
    db.execSQL("CREATE TABLE IF NOT EXISTS `manga_chapters` (`chapter_manga_url` TEXT, `chapter_id` INTEGER PRIMARY KEY AUTOINCREMENT, `chapter_manga_id` INTEGER, `chapter_url` TEXT, `chapter_title` TEXT, `chapter_description` TEXT, `chapter_image_url` TEXT, `chapter_downloaded` INTEGER NOT NULL, `chapter_has_read` INTEGER NOT NULL, `chapter_source_order` INTEGER NOT NULL)");
  }
}
