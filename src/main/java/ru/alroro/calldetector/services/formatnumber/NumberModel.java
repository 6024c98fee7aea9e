/*
 * Holds one parsed phone number, with JSON keys that match the field names; FormatNumber fills it
 * and toJson renders it.
 */
package ru.alroro.calldetector.services.formatnumber;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class NumberModel {
    @SerializedName("country")
    private String country;

    @SerializedName("operator")
    private String operator;

    @SerializedName("city")
    private String city;

    @SerializedName("num")
    private String num;

    /**
     * Leaves every field null; Gson can use it to create instances from JSON.
     */
    public NumberModel() {
    }

    public NumberModel(String country, String operator, String city, String num) {
        this.country = country;
        this.operator = operator;
        this.city = city;
        this.num = num;
    }

    public String getCountry() {
        return country;
    }

    public String getOperator() {
        return operator;
    }

    public String getCity() {
        return city;
    }

    public String getNum() {
        return num;
    }

    /**
     * Makes a new Gson per call; with Gson's defaults, null fields are left out of the output.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
