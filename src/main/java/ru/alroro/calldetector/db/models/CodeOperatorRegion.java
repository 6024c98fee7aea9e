/*
 * Query result holder, not a table: it gathers a Code row together with its Operator and Region,
 * either flattened into the same row or loaded as related lists.
 */
package ru.alroro.calldetector.db.models;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.List;

public class CodeOperatorRegion {
    @Embedded
    private Code code;

    @Embedded
    private Operator operator;

    @Embedded
    private Region region;

    /**
     * Room fills this with a separate lookup of every Operator whose oid equals this row's
     * operatorId; no match gives an empty list.
     */
    @Relation(parentColumn = "operatorId", entityColumn = "oid")
    private List<Operator> operators;

    /**
     * Same mechanism for Region, matching rid to regionId.
     */
    @Relation(parentColumn = "regionId", entityColumn = "rid")
    private List<Region> regions;

    public Code getCode() {
        return code;
    }

    public Operator getOperator() {
        return operator;
    }

    public Region getRegion() {
        return region;
    }

    public List<Operator> getOperators() {
        return operators;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setOperators(List<Operator> operators) {
        this.operators = operators;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }
}
