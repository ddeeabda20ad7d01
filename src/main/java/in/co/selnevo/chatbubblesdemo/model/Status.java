package in.co.selnevo.chatbubblesdemo.model;

// Delivery status of a message; DatabaseHelper stores it as its name.
public enum Status {
    UNSENT, SENT, DELIVERED, SEEN
}
