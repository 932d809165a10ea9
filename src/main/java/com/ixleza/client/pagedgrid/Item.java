/*
 * Describes one cell of the paged grid: identity, name, title, icon, action data, a type taken
 * from the WORKSPACE/ELEMENT/URL/TEXT constants, and layout flags such as position, first row and
 * end of row. The per-OS action lives in the options JSON under data, data2 and data3.
 * getSystemData and setSystemData pick the key from the OS code, which getHostOs takes from a
 * connected host and which otherwise comes from the os_lock preference. Both fall back to the
 * plain data field when that key is absent. Deletion is a soft flag that delete and restore
 * toggle.
 */
package com.ixleza.client.pagedgrid;

import android.graphics.drawable.Drawable;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.models.Host;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item information
 */
public class Item {
    /**
     * Item ID
     */
    private long id;

    /**
     * Item name
     */
    private String name;

    /**
     * Item action data
     */
    private String data;

    private String workspaceType;

    /**
     * Item text title
     */
    private String title;

    /**
     * Optional item icon
     */
    private Drawable drawable;

    /**
     * Determines whether item was deleted or not
     */
    private boolean deleted;

    private boolean endOfTheRow;
    private boolean commercial;

    private boolean firstRow;

    /**
     * Position in the grid
     */
    private int position;

    private int type;

    private String action;

    /**
     * Values for the type field. It defaults to 0, so an Item whose type is never set reads as
     * WORKSPACE.
     */
    public static final int WORKSPACE = 0;
    public static final int ELEMENT = 1;
    public static final int URL = 2;
    public static final int TEXT = 3;

    /**
     * Public and never initialized here, so it must be assigned before getSystemData or
     * setSystemData runs, because both dereference it.
     */
    public JSONObject options;

    /**
     * Constructor
     *
     * @param id       item ID
     * @param name     item name
     * @param drawable item icon
     */
    public Item(long id, String name, Drawable drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }

    /**
     * Leaves every field at its default: id 0, null strings and drawable, not deleted, type
     * WORKSPACE.
     */
    public Item() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void delete() {
        this.deleted = true;
    }

    public void restore() {
        this.deleted = false;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setAction(String action) {this.action = action;}
    public String getAction() { return action; }

    public String getWorkspaceType() {
        return workspaceType;
    }

    public void setWorkspaceType(String workspaceType) {
        this.workspaceType = workspaceType;
    }

    public boolean isEndOfTheRow() {
        return endOfTheRow;
    }

    public void setEndOfTheRow(boolean endOfTheRow) {
        this.endOfTheRow = endOfTheRow;
    }

    public boolean isFirstRow() {
        return firstRow;
    }

    public void setFirstRow(boolean firstRow) {
        this.firstRow = firstRow;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the connected host's OS remapped to local codes, or -1 when there is no active host
     * or it is disconnected. Example: a host reporting 2 yields 1. The -1 is the sentinel the data
     * accessors test before they fall back to the os_lock preference.
     */
    public int getHostOs() {
        int osLock = -1;
        Host host = RemoteControl.getInstance(KeyboardExtenderApplication.getAppContext()).getActiveHost();
        if (host != null && host.isConnected()) {
            osLock = host.getOs();

            // host OS codes have 1 and 2 swapped compared to the local ones
            if (osLock == 1) {
                osLock = 2;
            } else if (osLock == 2) {
                osLock = 1;
            }
        }
        return osLock;
    }

    /**
     * Resolves the action for the current OS, with a connected host's code taking precedence over
     * the preference: code 0 reads options "data", 1 reads "data2" and 2 reads "data3". The plain
     * data field is returned instead if the chosen key is missing, the code is outside 0 to 2, or
     * reading fails. Example: with os_lock 1, no host, and options without data2, the result is
     * getData().
     */
    public String getSystemData() {
        int osLock = PreferencesUtils.getInstance(KeyboardExtenderApplication.getAppContext()).getInt("os_lock", 0);
        int hostOsLock = getHostOs();
        try {

            if (hostOsLock != -1) {
                osLock = hostOsLock;
            }

            if (osLock == 0) {
                if (options.has("data")) {
                    return options.getString("data");
                }
            } else if (osLock == 1) {
                if (options.has("data2")) {
                    return options.getString("data2");
                }
            } else if (osLock == 2) {
                if (options.has("data3")) {
                    return options.getString("data3");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Mirrors getSystemData for writing. The value goes into the options key for the current OS
     * only when that key already exists, so no new OS-specific key is created here; otherwise it
     * lands in the data field through setData.
     */
    public void setSystemData(String data) {
        int osLock = PreferencesUtils.getInstance(KeyboardExtenderApplication.getAppContext()).getInt("os_lock", 0);
        int hostOsLock = getHostOs();
        try {

            if (hostOsLock != -1) {
                osLock = hostOsLock;
            }

            if (osLock == 0) {
                if (options.has("data")) {
                    // Returning here leaves the plain data field untouched, so it still holds the
                    // fallback value for other systems.
                    options.put("data", data);
                    return;
                }
            } else if (osLock == 1) {
                if (options.has("data2")) {
                    options.put("data2", data);
                    return;
                }
            } else if (osLock == 2) {
                if (options.has("data3")) {
                    options.put("data3", data);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(data);
    }


    /**
     * Leaves out action and options, so two items that differ only there print alike.
     */
    @Override
    public String toString() {
        return "Item{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", data='" + data + '\'' +
                ", workspaceType='" + workspaceType + '\'' +
                ", title='" + title + '\'' +
                ", drawable=" + drawable +
                ", deleted=" + deleted +
                ", endOfTheRow=" + endOfTheRow +
                ", commercial=" + commercial +
                ", firstRow=" + firstRow +
                ", position=" + position +
                ", type=" + type +
                '}';
    }
}
