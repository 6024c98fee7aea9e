/*
 * Asks the application server whether this device is allowed, identified by the IMEI passed to the
 * constructor, and reports the answer to a listener. The request runs asynchronously; a reply that
 * arrives while no listener is set is dropped.
 */
package ru.alroro.calldetector.services.api;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Запросы к серверу приложения от имени устройства
 */
public class ServerAPI {
    private String imei;
    private ServerAPIListener listener;

    public ServerAPI(String imei) {
        this.imei = imei;
    }

    public void setListener(ServerAPIListener listener) {
        this.listener = listener;
    }

    /**
     * Спрашиваем сервер о разрешении для устройства
     */
    public void getPermission() {
        // Each call builds a new Retrofit instance and HTTP client, using the shared server base
        // URL and Gson to read the JSON reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RequestServer.SERVER_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        retrofit.create(RequestServer.class).getPermission(imei).enqueue(new Callback<ResponseServer>() {
            @Override
            public void onResponse(@NonNull Call<ResponseServer> call, @NonNull Response<ResponseServer> response) {
                if (listener == null) return;
                // A successful reply with a body reports its success value; an error status or an
                // empty body reports the HTTP status message instead.
                if (response.isSuccessful() && response.body() != null)
                    listener.OnPermission(response.body().getSuccess());
                else
                    listener.OnFailed(response.message());
            }

            @Override
            public void onFailure(@NonNull Call<ResponseServer> call, @NonNull Throwable t) {
                // Network errors report their localized message, which may be null.
                if (listener != null)
                    listener.OnFailed(t.getLocalizedMessage());
            }
        });
    }
}
