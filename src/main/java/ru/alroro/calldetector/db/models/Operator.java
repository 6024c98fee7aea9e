/*
 * Room entity for the operators table. Each row pairs a numeric id, the primary key, with an
 * operator name, and both can be read and replaced through getters and setters.
 */
package ru.alroro.calldetector.db.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "operators")
public class Operator {
    @PrimaryKey
    private long oid;

    private String operator;

    public Operator(long oid, String operator) {
        this.oid = oid;
        this.operator = operator;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
