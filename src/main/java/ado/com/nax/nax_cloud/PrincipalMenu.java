/*
 * The app's main screen after sign-in. It builds the navigation drawer from the menu list that
 * MenuServices supplies, and choosing an entry opens the matching activity or starts a receipt
 * reprint. The options menu opens a printer setup dialog. That dialog is built once in onCreate
 * around one inflated view, promptView. The settings item fills its widgets from SettingsHelper on
 * a worker thread and shows it, and OK writes the choices back. Reprinting fetches the user's last
 * customer payment on a worker thread and prints a 58 mm receipt through GenericPrinterService.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.Services.MenuServices;
import ado.com.nax.models.BlueToothDeviceAdapter;
import ado.com.nax.models.CustomerPaymentInBox;
import ado.com.nax.models.MobileAppMenu;
import ado.com.nax.nax_cloud_hardware_access.BlueToothHandler;
import ado.com.nax.nax_cloud_hardware_access.GenericPrinterService;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PrincipalMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    LayoutInflater layoutInflater;
    TextView companyName, userName;
    FloatingActionButton logOut;
    MenuItem settings;
    /**
     * Shared by the OK handler built in onCreate and the settings handler, which fills this same
     * view's spinners and fields before showing alertDialog, so both must use this one inflated
     * layout.
     */
    View promptView;
    /**
     * Created once in onCreate and shown again on each settings choice, so its widgets keep their
     * last contents until the settings handler refills them.
     */
    AlertDialog alertDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layoutInflater = LayoutInflater.from(PrincipalMenu.this);
        logOut = findViewById(R.id.PrincipaMenufab);
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Off the main thread, as in onBackPressed: the main thread may not use the network.
                OkHttpHandler.logOutInBackground(PrincipalMenu.this);

            }
        });

        settings = findViewById(R.id.action_settings_principal_menu);
        // Inflated with no parent because the dialog builder attaches it; this single instance
        // lives as long as the activity.
        promptView = layoutInflater.inflate(R.layout.printer_setup_activity, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrincipalMenu.this);
        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Spinner printerSpinner=promptView.findViewById(R.id.PrinterConfigprinterSpinner);
                EditText editTextPrinterConfigIPAddress=promptView.findViewById(R.id.editTextPrinterConfigIPAddress);
                EditText editTextPrinterConfigTCPPort=promptView.findViewById(R.id.editTextPrinterConfigTCPPort);

                Spinner spinnerPrinterConfigPrintersType=promptView.findViewById(R.id.spinnerPrinterConfigPrintersType);

                String BluetoothSelectedPrinterName="";
                String BluetoothSelectedMacAddress="";

                // The printer spinner has no items when no paired devices were found. Its
                // selection is then null, and empty strings are saved as name and address,
                // replacing any earlier Bluetooth choice.
                if(printerSpinner.getSelectedItem()!=null){
                    BluetoothSelectedPrinterName=((BluetoothDevice)printerSpinner.getSelectedItem()).getName();
                    BluetoothSelectedMacAddress=((BluetoothDevice)printerSpinner.getSelectedItem()).getAddress();
                }


                // All five settings are written on every OK. IP and port are saved as typed text
                // with no check, so a blank field stores an empty string.
                SettingsHelper.savePrinterName(PrincipalMenu.this,BluetoothSelectedPrinterName);
                SettingsHelper.saveBluetoothAddress(PrincipalMenu.this,BluetoothSelectedMacAddress);

                SettingsHelper.savePrinterIP(PrincipalMenu.this,editTextPrinterConfigIPAddress.getText().toString());
                SettingsHelper.savePrinterPort(PrincipalMenu.this,editTextPrinterConfigTCPPort.getText().toString());

                // By the time the dialog is shown, the settings handler has given this spinner its
                // three fixed type names, so a selected item exists here.
                SettingsHelper.savePrinterType(PrincipalMenu.this,spinnerPrinterConfigPrintersType.getSelectedItem().toString());


            }
        })

                .setNegativeButton(R.string.cancel,null);

        // Cancel was given a null listener, so it only closes the dialog and nothing is saved.
        alertDialog=alertDialogBuilder.create();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button; syncState then sets the button icon
        // to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // The layout's drawer menu is cleared and rebuilt from MenuServices. Item IDs are the
        // numeric menu IDs, which onNavigationItemSelected turns back into strings to look up the
        // entry.
        Menu menu = navigationView.getMenu();
        menu.clear();

        // Raised once per entry so items keep the order of the service's list.
        int order=0;

        for (MobileAppMenu menuItem : MenuServices.getMenuList()) {

            // Integer.valueOf throws NumberFormatException for a non-numeric ID. For example, an
            // entry with parent "2" and ID "15" becomes item 15 in group 2 at the current order.
            MenuItem itm = menu.add(Integer.valueOf(menuItem.getParentMenuID()), Integer.valueOf(menuItem.getID()), order, menuItem.getDescription());


            // Icons are picked by module ID, and any other module gets no icon. The same five
            // module IDs select the action in onNavigationItemSelected.
            if (menuItem.getModuleID().equals("PaymentInCustomerBox")) {
                itm.setIcon(R.drawable.payment);
            }

            if (menuItem.getModuleID().equals("reprintPayment")) {
                itm.setIcon(R.drawable.print);
            }

            if (menuItem.getModuleID().equals("paymentHistory")) {
                itm.setIcon(R.drawable.history);
            }

            if (menuItem.getModuleID().equals("SalesInvoice")) {
                itm.setIcon(R.drawable.salesinvoice);
            }


            if (menuItem.getModuleID().equals("SalesInvoiceHistory")) {
                itm.setIcon(R.drawable.history);
            }

            order++;

        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only with the drawer shut does it log out and let the
        // activity finish.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            OkHttpHandler.logOutInBackground(PrincipalMenu.this);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal_menu, menu);
        // Header texts are read from the services each time the options menu is created.
        companyName=findViewById(R.id.MenuCompanyName);
        userName=findViewById(R.id.MenuUserName);

        companyName.setText(CompanyInformationService.getCompanyName());
        userName.setText(LoggedUserInformationService.getDescription());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings_principal_menu) {

            // The setup runs on a worker thread because it may sleep two seconds for Bluetooth.
            // The method returns true at once, before the dialog appears.
            new Thread(){
                // Built when the thread object is created, on the thread handling the menu click,
                // not inside run.
                final LoadingDialog loadingDialog=new LoadingDialog(PrincipalMenu.this);
                @Override
                public void run() {
                    try {
                        // When Bluetooth is off, an enable request is made and a fixed two-second
                        // wait follows. The code then goes on whether or not it was turned on.
                        if ( !BlueToothHandler.isBlueToothEnabled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.showDialog();
                                }
                            });
                            BlueToothHandler.requestBluetoothEnable();
                            Thread.sleep(2000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dissmisDialog();
                                }
                            });
                        }

                        EditText editTextPrinterConfigIPAddress=promptView.findViewById(R.id.editTextPrinterConfigIPAddress);
                        EditText editTextPrinterConfigTCPPort=promptView.findViewById(R.id.editTextPrinterConfigTCPPort);

                        Spinner printerSpinner=promptView.findViewById(R.id.PrinterConfigprinterSpinner);
                        Spinner spinnerPrinterConfigPrintersType=promptView.findViewById(R.id.spinnerPrinterConfigPrintersType);

                        // These names are the values savePrinterType stores and the loop below
                        // matches. A renamed entry would leave an earlier saved value unmatched,
                        // and the spinner would stay on its first item.
                        List<String> list=new ArrayList<>();
                        list.add("Zebra-RW420");
                        list.add("Generic-58mm");
                        list.add("Generic-80mm");

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PrincipalMenu.this,
                                android.R.layout.simple_spinner_item, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPrinterConfigPrintersType.setAdapter(dataAdapter);

                        Set<BluetoothDevice> AllBluetoothPairedDevices=null;
                        List<BluetoothDevice> actualList=new ArrayList<>();


                        // With null or no paired devices, actualList stays empty, the printer
                        // spinner gets no items, and OK saves a blank name and address.
                        if(BlueToothHandler.getPairedDevices(PrincipalMenu.this)!=null && BlueToothHandler.getPairedDevices(PrincipalMenu.this).size()>0){
                            AllBluetoothPairedDevices=BlueToothHandler.getPairedDevices(PrincipalMenu.this);
                            // The set is copied into a list because the adapter takes a List; the
                            // order is the set's iteration order.
                            Iterator<BluetoothDevice> iterator=AllBluetoothPairedDevices.iterator();
                            actualList=new ArrayList<>();
                            while(iterator.hasNext()){
                                actualList.add(iterator.next());
                            }
                        }
                        BlueToothDeviceAdapter adapter=new BlueToothDeviceAdapter(PrincipalMenu.this,R.layout.simple_text_spinner,actualList);
                        printerSpinner.setAdapter(adapter);

                        editTextPrinterConfigIPAddress.setText(SettingsHelper.getPrinterIP(PrincipalMenu.this));
                        editTextPrinterConfigTCPPort.setText(SettingsHelper.getPrinterPort(PrincipalMenu.this));


                        // Reselects the saved printer by name, not address. The first match wins,
                        // and with no match the spinner keeps its first item.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            BluetoothDevice device = adapter.getItem(i);
                            if (device.getName().equals(SettingsHelper.getPrinterName(PrincipalMenu.this))) {
                                printerSpinner.setSelection(i);
                                break;// terminate loop
                            }
                        }

                        for (int i = 0; i < dataAdapter.getCount(); i++) {
                            String printerType = dataAdapter.getItem(i);
                            if (printerType.equals(SettingsHelper.getPrinterType(PrincipalMenu.this))) {
                                spinnerPrinterConfigPrintersType.setSelection(i);
                                break;// terminate loop
                            }
                        }


                        // Shown on the UI thread. This is the dialog built in onCreate, now filled
                        // with current values.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.show();
                            }
                        });


                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        MobileAppMenu selectedMenu= MenuServices.getMenu(String.valueOf(item.getItemId()));

        // The entry's module ID picks the action. An entry matching none of the five only closes
        // the drawer.
        if (selectedMenu.getModuleID().equals("PaymentInCustomerBox")) {

            Intent intent = new Intent(PrincipalMenu.this, Payment.class);
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are closed rather than a new copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (selectedMenu.getModuleID().equals("reprintPayment")) {
         // Starts no activity; the reprint runs on its own thread while the drawer closes.
         reprintTicket();
        } else if (selectedMenu.getModuleID().equals("paymentHistory")) {

            Intent intent = new Intent(PrincipalMenu.this, Last10PaymentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }  else if (selectedMenu.getModuleID().equals("SalesInvoice")) {

            Intent intent = new Intent(PrincipalMenu.this, SalesInvoiceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        else if (selectedMenu.getModuleID().equals("SalesInvoiceHistory")) {

            Intent intent = new Intent(PrincipalMenu.this, Last10SalesInvoice.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

        // Closed after every choice, whether or not an action matched.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void reprintTicket(){
        new Thread(){
            @Override
            public void run() {
                String getResponse= null;
                try {
                    // Asks the server for the last customer payment the current user recorded for
                    // the logged-in entity. The network call runs on this worker thread.
                    getResponse = OkHttpHandler.get("FinancialManagement/Receivables/LastCustomerPaymentInBoxByCurrentUser?entityID="+ LoggedUserInformationService.getEntityID(),PrincipalMenu.this);
                    // A null or empty response prints nothing and shows no message.
                    if(getResponse!=null && !getResponse.isEmpty()){
                        ObjectMapper objectMapper=new ObjectMapper();
                        // Jackson maps the JSON onto CustomerPaymentInBox. Mapping errors are
                        // IOException subclasses, so the catch below also handles them.
                        CustomerPaymentInBox newPayment=objectMapper.readValue(getResponse,CustomerPaymentInBox.class);
                        // Printing stays on this worker thread, which is why
                        // printGeneric58MMTicket posts its dialog changes through runOnUiThread.
                        printGeneric58MMTicket(newPayment);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Lays out the receipt as a fixed sequence of GenericPrinterService calls. It is called from
     * reprintTicket's worker thread, and the loading dialog covers the whole print.
     */
    void printGeneric58MMTicket(final CustomerPaymentInBox paidCustomer){
        SimpleDateFormat dtFormat = new SimpleDateFormat(getString(R.string.date_time_formatter));
        SimpleDateFormat dateFormat=new SimpleDateFormat(getString(R.string.date_formatter));
        // Uses the device's default locale, so the symbol comes from the device while the currency
        // code printed beside it comes from the payment. In a US locale, 1234.5 becomes
        // "$1,234.50".
        NumberFormat cf = NumberFormat.getCurrencyInstance();
        final GenericPrinterService genericPrinterService=new GenericPrinterService();
        final LoadingDialog loadingDialog=new LoadingDialog(PrincipalMenu.this);

        PrincipalMenu.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.showDialog();
            }
        });

        // The printer is opened first, and printing only goes on when that opened it. Otherwise
        // the dialog is dismissed and nothing is sent.
        genericPrinterService.openPrinter(this);
        if(!genericPrinterService.isOpen){
            PrincipalMenu.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dissmisDialog();
                }
            });

            return;
        }


        // init comes before any formatting command, and closePrinter comes last.
        // Style settings stay in effect until setTextNormal resets them.
        genericPrinterService.init();

        genericPrinterService.setTextAlignCenter();
        genericPrinterService.printPhoto(this,CompanyPictures.getCompanyLogo());
        genericPrinterService.setTextNormal();

        genericPrinterService.setTextAlignCenter();
        genericPrinterService.lineBreak();
        genericPrinterService.printLn(CompanyInformationService.getMotto().toUpperCase());
        genericPrinterService.printLn(getString(R.string.vat_registration_no).toUpperCase() +":"+CompanyInformationService.getVatRegistrationNO());
        genericPrinterService.setTextAlignCenter();
        genericPrinterService.printLn("TEL: "+CompanyInformationService.getPhoneNumber()+" & "+CompanyInformationService.getPhoneNumber2());
        genericPrinterService.printLn(CompanyInformationService.getAddress().toUpperCase());
        genericPrinterService.setTextAlignLeft();
        genericPrinterService.printLn("Email:"+CompanyInformationService.getEmail());
        genericPrinterService.printLn("Web:"+CompanyInformationService.getWebsite().toLowerCase());
        genericPrinterService.printSeparatorLine58MM();
        genericPrinterService.setTextTypeBold();
        genericPrinterService.setTextSize2H();
        genericPrinterService.setTextAlignCenter();
        genericPrinterService.printLn(getString(R.string.CustomerPaymentReceipt).toUpperCase());
        genericPrinterService.setTextNormal();
        genericPrinterService.printSeparatorLine58MM();

        genericPrinterService.setTextAlignLeft();
        genericPrinterService.printLn(getString(R.string.printed_by).toUpperCase()+":"+LoggedUserInformationService.getDescription());
        genericPrinterService.printLn(getString(R.string.time)+":"+dtFormat.format(new java.util.Date()));

        genericPrinterService.setTextAlignLeft();

        genericPrinterService.setTextTypeBold();
        genericPrinterService.printLn(getString(R.string.document_no).toUpperCase()+": "+paidCustomer.getId());
        genericPrinterService.setTextNormal();

        // The posting date uses the date-only pattern. The "time" line above prints the current
        // moment with the date-time pattern.
        genericPrinterService.printLn(getString(R.string.posting_date).toUpperCase()+": "+dateFormat.format(paidCustomer.getPostingDate()));

        genericPrinterService.printLn(getString(R.string.customer).toUpperCase()+": "+paidCustomer.getCustomerID().toUpperCase());
        genericPrinterService.printLn(paidCustomer.getCustomerDescription().toUpperCase());
        genericPrinterService.lineBreak();

        // Both the formatted amount and the labels are upper-cased.
        genericPrinterService.printLn(getString(R.string.amount).toUpperCase()+":"+ cf.format(paidCustomer.getAmount()).toUpperCase()+"  "+getString(R.string.currency).toUpperCase()+":"+paidCustomer.getCurrencyCode());

        genericPrinterService.setTextTypeBold();
        genericPrinterService.printSeparatorLine58MM();
        genericPrinterService.printLn(getString(R.string.before_payment)+":"+cf.format(paidCustomer.getAmountBeforeTransactionInLocalCurrency()));
        genericPrinterService.printLn(getString(R.string.payment_amount)+":"+cf.format(paidCustomer.getAmount()).toUpperCase());
        // The new balance is computed here, not read from the payment: the amount before the
        // transaction minus the amount paid, as doubles. For example, 500.00 before and 120.00
        // paid prints 380.00 with the locale's symbol.
        genericPrinterService.printLn(getString(R.string.new_balance)+":"+cf.format(paidCustomer.getAmountBeforeTransactionInLocalCurrency().doubleValue()-paidCustomer.getAmount().doubleValue()).toUpperCase());
        genericPrinterService.printSeparatorLine58MM();
        genericPrinterService.setTextNormal();

        genericPrinterService.setTextAlignCenter();
        genericPrinterService.printLn(getString(R.string.end_of_document));
        genericPrinterService.printSeparatorLine58MM();
        genericPrinterService.lineBreak(3);

        genericPrinterService.closePrinter();
        // Dismissed only after closePrinter returns, so the dialog stays up for the whole print.
        PrincipalMenu.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dissmisDialog();
            }
        });

    }

}
