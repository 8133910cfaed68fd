// Stand-in for AndPermission 2.x (com.yanzhenjie:permission), which is not served: display
// names of the dangerous permissions the app asks for.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Permission {
    private Permission() { }

    public static List<String> transformText(Context context, String... permissions) {
        return transformText(context, Arrays.asList(permissions));
    }

    public static List<String> transformText(Context context, String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        return transformText(context, all);
    }

    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = nameOf(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String nameOf(String permission) {
        // Names here are fixed English words, unlike AndPermission, which takes them from its
        // string resources so they follow the device language.
        switch (permission) {
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return "Contacts";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "Storage";
            case Manifest.permission.CAMERA:
                return "Camera";
            case Manifest.permission.RECORD_AUDIO:
                return "Microphone";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "Location";
            case Manifest.permission.READ_PHONE_STATE:
                return "Phone";
            default:
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }
}
