// Stand-in for the Umeng Push SDK (com.umeng.sdk:push), which is not served. Parses the message
// JSON: {"msg_id":..., "display_type":..., "body":{"custom":..., "title":..., "text":...}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String custom;
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.getString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        custom = body.optString("custom");
        title = body.optString("title");
        text = body.optString("text");
    }
}
