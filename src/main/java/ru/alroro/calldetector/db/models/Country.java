/*
 * Room entity for the countries table; its columns take the field names, and the all-field
 * constructor lets Room build objects when reading rows.
 */
package ru.alroro.calldetector.db.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "countries")
public class Country {
    @PrimaryKey()
    private long id;
    private String nameRu;
    private String nameEn;
    private String iso;
    private int numLength;
    private int code;

    public Country(long id, String nameRu, String nameEn, String iso, int numLength, int code) {
        this.id = id;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.iso = iso;
        this.numLength = numLength;
        this.code = code;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNameRu() {
        return nameRu;
    }

    public void setNameRu(String nameRu) {
        this.nameRu = nameRu;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public int getNumLength() {
        return numLength;
    }

    public void setNumLength(int numLength) {
        this.numLength = numLength;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
