/*
 * Exercises the sales invoice screen and the invoice history through their views under
 * Robolectric, from finding a customer and adding lines to registering an invoice, printing its
 * ticket over Bluetooth and reprinting it from the history. The static helpers build on one
 * another: findCustomer and chooseItem fill the form, addLine adds one line and checks the count,
 * and addTwoLines makes the invoice most tests use. Each helper waits with waitUntil because
 * searches answer after the tap returns. Printed output is read through TicketReader and checked
 * as text. registerInvoice posts invoices over OkHttpHandler to fill the history without the
 * screen. The tests that check numbers expect their first invoice to be FV-000001 with NCF
 * B0100000001.
 */
package ado.com.nax.nax_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ado.com.nax.models.Customer;
import ado.com.nax.models.FullSalesInvoice;
import ado.com.nax.models.Item;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.UUID;

public class SalesInvoiceTest extends AppTestCase {
    /**
     * Formats expected amounts in the JVM's default locale, so the assertions compare against
     * whatever symbol and separators that locale gives.
     */
    static final NumberFormat CURRENCY = NumberFormat.getCurrencyInstance();

    /**
     * Selects the 58 mm printer type before opening the entry, so that registering from the
     * returned screen prints a ticket.
     */
    SalesInvoiceActivity openInvoice(PrincipalMenu menu) {
        usePrinterType(menu, "Generic-58mm");
        PrincipalMenuTest.openEntry(menu, "Factura de venta");
        return nextActivity(menu, SalesInvoiceActivity.class);
    }

    /**
     * Reads the current text of a view on the invoice screen; the id must name a TextView or a
     * subclass such as EditText, or the cast fails.
     */
    static String text(SalesInvoiceActivity invoice, int id) {
        return ((TextView) invoice.findViewById(id)).getText().toString();
    }

