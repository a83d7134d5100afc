/*
 * Stand-in for the APICloud engine's module base class; no registry serves the engine. The host
 * makes each module with the page's UZWebView and calls onClean when the page closes.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    protected void onClean() {
    }
}
