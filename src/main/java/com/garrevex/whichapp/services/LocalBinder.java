/*
 * Lets in-process clients that bind to WhichAppService reach its instance: onBind returns this
 * binder, and getService() hands back the service it was built with.
 */
package com.garrevex.whichapp.services;

import android.os.Binder;

public final class LocalBinder extends Binder {
    private WhichAppService service;

    public LocalBinder(WhichAppService service){
        this.service = service;
    }

    public final WhichAppService getService() {
        return service;
    }
}
