package in.co.selnevo.chatbubblesdemo.model;

// Owner of a message; NONE marks "no previous message" in ChatMessage.getLastMessageType.
public enum UserType {
    OTHER, SELF, NONE
}
