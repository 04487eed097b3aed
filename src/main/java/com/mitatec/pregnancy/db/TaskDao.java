/*
 * Maps rows of the tasks table to Task beans and back, reading columns by position: id, week id,
 * content, then completed.
 */
package com.mitatec.pregnancy.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mitatec.pregnancy.model.Task;

public class TaskDao extends Dao<Task> {

  public TaskDao(WeeksDbHelper dbHelper) {
    super(dbHelper, "tasks");
  }
  
  protected ContentValues getValuesFromBean(Task bean) {
    ContentValues values = new ContentValues();
    values.put("_id", bean.getId());
    values.put("id_week", bean.getWeekId());
    values.put("content", bean.getContent());
    values.put("completed", bean.isCompleted());
    return values;
  }

  protected Task getBeanFromCursor(Cursor query) {
    Task task = new Task();
    task.setId(query.getLong(0));
    task.setWeekId(query.getLong(1));
    task.setContent(query.getString(2));
    // Completed is stored as an integer, and only 1 reads as true, so any other value becomes
    // false.
    task.setCompleted(query.getInt(3)==1);
    return task;
  }

}
