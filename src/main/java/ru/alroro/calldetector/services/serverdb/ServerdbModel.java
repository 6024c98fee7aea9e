/*
 * Holds a code with two interval bounds and the operator and region names. Only the two names can
 * be read, and the main screen shows them on its info card.
 */
package ru.alroro.calldetector.services.serverdb;

/**
 * One code row of the local base with its operator and region names.
 */
public class ServerdbModel {
    private Integer code;
    private Integer intervalFrom;
    private Integer intervalTo;
    private String operator;
    private String region;

    public ServerdbModel(Integer code, Integer intervalFrom, Integer intervalTo, String operator, String region) {
        this.code = code;
        this.intervalFrom = intervalFrom;
        this.intervalTo = intervalTo;
        this.operator = operator;
        this.region = region;
    }

    public String getOperator() {
        return operator;
    }

    public String getRegion() {
        return region;
    }
}
