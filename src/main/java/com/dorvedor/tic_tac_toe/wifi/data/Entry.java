/*
 * Holds the fields every message shares. messageId pairs an ACK with the message it answers, and
 * handler chooses how the receiver handles the message. A new Entry has id 0 and a null handler
 * until the setters run.
 */
package com.dorvedor.tic_tac_toe.wifi.data;

import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

/**
 * What every message carries: its id and the query that tells the receiver how to handle it.
 * Messages with no data of their own (HANDSHAKE, DISCONNECT, ACK) are sent as a plain Entry.
 */
public class Entry {
    private long messageId;
    private GlobalWiFi.Query handler;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public GlobalWiFi.Query getHandler() {
        return handler;
    }

    public void setHandler(GlobalWiFi.Query handler) {
        this.handler = handler;
    }
}
