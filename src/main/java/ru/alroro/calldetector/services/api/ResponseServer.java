/*
 * Gson-mapped reply to the permission request, holding its numeric success field.
 */
package ru.alroro.calldetector.services.api;

import com.google.gson.annotations.SerializedName;

public class ResponseServer {

    @SerializedName("success")
    private Integer success;

    public Integer getSuccess() {
        return success;
    }

}
