package com.mitatec.pregnancy.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

/**
 * Opens the prebuilt top_names.db from assets, copying it to the app's databases folder the first
 * time.
 */
public class NamesDbHelper {

  public static final int GENDER_BOY = 1;
  public static final int GENDER_GIRL = 2;

  /**
   * MessageFormat replaces {0} with the package name.
   */
  public static final String FILENAME = "/data/data/{0}/databases/top_names.db";
  private static final String DB_NAME = "top_names.db";
  private SQLiteDatabaseHelper dbHelper;
  private Context mContext;
  private SQLiteDatabase db;

  public NamesDbHelper(Context context) {
    this.mContext = context;
  }

  private class SQLiteDatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;

    private SQLiteDatabaseHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION);
    }

    private void create(Context context) {
      boolean dbExist = checkDataBase(context);
      if (!dbExist) {
        // By calling this method and empty database will be created into the default system path
        // of your application so we are gonna be able to overwrite that database with our database.
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        // The empty database only creates the file and folder. It is closed before the copy
        // overwrites it.
        readableDatabase.close();
        try {
          copyDataBase(context);
        } catch (IOException e) {
          e.printStackTrace();
          // A failed copy is fatal, since there is no names data without it.
          throw new RuntimeException("Error copying database: " + e.getMessage());
        }
      }
    }

    /**
     * Left empty because the schema comes from the copied asset. Nothing is created or migrated
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int anteriorVersion, int newVersion) {

    }

    /**
    * Copies your database from your local assets-folder to the just created empty database in the 
    * system folder, from where it can be accessed and handled.
    *
    * This is done by transfering byte stream.
    * */
    private void copyDataBase(Context context) throws IOException {
      AssetManager am = mContext.getAssets();

      // Open the empty db as the output stream
      OutputStream os = new FileOutputStream(context.getDatabasePath(DB_NAME).getPath());

      // transfer bytes from the inputfile to the outputfile
      byte[] b = new byte[1024];

      InputStream is = am.open(DB_NAME);
      int r;
      while((r = is.read(b)) != -1)
      {
          os.write(b, 0, r);
      }

      is.close();

      // Close the streams
      os.close();
    }

    /**
     * A file that opens read-only counts as present. Any open failure, including a corrupt file,
     * counts as missing and leads to a copy.
     */
    private boolean checkDataBase(Context context){
      SQLiteDatabase checkDB = null;    
      try{
        String myPath = context.getDatabasePath(DB_NAME).getPath();
        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
      }catch(SQLiteException e){
        // database doesn't exist yet
      }
      if(checkDB != null){
        checkDB.close();
      }

      return checkDB != null;
    }
  }

  /**
   * Must be called before getNames. The argument only locates the file, while the helper is built
   * with mContext.
   */
  public NamesDbHelper open(final Context context) {
    dbHelper = new SQLiteDatabaseHelper(mContext);
    dbHelper.create(context);
    db = dbHelper.getWritableDatabase();
    
    // Log the tables found in the database
    try {
      Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
      c.moveToFirst();
      do {
        String string = c.getString(0);
        Log.i("Loading table", string);
      } while(c.moveToNext());
      c.close();
    } catch (SQLiteException e) {
      // ignored, the listing is only logged
    }
    
    return this;
  }

  public void close() {
    dbHelper.close();
  }

  public Cursor getNames(String beginsWith, int gender) {
    String sqlGender = "";
    // Any other gender value means no gender filter.
    if(gender == GENDER_BOY) {
      sqlGender = " gender = 'boy' ";
    } else if(gender == GENDER_GIRL) {
      sqlGender = " gender = 'girl' ";
    }
    String sqlBeginsWith = "";
    // Null means no name filter. With LIKE, any % or _ in the prefix acts as a wildcard.
    if(beginsWith != null) {
      // Escape quotes so the filter can't break out of the SQL literal
      sqlBeginsWith = " name LIKE '" + beginsWith.replace("'", "''") + "%' ";
    }
    // Example: "A" with GENDER_BOY gives "name LIKE 'A%' AND gender = 'boy'", padded with spaces.
    // With no filters, no WHERE is added.
    String sqlWhere = join("AND", sqlBeginsWith, sqlGender);
    if(sqlWhere.length() > 0) {
      sqlWhere = " WHERE " + sqlWhere;
    }
    return this.db.rawQuery("select * from top_names " + sqlWhere + " order by name ASC ", null);
  }
  
  /**
   * Joins the non-empty parts, skipping nulls and empties. The glue appears only between kept
   * parts.
   */
  private static String join(String glue, String... strings) {
    String result = "";
    String theGlue = "";
    for (String string : strings) {
      if(string!=null && string.length()!=0) {
        result += " " + theGlue + " " + string + " ";
        theGlue = glue;
      }
    }
    return result;
  }
  
}
