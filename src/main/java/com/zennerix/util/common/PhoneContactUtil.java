/*
 * Reads the device's contacts and turns each contact that has a usable phone number into an
 * AddFriendPerson. retrievePhoneContacts checks the contacts permission on the activity first,
 * then queries the contacts table on a new thread, running one phone query per contact, and posts
 * the result list or an error back to the callback on the main thread. Only the first phone number
 * of a contact is used.
 */
package com.zennerix.util.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zennerix.PPActivity;
import com.zennerix.model.common.AddFriendPerson;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactUtil {

    private static final String TAG = PhoneContactUtil.class.getSimpleName();

    /**
     * phoneContacts is null when error is set, and an empty list when the device has no contacts.
     */
    public interface PhoneContactUtilCallback {
        void onPhoneContactsResult(final List<AddFriendPerson> phoneContacts, @Nullable final String error);
    }

    /**
     * Retrieves phone contacts from user's phone. This function will invoke requestPermissions
     * if contact permission has not been granted.
     * @param ppActivity PPActivity in which to pull phone contact information from.
     * @param callback PhoneContactUtilCallback to be notified when the contacts have been retrieved.
     */
    public static void retrievePhoneContacts(final PPActivity ppActivity, PhoneContactUtilCallback callback) {

        // Without permission it asks for it and reports "Permissions Required" at once with a null
        // list; the caller has to call again after the user grants it, since no retry happens
        // here.
        if (ppActivity.hasReadContactsPermissions() == false) {
            ppActivity.requestContactsPermissions();
            callback.onPhoneContactsResult(null, "Permissions Required");
            return;
        }

        // Pull contacts on a  new thread
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                ContentResolver contentResolver = ppActivity.getContentResolver();
                // Null projection, selection and sort order: every column of every contact row.
                Cursor cursor = contentResolver.query(
                        ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                // A null cursor means the query failed and is reported as an error; a zero-count
                // cursor is a success with an empty list.
                if (cursor == null) {
                    Log.e(TAG, "ERROR: Could not get Contacts Table Cursor");
                    // handle on main thread
                    ThreadUtil.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhoneContactsResult(null, "Failed to get contacts");
                        }
                    });
                    return;

                } else if (cursor.getCount() == 0) {
                    // no contacts
                    cursor.close();
                    // handle on main thread
                    ThreadUtil.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhoneContactsResult(new ArrayList<>(), null);
                        }
                    });
                    return;
                }

                final List<AddFriendPerson> resultList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Contacts flagged as having no phone number are skipped before any phone
                    // query is made.
                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) <= 0) continue;

                    // Get Phone Number
                    Cursor phoneCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[] {contactId},
                            null
                    );

                    // A failed phone query skips the contact instead of ending the whole read.
                    if (phoneCursor == null) continue;

                    // Only the first phone number of each contact is used
                    if (!phoneCursor.moveToNext()) {
                        phoneCursor.close();
                        continue;
                    }

                    // contactId comes from the _ID column; Long.valueOf turns it back into the
                    // numeric id for the contact URI.
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    int pNumberColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = null;
                    // A failure reading the number skips only this contact; the phone cursor is
                    // closed on each exit from the loop body.
                    try {
                        phoneNumber = phoneCursor.getString(pNumberColumnIndex);
                    } catch (Exception e) {
                        Log.e(TAG, "ERROR: Exception getting phone number: " + e.getLocalizedMessage());
                        phoneCursor.close();
                        continue;
                    }
                    // An empty number also skips the contact, so every person in the list has a
                    // phone number.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        phoneCursor.close();
                        continue;
                    }

                    // Add new Add Friend Person to result list
                    resultList.add(AddFriendPerson.addFriendPersonWithLocalContactInfo(contactId, name, phoneNumber, null, contactUri.toString()));
                    phoneCursor.close();

                }
                cursor.close();

                // notify callback on main thread
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is built on the worker thread and only read after it is handed
                        // to the main thread.
                        callback.onPhoneContactsResult(resultList, null);
                    }
                });
            }
        });
    }
}
