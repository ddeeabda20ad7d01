/*
 * Carries one chat between DatabaseHelper and its callers. CreateChat inserts it and returns the
 * new id as a long, updateChat writes it back by id, and getChats and getAllChats return it filled
 * in. For an unknown id, getChats gives a Chats with default values rather than null.
 */
package in.co.selnevo.chatbubblesdemo.model;

// One row of the chats table, plus the time of the chat's last message.
public class Chats {

    /**
     * Held as an int while CreateChat returns a long, so callers narrow the new id with a cast
     * before setting it.
     */
    private int id;
    private String name;
    private String status;
    // Empty, not null: DatabaseHelper.updateChat keeps the stored photo when this is empty.
    private String photo = "";
    private String lastActivity;
    private int isOnline;
    private int isTyping;
    /**
     * Filled by getAllChats with the time text of the chat's highest-id message, whatever that
     * text says; it stays null for a chat with no messages.
     */
    private String lastMessageTime;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    public String getLastActivity() { return lastActivity; }
    public void setLastActivity(String lastActivity) { this.lastActivity = lastActivity; }

    public int getIsOnline() { return isOnline; }
    public void setIsOnline(int isOnline) { this.isOnline = isOnline; }

    public int getIsTyping() { return isTyping; }
    public void setIsTyping(int isTyping) { this.isTyping = isTyping; }

    public String getLastMessageTime() { return lastMessageTime; }
    public void setLastMessageTime(String lastMessageTime) { this.lastMessageTime = lastMessageTime; }
}
