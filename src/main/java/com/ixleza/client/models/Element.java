package com.ixleza.client.models;

import com.ixleza.client.pagedgrid.Item;

/**
 * A button of a program page or a custom buttons page. Its geometry (center and size, in the
 * units of the page's size factors) and display style come from the element's options JSON.
 * Action and workspace type start as "" because callers compare them without a null check.
 */
public class Element extends Item {
    private int relationId;
    private String icon;
    private int order;
    private boolean hidden;
    private String display;
    private String buttonType;
    private double centerX;
    private double centerY;
    private double sizeX;
    private double sizeY;
    private String defaultName;
    private String defaultData;

    public Element() {
        setAction("");
        setWorkspaceType("");
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getSizeX() {
        return sizeX;
    }

    public void setSizeX(double sizeX) {
        this.sizeX = sizeX;
    }

    public double getSizeY() {
        return sizeY;
    }

    public void setSizeY(double sizeY) {
        this.sizeY = sizeY;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public void setDefaultData(String defaultData) {
        this.defaultData = defaultData;
    }

    /**
     * Puts the default data back into the data field; an element without default data keeps its
     * own.
     */
    public void setDefaultData() {
        if (defaultData != null) {
            setData(defaultData);
        }
    }
}
