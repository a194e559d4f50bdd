/*
 * Sends label files to a Zebra printer over Bluetooth or TCP through the Zebra SDK, with all state
 * held in static fields. Callers set the context, the connection type, and the MAC address or the
 * IP and port. createFile writes the label text into the app's private files, and connectAndPrint
 * with the same name opens a connection, gets a printer instance, sends that file's contents and
 * closes the connection. Connection failures reach the user as a toast built from the stored
 * context.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.models.ZebraConnectionTypes;

import android.content.Context;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Printer {
     /**
      * Replaced on every connectAndPrint call; getPrinterStatus reads whichever connection was
      * made last.
      */
     private static Connection connection;
     private static ZebraConnectionTypes connectionTypes;
     /**
      * Must be set before createFile, sendFile or an error toast, since it locates the private
      * files and the message string.
      */
     private static Context context;

     public static ZebraConnectionTypes getConnectionTypes() {
          return connectionTypes;
     }

     public static void setConnectionTypes(ZebraConnectionTypes connectionTypes) {
          Printer.connectionTypes = connectionTypes;
     }

     public static String getBlueToothConnectionMACAddress() {
          return BlueToothConnectionMACAddress;
     }

     public static void setBlueToothConnectionMACAddress(String blueToothConnectionMACAddress) {
          BlueToothConnectionMACAddress = blueToothConnectionMACAddress;
     }

     public static String getTCPConnectionIPAddress() {
          return TCPConnectionIPAddress;
     }

     public static void setTCPConnectionIPAddress(String TCPConnectionIPAddress) {
          Printer.TCPConnectionIPAddress = TCPConnectionIPAddress;
     }

     public static int getTCPConnectionPort() {
          return TCPConnectionPort;
     }

     public static void setTCPConnectionPort(int TCPConnectionPort) {
          Printer.TCPConnectionPort = TCPConnectionPort;
     }

     private static String BlueToothConnectionMACAddress;
     private static String TCPConnectionIPAddress;
     /**
      * Stays 0 until set, and the TCP connection uses it as given.
      */
     private static int TCPConnectionPort;

     public static String getPrinterLanguage() {
          return printerLanguage;
     }

     /**
      * Null until getPrinterStatus fills it.
      */
     private static String printerLanguage;

     public static Context getContext() {
          return context;
     }

     public static void setContext(Context context) {
          Printer.context = context;
     }


     public static void connectAndPrint(String fileName){
          // Any other type, null included, takes the TCP path with the stored IP and port.
          if(connectionTypes==ZebraConnectionTypes.BLUETOOTH) {
               connection = new BluetoothConnection(BlueToothConnectionMACAddress);
          }
          else {
               connection = new TcpConnection(TCPConnectionIPAddress, TCPConnectionPort);
          }
          try {
               connection.open();
               // The factory asks the open connection which control language the printer uses. An
               // unknown answer throws ZebraPrinterLanguageUnknownException.
               ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
               sendFile(printer,fileName);
          } catch (ConnectionException e) {
               // Connection failures, sending the file included, show a toast built from the
               // stored context.
               Notifications.showToastMessage(getContext(),getContext().getResources().getString(R.string.message_printer_connection_error));

          } catch (ZebraPrinterLanguageUnknownException e) {
               e.printStackTrace();
               Notifications.showToastMessage(getContext(),getContext().getResources().getString(R.string.message_printer_connection_error));
          } finally {
               // Whatever failed, the connection opened above is closed.
               try {
                    connection.close();
               } catch (ConnectionException e) {
                    e.printStackTrace();
               }
          }
     }
    
    private static void getPrinterStatus() throws ConnectionException
    {
        // Reads the printer's "device.languages" setting over the stored connection, which must be
        // open at that point.
        printerLanguage="Printer Language is " + SGD.GET("device.languages", connection);
    }
    
    private static void sendFile(ZebraPrinter printer,String fileName) throws ConnectionException
    {
        
        try {
               // getFileStreamPath resolves the name in the app's private files directory, the
               // same place createFile writes.
               printer.sendFileContents(context.getFileStreamPath(fileName).getAbsolutePath());
        } catch (ConnectionException e) {
            e.printStackTrace();
            // The caller tells the user that the label did not reach the printer.
            throw e;
        }
        
    }

     private static  void testSendFile(ZebraPrinter printer)
    {
        try {
            File filepath = context.getFileStreamPath("TEST.LBL");
            createDemoFile(printer, "TEST.LBL");
            printer.sendFileContents(filepath.getAbsolutePath());
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

     /**
      * Writes a test label in the printer's own control language under the given name in private
      * storage.
      */
     private static  void createDemoFile(ZebraPrinter printer, String fileName) throws IOException
    {
        FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        byte[] configLabel = null;
        PrinterLanguage pl = printer.getPrinterControlLanguage();
        
        // The bytes chosen depend on the language the printer reports: ZPL and CPCL each have
        // their own label.
        if (pl == PrinterLanguage.ZPL)
            configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
        else if (pl == PrinterLanguage.CPCL) {
            String cpclConfigLabel = "! 0 200 200 406 1\r\n"+ "ON-FEED IGNORE\r\n" +
                    "BOX 20 20 380 380 8\r\n" +  "T 0 6 137 177 TEST\r\n" + "PRINT\r\n";
            
            configLabel = cpclConfigLabel.getBytes();
        }
        os.write(configLabel);
        os.flush();
        os.close();
    }

    /**
     * Writes ticketContent with the platform default charset. MODE_PRIVATE without append replaces
     * any earlier file of the same name, so each ticket overwrites the last.
     */
    public static void createFile(String fileName, String ticketContent) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        outputStream.write(ticketContent.getBytes());
        outputStream.flush();
        outputStream.close();
    }

}
