/*
 * Stores a list of device apps and a one-row "runaway" table in a local SQLite database named
 * "Prison", using static methods only. init must run first; it creates the shared DatabaseHelper
 * that getDatabase uses to open a writable handle. Each data method opens that handle, runs one
 * insert, delete or query, closes any cursor and then closes the database. Table creation, seeding
 * and version upgrades happen inside the helper the first time a handle is opened.
 */
package com.elvavel.keeper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elvavel.keeper.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase {

    //Table Run_Away
    private static String RUN_ID_COLUMN = "run_id";
    private static String RUN_TAG_COLUMN = "run_tag";

    //Device apps table
    private static String APP_ID_COLUMN = "app_id";
    private static String APP_NAME_COLUMN = "app_name";
    private static String APP_PACKAGE_COLUMN = "app_package";
    private static String APP_TAG_COLUMN = "app_tag";
    private static String APP_ICON_ID_COLUMN = "app_icon_id";
    private static String APP_PERMISSIONS_COLUMN = "app_permissions";


    // Create Table RUNAWAY
    private static final String CREATE_RUNAWAY_TABLE =
            "CREATE TABLE " + "runaway" +
                    "(" +
                    RUN_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RUN_TAG_COLUMN + " TEXT"+
                    ")";

    private static final String CREATE_DEVICEAPPS_TABLE =
            "CREATE TABLE " + "deviceapps" +
                    "(" +
                    APP_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," + // unique ID of an app row
                    APP_NAME_COLUMN + " TEXT," +
                    APP_PACKAGE_COLUMN + " TEXT," +
                    APP_TAG_COLUMN + " TEXT," +
                    APP_ICON_ID_COLUMN + " INTEGER," +
                    APP_PERMISSIONS_COLUMN + " TEXT" +
                    ")";

    /**
     * onUpgrade takes the tables to drop from this array, so a table left out of it is not dropped
     * on upgrade.
     */
    private static final String[] CREATE_TABLES = new String[]{
            CREATE_RUNAWAY_TABLE,
            CREATE_DEVICEAPPS_TABLE
    };

    /**
     * Set once by init and read by getDatabase, so calling any data method before init fails
     * there.
     */
    private static DatabaseHelper instance = null;


    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Version 1; raising this number makes the framework call onUpgrade on the next open.
            super(context,"Prison", null, 1);
        }

        @Override
        // execute when new create
        public void onCreate(SQLiteDatabase db) {
            Log.i("Database", "new create");
            try{

                db.execSQL(CREATE_RUNAWAY_TABLE);
                db.execSQL(CREATE_DEVICEAPPS_TABLE);

                // Runs only when the database file is first created, seeding one runaway row with
                // id 1 and a fixed tag.
                String insertFirstRun = "INSERT INTO " + "runaway" + "(" + RUN_ID_COLUMN + "," + RUN_TAG_COLUMN + ") VALUES('1','345ad5451c89b727e3f8e9f453a9e42ed73b976e42cbc844f5c7e700b2b78a2c')";
                db.execSQL(insertFirstRun);


            } catch (Exception e) {
                Log.i("Database", "Exception onCreate() exception");
            }
        }

        @Override
        // execute when the database version changes
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w("Database", "Upgrading database from version" + oldVersion + "to" + newVersion + "...");
            for (String sql : CREATE_TABLES) {
                // The table's name stands between "CREATE TABLE " and the column list.
                db.execSQL("DROP TABLE IF EXISTS " + sql.substring("CREATE TABLE ".length(), sql.indexOf('(')));
            }
            // Rebuilds both tables empty and reseeds the runaway row, so all stored app rows are
            // lost on upgrade.
            onCreate(db);
        }
    }


    //Method to insert app to DB
    public static void insertApp(AppInfo app){
        SQLiteDatabase db = getDatabase();              // get DB

        // ContentValues are bound as parameters, so the text is stored as it is.
        String appName = app.getAppName();
        String pkgName = app.getPackageName();
        String appTag = app.getSummary();
        Integer appIcon = app.getIconRes();
        String permission = app.getResultMessage();

        ContentValues values = new ContentValues();

        values.put(APP_NAME_COLUMN, appName);
        values.put(APP_PACKAGE_COLUMN, pkgName);
        values.put(APP_TAG_COLUMN, appTag);
        values.put(APP_ICON_ID_COLUMN, appIcon);
        values.put(APP_PERMISSIONS_COLUMN, permission);

        // The package column has no unique constraint, so inserting the same app twice leaves two
        // rows.
        db.insert("deviceapps", null, values);

        db.close();
    }
    public static void deleteAllApps(){
        SQLiteDatabase db = getDatabase();
        // A null where clause removes every row; AUTOINCREMENT keeps later ids above the ones
        // already used.
        db.delete("deviceapps", null, null);
        db.close();
    }
    public static void deleteAppByPackage(String packageName) {
        SQLiteDatabase sqLiteDatabase = getDatabase();
        // Removes every row whose package matches, including duplicates left by repeated inserts.
        sqLiteDatabase.delete("deviceapps", APP_PACKAGE_COLUMN + " = ?", new String[] {packageName});
        Log.i("Database", "Delete App Ok...  = " + packageName);
        sqLiteDatabase.close();
    }
    public static List<AppInfo>getAllApps(){
        List<AppInfo> appList = new ArrayList<>();
        // Only name, package and tag are read, so the icon and permissions on the returned objects
        // are never filled in.
        String selectAllQuery = "SELECT " + APP_NAME_COLUMN + "," + APP_PACKAGE_COLUMN + "," + APP_TAG_COLUMN +" FROM " + "deviceapps";
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectAllQuery, null);
        // On an empty table moveToFirst is false and the empty list is returned.
        if(cursor.moveToFirst()){
            do{
                AppInfo mAppInfo = new AppInfo();
                mAppInfo.setAppName(cursor.getString(0));
                mAppInfo.setPackageName(cursor.getString(1));
                mAppInfo.setSummary(cursor.getString(2));
                appList.add(mAppInfo);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return appList;
    }

    public static AppInfo getAppByPackage(String packageName) {
        // When no row matches, this fresh object is returned with no fields set rather than null.
        AppInfo app = new AppInfo();
        String selectAppBy = "SELECT " + APP_NAME_COLUMN + "," + APP_PACKAGE_COLUMN + "," + APP_TAG_COLUMN +" FROM " + "deviceapps" + " WHERE " + APP_PACKAGE_COLUMN + "=?";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectAppBy, new String[] { packageName });

        // Only the first matching row is used when duplicates exist.
        if (cursor.moveToFirst()) {
            app.setAppName(cursor.getString(0));
            app.setPackageName(cursor.getString(1));
            app.setSummary(cursor.getString(2));
        }
         else {
            Log.e("Database", "App can't be found or database empty");
        }

        cursor.close();
        db.close();
        return app;
    }

    public static int getAppCount() {
        int iCount = 0;
        String selectAllQuery = "SELECT  * FROM " + "deviceapps";
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectAllQuery, null );
        // getCount steps through the whole result set to count its rows.
        iCount = cursor.getCount();
        cursor.close();
        db.close();
        return iCount;
    }

    public static void init(Context context) {
        // Later calls are ignored, so the helper keeps the context from the first call.
        if (instance == null ) {
            Log.i("Database", context.toString());
            instance = new DatabaseHelper(context);
        }
    }

    private static synchronized SQLiteDatabase getDatabase(){
        // The first call opens or creates the file, which runs onCreate or onUpgrade before
        // returning.
        return instance.getWritableDatabase();
    }
}
