/*
 * Receives the list index whose info text CallInfoTask just set.
 */
package ru.alroro.calldetector.calllog.tasks;

public interface CallInfoListener {
    void onUpdate(int position);
}
