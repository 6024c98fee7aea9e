/*
 * Region id and name read by Gson; the SerializedName keys fix the JSON names even if the fields
 * are renamed.
 */
package ru.alroro.calldetector.services.serverdbnew.models;

import com.google.gson.annotations.SerializedName;

public class Region {
    @SerializedName("id")
    private Integer id;
    @SerializedName("region")
    private String region;

    public Integer getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }
}
