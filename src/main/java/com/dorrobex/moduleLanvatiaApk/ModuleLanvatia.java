package com.dorrobex.moduleLanvatiaApk;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Methods named with the jsmethod_ prefix are exposed to JS under the name after the prefix. Each
 * one forwards unchanged to LanvatiaInfaces.
 */
public class ModuleLanvatia extends UZModule {

    protected LanvatiaInfaces cinface = null;

    public ModuleLanvatia(UZWebView webView) {
        super(webView);
        // The field is always null when the constructor body runs, so each module object gets its
        // own LanvatiaInfaces, and with it its own engine state.
        if (cinface == null) {
            cinface = new LanvatiaInfaces(context());
        }

    }

    public void jsmethod_createParam(UZModuleContext moduleContext) {
        cinface.createParam(moduleContext);
    }

    public void jsmethod_recordStart(UZModuleContext moduleContext) {
        cinface.recordStart(moduleContext);
    }

    public void jsmethod_recordStop(UZModuleContext moduleContext) {
        cinface.recordStop(moduleContext);
    }

    public void jsmethod_playBackRecord(UZModuleContext moduleContext) {
        cinface.playBackRecord(moduleContext);
    }

    public void jsmethod_playBackRecordStop(UZModuleContext moduleContext) {
        cinface.playBackRecordStop(moduleContext);
    }

    public void jsmethod_destory(UZModuleContext moduleContext) {
        cinface.destory(moduleContext);
    }
}
