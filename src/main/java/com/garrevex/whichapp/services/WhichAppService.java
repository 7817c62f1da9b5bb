/*
 * Runs queued Task objects on a background HandlerThread. GcmIntentService stores a task in
 * ChatState and starts this service with its key; onStartCommand takes the task out and posts it,
 * with the start id, to ServiceHandler, which runs it and calls stopSelf with that id. onCreate
 * builds the thread and handler and records the static instance that tasks run against. onDestroy
 * queues a DisconnectTask and then quits the looper.
 */
package com.garrevex.whichapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.tasks.DisconnectTask;
import com.garrevex.whichapp.tasks.Task;
import com.garrevex.whichapp.util.AppLogger;

public class WhichAppService extends Service {
    /**
     * Package-visible handle that ServiceHandler passes to each task; it is set in onCreate and
     * not cleared on destroy.
     */
    static WhichAppService instance;
    private final IBinder binder = new LocalBinder(this);
    private Looper looper;
    private ServiceHandler serviceHandler;


    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logD("WhichAppService", "onBind " + this, ServiceHandler.class);
        return binder;
    }

    @Override
    public void onCreate() {
        AppLogger.logD("WhichAppService", "onCreate " + this, ServiceHandler.class);
        // The service-on flag in AppPreferences stays true from here until onDestroy clears it.
        AppPreferences.getInstance().setServiceOn(true);
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();


        // getLooper waits until the started thread has created its looper, so the handler below is
        // bound to that background thread.
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, looper);

        instance = this;
        new ConnectionInitTask().execute();
    }

    @Override
    public void onDestroy() {
        AppLogger.logD("WhichAppService", "onDestroy " + this, ServiceHandler.class);
        Message msg = serviceHandler.obtainMessage();
        // The cast keeps only the low 32 bits of the time, so arg1 is not a start id and may be
        // negative; a time of 2^32 + 5 ms gives 5.
        msg.arg1 = (int) System.currentTimeMillis();
        msg.obj = new DisconnectTask();
        serviceHandler.sendMessage(msg);
        // The thread's looper quits once the disconnect and the tasks queued before it have run.
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                looper.quit();
            }
        });
        AppPreferences.getInstance().setServiceOn(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        AppLogger.logD("WhichAppService", "onStart " + this, ServiceHandler.class);
        // START_STICKY lets the system restart the service with a null intent after it is killed,
        // so a null intent must be handled; such a restart queues nothing.
        if (intent != null) {
            if (intent.hasExtra("WHICHAPPOPERATION")) {
                Message msg = serviceHandler.obtainMessage();
                msg.arg1 = startId;
                long key = intent.getLongExtra("WHICHAPPOPERATION", -1);
                Task task = ChatState.getInstance().getAndRemove(key);
                AppLogger.logD("WhichAppService", "startWhichaAppOperation " + task, ServiceHandler.class);
                msg.obj = task;
                serviceHandler.sendMessage(msg);
            }
        }

        return START_STICKY;
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
    }
}
