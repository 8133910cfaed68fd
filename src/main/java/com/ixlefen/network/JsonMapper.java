package com.ixlefen.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;

import json.SerializeException;
import parser.ConfigParseException;

/**
 * The app's one JSON reader and writer (Gson).
 */
public class JsonMapper {
    private static final JsonMapper INSTANCE = new JsonMapper();

    private final Gson gson = new Gson();

    public static JsonMapper getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) throws ConfigParseException {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new ConfigParseException(e);
        }
    }

    public <T> T fromJson(Reader json, Class<T> type) throws ConfigParseException {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new ConfigParseException(e);
        }
    }

    public String toJson(Object value) throws SerializeException {
        try {
            return gson.toJson(value);
        } catch (RuntimeException e) {
            throw new SerializeException(e);
        }
    }
}
