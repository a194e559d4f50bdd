/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: written
 * for this project from the calls that ado.com.nax.nax_cloud.Printer makes, with only those members.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;

/** Set-Get-Do commands: GET asks the printer for one setting's value. */
public class SGD {
    private static final int REPLY_WAIT_MILLIS = 2000;

    public static String GET(String setting, Connection connection) throws ConnectionException {
        connection.write(("! U1 getvar \"" + setting + "\"\r\n").getBytes(StandardCharsets.US_ASCII));
        String reply = new String(connection.read(REPLY_WAIT_MILLIS), StandardCharsets.US_ASCII).trim();
        // The printer quotes the value it answers.
        return reply.replace("\"", "");
    }
}
