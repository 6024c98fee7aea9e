/*
 * Gson model of a server setting reply, with the setting held as a string under the JSON field
 * "value".
 */
package ru.alroro.calldetector.services.api.serverkey;

import com.google.gson.annotations.SerializedName;

public class ServerKeyModel {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
