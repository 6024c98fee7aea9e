/*
 * Operator id and name, filled by Gson through reflection since no setters exist.
 */
package ru.alroro.calldetector.services.serverdbnew.models;

public class Operator {
    private Integer id;
    private String operator;

    public Integer getId() {
        return id;
    }
    public String getOperator() {
        return operator;
    }
}
