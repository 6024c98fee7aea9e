/*
 * Looks up the country, region and operator of each number in the background through InfoCodes. It
 * writes the text into the shared CallModel and publishes each index so that only that row is
 * redrawn.
 */
package ru.alroro.calldetector.calllog.tasks;

import android.os.AsyncTask;

import java.util.List;

import ru.alroro.calldetector.calllog.rv.CallModel;
import ru.alroro.calldetector.services.serverdb.InfoCodes;
import ru.alroro.calldetector.services.serverdb.ServerdbModel;

/**
 * Fills info for list indexes from first through last (the visible rows), passed as the two
 * execute arguments.
 */
public class CallInfoTask extends AsyncTask<Integer, Integer, Void> {

    private CallInfoListener listener;
    private InfoCodes infoCodes;
    private List<CallModel> list;

    public CallInfoTask(List<CallModel> list, InfoCodes infoCodes) {
        this.list = list;
        this.infoCodes = infoCodes;
    }

    @Override
    protected Void doInBackground(Integer... value) {
        if (value == null) return null;

        Integer first = value[0];
        Integer last = value[1];
        // A first of -1 (no visible rows) skips the loop; first 2 and last 5 handle indexes 2 to
        // 5, with cancellation checked after each item.
        for (int i = first; i >= 0 && i <= last; i++) {
            ServerdbModel sm = infoCodes.getInfo(list.get(i).getNumber());
            // When sm is null the text becomes "country \n", which trim reduces to just the
            // country.
            String info = String.format(
                    "%s %s\n%s",
                    infoCodes.getCountry(list.get(i).getNumber()),
                    sm==null?"":sm.getRegion(),
                    sm==null?"":sm.getOperator()
            ).trim();
            list.get(i).setInfo(info);
            // Sends the index to onProgressUpdate on the main thread.
            publishProgress(i);
            if(isCancelled()) break;
        }
        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null) listener.onUpdate(values[0]);
    }

    public void setListener(CallInfoListener listener) {
        this.listener = listener;
    }
}
