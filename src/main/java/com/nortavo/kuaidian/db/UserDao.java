/*
 * Keeps the chat contacts in the users table of chat.db, keyed by user name with nick and header
 * columns; the nested open helper creates that table when the database is first opened.
 */
package com.nortavo.kuaidian.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortavo.kuaidian.model.User;

import java.util.List;

/**
 * 聊天联系人的数据库存取
 */
public class UserDao {
    public static final String DATABASE_NAME = "chat.db";
    public static final String TABLE_NAME = "users";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_HEADER = "header";

    private final DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DbOpenHelper(context);
    }

    /**
     * 保存联系人列表，替换原有的联系人
     */
    public void saveContactList(List<User> contactList) {
        // The delete and the inserts run in one transaction, so a failure part way leaves the old
        // list in place.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Every row goes first, so the saved list replaces the table rather than adding to it.
            db.delete(TABLE_NAME, null, null);
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_ID, user.getUsername());
                values.put(COLUMN_NAME_NICK, user.getNick());
                values.put(COLUMN_NAME_HEADER, user.getHeader());
                // replace on the user name key: two users with the same name leave only the later
                // one.
                db.replace(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The helper is closed after each save, so the next call opens the database again.
            dbHelper.close();
        }
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        DbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
