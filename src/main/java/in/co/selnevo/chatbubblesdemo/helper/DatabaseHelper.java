/*
 * Stores chats and their messages in a local SQLite database with two tables, chats and messages,
 * linked by each message's chat_id. Each public method opens the database through the inherited
 * getWritableDatabase or getReadableDatabase on every call and then inserts, updates, deletes or
 * queries. Message status and owner enums are saved as upper-case text and mapped back to Status
 * and UserType values when rows are read. getAllChats calls getLastMessage for every chat row to
 * fill in its last message time, and deleteChat removes a chat's messages together with the chat.
 */
package in.co.selnevo.chatbubblesdemo.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.co.selnevo.chatbubblesdemo.model.ChatMessage;
import in.co.selnevo.chatbubblesdemo.model.Chats;
import in.co.selnevo.chatbubblesdemo.model.Status;
import in.co.selnevo.chatbubblesdemo.model.UserType;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "whatsfake";
    // Table Names
    private static final String TABLE_CHATS = "chats";
    private static final String TABLE_MESSAGES = "messages";

    // chats table - column names
    private static final String TABLE_CHATS_ID = "id";
    private static final String TABLE_CHATS_NAME = "name";
    private static final String TABLE_CHATS_STATUS = "status";
    private static final String TABLE_CHATS_PHOTO = "photo";
    private static final String TABLE_CHATS_LASTACTIVITY = "lastActivity";
    private static final String TABLE_CHATS_ISONLINE = "isOnline";
    private static final String TABLE_CHATS_ISTYPING = "isTyping";

    // messages table - column names
    private static final String TABLE_MESSAGES_ID = "id";
    private static final String TABLE_MESSAGES_CHAT_ID = "chat_id";
    private static final String TABLE_MESSAGES_OWNER = "owner";
    private static final String TABLE_MESSAGES_TEXT = "text";
    private static final String TABLE_MESSAGES_TIME = "time";
    private static final String TABLE_MESSAGES_STATUS = "status";


    /**
     * The id column is INTEGER PRIMARY KEY, so SQLite assigns a new id when an insert leaves it
     * out, as CreateChat does; isOnline and isTyping hold int flags.
     */
    private static final String CREATE_TABLE_CHATS="CREATE TABLE IF NOT EXISTS `" + TABLE_CHATS + "` (`"+TABLE_CHATS_ID+"` INTEGER PRIMARY KEY, " + TABLE_CHATS_NAME + " VARCHAR, " + TABLE_CHATS_STATUS + " VARCHAR, " + TABLE_CHATS_PHOTO + " VARCHAR, " + TABLE_CHATS_LASTACTIVITY + " VARCHAR, " + TABLE_CHATS_ISONLINE + " INT, " + TABLE_CHATS_ISTYPING + " INT);";
    /**
     * chat_id has no foreign key constraint, so nothing in the schema cascades deletes; deleteChat
     * clears matching messages itself. time and status are kept as text.
     */
    private static final String CREATE_TABLE_MESSAGES="CREATE TABLE IF NOT EXISTS `" + TABLE_MESSAGES + "` (`"+TABLE_MESSAGES_ID+"` INTEGER PRIMARY KEY, " + TABLE_MESSAGES_CHAT_ID + " INTEGER, " + TABLE_MESSAGES_OWNER + " VARCHAR, " + TABLE_MESSAGES_TEXT + " VARCHAR, " + TABLE_MESSAGES_TIME + " VARCHAR, " + TABLE_MESSAGES_STATUS + " VARCHAR);";

    /**
     * Only records name and version; no database file is opened until the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not exist yet; the IF NOT EXISTS clauses keep it
     * harmless when onUpgrade calls it again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_CHATS);
        db.execSQL(CREATE_TABLE_MESSAGES);

    }

    /**
     * Both onCreate and the following statements use IF NOT EXISTS, so an upgrade only creates
     * tables that are missing and leaves existing tables, columns and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        onCreate(db);

        db.execSQL(CREATE_TABLE_CHATS);
        db.execSQL(CREATE_TABLE_MESSAGES);

    }

    /**
     * Only delegates to SQLiteOpenHelper.close, which closes any open database this helper holds.
     */
    @Override
    public synchronized void close() {
        super.close();
    }


    // Create Chat
    public long CreateChat(Chats cht){
        // Any id set on cht is ignored; the return value is the row id SQLite assigned, or -1 if
        // the insert fails.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TABLE_CHATS_NAME, cht.getName());
        values.put(TABLE_CHATS_STATUS, cht.getStatus());
        values.put(TABLE_CHATS_PHOTO, cht.getPhoto());
        values.put(TABLE_CHATS_LASTACTIVITY, cht.getLastActivity());
        values.put(TABLE_CHATS_ISONLINE, cht.getIsOnline());
        values.put(TABLE_CHATS_ISTYPING, cht.getIsTyping());

        // insert row
        return db.insert(TABLE_CHATS, null, values);
    }

    // get single chat
    public Chats getChats(long chatID) {
        SQLiteDatabase db = this.getReadableDatabase();

        // chatID is a long, so it can go into the SQL text unquoted; the query is logged before it
        // runs.
        String selectQuery = "SELECT  * FROM " + TABLE_CHATS + " WHERE "+ TABLE_CHATS_ID + " = " + chatID;
        Log.i("ChatDb", selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        // When no row matches, the freshly constructed Chats is returned, so callers get default
        // field values rather than null.
        Chats chat = new Chats();
        // an unknown id has no row to read
        if (c.getCount() == 0) {
            c.close();
            return chat;
        }
        // Each column is looked up by name, so reads do not depend on column order in the table.
        chat.setId(c.getInt(c.getColumnIndex(TABLE_CHATS_ID)));
        chat.setName(c.getString(c.getColumnIndex(TABLE_CHATS_NAME)));
        chat.setStatus(c.getString(c.getColumnIndex(TABLE_CHATS_STATUS)));
        chat.setPhoto(c.getString(c.getColumnIndex(TABLE_CHATS_PHOTO)));
        chat.setLastActivity(c.getString(c.getColumnIndex(TABLE_CHATS_LASTACTIVITY)));
        chat.setIsOnline(c.getInt(c.getColumnIndex(TABLE_CHATS_ISONLINE)));
        chat.setIsTyping(c.getInt(c.getColumnIndex(TABLE_CHATS_ISTYPING)));
        c.close();

        return chat;
    }

    public int getChatsCount() {
        // Counts rows by fetching every chat row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_CHATS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    // get all chats
    public List<Chats> getAllChats() {
        // The query has no ORDER BY, so chats come back in SQLite's row order; for N chats this
        // runs N extra queries through getLastMessage, and a chat without messages gets the time
        // of an empty ChatMessage.
        List<Chats> chats = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHATS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                //declare chat object
                Chats chat = new Chats();

                // chat fields
                chat.setId(c.getInt(c.getColumnIndex(TABLE_CHATS_ID)));
                chat.setName(c.getString(c.getColumnIndex(TABLE_CHATS_NAME)));
                chat.setStatus(c.getString(c.getColumnIndex(TABLE_CHATS_STATUS)));
                chat.setPhoto(c.getString(c.getColumnIndex(TABLE_CHATS_PHOTO)));
                chat.setLastActivity(c.getString(c.getColumnIndex(TABLE_CHATS_LASTACTIVITY)));
                chat.setIsOnline(c.getInt(c.getColumnIndex(TABLE_CHATS_ISONLINE)));
                chat.setIsTyping(c.getInt(c.getColumnIndex(TABLE_CHATS_ISTYPING)));

                // last message of chat
                chat.setLastMessageTime(getLastMessage(c.getLong(c.getColumnIndex(TABLE_CHATS_ID))).getMessageTime());

                chats.add(chat);

            } while (c.moveToNext());
        }
        c.close();
        return chats;
    }

    // update chat
    public int updateChat(Chats chat) {
        // Matches the row by chat.getId() and returns the number of rows changed, 0 when that id
        // is not stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TABLE_CHATS_NAME, chat.getName());
        values.put(TABLE_CHATS_STATUS, chat.getStatus());
        // An empty photo string leaves the stored photo column as it is, so callers can update
        // other fields without resending the photo.
        if (!chat.getPhoto().isEmpty()) {values.put(TABLE_CHATS_PHOTO, chat.getPhoto());}
        values.put(TABLE_CHATS_LASTACTIVITY, chat.getLastActivity());
        values.put(TABLE_CHATS_ISONLINE, chat.getIsOnline());
        values.put(TABLE_CHATS_ISTYPING, chat.getIsTyping());

        // updating row
        return db.update(TABLE_CHATS, values, TABLE_CHATS_ID + " = ?",
                new String[] { String.valueOf(chat.getId()) });
    }

    // Delete Single Chat
    public void deleteChat(long chatID) {
        // Deletes the chat row first, then every message whose chat_id equals chatID; the two
        // deletes are separate statements.
        SQLiteDatabase db = this.getWritableDatabase();

        Log.i("ChatDb", TABLE_CHATS_ID +" = "+ chatID);

        // delete row
        db.delete(TABLE_CHATS, TABLE_CHATS_ID +" = ?",
                new String[] { String.valueOf(chatID) });

        // delete messages of this chat
        db.delete(TABLE_MESSAGES, TABLE_MESSAGES_CHAT_ID + " = ?",
                new String[] { String.valueOf(chatID) });
    }

    /**
     * Writes a new message row for chat_id and returns its assigned id, or -1 if the insert fails;
     * the message's own ID and chat ID fields are not used.
     */
    public long MessageNew(ChatMessage Message, long chat_id){
        SQLiteDatabase db = this.getWritableDatabase();

        //Message Status fix
        String MessageStatus="";
        // A status other than the four listed leaves MessageStatus as an empty string, which the
        // readers later map back to UNSENT.
        if (Message.getMessageStatus() == Status.UNSENT)
        {
            MessageStatus="UNSENT";
        } else if(Message.getMessageStatus() == Status.SENT)  {
            MessageStatus="SENT";
        } else if(Message.getMessageStatus() == Status.DELIVERED)  {
            MessageStatus="DELIVERED";
        } else if(Message.getMessageStatus() == Status.SEEN)  {
            MessageStatus="SEEN";
        }


        // owner fix
        String OWNER;
        // Any owner other than OTHER, including NONE, is stored as SELF.
        if(Message.getUserType() == UserType.OTHER)
        {
            OWNER="OTHER";
        } else {
            OWNER="SELF";
        }

        ContentValues values = new ContentValues();

        // chat_id is put as text, but the INTEGER column affinity makes SQLite store numeric text
        // such as "7" as the integer 7, so the numeric WHERE clauses still match.
        values.put(TABLE_MESSAGES_CHAT_ID, String.valueOf(chat_id));
        values.put(TABLE_MESSAGES_OWNER, OWNER);
        values.put(TABLE_MESSAGES_TEXT, Message.getMessageText());
        values.put(TABLE_MESSAGES_TIME, Message.getMessageTime());
        values.put(TABLE_MESSAGES_STATUS, MessageStatus);

        // insert row
        long MessageID = db.insert(TABLE_MESSAGES, null, values);

        Log.i("ChatDb", "New Message : " + MessageID + " Time : " + Message.getMessageTime());

        return MessageID;
    }

    // Delete Single Message
    public void deleteMessage(int MessageID) {
        // Removes only the message row with this id; nothing else refers to it in the schema.
        SQLiteDatabase db = this.getWritableDatabase();

        Log.i("ChatDb", TABLE_MESSAGES_ID +" = "+ MessageID);

        // delete row
        db.delete(TABLE_MESSAGES, TABLE_MESSAGES_ID +" = ?",
                new String[] { String.valueOf(MessageID) });
    }

    // update message
    public int updateMessage(ChatMessage Message) {
        // Rewrites owner, text, time and status of the row matching getMessageID(); chat_id is not
        // changed. Returns the count of rows updated.
        SQLiteDatabase db = this.getWritableDatabase();

        //Message Status fix
        String MessageStatus="";
        if (Message.getMessageStatus() == Status.UNSENT)
        {
            MessageStatus="UNSENT";
        } else if(Message.getMessageStatus() == Status.SENT)  {
            MessageStatus="SENT";
        } else if(Message.getMessageStatus() == Status.DELIVERED)  {
            MessageStatus="DELIVERED";
        } else if(Message.getMessageStatus() == Status.SEEN)  {
            MessageStatus="SEEN";
        }

        Log.i("ChatDb", "Updated message status:" + MessageStatus);

        // owner fix
        String OWNER="";
        // Unlike MessageNew, an owner of NONE here stores an empty string, which readers turn into
        // SELF.
        if (Message.getUserType() == UserType.OTHER)
        {
            OWNER="OTHER";
        } else if(Message.getUserType() == UserType.SELF)  {
            OWNER="SELF";
        }

        ContentValues values = new ContentValues();
        values.put(TABLE_MESSAGES_OWNER, OWNER);
        values.put(TABLE_MESSAGES_TEXT, Message.getMessageText());
        values.put(TABLE_MESSAGES_TIME, Message.getMessageTime());
        values.put(TABLE_MESSAGES_STATUS, MessageStatus);

        // updating row
        return db.update(TABLE_MESSAGES, values, TABLE_MESSAGES_ID + " = ?",
                new String[] { String.valueOf(Message.getMessageID()) });
    }

    // get all messages of a chat
    public ArrayList<ChatMessage> getAllChatMessages(long chat_id) {
        // Builds the message list for one chat in cursor order; with no ORDER BY, the "previous"
        // message used for lastMessageType is simply the row returned before.
        ArrayList<ChatMessage> Messages = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGES + " WHERE `" + TABLE_MESSAGES_CHAT_ID + "`=" + chat_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        Status MessageStatus = Status.UNSENT; UserType OWNER = UserType.NONE;

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // index equals the number of messages already added, so index-1 points at the message
            // read just before this one.
            int index=0;
            // Status text is upper-cased before comparing, so "seen" and "SEEN" both give SEEN;
            // any other text, including the empty string MessageNew may write, becomes UNSENT.
            do {
                //declare Message object
                ChatMessage Message = new ChatMessage();

                //Message Status fix
                if (c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("UNSENT"))
                {
                    MessageStatus = Status.UNSENT;
                } else if(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("SENT"))  {
                    MessageStatus = Status.SENT;
                } else if(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("DELIVERED"))  {
                    MessageStatus = Status.DELIVERED;
                } else if(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("SEEN"))  {
                    MessageStatus = Status.SEEN;
                } else {
                    MessageStatus = Status.UNSENT;
                }

                // owner fix
                switch (c.getString(c.getColumnIndex(TABLE_MESSAGES_OWNER))){
                    // Only the exact text OTHER gives UserType.OTHER; every other stored value
                    // reads back as SELF.
                    case "OTHER" : OWNER = UserType.OTHER;
                        break;
                    default: OWNER = UserType.SELF; break;
                }

                // message fields
                Message.setMessageID(c.getLong(c.getColumnIndex(TABLE_MESSAGES_ID)));
                Message.setMessageText(c.getString(c.getColumnIndex(TABLE_MESSAGES_TEXT)));
                Message.setUserType(OWNER);
                Message.setMessageTime(c.getString(c.getColumnIndex(TABLE_MESSAGES_TIME)));
                Message.setMessageStatus(MessageStatus);
                Message.setChatID(c.getLong(c.getColumnIndex(TABLE_MESSAGES_CHAT_ID)));
                // calculate message type according to previous message
                if (index > 0 && Messages.get(index-1).getUserType() == UserType.OTHER) {
                    // lastMessageType copies the previous message's owner and is NONE for the
                    // first one; for owners OTHER, OTHER, SELF the values are NONE, OTHER, OTHER.
                    Message.setLastMessageType(UserType.OTHER);
                } else if (index > 0 && Messages.get(index-1).getUserType() == UserType.SELF) {
                    Message.setLastMessageType(UserType.SELF);
                } else {
                    Message.setLastMessageType(UserType.NONE);
                }

                Messages.add(Message);
                // Incremented after the add so the next iteration's index-1 matches this message's
                // position.
                index++;

            } while (c.moveToNext());
        }
        c.close();

        return Messages;
    }

    // get single message
    public ChatMessage getMessage(long MessageID) {
        // Returns an empty ChatMessage when the id is not found; on a match it fills text, owner,
        // time and status, but not the message ID or chat ID.
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGES + " WHERE `" + TABLE_MESSAGES_ID + "`=" + MessageID;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        Status MessageStatus = Status.UNSENT;

        UserType OWNER = UserType.NONE;

        ChatMessage Message = new ChatMessage();

        // Logs the row count, which is 0 or 1 since id is the primary key.
        Log.i("ChatDb", "getMessage Result Count : " + c.getCount());

        // read the matching row, if any
        if (c.moveToFirst()) {

            //Message Status fix
            if (c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("UNSENT"))
            {
                MessageStatus = Status.UNSENT;
            } else if(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("SENT"))  {
                MessageStatus = Status.SENT;
            } else if(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("DELIVERED"))  {
                MessageStatus = Status.DELIVERED;
            } else if(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS)).toUpperCase().contentEquals("SEEN"))  {
                MessageStatus = Status.SEEN;
            } else {
                MessageStatus = Status.UNSENT;
            }

            // owner fix
            switch (c.getString(c.getColumnIndex(TABLE_MESSAGES_OWNER))){
                case "OTHER" : OWNER = UserType.OTHER;
                    break;
                default: OWNER = UserType.SELF; break;
            }

            // message fields
            Message.setMessageText(c.getString(c.getColumnIndex(TABLE_MESSAGES_TEXT)));
            Message.setUserType(OWNER);
            Message.setMessageTime(c.getString(c.getColumnIndex(TABLE_MESSAGES_TIME)));
            Message.setMessageStatus(MessageStatus);
            // A single message has no neighbour, so lastMessageType is always NONE here.
            Message.setLastMessageType(UserType.NONE);

        }
        c.close();
            return Message;
    }

    // get last message
    public ChatMessage getLastMessage(long ChatID) {
        // Sorting by id descending with limit 1 picks the row inserted last for this chat, which
        // follows SQLite's id assignment rather than the stored time text.
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGES + " WHERE `" + TABLE_MESSAGES_CHAT_ID + "`=" + ChatID + " order by `" + TABLE_MESSAGES_ID + "` desc limit 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // This status compare is case-sensitive and has no else branch, so unmatched text keeps
        // this initial UNSENT.
        Status MessageStatus = Status.UNSENT;

        UserType OWNER = UserType.NONE;

        Log.i("ChatDb", selectQuery);

        // Returned as constructed when the chat has no messages; getAllChats then reads its time
        // field.
        ChatMessage Message = new ChatMessage();

        // read the latest row, if any
        if (c.moveToFirst()) {

            //Message Status fix
            if ("UNSENT".equals(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS))))
            {
                MessageStatus = Status.UNSENT;
            } else if("SENT".equals(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS))))  {
                MessageStatus = Status.SENT;
            } else if("DELIVERED".equals(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS))))  {
                MessageStatus = Status.DELIVERED;
            } else if("SEEN".equals(c.getString(c.getColumnIndex(TABLE_MESSAGES_STATUS))))  {
                MessageStatus = Status.SEEN;
            }

            // owner fix
            switch (c.getString(c.getColumnIndex(TABLE_MESSAGES_OWNER))){
                case "OTHER" : OWNER = UserType.OTHER;
                    break;
                default: OWNER = UserType.SELF; break;
            }

            // message fields
            Message.setMessageText(c.getString(c.getColumnIndex(TABLE_MESSAGES_TEXT)));
            Message.setUserType(OWNER);
            Message.setMessageTime(c.getString(c.getColumnIndex(TABLE_MESSAGES_TIME)));
            Message.setMessageStatus(MessageStatus);
            // Like getMessage, only text, owner, time, status and a NONE lastMessageType are
            // filled in.
            Message.setLastMessageType(UserType.NONE);

        }
        c.close();

        return Message;
    }
}
