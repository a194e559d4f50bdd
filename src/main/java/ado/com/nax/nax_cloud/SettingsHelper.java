/*
 * Keeps the app's settings (printer address, port, name and type, API domain, port and resource
 * directory, and a remembered user) as key/value pairs in one private SharedPreferences file.
 * Every method opens that file by PREFS_NAME, so all of them share one store that lasts across
 * calls and app restarts. Getters fall back to a fixed default when a key was never written: an
 * empty string, "80" for both ports, and false for the saved-user flag. Each setter writes a
 * single key and commits it synchronously, so a getter called afterwards sees the new value.
 */
package ado.com.nax.nax_cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {

    /**
     * Name of the preferences file. Every method opens this same file, so changing it makes all
     * previously saved settings unreachable.
     */
    private static final String PREFS_NAME = "NAX_Clod_App_Config_File";
    /**
     * These key strings are what is actually stored on disk. Changing one leaves values saved
     * under the old string behind, and its getter then returns its default.
     */
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
    private static final String tcpAddressKey = "ZEBRA_DEMO_TCP_ADDRESS";
    /**
     * Ports are stored as strings rather than ints, so callers must parse them, and nothing here
     * checks that a stored port is numeric.
     */
    private static final String tcpPortKey = "ZEBRA_DEMO_TCP_PORT";

    private static final String APISDomain = "APsIDomain";
    private static final String APISPort = "APIsPort";
    private static final String APISResourceDir = "APIsResourcesDir";

    private static final String PrinterName = "PrinterName";
    private static final String PrinterType = "PrinterType";

    /**
     * The flag and the user id are separate keys. Setting the flag neither stores nor clears the
     * id, so the two can disagree.
     */
    private static final String saveUser = "ISUserSaved";
    private static final String savedUser = "SaverUserID";

    public static  String getPrinterIP(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Returns "" when no address was ever saved, so callers must treat an empty string as no
        // address.
        return settings.getString(tcpAddressKey, "");
    }
    public static  String getPrinterPort(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults to "80" when no port was saved, unlike the address getters, which default to an
        // empty string.
        return settings.getString(tcpPortKey, "80");
    }
    public static  String getBluetoothAddress(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getString(bluetoothAddressKey, "");
    }

    public static  void savePrinterIP(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( tcpAddressKey, value);  // value to store
        // commit() writes to disk before returning, which blocks the calling thread. Its boolean
        // success result is discarded here and in every other setter, so a failed write goes
        // unnoticed.
        editor.commit();
    }

    public static  void savePrinterPort(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( tcpPortKey, value);  // value to store
        editor.commit();
    }

    public static  void saveBluetoothAddress(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( bluetoothAddressKey, value);  // value to store
        editor.commit();
    }

    public static  String getAPISDomain(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getString(APISDomain, "");
    }
    public static  String getAPISPort(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getString(APISPort, "80");
    }

    public static  String getAPISResourceDir(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getString(APISResourceDir, "");
    }


    public static  String getPrinterName(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // GenericPrinter compares this value exactly and case-sensitively with the names of paired
        // Bluetooth devices when it opens the printer.
        return settings.getString(PrinterName, "");
    }

    public static  void saveAPISDomain(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( APISDomain, value);  // value to store
        editor.commit();
    }

    public static  void saveAPISPort(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( APISPort, value);  // value to store
        editor.commit();
    }

    /**
     * Writes the same key that getAPISResourceDir reads.
     */
    public static  void saveResourceDir(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( APISResourceDir, value);  // value to store
        editor.commit();
    }

    public static  void savePrinterName(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( PrinterName, value);  // value to store
        editor.commit();
    }

    public static  void savePrinterType(Context context,String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( PrinterType, value);  // value to store
        editor.commit();
    }

    public static  String getPrinterType(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getString(PrinterType, "");
    }

    public static void setIsUserSaved(Context context, Boolean value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // putBoolean takes a primitive, so a null Boolean is unboxed and throws
        // NullPointerException before anything is written.
        editor.putBoolean( saveUser, value);  // value to store
        editor.commit();
    }
    public static  Boolean getIsUserSaved(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Returns false until setIsUserSaved has stored a value.
        return settings.getBoolean(saveUser, false);
    }

    public static void setSavedUser(Context context, String value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Passing null removes the key, after which getSavedUser returns "".
        editor.putString( savedUser, value);  // value to store
        editor.commit();
    }
    public static String getSavedUser(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(savedUser,  "");
    }



}
