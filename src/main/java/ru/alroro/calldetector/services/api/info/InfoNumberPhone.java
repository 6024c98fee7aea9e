/*
 * Fetches name records for one phone number from the application server. getInfo reads the stored
 * subscription token, sends the number and token asynchronously, and reports either the list or a
 * failure to the listener. cancel stops the request that is still in flight.
 */
package ru.alroro.calldetector.services.api.info;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.alroro.calldetector.db.DatabaseParams;
import ru.alroro.calldetector.services.api.RequestServer;

/**
 * Имена для номера с сервера приложения
 */
public class InfoNumberPhone {

    public interface Listener {
        void onSuccess(List<InfoModel> infoModels);

        void onFailed();
    }

    private String phone;
    private Listener listener;
    /**
     * Holds the request started by the latest getInfo call so that cancel can reach it; it is null
     * before the first call.
     */
    private Call<List<InfoModel>> callInfo;

    public InfoNumberPhone(String phone) {
        this.phone = phone;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Отправляем номер и токен подписки, "" без подписки
     */
    public void getInfo(Context context) {
        // The settings helper is closed right after this one read, so the settings database is not
        // left open while the request runs.
        DatabaseParams databaseParams = new DatabaseParams(context);
        String token = databaseParams.getKey("K_TOKEN_SUB_VIP");
        databaseParams.close();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RequestServer.SERVER_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // A missing token is sent as an empty string, so the query always carries both values.
        callInfo = retrofit.create(RequestServer.class).getInfo(phone, token == null ? "" : token);
        callInfo.enqueue(new Callback<List<InfoModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<InfoModel>> call, @NonNull Response<List<InfoModel>> response) {
                if (listener == null) return;
                // An error status and a null body both count as failure, and the failure callback
                // carries no detail.
                if (response.isSuccessful() && response.body() != null)
                    listener.onSuccess(response.body());
                else
                    listener.onFailed();
            }

            @Override
            public void onFailure(@NonNull Call<List<InfoModel>> call, @NonNull Throwable t) {
                // Network errors arrive here, and so does a call stopped by cancel, which Retrofit
                // reports as a failure.
                if (listener != null)
                    listener.onFailed();
            }
        });
    }

    /**
     * Does nothing if getInfo has not been called yet.
     */
    public void cancel() {
        if (callInfo != null)
            callInfo.cancel();
    }
}
