/*
 * Reads and updates rows of the "workspaces" table, and their child rows in the "elements" table,
 * on an SQLite database the caller supplies, turning them into keyboard, numblock, power and
 * general workspace models. Each reader first selects workspace rows by workspace_type, server_id,
 * id or parent_id. For each row it then selects elements by workspace_id and parses the JSON text
 * in the "options" column into model fields. A JSON parse failure only prints a stack trace and
 * leaves the later fields of that model unset. getWorkspace and getGroupes walk the parent_id
 * hierarchy recursively, and the writers change position, hidden or name by id, or delete by
 * server_id.
 */
package com.ixleza.client.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleza.client.models.Element;
import com.ixleza.client.models.Keyboard;
import com.ixleza.client.models.KeyboardItem;
import com.ixleza.client.models.MenuItem;
import com.ixleza.client.models.Numblock;
import com.ixleza.client.models.NumblockItem;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.pagedgrid.Item;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the database handle, and every query runs on the calling thread against
 * that handle.
 */
public class WorkspacesDAO {

    /**
     * Read at each call rather than copied, so a caller that reassigns this public field redirects
     * all later queries.
     */
    public SQLiteDatabase db;
    /**
     * Table read and written here; child element rows live in the separate "elements" table,
     * linked by its workspace_id column.
     */
    static final String TABLE_NAME = "workspaces";

    public WorkspacesDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Builds one MenuItem per keyboard row, taking the text from the name column and the code from
     * the "index" key of the options JSON. If that key is missing or the JSON is invalid, the item
     * is still added, just without a code. No keyboard rows gives an empty list.
     */
    public ArrayList<MenuItem> getLanguages() {
        ArrayList<MenuItem> languages = new ArrayList<MenuItem>();

        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"name", "options"}, "workspace_type = ?", new String[] {"keyboard"}, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the isAfterLast
        // check skips the do-while; without it the loop body would read from an empty cursor.
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                MenuItem item = new MenuItem();
                item.setText(cursor.getString(0));

                String options = cursor.getString(1);

                try {
                    JSONObject json = new JSONObject(options);

                    item.setCode(json.getString("index"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                languages.add(item);
            } while (cursor.moveToNext());
        }


        return languages;
    }

