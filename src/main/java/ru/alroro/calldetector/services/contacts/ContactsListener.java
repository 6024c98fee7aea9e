package ru.alroro.calldetector.services.contacts;

import java.util.List;

/**
 * Реализация для обратной связи с классом Contacts
 */

public interface ContactsListener {
    void OnNoPermission();
    void OnComplete(List<Contact> contacts);
    void OnEmpty();
}
