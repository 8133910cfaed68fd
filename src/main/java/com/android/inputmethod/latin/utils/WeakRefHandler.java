package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep a view or screen alive.
 * getOwner() is null once the owner is gone.
 */
public abstract class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakRefHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakRefHandler(T owner, Looper looper) {
        super(looper);
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
