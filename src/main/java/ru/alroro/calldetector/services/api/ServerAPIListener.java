/*
 * Callbacks for server API replies: a permission status, an info type or a failure message.
 */
package ru.alroro.calldetector.services.api;

public interface ServerAPIListener {
    void OnPermission(Integer status);

    void OnInfo(Integer type);

    void OnFailed(String status);
}
