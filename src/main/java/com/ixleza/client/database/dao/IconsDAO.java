/*
 * Looks up icon images stored as blobs in the "icons" table, scoped to a workspace server id, and
 * turns them into Drawables using the application resources. One lookup matches an exact name; the
 * other accepts either the prefixed name or the plain name. Both read only the first matching row
 * and return null when nothing matches. deleteElement removes every icon belonging to a workspace.
 */
package com.ixleza.client.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixleza.client.KeyboardExtenderApplication;

import java.io.ByteArrayInputStream;

public class IconsDAO {
    private static final String TABLE_NAME = "icons";
    private SQLiteDatabase db;

    public IconsDAO(SQLiteDatabase db) {
        this.db = db;
    }

    public Drawable getIcon(String name, long relation_id) {
        Cursor c;
        // Only the first row of the result is used; a null Drawable means there was no match.
        c = db.query(TABLE_NAME, new String[]{"data"}, "name = ? and workspace_server_id = ?", new String[]{name, ""+relation_id}, null, null, null);
        c.moveToFirst();
        Drawable drawable = null;
        if (!c.isAfterLast()) {
            byte[] blob = c.getBlob(0);
            ByteArrayInputStream is = new ByteArrayInputStream(blob);
            // BitmapFactory returns null for bytes it cannot decode, and the BitmapDrawable then
            // wraps that null bitmap.
            Bitmap b = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(KeyboardExtenderApplication.getAppContext().getResources(), b);
        }
        c.close();
        return drawable;
    }

    public Drawable getIcon(String name, String iconPrefix, long relation_id) {
        Cursor c;
        // With prefix "dark_" and name "save", both "dark_save" and "save" match; with no ORDER
        // BY, the row order decides which one is read when both exist.
        c = db.query(TABLE_NAME, new String[]{"data"}, "(name = ? or name = ?) and workspace_server_id = ?", new String[]{iconPrefix + name, name, ""+relation_id}, null, null, null);
        c.moveToFirst();
        Drawable drawable = null;
        if (!c.isAfterLast()) {
            byte[] blob = c.getBlob(0);
            ByteArrayInputStream is = new ByteArrayInputStream(blob);
            Bitmap b = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(KeyboardExtenderApplication.getAppContext().getResources(), b);
        }
        c.close();
        return drawable;
    }

    public void deleteElement(Integer workspaceServerId) {
        // Removes every icon row for the workspace server id.
        db.delete(TABLE_NAME, "workspace_server_id = ?", new String[]{""+workspaceServerId});
    }
}
