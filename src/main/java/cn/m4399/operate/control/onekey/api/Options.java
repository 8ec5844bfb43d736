/*
 * Chainable settings handed to init: each setter stores its value and returns this instance, and
 * the getters give false and null until set.
 */
package cn.m4399.operate.control.onekey.api;

import android.content.Context;

public final class Options {
    private boolean mDebuggable;
    private Context mAppContext;

    public Options appContext(Context appContext) {
        mAppContext = appContext;
        return this;
    }

    public Options debuggable(boolean debuggable) {
        mDebuggable = debuggable;
        return this;
    }

    public Context appContext() {
        return mAppContext;
    }

    public boolean debuggable() {
        return mDebuggable;
    }
}
