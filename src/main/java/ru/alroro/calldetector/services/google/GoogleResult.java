/*
 * Fetches a search results page for a phone number as plain text and hands it to a page parser,
 * whose result goes to the listener. The request runs asynchronously, and the parser is started
 * from a Handler post. cancel stops the pending call and any parse still waiting in the Handler
 * queue.
 */
package ru.alroro.calldetector.services.google;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;


public class GoogleResult {
    private final String TAG = "GoogleResult_tag";
    private GoogleResultListener listener;
    private Call<String> stringCall;
    private Handler handler;
    private Runnable runnable;

    public GoogleResult()
    {  }

    public void sendRequest(@NonNull String number) {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.google.com/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Request service = retrofit.create(Request.class);
        // Each call replaces stringCall, so cancel only reaches the most recent request.
        stringCall = service.searchResult(number);

        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // On a success status the body is passed on unchanged; on an error status the
                // listener gets the status code.
                if (response.isSuccessful()) {

                    setRunnable(response.body());
                    Log.d(TAG, response.body());
                } else {
                    if (listener != null) {
                        listener.OnFailed("non successful: code: " + response.code());}
                    Log.d(TAG, "onResponse: non successful " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (listener != null) {
                    listener.OnFailed(t.getLocalizedMessage());}
                Log.d(TAG, "onFailure: " + t.getLocalizedMessage());
            }
        });
    }

    private void setRunnable(String body) {
        // The Handler is tied to the looper of the thread that runs this code, which is Retrofit's
        // callback thread, the main thread on Android.
        handler = new Handler();
        runnable =
                () -> {
                    GoogleParsePage parsePage = new GoogleParsePage(body);
                    parsePage.setListener(result -> {
                        if (listener != null) {
                            listener.OnComplete(result);
                        }
                    });
                    parsePage.start();
                    Log.d(TAG, "setRunnable: " + body);
                };

        // Posting instead of running directly lets cancel remove the parse with removeCallbacks
        // while it is still queued.
        handler.post(runnable);
    }

    public void setListener(GoogleResultListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        if (stringCall != null) {
            stringCall.cancel();
        }
        if (handler != null) {
            // Once the runnable has run, this has no effect, and a parser that has started still
            // reports to the listener.
            handler.removeCallbacks(runnable);
        }

    }
}
