/*
 * Checks DatabaseHelper against a Robolectric application context. Each test builds chats and
 * messages with the two factories, writes them through the helper's public methods, and reads them
 * back through the helper. Where the raw column text matters, it reads them through the stored
 * query instead. Every test expects to start with empty tables and relies on ids rising by one per
 * insert, so an id plus one names the next row created. One helper serves each test instance and
 * is closed after every test.
 */
package in.co.selnevo.chatbubblesdemo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import in.co.selnevo.chatbubblesdemo.model.ChatMessage;
import in.co.selnevo.chatbubblesdemo.model.Chats;
import in.co.selnevo.chatbubblesdemo.model.Status;
import in.co.selnevo.chatbubblesdemo.model.UserType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The count assertions, such as exactly 2 in chatsCountIsOnePerChat, depend on this helper
     * seeing no rows left by earlier tests.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        // Also runs after openCreatesBothTablesAndUpgradeAndReopenKeepRows has already closed this
        // helper, so that test relies on a second close being harmless.
        db.close();
    }

    /**
     * Fixes every column except name and photo, so tests can compare read-backs against these
     * constants; the id is left unset for CreateChat to assign.
     */
    private static Chats chat(String name, String photo) {
        Chats chat = new Chats();
        chat.setName(name);
        chat.setStatus("Hey there");
        chat.setPhoto(photo);
        chat.setLastActivity("yesterday");
        chat.setIsOnline(1);
        chat.setIsTyping(0);
        return chat;
    }

    /**
     * Leaves the message and chat ids unset, since MessageNew takes the chat id as an argument and
     * returns the new message id.
     */
    private static ChatMessage message(UserType owner, Status status, String text, String time) {
        ChatMessage message = new ChatMessage();
        message.setUserType(owner);
        message.setMessageStatus(status);
        message.setMessageText(text);
        message.setMessageTime(time);
        return message;
    }

    /** The owner and status columns as stored, read through the helper's own database. */
    private String[] stored(long messageId) {
        // Reads the columns directly because the helper's readers turn an empty owner into SELF
        // and an empty status into UNSENT, which would hide what was written. Callers pass only
        // ids just returned by MessageNew, so the first row exists.
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT owner, status FROM messages WHERE id = ?", new String[] {String.valueOf(messageId)})) {
            c.moveToFirst();
            return new String[] {c.getString(0), c.getString(1)};
        }
    }

    @Test
    public void openCreatesBothTablesAndUpgradeAndReopenKeepRows() {
        long chatId = db.CreateChat(chat("Ann", "ann.png"));
        db.MessageNew(message(UserType.OTHER, Status.SENT, "Hi", "10:00"), chatId);

        // Runs the upgrade path on the live database with rows in it; the reopened helper below
        // must still see the chat and its message afterwards.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.close();

        // A fresh helper on the same application opens the same database, so these reads prove the
        // rows outlived close.
        DatabaseHelper reopened = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, reopened.getChatsCount());
        assertEquals("Hi", reopened.getAllChatMessages(chatId).get(0).getMessageText());
        reopened.close();
    }

    @Test
    public void createdChatReadsBackWithEveryColumnAndAnUnknownIdReadsEmpty() {
        long chatId = db.CreateChat(chat("Ann", "ann.png"));

        Chats read = db.getChats(chatId);
        assertEquals(chatId, read.getId());
        assertEquals("Ann", read.getName());
        assertEquals("Hey there", read.getStatus());
        assertEquals("ann.png", read.getPhoto());
        assertEquals("yesterday", read.getLastActivity());
        assertEquals(1, read.getIsOnline());
        assertEquals(0, read.getIsTyping());

        // Only one chat exists, so this id is unused; the result is a default-filled Chats, with
        // id 0 and a null name, rather than null.
        Chats missing = db.getChats(chatId + 1);
        assertEquals(0, missing.getId());
        assertNull(missing.getName());
    }

    @Test
    public void chatsCountIsOnePerChat() {
        db.CreateChat(chat("Ann", ""));
        db.CreateChat(chat("Bob", ""));

        assertEquals(2, db.getChatsCount());
    }

    @Test
    public void allChatsCarryTheTimeOfTheirHighestIdMessage() {
        long ann = db.CreateChat(chat("Ann", ""));
        long bob = db.CreateChat(chat("Bob", ""));
        db.MessageNew(message(UserType.OTHER, Status.SEEN, "first", "10:05"), ann);
        // The later insert carries the earlier time text, so the expected "09:00" shows the last
        // message is picked by highest id and not by time.
        db.MessageNew(message(UserType.SELF, Status.SENT, "second", "09:00"), ann);

        List<Chats> chats = db.getAllChats();
        assertEquals(2, chats.size());
        // Ann comes first and Bob second, and Bob is listed even though he has no messages.
        assertEquals("Ann", chats.get(0).getName());
        assertEquals("09:00", chats.get(0).getLastMessageTime());
        assertEquals(bob, chats.get(1).getId());
    }

    @Test
    public void updateChatReplacesAPhotoAndKeepsItWhenEmpty() {
        long chatId = db.CreateChat(chat("Ann", "ann.png"));
        Chats changed = chat("Ann B.", "new.png");
        // Narrowed because Chats keeps its id as an int.
        changed.setId((int) chatId);
        changed.setIsTyping(1);

        assertEquals(1, db.updateChat(changed));
        Chats read = db.getChats(chatId);
        assertEquals("Ann B.", read.getName());
        assertEquals("new.png", read.getPhoto());
        assertEquals(1, read.getIsTyping());

        // An empty photo means the stored one is kept, while the name in the same update still
        // changes: Ann C. is read back with new.png.
        changed.setPhoto("");
        changed.setName("Ann C.");
        db.updateChat(changed);
        read = db.getChats(chatId);
        assertEquals("Ann C.", read.getName());
        assertEquals("new.png", read.getPhoto());
    }

    @Test
    public void deleteChatRemovesItsMessagesAndLeavesOtherChats() {
        long ann = db.CreateChat(chat("Ann", ""));
        long bob = db.CreateChat(chat("Bob", ""));
        db.MessageNew(message(UserType.OTHER, Status.SENT, "to Ann", "10:00"), ann);
        db.MessageNew(message(UserType.OTHER, Status.SENT, "to Bob", "10:01"), bob);

        // Deleting a chat also removes its messages, so reading Ann's id afterwards gives an empty
        // list, not stale rows.
        db.deleteChat(ann);

        assertEquals(1, db.getChatsCount());
        assertEquals(bob, db.getAllChats().get(0).getId());
        assertEquals(0, db.getAllChatMessages(ann).size());
        assertEquals("to Bob", db.getAllChatMessages(bob).get(0).getMessageText());
    }

    @Test
    public void newMessageStoresStatusNameAndOwnerWithNoneAsSelf() {
        long chatId = db.CreateChat(chat("Ann", ""));

        long other = db.MessageNew(message(UserType.OTHER, Status.DELIVERED, "a", "10:00"), chatId);
        long none = db.MessageNew(message(UserType.NONE, Status.SEEN, "b", "10:01"), chatId);

        // Consecutive inserts get consecutive ids.
        assertEquals(other + 1, none);
        assertEquals("OTHER", stored(other)[0]);
        assertEquals("DELIVERED", stored(other)[1]);
        // MessageNew turns NONE into SELF, unlike updateMessage, which stores NONE as an empty
        // owner.
        assertEquals("SELF", stored(none)[0]);
    }

    @Test
    public void chatMessagesListInOrderWithThePreviousOwner() {
        long chatId = db.CreateChat(chat("Ann", ""));
        // Creating Bob makes chatId + 1 a real chat, so the "elsewhere" message lands in another
        // chat and must not appear in Ann's list.
        db.CreateChat(chat("Bob", ""));
        long first = db.MessageNew(message(UserType.OTHER, Status.SEEN, "one", "10:00"), chatId);
        db.MessageNew(message(UserType.SELF, Status.SENT, "two", "10:01"), chatId);
        db.MessageNew(message(UserType.SELF, Status.UNSENT, "three", "10:02"), chatId);
        db.MessageNew(message(UserType.OTHER, Status.SENT, "elsewhere", "10:03"), chatId + 1);

        List<ChatMessage> messages = db.getAllChatMessages(chatId);
        assertEquals(3, messages.size());
        ChatMessage one = messages.get(0);
        assertEquals(first, one.getMessageID());
        assertEquals(chatId, one.getChatID());
        assertEquals("one", one.getMessageText());
        assertEquals("10:00", one.getMessageTime());
        assertEquals(UserType.OTHER, one.getUserType());
        assertEquals(Status.SEEN, one.getMessageStatus());
        // Worked example of the previous owner: one has none, so NONE; two follows one, so OTHER;
        // three follows two, so SELF.
        assertEquals(UserType.NONE, one.getLastMessageType());
        assertEquals("two", messages.get(1).getMessageText());
        assertEquals(UserType.OTHER, messages.get(1).getLastMessageType());
        assertEquals(UserType.SELF, messages.get(2).getLastMessageType());
    }

    @Test
    public void getMessageReadsOneMessage() {
        long chatId = db.CreateChat(chat("Ann", ""));
        long id = db.MessageNew(message(UserType.OTHER, Status.DELIVERED, "one", "10:00"), chatId);
        db.MessageNew(message(UserType.SELF, Status.SENT, "two", "10:01"), chatId);

        // The id is the chat's first message, so its previous owner reads as NONE even though a
        // later message exists.
        ChatMessage read = db.getMessage(id);
        assertEquals("one", read.getMessageText());
        assertEquals("10:00", read.getMessageTime());
        assertEquals(UserType.OTHER, read.getUserType());
        assertEquals(Status.DELIVERED, read.getMessageStatus());
        assertEquals(UserType.NONE, read.getLastMessageType());
    }

    @Test
    public void lastMessageIsTheHighestIdOfItsChat() {
        long chatId = db.CreateChat(chat("Ann", ""));
        db.MessageNew(message(UserType.SELF, Status.SENT, "one", "10:09"), chatId);
        // Lower time text but higher id, so this one counts as the last message, not "one" at
        // 10:09.
        db.MessageNew(message(UserType.OTHER, Status.SEEN, "two", "10:00"), chatId);
        db.MessageNew(message(UserType.SELF, Status.SENT, "elsewhere", "11:00"), chatId + 1);

        ChatMessage last = db.getLastMessage(chatId);
        assertEquals("two", last.getMessageText());
        assertEquals("10:00", last.getMessageTime());
        assertEquals(UserType.OTHER, last.getUserType());
        assertEquals(Status.SEEN, last.getMessageStatus());
    }

    @Test
    public void updateMessageChangesOwnerTextTimeAndStatusWithNoneAsEmptyOwner() {
        long chatId = db.CreateChat(chat("Ann", ""));
        long id = db.MessageNew(message(UserType.SELF, Status.UNSENT, "draft", "10:00"), chatId);
        ChatMessage changed = message(UserType.OTHER, Status.SEEN, "sent", "10:05");
        changed.setMessageID(id);

        assertEquals(1, db.updateMessage(changed));
        ChatMessage read = db.getMessage(id);
        assertEquals(UserType.OTHER, read.getUserType());
        assertEquals("sent", read.getMessageText());
        assertEquals("10:05", read.getMessageTime());
        assertEquals(Status.SEEN, read.getMessageStatus());

        // NONE is stored as an empty owner, which every reader maps to SELF.
        changed.setUserType(UserType.NONE);
        db.updateMessage(changed);
        assertEquals("", stored(id)[0]);
        assertEquals(UserType.SELF, db.getMessage(id).getUserType());
        assertEquals(UserType.SELF, db.getLastMessage(chatId).getUserType());
        assertEquals(UserType.SELF, db.getAllChatMessages(chatId).get(0).getUserType());
    }

    @Test
    public void deleteMessageRemovesOnlyThatMessage() {
        long chatId = db.CreateChat(chat("Ann", ""));
        long gone = db.MessageNew(message(UserType.OTHER, Status.SENT, "gone", "10:00"), chatId);
        db.MessageNew(message(UserType.SELF, Status.SENT, "kept", "10:01"), chatId);

        // Narrowed to an int for deleteMessage.
        db.deleteMessage((int) gone);

        List<ChatMessage> messages = db.getAllChatMessages(chatId);
        assertEquals(1, messages.size());
        assertEquals("kept", messages.get(0).getMessageText());
    }

    @Test
    public void everyStatusReadsBackAsItselfAndNoStatusAsUnsent() {
        // null is a message added with no status: stored as "", read back as UNSENT.
        for (Status status : new Status[] {Status.UNSENT, Status.SENT, Status.DELIVERED, Status.SEEN, null}) {
            Status expected = status == null ? Status.UNSENT : status;
            // A new chat each round keeps getLastMessage and getAllChatMessages(...).get(0)
            // pointing at this round's single message.
            long chatId = db.CreateChat(chat("Ann", ""));
            long id = db.MessageNew(message(UserType.SELF, status, "hi", "10:00"), chatId);

            // Statuses are stored by their name, and a null status is stored as an empty string.
            assertEquals(status == null ? "" : status.name(), stored(id)[1]);
            assertEquals(expected, db.getMessage(id).getMessageStatus());
            assertEquals(expected, db.getLastMessage(chatId).getMessageStatus());
            assertEquals(expected, db.getAllChatMessages(chatId).get(0).getMessageStatus());
        }
    }

    @Test
    public void missingMessagesReadAsAnEmptyMessage() {
        long chatId = db.CreateChat(chat("Ann", ""));

        // No message exists yet, so every reader returns an empty object with null fields instead
        // of null. Ann's chat has no messages, so getAllChats leaves its last message time null.
        assertNull(db.getMessage(42).getMessageText());
        assertNull(db.getLastMessage(chatId).getMessageText());
        assertNull(db.getAllChats().get(0).getLastMessageTime());
    }
}
