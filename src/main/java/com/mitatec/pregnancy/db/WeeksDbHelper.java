/*
 * onCreate runs once, when the database file is first made, and writes 43 week rows and 160 task
 * rows in one go.
 */
package com.mitatec.pregnancy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the weeks and tasks tables and fills them. Texts and images are stored as resource
 * names: row 1 is the prelude and row N + 1 is week N.
 */
public class WeeksDbHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "weeks.db";
  private static final int DB_VERSION = 1;
  /**
   * Weeks 1 to 42, stored as rows 2 to 43.
   */
  private static final int WEEKS = 42;
  private static final int WEEKS_WITH_TASKS = 40;
  /**
   * 40 weeks with 4 tasks each give 160 task rows.
   */
  private static final int TASKS_PER_WEEK = 4;

  private final Context mContext;

  public WeeksDbHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
    mContext = context;
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * Column orders are the ones WeekDao and TaskDao read.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE weeks (_id INTEGER PRIMARY KEY, image TEXT, title TEXT, content TEXT)");
    // completed starts at 0, meaning not done; tasks get their _id from AUTOINCREMENT.
    db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_week INTEGER, content TEXT, "
        + "completed INTEGER NOT NULL DEFAULT 0)");
    // The prelude has no image.
    insertWeek(db, 1, null, "prelude_title", "prelude_content");
    for (int week = 1; week <= WEEKS; week++) {
      // E.g. week 5 becomes row 6 with image week_5, title week5_title and content week5_content.
      int row = week + 1;
      insertWeek(db, row, "week_" + week, "week" + week + "_title", "week" + week + "_content");
      // weeks past the fortieth have no tasks
      for (int task = 1; task <= TASKS_PER_WEEK && week <= WEEKS_WITH_TASKS; task++) {
        ContentValues values = new ContentValues();
        // Tasks point at the week's row, not its number: week 5's tasks have id_week 6 and
        // contents week_5_task_1 to week_5_task_4.
        values.put("id_week", row);
        values.put("content", "week_" + week + "_task_" + task);
        db.insert("tasks", null, values);
      }
    }
  }

  private static void insertWeek(SQLiteDatabase db, int row, String image, String title, String content) {
    ContentValues values = new ContentValues();
    // The _id is set explicitly so that row numbers match the week numbering above.
    values.put("_id", row);
    values.put("image", image);
    values.put("title", title);
    values.put("content", content);
    db.insert("weeks", null, values);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
