/*
 * Top-level Gson shape of a server response: code, operator and region lists plus a count. Any
 * list absent from the JSON stays null, not empty.
 */
package ru.alroro.calldetector.services.serverdbnew.models;

import java.util.List;

public class ResponseModel {
    private List<Code> codes;
    private Integer count;
    private List<Operator> operators;
    private List<Region> regions;

    public List<Code> getCodes() {
        return codes;
    }

    public List<Operator> getOperators() {
        return operators;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public Integer getCount() {
        return count;
    }

}
