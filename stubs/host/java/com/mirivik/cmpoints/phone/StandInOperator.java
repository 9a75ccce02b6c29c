/*
 * Stand-in for the phone's SMS side and the operator that answers it (test scope). Phone: a
 * shadow of SmsManager (give it in @Config(shadows = StandInOperator.Phone.class)) hands each text
 * the app sends to the operator, and Inbox, the content provider of the authority "sms", holds the
 * texts received and tells observers of content://sms. Operator: it keeps a points balance, knows
 * each exchange code's points and product type from the catalogue data file catalogue.json (the
 * one the server stand-in serves), and answers one second later on the main looper, from its
 * state then: the balance, the code it was sent, the confirmation code it issued. A test may set the
 * balance, or make it busy or silent.
 */
package com.mirivik.cmpoints.phone;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class StandInOperator {
    public static final String NUMBER = "10086";
    public static final long ANSWER_DELAY = 1000;

    /** exchange code: {points, product type} */
    private static final Map<String, int[]> codes = new HashMap<>();
    private static int balance;
    private static boolean busy;
    private static boolean silent;
    private static int[] pending; // the exchange under way
    private static boolean awaitingConsignee;
    private static String confirmCode;
    private static Inbox inbox;

    static {
        JsonObject catalogue = new Gson().fromJson(new InputStreamReader(
                StandInOperator.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement product : catalogue.getAsJsonArray("products")) {
            int type = product.getAsJsonObject().get("type").getAsInt();
            for (JsonElement property : product.getAsJsonObject().getAsJsonArray("property")) {
                JsonObject p = property.getAsJsonObject();
                codes.put(p.get("exchangeCode").getAsString(), new int[]{p.get("points").getAsInt(), type});
            }
        }
    }

    /** A new phone with an empty inbox, and an operator holding this balance that answers. */
    public static void reset(int points) {
        if (inbox != null) {
            inbox.db.close();
        }
        inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
        Phone.manager = null;
        balance = points;
        busy = false;
        silent = false;
        pending = null;
        awaitingConsignee = false;
        confirmCode = null;
    }

    public static void setBalance(int points) {
        balance = points;
    }

    public static int balance() {
        return balance;
    }

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    public static void setSilent(boolean isSilent) {
        silent = isSilent;
    }

    /** Answers a text sent to the operator ANSWER_DELAY later, from its state at that time. */
    static void receive(String to, final String text) {
        if (!NUMBER.equals(to)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (silent) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("address", NUMBER);
            values.put("body", answer(text.trim()));
            values.put("date", System.currentTimeMillis());
            values.put("type", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }, ANSWER_DELAY);
    }

    private static String answer(String text) {
        if (busy) {
            return "系统繁忙，请稍后再试。";
        }
        if (text.equalsIgnoreCase("JF")) {
            return "【中国移动】尊敬的客户，您的可用积分为" + balance + "分。";
        }
        if (codes.containsKey(text)) {
            pending = codes.get(text);
            confirmCode = null;
            awaitingConsignee = pending[1] == 1 && balance >= pending[0];
            if (balance < pending[0]) {
                return insufficient();
            }
            return awaitingConsignee ? "请回复收货人信息：姓名#手机号码#收货地址" : issueConfirmCode();
        }
        if (awaitingConsignee && text.split("#").length == 3) {
            awaitingConsignee = false;
            return issueConfirmCode();
        }
        if (text.equals(confirmCode)) {
            confirmCode = null;
            if (balance < pending[0]) {
                return insufficient();
            }
            balance -= pending[0];
            return "兑换成功，已扣除" + pending[0] + "积分，剩余可用积分" + balance + "分。";
        }
        return "指令有误，请核对后重发。";
    }

    private static String insufficient() {
        return "您的积分不足，当前可用积分" + balance + "分，兑换需" + pending[0] + "分。";
    }

    private static String issueConfirmCode() {
        confirmCode = String.format("%06d", new Random().nextInt(1000000));
        return "您的兑换需" + pending[0] + "积分，确认兑换请回复确认码" + confirmCode + "。";
    }

    /** The phone's SmsManager: what the app sends goes to the addressee, here the operator. */
    @Implements(SmsManager.class)
    public static class Phone extends ShadowSmsManager {
        private static SmsManager manager;

        /** One per test: the platform keeps its default in a constant that an earlier test's shadow may hold. */
        @Implementation
        protected static SmsManager getDefault() {
            if (manager == null) {
                manager = ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
                        ClassParameter.from(int.class, Integer.MAX_VALUE));
            }
            return manager;
        }

        @Implementation
        @Override
        protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                       PendingIntent sentIntent, PendingIntent deliveryIntent) {
            super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
            receive(destinationAddress, text);
        }
    }

    /** The phone's SMS store (content://sms, content://sms/inbox): rows _id, address, body, date, type. */
    public static class Inbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("sms", null, values);
            getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes nothing and returns 0, unlike the platform's SMS provider, which removes the
            // matching rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Changes nothing and returns 0, unlike the platform's SMS provider, which updates the
            // matching rows.
            return 0;
        }
    }
}