    /** Finds customer 123, who has a 10% total discount offer. */
    static void findCustomer(SalesInvoiceActivity invoice) {
        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceCustomerCode)).setText("123");
        invoice.findViewById(R.id.buttonSalesInvoiceSearchCustomer).performClick();
        // Both are waited for because the offer is held in its own field, and later totals assume
        // the 10% is already in place.
        waitUntil("the customer and the offer", () -> invoice.totalDiscountPromotion != null
                && text(invoice, R.id.textViewSalesInvoiceCustomerDescription).equals("Colmado La Esquina"));
        // The short code typed is replaced by the full customer id, so 123 becomes E000000123.
        assertEquals("E000000123", text(invoice, R.id.editTextSalesInvoiceCustomerCode));
    }

    /** Finds the item, answers the price dialog (typing a price when one is given) and keeps the quantity. */
    static void chooseItem(SalesInvoiceActivity invoice, String code, String typedPrice, String quantity) {
        // Counting the dialogs first makes the wait below need a new one, so a price dialog left
        // from an earlier item can't satisfy it.
        int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceItemCode)).setText(code);
        invoice.findViewById(R.id.buttonSalesInvoiceSearchItem).performClick();
        waitUntil("the price dialog", () -> ShadowDialog.getShownDialogs().size() > shown
                && MainActivityTest.latestAlertDialogTitle().equals("Introduzca precio"));
        AlertDialog priceDialog = latestAlertDialog();
        // With null the dialog is confirmed as shown, keeping the price it offers; an empty string
        // clears that field instead.
        if (typedPrice != null) {
            ((EditText) ((FrameLayout) priceDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(typedPrice);
        }
        // The quantity is typed only after the dialog is confirmed, and the line is not added
        // here, so callers can check the selection before adding.
        click(priceDialog, DialogInterface.BUTTON_POSITIVE);
        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceItemQuantity)).setText(quantity);
    }

    static void addLine(SalesInvoiceActivity invoice, String code, String typedPrice, String quantity) {
        // Counting first lets the assertion show that this tap added exactly one line.
        int lines = invoice.salesInvoice.getItems().size();
        chooseItem(invoice, code, typedPrice, quantity);
        invoice.findViewById(R.id.buttonSalesInvoiceAddItem).performClick();
        assertEquals(lines + 1, invoice.salesInvoice.getItems().size());
    }

    /** Two lines with the customer's 10% off: rice, 2 x 250.00 (no tax); oil at a typed 708.00 with 18% tax. */
    static void addTwoLines(SalesInvoiceActivity invoice) {
        findCustomer(invoice);
        // Rice is 2 x 250.00, and with the 10% off it comes to 450.00.
        addLine(invoice, "1234", null, "2");
        // The short item code 1234 is expanded to AR00001234 on the line.
        assertEquals("AR00001234", invoice.salesInvoice.getItems().get(0).getId());
        // Oil is typed at 708 with 18% tax: 708 / 1.18 = 600.00 before tax, and 10% off gives
        // 637.20 with tax.
        addLine(invoice, "77", "708", "1");
    }

    @Test
    public void invoiceOfTwoLinesIsRegisteredAndPrinted() throws IOException {
        SalesInvoiceActivity invoice = openInvoice(logIn());
        addTwoLines(invoice);
        Item oil = invoice.salesInvoice.getItems().get(1);
        // The typed 708 includes tax, and 708 / 1.18 gives 600 excluding tax.
        assertEquals(600.0, oil.getPriceExcludingVAT(), 0.001);
        assertEquals("Almacen Central", oil.getItemStoreDescription());
        assertEquals("Galon", oil.getUnitOfMeasureDescription());
        // The total with tax is 450 + 637.2 = 1087.2.
        assertEquals(CURRENCY.format(450 + 637.2), text(invoice, R.id.textviewSalesInvoiceTotalAmount));

        TicketReader reader = new TicketReader();
        invoice.findViewById(R.id.buttonRegisterSalesInvoice).performClick();
        // A second tap can't post the invoice again.
        assertFalse(invoice.findViewById(R.id.buttonRegisterSalesInvoice).isEnabled());
        String ticket = reader.awaitTicket("Fin del documento");
        assertTrue(ticket, ticket.contains("FACTURA DE VENTA"));
        assertTrue(ticket, ticket.contains("DOCUMENTO: FV-000001"));
        assertTrue(ticket, ticket.contains("NCF: B0100000001"));
        assertTrue(ticket, ticket.contains("CONDICIÓN DE PAGO:30 DIAS"));
        // Each ticket line shows the quantity, the unit price with tax and the discounted amount;
        // for rice that is 2 x 250 less 10%, or 450.
        assertTrue(ticket, ticket.contains("AR00001234 - Unidad\nArroz Selecto 5 lb\n2  -  " + CURRENCY.format(250) + "  -  " + CURRENCY.format(450)));
        assertTrue(ticket, ticket.contains("AR00000077 - Galon\nAceite Vegetal 1 gal\n1  -  " + CURRENCY.format(708) + "  -  " + CURRENCY.format(637.2)));
        // The subtotal without tax is 450 (rice, no tax) + 540 (600 less 10%) = 990. The line is
        // upper case, so the formatted amount is upper-cased to match.
        assertTrue(ticket, ticket.contains("SUBTOTAL:" + CURRENCY.format(990).toUpperCase()));
        // ITBIS is the oil's tax only: 637.2 - 540 = 97.2.
        assertTrue(ticket, ticket.contains("ITBIS:" + CURRENCY.format(97.2)));
        assertTrue(ticket, ticket.contains("Total:" + CURRENCY.format(1087.2)));
        // The first print of an invoice carries no copy mark.
        assertFalse(ticket, ticket.contains("***COPIA***"));

        // After printing the form stays locked: the register and add buttons are off, and the
        // invoice holds the number from the server's answer.
        waitUntil("the controls to be disabled", () -> !invoice.findViewById(R.id.buttonRegisterSalesInvoice).isEnabled());
        assertFalse(invoice.findViewById(R.id.buttonSalesInvoiceAddItem).isEnabled());
        assertEquals("FV-000001", invoice.salesInvoice.getId());
    }

    /**
     * Registers an invoice whose reply breaks the ticket, then checks that the failure leaves no
     * open socket, no spinner and no way to post again.
     */
    @Test
    public void ticketThatFailsToPrintIsReportedClosedAndNotRegisteredAgain() throws IOException {
        // The invoice comes back without the NCF due date that the ticket prints.
        changeAnswers("Sales/ItemsSalesInvoice", reply -> reply.replaceFirst("\"ncfDueDate\":\\d+", "\"ncfDueDate\":null"));
        SalesInvoiceActivity invoice = openInvoice(logIn());
        addTwoLines(invoice);
        new TicketReader();
        invoice.findViewById(R.id.buttonRegisterSalesInvoice).performClick();
        // The invoice was registered, since the altered reply is the register answer; the failure
        // comes afterwards, in printing with a null due date.
        waitUntil("the error", () -> OkHttpHandlerErrorsTest.latestMessage().equals("La transacción no pudo completarse"));
        // The button stays off, so the registered invoice can't be posted a second time.
        assertFalse(invoice.findViewById(R.id.buttonRegisterSalesInvoice).isEnabled());
        // The socket from printer, on the standard serial port UUID, is the one printing used, and
        // it must be closed again after the failure.
        assertFalse(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")).isConnected());
        // No progress dialog is left showing once the error is reported.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    @Test
    public void offerOfOneCustomerIsNotGivenToTheNext() {
        SalesInvoiceActivity invoice = openInvoice(logIn());
        findCustomer(invoice);
        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceCustomerCode)).setText("4567");
        invoice.findViewById(R.id.buttonSalesInvoiceSearchCustomer).performClick();
        waitUntil("the second customer", () -> text(invoice, R.id.textViewSalesInvoiceCustomerDescription).equals("Supermercado El Norte"));
        addLine(invoice, "1234", null, "2");
        // Rice is 2 x 250 at full price, or 500, with none of the first customer's 10% left.
        assertEquals(CURRENCY.format(500), text(invoice, R.id.textviewSalesInvoiceTotalAmount));
    }

    /**
     * The copy goes through the same method as the original. Robolectric gives a test one Bluetooth
     * socket, which the original closes, so here the invoice is registered with no printer type and
     * only the copy is printed.
     */
    @Test
    public void copyOfTheTicketIsMarked() throws IOException {
        PrincipalMenu menu = logIn();
        SalesInvoiceActivity invoice = openInvoice(menu);
        SettingsHelper.savePrinterType(menu, "");
        addTwoLines(invoice);
        invoice.findViewById(R.id.buttonRegisterSalesInvoice).performClick();
        // The id comes from the server's answer, so waiting on it means registration finished.
        waitUntil("the invoice to register", () -> "FV-000001".equals(invoice.salesInvoice.getId()));

        SettingsHelper.savePrinterType(menu, "Generic-58mm");
        TicketReader reader = new TicketReader();
        // Passing true asks for the copy. The call runs on its own thread while this thread waits
        // on the reader.
        new Thread(() -> invoice.printReceipt(invoice.salesInvoice, true)).start();
        String ticket = reader.awaitTicket("Fin del documento");
        assertTrue(ticket, ticket.contains("***COPIA***"));
        assertTrue(ticket, ticket.contains("DOCUMENTO: FV-000001"));
    }

    @Test
    public void removingALineLeavesTheTotalOfTheOthers() {
        SalesInvoiceActivity invoice = openInvoice(logIn());
        addTwoLines(invoice);
        ListView lines = invoice.findViewById(R.id.ListViewSalesInvoiceLine);
        // The first row as the list shows it (the form leaves the list little room on this screen).
        android.view.View firstRow = lines.getAdapter().getView(0, null, lines);
        // Returning true means the long click was consumed; it opens a dialog listing the
        // invoice's lines.
        assertTrue(lines.getOnItemLongClickListener().onItemLongClick(lines, firstRow, 0, 0));
        // The dialog lists every line of the invoice, here both.
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewItemWatcher)).getAdapter().getCount());

        // The delete control on the rice row removes that line and recomputes the total.
        firstRow.findViewById(R.id.textViewSalesInvoiceItemListDeleteButton).performClick();
        assertEquals(1, invoice.salesInvoice.getItems().size());
        assertEquals("AR00000077", invoice.salesInvoice.getItems().get(0).getId());
        // Only the oil remains, at 637.2, which is 708 with 10% off.
        assertEquals(CURRENCY.format(637.2), text(invoice, R.id.textviewSalesInvoiceTotalAmount));
    }

    @Test
    public void linesWithoutStoreOrPriceAndInvoicesWithoutCustomerOrLinesAreRefused() {
        SalesInvoiceActivity invoice = openInvoice(logIn());
        // With an empty customer code the form is refused before anything is searched.
        invoice.findViewById(R.id.buttonRegisterSalesInvoice).performClick();
        assertEquals("El campo Código de cliente no puede estar vacío", latestToast());

        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceCustomerCode)).setText("999");
        invoice.findViewById(R.id.buttonSalesInvoiceSearchCustomer).performClick();
        // An unknown code brings a warning whose title carries the error code CUS-001.
        waitUntil("the unknown customer's warning", () -> MainActivityTest.latestAlertDialogTitle().contains("CUS-001"));
        invoice.findViewById(R.id.buttonRegisterSalesInvoice).performClick();
        // After the failed search no customer is selected, so registering is refused.
        assertEquals("Debe seleccionar un cliente", latestToast());

        findCustomer(invoice);
        invoice.findViewById(R.id.buttonRegisterSalesInvoice).performClick();
        // There is now a customer but no lines.
        assertEquals("La factura debe tener al menos un artículo", latestToast());

        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceItemCode)).setText("AR00001234");
        ((EditText) invoice.findViewById(R.id.editTextSalesInvoiceItemQuantity)).setText("1");
        // The code is typed but never searched, so no store was chosen and the line is refused.
        invoice.findViewById(R.id.buttonSalesInvoiceAddItem).performClick();
        assertEquals("Debe seleccionar un almacén para continuar", latestToast());

        // A price cleared in the dialog keeps the server's price.
        chooseItem(invoice, "1234", "", ".");
        // 250.00 is the rice's own price; rice has no tax, so its prices with and without tax are
        // equal.
        assertEquals(250.0, invoice.selectedItem.getPriceIncludingVAT(), 0.001);
        // A quantity that is not a number adds nothing.
        invoice.findViewById(R.id.buttonSalesInvoiceAddItem).performClick();
        assertEquals(0, invoice.salesInvoice.getItems().size());
        // A typed 0 replaces the price and is refused when the line is added.
        chooseItem(invoice, "1234", "0", "1");
        invoice.findViewById(R.id.buttonSalesInvoiceAddItem).performClick();
        assertEquals("No se puede agregar un artículo con precio cero", latestToast());
        assertEquals(0, invoice.salesInvoice.getItems().size());
    }

    static String latestToast() {
        // Idles the main looper so that toasts posted by the tapped handlers are shown before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers an invoice of one rice line at the stand-in, in the user's session. */
    static void registerInvoice(PrincipalMenu menu, double quantity) {
        // The customer is the same one findCustomer finds, and the single rice line has no tax.
        Customer customer = new Customer();
        customer.setId("E000000123");
        customer.setDescription("Colmado La Esquina");
        Item rice = new Item();
        rice.setId("AR00001234");
        rice.setDescription("Arroz Selecto 5 lb");
        rice.setPriceExcludingVAT(250.0);
        rice.setPriceIncludingVAT(250.0);
        rice.setQuantity(quantity);
        rice.calculateTotal();
        FullSalesInvoice invoice = new FullSalesInvoice();
        invoice.setCustomer(customer);
        invoice.setItems(Collections.singletonList(rice));
        // The invoice goes to the server as Jackson JSON, under the session logged in on menu.
        answerOf("the invoice to register", () -> OkHttpHandler.post(
                "/Sales/ItemsSalesInvoice", new ObjectMapper().writeValueAsString(invoice), menu));
    }

    ListView openHistory(PrincipalMenu menu, int invoices) {
        usePrinterType(menu, "Generic-58mm");
        PrincipalMenuTest.openEntry(menu, "Historial de facturas");
        ListView list = nextActivity(menu, Last10SalesInvoice.class).findViewById(R.id.last10SalesInvoiceList);
        // Waits until the adapter is set and exactly the expected number of rows is laid out, so
        // that rows can be read by position.
        waitUntil("the invoices to list", () -> list.getAdapter() != null && list.getChildCount() == invoices);
        return list;
    }

    static String rowText(ListView list, int row, int id) {
        // The row index counts among the list's laid-out children, so openHistory must have waited
        // for them.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheInvoicesNewestFirstAndReprintsOne() throws IOException {
        PrincipalMenu menu = logIn();
        registerInvoice(menu, 2);
        // The second invoice is newer, so the list must put FV-000002 first.
        registerInvoice(menu, 5);
        ListView list = openHistory(menu, 2);
        assertEquals("FV-000002", rowText(list, 0, R.id.textViewPaymentListDocumentNo));
        assertEquals("FV-000001", rowText(list, 1, R.id.textViewPaymentListDocumentNo));
        // The older invoice is one rice line of 2 x 250 = 500.
        assertEquals(CURRENCY.format(500), rowText(list, 1, R.id.textViewPaymentListAmount));
        assertEquals("Colmado La Esquina", rowText(list, 1, R.id.textViewPaymentListCustomerDescription));

        TicketReader reader = new TicketReader();
        // Reprints the older invoice from its row.
        list.getChildAt(1).findViewById(R.id.imageButtonPaymentListPrint).performClick();
        String ticket = reader.awaitTicket("Fin del documento");
        // A reprint from the history is marked (COPIA) in its title.
        assertTrue(ticket, ticket.contains("FACTURA DE VENTA (COPIA)"));
        assertTrue(ticket, ticket.contains("DOCUMENTO: FV-000001"));
        // The reprint keeps the NCF first issued, B0100000001.
        assertTrue(ticket, ticket.contains("NCF: B0100000001"));
        assertTrue(ticket, ticket.contains("Total:" + CURRENCY.format(500)));
    }

    static long printerErrorsShown() {
        // Counts every dialog ever shown with this message, not only the open ones, so the count
        // grows by one for each failure.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(android.R.id.message) != null
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals("Error de conexión con la impresora")).count();
    }

    @Test
    public void printerThatIsNotPairedOrCannotBeConnectedIsReportedAndNothingPrints() throws IOException {
        PrincipalMenu menu = logIn();
        registerInvoice(menu, 2);
        ListView list = openHistory(menu, 1);
        TicketReader reader = new TicketReader();

        // Bluetooth is on, but nothing is paired.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        list.getChildAt(0).findViewById(R.id.imageButtonPaymentListPrint).performClick();
        // One error is shown for the unpaired printer.
        waitUntil("the printer error", () -> printerErrorsShown() == 1);

        // Paired, but out of reach: the shadow socket refuses to connect once closed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // The socket is the same one printing would get, so closing it here makes the next attempt
        // fail.
        socket.close();
        list.getChildAt(0).findViewById(R.id.imageButtonPaymentListPrint).performClick();
        waitUntil("the second printer error", () -> printerErrorsShown() == 2);
        // Neither attempt printed anything.
        assertEquals("", reader.text());
    }
}
