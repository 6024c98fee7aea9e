/*
 * Extracts result titles from a search page by plain string scanning and passes them in one batch
 * to a listener.
 */
package ru.alroro.calldetector.services.yandex;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.result.rv.ResultModel;

public class YandexParsePage {
    private final String TAG = "YandexParsePage_tag";
    private String body;
    private Listener listener;

    public YandexParsePage(String body) {
        this.body = body;
    }

    public void start() {
        String symbol = "<div class=organic__url-text>";
        String symbolEnd = "</div>";
        List<ResultModel> list = new ArrayList<>();

        int pos = -1;
        // Each search resumes one past the last match; e.g. for "<div
        // class=organic__url-text>A</div>" the 29-character marker starts at 0, so the title is
        // substring(29, 30), "A". Each marker needs a later "</div>", or the end index is -1 and
        // substring throws.
        while ((pos = body.indexOf(symbol, pos + 1)) != -1) {
            String title = body.substring(pos + symbol.length(),
                    body.indexOf(symbolEnd, pos));
            ResultModel model = new ResultModel(title, "Yandex", 1);
            list.add(model);
            Log.d(TAG, "start: " + title);
            System.out.println(title);
        }

        Log.d(TAG, "end parse.");

        // Fires even for an empty list; with no listener set, the results are dropped.
        if (listener != null) {
            listener.parseListener(list);
        }
    }

    public interface Listener {
        void parseListener(List<ResultModel> result);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