    /**
     * Looks up the server_id of the keyboard row whose name matches exactly, returning the first
     * row if several match. When none matches, the fixed fallback string below is returned instead
     * of null.
     */
    public String getDefaultKeyboardId(String name) {
        String defaultServerId = "30";
        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"server_id"}, "workspace_type = ? and name = ?", new String[] {"keyboard", name}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }

        return defaultServerId;
    }

    /**
     * Reverse of getDefaultKeyboardId: maps a keyboard server_id to its name, falling back to a
     * fixed name when no keyboard row has that id.
     */
    public String getKeyboardName(String id) {
        String defaultKeyboardName = "English_(USA)";
        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[]{"name"}, "workspace_type = ? and server_id = ?", new String[]{"keyboard", id}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }

        return defaultKeyboardName;
    }

    /**
     * With skipActiveLanguage true, returns every keyboard except the one whose server_id is
     * activeKeyboard; with false, returns only that one (an empty list if it is absent). Each
     * keyboard gets its element rows as KeyboardItems, and every item carries the keyboard's
     * server_id as its relation id.
     */
    public ArrayList<Keyboard> getKeyboard(String activeKeyboard, boolean skipActiveLanguage) {
        ArrayList<Keyboard> keyboards = new ArrayList<Keyboard>();
        Cursor cursor;
        if (skipActiveLanguage) {
            cursor = db.query(TABLE_NAME, new String[] {"id", "name", "options", "category_server_id", "server_id", "os_linux", "os_macos", "os_windows"}, "workspace_type = ? and server_id != ?", new String[]{"keyboard", activeKeyboard}, null, null, null);
        } else {
            cursor = db.query(TABLE_NAME, new String[] {"id", "name", "options", "category_server_id", "server_id", "os_linux", "os_macos", "os_windows"}, "workspace_type = ? and server_id = ?", new String[]{"keyboard", activeKeyboard}, null, null, null);
        }
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(0);
                cursor.getLong(3);
                long relation_id = cursor.getLong(4);
                ArrayList<KeyboardItem> items = new ArrayList<KeyboardItem>();
                Keyboard keyboard = new Keyboard();


                keyboard.setName(cursor.getString(1));


                // Only a stored value of exactly 1 counts as true here, whereas getWorkspace
                // treats any nonzero value as true.
                keyboard.setOsLinux(cursor.getInt(5) == 1);
                keyboard.setOsMac(cursor.getInt(6) == 1);
                keyboard.setOsWindows(cursor.getInt(7) == 1);


                try {
                    String options = cursor.getString(2);
                    JSONObject json = new JSONObject(options);

                    keyboard.setIndex(json.getString("index"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Keyboards for which checkSystem() returns false are dropped entirely: their
                // elements are never queried and they are not added to the result.
                if ( keyboard.checkSystem() ) {
                    // The column name is backquoted because INDEX is an SQL keyword and would
                    // otherwise break the query.
                    Cursor elementCursor = db.query("elements", new String[]{"`index`", "hidden", "icon", "data", "options"}, "workspace_id = ?", new String[]{"" + id}, null, null, null);
                    elementCursor.moveToFirst();


                    if (!elementCursor.isAfterLast()) {
                        do {
                            KeyboardItem item = new KeyboardItem();

                            item.setIndex(elementCursor.getString(0));
                            item.setHidden(elementCursor.getInt(1) == 1);
                            item.setIcon(elementCursor.getString(2));
                            item.setData(elementCursor.getString(3));
                            item.setRelationId(relation_id);

                            try {
                                String options = elementCursor.getString(4);
                                JSONObject json = new JSONObject(options);

                                // "action" is read with getString, which throws when the key is
                                // missing. That jumps to the catch and skips every optional key
                                // below, yet the item is still added with its column values.
                                item.setAction(json.getString("action"));

                                // The numbered icon, hidden and data variants are optional and are
                                // only set when the key is present, so absent ones keep the
                                // model's defaults.
                                if (json.has("icon2")) item.setIcon2(json.getString("icon2"));
                                if (json.has("icon3")) item.setIcon3(json.getString("icon3"));

                                if (json.has("hidden2")) item.setHidden2(json.getBoolean("hidden2"));
                                if (json.has("hidden3")) item.setHidden3(json.getBoolean("hidden3"));
                                if (json.has("hidden4")) item.setHidden4(json.getBoolean("hidden4"));
                                if (json.has("hidden5")) item.setHidden5(json.getBoolean("hidden5"));

                                if (json.has("data2")) item.setData2(json.getString("data2"));
                                if (json.has("data3")) item.setData3(json.getString("data3"));
                                if (json.has("data4")) item.setData4(json.getString("data4"));
                                if (json.has("data5")) item.setData5(json.getString("data5"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            items.add(item);

                        } while (elementCursor.moveToNext());
                    }
                    elementCursor.close();

                    keyboard.setElements(items);
                    keyboards.add(keyboard);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();


        return keyboards;
    }

    /**
     * Takes the first workspace row of type numblock as a parent, then loads each row whose
     * parent_id equals that parent's id as a Numblock with its elements. At least one numblock row
     * must exist; with none, the getInt calls below throw CursorIndexOutOfBoundsException.
     */
    public ArrayList<Numblock> getNumblock() {

        ArrayList<Numblock> numblocks = new ArrayList<Numblock>();
        long relation_id;

        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"id", "server_id"}, "workspace_type = ?", new String[]{"numblock"}, null, null, null);
        cursor.moveToFirst();

        // The parent's server_id becomes the relation id of every item in every child numblock.
        relation_id = cursor.getInt(1);
        String parentId = "" + cursor.getInt(0);
        cursor.close();
        // Children are matched only by parent_id, not by workspace_type, so any row under the
        // numblock parent is returned.
        cursor = db.query(TABLE_NAME, new String[] {"id", "name", "options"}, "parent_id = ?", new String[]{parentId}, null, null, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(0);
                ArrayList<NumblockItem> items = new ArrayList<NumblockItem>();
                Numblock numblock = new Numblock();


                numblock.setName(cursor.getString(1));


                Cursor elementCursor = db.query("elements", new String[] {"`index`", "hidden", "icon", "data", "options"}, "workspace_id = ?", new String[]{"" + id}, null, null, null);
                elementCursor.moveToFirst();


                if (!elementCursor.isAfterLast()) {
                    do {
                        NumblockItem item = new NumblockItem();

                        item.setIndex(elementCursor.getString(0));
                        item.setHidden(elementCursor.getInt(1) == 1);
                        item.setIcon(elementCursor.getString(2));
                        item.setData(elementCursor.getString(3));
                        item.setRelationId(relation_id);

                        try {
                            String options = elementCursor.getString(4);
                            JSONObject json = new JSONObject(options);

                            item.setAction(json.getString("action"));

                            if (json.has("icon2")) item.setIcon2(json.getString("icon2"));
                            if (json.has("icon3")) item.setIcon3(json.getString("icon3"));

                            if (json.has("hidden2")) item.setHidden2(json.getBoolean("hidden2"));
                            if (json.has("hidden3")) item.setHidden3(json.getBoolean("hidden3"));
                            if (json.has("hidden4")) item.setHidden4(json.getBoolean("hidden4"));
                            if (json.has("hidden5")) item.setHidden5(json.getBoolean("hidden5"));

                            if (json.has("data2")) item.setData2(json.getString("data2"));
                            if (json.has("data3")) item.setData3(json.getString("data3"));
                            if (json.has("data4")) item.setData4(json.getString("data4"));
                            if (json.has("data5")) item.setData5(json.getString("data5"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        items.add(item);

                    } while (elementCursor.moveToNext());
                }
                elementCursor.close();

                numblock.setElements(items);
                numblocks.add(numblock);
            } while (cursor.moveToNext());
        }
        cursor.close();


        return numblocks;
    }

    /**
     * Same two-level walk as getNumblock but rooted at the first row of type power. Each child
     * becomes a Workspace with layout factors, and its elements carry button geometry. The call
     * throws if no power row exists.
     */
    public ArrayList<Workspace> getPower() {

        ArrayList<Workspace> buttons = new ArrayList<Workspace>();
        int relation_id;

        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"id", "server_id"}, "workspace_type = ?", new String[]{"power"}, null, null, null);
        cursor.moveToFirst();

        relation_id = cursor.getInt(1);
        String parentId = "" + cursor.getInt(0);
        cursor.close();
        cursor = db.query(TABLE_NAME, new String[] {"id", "name", "icon", "options", "category_server_id"}, "parent_id = ?", new String[]{parentId}, null, null, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(0);
                ArrayList<Element> items = new ArrayList<Element>();
                Workspace workspace = new Workspace();


                workspace.setName(cursor.getString(1));
                workspace.setIcon(cursor.getString(2));
                workspace.setRelationId(relation_id);


                try {
                    String options = cursor.getString(3);
                    JSONObject json = new JSONObject(options);

                    // All three size keys are required. For example, if size_factor_x is present
                    // but size_factor_y is missing, only the X factor is set and size_offset is
                    // skipped.
                    workspace.setSizeFactorX(json.getDouble("size_factor_x"));
                    workspace.setSizeFactorY(json.getDouble("size_factor_y"));
                    workspace.setSizeOffset(json.getDouble("size_offset"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Power elements read name instead of index and hidden, and all their layout comes
                // from the options JSON.
                Cursor elementCursor = db.query("elements", new String[] {"name", "icon", "data", "options"}, "workspace_id = ?", new String[]{"" + id}, null, null, null);
                elementCursor.moveToFirst();


                if (!elementCursor.isAfterLast()) {
                    do {
                        Element element = new Element();

                        element.setName(elementCursor.getString(0));
                        element.setIcon(elementCursor.getString(1));
                        element.setData(elementCursor.getString(2));
                        element.setRelationId(relation_id);

                        try {
                            String options = elementCursor.getString(3);
                            JSONObject json = new JSONObject(options);

                            // The whole options object is attached before the typed keys are read,
                            // so callers keep access to every key even when a required one below
                            // is missing and parsing stops early.
                            element.options = json;

                            element.setButtonType(json.getString("button_type"));
                            element.setCenterX(json.getDouble("center_x"));
                            element.setCenterY(json.getDouble("center_y"));
                            element.setSizeX(json.getDouble("size_x"));
                            element.setSizeY(json.getDouble("size_y"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        items.add(element);

                    } while (elementCursor.moveToNext());
                }
                elementCursor.close();

                workspace.setElements(items);
                buttons.add(workspace);
            } while (cursor.moveToNext());
        }
        cursor.close();


        return buttons;
    }

    /**
     * Loads one workspace by primary id, including info, link, custom flag and an optional
     * default_name from options. The row must exist, because reading from an empty cursor throws.
     */
    public Workspace getWorkspaceInfo(long id) {
        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"id", "name", "info", "link", "options", "icon", "server_id", "custom" }, "id = ?", new String[]{"" + id}, null, null, null);
        cursor.moveToFirst();

        Workspace workspace = new Workspace();
        workspace.setId(cursor.getLong(0));
        workspace.setName(cursor.getString(1));
        workspace.setInfo(cursor.getString(2));
        workspace.setLink(cursor.getString(3));
        String icon = cursor.getString(5);
        // The server_id column is exposed to callers as the relation id.
        workspace.setRelationId(cursor.getInt(6));
        workspace.setCustom(cursor.getInt(7) != 0 ? true: false);
        // A null icon column is normalised to an empty string, so callers never receive null from
        // getIcon.
        if (icon == null) icon = "";
        workspace.setIcon(icon);


        try {
            String options = cursor.getString(4);
            JSONObject json = new JSONObject(options);

            if ( json.has("default_name") ) {
                workspace.setDefaultName(json.getString("default_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return workspace;
    }


    /**
     * Returns true when no workspaces row has the given server_id, and false when at least one
     * does.
     */
    public boolean isProgramWithServerDb(long server_id) {
        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"id", "name", "icon", "server_id", "position", "hidden", "custom", "workspace_type", "options"}, "server_id = ?", new String[]{"" + server_id}, null, null, null);
        return !cursor.moveToFirst();
    }

    /**
     * Loads every row with this server_id as a top-level workspace and fills each one's subtree
     * through getGroupes. Only workspaces passing checkSystem() are returned.
     */
    public ArrayList<Workspace> getWorkspace(long server_id) {

        ArrayList<Workspace> workspaces = new ArrayList<Workspace>();

        Cursor cursor;
        // The long is concatenated straight into the selection, giving for example "server_id =
        // 42", so no selection argument is passed.
        cursor = db.query(TABLE_NAME, new String[] {"id", "name", "icon", "server_id", "position", "hidden", "custom", "workspace_type", "options", "os_linux", "os_macos", "os_windows"}, "server_id = " + server_id, null, null, null, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                int id = cursor.getInt(0);
                // This server_id is handed to getGroupes and becomes the relation id of every
                // descendant group and element.
                int relationId = cursor.getInt(3);
                String icon = cursor.getString(2);
                Workspace workspace = new Workspace();

                workspace.setId(id);
                workspace.setName(cursor.getString(1));

                if (icon == null) icon = "";

                workspace.setIcon(icon);
                workspace.setRelationId(relationId);
                workspace.setOrder(cursor.getInt(4));
                workspace.setHidden(cursor.getInt(5) == 0 ? false : true);
                workspace.setCustom(cursor.getInt(6) == 0 ? false : true);

                String wsType = cursor.getString(7); // type
                // A null type is stored as "", so children that copy the parent's type also get a
                // non-null value.
                if (wsType == null) wsType = "";
                workspace.setWorkspaceType(wsType);

                workspace.setOsLinux(cursor.getInt(9) == 0 ? false : true);
                workspace.setOsMac(cursor.getInt(10) == 0 ? false : true);
                workspace.setOsWindows(cursor.getInt(11) == 0 ? false : true);

                try {
                    String options = cursor.getString(8);
                    JSONObject json = new JSONObject(options);

                    // Unlike getPower, each size key is optional here, and a missing one leaves
                    // that factor at its default.
                    if ( json.has("size_factor_x") ) workspace.setSizeFactorX(json.getDouble("size_factor_x"));
                    if ( json.has("size_factor_y") ) workspace.setSizeFactorY(json.getDouble("size_factor_y"));
                    if ( json.has("size_offset") ) workspace.setSizeOffset(json.getDouble("size_offset"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {}

                // Rejected workspaces are neither returned nor descended into, so their child
                // queries never run.
                if ( workspace.checkSystem() ) {
                    getGroupes(workspace, id, relationId);
                    workspaces.add(workspace);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return workspaces;
    }

    /**
     * Fills a workspace in place. If rows have it as parent_id, it builds them as child Workspaces
     * depth-first and stores them as groupes; otherwise it loads the workspace's own element rows.
     * A workspace therefore gets either groupes or elements from this method, never both, and
     * recursion stops at rows with no children.
     */
    public void getGroupes(Workspace workspace, int id, int relationId) {
        Cursor cursor;

        cursor = db.query(TABLE_NAME, new String[] {"id", "name", "icon", "server_id", "position", "hidden", "custom", "options", "os_linux", "os_macos", "os_windows"}, "parent_id = ?", new String[]{"" + id}, null, null, null);
        cursor.moveToFirst();

        // The row count alone picks the branch, so a workspace with even one child row never has
        // its elements loaded here.
        if ( cursor.getCount() > 0 ) {
            ArrayList<Workspace> items = new ArrayList<Workspace>();

            if (!cursor.isAfterLast()) {
                do {
                    int childId = cursor.getInt(0);
                    String icon = cursor.getString(2);
                    Workspace item = new Workspace();

                    item.setId(childId);
                    item.setName(cursor.getString(1));

                    if (icon == null) icon = "";

                    item.setIcon(icon);
                    // Each descendant gets the top-level relation id passed in, not its own
                    // server_id column, which is fetched but not used.
                    item.setRelationId(relationId);
                    item.setOrder(cursor.getInt(4));
                    item.setHidden(cursor.getInt(5) == 0 ? false : true);
                    item.setCustom(cursor.getInt(6) == 0 ? false : true);
                    // The child query does not fetch workspace_type, so the parent's type is
                    // copied down through every level.
                    item.setWorkspaceType(workspace.getWorkspaceType()); // parent type
                    item.setOsLinux(cursor.getInt(8) == 0 ? false : true);
                    item.setOsMac(cursor.getInt(9) == 0 ? false : true);
                    item.setOsWindows(cursor.getInt(10) == 0 ? false : true);

                    try {
                        String options = cursor.getString(7);
                        JSONObject json = new JSONObject(options);

                        if ( json.has("size_factor_x") ) item.setSizeFactorX(json.getDouble("size_factor_x"));
                        if ( json.has("size_factor_y") ) item.setSizeFactorY(json.getDouble("size_factor_y"));
                        if ( json.has("size_offset") ) item.setSizeOffset(json.getDouble("size_offset"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }

                    // Recursing before the add means each child's whole subtree is complete by the
                    // time it is stored in the list.
                    getGroupes(item, childId, relationId);

                    items.add(item);
                } while (cursor.moveToNext());
            }

            workspace.setGroupes(items);
        } else {
            ArrayList<Element> items = new ArrayList<Element>();
            // Elements are selected by the workspace's stored id, which matches the id argument as
            // callers here set it.
            Cursor elementCursor = db.query("elements", new String[] {"id", "name", "icon", "data", "position", "hidden" ,"options"}, "workspace_id = ?", new String[]{"" + workspace.getId()}, null, null, null);
            elementCursor.moveToFirst();

            if (!elementCursor.isAfterLast()) {
                do {
                    String icon = elementCursor.getString(2);
                    Element item = new Element();

                    item.setId(elementCursor.getLong(0));
                    item.setName(elementCursor.getString(1));

                    if (icon == null) icon = "";

                    item.setIcon(icon);
                    item.setData(elementCursor.getString(3));
                    item.setRelationId(relationId);
                    item.setOrder(elementCursor.getInt(4));
                    item.setHidden(elementCursor.getInt(5) == 0 ? false : true);
                    item.setWorkspaceType(workspace.getWorkspaceType()); // parent type

                    // The element is added before its options are parsed, so a parse failure still
                    // leaves it in the list with its column values.
                    items.add(item);

                    try {
                        String options = elementCursor.getString(6);
                        JSONObject json = new JSONObject(options);
                        // Every option key is optional, and the raw JSON stays available through
                        // the options field for keys not mapped here.
                        item.options = json;

                        if ( json.has("display") ) item.setDisplay(json.getString("display"));
                        if ( json.has("button_type") ) item.setButtonType(json.getString("button_type"));
                        if ( json.has("action") ) item.setAction(json.getString("action"));
                        if ( json.has("center_x") ) item.setCenterX(json.getDouble("center_x"));
                        if ( json.has("center_y") ) item.setCenterY(json.getDouble("center_y"));
                        if ( json.has("size_x") ) item.setSizeX(json.getDouble("size_x"));
                        if ( json.has("size_y") ) item.setSizeY(json.getDouble("size_y"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {}

                } while (elementCursor.moveToNext());
            }
            elementCursor.close();

            workspace.setElements(items);
        }
        cursor.close();

    }

    /**
     * Returns the raw position and hidden column values as {position, hidden}; for example, a row
     * with position 3 and hidden 1 gives {3, 1}. The row must exist, or reading from the cursor
     * throws.
     */
    public int[] getItemOrderAndHidden(long id) {
        int[] result = new int[2];
        Cursor cursor;
        cursor = db.query(TABLE_NAME, new String[] {"position", "hidden"}, "id = ?", new String[]{"" + id}, null, null, null);
        cursor.moveToFirst();

        result[0] = cursor.getInt(0);
        result[1] = cursor.getInt(1);

        return result;
    }

    /**
     * Writes the item's position, and writes hidden as 1 when the item is marked deleted, so
     * deleting only hides the row and getWorkspace still reads it back with hidden true. No
     * matching id means nothing is updated.
     */
    public void updateItem(Item item) {
        ContentValues values = new ContentValues();
        values.put("position", item.getPosition());
        values.put("hidden", item.isDeleted() ? 1 : 0);
        db.update(TABLE_NAME, values, "id = ?", new String[]{item.getId() + ""});
    }

    /**
     * Only the name column is written; every other column of the row keeps its stored value.
     */
    public void updateWorkspace(Workspace workspace) {
        ContentValues values = new ContentValues();
        values.put("name", workspace.getName());

        db.update(TABLE_NAME, values, "id = ?", new String[]{workspace.getId() + ""});
    }

    /**
     * Deletes by server_id, not by primary id, so every workspaces row sharing that server_id is
     * removed. Rows in the elements table are not touched here.
     */
    public void deleteWorkSpace(Integer id) {
        db.delete(TABLE_NAME, "server_id = ?", new String[] {"" + id});
    }
}
