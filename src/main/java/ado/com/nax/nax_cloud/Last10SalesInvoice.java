/*
 * Lists recent sales invoices fetched from the server, and each row can reprint its ticket through
 * SalesInvoiceAdapter. searchLast10Invoice requests the data on a background thread, maps the JSON
 * array to FullSalesInvoice objects with Jackson, and sets the adapter on the UI thread. A null or
 * empty response gives an empty list. An IOException is only logged, and no adapter is set.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.models.FullSalesInvoice;
import ado.com.nax.models.SalesInvoiceAdapter;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Last10SalesInvoice extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last10_sales_invoice);
        getSupportActionBar();
        searchLast10Invoice();
    }

    void searchLast10Invoice(){
        Thread last10Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FullSalesInvoice> salesInvoiceList = new ArrayList<>();

                    // The relative path is passed as written. The request runs here, off the UI
                    // thread, because network calls are barred on the main thread.
                    String response = OkHttpHandler.get("Sales/Las10Invoice", Last10SalesInvoice.this);

                    if (response != null && !response.isEmpty()) {
                        ObjectMapper objectMapper = new ObjectMapper();

                        salesInvoiceList = objectMapper.readValue(response, objectMapper.getTypeFactory().constructCollectionType(List.class, FullSalesInvoice.class));

                        // The resource id 0 is never used, since SalesInvoiceAdapter.getView
                        // inflates its own row layout. The activity is passed as the context
                        // because reprinting casts it to Activity.
                        final SalesInvoiceAdapter adapter = new SalesInvoiceAdapter(Last10SalesInvoice.this, 0, salesInvoiceList);

                        final ListView listView = findViewById(R.id.last10SalesInvoiceList);

                        // The adapter is attached on the UI thread, since views may only be
                        // changed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });


                    } else {
                        final SalesInvoiceAdapter adapter = new SalesInvoiceAdapter(Last10SalesInvoice.this, 0, salesInvoiceList);
                        final ListView listView = findViewById(R.id.last10SalesInvoiceList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        last10Thread.start();
    }
}
