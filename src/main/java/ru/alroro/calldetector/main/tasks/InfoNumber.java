/*
 * Looks up operator details and a country line for one phone number on an AsyncTask background
 * thread, then passes both to a listener on the main thread. The two InfoCodes calls run one after
 * the other in doInBackground. If no listener is set by completion, the results are dropped.
 */
package ru.alroro.calldetector.main.tasks;

import android.os.AsyncTask;

import ru.alroro.calldetector.services.serverdb.InfoCodes;
import ru.alroro.calldetector.services.serverdb.ServerdbModel;

public class InfoNumber extends AsyncTask<Void, Void, Void> {

    public interface InfoNumberListener{
        void OnComplete(String countryLine, ServerdbModel sm);
    }

    private InfoNumberListener listener;
    private ServerdbModel sm;
    private InfoCodes infoCodes;
    private String number;
    private String countryLine;

    public InfoNumber(InfoCodes infoCodes, String number) {
        this.infoCodes = infoCodes;
        this.number = number;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Results go into fields because doInBackground returns Void; onPostExecute reads them
        // after the background work finishes.
        sm = infoCodes.getInfo(number);
        countryLine = infoCodes.getCountry(number);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null)
            listener.OnComplete(countryLine, sm);
    }

    public void setListener(InfoNumberListener listener) {
        this.listener = listener;
    }
}
