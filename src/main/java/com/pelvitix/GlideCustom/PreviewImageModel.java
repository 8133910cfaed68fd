package com.pelvitix.GlideCustom;

import android.content.Context;

/**
 * An image of an encrypted theme template, named inside the theme package, as a Glide model.
 */
public class PreviewImageModel {
    private final String imageName;
    private final Context themeContext;

    public PreviewImageModel(String imageName, Context themeContext) {
        this.imageName = imageName;
        this.themeContext = themeContext;
    }

}
