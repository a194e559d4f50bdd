/*
 * Lists registered customer payments and lets the user reprint a receipt for any of them on a 58
 * mm ticket printer. Each row shows the payment's number, posting date, amount and customer. Its
 * print button calls reprintTicket, which runs printGeneric58MMTicket on a new thread. The ticket
 * combines the payment with the shared company details, the logo and the logged-in user's
 * description. A loading dialog is shown on the UI thread while printing and is dismissed on both
 * the success path and the path where the printer did not open.
 */
package ado.com.nax.models;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.nax_cloud.LoadingDialog;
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

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomersPaymentAdapter extends ArrayAdapter<CustomerPaymentInBox> {

    public CustomersPaymentAdapter(Context context, int textViewResourceId,List<CustomerPaymentInBox> payments) {
        super(context, textViewResourceId, payments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Uses the device locale's currency format for the amount column.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
        View v = convertView;

        CustomerPaymentInBox customerPayment = getItem(position);

        if(v == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.registeredpaymentlayout,parent,false);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(customerPayment.getPostingDate());

        // Same unpadded year-month-day text as the invoice rows, with the zero-based month raised
        // by one.
        String dateString = String.valueOf(calendar.get(Calendar.YEAR)) + "-"+String.valueOf(calendar.get(Calendar.MONTH) + 1)+"-"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        //text view labels
        TextView textViewDocumentNo = v.findViewById(R.id.textViewPaymentListDocumentNo);
        TextView textViewDate = v.findViewById(R.id.textViewPaymentListDate);
        TextView textViewAmount = v.findViewById(R.id.textViewPaymentListAmount);
        TextView textViewCustomerDescription = v.findViewById(R.id.textViewPaymentListCustomerDescription);
        ImageButton imageButtonPrint = v.findViewById(R.id.imageButtonPaymentListPrint);

        //Add values to the labels
        textViewDocumentNo.setText(customerPayment.getId());
        textViewDate.setText(dateString);
        textViewAmount.setText(currencyFormatter.format(customerPayment.getAmount()));
        textViewCustomerDescription.setText(customerPayment.getCustomerDescription());

        // A new listener on each call replaces the one a reused row had, so the button prints the
        // payment the row now shows.
        imageButtonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v.getContext() must be an Activity, because printGeneric58MMTicket casts it to
                // one to show its dialog.
                reprintTicket(customerPayment,v.getContext());
            }
        });

        return v;

    }


    /**
     * Returns at once while printing happens on a new thread; each press starts another thread, so
     * two quick presses start two print runs.
     */
    public void reprintTicket(final CustomerPaymentInBox paymentInfo, final Context contex){

        final Thread thread = new Thread(){
            @Override
            public void run() {

                printGeneric58MMTicket(paymentInfo,contex);
            }
        };

        thread.start();

    }


    /**
     * Sends one receipt in a fixed order: company header, title, who printed it and when, the
     * payment's details, the balance summary and the end marker. It runs on reprintTicket's
     * background thread, so it shows and dismisses the dialog only through runOnUiThread.
     */
    void printGeneric58MMTicket(CustomerPaymentInBox paymentInfo, Context contex){

        // Both patterns come from string resources, so the printed date formats follow the app's
        // resources.
        SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat(contex.getString(R.string.date_time_formatter));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(contex.getString(R.string.date_formatter));
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();

        GenericPrinterService printerService = new GenericPrinterService();

        final Activity activity = (Activity) contex;
        final LoadingDialog loadingDialog = new LoadingDialog(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.showDialog();
            }
        });

        // If isOpen is still false after openPrinter, the dialog is dismissed and the method
        // returns before init, so nothing is printed.
        printerService.openPrinter(contex);

        if(!printerService.isOpen){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dissmisDialog();
                }
            });
            return;

        }

        printerService.init();

        // Each block sets its own alignment and style before its lines; setTextNormal follows the
        // bold, double-height title.
        printerService.setTextAlignCenter();
        printerService.printPhoto(contex,CompanyPictures.getCompanyLogo());
        printerService.setTextNormal();
        printerService.setTextAlignCenter();
        printerService.lineBreak();
        printerService.printLn(CompanyInformationService.getMotto().toUpperCase());
        printerService.printLn(contex.getString(R.string.vat_registration_no).toUpperCase()+ ":"+CompanyInformationService.getVatRegistrationNO());

        printerService.setTextAlignCenter();
        printerService.printLn("TEL: "+CompanyInformationService.getPhoneNumber()+" & "+CompanyInformationService.getPhoneNumber2());
        printerService.printLn(CompanyInformationService.getAddress().toUpperCase());
        printerService.setTextAlignLeft();
        printerService.printLn("Email:"+CompanyInformationService.getEmail());
        // The website is lower-cased, while the motto and address above are upper-cased.
        printerService.printLn("Web:"+CompanyInformationService.getWebsite().toLowerCase());

        printerService.printSeparatorLine58MM();

        printerService.setTextTypeBold();
        printerService.setTextSize2H();
        printerService.setTextAlignCenter();
        printerService.printLn(contex.getString(R.string.CustomerPaymentReceiptCopy).toUpperCase());

        printerService.setTextNormal();

        printerService.printSeparatorLine58MM();

        printerService.setTextAlignLeft();
        printerService.printLn(contex.getString(R.string.printed_by).toUpperCase()+":"+ LoggedUserInformationService.getDescription());
        // The time printed is when this reprint runs, not the payment's posting date, which is
        // printed below.
        printerService.printLn(contex.getString(R.string.time)+":"+simpleDateTimeFormat.format(new Date()));

        printerService.setTextAlignLeft();
        printerService.setTextTypeBold();
        printerService.printLn(contex.getString(R.string.document_no).toUpperCase()+": "+paymentInfo.getId());
        printerService.setTextNormal();
        printerService.printLn(contex.getString(R.string.posting_date).toUpperCase()+": "+simpleDateFormat.format(paymentInfo.getPostingDate()));
        printerService.printLn(contex.getString(R.string.customer).toUpperCase()+": "+paymentInfo.getCustomerID().toUpperCase());
        printerService.printLn(paymentInfo.getCustomerDescription().toUpperCase());

        printerService.lineBreak();

        // The amount and the currency code share one line, two spaces apart.
        printerService.printLn(contex.getString(R.string.amount).toUpperCase()+":"+ currencyFormatter.format(paymentInfo.getAmount()).toUpperCase() +"  "+
            contex.getString(R.string.currency).toUpperCase()+":"+paymentInfo.getCurrencyCode());

        printerService.setTextTypeBold();

        printerService.printSeparatorLine58MM();

        printerService.printLn(contex.getString(R.string.before_payment)+":"+ currencyFormatter.format(paymentInfo.getAmountBeforeTransactionInLocalCurrency()));
        printerService.printLn(contex.getString(R.string.payment_amount)+":"+currencyFormatter.format(paymentInfo.getAmount()).toUpperCase());

        // The new balance is the balance before the payment minus the amount paid, both unboxed to
        // double; for example, 500.00 before and 120.00 paid prints 380.00 in the local currency
        // format.
        printerService.printLn(contex.getString(R.string.new_balance)+":"+currencyFormatter.format( paymentInfo.getAmountBeforeTransactionInLocalCurrency().doubleValue() - paymentInfo.getAmount().doubleValue()).toUpperCase());

        printerService.printSeparatorLine58MM();

        printerService.setTextNormal();

        printerService.setTextAlignCenter();
        printerService.printLn(contex.getString(R.string.end_of_document));

        printerService.printSeparatorLine58MM();

        printerService.lineBreak(3);

        printerService.closePrinter();

        // Dismissed only after closePrinter returns, so the dialog stays up for the whole print.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dissmisDialog();
            }
        });

    }


}
