/*
 * Country record shared by the countries API reply and the country table. Gson fills the Russian
 * and English names, ISO code and number length from their snake_case keys, and fills code from a
 * key of the same name.
 */
package ru.alroro.calldetector.services.countries;

import com.google.gson.annotations.SerializedName;

/**
 * Модель данных стран
 */

public class Country {

    public Country(){}

    /**
     * Builds a country by hand; the English name stays null.
     */
    public Country(Integer code, String nameRu, String iso, Integer numLength){
        this.code = code;
        this.nameRu = nameRu;
        this.iso = iso;
        this.numLength = numLength;
    }

    @SerializedName("name_ru")
    private String nameRu;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("iso")
    private String iso;

    @SerializedName("num_length")
    private Integer numLength;

    private Integer code;

    public Integer getCode() {
        return code;
    }

    public String getNameRu(){
        return nameRu;
    }

    String getNameEn(){
        return nameEn;
    }

    public String getIso() {
        return iso;
    }

    public Integer getNumLength(){
        return numLength;
    }
}
