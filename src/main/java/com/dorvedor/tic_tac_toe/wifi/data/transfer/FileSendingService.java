package com.dorvedor.tic_tac_toe.wifi.data.transfer;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A service that connects a client socket to the given address and port
 * and writes the message on the stream.
 */
public class FileSendingService extends IntentService {

    private static final String TAG = "FileSendingService";
    /**
     * Connect timeout in milliseconds. An unreachable peer fails after 5 s, and only the
     * redelivery loop retries.
     */
    private static final int SOCKET_TIMEOUT = 5000;

    public FileSendingService(String name) {
        super(name);
    }

    /**
     * IntentService needs a public no-argument constructor so the system can create it.
     */
    public FileSendingService() {
        super("FileTransferService");
    }

    /**
     * Runs on a worker thread, one intent at a time. Each intent opens a new socket for a single
     * message.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals(GlobalWiFi.ACTION_SEND_MESSAGE)) {
            String message = intent.getExtras().getString(GlobalWiFi.EXTRAS_MESSAGE);
            String host = intent.getExtras().getString(GlobalWiFi.EXTRAS_ADDRESS);
            Socket socket = new Socket();
            int port = intent.getExtras().getInt(GlobalWiFi.EXTRAS_PORT);

            try {
                Log.d(TAG, "Bind Socket");
                // Null binds to an ephemeral local port on any local address.
                socket.bind(null);
                socket.connect((new InetSocketAddress(host, port)), SOCKET_TIMEOUT);

                OutputStream stream = socket.getOutputStream();
                InputStream is = new ByteArrayInputStream(message.getBytes());
                sendStream(is, stream);
                Log.d(TAG, "Client: Data written to port");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                // sendStream already closes the output stream, and that also closes the socket.
                // A socket that failed to connect is closed here.
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // Give up
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Copies all bytes from the input stream to the output stream
     * and closes both.
     */
    public static boolean sendStream(InputStream inputStream, OutputStream
            outputStream) {
        // Copies in 1 KB chunks. On an I/O error it returns false and leaves both streams open.
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            return false;
        }
        return true;
    }

}
