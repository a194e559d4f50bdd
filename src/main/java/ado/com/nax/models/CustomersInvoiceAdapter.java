/*
 * Shows a customer's outstanding documents as list rows, where the user picks which documents a
 * payment covers and how much to apply to each. Each row shows the document number, the posting
 * date and both amounts. Its checkbox and amount box write straight back into that row's
 * CustomerOustandingDocuments object, so the list itself holds the selection. Each call binds new
 * listeners to the document now shown.
 */
package ado.com.nax.models;

import ado.com.nax.nax_cloud.R;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class CustomersInvoiceAdapter extends ArrayAdapter<CustomerOustandingDocuments> {

    public CustomersInvoiceAdapter(Context context, int textViewResourceId,List<CustomerOustandingDocuments> documents) {
        super(context, textViewResourceId, documents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Formats amounts with the device locale's currency format.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
        View v = convertView;

        CustomerOustandingDocuments document = getItem(position);

        if(v == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.outstanding_document_list,parent,false);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(document.getPosting_date());

        // Builds year-month-day with no zero padding; Calendar months count from zero, so month
        // index 2 prints as 3.
        String dateString = String.valueOf(calendar.get(Calendar.YEAR)) + "-"+String.valueOf(calendar.get(Calendar.MONTH) + 1)+"-"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        //text view labels
        TextView textViewDocumentNo = v.findViewById(R.id.textViewDocumentNo);
        TextView textViewDate = v.findViewById(R.id.textViewDocumentDate);
        TextView textViewOriginalAmount = v.findViewById(R.id.textViewOriginalAmount);
        TextView textViewRemainingAmount = v.findViewById(R.id.textViewRemainingAmount);
        CheckBox checkBoxInclude = v.findViewById(R.id.checkBoxInclude);
        EditText editTextPaymentInvoiceAmount = v.findViewById(R.id.editTextApplyingAmountOnPayment);
        // A recycled row still has the watcher of the document it showed before; it goes first,
        // so that filling the row below writes nothing back.
        editTextPaymentInvoiceAmount.removeTextChangedListener((TextWatcher) editTextPaymentInvoiceAmount.getTag());

        //Add values to the labels
        checkBoxInclude.setChecked(document.getIncluded());
        // The amount box can be edited only while the document is included.
        editTextPaymentInvoiceAmount.setEnabled(document.getIncluded());
        textViewDocumentNo.setText(document.getDocument_no());
        textViewDate.setText(dateString);
        textViewOriginalAmount.setText(currencyFormatter.format(document.getInitial_amount()));
        textViewRemainingAmount.setText(currencyFormatter.format(document.getOutstanding_amount()));
        editTextPaymentInvoiceAmount.setText(document.getAmount_to_apply().toString());

        // The check state and the typed amount are written back to the document, which is what
        // the payment applies; an amount that is not a number applies nothing.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable amount) {
                try {
                    document.setAmount_to_apply(Double.parseDouble(amount.toString()));
                } catch (NumberFormatException e) {
                    document.setAmount_to_apply(0.0);
                }
            }
        };
        // The watcher is kept in the view's tag so that the next call reusing this row can find it
        // and remove it.
        editTextPaymentInvoiceAmount.addTextChangedListener(amountWatcher);
        editTextPaymentInvoiceAmount.setTag(amountWatcher);
        // setOnClickListener replaces the listener from the row's previous document, so the
        // checkbox needs no removal step.
        checkBoxInclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the new check state, then enables or disables the amount box to match;
                // unchecking leaves amount_to_apply as it was.
                document.setIncluded(checkBoxInclude.isChecked());
                if(checkBoxInclude.isChecked()){
                    editTextPaymentInvoiceAmount.setEnabled(true);
                }else{
                    editTextPaymentInvoiceAmount.setEnabled(false);
                }

            }
        });


        return v;

    }


}
