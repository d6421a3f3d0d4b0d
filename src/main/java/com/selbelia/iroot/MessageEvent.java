package com.selbelia.iroot;

/**
 * Posted on the EventBus by CommonModule: the message from JavaScript and its type.
 */
public class MessageEvent {

    private String message;
    private String type;

    public MessageEvent(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
