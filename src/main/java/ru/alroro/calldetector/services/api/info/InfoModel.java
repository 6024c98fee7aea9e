/*
 * Gson-mapped entry of the contact lookup reply, carrying the provider, numeric type and name read
 * from the same-named JSON keys.
 */
package ru.alroro.calldetector.services.api.info;

import com.google.gson.annotations.SerializedName;

public class InfoModel {

    @SerializedName("provider")
    private String provider;

    @SerializedName("type")
    private Integer type;

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public Integer getType() {
        return type;
    }

}
