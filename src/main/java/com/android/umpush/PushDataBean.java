package com.android.umpush;

import java.io.Serializable;
import java.util.Map;

/**
 * The custom payload of an Umeng push, parsed from UMessage.custom: the "HH:mm" show time, the
 * type (0 cancel, 1 self-update, 2 a package), the dispatch message id, the target package and
 * version, and the title and content keyed by locale.
 */
public class PushDataBean implements Serializable {
    private String time;
    private int type;
    private String msg_id;
    private String pn;
    private int cancelType;
    private int versionCode;
    private Map<String, String> title;
    private Map<String, String> content;

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getPn() {
        return pn;
    }

    public int getCancelType() {
        return cancelType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    public Map<String, String> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "PushDataBean{time=" + time + ", type=" + type + ", msg_id=" + msg_id + ", pn=" + pn
                + ", cancelType=" + cancelType + ", versionCode=" + versionCode + "}";
    }
}
