/*
 * Runs Task objects on the WhichAppService background looper. Each message carries a Task in obj
 * and an id in arg1; the task runs against the static WhichAppService.instance, and stopSelf(arg1)
 * is then called on the service.
 */
package com.garrevex.whichapp.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garrevex.whichapp.tasks.Task;
import com.garrevex.whichapp.util.AppLogger;

final class ServiceHandler extends Handler {
    private String tag = "ServiceHandler";
    private WhichAppService service;

    public ServiceHandler(WhichAppService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        synchronized (this) {
            AppLogger.logD(tag, "<-end handle message " + msg.arg1, getClass());
            Task task = (Task) msg.obj;
            if (task != null) {
                try {
                    task.execute(WhichAppService.instance);
                    AppLogger.logD(tag, "<-end handle message " + msg.arg1, getClass());
                } catch (Exception e) {
                    AppLogger.logE(tag, "handleMessage " + msg.arg2 + " ", e, getClass());
                    // A task that throws gets onFalureOperation called, and the handler still goes
                    // on to stopSelf below.
                    task.onFalureOperation();
                }
            } else {
                // Reached when the message's obj is null, so no task runs but the stop request
                // below is still made.
                AppLogger.logE(tag, "WAP is null", getClass());
            }
        }
        // stopSelf(int) stops the service only if arg1 matches its latest start id, so a start
        // that arrived later keeps it running.
        service.stopSelf(msg.arg1);
    }
}
