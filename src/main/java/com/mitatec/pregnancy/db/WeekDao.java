/*
 * Maps rows of the weeks table to Week beans, passing stored column values through AppUtils for
 * the title, content and image. Each week's tasks are loaded through a TaskDao that shares the
 * same helper.
 */
package com.mitatec.pregnancy.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mitatec.pregnancy.model.Task;
import com.mitatec.pregnancy.model.Week;
import com.mitatec.pregnancy.util.AppUtils;

public class WeekDao extends Dao<Week> {

  private Dao<Task> mTaskDao;
  
  public WeekDao(WeeksDbHelper helper) {
    super(helper, "weeks");
    mTaskDao = new TaskDao(helper);
  }
  
  protected ContentValues getValuesFromBean(Week bean) {
    ContentValues values = new ContentValues();
    values.put("_id", bean.getId());
    // Only id, content and title are written. Updates leave the image column unchanged.
    values.put("content", bean.getContent());
    values.put("title", bean.getTitle());
    return values;
  }

  protected Week getBeanFromCursor(Cursor query) {
    Week week = new Week();
    week.setId(query.getLong(0));
    // Column 1 holds the image value, 2 the title and 3 the content.
    week.setTitle(AppUtils.getResString(mContext, query.getString(2)));
    week.setContent(AppUtils.getResString(mContext, query.getString(3)));
    week.setImage(AppUtils.getResDrawable(mContext, query.getString(1)));
    // Each week row runs one extra query for its tasks, so findAll costs one query plus one per
    // week.
    Condition condition = new Condition().that("id_week").equalsTo(week.getId());
    week.setTasks(mTaskDao.findAllWhere(condition));
    return week;
  }

}
