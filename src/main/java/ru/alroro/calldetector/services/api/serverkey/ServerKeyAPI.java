/*
 * Reads the code base version setting from the application server and hands the reply model to a
 * listener. The reply is handled asynchronously in Retrofit's callback.
 */
package ru.alroro.calldetector.services.api.serverkey;

import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.alroro.calldetector.services.api.RequestServer;

/**
 * Настройки с сервера приложения
 */
public class ServerKeyAPI {
    private final String TAG = "ServerKeyAPI_tag";

    public interface Listener {
        void onValue(ServerKeyModel serverKeyModel);
    }

    /**
     * Текущая версия базы кодов. Без ответа слушатель не вызывается.
     */
    public void getUpadteBase(Listener listener) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RequestServer.SERVER_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // The callback captures the listener passed in, so a successful reply with a null listener
        // throws.
        retrofit.create(RequestServer.class).getValue(ServerKey.VERSION_BASE).enqueue(new Callback<ServerKeyModel>() {
            @Override
            public void onResponse(@NonNull Call<ServerKeyModel> call, @NonNull Response<ServerKeyModel> response) {
                // Only a successful reply with a body reaches the listener; an error status
                // produces no callback at all.
                if (response.isSuccessful() && response.body() != null)
                    listener.onValue(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<ServerKeyModel> call, @NonNull Throwable t) {
                // A network failure is only logged, so a caller waiting on the listener never
                // hears back.
                Log.d(TAG, "onFailure: " + t.getLocalizedMessage());
            }
        });
    }
}
