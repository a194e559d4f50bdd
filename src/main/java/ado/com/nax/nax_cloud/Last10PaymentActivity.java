/*
 * Shows recent customer payments for the logged-in user's entity in a list. onCreate sets the
 * layout and starts searchLast10Payment. That method fetches JSON on a background thread, maps it
 * to CustomerPaymentInBox objects with Jackson, and hands a CustomersPaymentAdapter to the list
 * view on the UI thread. Any menu action opens PrincipalMenu.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.models.CustomerPaymentInBox;
import ado.com.nax.models.CustomersPaymentAdapter;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Last10PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last10_payment);
        getSupportActionBar();
        searchLast10Payment();
    }

    void searchLast10Payment() {
        Thread last10Thread = new Thread() {
            public void run() {


                try {
                    List<CustomerPaymentInBox> customerPaymentInBoxList = new ArrayList<>();

                    // The logged-in user's entity ID scopes the request to that entity.
                    String url = "FinancialManagement/Receivables/Last10CustomerPaymentInBox?entityID=" + LoggedUserInformationService.getEntityID();

                    // The call runs off the UI thread because Android forbids network access on
                    // the main thread.
                    String response = OkHttpHandler.get(url, Last10PaymentActivity.this);

                    // A null or empty body still installs an adapter, over an empty list, so the
                    // screen shows an empty list rather than no adapter at all.
                    if (response != null && response.isEmpty() == false) {

                        ObjectMapper objectMapper = new ObjectMapper();

                        // The type factory builds a List<CustomerPaymentInBox> type, so Jackson
                        // maps each array element to that class instead of to a generic map.
                        customerPaymentInBoxList = objectMapper.readValue(response, objectMapper.getTypeFactory().constructCollectionType(List.class, CustomerPaymentInBox.class));

                        final CustomersPaymentAdapter adapter = new CustomersPaymentAdapter(Last10PaymentActivity.this, 0, customerPaymentInBoxList);

                        final ListView listView = findViewById(R.id.last10PaymentList);
                        // setAdapter touches the view hierarchy, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });


                    } else {
                        final CustomersPaymentAdapter adapter = new CustomersPaymentAdapter(Last10PaymentActivity.this, 0, customerPaymentInBoxList);
                        final ListView listView = findViewById(R.id.last10PaymentList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Both network and JSON mapping failures arrive as IOException. They are only
                    // logged, and the list is left without an adapter.
                    e.printStackTrace();
                }

            }

        };

        last10Thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens PrincipalMenu. Returning true marks the event as handled.
        Intent intent = new Intent(getApplicationContext(), PrincipalMenu.class);
        startActivityForResult(intent, 0);
        return true;
    }
}
