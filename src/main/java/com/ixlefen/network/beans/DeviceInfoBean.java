/*
 * Bean describing the app and the device: version, language, model, maker, resolution, two ids and
 * SDK level; both push beans extend it.
 */
package com.ixlefen.network.beans;

public class DeviceInfoBean extends BeanBase {

    public int ver_code;
    public String ver_name;
    public String lang;
    public String dev_model;
    public String dev_fac;
    public String resolution;
    public String android_id;
    public String ad_id;
    public int sdk_int;
}
