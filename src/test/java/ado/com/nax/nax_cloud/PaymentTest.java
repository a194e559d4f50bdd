/*
 * Robolectric tests for the Payment screen, reached from the PrincipalMenu drawer after a login.
 * They cover the customer search and how a typed amount is spread over the customer's outstanding
 * documents, the registration, and the receipt on a generic or Zebra printer. They also cover
 * replies from the server that cannot be read, the payment history with reprint, and the
 * empty-amount check. Customer 123 owes 1,800.00 on three documents: FAC-000901 owes 1000,
 * FAC-000917 owes 500 and FAC-000950 owes 300. The helpers openPayment, searchCustomer and
 * payTwoDocuments build on AppTestCase's logIn and on PrincipalMenuTest.openEntry, and the server
 * keeps its state across searches within a test.
 */
package ado.com.nax.nax_cloud;

import static ado.com.nax.nax_cloud.PrincipalMenuTest.money;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ado.com.nax.models.CustomerOustandingDocuments;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.UUID;

public class PaymentTest extends AppTestCase {

    /** The Payment screen, opened from the drawer after a login, with its lists loaded. */
    Payment openPayment(String printerType) {
        PrincipalMenu menu = logIn();
        // The printer type is chosen before the screen opens, so the receipt goes to that kind of
        // printer.
        usePrinterType(menu, printerType);
        PrincipalMenuTest.openEntry(menu, "Cobro a clientes");
        Payment payment = nextActivity(menu, Payment.class);
        Spinner currencies = payment.findViewById(R.id.spinnerCurrency);
        // The currency spinner gets its adapter only after the lists arrive, so it serves as the
        // signal that loading has finished.
        waitUntil("the lists to load", () -> currencies.getAdapter() != null);
        return payment;
    }

    static ListAdapter documents(Payment payment) {
        // The adapter can be null before any search, which is why searchCustomer checks for null
        // first.
        return ((ListView) payment.findViewById(R.id.ListViewDocuments)).getAdapter();
    }

    static CustomerOustandingDocuments document(Payment payment, int position) {
        return (CustomerOustandingDocuments) documents(payment).getItem(position);
    }

    static void searchCustomer(Payment payment, String code, int expectedDocuments) {
        ((EditText) payment.findViewById(R.id.editTextSalesInvoiceCustomerCode)).setText(code);
        payment.findViewById(R.id.buttonSearchCustomer).performClick();
        // The wait requires an exact row count, so the same helper works before a payment (3
        // documents) and after one (2).
        waitUntil("the customer's documents", () -> documents(payment) != null && documents(payment).getCount() == expectedDocuments);
    }

