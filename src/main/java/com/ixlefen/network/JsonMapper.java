package com.ixlefen.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;

import json.JsonException;
import okhttp3.MediaType;

/** The app's one JSON reader/writer, over Gson. */
public final class JsonMapper {

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final JsonMapper INSTANCE = new JsonMapper();

    private final Gson gson = new Gson();

    private JsonMapper() {
    }

    public static JsonMapper getInstance() {
        return INSTANCE;
    }

    public static JsonMapper getClient() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) throws JsonException {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            throw new JsonException(e);
        }
    }

    public <T> T fromJson(Reader reader, Class<T> type) throws JsonException {
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException | IllegalStateException e) {
            throw new JsonException(e);
        }
    }

    public String toJson(Object value) throws JsonException {
        try {
            return gson.toJson(value);
        } catch (JsonParseException | IllegalStateException e) {
            throw new JsonException(e);
        }
    }
}
