/*
 * Pulls result headings out of a search results HTML page: start scans the body given to the
 * constructor and hands the list to the listener set beforehand.
 */
package ru.alroro.calldetector.services.google;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.result.rv.ResultModel;

public class GoogleParsePage {
    private final String TAG = "GoogleParsePage_tag";
    private String body;

    public interface Listener {
        void parseListener(List<ResultModel> body);
    }

    private Listener listener;

    public GoogleParsePage(String body) {
        this.body = body;
    }

    public void start() {
        String symbol = "<h3 class=\"";
        String symbolEnd = "</a>";

        List<ResultModel> list = new ArrayList<ResultModel>();

        int pos = -1;
        // For each <h3 class=" the text starts after the second following '>', which ends the tag
        // nested inside, and runs to the first </a>, so any markup between them is kept.
        while ((pos = body.indexOf(symbol, pos + 1)) != -1) {
            int startPos = body.indexOf(">", pos + symbol.length());
            startPos = body.indexOf(">", startPos + 1) + 1;

            int endPos = body.indexOf(symbolEnd, pos);
            // A heading without its link's end after the text is skipped.
            if (endPos < startPos) continue;

            String text = body.substring(startPos, endPos);

            ResultModel result = new ResultModel(text, "Google", 1);

            list.add(result);

            Log.d(TAG, "start: " + text);
            System.out.println(text);
        }
        Log.d(TAG, "end parse.");

        // The list may be empty; without a listener the result is dropped.
        if (listener != null) listener.parseListener(list);
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
