/*
 * Downloads the phone codes table page by page and stores it locally. loadCodes compares the given
 * version with the stored one to decide whether to resume or start over. loadLimit then requests a
 * page, a SaveDatabaseNew task writes it, and that task's completion requests the next page. An
 * empty page ends the chain with onComplete, and cancel stops whichever step is running.
 */
package ru.alroro.calldetector.services.serverdbnew;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.db.DatabaseParams;
import ru.alroro.calldetector.services.api.RequestServer;
import ru.alroro.calldetector.services.serverdb.InfoCodes;
import ru.alroro.calldetector.services.serverdb.ServerdbListener;
import ru.alroro.calldetector.services.serverdbnew.models.ResponseModel;

public class ServerdbNew {
    private final String TAG = "Serverdbnew_tag";
    private Context context;
    private DatabaseNumberPhones databaseNumberPhones;

    private Retrofit retrofit;
    private ServerdbListener listener;
    private String version;
    /**
     * start is the row count a resumed run begins from, and loop counts the pages saved in this
     * run; a page is requested at start + limit * loop, e.g. 25000 + 10000 * 2 = 45000.
     */
    private Integer start = 0, loop = 0;
    private final Integer limit = 10000;

    private Call<ResponseModel> loadCodes;
    private SaveDatabaseNew saveDatabaseNew;

    public ServerdbNew(Context context, String version) {
        this.context = context;
        // A null version becomes the empty string, so the comparison in loadCodes works.
        this.version = version == null ? "" : version;
    }

    public void loadCodes() {
        databaseNumberPhones = new DatabaseNumberPhones(context);
        InfoCodes infoCodes = new InfoCodes(context);
        final DatabaseParams databaseParams = new DatabaseParams(context);

        // Same version as stored: resume after the rows already in the codes table and report the
        // stored total.
        if (version.equals(databaseParams.getKey("K_VERSION_BASE"))) {
            start = infoCodes.size();
            if (listener != null) {
                listener.onMax(Integer.valueOf(databaseParams.getKey("K_SIZE_BASE")));
                listener.onProgress(start);
            }
        } else {
            // New version: drop the codes and reset the stored total, so a fresh instance
            // downloads from offset 0.
            databaseNumberPhones.clearCodes();
            databaseParams.setKey("K_SIZE_BASE", "0");
        }

        Log.d(TAG, String.format("loadLimit: %s == %s ? %s", version, databaseParams.getKey("K_VERSION_BASE"), start));
        // The version is saved before any page arrives, so a later run with it resumes instead of
        // clearing.
        databaseParams.setKey("K_VERSION_BASE", version);
        databaseParams.close();

        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.numbers.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build();

        loadLimit();
    }

    private void loadLimit() {
        Log.d(TAG, "loadLimit: start = " + start + " limit = " + limit + " loop = " + loop);
        RequestServer requestServer = retrofit
                .create(RequestServer.class);
        loadCodes = requestServer.getCodesNew(start + limit * loop, limit);

        loadCodes.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {

                if (response.isSuccessful() && response.body() != null) {

                    // An empty or missing code list ends the download; this is the only place
                    // onComplete is reported.
                    if (response.body().getCodes() == null || response.body().getCodes().size() == 0) {
                        if (listener != null)
                            listener.onComplete();
                        return;
                    }

                    if (response.body().getCount() != null && listener != null)
                        listener.onMax(response.body().getCount());

                    // The next page is requested only after this save finishes, from the task's
                    // onComplete.
                    saveDatabase(response.body());
                } else {
                    Log.d(TAG, "onResponse fail: " + response.message());
                    // An HTTP error or an empty body stops the chain; nothing retries.
                    if (listener != null) listener.onFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: " + t.getLocalizedMessage());

                if (listener != null) listener.onFailed();
            }
        });
    }

    private void saveDatabase(ResponseModel list) {
        saveDatabaseNew = new SaveDatabaseNew(databaseNumberPhones, list);
        saveDatabaseNew.setListener(new SaveDatabaseNew.Listener() {
            @Override
            public void onProgress(Integer progress) {
                // Converts in-page counts to absolute rows, e.g. start 0, loop 1 and progress 300
                // report 10300.
                if (listener != null)
                    listener.onProgress(start + limit * loop + progress);
            }

            @Override
            public void onComplete() {
                // Incremented before the next request, so its offset moves one limit forward.
                loop++;
                loadLimit();
            }
        });
        saveDatabaseNew.execute();
    }

    public void cancel() {
        if (loadCodes != null) loadCodes.cancel();
        // A save task still writing closes the base itself once it has stopped (onCancelled).
        if (databaseNumberPhones != null && (saveDatabaseNew == null || saveDatabaseNew.getStatus() == AsyncTask.Status.FINISHED))
            databaseNumberPhones.close();
        // A finished task ignores cancel and runs no onCancelled, which is why the finished case
        // closes the base above.
        if (saveDatabaseNew != null)
            saveDatabaseNew.cancel(true);
    }

    public void setListener(ServerdbListener listener) {
        this.listener = listener;
    }
}
