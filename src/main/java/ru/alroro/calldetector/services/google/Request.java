/*
 * Retrofit endpoint: GET search?q=query, returning the raw body as a String.
 */
package ru.alroro.calldetector.services.google;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface Request {
    @GET("search")
    Call<String> searchResult(@Query("q") String query);
}
