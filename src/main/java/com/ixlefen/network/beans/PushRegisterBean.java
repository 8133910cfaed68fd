/*
 * Device info bean plus firebase_token, pg, uuid, type and network strings.
 */
package com.ixlefen.network.beans;

public class PushRegisterBean extends DeviceInfoBean {
    public String firebase_token;
    public String pg;
    public String uuid;
    public String type;
    public String network;
}
