/*
 * Builds a MessageObject from query, entry and id, stamping id and handler on the entry, then
 * hands it to the shared pool to store and send.
 */
package com.dorvedor.tic_tac_toe.wifi.data;

import android.content.Context;

import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

/**
 * P2pInterMediator... Add the message and send directly
 */
public abstract class P2pInterMediator {

    public void addMessageObjectAndSend(Context context, GlobalWiFi.Query query,
                                        Entry entry, long messageId) {

        PoolMessage.getInstance(context).addMessageObjectAndSend(new MessageObject(query,entry,messageId));
    }
}
