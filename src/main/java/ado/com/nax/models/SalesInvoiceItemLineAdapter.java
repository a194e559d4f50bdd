/*
 * Shows each invoice Item as a row with its number, description, price with VAT, quantity and line
 * total, plus a delete button. Deleting a line removes it from the adapter's list and then asks
 * the hosting SalesInvoiceActivity to recompute the invoice total. For that reason the adapter
 * must be built with that activity as its context.
 */
package ado.com.nax.models;

import ado.com.nax.nax_cloud.R;
import ado.com.nax.nax_cloud.SalesInvoiceActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class SalesInvoiceItemLineAdapter extends ArrayAdapter<Item> {

    public SalesInvoiceItemLineAdapter(Context context, int resource, List<Item> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        NumberFormat format_currency = NumberFormat.getCurrencyInstance();
        DecimalFormat amount_format = new DecimalFormat("#,###.##");
        final Item itemLine = getItem(position);
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.sales_invoice_item_layout, parent, false);
        }

        TextView itemNo = contentView.findViewById(R.id.textViewSalesInvoiceItemListItemNo);
        TextView item_description = contentView.findViewById(R.id.textViewSalesInvoiceItemListItemDescription);
        TextView price = contentView.findViewById(R.id.textViewSalesInvoiceItemListItemPrice);
        TextView quantityTxt = contentView.findViewById(R.id.textViewSalesInvoiceItemListItemQuantity);
        TextView lineTotal = contentView.findViewById(R.id.textViewSalesInvoiceItemListItemLineTotal);
        ImageButton deleteItemBtn = contentView.findViewById(R.id.textViewSalesInvoiceItemListDeleteButton);

        // Runs on every bind, before the getters are read, so the line total shown is computed
        // from the item as it stands at bind time.
        itemLine.calculateTotal();
        itemNo.setText(itemLine.getId());
        item_description.setText(itemLine.getDescription());
        price.setText(format_currency.format(itemLine.getPriceIncludingVAT()));
        // Quantity uses grouping and up to two decimals, so 3.0 shows as 3.
        quantityTxt.setText(amount_format.format(itemLine.getQuantity()));
        lineTotal.setText(format_currency.format((itemLine.getLineTotalIncludingVat())));

        deleteItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter.remove drops the item and refreshes the list. The activity's total
                // is recalculated only after this removal.
                remove(itemLine);
                ((SalesInvoiceActivity)getContext()).calculateTotal();
            }
        });

        return contentView;
    }
}
