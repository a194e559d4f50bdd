/*
 * Records a customer payment into a collection box on an Android screen, then prints a receipt. At
 * start a background thread loads branches, currencies, the default currency and payment boxes
 * from the server and fills the three spinners. A customer search pads the typed ID, fetches the
 * customer and then that customer's outstanding documents into the list adapter. Typing an amount
 * spreads it over those documents in list order. Registering posts the form with brace-wrapped
 * document and amount strings built from the adapter. The returned document number is stored in a
 * field that printReceipt reads, so the payment must be posted before the receipt is printed.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.models.Branch;
import ado.com.nax.models.Currency;
import ado.com.nax.models.Customer;
import ado.com.nax.models.CustomerBoxOfPayment;
import ado.com.nax.models.CustomerOustandingDocuments;
import ado.com.nax.models.CustomerPaymentInBox;
import ado.com.nax.models.CustomersInvoiceAdapter;
import ado.com.nax.models.NewRecorndReturnInformation;
import ado.com.nax.models.ZebraConnectionTypes;
import ado.com.nax.nax_cloud_hardware_access.GenericPrinterService;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Payment extends AppCompatActivity {
   /**
    * Set from the id in the register response; the receipt URL and both printed layouts read it.
    */
   String documentNo = "";

    Spinner spinnerBranches;
    Spinner spinnerboxesOfPayment;
    Spinner spinnerCurrency;
    TextInputEditText textCustomerID;
    Button buttonSearchCustomer;
    TextInputEditText textCustomerDescription;
    TextInputEditText textPaymentAmount;
    Button buttonRegister;
    TextView  texTotalDebt;

    /**
     * Stays null until the background load parses it. Register looks up the selected spinner text
     * among these descriptions to find the id to send.
     */
    List<Branch> branches;
    /**
     * Replaced as a whole by the parsed list; it is never added to in place.
     */
    List<CustomerBoxOfPayment> boxesOfPayment = new ArrayList<>();
    List<Currency> currencies = new ArrayList<>();
    Currency defaultCurrency;
    /**
     * Index in the currency spinner of the server's default currency. It stays 0, the first entry,
     * when no id matches.
     */
    int defaultCurrencyPosition = 0;
    /**
     * Replaced with a fresh Customer at every search and then filled field by field; its id builds
     * the outstanding documents URL.
     */
    Customer selectedCustomer = new Customer();
    /**
     * Sum of outstanding amounts from the last document load, reset to 0 at each load. The 58mm
     * receipt prints it as the balance before the payment.
     */
    Double totalDebt = 0d;

    /**
     * Name of the label file that Printer.createFile writes and Printer.connectAndPrint then
     * sends.
     */
    private static final String printerPaymentReceiptFile = "CUST-PAYMENT-RECEIPT.LBL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar();


        spinnerBranches =findViewById(R.id.spinnerBranches);
        spinnerboxesOfPayment =findViewById(R.id.spinnerCollectionBoxes);
        spinnerCurrency =findViewById(R.id.spinnerCurrency);

        textCustomerID=findViewById(R.id.editTextSalesInvoiceCustomerCode);
        buttonSearchCustomer=findViewById(R.id.buttonSearchCustomer);
        textCustomerDescription=findViewById(R.id.editTextCustomerDescriptionOnPayment);
        textPaymentAmount=findViewById(R.id.editTextPaymentAmount);
        texTotalDebt=findViewById(R.id.textviewTotalDebt);
        textCustomerDescription.setText(selectedCustomer.getDescription());
        buttonRegister=findViewById(R.id.buttonRegisterPayment);


        // The four lookups run one after another off the UI thread. Any empty response, or one
        // that can't be read, ends the load before the spinners get adapters.
        Thread getOtherData = new Thread(){
            @Override
            public void run() {
                try{
                    String branchesResponse = OkHttpHandler.get("Generals/Branches",Payment.this);
                    if(branchesResponse == null || branchesResponse.isEmpty()){return;}

                    String currencyRespnse = OkHttpHandler.get("Generals/Currencies",Payment.this);
                    if(currencyRespnse== null || currencyRespnse.isEmpty()){return;}

                    String defaultCurrenyResponse = OkHttpHandler.get("Generals/DefaultCurrency",Payment.this);
                    if(defaultCurrenyResponse == null || defaultCurrenyResponse.isEmpty()){return;}

                    String boxesOfPaymentResponse =  OkHttpHandler.get("FinancialManagement/Receivables/CustomerPaymentBoxes",Payment.this);
                    if(boxesOfPaymentResponse== null || boxesOfPaymentResponse.isEmpty()){return;}
                    // This mapper keeps Jackson's default of failing on unknown properties, so an
                    // unexpected field in any of these responses ends the load through the
                    // IOException catch below.
                    ObjectMapper objectMapper = new ObjectMapper();

                   try {
                     // The collection type is built at run time because List<Branch>.class cannot
                     // be written; the element class has to be passed explicitly.
                     branches = objectMapper.readValue(branchesResponse, objectMapper.getTypeFactory().constructCollectionType(List.class, Branch.class));
                     boxesOfPayment = objectMapper.readValue(boxesOfPaymentResponse, objectMapper.getTypeFactory().constructCollectionType(List.class,  CustomerBoxOfPayment.class));
                     currencies = objectMapper.readValue(currencyRespnse, objectMapper.getTypeFactory().constructCollectionType(List.class,  Currency.class));
                     defaultCurrency = objectMapper.readValue(defaultCurrenyResponse, Currency.class);
                    } catch (IOException e) {
                      e.printStackTrace();
                      return;
                    }
                    // Each spinner shows descriptions only. Register later maps the selection back
                    // to an id by matching description text, not by position.
                    List<String> list = new ArrayList<String>();
                    for (Branch branch : branches) {
                     list.add(branch.getDescription());
                    }

                    // The adapters are built on this thread, and only setAdapter is handed to the
                    // UI thread.
                    final ArrayAdapter<String> branchesDataAdapter = new ArrayAdapter<String>(Payment.this,
                     android.R.layout.simple_spinner_item, list);



                    List<String> collectionOfPaymentsList = new ArrayList<String>();
                    for (CustomerBoxOfPayment customerBoxOfPayment : boxesOfPayment) {
                      collectionOfPaymentsList.add(customerBoxOfPayment.getDescription());
                    }
                     final ArrayAdapter<String> boxesOfPaymentDataAdapter = new ArrayAdapter<String>(Payment.this,
                              android.R.layout.simple_spinner_item, collectionOfPaymentsList);




                    List<String> currencyList = new ArrayList<String>();

                    for (Currency currency : currencies) {
                     currencyList.add(currency.getDescription());
                     // Example: currencies A, B, C with default id B; after B is added the list
                     // size is 2, so the position becomes 1. If several currencies share the
                     // default id, the last one wins.
                     if(currency.getId().equals(defaultCurrency.getId()))
                      defaultCurrencyPosition = currencyList.size() - 1;
                    }

                    final ArrayAdapter<String> currencyDataAdapter = new ArrayAdapter<String>(Payment.this,
                     android.R.layout.simple_spinner_item, currencyList);


                    // Views may only be changed on the UI thread, so the spinners are updated
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                     public void run() {
                         spinnerBranches.setAdapter(branchesDataAdapter);
                         spinnerboxesOfPayment.setAdapter(boxesOfPaymentDataAdapter);
                         spinnerCurrency.setAdapter(currencyDataAdapter);
                         // Selection is set after the adapter, because a spinner without an
                         // adapter has no position to select.
                         spinnerCurrency.setSelection(defaultCurrencyPosition);
                     }
                    });

                }catch (    IOException e){
                    e.printStackTrace();
                }
            }
        };
        getOtherData.start();




        //******************************************************
        //**********************Automatic getting customer and updating documents
        //*********************************************************
        buttonSearchCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Pads a short ID to 10 characters: "E" plus (9 − length) zeros. Example:
                    // "123" makes the loop run for i = 2..7, adding six zeros, so the ID becomes
                    // "E000000123". An ID longer than 10 still gets the "E" prefix and no zeros.
                    if(textCustomerID.length() != 10){
                        String customerID = "E";
                        for (int i = 2; i <=(10-textCustomerID.length()); i++) {
                            customerID = customerID + "0";
                        }
                        String customerIdCompleted = customerID+ textCustomerID.getText().toString();
                        // The padded text is written back before the search, because the search
                        // reads the ID from this field.
                        textCustomerID.setText(customerIdCompleted);
                    }
                    textPaymentAmount.requestFocus();
                    // The search runs on its own thread; this call returns at once.
                    searchCustomerAndUpdateDocuments();
            }
        });





        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // The checks run in screen order, and the first one that returns true ends the
                    // click without posting.
                    if (Validate.validateAndNotifyEmptyFiel(spinnerBranches))
                        return;
                    if (Validate.validateAndNotifyEmptyFiel(spinnerboxesOfPayment))
                        return;
                    if (Validate.validateAndNotifyEmptyFiel(spinnerCurrency))
                        return;
                    if (Validate.validateAndNotifyEmptyFiel(textCustomerID))
                        return;
                    if (Validate.validateAndNotifyEmptyFiel(textCustomerDescription))
                        return;
                    if (Validate.validateAndNotifyEmptyFiel(textPaymentAmount))
                        return;

                    // Network posting and receipt printing block, so the whole register step runs
                    // off the UI thread.
                    Thread register = new Thread() {
                        public void run() {
                            Map<String, String> data = new HashMap<>();
                            data.put("customerID", textCustomerID.getText().toString());

                            // If no branch description matches the selection, "BranchID" is left
                            // out of the map. If several match, the last one's id is kept. The box
                            // and currency loops below work the same way.
                            for (Branch branch : branches)
                                if (branch.getDescription().equals(spinnerBranches.getSelectedItem().toString()))
                                    data.put("BranchID", branch.getId());

                            for (CustomerBoxOfPayment customerBoxOfPayment : boxesOfPayment)
                                if (customerBoxOfPayment.getDescription().equals(spinnerboxesOfPayment.getSelectedItem().toString()))
                                    data.put("BoxOfPaymentID", customerBoxOfPayment.getId());

                            for (Currency currency : currencies)
                                if (currency.getDescription().equals(spinnerCurrency.getSelectedItem().toString()))
                                    data.put("CurrencyCode", currency.getId());


                            // The amount is sent as typed; it is not parsed or formatted here.
                            data.put("Amount", textPaymentAmount.getText().toString());

                            // Both strings use the same filter and the same adapter order, so the
                            // nth document pairs with the nth amount. Example: F1 fully applied
                            // and F2 partly applied give "{F1,F2}" and the two matching amounts.
                            data.put("documentsToApply", getApplyinDocsStrinToPostgres());
                            data.put("amountToApply", getApplyinAmountsStrinToPostgres());


                            try {
                                String response = OkHttpHandler.post("FinancialManagement/Receivables/ApplyCustomerPaymentInCustomerBox", data, Payment.this);
                                // An empty response ends the thread silently, with no notice and
                                // the form left unchanged.
                                if(response == null || response.isEmpty()){return;}
                                NewRecorndReturnInformation newRecorndReturnInformation = new ObjectMapper().readValue(response, NewRecorndReturnInformation.class);
                                // documentNo has to be set before printReceipt, which builds its
                                // request URL from it.
                                documentNo = newRecorndReturnInformation.getId();

                                // Printing runs on this thread before the form is reset. The Zebra
                                // layout reads the applied lines from the current adapter, so they
                                // must still be there when it runs.
                                printReceipt();
                                // An empty adapter clears the document list for the next payment.
                                final List<CustomerOustandingDocuments> customerOustandingDocumentsList = new ArrayList<>();
                                final CustomersInvoiceAdapter adapter = new CustomersInvoiceAdapter(Payment.this, 0, customerOustandingDocumentsList);
                                final ListView listView = findViewById(R.id.ListViewDocuments);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        textCustomerID.setText("");
                                        textCustomerDescription.setText("");
                                        textPaymentAmount.setText("");
                                        texTotalDebt.setText("");
                                        textCustomerID.requestFocus();
                                        listView.setAdapter(adapter);
                                        Notifications.showInfoNotification(getString(R.string.information),getString(R.string.message_transaction_complete_successfully),Payment.this);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                // The payment may be registered already: the user is told, and the
                                // amount is cleared so that it is not sent again by mistake.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        textPaymentAmount.setText("");
                                        Notifications.showInfoNotification(getString(R.string.error),getString(R.string.message_transaction_could_not_be_complete),Payment.this);
                                    }
                                });
                            }

                        }
                    };
                    register.start();
                }



            });


    //******************************************************
    //**********************Automatic including payment application lines for typed amount
    //*********************************************************

        textPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable textPaymentAmount) {
                // Runs on every edit, so the allocation always reflects the full current text.
                autoIncludeDocumentToApply();
            }
        });


    //**********************************************
    //***************************Cancelation of payment******
    //**************************************************
        Button buttonCancel = findViewById(R.id.buttonCancelPayment);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Payment.this.finish();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the action bar's up button included, opens the principal menu with
        // request code 0 and reports the event as handled.
        Intent principalMenu = new Intent(getApplicationContext(), PrincipalMenu.class);
        startActivityForResult(principalMenu, 0);
        return true;
    }



    //****************************************************************************************************************
