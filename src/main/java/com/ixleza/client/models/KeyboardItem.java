package com.ixleza.client.models;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;

/**
 * One key of a keyboard layout, placed by its index (e.g. "S13"). A "string" key types data,
 * data2, data3, data4 or data5 for plain, Shift, Caps, Shift+Caps and AltGr. A "system" key sends
 * a key code chosen by OS: data, data2 and data3 (with hidden/hidden2/hidden3 and
 * icon/icon2/icon3) for local OS codes 0 Windows, 1 Mac and 2 Linux. An absent variant falls back
 * to the base value.
 */
public class KeyboardItem {
    private String index;
    private String action;
    private long relationId;
    private String icon;
    private String icon2;
    private String icon3;
    private boolean hidden;
    private Boolean hidden2;
    private Boolean hidden3;
    private Boolean hidden4;
    private Boolean hidden5;
    private String data;
    private String data2;
    private String data3;
    private String data4;
    private String data5;

    public KeyboardItem() {
    }

    /**
     * The OS in effect in local codes: the connected host's OS (its codes 1 and 2 are swapped
     * against the local ones), else the "os_lock" preference.
     */
    private static int getOs() {
        int os = PreferencesUtils.getInstance(KeyboardExtenderApplication.getAppContext()).getInt("os_lock", 0);
        Host host = RemoteControl.getInstance(KeyboardExtenderApplication.getAppContext()).getActiveHost();
        if (host != null && host.isConnected()) {
            os = host.getOs();
            if (os == 1) {
                os = 2;
            } else if (os == 2) {
                os = 1;
            }
        }
        return os;
    }

    private static <T> T pick(T base, T mac, T linux) {
        int os = getOs();
        if (os == 1 && mac != null) return mac;
        if (os == 2 && linux != null) return linux;
        return base;
    }

    public String getSystemData() {
        return pick(data, data2, data3);
    }

    public boolean getSystemHidden() {
        return pick(hidden, hidden2, hidden3);
    }

    public String getSystemIcon() {
        return pick(icon, icon2, icon3);
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getRelationId() {
        return relationId;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public void setIcon3(String icon3) {
        this.icon3 = icon3;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden2() {
        return hidden2 != null ? hidden2 : hidden;
    }

    public void setHidden2(boolean hidden2) {
        this.hidden2 = hidden2;
    }

    public boolean isHidden3() {
        return hidden3 != null ? hidden3 : hidden;
    }

    public void setHidden3(boolean hidden3) {
        this.hidden3 = hidden3;
    }

    public boolean isHidden4() {
        return hidden4 != null ? hidden4 : hidden;
    }

    public void setHidden4(boolean hidden4) {
        this.hidden4 = hidden4;
    }

    public boolean isHidden5() {
        return hidden5 != null ? hidden5 : hidden;
    }

    public void setHidden5(boolean hidden5) {
        this.hidden5 = hidden5;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public String getData4() {
        return data4;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public String getData5() {
        return data5;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }
}
