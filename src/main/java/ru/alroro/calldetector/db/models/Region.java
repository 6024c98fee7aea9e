/*
 * Room entity for the regions table. Each row pairs a numeric id, the primary key, with a region
 * name, and both can be read and changed through its accessors.
 */
package ru.alroro.calldetector.db.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "regions")
public class Region {
    @PrimaryKey
    private long rid;

    private String region;

    public Region(long rid, String region) {
        this.rid = rid;
        this.region = region;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
