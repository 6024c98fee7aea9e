/*
 * Retrofit call: GET search/ with the query in text, raw body returned.
 */
package ru.alroro.calldetector.services.yandex;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface Request {

    @GET("search/")
    Call<String> searchResult(@Query("text") String query);

}
