/*
 * Data bean with a uuid and a channel string, rendered as JSON by BeanBase.
 */
package com.ixlefen.network.beans;

public class ChannelBean extends BeanBase {
    public String uuid;
    public String channel;
}
