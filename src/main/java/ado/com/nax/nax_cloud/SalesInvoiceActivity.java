/*
 * Builds a sales invoice on an Android screen and then posts it to a server. The customer and item
 * lookups each run on their own worker thread, which calls the server, parses the JSON with
 * Jackson and posts view updates back to the UI thread. When an item is found, it fills the store
 * and unit-of-measure spinners. Choosing a unit fetches a price and asks the user to confirm it.
 * Adding the item appends it to the invoice's item list, which the list view's adapter shares.
 * Registering posts the whole invoice, swaps in the server's copy and prints it twice. A price
 * lookup needs a customer ID, so the customer search must finish before a unit is chosen.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.models.Customer;
import ado.com.nax.models.FullSalesInvoice;
import ado.com.nax.models.Item;
import ado.com.nax.models.ItemStores;
import ado.com.nax.models.ItemUnitOfMeasure;
import ado.com.nax.models.SalesInvoiceItemLineAdapter;
import ado.com.nax.models.TotalDiscount;
import ado.com.nax.nax_cloud_hardware_access.GenericPrinterService;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker threads started by the lookup methods write several of these fields, and UI callbacks
 * read them. No field here is guarded by a lock.
 */
public class SalesInvoiceActivity  extends AppCompatActivity {

    /**
     * The invoice being built. Its item list is the same list object the line adapter displays.
     * After a successful registration, the whole object is replaced by the server's reply.
     */
    FullSalesInvoice salesInvoice = new FullSalesInvoice();
    /**
     * Holds the customer's whole-invoice discount offer, or null when there is none. A worker
     * thread sets it, and addItem copies it onto each new line.
     */
    TotalDiscount totalDiscountPromotion;

    TextView salesInvoiceTotal;
    /**
     * Formats amounts in the default locale's currency style, both in the total label and in the
     * item description.
     */
    NumberFormat formatter = NumberFormat.getCurrencyInstance();

    Button bntSearchCustomer, bntSearcItem,bntAddItem,bntRegisterSalesInvoice,bntExit;

    /**
     * The line currently being put together. The spinner listeners write its store and unit into
     * it, searchItem replaces it, and addItem hands it to the invoice and then starts a fresh one.
     */
    Item selectedItem = new Item();

    TextInputEditText textCustomerID,textItemCode,textItemQuantity;
    TextView textViewCustomerDescription,textViewItemDescription;

    /**
     * Each item search replaces these adapters, and addItem clears them.
     */
    Spinner spinnerUOM,spinnerItemStore;

    ListView itemListView;

    SalesInvoiceItemLineAdapter linesAdapter ;


