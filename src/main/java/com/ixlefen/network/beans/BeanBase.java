/*
 * Base class for the data beans: toString renders the bean as JSON through the shared JsonMapper,
 * and prints the trace and returns null if that fails.
 */
package com.ixlefen.network.beans;

import com.ixlefen.network.JsonMapper;
import json.JsonException;

/**
 * 数据的基类
 */

public class BeanBase {
    @Override
    public String toString() {
        try {
            return JsonMapper.getInstance().toJson(this);
        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
    }
}
