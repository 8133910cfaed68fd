/*
 * Bean carrying a single uuid string, rendered as JSON by BeanBase.
 */
package com.ixlefen.network.beans;

public class UuidBean extends BeanBase {
    public String uuid;
}
