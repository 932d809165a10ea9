/*
 * Reads and writes rows of the "elements" table through an SQLiteDatabase that the caller
 * supplies. getElement maps one row to an Element, parsing its options column as JSON for the
 * optional default name, default data and action. The update methods write back either the
 * position and hidden flag of a grid Item or the name, data and options of an Element, matched by
 * id. deleteElement removes the rows for a whole workspace server id.
 */
package com.ixleza.client.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixleza.client.models.Element;
import com.ixleza.client.pagedgrid.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementsDAO {

    static final String TABLE_NAME = "elements";
    private SQLiteDatabase db;

    public ElementsDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Expects a row with this id to exist; with an empty cursor, moveToFirst fails and the getLong
     * that follows throws.
     */
    public Element getElement(long id) {
        Cursor c;
        // The column indexes used below follow this projection order: options is index 3 and
        // workspace_id is index 4, which becomes the relation id.
        c = db.query(TABLE_NAME, new String[] {"id", "name", "data", "options", "workspace_id"}, "id = ?", new String[] {""+id}, null, null, null);
        c.moveToFirst();
        Element element = new Element();
        element.setId(c.getLong(0));
        element.setName(c.getString(1));
        element.setData(c.getString(2));
        element.setRelationId(c.getInt(4));
        JSONObject json = null;
        // If options is not valid JSON, the stack trace is printed and the element is returned
        // without options or the defaults taken from them.
        try {
            json = new JSONObject(c.getString(3));
            Log.e("options", String.valueOf(json));
            element.options = json;

            // Each key is optional; a missing key leaves that Element field as it was.
            if (json.has("default_name")) element.setDefaultName(json.getString("default_name"));
            if (json.has("default_data")) element.setDefaultData(json.getString("default_data"));
            if (json.has("action")) element.setAction(json.getString("action"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    public Element[] getElements(long workspace_id) {
        Cursor c;
        Element elements[] = null;
        c = db.query(TABLE_NAME, null, "workspace_id = ?", new String[] {""+workspace_id}, null, null, null);


        return elements;
    }

    public void updateItem(Item item) {
        ContentValues values = new ContentValues();
        values.put("position", item.getPosition());
        // SQLite has no boolean type, so the deleted flag is stored as 1 or 0.
        values.put("hidden", item.isDeleted()?1:0);
        db.update(TABLE_NAME, values, "id = ?", new String[]{""+item.getId()});
    }

    public void updateElement(Element element) {
        ContentValues values = new ContentValues();
        values.put("data", element.getData());
        values.put("name", element.getName());
        // options must be non-null here, or toString throws a NullPointerException.
        values.put("options", element.options.toString());

        db.update(TABLE_NAME, values, "id = ?", new String[]{""+element.getId()});
    }

    public void deleteElement(Integer workspaceServerId) {
        // Deletes every element row with that workspace server id, not a single element.
        db.delete(TABLE_NAME, "workspace_server_id = ?", new String[] {""+workspaceServerId});
    }
}
