// Stand-in for the phone's SMS store (see the class comment).
package com.drarivik.ksmglogin.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's SMS store: a ContentProvider for the authorities "sms" and "mms-sms"
 * that answers the queries SmsUtils makes (content://sms, content://sms/inbox,
 * content://mms-sms/threadID?recipient=..., content://mms-sms/conversations/<thread>), kept in an
 * in-memory SQLite database. receive() does what the phone does when an SMS arrives: it stores the
 * message in the inbox, notifies content://sms and broadcasts SMS_RECEIVED with the PDU.
 */
public class SmsStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the store with Robolectric for both authorities. */
    public static SmsStoreProvider install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "sms;mms-sms";
        return Robolectric.buildContentProvider(SmsStoreProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only the columns the queries use are kept; the real Telephony sms table has many more,
        // such as status and service_center.
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient TEXT UNIQUE)");
        return true;
    }

    private long threadId(String recipient) {
        Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient = ?", new String[] {recipient});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient", recipient);
        return db.insert("threads", null, values);
    }

    private static String and(String selection, String clause) {
        return selection == null || selection.length() == 0 ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ("mms-sms".equals(uri.getAuthority())) {
            if (path.equals("/threadID")) {
                long id = threadId(uri.getQueryParameter("recipient"));
                return db.rawQuery("SELECT ? AS _id", new String[] {String.valueOf(id)});
            }
            if (path.startsWith("/conversations/")) {
                int n = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[n + 1];
                for (int i = 0; i < n; i++) {
                    args[i] = selectionArgs[i];
                }
                args[n] = uri.getLastPathSegment();
                return db.query("sms", projection, and(selection, "thread_id = ?"), args, null, null, sortOrder);
            }
            // Any other mms-sms path gives null here, while the real provider serves further
            // paths.
            return null;
        }
        if (path.startsWith("/inbox")) {
            selection = and(selection, "type = 1");
        }
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** An SMS arrives from the network: stored in the inbox, content://sms notified, SMS_RECEIVED sent. */
    public void receive(Context context, String from, String body) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId(from));
            values.put("address", from);
            values.put("date", now);
            values.put("body", body);
            values.put("type", 1);
            db.insert("sms", null, values);
        }
        context.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body, now)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    /** A GSM SMS-DELIVER PDU without SMSC, the text in UCS-2. */
    static byte[] deliverPdu(String from, String body, long time) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = from.startsWith("+") ? from.substring(1) : from;
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xf;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00);
        pdu.write(0x08);
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);
        int[] fields = {c.get(java.util.Calendar.YEAR) % 100, c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY),
                c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND), 0};
        for (int f : fields) {
            pdu.write(((f % 10) << 4) | (f / 10));
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned, where the real provider adds the row and returns
        // its content URI; receive() is the only way a message gets in here.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes and updates change nothing and report zero rows, unlike the real provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
