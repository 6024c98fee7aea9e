package ru.alroro.calldetector.services.api.serverkey;

/**
 * Доступные ключи настроек для API
 */

public interface ServerKey {

    String VERSION_BASE = "version_base";
}
