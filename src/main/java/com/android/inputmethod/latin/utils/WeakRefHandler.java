package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a pending message does not keep the owner alive;
 * getOwnerInstance() gives null once the owner is collected.
 */
public class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakRefHandler(T owner) {
        this(owner, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public WeakRefHandler(T owner, Looper looper) {
        super(looper);
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwnerInstance() {
        return ownerRef.get();
    }
}
