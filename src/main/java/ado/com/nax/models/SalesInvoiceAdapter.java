/*
 * Binds each FullSalesInvoice to a row of the registeredpaymentlayout view and lets the user
 * reprint a copy of it on a 58 mm receipt printer. getView fills the row's document number, date,
 * currency total and customer text, and wires the row's print button to reprintTicket.
 * reprintTicket starts a new thread, where printGeneric58MMTicket opens the printer, writes the
 * company header, invoice details, item lines and totals, then closes it. The loading dialog is
 * shown and dismissed through runOnUiThread because the print thread may not touch views directly.
 */
package ado.com.nax.models;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.nax_cloud.LoadingDialog;
import ado.com.nax.nax_cloud.Notifications;
import ado.com.nax.nax_cloud.R;
import ado.com.nax.nax_cloud_hardware_access.GenericPrinterService;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SalesInvoiceAdapter extends ArrayAdapter<FullSalesInvoice> {
    public SalesInvoiceAdapter(Context context, int textViewResourceId, List<FullSalesInvoice> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new currency formatter is made for each row from the device's default locale, so the
        // symbol and separators follow the phone's settings.
        NumberFormat format_currency = NumberFormat.getCurrencyInstance();
        final FullSalesInvoice salesInvoice = getItem(position);
        // Android passes a recycled row here when it can. Inflating only on null keeps scrolling
        // cheap, and every field below is overwritten, so no values from an earlier invoice
        // remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.registeredpaymentlayout, parent, false);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(salesInvoice.getDate());
        // Calendar.MONTH counts from zero, hence the +1. The parts are not zero-padded, so month
        // index 2 and day 5 end the string as "-3-5".
        String dateFormatted = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf(cal.get(Calendar.DATE));


        TextView salesInvoiceList_documentNo = convertView.findViewById(R.id.textViewPaymentListDocumentNo);
        TextView salesInvoiceList_date = convertView.findViewById(R.id.textViewPaymentListDate);
        TextView salesInvoiceList_amount = convertView.findViewById(R.id.textViewPaymentListAmount);
        TextView salesInvoiceList_customerDescription = convertView.findViewById(R.id.textViewPaymentListCustomerDescription);


        ImageButton rePrintTicketBtn = convertView.findViewById(R.id.imageButtonPaymentListPrint);

        salesInvoiceList_documentNo.setText(salesInvoice.getId());
        salesInvoiceList_date.setText(dateFormatted);
        salesInvoiceList_amount.setText(format_currency.format(salesInvoice.getTotalAmountIncludingVAT()));
        salesInvoiceList_customerDescription.setText(salesInvoice.getCustomer().getDescription());

        // The listener is replaced on every bind so that a recycled row's button prints the
        // invoice now at this position, not the one the row showed before.
        rePrintTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reprintTicket(salesInvoice, v.getContext());
            }
        });


        return convertView;
    }

    /**
     * Returns at once, so the UI thread does not block while the printer connects and writes. The
     * context must be an Activity, because printGeneric58MMTicket casts it.
     */
    public void reprintTicket(final FullSalesInvoice salesInvoiceInfo, final Context context) {
        Thread printerThread = new Thread() {
            public void run() {
                printGeneric58MMTicket(salesInvoiceInfo, context);
            }
        };
        printerThread.start();

    }

    void printGeneric58MMTicket(final FullSalesInvoice invoice, final Context context) {
        // Both patterns come from string resources, so the printed date layout can differ per
        // language.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_formatter));
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_formatter));
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        // Quantities print with grouping and at most two decimals, without trailing zeros: 1234.5
        // gives 1,234.5 and 2.0 gives 2.
        DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
        GenericPrinterService printerService = new GenericPrinterService();

        // The Activity is needed both for runOnUiThread and to own the progress dialog.
        final Activity activity = (Activity) context;
        final LoadingDialog dialog = new LoadingDialog(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.showDialog();
            }
        });
        printerService.openPrinter(context);
        // If opening fails, the dialog is dismissed, an error notification is shown, and the
        // method returns before init, so nothing is sent to the printer.
        if (!printerService.isOpen) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dissmisDialog();
                    Notifications.showInfoNotification(context.getString(R.string.error), context.getString(R.string.message_printer_connection_error), context);
                }
            });
            return;
        }

        // init must follow a successful open and come before any print or style command.
        printerService.init();

        //print logo
        printerService.setTextAlignCenter();
        // The centre alignment set just before places the logo. setTextNormal then resets styling
        // before the text header.
        printerService.printPhoto(context, CompanyPictures.getCompanyLogo());
        printerService.setTextNormal();

        printerService.setTextAlignCenter();
        printerService.lineBreak();
        printerService.printLn(CompanyInformationService.getMotto().toUpperCase());
        printerService.printLn(context.getString(R.string.vat_registration_no).toUpperCase() + ":" + CompanyInformationService.getVatRegistrationNO());
        printerService.setTextAlignCenter();
        printerService.printLn("TEL: " + CompanyInformationService.getPhoneNumber() + " & " + CompanyInformationService.getPhoneNumber2());
        printerService.printLn(CompanyInformationService.getAddress().toUpperCase());
        printerService.setTextAlignLeft();
        printerService.printLn("Email:" + CompanyInformationService.getEmail());
        printerService.printLn("Web:" + CompanyInformationService.getWebsite().toLowerCase());
        printerService.printSeparatorLine58MM();

        // Style commands stay in effect until changed, so each bold or double-height section is
        // followed by setTextNormal.
        printerService.setTextTypeBold();
        printerService.setTextSize2H();
        printerService.setTextAlignCenter();
        printerService.printLn(context.getString(R.string.sales_invoice_copy).toUpperCase());
        printerService.setTextNormal();

        printerService.printSeparatorLine58MM();
        printerService.setTextAlignLeft();
        printerService.printLn(context.getString(R.string.printed_by).toUpperCase() + ":" + LoggedUserInformationService.getDescription());
        printerService.printLn(context.getString(R.string.time) + ":" + dateTimeFormat.format(invoice.getDate()));
        printerService.setTextAlignLeft();
        printerService.setTextTypeBold();
        printerService.printLn(context.getString(R.string.document_no).toUpperCase() + ": " + invoice.getId());
        printerService.setTextNormal();
        printerService.printLn(context.getString(R.string.posting_date).toUpperCase() + ": " + dateFormat.format(invoice.getDate()));
        printerService.setTextTypeBold();
        printerService.printLn(context.getString(R.string.NCF).toUpperCase() + ": " + invoice.getNcf());
        printerService.setTextNormal();
        printerService.printLn(context.getString(R.string.ncf_due_date).toUpperCase() + ": " + dateFormat.format(invoice.getNcfDueDate()));
        printerService.printLn(context.getString(R.string.customer).toUpperCase() + ": " + invoice.getCustomer().getId().toUpperCase());
        printerService.printLn(invoice.getCustomer().getDescription().toUpperCase());
        printerService.lineBreak();
        printerService.printLn(context.getString(R.string.payment_term).toUpperCase() + ":" + invoice.getPaymentTerm().toUpperCase());
        printerService.printLn(context.getString(R.string.currency).toUpperCase() + ":" + invoice.getCurrencyCode());
        printerService.printSeparatorLine58MM();

        printerService.printSeparatorLine58MM();

        // Each item takes three lines: id and unit, then description, then quantity, unit price
        // with VAT and line total with VAT, followed by a separator.
        for (Item item : invoice.getItems()){
            printerService.printLn(item.getId() + " - " + item.getUnitOfMeasureDescription());
            printerService.printLn(item.getDescription());
            printerService.printLn(decimalFormat.format(item.getQuantity()) + "  -  " + numberFormat.format(item.getPriceIncludingVAT()) + "  -  " + numberFormat.format(item.getLineTotalIncludingVat()));
            printerService.printSeparatorLine58MM();
        }

        printerService.printSeparatorLine58MM();

        printerService.printSeparatorLine58MM();

        printerService.lineBreak();

        printerService.setTextAlignRight();

        printerService.printLn(context.getString(R.string.subtotal).toUpperCase() + ":" + numberFormat.format(invoice.getTotalAmountExcludingVAT()).toUpperCase());
        printerService.printLn(context.getString(R.string.vat) + ":" + numberFormat.format(invoice.getVatAmount()));
        // This bold setting also covers the separator below, until setTextNormal resets it.
        printerService.setTextTypeBold();
        printerService.printLn(context.getString(R.string.total) + ":" + numberFormat.format(invoice.getTotalAmountIncludingVAT()));
        printerService.printSeparatorLine58MM();
        printerService.setTextNormal();
        printerService.setTextAlignCenter();
        printerService.printLn(context.getString(R.string.end_of_document));

        printerService.printSeparatorLine58MM();
        // Three extra line feeds advance the paper past the end-of-document text before the
        // connection is closed.
        printerService.lineBreak(3);
        printerService.closePrinter();

        // The dialog is dismissed only after closePrinter returns, so it stays up for the whole
        // print.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dissmisDialog();
            }
        });
    }

}
