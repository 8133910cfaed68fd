/*
 * Registers with Glide a loader factory so that GlideUrl loads producing an InputStream go through
 * the OkHttp client from AppSingletons; Glide's builder options are left at their defaults.
 */
package com.android.inputmethod.latin.suggestions.gifpredict;

import android.content.Context;

import app.ime.AppSingletons;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class CustomGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    /**
     * Routes Glide's URL loads through the app's shared OkHttp client.
     */
    @Override
    public void registerComponents(Context context, Glide registry) {
        Class<GlideUrl> model = GlideUrl.class;
        Class<InputStream> data = InputStream.class;

        final OkHttpClient client = AppSingletons.getHttpClient();

        // Each loader the factory builds reuses this one client instead of creating its own.
        registry.register(model, data, new GifStreamLoader.Factory(client));
    }

}
