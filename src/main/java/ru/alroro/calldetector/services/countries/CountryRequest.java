/*
 * Loads the country list from the server and stores it locally. start enqueues the countries
 * request. A successful reply with a body opens DatabaseNumberPhones and runs a CountryTask that
 * writes the rows and reports to the listener; any other outcome reports onFailed. cancel stops
 * the request and the task and detaches the listener, closing the database only when no task is
 * still working.
 */
package ru.alroro.calldetector.services.countries;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.services.api.RequestServer;

/**
 * Запрос стран
 */

public class CountryRequest {

    private Call<List<Country>> callCountries;
    private CountryTask countryTask;
    private CountryListener listener;
    private DatabaseNumberPhones databaseCountries;
    private Context context;


    public CountryRequest(Context context) {
        this.context = context;
    }

    public void start() {
        // A new Retrofit client is built on every start, with Gson turning the JSON array into
        // Country objects.
        Retrofit retrofitCountries = new Retrofit.Builder()
                .baseUrl(RequestServer.SERVER_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        callCountries = retrofitCountries.create(RequestServer.class).getCountries();
        callCountries.enqueue(new Callback<List<Country>>() {
            @Override
            public void onResponse(@NonNull Call<List<Country>> call, @NonNull Response<List<Country>> response) {
                if (response.isSuccessful() && response.body()!=null) {
                    databaseCountries = new DatabaseNumberPhones(context);
                    countryTask = new CountryTask(databaseCountries, response.body());
                    // The task receives the listener held at this moment, so a later setListener
                    // here does not reach it.
                    countryTask.setListener(listener);
                    countryTask.execute();
                } else {
                    if(listener != null){
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Country>> call, @NonNull Throwable t) {
                if(listener != null){
                    listener.onFailed();
                }
            }
        });
    }

    public void setListener(CountryListener listener){
        this.listener = listener;
    }

    public void cancel() {
        if (callCountries != null) {
            callCountries.cancel();
        }

        // A country task still writing closes the base itself once it has stopped (onCancelled).
        if (databaseCountries != null && (countryTask == null || countryTask.getStatus() == AsyncTask.Status.FINISHED)) {
            databaseCountries.close();
        }

        // Clearing the task's listener before cancelling keeps its callbacks from reaching the
        // caller after cancel. cancel(true) also interrupts the worker thread if the task is
        // running.
        if (countryTask != null) {
            countryTask.setListener(null);
            countryTask.cancel(true);
        }

        setListener(null);
    }
}
