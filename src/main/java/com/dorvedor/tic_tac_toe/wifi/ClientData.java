/*
 * Holds the Wi-Fi P2P connection details that other screens read back: whether this device owns
 * the group, the group owner's host address, and a client address. getInstance lazily creates one
 * shared object, so every caller sees the same fields.
 */
package com.dorvedor.tic_tac_toe.wifi;

import android.content.Context;

public class ClientData {
    private static ClientData instance = null;
    private boolean isClientAddressSet = false;
    private boolean isGroupOwner = false;
    private String clientAddress = "";
    private String groupOwnerAddress = "";
    private Context context = null;

    private ClientData(Context context) {
        this.context = context;
    }

    public static ClientData getInstance(Context context) {
        // Only the first caller's context is stored; contexts passed on later calls are ignored.
        if(instance == null)
            instance = new ClientData(context);
        return instance;
    }

    public boolean isClientAddressSet() {
        return isClientAddressSet;
    }

    private void setIsClientAddressSet(boolean isSet) {
        isClientAddressSet = isSet;
    }

    public void setClientAddress(String clientAddress) {
        // Null or empty input returns early, so once an address is stored it cannot be cleared and
        // isClientAddressSet stays true.
        if(clientAddress == null || clientAddress.equals(""))
            return;

        this.clientAddress = clientAddress;
        setIsClientAddressSet(true);
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public void setGroupOwnerAddress(String groupOwnerAddress) {
        this.groupOwnerAddress = groupOwnerAddress;
    }

    public String getGroupOwnerAddress() {
        return groupOwnerAddress;
    }

    public void setIsGroupOwner(boolean groupOwner) {
        this.isGroupOwner = groupOwner;
    }

    public boolean getIsGroupOwner() {
        return isGroupOwner;
    }
}
