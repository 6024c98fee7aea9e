/*
 * Read-only pair of a contact's display name and phone number, created by the contacts task for
 * each phone row it reads.
 */
package ru.alroro.calldetector.services.contacts;

/**
 * Контакт телефона: имя и номер
 */
public class Contact {
    private String name;
    private String phone;

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
