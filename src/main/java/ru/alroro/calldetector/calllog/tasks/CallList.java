/*
 * Queries the system call log newest first and passes the open cursor to a CallListTask that reads
 * it in the background. The listener set here goes to that task, so setListener must come before
 * getCallLog. A missing permission or a null or empty cursor reports onFailed synchronously and
 * starts no task.
 */
package ru.alroro.calldetector.calllog.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

public class CallList {
    private CallListListener listener;

    private Context context;
    private CallListTask callListTask;

    public CallList(Context context) {
        this.context = context;
    }

    public void getCallLog() {
        // CallListTask uses the number, date, cached name and type from these columns.
        String[] projection =  {
                CallLog.Calls._ID,
                CallLog.Calls.DATE,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE };
        // An empty selection applies no filter, so all call-log rows match.
        String where = "";

        // Checked again here, because the query needs READ_CALL_LOG.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            if (listener!=null) listener.onFailed();
            return;
        }
        // Sorted by date, descending, so the hundred rows the task reads are the most recent.
        Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, null, String.format("%s DESC",CallLog.Calls.DATE));
        // moveToFirst both rejects an empty log and leaves the cursor on the first row, which the
        // task's do-while reads before advancing.
        if (cur!=null && cur.moveToFirst()) {
            // The cursor now belongs to the task, which closes it.
            callListTask = new CallListTask(cur);
            callListTask.setListener(listener);
            callListTask.execute();
        }
        else {
            if (listener!=null) listener.onFailed();
            // No task took the cursor, so it is closed here.
            if (cur != null && !cur.isClosed()) cur.close();
        }
    }

    public void cancel() {
        // Does nothing if getCallLog never started a task.
        if (callListTask != null) callListTask.cancel(true);
    }

    public void setListener(CallListListener listener) {
        this.listener = listener;
    }
}
