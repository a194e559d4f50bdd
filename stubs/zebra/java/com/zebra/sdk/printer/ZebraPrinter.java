/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: written
 * for this project from the calls that ado.com.nax.nax_cloud.Printer makes, with only those members.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/** A printer reached through an open connection. */
public class ZebraPrinter {
    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    /** Sends the file's bytes, a label in the printer's own language, to the printer. */
    public void sendFileContents(String filePath) throws ConnectionException {
        try {
            connection.write(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            throw new ConnectionException("Could not read " + filePath, e);
        }
    }

    /** Asks the printer which languages it speaks; null when it does not say ZPL or CPCL. */
    public PrinterLanguage getPrinterControlLanguage() {
        try {
            String languages = SGD.GET("device.languages", connection).toLowerCase(Locale.ROOT);
            if (languages.contains("zpl")) {
                return PrinterLanguage.ZPL;
            }
            return languages.contains("line_print") || languages.contains("cpcl") ? PrinterLanguage.CPCL : null;
        } catch (ConnectionException e) {
            return null;
        }
    }
}