    static String text(Payment payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    /** Finds customer 123, types 1,200.00 and registers it. */
    static void payTwoDocuments(Payment payment) {
        searchCustomer(payment, "123", 3);
        ((EditText) payment.findViewById(R.id.editTextPaymentAmount)).setText("1200");
        payment.findViewById(R.id.buttonRegisterPayment).performClick();
    }

    @Test
    public void paymentAppliedToTwoDocumentsPrintsItsReceiptAndLowersThem() throws IOException {
        Payment payment = openPayment("Generic-58mm");
        assertEquals("Peso dominicano", ((Spinner) payment.findViewById(R.id.spinnerCurrency)).getSelectedItem());

        searchCustomer(payment, "123", 3);
        // The short code typed, 123, is replaced by the full customer ID the server returns.
        assertEquals("E000000123", text(payment, R.id.editTextSalesInvoiceCustomerCode));
        assertEquals("Colmado La Esquina", text(payment, R.id.editTextCustomerDescriptionOnPayment));
        // The currency format follows the JVM's default locale, the same one the screen uses.
        assertEquals("Deuda total: " + java.text.NumberFormat.getCurrencyInstance().format(1800), text(payment, R.id.textviewTotalDebt));

        // A lone decimal point, the first key of ".5", is no amount yet.
        ((EditText) payment.findViewById(R.id.editTextPaymentAmount)).setText(".");
        // With only "." typed, the first document is not yet included.
        assertFalse(document(payment, 0).getIncluded());
        ((EditText) payment.findViewById(R.id.editTextPaymentAmount)).setText("1200");
        // Distribution in list order: 1200 minus the 1000 FAC-000901 owes leaves 200 for
        // FAC-000917, and nothing is left for FAC-000950.
        assertEquals(1000.0, document(payment, 0).getAmount_to_apply(), 0.001);
        assertEquals(200.0, document(payment, 1).getAmount_to_apply(), 0.001);
        assertFalse(document(payment, 2).getIncluded());

        // The reader is created before the click so it can collect the whole ticket up to the
        // closing text.
        TicketReader reader = new TicketReader();
        payment.findViewById(R.id.buttonRegisterPayment).performClick();
        String ticket = reader.awaitTicket("Fin del documento");
        assertTrue(ticket, ticket.contains("RECIBO DE PAGO"));
        assertTrue(ticket, ticket.contains("DOCUMENTO: PAG-000001"));
        assertTrue(ticket, ticket.contains("CLIENTE: E000000123"));
        assertTrue(ticket, ticket.contains("COLMADO LA ESQUINA"));
        // money uppercases the currency text, because the ticket prints in capitals, as "COLMADO
        // LA ESQUINA" shows.
        assertTrue(ticket, ticket.contains("MONTO:" + money(1200) + "  MONEDA:DOP"));
        assertTrue(ticket, ticket.contains("Balance anterior:" + money(1800)));
        // 1800 before minus 1200 paid gives the 600 balance.
        assertTrue(ticket, ticket.contains("Balance nuevo:" + money(600)));

        waitUntil("the success dialog", () -> OkHttpHandlerErrorsTest.latestMessage().equals("Transacción completada con éxito"));
        // After success the customer field and the document list are cleared.
        assertEquals("", text(payment, R.id.editTextSalesInvoiceCustomerCode));
        assertEquals(0, documents(payment).getCount());

        // The stand-in lowered the two documents: the first is paid off, the second owes 300.
        searchCustomer(payment, "123", 2);
        // FAC-000901 was paid off, so it no longer appears, and FAC-000917 heads the list.
        assertEquals("FAC-000917", document(payment, 0).getDocument_no());
        assertEquals(300.0, document(payment, 0).getOutstanding_amount(), 0.001);
        assertEquals("FAC-000950", document(payment, 1).getDocument_no());
    }

    @Test
    public void documentsTickedOrTypedInTheListAreTheOnesApplied() {
        Payment payment = openPayment("");
        searchCustomer(payment, "123", 3);
        ((EditText) payment.findViewById(R.id.editTextPaymentAmount)).setText("1200");
        ListView list = payment.findViewById(R.id.ListViewDocuments);
        // The second document is unticked; the third is ticked and takes a typed 100.
        documents(payment).getView(1, null, list).findViewById(R.id.checkBoxInclude).performClick();
        View third = documents(payment).getView(2, null, list);
        third.findViewById(R.id.checkBoxInclude).performClick();
        ((EditText) third.findViewById(R.id.editTextApplyingAmountOnPayment)).setText("100");
        // The row shown again for the first document leaves the third as it was.
        documents(payment).getView(0, third, list);
        // Rebinding the row to position 0 must not move the 100 typed into it onto the first
        // document; the third keeps its 100.
        assertEquals(100.0, document(payment, 2).getAmount_to_apply(), 0.001);

        payment.findViewById(R.id.buttonRegisterPayment).performClick();
        waitUntil("the success dialog", () -> OkHttpHandlerErrorsTest.latestMessage().equals("Transacción completada con éxito"));
        searchCustomer(payment, "123", 2);
        assertEquals("FAC-000917", document(payment, 0).getDocument_no());
        // FAC-000917 keeps its full 500 because it was unticked, and FAC-000950 drops from 300 to
        // 200.
        assertEquals(500.0, document(payment, 0).getOutstanding_amount(), 0.001);
        assertEquals(200.0, document(payment, 1).getOutstanding_amount(), 0.001);
    }

    @Test
    public void zebraReceiptThatCannotBeSentIsReportedAndItsConnectionClosed() throws IOException {
        Payment payment = openPayment("Zebra-RW420");
        // The socket is the one the app will use to reach the paired printer.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // The link drops: nothing sent reaches the printer.
        shadowOf(socket).getOutputStreamSink().close();
        payTwoDocuments(payment);
        waitUntil("the printer error", () -> "Error de conexión con la impresora".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send, the app must also close the printer connection.
        waitUntil("the connection to close", () -> !socket.isConnected());
    }

    @Test
    public void listsTheServerAnswersInAnotherFormLeaveTheFormEmptyAndRefused() throws IOException {
        // changeAnswers rewrites the server's branch list so each object carries an extra field;
        // the list then cannot be read and the branch stays unset.
        changeAnswers("Generals/Branches", branches -> branches.replace("{", "{\"region\":\"Norte\","));
        PrincipalMenu menu = logIn();
        PrincipalMenuTest.openEntry(menu, "Cobro a clientes");
        Payment payment = nextActivity(menu, Payment.class);
        // The branch spinner never fills, so the test waits on the server's request count instead
        // of on the form.
        waitUntil("the four lists to be asked for", () -> server.getRequestCount() >= 8);
        searchCustomer(payment, "123", 3);
        ((EditText) payment.findViewById(R.id.editTextPaymentAmount)).setText("100");
        payment.findViewById(R.id.buttonRegisterPayment).performClick();
        assertEquals("El campo Sucursal no puede estar vacío", SalesInvoiceTest.latestToast());
    }

    @Test
    public void paymentWhoseDocumentsCouldNotBeReadIsRegisteredWithoutApplications() throws IOException {
        // Dropping the first character makes the outstanding-documents reply unreadable.
        changeAnswers("CustomerOutsantingDocument", documents -> documents.substring(1));
        Payment payment = openPayment("");
        ((EditText) payment.findViewById(R.id.editTextSalesInvoiceCustomerCode)).setText("123");
        payment.findViewById(R.id.buttonSearchCustomer).performClick();
        // The customer description still arrives even though the documents cannot be read.
        waitUntil("the customer", () -> text(payment, R.id.editTextCustomerDescriptionOnPayment).equals("Colmado La Esquina"));
        // The test waits until the documents request has reached the server before typing the
        // amount.
        waitUntil("the documents to be asked for", () -> server.getRequestCount() >= 10);
        ((EditText) payment.findViewById(R.id.editTextPaymentAmount)).setText("100");
        payment.findViewById(R.id.buttonRegisterPayment).performClick();
        waitUntil("the success dialog", () -> OkHttpHandlerErrorsTest.latestMessage().equals("Transacción completada con éxito"));
    }

    @Test
    public void paymentWhoseReplyCannotBeReadIsReportedAndClearsTheAmount() throws IOException {
        // The extra field in the payment reply makes it unreadable, which is reported and empties
        // the amount field.
        changeAnswers("ApplyCustomerPaymentInCustomerBox", reply -> reply.replace("{", "{\"batch\":7,"));
        Payment payment = openPayment("");
        payTwoDocuments(payment);
        waitUntil("the error", () -> OkHttpHandlerErrorsTest.latestMessage().equals("La transacción no pudo completarse"));
        assertEquals("", text(payment, R.id.editTextPaymentAmount));
    }

    @Test
    public void zebraReceiptIsACpclJobWithTheAppliedDocuments() throws IOException {
        Payment payment = openPayment("Zebra-RW420");
        TicketReader reader = new TicketReader();
        payTwoDocuments(payment);
        // The CPCL job is read until its closing text and the final PRINT command.
        String job = reader.awaitTicket("--FIN DEL DOCUMENTO--\nPRINT\n");

        // The receipt label opens with a height of 508 dots, and PW sets a page width of 609.
        assertTrue(job, job.startsWith("! 0 200 200 508 1\nPW 609\n"));
        // Each T line places one text; the numbers after T are the font, size, x and y.
        assertTrue(job, job.contains("T 0 6 8 7 DISTRIBUIDORA CARIBE SRL\n"));
        assertTrue(job, job.contains("T 0 3 8 276 DOCUMENTO: PAG-000001\n"));
        assertTrue(job, job.contains("T 0 3 8 339 CLIENTE: E000000123 -- COLMADO LA ESQUINA\n"));
        // The table label: two rows, 30 dots apart, so 3 + 60 + 40 dots tall.
        assertTrue(job, job.contains("PRINT\n! 0 200 200 103 1\n"));
        assertTrue(job, job.contains("T 0 2 20 3 FAC-000901\n"));
        assertTrue(job, job.contains("T 0 2 395 3 " + java.text.NumberFormat.getCurrencyInstance().format(1000) + "\n"));
        // The second row sits at y 33, 30 dots below the first row at y 3.
        assertTrue(job, job.contains("T 0 2 20 33 FAC-000917\n"));
        assertTrue(job, job.contains("T 0 2 491 33 " + java.text.NumberFormat.getCurrencyInstance().format(300) + "\n"));
        // FAC-000950 received no amount, so it does not appear on the receipt.
        assertFalse(job, job.contains("FAC-000950"));
    }

    @Test
    public void historyListsThePaymentsNewestFirstAndReprintsOne() throws IOException {
        PrincipalMenu menu = logIn();
        usePrinterType(menu, "Generic-58mm");
        // Both payments are posted directly to the server without the Payment screen, numbered
        // PAG-000001 and PAG-000002.
        PrincipalMenuTest.registerPayment(menu);
        PrincipalMenuTest.registerPayment(menu, "300.0", "{FAC-000917}", "{300.0}");

        PrincipalMenuTest.openEntry(menu, "Historial de cobros");
        Last10PaymentActivity history = nextActivity(menu, Last10PaymentActivity.class);
        ListView list = history.findViewById(R.id.last10PaymentList);
        // The wait requires both the adapter and two laid-out rows before the children are read.
        waitUntil("the payments to list", () -> list.getAdapter() != null && list.getChildCount() == 2);
        // The newest payment, PAG-000002, comes first.
        assertEquals("PAG-000002", ((TextView) list.getChildAt(0).findViewById(R.id.textViewPaymentListDocumentNo)).getText().toString());
        assertEquals("PAG-000001", ((TextView) list.getChildAt(1).findViewById(R.id.textViewPaymentListDocumentNo)).getText().toString());
        assertEquals(java.text.NumberFormat.getCurrencyInstance().format(1200),
                ((TextView) list.getChildAt(1).findViewById(R.id.textViewPaymentListAmount)).getText().toString());
        assertEquals("Colmado La Esquina", ((TextView) list.getChildAt(1).findViewById(R.id.textViewPaymentListCustomerDescription)).getText().toString());

        TicketReader reader = new TicketReader();
        // Reprinting the older payment from its row prints a receipt marked as a copy.
        list.getChildAt(1).findViewById(R.id.imageButtonPaymentListPrint).performClick();
        String ticket = reader.awaitTicket("Fin del documento");
        assertTrue(ticket, ticket.contains("RECIBO DE PAGO (COPIA)"));
        assertTrue(ticket, ticket.contains("DOCUMENTO: PAG-000001"));
        assertTrue(ticket, ticket.contains("Balance nuevo:" + money(600)));
    }

    @Test
    public void emptyAmountIsRefused() {
        Payment payment = openPayment("Generic-58mm");
        searchCustomer(payment, "123", 3);
        payment.findViewById(R.id.buttonRegisterPayment).performClick();
        // Running the main looper's pending work lets the validation toast be posted before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("El campo Monto no puede estar vacío", ShadowToast.getTextOfLatestToast());
    }
}
