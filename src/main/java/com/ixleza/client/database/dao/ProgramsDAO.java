/*
 * Reads and writes rows of the SQLite "programs" table, turning each row into a Program model (or
 * a MenuItem) and turning a Program back into column values. The constructor first tries to add
 * three columns, so later queries can name category_type, executable and server_db. Each reader
 * runs one query, walks the cursor from its first row and fills a Program either by column
 * position or by looking up column names; several readers then keep only programs whose
 * checkSystem call returns true. Rows are scoped to a user by matching user_id against the current
 * Authorization user id or accepting a null user_id, and addProgram is what writes that column.
 * Keyboard rows store a two-letter code in front of the name, which several readers split off into
 * the abbreviation.
 */
package com.ixleza.client.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.models.MenuItem;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Data access object for program rows; it holds no cache, so every call reads or writes the
 * database directly.
 */
public class ProgramsDAO {
    /**
     * Table name used by every query and write here; the ALTER TABLE statements spell the same
     * name out literally.
     */
    static final String TABLE_NAME = "programs";

    /**
     * Database handle supplied by the caller and shared by every method; addProgram also passes it
     * to a WorkspacesDAO.
     */
    private SQLiteDatabase db;

    /**
     * Each add-column call swallows its own failure, so constructing this object on a table that
     * already has those columns (SQLite rejects a duplicate ADD COLUMN) still succeeds, and the
     * boolean results are ignored.
     */
    public ProgramsDAO(SQLiteDatabase db) {
        this.db = db;
        addServerDBColumn();
        addTypeColumn();
        addExecutableColumn();
    }

