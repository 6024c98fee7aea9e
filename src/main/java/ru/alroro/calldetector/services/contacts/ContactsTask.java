/*
 * Reads every phone number row and its display name from the contacts provider on a background
 * thread. It then reports the list to a listener on the main thread, or reports that the list is
 * empty.
 */
package ru.alroro.calldetector.services.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Чтение номеров контактов в фоне
 */
public class ContactsTask extends AsyncTask<Void, Void, List<Contact>> {
    private ContentResolver contentResolver;
    private ContactsListener listener;

    ContactsTask(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    protected List<Contact> doInBackground(Void... voids) {
        List<Contact> contacts = new ArrayList<>();
        // There is one entry per phone row, so a contact with several numbers appears several
        // times; column 0 is the name and column 1 the number, in projection order.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor from the provider leaves the list empty, and that is reported through
        // OnEmpty.
        if (cursor != null) {
            while (cursor.moveToNext())
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            cursor.close();
        }
        return contacts;
    }

    @Override
    protected void onPostExecute(List<Contact> contacts) {
        super.onPostExecute(contacts);
        // With no listener set, the result is dropped.
        if (listener == null) return;
        if (contacts.isEmpty())
            listener.OnEmpty();
        else
            listener.OnComplete(contacts);
    }

    public void setListener(ContactsListener listener) {
        this.listener = listener;
    }
}
