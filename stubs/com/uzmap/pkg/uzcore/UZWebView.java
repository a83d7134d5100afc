/*
 * Stand-in for the APICloud engine, the host program that loads these modules; no registry serves
 * it. It only holds what the modules use: the page's android Context.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
