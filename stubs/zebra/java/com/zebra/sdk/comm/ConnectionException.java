/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: written
 * for this project from the calls that ado.com.nax.nax_cloud.Printer makes, with only those members.
 */
package com.zebra.sdk.comm;

/** A printer connection could not be opened, written, read or closed. */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
