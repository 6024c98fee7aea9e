/*
 * Plain data holder for one numbering entry: a code, its from–to interval, and operator and region
 * ids, with a Gson serializer.
 */
package ru.alroro.calldetector.services.serverdbnew.models;

import com.google.gson.Gson;

public class Code {
    private Integer code;
    private Integer interval_from;
    private Integer interval_to;
    private Integer operator_id;
    private Integer region_id;

    public Code() {
    }

    public Code(Integer code, Integer interval_from, Integer interval_to, Integer operator_id, Integer region_id) {
        this.code = code;
        this.interval_from = interval_from;
        this.interval_to = interval_to;
        this.operator_id = operator_id;
        this.region_id = region_id;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getInterval_from() {
        return interval_from;
    }

    public Integer getInterval_to() {
        return interval_to;
    }

    public Integer getOperator_id() {
        return operator_id;
    }

    public Integer getRegion_id() {
        return region_id;
    }

    /**
     * Gson writes each field under its own name, so keys come out as interval_from, operator_id
     * and so on; null fields are left out by default.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

}
