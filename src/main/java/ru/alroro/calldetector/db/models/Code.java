/*
 * Room entity stored in the codes table, with one column per field.
 */
package ru.alroro.calldetector.db.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "codes")
public class Code {

    @PrimaryKey(autoGenerate = true)
    private long cid;

    private int code;
    private long intervalFrom;
    private long intervalTo;
    /**
     * Its column name operatorId is what CodeOperatorRegion joins on; it is an int, while
     * Operator's oid is a long.
     */
    private int operatorId;
    /**
     * Likewise joined on by CodeOperatorRegion against Region's rid.
     */
    private int regionId;

    public Code(int code, long intervalFrom, long intervalTo, int operatorId, int regionId) {
        this.code = code;
        this.intervalFrom = intervalFrom;
        this.intervalTo = intervalTo;
        this.operatorId = operatorId;
        this.regionId = regionId;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getIntervalFrom() {
        return intervalFrom;
    }

    public void setIntervalFrom(long intervalFrom) {
        this.intervalFrom = intervalFrom;
    }

    public long getIntervalTo() {
        return intervalTo;
    }

    public void setIntervalTo(long intervalTo) {
        this.intervalTo = intervalTo;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }
}
