package com.ixlefen.common;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings kept in the default preferences as one JSON array.
 */
public class SharedPrefsList {

    /** The stored list in its saved order, or null when nothing (readable) is stored. */
    public static List<String> load(String key, Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void save(String key, Context context, List<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, array.toString()).apply();
    }
}
