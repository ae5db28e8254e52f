/*
 * Receives one message per task and chains a new task to keep listening. doInBackground opens a
 * server socket on the port for this device's role, accepts one connection, lets the group owner
 * record the sender's address the first time, and reads one line. onPostExecute, on the UI thread,
 * parses it as an Entry, skips ids already handled, dispatches by query to the
 * DataReceiverInterface or the pool, and acknowledges each parsed non-ACK message.
 */
package com.dorvedor.tic_tac_toe.wifi.data.transfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorvedor.tic_tac_toe.wifi.ClientData;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.data.Entry;
import com.dorvedor.tic_tac_toe.wifi.data.PoolMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * server asyncTask receiving
 */
public class ReceivingDataAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Waits in the background for one incoming message,
     * then handles it on the UI thread
     */
    protected Context context;
    private static final String TAG = "ReceivingDataAsyncTask";

    private DataReceiverInterface receiverListener;

    public ReceivingDataAsyncTask(Context context,
                                  DataReceiverInterface listener) {
        this.context = context;
        this.receiverListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String fileStatus = null;
        ServerSocket serverSocket = null;
        try {
            // The port mirrors FileSendingFactory's routing. Only one socket can bind it at a
            // time, so the next task is started in onPostExecute, after this one has closed its
            // socket.
            if (ClientData.getInstance(context).getIsGroupOwner())
                serverSocket = new ServerSocket(GlobalWiFi.GROUP_OWNER_PORT);
            else
                serverSocket = new ServerSocket(GlobalWiFi.GROUP_MEMBER_PORT);

            Socket client = serverSocket.accept();
            // Only the group owner records an address, and only on its first connection; it later
            // sends to this address. substring(1) drops the first character of
            // InetAddress.toString(), the '/' before the address.
            if (!isClientSet())
                if (ClientData.getInstance(context).getIsGroupOwner())
                    setClientAddress(client.getInetAddress().toString().substring(1));

            InputStream inputStream = client.getInputStream();
            // Closing the server socket frees the port for the next task. The accepted client
            // socket is closed once its line is read.
            serverSocket.close();
            fileStatus = readFile(inputStream);
            client.close();

        } catch (IOException e) {
            Log.e("TAG", e.getMessage());
        } finally {
            // Frees the port also when accept or getInputStream failed.
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileStatus;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e(TAG, "Received msg " + result);
        if (result != null) {
            Gson gson = new Gson();
            Entry entry;
            try {
                entry = gson.fromJson(result, Entry.class);
            } catch (JsonParseException e) {
                Log.e(TAG, "Unreadable msg: " + e.getMessage());
                entry = null;
            }
            // Text that does not parse to an Entry with a handler is dropped without an ACK, so
            // the sender keeps retrying; the check also keeps the switch from getting a null
            // query.
            if (entry == null || entry.getHandler() == null) {
                new ReceivingDataAsyncTask(context, receiverListener).execute();
                return;
            }
            long messageId = entry.getMessageId();
            GlobalWiFi.Query query = entry.getHandler();

            // A repeat id comes from the sender's 200 ms retries; it is not dispatched again but
            // still reaches the ACK below, which stops those retries.
            if (PoolMessage.getInstance(context).isHandledMessageId(messageId)) {
                new ReceivingDataAsyncTask(context, receiverListener).execute();
            } else {
                // Handled ids persist for the life of the pool singleton; resetPool does not clear
                // them.
                PoolMessage.getInstance(context).addHandledMessageId(messageId);
                // HANDSHAKE, MOVE and ACK start the next listener before their work, reopening the
                // port quickly; DISCONNECT starts none, ending the chain.
                switch (query) {

                    case HANDSHAKE:
                        new ReceivingDataAsyncTask(context, receiverListener).execute();
                        Log.e(TAG, "HANDSHAKE : ");
                        Log.e(TAG, "Device " + android.os.Build.MODEL);
                        Log.e(TAG, "Client ip and port "
                                + ClientData.getInstance(context).getClientAddress() + ":"
                                + GlobalWiFi.GROUP_MEMBER_PORT);
                        Log.e(TAG, "Owner ip and port "
                                + ClientData.getInstance(context).getGroupOwnerAddress() + ":"
                                + GlobalWiFi.GROUP_OWNER_PORT);
                        break;

                    case MOVE:
                        new ReceivingDataAsyncTask(context, receiverListener).execute();
                        Log.e(TAG, "MOVE : " + android.os.Build.MODEL);
                        receiverListener.updateData(result);
                        break;

                    case DISCONNECT:
                        Log.e(TAG, "DISCONNECT : " + android.os.Build.MODEL);
                        receiverListener.disconnect();
                        break;

                    case ACK:
                        new ReceivingDataAsyncTask(context, receiverListener).execute();
                        // Removing the id ends FileSendingFactory's redelivery loop for that
                        // message.
                        PoolMessage.getInstance(context).
                                removeMessageObject(messageId);
                        break;
                }

            }

            // ACKs are never acknowledged themselves, which keeps both sides from answering each
            // other without end.
            if (query != GlobalWiFi.Query.ACK) {
                receiverListener.sendAck(GlobalWiFi.Query.ACK, messageId + "");
            }

        } else {
            // Nothing was read (no line sent, or binding or accept failed): listening restarts.
            new ReceivingDataAsyncTask(context, receiverListener).execute();
        }
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * reads a line from InputStream
     *
     * @return String read
     */
    private String readFile(InputStream inputStream) {
        // Reads to the first line break or end of stream; null means the peer closed without
        // sending. A read error yields GlobalWiFi.MESSAGE_ERROR, which then goes through parsing.
        String msg;
        try {
            InputStreamReader inputStreamReader = new
                    InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(inputStreamReader);
            msg = br.readLine();
        } catch (IOException e) {
            msg = GlobalWiFi.MESSAGE_ERROR;
            e.printStackTrace();
        }
        return msg;
    }

    private boolean isClientSet() {
        return ClientData.getInstance(context).isClientAddressSet();
    }

    /**
     * Stores the address in the ClientData singleton, where FileSendingFactory reads it as the
     * client destination.
     */
    private void setClientAddress(String clientAddress) {
        Log.e(TAG, "Setting client Address:" + clientAddress);
        ClientData.getInstance(context).setClientAddress(clientAddress);
    }
}
