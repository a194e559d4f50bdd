/*
 * Robolectric tests for PrincipalMenu after a login. They check the header texts, the drawer
 * entries and the screen each one opens, and the printer setup dialog that saves its choices
 * through SettingsHelper and loads them again. They also check that the floating button and Back
 * both log out, that a request after the server ends the session leads to the login screen, and
 * that the reprint entry prints the last payment. openEntry, registerPayment and money are static
 * so PaymentTest can use them; registerPayment posts a payment directly through OkHttpHandler
 * without the Payment screen.
 */
package ado.com.nax.nax_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PrincipalMenuTest extends AppTestCase {

    static Menu drawerMenu(PrincipalMenu menu) {
        return ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Opens the first drawer entry whose title matches exactly, and fails with an AssertionError
     * when none does.
     */
    static void openEntry(PrincipalMenu menu, String title) {
        Menu drawer = drawerMenu(menu);
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).getTitle().toString().equals(title)) {
                // performIdentifierAction with flags 0 fires the item as if the user had selected
                // it.
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    @Test
    public void drawerHoldsTheUsersEntriesAndEachOpensItsScreen() {
        PrincipalMenu menu = logIn();
        assertEquals("Distribuidora Caribe SRL", ((TextView) menu.findViewById(R.id.MenuCompanyName)).getText().toString());
        assertEquals("Juan Perez", ((TextView) menu.findViewById(R.id.MenuUserName)).getText().toString());

        Menu drawer = drawerMenu(menu);
        String[] titles = {"Cobro a clientes", "Reimprimir ultimo cobro", "Historial de cobros", "Factura de venta", "Historial de facturas"};
        // The titles are compared by position, so both the number of entries and their order are
        // fixed.
        assertEquals(titles.length, drawer.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], drawer.getItem(i).getTitle().toString());
            assertNotNull(drawer.getItem(i).getIcon());
        }

        // "Reimprimir ultimo cobro" is left out because it prints instead of opening a screen.
        Map<String, Class<? extends Activity>> screens = new HashMap<>();
        screens.put("Cobro a clientes", Payment.class);
        screens.put("Historial de cobros", Last10PaymentActivity.class);
        screens.put("Factura de venta", SalesInvoiceActivity.class);
        screens.put("Historial de facturas", Last10SalesInvoice.class);
        for (Map.Entry<String, Class<? extends Activity>> screen : screens.entrySet()) {
            openEntry(menu, screen.getKey());
            // getNextStartedActivity takes the newest intent off the shadow's list, so each entry
            // is checked against the activity it just started, whatever order the HashMap yields.
            assertEquals(screen.getValue().getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    AlertDialog openPrinterSetup(PrincipalMenu menu) {
        // The dialog count is taken before the click so that a dialog shown earlier is not
        // mistaken for the new one.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(menu).clickMenuItem(R.id.action_settings_principal_menu);
        waitUntil("the printer setup dialog", () -> ShadowDialog.getShownDialogs().size() > shown);
        return latestAlertDialog();
    }

    @Test
    public void printerSetupListsPairedPrintersAndTypesAndSavesThem() {
        PrincipalMenu menu = logIn();
        AlertDialog setup = openPrinterSetup(menu);
        Spinner printers = setup.findViewById(R.id.PrinterConfigprinterSpinner);
        Spinner types = setup.findViewById(R.id.spinnerPrinterConfigPrintersType);
        // Exactly one paired device is expected: the printer the test setup pairs under
        // PRINTER_NAME.
        assertEquals(1, printers.getAdapter().getCount());
        assertEquals(PRINTER_NAME, ((BluetoothDevice) printers.getAdapter().getItem(0)).getName());
        assertEquals(3, types.getAdapter().getCount());

        // Position 1 in the type list is "Generic-58mm", as the saved value below shows.
        types.setSelection(1);
        ((EditText) setup.findViewById(R.id.editTextPrinterConfigIPAddress)).setText("printer.local");
        ((EditText) setup.findViewById(R.id.editTextPrinterConfigTCPPort)).setText("6101");
        click(setup, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PRINTER_NAME, SettingsHelper.getPrinterName(menu));
        assertEquals(PRINTER_MAC, SettingsHelper.getBluetoothAddress(menu));
        assertEquals("printer.local", SettingsHelper.getPrinterIP(menu));
        // The port is saved as the text typed.
        assertEquals("6101", SettingsHelper.getPrinterPort(menu));
        assertEquals("Generic-58mm", SettingsHelper.getPrinterType(menu));

        // Reopening the dialog must show the saved type and address again.
        setup = openPrinterSetup(menu);
        assertEquals("Generic-58mm", ((Spinner) setup.findViewById(R.id.spinnerPrinterConfigPrintersType)).getSelectedItem());
        assertEquals("printer.local", ((EditText) setup.findViewById(R.id.editTextPrinterConfigIPAddress)).getText().toString());
    }

    @Test
    public void floatingButtonAndBackLogOutAndEndTheSession() {
        PrincipalMenu menu = logIn();
        menu.findViewById(R.id.PrincipaMenufab).performClick();
        nextActivity(menu, MainActivity.class);

        // The server ended the session: a later request gets its plain 401, and the app logs out.
        OkHttpHandlerErrorsTest.getInBackground("Generals/Branches", menu);
        nextActivity(menu, MainActivity.class);
        assertEquals("Sesión no autorizada o vencida", ShadowToast.getTextOfLatestToast());

        PrincipalMenu again = logIn();
        again.onBackPressed();
        nextActivity(again, MainActivity.class);
        // Back both returns to MainActivity and finishes the menu.
        assertTrue(again.isFinishing());
    }

    /** Registers a payment of 1,200.00 for customer E000000123 at the stand-in, in the user's session. */
    static void registerPayment(Activity activity) {
        // The default split applies 1000 to FAC-000901 and 200 to FAC-000917.
        registerPayment(activity, "1200.0", "{FAC-000901,FAC-000917}", "{1000.0,200.0}");
    }

    /**
     * documents and amounts are brace-wrapped, comma-separated lists whose items pair up by
     * position.
     */
    static void registerPayment(Activity activity, String amount, String documents, String amounts) {
        Map<String, String> form = new HashMap<>();
        form.put("customerID", "E000000123");
        form.put("BranchID", "SUC01");
        form.put("BoxOfPaymentID", "CAJA01");
        form.put("CurrencyCode", "DOP");
        form.put("Amount", amount);
        form.put("documentsToApply", documents);
        form.put("amountToApply", amounts);
        // activity is cast to PrincipalMenu, so passing any other Activity fails with a
        // ClassCastException.
        answerOf("the payment to register", () -> OkHttpHandler.post(
                "FinancialManagement/Receivables/ApplyCustomerPaymentInCustomerBox", form, (PrincipalMenu) activity));
    }

    @Test
    public void reprintsTheLastPaymentOnTheGenericPrinter() throws IOException {
        PrincipalMenu menu = logIn();
        usePrinterType(menu, "Generic-58mm");
        registerPayment(menu);

        TicketReader reader = new TicketReader();
        // This entry prints the last registered payment instead of opening a screen.
        openEntry(menu, "Reimprimir ultimo cobro");
        String ticket = reader.awaitTicket("Fin del documento");
        assertTrue(ticket, ticket.contains("RECIBO DE PAGO"));
        assertTrue(ticket, ticket.contains("DOCUMENTO: PAG-000001"));
        assertTrue(ticket, ticket.contains("CLIENTE: E000000123"));
        assertTrue(ticket, ticket.contains("COLMADO LA ESQUINA"));
        assertTrue(ticket, ticket.contains("Balance anterior:" + money(1800)));
        assertTrue(ticket, ticket.contains("Monto pagado:" + money(1200)));
        // 1800 before minus 1200 paid gives the 600 balance.
        assertTrue(ticket, ticket.contains("Balance nuevo:" + money(600)));
    }

    static String money(double amount) {
        // The default locale's currency format is uppercased to match the capitals printed on
        // tickets.
        return java.text.NumberFormat.getCurrencyInstance().format(amount).toUpperCase();
    }
}
