/*
 * Supplies an SQLite database that is seeded from a file in the app assets. Each constructor runs
 * createDataBase: if the target file is missing, SQLiteOpenHelper first creates an empty database,
 * the handle is closed, and the asset is copied over it. getInstance makes one helper whose file
 * name includes the current user id, and getTempInstance builds a new helper for a given name each
 * time. openDataBase opens the file read-write by path and caches the handle, and close releases
 * it together with the helper's own handle.
 */
package com.ixleza.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixleza.client.server.Authorization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    final String LOG_TAG = "DatabaseLogs";

    /**
     * Static and mutable: getInstance rewrites it to "<userId>_all.remote" before the first
     * construction (user id 42 gives "42_all.remote"), and checkDataBase, copyDataBase and
     * openDataBase read it.
     */
    public static String DB_NAME = "all.remote";
    /**
     * Name of the asset that every copy reads from, whatever DB_NAME currently is.
     */
    public static String ASSET_DB_NAME = "all.remote";

    private SQLiteDatabase mDataBase;
    private final Context mContext;
    private String dbPath;

    static final int DB_VERSION = 1;
    /**
     * Empty for the main instance; a non-empty value makes openDataBase open this name instead of
     * DB_NAME.
     */
    private String dbName = "";
    private static DatabaseHelper instance;
    private static DatabaseHelper tempInstance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        // The app data directory (the parent of the files directory) plus "/databases/".
        dbPath = mContext.getFilesDir().getParentFile().getPath() + "/databases/";
        createDataBase();
    }

    private DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        this.dbName = dbName;
        mContext = context;
        dbPath = mContext.getFilesDir().getParentFile().getPath() + "/databases/";
        createDataBase();
    }

    public static DatabaseHelper getInstance(Context context) {
        // The user id is read only on this first call, so the file name is fixed for the life of
        // the singleton.
        if (instance == null) {
            DB_NAME = Authorization.getInstance(context.getApplicationContext()).getUserId() + "_all.remote";
            instance = new DatabaseHelper(context);
            }
        return instance;
    }

    public static DatabaseHelper getTempInstance(Context context, String dbName) {
        // Each call builds a new helper, which runs createDataBase, and replaces the previous
        // tempInstance reference.
        tempInstance = new DatabaseHelper(context, dbName);
        return tempInstance;
    }

    public void createDataBase() {
        boolean dbExist = checkDataBase();

        if (dbExist) {
            Log.i(LOG_TAG, "dbExist");
            // do nothing - database already exist
        } else {


            // By calling this method and empty database will be created into the default system path
            // of your application so we are going to be able to overwrite that database with our database.
            // Its handle is closed before the file is overwritten.
            this.getReadableDatabase();
            // This runs the overridden close; mDataBase is still null here, so only the helper's
            // own handle is closed.
            close();
            Log.d(LOG_TAG, "getReadableDatabase");
            try {

                copyDataBase();
                Log.i(LOG_TAG, "copy database");

            } catch (IOException e) {
                // A failed copy is only logged, which leaves the empty database created above in
                // place.
                e.printStackTrace();
                Log.e("DatabaseHelper", "Error copying database");
            }

        }
    }

    private boolean checkDataBase() {
        File dbFile = new File(dbPath + DB_NAME);
        // Only checks that the file exists; its contents are not checked.
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException {
        InputStream input = mContext.getAssets().open(ASSET_DB_NAME);
        Log.d("database", "open");

        String outFileName = dbPath + DB_NAME;

        OutputStream output = new FileOutputStream(outFileName);
        Log.d(LOG_TAG, "write file");

        byte[] buffer = new byte[1024];
        int length;
        // Copies 1 KB at a time until read returns -1 at the end of the asset.
        while ((length = input.read(buffer))>0) {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        input.close();
    }

    public synchronized SQLiteDatabase openDataBase() {
            String myPath = mContext.getFilesDir().getParentFile().getPath() + "/databases/" + DB_NAME;
        if (dbName.length() > 0) {
            myPath = mContext.getFilesDir().getParentFile().getPath() + "/databases/" + dbName;
        }
        // Reuses an open handle; a null or closed one is reopened. OPEN_READWRITE without the
        // create flag requires the file to exist already.
        if(mDataBase != null && mDataBase.isOpen()) {
            Log.d("open database", "not null, true");
            return mDataBase;
        } else {
            Log.d("open database", "null, false");
            mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            return mDataBase;
        }
    }

    @Override
    public synchronized void close() {
        // Closes a handle opened through openDataBase, then the helper's own.
        if(mDataBase != null) {
            Log.d("close", "not null, true");
            mDataBase.close();
        }
        super.close();

    }

    /**
     * Empty because the schema comes from the copied asset, and with DB_VERSION 1 there is no
     * upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
