/*
 * Holds one call-log entry: the number, the time in milliseconds, the cached contact name (null
 * when there is none), the lookup info text and the CallLog call type constant. Only info can
 * change, and CallInfoTask writes it after the load.
 */
package ru.alroro.calldetector.calllog.rv;

public class CallModel {
    private String number;
    private long date;
    private String cachedName;
    private String info;
    private int type;

    public CallModel(String number, long date, String cachedName, String info, int type) {
        this.number = number;
        this.date = date;
        this.cachedName = cachedName;
        this.info = info;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public String getCachedName() {
        return cachedName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getType() {
        return type;
    }
}
