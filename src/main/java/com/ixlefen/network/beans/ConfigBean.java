/*
 * Config bean with a refresh interval that defaults to 86400, an update flag, an ad config with
 * its use-firebase switch, and a string map.
 */
package com.ixlefen.network.beans;

import ads.config.AdConfig;

import java.util.Map;

public class ConfigBean extends BeanBase {
    public int next_interval = 86400;
    public String update = "0";

    public AdConfig ads_config;
    public boolean ads_config_use_firebase = true;
    public Map<String, String> lock_plus;

    /**
     * A zero argument is stored as 86400, so this setter never leaves the interval at 0.
     */
    public void setNext_interval(int next_interval) {
        this.next_interval = next_interval == 0 ? 86400 : next_interval;
    }
}