//**************************************************************************************************************************************************************************
//**************************************************************************************************************************************************************************
//***********************************************************METHODS********************************************************************************************************
//**************************************************************************************************************************************************************************
//**************************************************************************************************************************************************************************
//**************************************************************************************************************************************************************************

    public void searchCustomerAndUpdateDocuments(){
        Thread thread =new Thread(){
            @Override
            public void run() {
                try {
                    // The previous customer is discarded and its description cleared first, so a
                    // failed lookup does not leave the old name on screen.
                    selectedCustomer = new Customer();
                 runOnUiThread(new Runnable() {
                  public void run() {
                   textCustomerDescription.setText(selectedCustomer.getDescription());
                  }
                 });

                    if(Validate.validateAndNotifyEmptyFiel(textCustomerID))
                        return;
                    if(textCustomerID.getText() != null && !textCustomerID.getText().toString().isEmpty()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                textCustomerID.setText( textCustomerID.getText().toString().toUpperCase());
                            }
                        });
                        // The query is built from the ID field's current text together with the
                        // system locale.
                        String customerResponse = OkHttpHandler.get("Generals/Customers?customerID="+textCustomerID.getText()+"&localeCode="+MainActivity.getSystemLocale(), Payment.this);
                        if(customerResponse == null || customerResponse.isEmpty()){return;}
                        ObjectMapper objectMapper = new ObjectMapper();
                        Customer customer = objectMapper.readValue(customerResponse, Customer.class);
                        // Only these fields are copied from the parsed customer into
                        // selectedCustomer; the object itself is not replaced.
                        selectedCustomer.setId(customer.getId());
                        selectedCustomer.setDescription(customer.getDescription());
                        selectedCustomer.setCredit_limit(customer.getCredit_limit());

                        selectedCustomer.setPayment_method(customer.getPayment_method());
                        selectedCustomer.setPayment_term(customer.getPayment_term());
                        selectedCustomer.setPrice_group(customer.getPrice_group());
                        selectedCustomer.setPriceGroupId(customer.getPriceGroupId());

                        runOnUiThread(new Runnable() {
                         public void run() {
                            textCustomerDescription.setText(selectedCustomer.getDescription());
                         }
                        });
                        // Called on this same thread after the id is set, because the documents
                        // URL is built from selectedCustomer.getId().
                        updateOutStandingDocuments();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }




    /**
     * Makes a blocking network call, so it must run off the UI thread; here it is called from the
     * search thread. On an empty ID or an empty response it shows an empty list and returns, and
     * the total debt label keeps its earlier text.
     */
    public void updateOutStandingDocuments(){

        try {
            totalDebt = 0d;
                final List<CustomerOustandingDocuments> customerOustandingDocumentsList = new ArrayList<>();
                if(textCustomerID.getText() == null || textCustomerID.getText().toString().isEmpty()) {
                    final CustomersInvoiceAdapter adapter = new CustomersInvoiceAdapter(this, 0, customerOustandingDocumentsList);
                    final ListView listView =  findViewById(R.id.ListViewDocuments);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            listView.setAdapter(adapter);
                        }
                    });
                    return;
                }
                String customerOutStandingDocumentsResponse = OkHttpHandler.get("FinancialManagement/Receivables/CustomerOutsantingDocument?CustomerID="+selectedCustomer.getId(), this);
                if(customerOutStandingDocumentsResponse == null || customerOutStandingDocumentsResponse.isEmpty()) {
                    System.out.println("*********DOCUMENTS ARE EMPTY************");
                    final CustomersInvoiceAdapter adapter = new CustomersInvoiceAdapter(this, 0, customerOustandingDocumentsList);
                    final ListView listView =  findViewById(R.id.ListViewDocuments);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            listView.setAdapter(adapter);
                        }
                    });
                    return;
                }
                // Unknown properties are ignored here, so extra fields in a document response do
                // not fail the load.
                ObjectMapper objectMapperCustomerOutStandingDocuments = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                final List<CustomerOustandingDocuments> customerOustandingDocuments = objectMapperCustomerOutStandingDocuments.readValue(customerOutStandingDocumentsResponse, objectMapperCustomerOutStandingDocuments.getTypeFactory().constructCollectionType(List.class,  CustomerOustandingDocuments.class));
                // The adapter wraps the parsed objects themselves. The amount watcher changes
                // these objects, and the print and post builders read them back through getItem.
                final CustomersInvoiceAdapter adapter = new CustomersInvoiceAdapter(this, 0, customerOustandingDocuments);
                final ListView listView =  findViewById(R.id.ListViewDocuments);
                runOnUiThread(new Runnable() {
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
                // Example: outstanding amounts of 100 and 50.5 give a totalDebt of 150.5.
                for (CustomerOustandingDocuments customerOustandingDocument : customerOustandingDocuments)
                    totalDebt = totalDebt + customerOustandingDocument.getOutstanding_amount();
            // The currency format follows the device's default locale.
            final NumberFormat formatter = NumberFormat.getCurrencyInstance();
            final String totalDebtLabel = getResources().getString(R.string.total_debt);
            runOnUiThread(new Runnable() {
             public void run() {
              texTotalDebt.setText(totalDebtLabel+" "+formatter.format(totalDebt));
             }
            });
        }catch (IOException e){
            e.printStackTrace();
        }
    }


    //**********************Method to generate application line for each document in a collection
    public void autoIncludeDocumentToApply(){
     // Earlier allocations are cleared first, so lowering the amount never leaves older applied
     // values behind.
     clearLinesOfPaymentApplications();
     if(textPaymentAmount.getText().toString() == null || textPaymentAmount.getText().toString().isEmpty()) {

      return;
     }
        // Text that is not a number yet, such as a lone decimal point, applies nothing.
        Double amountTopay;
        try {
            // A parse of text such as "-5" succeeds, but the loop below then includes nothing,
            // because it only runs while the amount is above 0.
            amountTopay = Double.parseDouble(textPaymentAmount.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        CustomersInvoiceAdapter adapter = (CustomersInvoiceAdapter) ((ListView)findViewById(R.id.ListViewDocuments)).getAdapter();
        // There is no adapter until a customer's documents have been loaded.
        if(adapter == null)
         return;
        // Greedy allocation in adapter order. Example: amount 150 over outstanding 100, 80, 60:
        // the first gets 100 (50 left), the second gets 50 (0 left), and the loop stops with the
        // third excluded at 0. An amount above the total fills every document, and the excess is
        // not assigned to any document.
        for (int i= 0; i< adapter.getCount() && (amountTopay>0);i++){
           CustomerOustandingDocuments customerOustandingDocument =  adapter.getItem(i);
           customerOustandingDocument.setIncluded(true);
            if(amountTopay>=customerOustandingDocument.getOutstanding_amount()){
               customerOustandingDocument.setAmount_to_apply(customerOustandingDocument.getOutstanding_amount());
               amountTopay = amountTopay- customerOustandingDocument.getOutstanding_amount();
             }else {
               customerOustandingDocument.setAmount_to_apply(amountTopay);
               amountTopay = 0.0;
             }
        }
        // Redraws the rows so the included flags and applied amounts show.
        adapter.notifyDataSetChanged();
    }


    /**
     * Resets every row to excluded with 0 applied. It does not notify the adapter itself.
     */
    public void clearLinesOfPaymentApplications(){
        CustomersInvoiceAdapter adapter = (CustomersInvoiceAdapter) ((ListView)findViewById(R.id.ListViewDocuments)).getAdapter();
        if(adapter == null)
         return;
        for (int i= 0; i< adapter.getCount();i++){
            CustomerOustandingDocuments customerOustandingDocument =  adapter.getItem(i);
            customerOustandingDocument.setIncluded(false);
            customerOustandingDocument.setAmount_to_apply(0.0);
        }
    }


    public void printReceipt(){
        try {
            // Fetches the registered payment by document number, so documentNo must already be set
            // by register.
            String customerPaymentInBoxResponse = OkHttpHandler.get("FinancialManagement/Receivables/RegisteredPaymentInBox?documentNo="+documentNo,Payment.this);
            if(customerPaymentInBoxResponse == null || customerPaymentInBoxResponse.isEmpty())
                return;
            CustomerPaymentInBox customerPaymentInBoxPrint = new ObjectMapper().readValue(customerPaymentInBoxResponse, CustomerPaymentInBox.class);
            // The printer type setting is read again for each comparison. A type that matches none
            // of these strings prints nothing.
            if(SettingsHelper.getPrinterType(this).equals("Zebra-RW420")){
                printZebraPrintTicket(customerPaymentInBoxPrint);
            }

            if(SettingsHelper.getPrinterType(this).equals("Generic-58mm")){
                printGeneric58MMTicket(customerPaymentInBoxPrint);
            }

            if(SettingsHelper.getPrinterType(this).equals("Generic-80mm")){
            }
        }catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    //           print Generic58MM
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    void printGeneric58MMTicket(CustomerPaymentInBox customerPaymentInBoxPrint) {
        // The header time uses the date-time pattern, and the posting date uses the date-only
        // pattern; both come from string resources.
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(getString(R.string.date_time_formatter));
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat(getString(R.string.date_formatter));
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        GenericPrinterService generic58MMPrinterService = new GenericPrinterService();

        // This runs on the register thread, so the dialog is shown and dismissed through
        // runOnUiThread.
        final LoadingDialog loadingDialog = new LoadingDialog(Payment.this);
        runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.showDialog();
            }
        });
        generic58MMPrinterService.openPrinter(Payment.this);
// If the printer does not open, the dialog is dismissed and nothing is printed.
if(!generic58MMPrinterService.isOpen){
 runOnUiThread(new Runnable() {
  public void run() {
   loadingDialog.dissmisDialog();
  }
 });
 return; }
        // The style and alignment calls change the state for all the lines that follow, so each
        // block resets the style it needs before printing.
        generic58MMPrinterService.init();
        generic58MMPrinterService.setTextAlignCenter();
        generic58MMPrinterService.printPhoto(this, CompanyPictures.getCompanyLogo());
        generic58MMPrinterService.setTextNormal();
        generic58MMPrinterService.setTextAlignCenter();
        generic58MMPrinterService.lineBreak();
        generic58MMPrinterService.printLn(CompanyInformationService.getMotto().toUpperCase());
        generic58MMPrinterService.printLn(getString(R.string.vat_registration_no).toUpperCase()+":"+CompanyInformationService.getVatRegistrationNO());
        generic58MMPrinterService.setTextAlignCenter();
        generic58MMPrinterService.printLn("TEL: "+ CompanyInformationService.getPhoneNumber() + " & " + CompanyInformationService.getPhoneNumber2());
        generic58MMPrinterService.printLn(CompanyInformationService.getAddress().toUpperCase());
        generic58MMPrinterService.setTextAlignLeft();
        generic58MMPrinterService.printLn("Email:" + CompanyInformationService.getEmail());
        generic58MMPrinterService.printLn("Web:" + CompanyInformationService.getWebsite().toLowerCase());
        generic58MMPrinterService.printSeparatorLine58MM();
        generic58MMPrinterService.setTextTypeBold();
        generic58MMPrinterService.setTextSize2H();
        generic58MMPrinterService.setTextAlignCenter();
        generic58MMPrinterService.printLn(getString(R.string.CustomerPaymentReceipt).toUpperCase());
        generic58MMPrinterService.setTextNormal();
        generic58MMPrinterService.printSeparatorLine58MM();
        generic58MMPrinterService.setTextAlignLeft();
        generic58MMPrinterService.printLn(getString(R.string.printed_by).toUpperCase() + ":" + LoggedUserInformationService.getDescription());
        generic58MMPrinterService.printLn(getString(R.string.time) + ":" + simpleDateFormatTime.format(new Date()));
        generic58MMPrinterService.setTextAlignLeft();
        generic58MMPrinterService.setTextTypeBold();
        generic58MMPrinterService.printLn(getString(R.string.document_no).toUpperCase() + ": " + documentNo);
        generic58MMPrinterService.setTextNormal();
        generic58MMPrinterService.printLn(getString(R.string.posting_date).toUpperCase()+": " + simpleDateFormatDate.format(customerPaymentInBoxPrint.getPostingDate()));
        generic58MMPrinterService.printLn(getString(R.string.customer).toUpperCase()+": " + customerPaymentInBoxPrint.getCustomerID().toUpperCase());
        generic58MMPrinterService.printLn(customerPaymentInBoxPrint.getCustomerDescription().toUpperCase());
        generic58MMPrinterService.lineBreak();
        generic58MMPrinterService.printLn(getString(R.string.amount).toUpperCase()+ ":" + formatter.format(customerPaymentInBoxPrint.getAmount()).toUpperCase() +"  " +getString(R.string.currency).toUpperCase()+ ":" + customerPaymentInBoxPrint.getCurrencyCode());
        generic58MMPrinterService.setTextTypeBold();
        generic58MMPrinterService.printSeparatorLine58MM();
        // The balance figures use totalDebt from the last document load, which is not fetched
        // again after the payment. Example: a debt of 150.5 and a payment of 100 print a new
        // balance of 50.5.
        generic58MMPrinterService.printLn(getString(R.string.before_payment)+":"+formatter.format(totalDebt));
        generic58MMPrinterService.printLn(getString(R.string.payment_amount)+":"+formatter.format(customerPaymentInBoxPrint.getAmount()).toUpperCase());
        generic58MMPrinterService.printLn(getString(R.string.new_balance)+":"+formatter.format(totalDebt-customerPaymentInBoxPrint.getAmount()).toUpperCase());

        generic58MMPrinterService.printSeparatorLine58MM();

        generic58MMPrinterService.setTextNormal();
        generic58MMPrinterService.setTextAlignCenter();
        generic58MMPrinterService.printLn(getString(R.string.end_of_document));
        generic58MMPrinterService.printSeparatorLine58MM();
        // Three extra line feeds before the printer is closed.
        generic58MMPrinterService.lineBreak(3);
        generic58MMPrinterService.closePrinter();
        runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog. dissmisDialog();
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    //           print Zebra RW420
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
 void printZebraPrintTicket(CustomerPaymentInBox customerPaymentInBoxPrint) {
     // Builds three CPCL labels, a fixed header, a table of applied documents and a footer, each
     // opened by a "!" line and closed by PRINT. They are joined and sent as one file.
     SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.date_time_formatter));
     NumberFormat formatter = NumberFormat.getCurrencyInstance();
     String zebraPrnterHeader = "";
     String zebraPrnterFooter = "";
     String zebraPrnterTable = "";
     try {
      zebraPrnterHeader = "! 0 200 200 508 1\n" +
              "PW 609\n" +
              "TONE 0\n" +
              "SPEED 3\n" +
              "ON-FEED IGNORE\n" +
              "NO-PACE\n" +
              "BAR-SENSE\n" +

              "T 0 6 8 7 " + CompanyInformationService.getCompanyName().toUpperCase() + "\n" +

              "T 0 2 455 247 " + simpleDateFormat.format(new Date()) + "\n" +
              "T 0 2 363 106 " + getString(R.string.vat_registration_no).toUpperCase() + ":" + CompanyInformationService.getVatRegistrationNO() + "\n" +

              "T 0 2 8 64 " + CompanyInformationService.getAddress().toUpperCase() + "\n" +
              "T 0 2 8 159 Web:" + CompanyInformationService.getWebsite().toLowerCase() + "\n" +

              "T 0 2 8 96 TEL: " + CompanyInformationService.getPhoneNumber() + "\n" +

              "T 0 2 8 128 Email:" + CompanyInformationService.getEmail() + "\n" +
              "L 8 232 599 232 8\n" +
              "T 0 2 8 245 " + getString(R.string.printed_by).toUpperCase() + ":" + LoggedUserInformationService.getDescription() + "\n" +
              "T 0 3 8 307 "+getString(R.string.posting_date).toUpperCase()+": " + simpleDateFormat.format(customerPaymentInBoxPrint.getPostingDate()) + "\n" +
              "T 0 4 8 201 " + getString(R.string.CustomerPaymentReceipt).toUpperCase() + "\n" +
              "T 0 3 8 339 "+getString(R.string.customer).toUpperCase()+": " + customerPaymentInBoxPrint.getCustomerID().toUpperCase() + " -- " + customerPaymentInBoxPrint.getCustomerDescription().toUpperCase() + "\n" +
              "T 0 3 344 370 "+getString(R.string.currency).toUpperCase()+":" + customerPaymentInBoxPrint.getCurrencyCode() + "\n" +
              "T 0 3 8 370 "+getString(R.string.amount).toUpperCase()+": " + formatter.format(customerPaymentInBoxPrint.getAmount()).toUpperCase() + "\n" +

              "T 0 3 8 276 "+getString(R.string.document_no).toUpperCase()+": " + documentNo + "\n"+
              "BOX 6 451 597 501 8\n" +

              "T 0 2 465 465 "+getString(R.string.new_balance).toUpperCase()+"\n" +
              "T 0 2 370 465 "+getString(R.string.payment).toUpperCase()+"\n" +
              "T 0 2 256 465 "+getString(R.string.outstanding).toUpperCase()+"\n" +


              "T 0 2 168 465 "+getString(R.string.initial).toUpperCase()+"\n" +
              "T 0 2 92 465 "+getString(R.string.date).toUpperCase()+"\n" +
              "T 0 2 19 466 "+getString(R.string.doc).toUpperCase()+"\n" +
              "L 437 457 437 494 8\n" +
              "L 348 457 348 494 8\n" +
              "L 245 455 245 492 8\n" +

              "L 153 458 153 495 8\n" +
              "L 76 457 76 494 8\n" +

              "T 0 3 24 417 -"+getString(R.string.payment_application_detail).toUpperCase()+"-\n" +
              "L 8 401 597 401 8\n" +
              "PRINT\n";



            // The table is built from the adapter at print time, so the applied lines must still
            // be loaded when this runs.
            zebraPrnterTable = dynamicZebraLinesToPrintGenerator();
            zebraPrnterFooter =
                    "! 0 200 200 203 1\n" +
                    "PW 609\n" +
                    "TONE 0\n" +
                    "SPEED 3\n" +
                    "ON-FEED IGNORE\n" +
                    "NO-PACE\n" +
                    "BAR-SENSE\n" +

                    "L 6 13 599 13 8\n" +
                    "T 0 3 125 31 --"+getString(R.string.end_of_document).toUpperCase()+"--\n" +
                    "PRINT\n";

     // The header, table and footer are joined in that order so they print top to bottom.
     String zbraLines = zebraPrnterHeader + zebraPrnterTable + zebraPrnterFooter;

      // The static Printer setup (Bluetooth address from settings, connection type and context) is
      // done before the file is written and sent.
      Printer.setBlueToothConnectionMACAddress(SettingsHelper.getBluetoothAddress(this));
      Printer.setConnectionTypes(ZebraConnectionTypes.BLUETOOTH);
      Printer.setContext(this);
      Printer.createFile(printerPaymentReceiptFile, zbraLines);
      Printer.connectAndPrint(printerPaymentReceiptFile);


     }catch (IOException e) {
      e.printStackTrace();
     }

    }


 /**
  * This returns a complete CPCL label for the included lines. Without loaded outstanding
  * documents, the list has no adapter and the label has no rows.
  */
 public String dynamicZebraLinesToPrintGenerator() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.date_formatter));
     NumberFormat formatter = NumberFormat.getCurrencyInstance();

        String dynamicLinesToPrint = "";

        // startHeight is the y position of the next row; width is the reference that the column x
        // positions are measured back from.
        int startHeight = 3, fontWidth = 2, width =635;
        CustomersInvoiceAdapter adapter = (CustomersInvoiceAdapter) ((ListView)findViewById(R.id.ListViewDocuments)).getAdapter();
        for (int i= 0; adapter != null && i< adapter.getCount();i++){
            CustomerOustandingDocuments invoiceLine = adapter.getItem(i);
            // Only rows that are included and have a nonzero applied amount are printed, the same
            // filter the posted strings use.
            if(invoiceLine.getIncluded() && invoiceLine.getAmount_to_apply() != 0.0) {
                // Each row puts six fields at one y position, at x = 491, 395, 302, 208, 113 and
                // 20. Right to left they are the new balance (outstanding minus applied), the
                // applied amount, the outstanding amount, the initial amount, the posting date and
                // the document number, matching the column headings in the fixed header.
                dynamicLinesToPrint = dynamicLinesToPrint +
                        "T 0 " + fontWidth + " " + (width - 144) + " " + startHeight + " " +  formatter.format(invoiceLine.getOutstanding_amount()-invoiceLine.getAmount_to_apply())+"\n"+
                        "T 0 " + fontWidth + " " + (width - 240) + " " + startHeight + " " + formatter.format(invoiceLine.getAmount_to_apply())+"\n"+
                        "T 0 " + fontWidth + " " + (width - 333) + " " + startHeight +" " + formatter.format(invoiceLine.getOutstanding_amount()) + "\n" +
                        "T 0 " + fontWidth + " " + (width - 427) + " " + startHeight + " "+formatter.format(invoiceLine.getInitial_amount()) + "\n" +
                        "T 0 " + fontWidth + " " + (width - 522) + " " + startHeight + " " + simpleDateFormat.format(invoiceLine.getPosting_date()) + "\n" +
                        "T 0 " + fontWidth + " " + (width - 615) + " " + startHeight + " " + invoiceLine.getDocument_no() + "\n";

                // Rows are 30 apart. Example: two rows print at y = 3 and 33 and leave startHeight
                // at 63.
                startHeight = startHeight + (30);
            }
        }
        // Adds 40 below the last row. Example: 63 becomes 103, and with no rows the result is 43.
        // This value goes into the table label's "!" line, so the label's length grows with the
        // number of rows.
        startHeight = startHeight + (40) ;
        String zebrapPrnterTableHeader =
                "! 0 200 200 " + startHeight + " 1\n" +
                        "PW 609\n" +
                        "TONE 0\n" +
                        "SPEED 3\n" +
                        "ON-FEED IGNORE\n" +
                        "NO-PACE\n" +
                        "BAR-SENSE\n";
        return zebrapPrnterTableHeader + dynamicLinesToPrint + "PRINT\n";
    }


    /**
     * This reads the application lines currently held by the list adapter. An empty or unmatched
     * selection, or a list without documents loaded, yields "{}".
     */
    public String getApplyinDocsStrinToPostgres(){
       CustomersInvoiceAdapter adapter = (CustomersInvoiceAdapter) ((ListView)findViewById(R.id.ListViewDocuments)).getAdapter();
          int itemCount = 0;
          String string = "{";
          for (int i= 0; adapter != null && i< adapter.getCount();i++){
           CustomerOustandingDocuments invoiceLine = adapter.getItem(i);
           if(invoiceLine.getIncluded() && invoiceLine.getAmount_to_apply() != 0.0) {
            string = string + invoiceLine.getDocument_no() + ",";
            itemCount++;
           }
          }
          // The trailing comma is cut only when something was added. Example: "{F1,F2," becomes
          // "{F1,F2}", while no items give "{}".
          string = itemCount >0 ? string.substring(0,string.length()-1) + "}" :
                   string + "}";

          return string;
    }



    /**
     * Builds the amounts string in the same adapter order and with the same filter as
     * getApplyinDocsStrinToPostgres, so positions pair one to one. Each amount is written with
     * Java's default number-to-text conversion, and no items give "{}".
     */
    public String getApplyinAmountsStrinToPostgres(){
        CustomersInvoiceAdapter adapter = (CustomersInvoiceAdapter) ((ListView)findViewById(R.id.ListViewDocuments)).getAdapter();
          int itemCount = 0;
        String string = "{";
        for (int i= 0; adapter != null && i< adapter.getCount();i++){
         CustomerOustandingDocuments invoiceLine = adapter.getItem(i);
         if(invoiceLine.getIncluded() && invoiceLine.getAmount_to_apply() != 0.0){
          string = string + invoiceLine.getAmount_to_apply() + ",";
          itemCount++;
         }
        }
        string = itemCount >0 ?  string.substring(0,string.length()-1) + "}" :
                                 string + "}";
        return string;
    }

}
