/*
 * Holds one workspace's data as a mutable bean: names, icon, type, link, info, nested workspaces
 * in groupes, its elements, size factors and one availability flag per desktop OS. Most members
 * are plain accessors. checkSystem holds the one piece of logic: it decides whether the workspace
 * applies to the OS currently targeted, which it takes from the connected host when there is one
 * and from the stored os_lock preference otherwise. toString dumps id, name and both lists for
 * logging.
 */
package com.ixleza.client.models;

import android.graphics.drawable.Drawable;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;

import java.util.ArrayList;

public class Workspace {
    long id;
    String name;
    private boolean custom;
    String icon;
    String defaultName;
    String workspaceType;
    String link;
    String info;
    boolean hidden;

    /**
     * All three OS flags start true, so a workspace built with the no-argument constructor counts
     * as available on every system until a flag is cleared.
     */
    boolean osMac = true;
    boolean osLinux = true;
    boolean osWindows = true;

    /**
     * Both lists start empty rather than null, so toString and callers can iterate them without a
     * null check unless a setter replaces them with null.
     */
    ArrayList<Workspace> groupes = new ArrayList<>();
    ArrayList<Element> elements = new ArrayList<>();

    private double sizeFactorX;
    private double sizeFactorY;
    private double sizeOffset;

    /**
     * Marked transient, so Java serialization and any serializer that honors the modifier leave
     * the icon out; after such a round trip it is null and has to be set again.
     */
    transient Drawable drawable;
    int relationId;
    int order;

    public Workspace() {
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

    public ArrayList<Element> getElements() {
        return elements;
    }

    public void setElements(ArrayList<Element> elements) {
        this.elements = elements;
    }

    public ArrayList<Workspace> getGroupes() {
        return groupes;
    }

    public void setGroupes(ArrayList<Workspace> groupes) {
        this.groupes = groupes;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public int getOrder() {
        return order;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getSizeFactorX() {
        return sizeFactorX;
    }

    public void setSizeFactorX(double sizeFactorX) {
        this.sizeFactorX = sizeFactorX;
    }

    public double getSizeFactorY() {
        return sizeFactorY;
    }

    public void setSizeFactorY(double sizeFactorY) {
        this.sizeFactorY = sizeFactorY;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public double getSizeOffset() {
        return sizeOffset;
    }

    public void setSizeOffset(double sizeOffset) {
        this.sizeOffset = sizeOffset;
    }

    public String getWorkspaceType() {
        return workspaceType;
    }

    public void setWorkspaceType(String workspaceType) {
        this.workspaceType = workspaceType;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public boolean isOsMac() {
        return osMac;
    }

    public void setOsMac(boolean osMac) {
        this.osMac = osMac;
    }

    public boolean isOsLinux() {
        return osLinux;
    }

    public void setOsLinux(boolean osLinux) {
        this.osLinux = osLinux;
    }

    public boolean isOsWindows() {
        return osWindows;
    }

    public void setOsWindows(boolean osWindows) {
        this.osWindows = osWindows;
    }

    /**
     * Returns the matching OS flag. Local codes are 0 for Windows, 1 for Mac and 2 for Linux, and
     * any other code leaves the result true. Example: with no connected host and os_lock unset the
     * code is 0, so the result is isOsWindows(); a connected host reporting 1 is remapped to 2, so
     * the result is isOsLinux().
     */
    public boolean checkSystem() {
        boolean result = true;
        // The stored preference is the fallback target, default 0; a connected host overrides it
        // below.
        int os = PreferencesUtils.getInstance(KeyboardExtenderApplication.getAppContext()).getInt("os_lock", 0);
        Host host = RemoteControl.getInstance(KeyboardExtenderApplication.getAppContext()).getActiveHost();
        // A host that exists but is disconnected is ignored, so the preference stays in effect.
        if (host != null && host.isConnected()) {
            os = host.getOs();

            // host OS codes have 1 and 2 swapped compared to the local ones
            if (os == 1) {
                os = 2;
            } else if (os == 2) {
                os = 1;
            }
        }

        if (os == 0) {
            result = isOsWindows();
        } else if (os == 1) {
            result = isOsMac();
        } else if (os == 2) {
            result = isOsLinux();
        }

        return result;
    }

    @Override
    public String toString() {
        // The platform line separator splits the header from the body, and the body fields share
        // one line. Both lists print through each item's own toString, so nested workspaces are
        // dumped recursively.
        final String NEW_LINE = System.getProperty("line.separator");

        StringBuilder result = new StringBuilder();

        result.append("Workspace {");
        result.append(NEW_LINE);
        result.append(" ID: " + this.id);
        result.append(" Name: " + this.name);
        result.append(" Groupes: " + this.groupes.toString());
        result.append(" Elements: " + this.elements.toString());
        result.append("}");
        result.append(NEW_LINE);

        return result.toString();

    }
}