    /**
     * Binds the views and wires the buttons, the spinners and the long-press viewer. The item list
     * must exist before the adapter is built on it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_invoice);

        textCustomerID = findViewById(R.id.editTextSalesInvoiceCustomerCode);
        bntSearchCustomer = findViewById(R.id.buttonSalesInvoiceSearchCustomer);
        textViewCustomerDescription = findViewById(R.id.textViewSalesInvoiceCustomerDescription);
        textItemCode = findViewById(R.id.editTextSalesInvoiceItemCode);
        textViewItemDescription = findViewById(R.id.textViewSalesInvoiceItemDescription);
        bntSearcItem = findViewById(R.id.buttonSalesInvoiceSearchItem);
        spinnerUOM = findViewById(R.id.spinnerSalesInvoiceUnitOfMeasure);
        spinnerItemStore = findViewById(R.id.spinnerSalesInvoiceItemStore);
        textItemQuantity = findViewById(R.id.editTextSalesInvoiceItemQuantity);
        bntAddItem = findViewById(R.id.buttonSalesInvoiceAddItem);
        itemListView = findViewById(R.id.ListViewSalesInvoiceLine);
        bntRegisterSalesInvoice = findViewById(R.id.buttonRegisterSalesInvoice);
        bntExit = findViewById(R.id.buttonExitSalesInvoice);
        salesInvoiceTotal = findViewById(R.id.textviewSalesInvoiceTotalAmount);

        //init
        salesInvoice.setItems(new ArrayList<Item>());

        // The adapter wraps the invoice's own list, so adding to that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        linesAdapter = new SalesInvoiceItemLineAdapter(this,0,salesInvoice.getItems());
        itemListView.setAdapter(linesAdapter);

        bntSearchCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Pads a short code to 10 characters: an "E", then zeros, then the typed text.
                    // For "123" (length 3), the loop runs for i = 2..7 and adds six zeros, giving
                    // "E000000123". A code of 10 or more characters is left alone.
                    if (textCustomerID.length() != 10) {
                        String newCustomerID = "E";
                        for (int i = 2; i<=(10 - textCustomerID.length()); i++){
                            newCustomerID +=  "0";
                        }
                        newCustomerID +=  textCustomerID.getText().toString();
                        textCustomerID.setText(newCustomerID);
                    }
                    // The customer lookup and the offer lookup each start their own thread, so
                    // their replies can arrive in either order.
                    textItemCode.requestFocus();
                    searchCustomer();
                    searchTotalDiscountOffers();
                 }
       });

        bntSearcItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same padding with a two-letter prefix. For "45", i runs from 3 to 8 and adds
                // six zeros, giving "AR00000045".
                if (textItemCode.length() != 10) {
                    String newItemCode = "AR";
                    for (int i = 3; i<=(10 - textItemCode.length()); i++){
                        newItemCode +=  "0";
                    }
                    newItemCode +=  textItemCode.getText().toString();
                    textItemCode.setText(newItemCode);
                }
                searchItem();

            }
        });

        bntAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItem();
            }
        });

        spinnerItemStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The adapter holds ItemStores objects built by updateWarehouses. The store ID and
                // its description both go into the current line.
                selectedItem.setItemStore(((ItemStores) spinnerItemStore.getAdapter().getItem(i)).getStoreID());
                selectedItem.setItemStoreDescription(((ItemStores) spinnerItemStore.getAdapter().getItem(i)).getStore());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each unit choice is written into the current line and then starts a new price lookup,
        // which in turn opens the price dialog.
        spinnerUOM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Get select item
                selectedItem.setUnitOfMeasureCode(((ItemUnitOfMeasure)spinnerUOM.getAdapter().getItem(i)).getUnitOfMeasureID());
                selectedItem.setUnitOfMeasureDescription(((ItemUnitOfMeasure)spinnerUOM.getAdapter().getItem(i)).getUnitOfMeasure());


                // Called after the unit fields are set. The price lookup reads the unit from the
                // spinner's selection.
                updateSelectedItemPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bntRegisterSalesInvoice.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View view) {

                 register();

             }
        });



        bntExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen. Nothing that has not been registered is kept.
                SalesInvoiceActivity.this.finish();
            }
        });
        // add a custom layout
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once. The same view and dialog are reused on every long press.
        final View promptView = inflater.inflate(R.layout.items_list_watcher, null);


        // create dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(promptView);

        // add button
        builder.setPositiveButton(R.string.ok, null);

        final Dialog dialog = builder.create();
        // A long press shows the same line adapter in a larger list inside the dialog, so both
        // lists show one item list.
        itemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                ListView lv = promptView.findViewById(R.id.ListViewItemWatcher);
                lv.setAdapter(linesAdapter);

                // Show the dialog
                dialog.show();

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });


    }


    /**
     * Looks up the customer by the code in the field and fills the invoice's customer. It pairs
     * with searchTotalDiscountOffers, which is started right after it.
     */
    private void searchCustomer(){

        // Checked on the UI thread first, so an empty field starts no thread at all.
        if (Validate.validateAndNotifyEmptyFiel(textCustomerID)) return;

        Thread thread = new Thread() {
            @Override
            public void run() {
        try{

                // A blank customer goes in first and its description is shown, so a failed or
                // empty lookup leaves no earlier customer in place. register then refuses to go on
                // without a customer ID.
                salesInvoice.setCustomer(new Customer());

                runOnUiThread(new Runnable() {
                    public void run() {
                        textViewCustomerDescription.setText(salesInvoice.getCustomer().getDescription());
                    }
                });

                if (Validate.validateAndNotifyEmptyFiel(textCustomerID)) return;

                if ( textCustomerID.getText() == null) return;
                else {
                    if (textCustomerID.getText().toString().isEmpty()) return;
                }

                // The uppercasing is posted to the UI thread, while the request below reads the
                // field from this worker thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        textCustomerID.setText(textCustomerID.getText().toString().toUpperCase());
                    }
                });



                String information = OkHttpHandler.get("Generals/Customers?customerID=" + textCustomerID.getText() + "&localeCode=" + MainActivity.getSystemLocale(),SalesInvoiceActivity.this);


                // An empty reply leaves the blank customer in place.
                if (information == null || information.isEmpty()) return;
                else {
                    ObjectMapper mapper = new ObjectMapper();

                    // Only the fields listed below are copied from the parsed reply into the
                    // invoice's existing customer object.
                    Customer newCustomer = mapper.readValue(information, Customer.class);

                    salesInvoice.getCustomer().setId(newCustomer.getId());
                    salesInvoice.getCustomer().setDescription(newCustomer.getDescription());
                    salesInvoice.getCustomer().setCredit_limit(newCustomer.getCredit_limit());
                    salesInvoice.getCustomer().setPayment_method(newCustomer.getPayment_method());
                    salesInvoice.getCustomer().setPayment_term(newCustomer.getPayment_term());
                    salesInvoice.getCustomer().setPrice_group(newCustomer.getPrice_group());
                    salesInvoice.getCustomer().setPriceGroupId(newCustomer.getPriceGroupId());
                    salesInvoice.getCustomer().setDiscountGroups(newCustomer.getDiscountGroups());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            textViewCustomerDescription.setText(salesInvoice.getCustomer().getDescription());
                        }
                    });
                }
            } catch (IOException e) {
                // Jackson's parse errors are IOExceptions too. They end up here, and the customer
                // stays blank.
                e.printStackTrace();
            }
            }
        };
        thread.start();

    }

    /**
     * Resets the current line and fetches the item by the code in the field. A found item then
     * triggers the store and unit lookups.
     */
    private void searchItem(){

        // Starting a fresh line drops any store, unit or price chosen for the previous search.
        selectedItem = new Item();
        runOnUiThread(new Runnable() {
            public void run() {
                textViewItemDescription.setText(selectedItem.getDescription());
            }
        });

        if (Validate.validateAndNotifyEmptyFiel(textItemCode)) return;

        if ( textItemCode.getText() == null) return;
        else {
            if (textItemCode.getText().toString().isEmpty()) return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                textItemCode.setText(textItemCode.getText().toString().toUpperCase());
            }
        });

        Thread thread = new Thread() {

            @Override
            public void run() {
                try
                {
                    String information = OkHttpHandler.get("Items/singleItem?itemID=" + textItemCode.getText() + "&localeCode=" + MainActivity.getSystemLocale(),SalesInvoiceActivity.this);


                    // On an empty reply the line stays blank. The spinners keep whatever adapters
                    // they already had.
                    if (information == null || information.isEmpty()) return;
                    else {
                        ObjectMapper objectMapper = new ObjectMapper();

                        // The parsed item replaces the current line outright. Its store and unit
                        // fields then come from the reply until a spinner selection overwrites
                        // them.
                        selectedItem = objectMapper.readValue(information, Item.class);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                textViewItemDescription.setText(selectedItem.getDescription());
                            }
                        });

                        // Both calls start their own thread, so the two spinners can be filled in
                        // either order.
                        updateWarehouses();

                        updateUnitOfMeasure();


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Fills the unit spinner with the units the server lists for the current item. It returns
     * early unless the item carries a non-empty ID from a lookup.
     */
    private void updateUnitOfMeasure(){
        //Validate
        if (Validate.validateAndNotifyEmptyFiel(textItemCode)) return;

        if ( textItemCode.getText() == null) return;
        else {
            if (textItemCode.getText().toString().isEmpty()) return;
        }

        if (selectedItem == null) return;
        else {
            if (selectedItem.getId() == null || selectedItem.getId().isEmpty()) return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try{
                    String information = OkHttpHandler.get("Items/itemUOM?itemID=" + selectedItem.getId() + "&localeCode=" + MainActivity.getSystemLocale(),SalesInvoiceActivity.this);

                    if (information == null || information.isEmpty()) return;
                    else {
                        ObjectMapper mapper = new ObjectMapper();
                        // constructCollectionType lets Jackson read a JSON array straight into a
                        // List of ItemUnitOfMeasure.
                        List<ItemUnitOfMeasure> items = mapper.readValue(information, mapper.getTypeFactory().constructCollectionType(List.class, ItemUnitOfMeasure.class));
                        // A plain ArrayAdapter shows each element by its toString. Views may only
                        // be touched on the UI thread, so the adapter is set there.
                        final ArrayAdapter adapter = new ArrayAdapter(SalesInvoiceActivity.this, android.R.layout.simple_spinner_item, items.toArray());


                        runOnUiThread(new Runnable() {
                            public void run() {
                                spinnerUOM.setAdapter(adapter);
                            }
                        });
                    }



                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Fills the store spinner with the item's stores. It follows the same guards and thread
     * pattern as updateUnitOfMeasure, but sends no locale parameter.
     */
    public void updateWarehouses(){
        //Validate
        if (Validate.validateAndNotifyEmptyFiel(textItemCode)) return;

        if ( textItemCode.getText() == null) return;
        else {
            if (textItemCode.getText().toString().isEmpty()) return;
        }

        if (selectedItem == null) return;
        else {
            if (selectedItem.getId() == null || selectedItem.getId().isEmpty()) return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try{
                    String information = OkHttpHandler.get("Items/itemWarehouses?itemID=" + selectedItem.getId(),SalesInvoiceActivity.this);
                    if (information == null || information.isEmpty()) return;
                    else {
                        ObjectMapper mapper = new ObjectMapper();
                        // Parsed the same way as the units: a JSON array becomes a List of
                        // ItemStores.
                        List<ItemStores> items = mapper.readValue(information, mapper.getTypeFactory().constructCollectionType(List.class, ItemStores.class));
                        final ArrayAdapter adapter = new ArrayAdapter(SalesInvoiceActivity.this, android.R.layout.simple_spinner_item, items.toArray());

                        runOnUiThread(new Runnable() {
                            public void run() {
                                spinnerItemStore.setAdapter(adapter);
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();


    }

    /**
     * On a worker thread, fetches the price of the current item for the current customer and unit,
     * then asks the user to confirm it or type a new one. Each guard below returns quietly. So if
     * a unit is chosen before the customer lookup has filled a customer ID, no price is fetched
     * and no dialog appears.
     */
    private void updateSelectedItemPrice(){

        Thread thread = new Thread() {
            @Override
            public void run() {
                try{
                    //Validate
                    if (Validate.validateAndNotifyEmptyFiel(textItemCode)) return;

                    if ( textItemCode.getText() == null) return;
                    else {
                        if (textItemCode.getText().toString().isEmpty()) return;
                    }

                    if (salesInvoice.getCustomer() == null) return;
                    else {
                        if (salesInvoice.getCustomer().getId() == null || salesInvoice.getCustomer().getId().isEmpty()) return;
                    }

                    if (selectedItem == null) return;
                    else {
                        if (selectedItem.getId() == null || selectedItem.getId().isEmpty()) return;
                    }

                    if (spinnerUOM.getSelectedItem() == null) return;
                    else {
                        if (((ItemUnitOfMeasure) spinnerUOM.getSelectedItem()).getUnitOfMeasureID() == null ||
                                ((ItemUnitOfMeasure) spinnerUOM.getSelectedItem()).getUnitOfMeasureID().isEmpty()) return;
                    }


                    // The item ID, customer ID, unit ID, tax group and locale fill the five %s
                    // slots, in that order.
                    String information = OkHttpHandler.get(String.format("Items/itemSalesPrice?itemID=%s&customerID=%s&UOM=%s&itemTaxGroup=%s&localeCode=%s",
                            selectedItem.getId(),
                            salesInvoice.getCustomer().getId(),
                            ((ItemUnitOfMeasure) spinnerUOM.getSelectedItem()).getUnitOfMeasureID(),
                            selectedItem.getTaxesApplicationGroupID(),
                            MainActivity.getSystemLocale()),
                            SalesInvoiceActivity.this);


                    // An empty reply sets both prices to 0.0. Then the equal-prices branch below
                    // applies, and a typed price goes into both.
                    if (information == null || information.isEmpty()) {
                        selectedItem.setPriceExcludingVAT(0.0);
                        selectedItem.setPriceIncludingVAT(0.0);
                    }
                    else {
                        ObjectMapper objectMapper = new ObjectMapper();
                        JsonNode jsonNode = objectMapper.readTree(information);

                        // path(...).asDouble() gives 0.0 when a field is missing, so an incomplete
                        // reply becomes a zero price rather than an error.
                        selectedItem.setPriceExcludingVAT(jsonNode.path("priceExcludingVat").asDouble());
                        selectedItem.setPriceIncludingVAT(jsonNode.path("priceIncludingVat").asDouble());
                    }

                    // The dialog is built on the worker thread and shown later on the UI thread.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SalesInvoiceActivity.this);
                    builder.setTitle("Introduzca precio");
                    final EditText input = new EditText(SalesInvoiceActivity.this);
                    // Offers a numeric keypad that allows a decimal point.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    input.setText(selectedItem.getPriceIncludingVAT().toString());
                    // The current price is preselected, so anything typed replaces it.
                    input.setSelectAllOnFocus(true);
                    builder.setView(input);

                    // Set up the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String typedPrice = input.getText().toString();
                            // A cleared or unreadable price keeps the prices as they were, as
                            // Cancel does.
                            try {
                                Double.parseDouble(typedPrice);
                            } catch (NumberFormatException e) {
                                return;
                            }

                                // Equal prices with and without VAT are read as "no tax", and the
                                // typed price becomes both prices.
                                if (selectedItem.getPriceIncludingVAT().doubleValue() == selectedItem.getPriceExcludingVAT()){
                                    selectedItem.setPriceExcludingVAT(Double.parseDouble(typedPrice));
                                    selectedItem.setPriceIncludingVAT(Double.parseDouble(typedPrice));
                                }
                                else {
                                    // Otherwise the tax rate is taken from the two prices, and the
                                    // typed price is treated as including VAT. For example, with
                                    // 118 including and 100 excluding, the rate is 18/100 = 0.18,
                                    // and a typed 236 gives 236 / 1.18 = 200 excluding VAT.
                                    Double taxRate =  (selectedItem.getPriceIncludingVAT() - selectedItem.getPriceExcludingVAT() ) / selectedItem.getPriceExcludingVAT();
                                    Double newExcludingPrice = Double.parseDouble(typedPrice) / (taxRate + 1);

                                    selectedItem.setPriceIncludingVAT(Double.parseDouble(typedPrice));
                                    selectedItem.setPriceExcludingVAT(newExcludingPrice);
                                }


                                // Click listeners run on the UI thread, and there runOnUiThread
                                // runs the action at once.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        textViewItemDescription.setText(selectedItem.getDescription() + " - " + formatter.format(selectedItem.getPriceIncludingVAT()));
                                        textItemQuantity.requestFocus();
                                    }
                                });


                        }
                    });
                    // Cancel keeps the fetched prices.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The builder is shown on the UI thread.
                            builder.show();
                           }



                    });
                    // Shows the fetched price next to the description at once, before the user
                    // answers the dialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            textViewItemDescription.setText(selectedItem.getDescription() + " - " + formatter.format(selectedItem.getPriceIncludingVAT()));
                            textItemQuantity.requestFocus();
                        }
                    });


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Checks the inputs, turns the current line into an invoice line, resets the entry fields and
     * refreshes the total.
     */
    public void addItem() {

        // The checks run in order: customer, item code, quantity, then store, unit and price. The
        // first one that fails stops the add.
        if (Validate.validateAndNotifyEmptyFiel(textCustomerID)) return;

        if (Validate.validateAndNotifyEmptyFiel(textItemCode)) return;

        if (Validate.validateAndNotifyEmptyFiel(textItemQuantity)) return;

        if (selectedItem.getItemStore() == null || selectedItem.getItemStore().isEmpty()) {
            Toast.makeText(SalesInvoiceActivity.this, getString(R.string.message_you_must_select_an_item_store_to_continue), Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem.getUnitOfMeasureCode() == null || selectedItem.getUnitOfMeasureCode().isEmpty()) {
            Toast.makeText(SalesInvoiceActivity.this, getString(R.string.message_you_must_select_an_uom_to_continue), Toast.LENGTH_LONG).show();
            return;
        }

        // This also rejects a line whose price lookup came back empty and was never typed over.
        if (selectedItem.getPriceIncludingVAT() <= 0){
            Toast.makeText(SalesInvoiceActivity.this, getString(R.string.cant_add_price_zero), Toast.LENGTH_LONG).show();
            return;
        }

        // A quantity that is not a number, such as a lone decimal point, adds no line.
        try {
            selectedItem.setQuantity(Double.parseDouble(textItemQuantity.getText().toString()));
        } catch (NumberFormatException e) {
            return;
        }

        // The offer arrives on another thread. A line added before the offer reply has arrived
        // gets no discount.
        if (totalDiscountPromotion != null) {
            selectedItem.setDiscountPercent(totalDiscountPromotion.getAmount());
        }

        // calculateTotal on the line runs before its discount amount is read into the line's
        // discount field.
        selectedItem.calculateTotal();
        selectedItem.setLineDiscountAmountExcludingVar(selectedItem.getDiscountAmountExcludingVat());
        // The line object itself goes into the list. The line is replaced right after, so later
        // spinner events can't change a line that was already added.
        salesInvoice.getItems().add(selectedItem);
        selectedItem = new Item();

        textItemQuantity.setText("");
        textItemCode.setText("");
        textViewItemDescription.setText("");
        textItemCode.requestFocus();
        // With the adapters cleared and a fresh line, the next add fails the store and unit checks
        // until a new item search fills the spinners again.
        spinnerUOM.setAdapter(null);
        spinnerItemStore.setAdapter(null);

        // The total is summed through the adapter, which reads the same list that now holds the
        // new line.
        calculateTotal();
        linesAdapter.notifyDataSetChanged();

    }

      /**
       * Loads the customer's whole-invoice discount offer on a worker thread. The result is used
       * by addItem.
       */
      public void searchTotalDiscountOffers() {

        // An earlier customer's offer is dropped; only this customer's, if any, takes its place.
        totalDiscountPromotion = null;

        if (Validate.validateAndNotifyEmptyFiel(textCustomerID)) return;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (Validate.validateAndNotifyEmptyFiel(textCustomerID)) return;

                    if ( textCustomerID.getText() == null) return;
                    else {
                        if (textCustomerID.getText().toString().isEmpty()) return;
                    }


                    // The customer code is sent as the last segment of the path, not as a query
                    // parameter.
                    String information = OkHttpHandler.get("Sales/CustomerTotalDiscountOffer/" + textCustomerID.getText(),SalesInvoiceActivity.this);


                    // With an empty reply, the offer stays null and new lines carry no discount.
                    if (information == null || information.isEmpty()) return;
                    else {
                        ObjectMapper objectMapper = new ObjectMapper();

                         totalDiscountPromotion = objectMapper.readValue(information, TotalDiscount.class);



                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Checks that the invoice has a customer and at least one line, then posts it on a worker
     * thread. On success it prints the invoice and locks the screen.
     */
    public void register(){


        if (Validate.validateAndNotifyEmptyFiel(textCustomerID)) return;

        // The customer object is only set by searchCustomer, so this fails until a lookup has
        // returned an ID.
        if (salesInvoice.getCustomer() == null || salesInvoice.getCustomer().getId() == null || salesInvoice.getCustomer().getId().isEmpty())
        {
            Toast.makeText(SalesInvoiceActivity.this, getString(R.string.customer_required), Toast.LENGTH_LONG).show();
            return;
        }

        // The adapter's count is the size of the invoice's item list.
        if (linesAdapter.getCount() < 1)
        {
            Toast.makeText(SalesInvoiceActivity.this, getString(R.string.the_sales_invoice_must_have_at_least_one_item), Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled while the invoice is posted, so that a second tap can't post it again.
        bntRegisterSalesInvoice.setEnabled(false);
        Thread thread = new Thread() {
            // Kept as a field so the catch block can tell whether a reply had arrived. It is null
            // when the post itself threw.
            String salesInvoiceJsonInfo;
            @Override
            public void run() {
                try {
                    // The whole invoice, including its customer and lines, is serialized with
                    // Jackson and posted.
                    salesInvoiceJsonInfo = OkHttpHandler.post("/Sales/ItemsSalesInvoice", new ObjectMapper().writeValueAsString(salesInvoice),SalesInvoiceActivity.this);
                    
                    // An empty reply enables register again, so the user can retry the
                    // registration.
                    if (salesInvoiceJsonInfo == null || salesInvoiceJsonInfo.isEmpty())
                    {
                        notifyRegisterFailed(salesInvoiceJsonInfo);
                    }
                    else{
                        ObjectMapper objectMapper = new ObjectMapper();
                        // The server's reply replaces the local invoice, so the printed receipt
                        // uses the server's ID, dates and totals.
                        salesInvoice = objectMapper.readValue(salesInvoiceJsonInfo, FullSalesInvoice.class);

                        // Prints the original first and then the copy. Both run on this worker
                        // thread.
                        printReceipt(salesInvoice, false);
                        printReceipt(salesInvoice, true);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Everything needed to edit or resend the invoice is locked. The
                                // exit button is left enabled.
                                bntSearchCustomer.setEnabled(false);
                                bntSearcItem.setEnabled(false);
                                bntAddItem.setEnabled(false);
                                bntRegisterSalesInvoice.setEnabled(false);
                                textCustomerID.setEnabled(false);
                                textItemCode.setEnabled(false);
                                textItemQuantity.setEnabled(false);
                                itemListView.setEnabled(false);
                                Notifications.showInfoNotification(getString(R.string.information),getString(R.string.message_transaction_complete_successfully), SalesInvoiceActivity.this);
                            }
                        });


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure after a reply, such as a parse or print error, keeps register
                    // disabled, because the server already has the invoice.
                    notifyRegisterFailed(salesInvoiceJsonInfo);
                }
            }
        };
        thread.start();

    }

    /**
     * Tells the user that registering failed. Without a reply nothing was registered, and register
     * is enabled again for a retry; with one, the server has the invoice, and register stays
     * disabled.
     */
    void notifyRegisterFailed(final String reply) {
        runOnUiThread(new Runnable() {
            public void run() {
                bntRegisterSalesInvoice.setEnabled(reply == null || reply.isEmpty());
                Notifications.showInfoNotification(getString(R.string.error),getString(R.string.message_transaction_could_not_be_complete),SalesInvoiceActivity.this);
            }
        });
    }


    /**
     * Sums each line's total including VAT and shows it in the currency format. For lines of
     * 118.00 and 59.00, the label shows 177.00. It sets a view, so it must run on the UI thread.
     */
    public void calculateTotal() {

        Double total = 0.0;
        for (int i=0;i<linesAdapter.getCount();i++){
            total += linesAdapter.getItem(i).getLineTotalIncludingVat();
        }

        salesInvoiceTotal.setText(formatter.format(total));
    }


    /**
     * Chooses a ticket layout by comparing the printer-type setting, which is read again for each
     * comparison. The layout called here is the 58 mm one.
     */
    void printReceipt(FullSalesInvoice invoice,Boolean copy){


        if (SettingsHelper.getPrinterType(SalesInvoiceActivity.this).equals("Zebra-RW420"))
        {
        }
        if (SettingsHelper.getPrinterType(SalesInvoiceActivity.this).equals("Generic-58mm"))
        {
            printGeneric58MMTicket(invoice,copy);
        }
        if (SettingsHelper.getPrinterType(SalesInvoiceActivity.this).equals("Generic-80mm"))
        {
        }

    }

    /**
     * Prints the invoice as a 58 mm ticket on the calling thread: a header with the logo and
     * company details, the document data, one block per line, the totals and a footer. The style
     * calls stay in force until changed, so their order sets how each later line looks.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void printGeneric58MMTicket(FullSalesInvoice invoice,Boolean copy){

        // The date patterns come from string resources, so each language can have its own.
        SimpleDateFormat formatDateHour = new SimpleDateFormat(getString(R.string.date_time_formatter));
        SimpleDateFormat formatDate = new SimpleDateFormat(getString(R.string.date_formatter));
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        // Prints up to two decimals with grouping: 1234.5 prints as 1,234.5 and 2.0 as 2. The
        // grouping and decimal symbols follow the default locale.
        DecimalFormat qtyFormatter = new DecimalFormat("#,###.##");

        GenericPrinterService escPos = new GenericPrinterService();

        final LoadingDialog loadingDialog = new LoadingDialog(SalesInvoiceActivity.this);
        runOnUiThread(new Runnable() {
            public void run() {
            loadingDialog.showDialog();}
        });
        escPos.openPrinter(SalesInvoiceActivity.this);

        // This early return happens before the try, so the finally block below doesn't run. That
        // is why the dialog is dismissed here as well.
        if(!escPos.isOpen){
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingDialog.dissmisDialog();
                    Notifications.showInfoNotification(getString(R.string.error),getString(R.string.message_printer_connection_error), SalesInvoiceActivity.this);
                }
            });
            return;
        }

        try {
            // init is sent before any style or text.
            escPos.init();

            escPos.setTextAlignCenter();


            escPos.printPhoto(SalesInvoiceActivity.this, CompanyPictures.getCompanyLogo());
            escPos.setTextNormal();

            escPos.setTextAlignCenter();

            // Only the second print, the copy, gets the extra header line.
            if (copy){ escPos.printLn("***COPIA***");}

            escPos.lineBreak();

            // The header takes the company details from CompanyInformationService, and most of
            // them are uppercased.
            escPos.printLn(CompanyInformationService.getMotto().toUpperCase());
            escPos.printLn(getString(R.string.vat_registration_no).toUpperCase() + ":" + CompanyInformationService.getVatRegistrationNO());

            escPos.setTextAlignCenter();
            escPos.printLn("TEL: " + CompanyInformationService.getPhoneNumber() +" & "+ CompanyInformationService.getPhoneNumber2());
            escPos.printLn(CompanyInformationService.getAddress().toUpperCase());
            escPos.setTextAlignLeft();

            escPos.printLn("Email:" + CompanyInformationService.getEmail());
            escPos.printLn("Web:" + CompanyInformationService.getWebsite().toLowerCase());

            escPos.printSeparatorLine58MM();

            //Ticket name
            escPos.setTextTypeBold();
            // The document title is printed in bold at the 2H size. setTextNormal resets the style
            // afterwards.
            escPos.setTextSize2H();
            escPos.setTextAlignCenter();
            escPos.printLn(getString(R.string.sales_invoice).toUpperCase());

            //Document Data
            escPos.setTextNormal();

            escPos.printSeparatorLine58MM();

            escPos.setTextAlignLeft();
            escPos.printLn(getString(R.string.printed_by).toUpperCase() + ":" + LoggedUserInformationService.getDescription());
            // The invoice date is printed here with the date-time pattern and below with the
            // date-only pattern.
            escPos.printLn(getString(R.string.time) + ":" + formatDateHour.format(invoice.getDate()));

            escPos.setTextAlignLeft();
            //documentNO
            escPos.setTextTypeBold();
            escPos.printLn(getString(R.string.document_no).toUpperCase() + ": " + invoice.getId());

            escPos.setTextNormal();
            escPos.printLn(getString(R.string.posting_date).toUpperCase() + ": " + formatDate.format(invoice.getDate()));

            //NCF data
            escPos.setTextTypeBold();
            // The NCF value is printed in bold, followed by its due date in normal text.
            escPos.printLn(getString(R.string.NCF).toUpperCase() + ": " + invoice.getNcf());
            escPos.setTextNormal();
            escPos.printLn(getString(R.string.ncf_due_date).toUpperCase() + ": " + formatDate.format(invoice.getNcfDueDate()));


            // The customer data comes from the server's invoice, not from the screen fields.
            escPos.printLn(getString(R.string.customer).toUpperCase() + ": " + invoice.getCustomer().getId().toUpperCase());
            escPos.printLn(invoice.getCustomer().getDescription().toUpperCase());

            escPos.lineBreak();

            escPos.printLn(getString(R.string.payment_term).toUpperCase() + ":" + invoice.getPaymentTerm().toUpperCase());
            escPos.printLn(getString(R.string.currency).toUpperCase() + ":" + invoice.getCurrencyCode());

            escPos.printSeparatorLine58MM();
            //Item data
            escPos.printSeparatorLine58MM();

            // Each line prints three rows: code and unit, then description, then quantity, unit
            // price and line total. For example, a quantity of 2 at 59 prints as "2  -  59.00  -
            // 118.00" in the currency format.
            for (Item item: invoice.getItems()) {
                escPos.printLn(item.getId() + " - " + item.getUnitOfMeasureDescription());
                escPos.printLn(item.getDescription());
                escPos.printLn(qtyFormatter.format(item.getQuantity()) + "  -  " + formatter.format(item.getPriceIncludingVAT()) + "  -  " + formatter.format(item.getLineTotalIncludingVat()));
                escPos.printSeparatorLine58MM();
            }
            escPos.printSeparatorLine58MM();
            escPos.printSeparatorLine58MM();

            escPos.lineBreak();

            //Totals data
            escPos.setTextAlignRight();


            // The subtotal, VAT and total are taken as the server sent them, not summed here.
            escPos.printLn(getString(R.string.subtotal).toUpperCase() + ":" + formatter.format(invoice.getTotalAmountExcludingVAT()).toUpperCase());
            escPos.printLn(getString(R.string.vat) + ":" + formatter.format(invoice.getVatAmount()));
            escPos.setTextTypeBold();
            // Only the total row is bold. setTextNormal after the separator turns bold off.
            escPos.printLn(getString(R.string.total) + ":" + formatter.format(invoice.getTotalAmountIncludingVAT()));

            escPos.printSeparatorLine58MM();

            escPos.setTextNormal();
            escPos.setTextAlignCenter();
            escPos.printLn(getString(R.string.end_of_document));

            escPos.printSeparatorLine58MM();
            // Three blank lines are fed after the last separator.
            escPos.lineBreak(3);
        } finally {
            // A step that throws still closes the printer and the loading dialog.
            escPos.closePrinter();
            // The dialog belongs to the UI, so it is dismissed on the UI thread even when printing
            // runs elsewhere.
            runOnUiThread(new Runnable() {
                public void run() {
                loadingDialog.dissmisDialog();
                }
            });
        }

    }





}
