/*
 * Reads at most a hundred rows, starting from the cursor's current row, into CallModels in the
 * background. It reports the expected count first, then a running count after each row, then the
 * finished list. It owns the cursor and closes it when reading ends or when it is cancelled.
 */
package ru.alroro.calldetector.calllog.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.calllog.rv.CallModel;

public class CallListTask extends AsyncTask<Void, Integer, List<CallModel>> {

    private CallListListener listener;

    private Cursor cursor;
    /**
     * Cap on rows read, e.g. a log of 150 yields 100 rows and a log of 30 yields 30.
     */
    private int limit = 100;

    CallListTask(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before reading and sends the same capped count that the loop
        // stops at.
        if (listener != null)
            listener.onMax(cursor.getCount()>limit?limit:cursor.getCount());
    }

    @Override
    protected List<CallModel> doInBackground(Void... voids) {
        List<CallModel> callModelList = new ArrayList<>();
        int i = 0;

        // A do-while, because the cursor already sits on its first row.
        do {
            cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            long date     = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));

            String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            int type      = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

            // Info starts empty and is filled later by CallInfoTask.
            callModelList.add(new CallModel(number, date, cachedName,"",type));
            i++;
            // The count starts at 1, so the last report equals the maximum sent in onPreExecute.
            publishProgress(i);
        } while (i!=limit && !isCancelled() && cursor.moveToNext());

        // Reading is over, so the cursor is closed here.
        if (cursor!=null && !cursor.isClosed()) cursor.close();

        return callModelList;
    }

    @Override
    protected void onPostExecute(List<CallModel> callModelList) {
        super.onPostExecute(callModelList);
        // Called only when the task was not cancelled; cancelled runs go to onCancelled.
        if (listener != null) listener.onComplete(callModelList);
    }

    /**
     * A load cancelled before its background work started still closes the cursor.
     */
    @Override
    protected void onCancelled() {
        // The isClosed check skips a second close when doInBackground has already closed it.
        if (!cursor.isClosed()) cursor.close();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("qweqweqwe", "onProgressUpdate: "+values[0]);
        // Passes the row count to the listener.
        if (listener!=null) listener.onProgress(values[0]);
    }

    public void setListener(CallListListener listener) {
        this.listener = listener;
    }
}
