/*
 * Keeps a snapshot of the newest inbox row id from startup and re-queries the SMS provider on
 * every change notification, passing on only new rows from the operator in id order. Listeners
 * live in a static list, so they can register before or after the service starts, but they hear
 * nothing outside onCreate to onDestroy. Exchanges send their request with sendToOperator and wait
 * for the reply through their listener.
 */
package com.mirivik.cmpoints.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs while the home screen lives: it watches the SMS inbox and hands each new answer of the
 * operator to the points query and the exchange waiting for it.
 */
public class CMService extends Service {
    /**
     * 中国移动的服务号码：查询和兑换的短信都发给它，它的回复进入收件箱
     */
    public static final String OPERATOR = "10086";
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    /**
     * Static and shared by every instance of the service; listeners stay in it until they remove
     * themselves, even after onDestroy.
     */
    private static final List<MessageListener> listeners = new ArrayList<>();

    /**
     * The newest inbox row already handed on; rows from before the service started are never
     * handed on.
     */
    private long lastId;

    /**
     * Built with AppContext.mainHandler, so onChange and every listener run on that handler's
     * thread.
     */
    private final ContentObserver observer = new ContentObserver(AppContext.mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            for (MessageEntity message : readNewMessages()) {
                // A copy, because a listener that finishes removes itself, and the next exchange
                // may add its own.
                for (MessageListener listener : new ArrayList<>(listeners)) {
                    listener.onMessage(message);
                }
            }
        }
    };

    public static void sendToOperator(String text) {
        // No sent or delivery intents are passed, so no outcome of the sending reaches the app;
        // only the operator's reply, through the inbox, does.
        SmsManager.getDefault().sendTextMessage(OPERATOR, null, text, null, null);
    }

    public static void addMessageListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            // A listener already registered is not added again, so it never gets the same message
            // twice.
            listeners.add(listener);
        }
    }

    public static void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If the inbox is empty, lastId stays 0 and the first change passes on every operator row.
        Cursor cursor = getContentResolver().query(INBOX, new String[]{"_id"}, null, null, "_id DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastId = cursor.getLong(0);
            }
            cursor.close();
        }
        // Registered only after lastId is set, so the first notification is compared with the
        // startup snapshot.
        getContentResolver().registerContentObserver(SMS, true, observer);
    }

    /**
     * The operator's inbox rows newer than lastId, oldest first.
     */
    private List<MessageEntity> readNewMessages() {
        List<MessageEntity> messages = new ArrayList<>();
        Cursor cursor = getContentResolver().query(INBOX, new String[]{"_id", "address", "body", "date", "type"},
                "_id > ? AND address = ?", new String[]{String.valueOf(lastId), OPERATOR}, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MessageEntity message = new MessageEntity();
                message.id = cursor.getInt(0);
                message.address = cursor.getString(1);
                message.body = cursor.getString(2);
                message.msgDate = cursor.getString(3);
                message.type = cursor.getInt(4);
                // lastId only moves past operator rows. Example: with lastId 120 and new rows 121
                // from another sender and 122 from the operator, only 122 is returned and lastId
                // becomes 122.
                lastId = message.id;
                messages.add(message);
            }
            cursor.close();
        }
        return messages;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this no change reaches the service, although listeners stay registered in the
        // static list.
        getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    public interface MessageListener {
        void onMessage(MessageEntity message);
    }
}
