/*
 * Retrofit description of the server API. Each method is a POST to a script path resolved against
 * SERVER_URL, and the FormUrlEncoded ones send their Field parameters as a form body. Calls are
 * returned unstarted: callers such as CountryRequest enqueue them, and Gson converts each reply
 * into the listed model.
 */
package ru.alroro.calldetector.services.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ru.alroro.calldetector.services.api.info.InfoModel;
import ru.alroro.calldetector.services.api.serverkey.ServerKeyModel;
import ru.alroro.calldetector.services.countries.Country;
import ru.alroro.calldetector.services.serverdb.ServerdbRequestModel;
import ru.alroro.calldetector.services.serverdbnew.models.ResponseModel;

public interface RequestServer {
    /**
     * Retrofit requires a base URL that ends with a slash, so the relative script paths below
     * resolve under it.
     */
    String SERVER_URL = "http://api.server.example/";

    @FormUrlEncoded
    @POST("get_db_codes.php")
    Call<ServerdbRequestModel> getCodes(@Field("l_from") Integer from, @Field("l_to") Integer to);

    @FormUrlEncoded
    @POST("get_db_codes_new.php")
    Call<ResponseModel> getCodesNew(@Field("l_from") Integer from, @Field("l_to") Integer to);

    @POST("get_countries.php")
    Call<List<Country>> getCountries();

    @FormUrlEncoded
    @POST("get_contact.php")
    Call<List<InfoModel>> getInfo(@Field("phone") String phone, @Field("token") String token);

    @FormUrlEncoded
    @POST("get_permission.php")
    Call<ResponseServer> getPermission(@Field("imei") String imei);

    @FormUrlEncoded
    @POST("get_settings.php")
    Call<ServerKeyModel> getValue(@Field("key") String key);

    @FormUrlEncoded
    @POST("post_info.php")
    Call<String> sendInfo(@Field("imei") String imei, @Field("info") String info);

}
