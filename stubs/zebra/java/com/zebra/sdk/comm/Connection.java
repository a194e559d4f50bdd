/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: written
 * for this project from the calls that ado.com.nax.nax_cloud.Printer makes, with only those members.
 */
package com.zebra.sdk.comm;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A two-way byte link to a printer; open() sets the link and its streams. */
public abstract class Connection {
    protected Closeable link;
    protected InputStream input;
    protected OutputStream output;

    public abstract void open() throws ConnectionException;

    public void write(byte[] data) throws ConnectionException {
        if (output == null) {
            throw new ConnectionException("Connection is not open");
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new ConnectionException("Could not write to the printer", e);
        }
    }

    /** What the printer sends within waitMillis; empty when it sends nothing. */
    public byte[] read(int waitMillis) throws ConnectionException {
        if (input == null) {
            throw new ConnectionException("Connection is not open");
        }
        try {
            long deadline = System.currentTimeMillis() + waitMillis;
            while (input.available() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            byte[] data = new byte[input.available()];
            int read = input.read(data, 0, data.length);
            return read == data.length ? data : java.util.Arrays.copyOf(data, Math.max(read, 0));
        } catch (IOException | InterruptedException e) {
            throw new ConnectionException("Could not read from the printer", e);
        }
    }

    public void close() throws ConnectionException {
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            throw new ConnectionException("Could not close the connection", e);
        } finally {
            link = null;
            input = null;
            output = null;
        }
    }
}
