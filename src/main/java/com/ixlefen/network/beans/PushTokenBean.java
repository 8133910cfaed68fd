/*
 * Device info bean plus device_token, firebase_token, uuid, pg, type, channel and from strings.
 */
package com.ixlefen.network.beans;

public class PushTokenBean extends DeviceInfoBean {

    public String device_token;
    public String uuid;
    public String pg;
    public String firebase_token;
    public String type;
    public String channel;
    public String from;
}
