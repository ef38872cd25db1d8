/*
 * Base AsyncTask that brackets each run with bus events: a start event before work begins, and an
 * end event when the task finishes or is cancelled. Subclasses that override these hooks must call
 * super to keep the events paired.
 */
package com.zennerix.util;

import android.os.AsyncTask;

import com.zennerix.busevents.busy_events.BusyStatusEndTaskEvent;
import com.zennerix.busevents.busy_events.BusyStatusStartTaskEvent;

public abstract class PPAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @Override
    protected void onPreExecute() {
        BusProvider.get().post(new BusyStatusStartTaskEvent());
    }

    @Override
    protected void onPostExecute(Result result) {
        BusProvider.get().post(new BusyStatusEndTaskEvent());
    }

    @Override
    protected void onCancelled(Result result) {
        BusProvider.get().post(new BusyStatusEndTaskEvent());
    }
}
