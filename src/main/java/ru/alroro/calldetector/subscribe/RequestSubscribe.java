/*
 * Retrofit endpoint for GET subscriptions under BASE_URL, passing a product sku and the app
 * package name as query parameters; the body comes back as a String.
 */
package ru.alroro.calldetector.subscribe;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RequestSubscribe {

    String BASE_URL = "https://play.google.com/store/account/";

    @GET("subscriptions")
    Call<String> cancelSubscribe(@Query("sku") String sku,
                                        @Query("package") String packageName);
}
