/*
 * Holder of a boolean flag and a string map with getters only; both default to false and null.
 */
package com.pelvitix.setting.fragments.template;

import com.UnProguard;

import java.util.Map;

public class TemplateInfo implements UnProguard {
    private boolean isEncryptKb;
    private Map<String, String> imageName;

    public boolean isEncryptKb() {
        return isEncryptKb;
    }

    public Map<String, String> getImageName() {
        return imageName;
    }
}
