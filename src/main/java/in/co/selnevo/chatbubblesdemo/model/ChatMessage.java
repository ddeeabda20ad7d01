/*
 * Carries one message between DatabaseHelper and its callers. MessageNew takes it, with the chat
 * id passed separately, and updateMessage finds the row by messageID. getMessage, getLastMessage
 * and getAllChatMessages return it filled in, or with null text when no row matches.
 */
package in.co.selnevo.chatbubblesdemo.model;

// One row of the messages table, plus the owner of the message before it in its chat.
public class ChatMessage {

    private long messageID;
    private long chatID;
    private String messageText;
    private String messageTime;
    /**
     * A NONE owner is stored as SELF by MessageNew and as an empty owner by updateMessage, and
     * readers map an empty owner back to SELF.
     */
    private UserType userType;
    /**
     * Stored by its name; null is stored as an empty string and read back as UNSENT.
     */
    private Status messageStatus;
    private UserType lastMessageType;

    public long getMessageID() { return messageID; }
    public void setMessageID(long messageID) { this.messageID = messageID; }

    public long getChatID() { return chatID; }
    public void setChatID(long chatID) { this.chatID = chatID; }

    public String getMessageText() { return messageText; }
    public void setMessageText(String messageText) { this.messageText = messageText; }

    public String getMessageTime() { return messageTime; }
    public void setMessageTime(String messageTime) { this.messageTime = messageTime; }

    public UserType getUserType() { return userType; }
    public void setUserType(UserType userType) { this.userType = userType; }

    public Status getMessageStatus() { return messageStatus; }
    public void setMessageStatus(Status messageStatus) { this.messageStatus = messageStatus; }

    public UserType getLastMessageType() { return lastMessageType; }
    public void setLastMessageType(UserType lastMessageType) { this.lastMessageType = lastMessageType; }
}
