/*
 * Generic table access over one writable database. Subclasses convert between a cursor row and a
 * bean, and this base class runs the queries and updates. The database is opened once in the
 * constructor and shared by all calls. Each query closes its cursor before returning, so beans
 * must be built while the cursor is positioned.
 */
package com.mitatec.pregnancy.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class Dao<T> {
  private final WeeksDbHelper mHelper;
  private SQLiteDatabase db; 
  private final String mTable;
  protected Context mContext;
  private Resources mResources;

  public Dao(WeeksDbHelper helper, String table) {
    mHelper = helper;
    db = mHelper.getWritableDatabase();
    mTable = table;
    mContext = mHelper.getContext();
    mResources = mContext.getResources();
  }
  
  protected Context getContext() {
    return this.mContext;
  }
  
  protected abstract T getBeanFromCursor(Cursor query);

  protected abstract ContentValues getValuesFromBean(T bean);
  
  public List<T> findAll() {
    List<T> result = new ArrayList<T>();
    // Null columns select every column, so subclasses read values by position in the table's
    // column order.
    Cursor query = db.query(mTable, null, null, null, null, null, null);
    if(query.moveToFirst()) {
      do {
        result.add(getBeanFromCursor(query));
      } while(query.moveToNext());
    }
    query.close();
    return result;
  }
  
  public T findFirstWhere(Condition condition) {
    T result = null;
    // The limit of 1 together with the condition's order decides which row comes first; null is
    // returned when no row matches.
    Cursor query = db.query(mTable, null, condition.getWhere(), null, null, null, condition.getOrder(), "1");
    if(query.moveToFirst()) {
      result = getBeanFromCursor(query);
      query.close();
    } else {
      query.close();
    }
    return result;
  }
  
  public List<T> findAllWhere(Condition condition) {
    List<T> list = new ArrayList<T>();
    Cursor query = db.query(mTable, null, condition.getWhere(), null, null, null, condition.getOrder(), null);
    if(query.moveToFirst()) {
      do {
        T bean = getBeanFromCursor(query);
        list.add(bean);
      } while(query.moveToNext());
    }
    query.close();
    return list;
  }
  
  public int update(T bean, Condition condition) {
    ContentValues values = getValuesFromBean(bean);
    // Returns the number of rows changed. Every column the subclass puts into the values, the id
    // included, is written.
    return db.update(mTable, values, condition.getWhere(), null);
  }
  
}
