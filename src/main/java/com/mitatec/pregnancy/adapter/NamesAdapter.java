package com.mitatec.pregnancy.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

/**
 * A cursor adapter that also provides A to Z fast-scroll sections, built from the "name" column.
 */
public class NamesAdapter extends SimpleCursorAdapter implements SectionIndexer {

  private AlphabetIndexer mAlphaIndexer;

  /**
   * Constructor.
   *
   * @param context The context.
   * @param layout The layout used for each row.
   * @param cursor the cursor to query
   * @param from Columns to map
   * @param to Views to map columns to
   */
  public NamesAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
    super(context, layout, cursor, from, to);
    // The cursor must be non-null and have a "name" column.
    mAlphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("name"),
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
  }

  @Override
  public void changeCursor(Cursor cursor) {
    super.changeCursor(cursor);
    // The indexer is bound to a single cursor, so it is rebuilt for each new one, null included.
    // The old cursor has just been closed by super.changeCursor.
    mAlphaIndexer = new AlphabetIndexer(cursor, cursor == null ? -1 : cursor.getColumnIndex("name"),
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
  }

  public Object[] getSections() {
      return mAlphaIndexer.getSections();
  }

  public int getPositionForSection(int index) {
      return mAlphaIndexer.getPositionForSection(index);
  }

  public int getSectionForPosition(int position) {
      return mAlphaIndexer.getSectionForPosition(position);
  }
}
