package com.dorvedor.tic_tac_toe.wifi.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

/**
 * MessageObject is a container for message to be sent.
 * QUERY describes what kind of operation to be executed on receiving data
 * MESSAGE is the JSON serialized data to be sent
 * messageId identifies the message, so a message can be resent until it is
 * acknowledged and is handled only once by the receiver
 */
public class MessageObject {
    private long messageId=0;
    private String message;//the data to be sent json serialised
    private GlobalWiFi.Query query;//HANDSHAKE,DISCONNECT,ACK...

    /**
     * The id and query are written into the entry before serialising, so the receiver can read
     * both back from the JSON alone. msgId is unboxed here, so a null id throws.
     */
    public MessageObject(GlobalWiFi.Query query, Entry entry, Long msgId) {
        this.query = query;
        this.messageId=msgId;
        entry.setMessageId(messageId);
        entry.setHandler(query);
        Gson gson = new GsonBuilder().create();
        message = gson.toJson(entry);
    }

    public GlobalWiFi.Query getQuery() {
        return query;
    }

    public void setQuery(GlobalWiFi.Query query) {
        this.query = query;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getMessageId() {
        return messageId;
    }
    public void setMessageId() {
        this.messageId = System.currentTimeMillis();
    }
}