    /**
     * Removes stored server-side programs that are missing from the given id list. The list is
     * joined into a comma-separated string, e.g. [3, 7, 9] gives "3,7,9", and rows whose server_id
     * is not in it are read back. A row is deleted only if its category name is non-null, its
     * database is not downloaded according to isDownloadedDB, and its server_db flag is set.
     */
    public void deletePrograms(ArrayList<Integer> actualPrograms) {
        StringBuilder ids = new StringBuilder();
        int i = 0;
        int size = actualPrograms.size();
        ArrayList<Integer> copyActual = new ArrayList<Integer>(actualPrograms);
        for (Integer id: copyActual) {
            ids.append(id);
            // Stopping on the last element leaves no trailing comma, so [3, 7] yields "3,7" rather
            // than "3,7,".
            if (i == size - 1) {
                break;
            }
            ids.append(",");
            i++;
        }

        // Columns are read by position below, so this order must match the getInt/getString
        // indices in the loop.
        String[] columnsProgram = {"server_id", "name", "downloaded", "commercial", "updated_at", "db_name",
                "category_name","server_db", "c_icon_name", "w_icon_name"};

        Cursor c = db.query(TABLE_NAME, columnsProgram , "server_id not in (" + ids.toString() + ")",
                null, null, null, null);
        ArrayList<Program> itemsToDelete = new ArrayList<Program>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                Program p = new Program();
                p.setId(c.getInt(0));
                p.setName(c.getString(1));
                p.setDownloaded(c.getInt(2) == 1);
                p.setCommercial(c.getInt(3) == 1);
                p.setUpdatedAt(c.getString(4));
                p.setDbName(c.getString(5));
                p.setCategoryName(c.getString(6));
                p.setIsServerDb(c.getInt(7) == 1);
                p.setcIconName(c.getString(8));
                p.setwIconName(c.getString(9));
                // A program with a null category or with a downloaded database is kept even when
                // its id is absent from the list.
                if (p.getCategoryName() != null && !p.isDownloadedDB(KeyboardExtenderApplication.getAppContext())) {
                    itemsToDelete.add(p);
                }
            } while (c.moveToNext());
        }
        // Rows are collected in a first pass and deleted in a second, so the table is not changed
        // while the cursor is being walked.
        for (Program program : itemsToDelete) {
            if (program.isServerDb()) {
                db.delete(TABLE_NAME, "server_id = ?",new String[]{""+program.getId()});
            }
        }
    }

    /**
     * Groups the current user's (or unowned) rows of category type 'Program' by category name. The
     * map is a LinkedHashMap, so its key order follows the query's sort order.
     */
    public HashMap<String, ArrayList<Program>> getPrograms(String iconPrefix) {
        LinkedHashMap<String, ArrayList<Program>> categories = new LinkedHashMap<>();
        // In the ORDER BY, the expression category_name='My Programs' is 1 for that category and 0
        // otherwise, so DESC puts 'My Programs' first; the remaining categories and names follow
        // case-insensitively.
        Cursor c = db.query(TABLE_NAME, null, "(user_id = " +
                        Authorization.getInstance(KeyboardExtenderApplication.getAppContext()).getUserId() +
                        " or user_id is null)" + " and " + "category_type" +
                        " =" + "'Program'",
                null, null, null, "category_name='My Programs' DESC, UPPER(category_name) ASC, UPPER(name) ASC ");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                String category = c.getString(c.getColumnIndex("category_name"));
                // The icon prefix is put in front of "icon_data" to pick the column, so "w_" reads
                // "w_icon_data"; a null blob leaves the icon null.
                byte[] data = c.getBlob(c.getColumnIndex(iconPrefix + "icon_data"));
                Drawable iconDrawable = null;
                if (data != null) {
                    ByteArrayInputStream in = new ByteArrayInputStream(data);
                    // BitmapFactory.decodeStream returns null for bytes it cannot decode, in which
                    // case the drawable wraps a null bitmap.
                    Bitmap bMap = BitmapFactory.decodeStream(in);
                    iconDrawable = new BitmapDrawable(KeyboardExtenderApplication
                            .getAppContext()
                            .getResources(), bMap);
                }
                // The list for a category is reused once that category is in the map; a new list
                // is only stored when a program is added to it, so a category whose rows all fail
                // checkSystem never appears as a key.
                ArrayList<Program> programs;
                if (categories.get(category) != null) {
                    programs = categories.get(category);
                } else {
                    programs = new ArrayList<>();
                }
                Program p = new Program();
                p.setId(c.getInt(c.getColumnIndex("server_id")));
                p.setName(c.getString(c.getColumnIndex("name")));
                p.setOsLinux(c.getInt(c.getColumnIndex("os_linux")) == 1);
                p.setOsMac(c.getInt(c.getColumnIndex("os_macos")) == 1);
                p.setOsWindows(c.getInt(c.getColumnIndex("os_windows")) == 1);
                p.setIcon(iconDrawable);
                p.setDownloaded(c.getInt(c.getColumnIndex("downloaded")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setCategoryName(c.getString(c.getColumnIndex("category_name")));
                p.setIsServerDb(c.getInt(c.getColumnIndex("server_db")) == 1);
                p.setcIconName(c.getString(c.getColumnIndex("c_icon_name")));
                p.setwIconName(c.getString(c.getColumnIndex("w_icon_name")));
                // The stored column is need_updater, while the model field is set through
                // setNeedUpdate.
                p.setNeedUpdate(c.getInt(c.getColumnIndex("need_updater")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setCommercial(c.getInt(c.getColumnIndex("commercial")) == 1);
                p.setPurcased(c.getInt(c.getColumnIndex("purchased")) == 1);
                if (p.checkSystem()) {
                    programs.add(p);
                    if (!categories.containsKey(category)) {
                        categories.put(category, programs);
                    }
                }
            } while (c.moveToNext());
        }
        return categories;
    }

    /**
     * Finds a program whose executable column contains the given text. The pattern wraps it in
     * '%', so "code" matches a stored "vscode.exe"; SQLite LIKE ignores ASCII case, and '%' or '_'
     * inside the argument act as wildcards. Only the first row is examined.
     */
    public Program getProgramWithExecutable(String executable){
        Program p = new Program();
        Program program = null;
        String[] columns = {"server_id", "name", "downloaded", "commercial", "updated_at", "db_name",
                "category_name","server_db", "c_icon_name", "w_icon_name", "category_type", "purchased",
                "os_linux", "os_macos", "os_windows"};
        String selection = "executable like ?";
        // Sorting on category_name='My Programs' ASC places rows of that category last, so a match
        // in any other category is preferred.
        Cursor c = db.query(TABLE_NAME, columns, selection, new String[] {"%" + executable + "%"}, null, null,
                "category_name='My Programs' ASC");
        c.moveToFirst();
        if (c != null && c.moveToFirst()) {
            p.setId(c.getInt(0));
            p.setName(c.getString(1));
            p.setDownloaded(c.getInt(2) == 1);
            p.setCommercial(c.getInt(3) == 1);
            p.setUpdatedAt(c.getString(4));
            p.setDbName(c.getString(5));
            // The abbreviation is the first two characters of the stored name; the name itself is
            // not shortened in this method.
            p.setAbbrName(p.getName().substring(0, 2));
            p.setCategoryName(c.getString(6));
            p.setIsServerDb(c.getInt(7) == 1);
            p.setcIconName(c.getString(8));
            p.setwIconName(c.getString(9));
            p.setCategoryType(c.getString(10));
            p.setPurcased(c.getInt(11) == 1);
            p.setOsLinux(c.getInt(12) == 1);
            p.setOsMac(c.getInt(13) == 1);
            p.setOsWindows(c.getInt(14) == 1);
            // If the first row fails checkSystem, null is returned even when a later row would
            // pass, because no other row is looked at.
            if (p.checkSystem()) {
                program = p;
            }
        }
        return program;
    }


    /**
     * Loads the first row with the given server_id, or returns null when none exists. Unlike
     * getProgramWithExecutable, it applies no checkSystem filter.
     */
    public Program getProgram(int id) {
        Program p = new Program();
        String[] columns = {"server_id", "name", "downloaded", "commercial", "updated_at", "db_name",
                "category_name","server_db", "c_icon_name", "w_icon_name", "category_type", "purchased",
                "os_linux", "os_macos", "os_windows"};
        String selection = "server_id = ?";
        Cursor c = db.query(TABLE_NAME, columns, selection, new String [] {""+id}, null, null, null);
        Program program = null;
        c.moveToFirst();
        if (c != null && c.moveToFirst()) {
            p.setId(c.getInt(0));
            p.setName(c.getString(1));
            p.setDownloaded(c.getInt(2) == 1);
            p.setCommercial(c.getInt(3) == 1);
            p.setUpdatedAt(c.getString(4));
            p.setDbName(c.getString(5));
            p.setAbbrName(p.getName().substring(0, 2));
            p.setCategoryName(c.getString(6));
            p.setIsServerDb(c.getInt(7) == 1);
            p.setcIconName(c.getString(8));
            p.setwIconName(c.getString(9));
            p.setCategoryType(c.getString(10));
            p.setPurcased(c.getInt(11) == 1);
            p.setOsLinux(c.getInt(12) == 1);
            p.setOsMac(c.getInt(13) == 1);
            p.setOsWindows(c.getInt(14) == 1);
            // For keyboard rows, compared case-insensitively, the two-letter prefix is dropped
            // after the abbreviation has already been taken from the full name, e.g. "frFrench"
            // gives abbreviation "fr" and name "French".
            if (p.getCategoryType() != null && p.getCategoryType().toLowerCase().equals("keyboard"))
                p.setName(p.getName().substring(2));
            program = p;
        }
        return program;
    }

    /**
     * Returns the first Keyboard row flagged server_db = 1 whose database isDownloadedDB reports
     * as present, or null if no such row exists.
     */
    public Program getServerDownloadedProgram() {
        String[] columns = {"server_id", "name", "downloaded", "commercial", "updated_at", "db_name",
                "category_name","server_db", "c_icon_name", "w_icon_name", "category_type", "purchased"};
        String selection = "server_db = 1 and category_type = 'Keyboard' ";
        Cursor c = db.query(TABLE_NAME, columns, selection, null, null, null, null);
        Program program = null;
        if (c.moveToFirst()) {
            do {
                program = getProgramFromCursor(c);
                if (program.isDownloadedDB(KeyboardExtenderApplication.getAppContext())) {
                    break;
                } else {
                    // Clearing the variable ensures a non-matching row is not returned when the
                    // loop runs out of rows.
                    program = null;
                }
            }
            while (c.moveToNext());
        }
        return program;
    }

    /**
     * Returns a Keyboard row that is neither a server database nor downloaded. NULL values count
     * as 0 in both checks, so rows written before those columns were filled still match.
     */
    public Program getNotServerDownloadedProgram() {
        String[] columns = {"server_id", "name", "downloaded", "commercial", "updated_at", "db_name",
                "category_name","server_db", "c_icon_name", "w_icon_name", "category_type", "purchased"};
        String selection = " (server_db = 0 or server_db is null) and " +
                "(downloaded = 0 or downloaded is null) and category_type = 'Keyboard'";
        Cursor c = db.query(TABLE_NAME, columns, selection, null, null, null, null);
        Program program = null;
        if (c.moveToFirst()) {
            do {
                program = getProgramFromCursor(c);
                // getProgramFromCursor always returns a new object, so the loop stops at the first
                // row the cursor yields.
                if (program != null)
                    break;
            }
            while (c.moveToNext());
        }
        return program;
    }

    /**
     * Builds a Program by column position, so the cursor must list the twelve columns in the order
     * used by the two callers above: server_id through purchased. OS flags and need_updater are
     * not read here.
     */
    public Program getProgramFromCursor(Cursor c) {
        Program p = new Program();
        p.setId(c.getInt(0));
        p.setName(c.getString(1));
        p.setDownloaded(c.getInt(2) == 1);
        p.setCommercial(c.getInt(3) == 1);
        p.setUpdatedAt(c.getString(4));
        p.setDbName(c.getString(5));
        p.setAbbrName(p.getName().substring(0, 2));
        p.setCategoryName(c.getString(6));
        p.setIsServerDb(c.getInt(7) == 1);
        p.setcIconName(c.getString(8));
        p.setwIconName(c.getString(9));
        p.setCategoryType(c.getString(10));
        p.setPurcased(c.getInt(11) == 1);
        // keyboard names start with a two-letter code
        if (p.getCategoryType() != null && p.getCategoryType().toLowerCase().equals("keyboard"))
            p.setName(p.getName().substring(2));
        return p;
    }


    /**
     * Loads the programs whose server ids appear in a comma-separated string. For example, " 4,
     * 12" is split and trimmed to ["4", "12"] and becomes the placeholder text "?,?". Results are
     * limited to the current user or unowned rows, sorted by name rather than by the order of the
     * ids, and filtered by checkSystem.
     */
    public ArrayList<Program> getShortList(String ids, String iconPrefix ) {
        ArrayList<Program> programs = new ArrayList<>();
        String[] idArgs = ids.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idArgs.length; i++) {
            idArgs[i] = idArgs[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        // The ids are bound as arguments, one per placeholder, while the user id is concatenated
        // into the selection text.
        Cursor c = db.query(TABLE_NAME, null, "server_id" + " in (" + placeholders.toString() + ") and (user_id = " +
                        Authorization.getInstance(KeyboardExtenderApplication.getAppContext()).getUserId() +
                        " or user_id is null)",
                idArgs, null, null, "UPPER(name) ASC ");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                // The iconPrefix selects the blob column in the same way as in getPrograms.
                byte[] data = c.getBlob(c.getColumnIndex(iconPrefix + "icon_data"));
                Drawable iconDrawable = null;
                if (data != null) {
                    ByteArrayInputStream in = new ByteArrayInputStream(data);
                    Bitmap bMap = BitmapFactory.decodeStream(in);
                    iconDrawable = new BitmapDrawable(KeyboardExtenderApplication
                            .getAppContext()
                            .getResources(), bMap);
                }
                Program p = new Program();
                p.setId(c.getInt(c.getColumnIndex("server_id")));
                p.setName(c.getString(c.getColumnIndex("name")));
                p.setIcon(iconDrawable);
                p.setOsLinux(c.getInt(c.getColumnIndex("os_linux")) == 1);
                p.setOsMac(c.getInt(c.getColumnIndex("os_macos")) == 1);
                p.setOsWindows(c.getInt(c.getColumnIndex("os_windows")) == 1);
                p.setDownloaded(c.getInt(c.getColumnIndex("downloaded")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setcIconName(c.getString(c.getColumnIndex("c_icon_name")));
                p.setwIconName(c.getString(c.getColumnIndex("w_icon_name")));
                p.setCategoryName(c.getString(c.getColumnIndex("category_name")));
                p.setIsServerDb(c.getInt(c.getColumnIndex("server_db")) == 1);
                p.setCommercial(c.getInt(c.getColumnIndex("commercial")) == 1);
                p.setPurcased(c.getInt(c.getColumnIndex("purchased")) == 1);
                p.setNeedUpdate(c.getInt(c.getColumnIndex("need_updater")) == 1);
                if (p.checkSystem()) {
                    programs.add(p);
                }
            } while (c.moveToNext());
        }
        return programs;
    }

    /**
     * Lists every row in the named category, sorted case-insensitively by name, with no user
     * filter. Each name is split into a two-character abbreviation and the remainder, e.g.
     * "enEnglish" becomes abbreviation "en" and name "English". Only rows passing checkSystem are
     * returned.
     */
    public ArrayList<Program> getLanguagesForCategory(String categoryName) {
        ArrayList<Program> languages = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, "category_name" + " = ?", new String[] {categoryName}, null,
                null, "UPPER(name) ASC");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                Program p = new Program();
                p.setId(c.getInt(c.getColumnIndex("server_id")));
                p.setName(c.getString(c.getColumnIndex("name")));
                p.setAbbrName(p.getName().substring(0, 2));
                // The prefix is removed for every row regardless of category_type, so any stored
                // name here is assumed to carry the two-character code.
                p.setName(p.getName().substring(2));
                p.setOsLinux(c.getInt(c.getColumnIndex("os_linux")) == 1);
                p.setOsMac(c.getInt(c.getColumnIndex("os_macos")) == 1);
                p.setOsWindows(c.getInt(c.getColumnIndex("os_windows")) == 1);
                p.setDownloaded(c.getInt(c.getColumnIndex("downloaded")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setCategoryName(c.getString(c.getColumnIndex("category_name")));
                p.setIsServerDb(c.getInt(c.getColumnIndex("server_db")) == 1);
                p.setcIconName(c.getString(c.getColumnIndex("c_icon_name")));
                p.setwIconName(c.getString(c.getColumnIndex("w_icon_name")));
                p.setNeedUpdate(c.getInt(c.getColumnIndex("need_updater")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setCommercial(c.getInt(c.getColumnIndex("commercial")) == 1);
                if (p.checkSystem()) {
                    languages.add(p);
                }

            } while (c.moveToNext());
        }
        return languages;
    }

    /**
     * Returns all Keyboard rows passing checkSystem, using the same name split as
     * getLanguagesForCategory. No ORDER BY is given, so the result order is whatever SQLite
     * returns.
     */
    public ArrayList<Program> getAllKeyboards() {
        ArrayList<Program> languages = new ArrayList<>();
        // Matches category_type only when it equals "Keyboard" exactly, as stored.
        Cursor c = db.query(TABLE_NAME, null, "category_type" + " = ?",
                new String[] {"Keyboard"}, null,
                null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                Program p = new Program();
                p.setId(c.getInt(c.getColumnIndex("server_id")));
                p.setName(c.getString(c.getColumnIndex("name")));
                p.setAbbrName(p.getName().substring(0, 2));
                p.setName(p.getName().substring(2));
                p.setOsLinux(c.getInt(c.getColumnIndex("os_linux")) == 1);
                p.setOsMac(c.getInt(c.getColumnIndex("os_macos")) == 1);
                p.setOsWindows(c.getInt(c.getColumnIndex("os_windows")) == 1);
                p.setDownloaded(c.getInt(c.getColumnIndex("downloaded")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setCategoryName(c.getString(c.getColumnIndex("category_name")));
                p.setIsServerDb(c.getInt(c.getColumnIndex("server_db")) == 1);
                p.setcIconName(c.getString(c.getColumnIndex("c_icon_name")));
                p.setwIconName(c.getString(c.getColumnIndex("w_icon_name")));
                p.setNeedUpdate(c.getInt(c.getColumnIndex("need_updater")) == 1);
                p.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                p.setDbName(c.getString(c.getColumnIndex("db_name")));
                p.setCommercial(c.getInt(c.getColumnIndex("commercial")) == 1);
                if (p.checkSystem()) {
                    languages.add(p);
                }

            } while (c.moveToNext());
        }
        return languages;
    }

    /**
     * Builds menu entries from the names in the "My Keyboards" category. The code is the first two
     * characters upper-cased, while the text keeps the full stored name, e.g. "deGerman" gives
     * code "DE" and text "deGerman".
     */
    public ArrayList<MenuItem> getMyLanguages() {
        ArrayList<MenuItem> languages = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, new String[] {"name"},
                "category_name" + " = ?", new String[] {"My Keyboards"}, null, null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                MenuItem item = new MenuItem();
                item.setText(c.getString(0));
                item.setCode(item.getText().substring(0,2).toUpperCase());
                languages.add(item);
            } while (c.moveToNext());
        }
        return languages;
    }

    /**
     * Returns the category_name of the first row with the given category_server_id, or an empty
     * string when no row matches.
     */
    public String getCategoryNameById(String id) {
        Cursor c = db.query(TABLE_NAME, null, "category_server_id" + " = ?", new String[] {id},
                null, null, null);
        c.moveToFirst();
        if (c != null && c.moveToFirst()) {
            return c.getString(c.getColumnIndex("category_name"));
        }
        return "";
    }

    /**
     * Writes a program's catalogue fields; update=false inserts a new row and update=true rewrites
     * the rows matching its server_id. The downloaded column is never written here, so an update
     * leaves the stored download state unchanged; updateProgram handles that column.
     */
    public void addProgram(Program program, Boolean update) {

        ContentValues cv = new ContentValues();
        cv.put("category_name", program.getCategoryName());
        cv.put("category_server_id", program.getCategoryId());

        cv.put("server_id", program.getId());
        cv.put("name", program.getName());
        cv.put("os_linux", program.isOsLinux());
        cv.put("os_macos", program.isOsMac());
        cv.put("os_windows", program.isOsWindows());
        cv.put("db_name", program.getDbName());
        cv.put("commercial", program.isCommercial());
        cv.put("purchased", program.isPurchased());
        cv.put("executable",program.getExecutableName());
        cv.put("c_icon_name", program.getcIconName());
        cv.put("w_icon_name", program.getwIconName());
        // A server_db flag that is already true is kept as it is; otherwise WorkspacesDAO decides,
        // using the same database handle.
        if (!program.isServerDb()) {
            program.setIsServerDb(new WorkspacesDAO(db).isProgramWithServerDb(program.getId()));
        }
        if (program.isPurchased()) {
            Log.d("Program name = ", program.getDbName());
        }
        cv.put("server_db", program.isServerDb());
        cv.put("category_type", program.getCategoryType());
        // A null timestamp is left out of the values, so an update keeps the stored updated_at
        // instead of clearing it.
        if (program.getUpdatedAt() != null)
            cv.put("updated_at", program.getUpdatedAt());
        cv.put("need_updater", program.isNeedUpdate());
        // Only 'My Programs' rows are owned by the signed-in user; every other row gets a null
        // user_id. That is why the user-scoped queries accept either the current id or null.
        if ("My Programs".equals(program.getCategoryName())) {
            cv.put("user_id", Authorization
                    .getInstance(KeyboardExtenderApplication
                            .getAppContext())
                    .getUserId());
        } else {
            cv.putNull("user_id");
        }
        if (!update)
            db.insert(TABLE_NAME, null, cv);
        else {
            db.update(TABLE_NAME, cv, "server_id = " + String.valueOf(program.getId()), null);
        }
    }

    /**
     * Changes only the downloaded and need_updater columns of the row with this server_id, writing
     * "1" or "0"; every other column keeps its stored value.
     */
    public void updateProgram(Program program) {
        ContentValues cv = new ContentValues();
        cv.put("downloaded", program.isDownloaded()? "1" : "0");
        cv.put("need_updater", program.isNeedUpdate()? "1" : "0");
        db.update(TABLE_NAME, cv, "server_id = ?", new String[] {""+program.getId()});
    }

    /**
     * Returns true when the category_type column was added. Any exception, such as the column
     * already existing, yields false.
     */
    public boolean addTypeColumn() {
        boolean result;
        try {
            db.execSQL("ALTER TABLE programs ADD COLUMN category_type  string;");
            result = true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Same pattern as addTypeColumn, for the executable column that getProgramWithExecutable
     * searches.
     */
    public boolean addExecutableColumn() {
        boolean result;
        try {
            db.execSQL("ALTER TABLE programs ADD COLUMN executable  string;");
            result = true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * New server_db columns default to 0, so rows that existed before the column was added read
     * back as not being a server database.
     */
    public boolean addServerDBColumn() {
        boolean result;
        try {
            db.execSQL("ALTER TABLE programs ADD COLUMN server_db  INTEGER DEFAULT 0;");
            result = true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Deletes every row with this server_id unconditionally, without the category, download and
     * server_db checks that deletePrograms applies.
     */
    public void deleteProgram(Integer server_id) {
        db.delete(TABLE_NAME, "server_id = ?",new String[]{""+server_id});
    }
}
