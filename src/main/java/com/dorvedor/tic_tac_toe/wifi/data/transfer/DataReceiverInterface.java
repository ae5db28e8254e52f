package com.dorvedor.tic_tac_toe.wifi.data.transfer;

import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

/**
 * The interface to Deal with the server side
 * updateData when there is new Data
 * sendAck to acknowledge a received message
 * disconnect on Player disconnection
 */
public interface DataReceiverInterface {
    public void updateData(String data);

    /**
     * The id is the acknowledged message id as decimal text, for example 42 becomes "42".
     */
    public void sendAck(GlobalWiFi.Query ack, String id);

    public void disconnect();


}
