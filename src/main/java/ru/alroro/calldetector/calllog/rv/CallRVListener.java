/*
 * Receives the adapter position of a tapped call-log row.
 */
package ru.alroro.calldetector.calllog.rv;

public interface CallRVListener {
    void onClick(int position);
}
