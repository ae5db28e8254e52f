/*
 * Turns a pooled message id into requests to FileSendingService and repeats them until the peer
 * acknowledges. sendMessage reads the MessageObject from the PoolMessage singleton, picks address
 * and port from ClientData by query and role, and starts the service. For HANDSHAKE, DISCONNECT,
 * RESET and MOVE it then schedules redeliverMessage, which calls sendMessage again 200 ms later
 * while the id is still pooled. The loop ends when ReceivingDataAsyncTask removes the id on
 * receiving its ACK.
 */
package com.dorvedor.tic_tac_toe.wifi.data.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dorvedor.tic_tac_toe.wifi.ClientData;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.data.MessageObject;
import com.dorvedor.tic_tac_toe.wifi.data.PoolMessage;

/**
 * FileSendingFactory sends files for given messageIds
 * sending it to whom depending on who is the client
 * on each sendMessage call, we resend a message if it is not handled yet
 * so if messageObject is still in pool after 200ms, it is sent again.
 * once the message is acknowledged it is removed from the pool so no resend happens
 */
public class FileSendingFactory {
    private static final String TAG = "FileSendingFactory";
    private Context context;

    public  FileSendingFactory(Context context){
        this.context=context;
    }

    /**
     * The id must be in the pool when this runs: PoolMessage stores it before calling, and
     * redeliverMessage calls back only after finding it there.
     */
    public  void sendMessage(final long messageId){
        Log.e(TAG,"send Message: "+messageId);
        MessageObject messageObject= PoolMessage.getInstance(context).
                getMessageObject(messageId);
        GlobalWiFi.Query query=messageObject.getQuery();

        String message=messageObject.getMessage();
        Log.e(TAG,"send Json: "+message );
        Log.e(TAG, "send Query: " + query);
        Intent serviceIntent = new Intent(context, FileSendingService.class);
        switch(query){

            // HANDSHAKE always goes to the group owner, whatever this device's role; the owner
            // records the sender's address from the first connection it accepts.
            case HANDSHAKE:
                serviceIntent.setAction(GlobalWiFi.ACTION_SEND_MESSAGE);
                serviceIntent.putExtra(GlobalWiFi.EXTRAS_MESSAGE, message);
                serviceIntent.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_OWNER_PORT);
                serviceIntent.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                        ClientData.getInstance(context).getGroupOwnerAddress());
                context.startService(serviceIntent);
                redeliverMessage(messageId);
                break;
            case DISCONNECT:

                // DISCONNECT goes to both the owner and the client address, each on the port that
                // side listens on, so the peer gets it whichever role this device has.
                Intent serviceIntentToOwner =new Intent(context, FileSendingService.class);
                serviceIntentToOwner.setAction(GlobalWiFi.ACTION_SEND_MESSAGE);
                serviceIntentToOwner.putExtra(GlobalWiFi.EXTRAS_MESSAGE,
                        message);
                serviceIntentToOwner.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_OWNER_PORT);
                serviceIntentToOwner.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                        ClientData.getInstance(context).getGroupOwnerAddress());
                context.startService(serviceIntentToOwner);

                Intent serviceIntentToClient =new Intent(context, FileSendingService.class);
                serviceIntentToClient.setAction(GlobalWiFi.ACTION_SEND_MESSAGE);
                serviceIntentToClient.putExtra(GlobalWiFi.EXTRAS_MESSAGE,
                        message);
                serviceIntentToClient.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_MEMBER_PORT);
                serviceIntentToClient.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                        ClientData.getInstance(context).getClientAddress());
                context.startService(serviceIntentToClient);

                redeliverMessage(messageId);
                break;

            case RESET:
            case MOVE:
                serviceIntent.setAction(GlobalWiFi.ACTION_SEND_MESSAGE);
                serviceIntent.putExtra(GlobalWiFi.EXTRAS_MESSAGE, message);
                // The owner sends to the member's port at the address it recorded on accept, and a
                // member sends to the owner's port; each receiver listens on the port of its own
                // role.
                if (ClientData.getInstance(context).getIsGroupOwner()) {
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_MEMBER_PORT);
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                            ClientData.getInstance(context).getClientAddress());
                } else {
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_OWNER_PORT);
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                            ClientData.getInstance(context).getGroupOwnerAddress());
                }
                context.startService(serviceIntent);
                redeliverMessage(messageId);
                break;

            // ACK is sent once, with no redelivery, because the receiver never acknowledges an
            // ACK, so nothing would remove its id and a retry would never stop.
            case ACK:
                serviceIntent.setAction(GlobalWiFi.ACTION_SEND_MESSAGE);
                serviceIntent.putExtra(GlobalWiFi.EXTRAS_MESSAGE, message);
                if (ClientData.getInstance(context).getIsGroupOwner()) {
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_MEMBER_PORT);
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                            ClientData.getInstance(context).getClientAddress());
                } else {
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_PORT, GlobalWiFi.GROUP_OWNER_PORT);
                    serviceIntent.putExtra(GlobalWiFi.EXTRAS_ADDRESS,
                            ClientData.getInstance(context).getGroupOwnerAddress());
                }
                context.startService(serviceIntent);
                break;

        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so the caller needs one, such as the UI
     * thread. If the ACK arrives 450 ms after the first send, the message goes out at 0, 200 and
     * 400 ms, and the check at 600 ms stops the loop.
     */
    private void redeliverMessage(final long messageId) {
        Handler h=new Handler();
        h.postDelayed(new Runnable(){
            public void run(){
                MessageObject messageObject_temp= PoolMessage.
                        getInstance(context).
                        getMessageObject(messageId);
                // Null means the ACK removed the id or the pool was reset, so no further send is
                // scheduled.
                if(messageObject_temp!=null) {
                    sendMessage(messageId);
                }
            }
        },200);
    }
}
