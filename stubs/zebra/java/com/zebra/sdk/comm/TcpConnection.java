/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: written
 * for this project from the calls that ado.com.nax.nax_cloud.Printer makes, with only those members.
 */
package com.zebra.sdk.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A TCP link to a network printer. */
public class TcpConnection extends Connection {
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private final String host;
    private final int port;

    public TcpConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void open() throws ConnectionException {
        Socket socket = new Socket();
        link = socket;
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            close();
            throw new ConnectionException("Could not connect to " + host + ":" + port, e);
        }
    }
}
