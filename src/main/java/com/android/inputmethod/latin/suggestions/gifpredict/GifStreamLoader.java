package com.android.inputmethod.latin.suggestions.gifpredict;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import java.io.InputStream;

/**
 * ModelLoader that gives each GlideUrl to a GifStreamFetcher using one shared Call.Factory.
 */
public class GifStreamLoader implements ModelLoader
        <GlideUrl, InputStream> {

    private final Call.Factory callFactory;

    /**
     * The default factory for {@link GifStreamLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * volatile so the double-checked lock below publishes a fully built client to other
         * threads.
         */
        private static volatile Call.Factory internalClient;
        private Call.Factory client;


        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            // Without a client, falls back to one process-wide client that is built on first use.
            this(getClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@link OkHttpClient}.
         */
        public Factory(Call.Factory client) {
            this.client = client;
        }

        /**
         * Lazily creates and returns instance of {@link OkHttpClient}
         */
        private static Call.Factory getClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient.Builder().build();
                    }
                }
            }
            return internalClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            // Every loader from this factory shares the same client.
            return new GifStreamLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public GifStreamLoader(Call.Factory client) {
        this.callFactory = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are ignored; the whole response body is fetched.
        return new GifStreamFetcher(callFactory, model);
    }
}
