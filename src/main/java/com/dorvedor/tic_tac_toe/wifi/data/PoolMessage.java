package com.dorvedor.tic_tac_toe.wifi.data;

import android.content.Context;

import com.dorvedor.tic_tac_toe.wifi.data.transfer.FileSendingFactory;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Messages are added here HashMap<long, messageObject>
 * each message is removed from the Map if the receiver acknowledges that it's received
 * if there are messages in the cache we try to resend them
 * also handledMessages is there to track already handled Messages,
 * so a resent message is not handled twice
 */
public class PoolMessage {
    
    private static PoolMessage instance = null;

    private Context context;

    private HashMap<Long, MessageObject> poolHashMap =
            new HashMap<Long, MessageObject>();

    private HashSet<Long> handledMessagesSet = new HashSet<Long>();

    private PoolMessage(Context context) {
        this.context = context;
    }

    /**
     * The singleton is created lazily. The context from the first call is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    public static PoolMessage getInstance(Context context) {
        if (instance == null)
            instance = new PoolMessage(context);

        return instance;
    }

    /**
     * The object must be in the map before sending. The sender looks it up by id and keeps
     * resending while it stays there.
     */
    public void addMessageObjectAndSend(MessageObject messageObject) {
        poolHashMap.put(messageObject.getMessageId(),messageObject);
        new FileSendingFactory(context).sendMessage(messageObject.getMessageId());
    }

    public MessageObject getMessageObject(long id) {
        return this.poolHashMap.get(id);
    }

    /**
     * Called when an ACK arrives. Removing the entry stops the resend loop.
     */
    public void removeMessageObject(long id) {
        this.poolHashMap.remove(id);
    }

    /**
     * Handled ids are not cleared here, so duplicates of earlier messages are still ignored.
     */
    public void resetPool() {
        poolHashMap = new HashMap<Long, MessageObject>();
    }

    public boolean isHandledMessageId(long messageId){
        return handledMessagesSet.contains(messageId);
    }

    public void addHandledMessageId(long messageId){
        handledMessagesSet.add(messageId);
    }

}
