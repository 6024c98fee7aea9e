/*
 * A page of ServerdbModel items with a total count; nothing here sets the fields, so they start
 * null.
 */
package ru.alroro.calldetector.services.serverdb;

import java.util.List;

public class ServerdbRequestModel {
    private List<ServerdbModel> items;
    private Integer count;

    public List<ServerdbModel> getItems() {
        return items;
    }

    public Integer getCount() {
        return count;
    }
}
