/*
 * Enum of three constants with no fields or methods.
 */
package ru.alroro.calldetector.db.enums;

public enum TableRegions {
    TABLE_REGIONS,
    KEY_ID,
    KEY_REGION
}
