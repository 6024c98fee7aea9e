/*
 * Reads device contacts for callers. start posts a permission check to a Handler, which then
 * either reports OnNoPermission or runs a ContactsTask over the content resolver with the listener
 * set so far. findContact answers synchronously whether a phone number is stored, and probability
 * scores how far two numbers share a common tail. cancel removes the pending post and cancels the
 * task.
 */
package ru.alroro.calldetector.services.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

/**
 * Класс чтения контактов
 */

public class Contacts {
    private Handler handler;
    private Runnable runnable;
    private ContactsListener listener;
    private ContactsTask contactsTask;

    public void start(Context context) {
        // new Handler() binds to the calling thread's Looper, so start needs a thread that has
        // one; readContacts then runs on a later turn of that loop.
        runnable = () -> readContacts(context);
        handler = new Handler();
        handler.post(runnable);
    }

    /**
     * Проверяем разрешение и читаем контакты
     *
     * @param context контекст приложения
     */
    private void readContacts(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.OnNoPermission();
        } else
            getContactsMap(context);
    }

    /**
     * Читаем список контактов
     *
     * @param context контекст приложения
     */
    private void getContactsMap(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The task gets the listener held at this moment, so a later setListener does not reach
        // it.
        contactsTask = new ContactsTask(contentResolver);
        contactsTask.setListener(listener);
        contactsTask.execute();
    }

    public Boolean findContact(Context context, String phone) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.OnNoPermission();
            return false;
        }

        if (phone == null)
            phone = "";
        // A number containing +7 is first retried with every "+7" replaced by "8", for example
        // +79001234567 becomes 89001234567. The retried string has no "+7" left, so the recursion
        // stops after one level.
        if (phone.contains("+7")) {
            if (findContact(context, phone.replace("+7", "8"))) {
                return true;
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        // The phone query matches the exact number against all phone rows rather than the current
        // contact's rows, so the result is decided at the first contact whose HAS_PHONE_NUMBER is
        // positive.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                            new String[]{phone}, null);
                    if (pCur == null || !pCur.moveToFirst()) {
                        if (pCur != null) pCur.close();
                        cursor.close();
                        return false;
                    } else {
                        if (pCur != null) pCur.close();
                        cursor.close();
                        return true;
                    }
                }
            }
            cursor.close();
        } else if (cursor != null)
            cursor.close();
        return false;
    }

    /**
     * Strips '+' and finds the first index n at which both strings have equal tails, then returns
     * (count - n) / count * 100, where count is the average length truncated to an integer. For
     * 12345 and 92345, count is 5 and the tails match at n = 1, giving 4 / 5 * 100 = 80. If no
     * tails match, the result is 0.
     */
    public static double probability(String baseStr, String tryStr) {
        String mBaseStr = baseStr.replace("+", "");
        String mTryStr = tryStr.replace("+", "");
        float count = (mBaseStr.length() + mTryStr.length()) / 2;
        int remains = 0;
        for (int n = 0; n < mBaseStr.length(); n++) {
            if (mTryStr.length() < n)
                break;
            System.out.println(mBaseStr.substring(n) + " equals " + mTryStr.substring(n));
            if (mBaseStr.substring(n).equals(mTryStr.substring(n))) {
                remains = (int) count - n;
                break;
            }
        }
        return (remains / count) * 100;
    }


    public void cancel() {
        if (handler != null)
            handler.removeCallbacks(runnable);
        if (contactsTask != null)
            contactsTask.cancel(true);
    }


    public void setListener(ContactsListener listener) {
        this.listener = listener;
    }
}
