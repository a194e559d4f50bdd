/*
 * Lets the user point the client at a server and log in. onCreate restores the remembered user,
 * the options menu opens a dialog that stores the domain, port and resource folder through
 * SettingsHelper, and the login button runs logIn. logIn sets OkHttpHandler's static settings and
 * a new client builder on the main thread. Then, on a new thread, it posts the credentials and
 * fetches the user, the company data, the logo and the menu in that order, storing each in a
 * static service. The chain stops at the first empty answer or exception; only a full run saves
 * the remember choice and starts PrincipalMenu.
 */
package ado.com.nax.nax_cloud;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.Services.MenuServices;
import ado.com.nax.models.LoggedUserInformation;
import ado.com.nax.models.MobileAppMenu;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputEditText;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

/**
 * The launcher: the login screen, with the server settings in its options menu. A login loads the
 * user, the company, its logo and the user's menu, then opens PrincipalMenu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by logIn: the user name is trimmed before it is sent, while the password is sent
     * exactly as typed.
     */
    TextInputEditText textUser, textPassword;
    CheckBox checkBoxRememberUser;

    /**
     * The device's locale, sent as the localeCode parameter of the server's lookups.
     */
    public static String getSystemLocale() {
        // Locale.toString joins language and country with an underscore, for example en_US, or
        // gives just en when the locale has no country.
        return Locale.getDefault().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textUser = findViewById(R.id.editTextLoginUser);
        textPassword = findViewById(R.id.editTextLoginPassword);
        checkBoxRememberUser = findViewById(R.id.checkBoxRememberUser);
        Button buttonLogin = findViewById(R.id.buttonLogin);

        // The user field is filled and the box checked only when the remember flag was saved;
        // logIn saves only the user name, so the password field always starts empty.
        if (SettingsHelper.getIsUserSaved(this)) {
            textUser.setText(SettingsHelper.getSavedUser(this));
            checkBoxRememberUser.setChecked(true);
        }

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other id is passed to the superclass.
        if (item.getItemId() == R.id.action_settings_main) {
            showServerSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The server's domain, port and resources folder. A domain that is not a valid URL is not
     * saved, and the user is told.
     */
    void showServerSettings() {
        // Inflated with a null parent because the dialog's setView supplies the container.
        final View settingsView = getLayoutInflater().inflate(R.layout.server_settings, null);
        final EditText domain = settingsView.findViewById(R.id.editTextServerDomain);
        final EditText port = settingsView.findViewById(R.id.editTextServerPort);
        final EditText resourceDir = settingsView.findViewById(R.id.editTextServerResourceDir);
        // The fields start with the saved values, so the user edits them rather than typing them
        // again.
        domain.setText(SettingsHelper.getAPISDomain(this));
        port.setText(SettingsHelper.getAPISPort(this));
        resourceDir.setText(SettingsHelper.getAPISResourceDir(this));

        new AlertDialog.Builder(this)
                .setTitle(R.string.settings)
                .setView(settingsView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the domain is validated. An invalid domain returns before anything
                        // is saved, so the port and folder typed with it are dropped too. The port
                        // is saved as any text, and logIn parses it with Integer.parseInt, so
                        // non-numeric text there makes logIn throw before any request.
                        if (!Validate.isValidURL(domain.getText().toString())) {
                            Notifications.showToastMessage(MainActivity.this, getString(R.string.message_invalid_url));
                            return;
                        }
                        SettingsHelper.saveAPISDomain(MainActivity.this, domain.getText().toString());
                        SettingsHelper.saveAPISPort(MainActivity.this, port.getText().toString());
                        SettingsHelper.saveResourceDir(MainActivity.this, resourceDir.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void logIn() {
        // A true result ends the login here, before the client is configured, so no request is
        // sent with an empty user or password.
        if (Validate.validateAndNotifyEmptyFiel(textUser)) return;
        if (Validate.validateAndNotifyEmptyFiel(textPassword)) return;

        // OkHttpHandler keeps these as static settings, and they are set again on every attempt,
        // so settings changed since the last attempt take effect at once.
        OkHttpHandler.setBaseResourcesURL(SettingsHelper.getAPISDomain(this));
        OkHttpHandler.setPort(Integer.parseInt(SettingsHelper.getAPISPort(this)));
        OkHttpHandler.setResourceDir(SettingsHelper.getAPISResourceDir(this));
        // The cookie jar keeps the session that the login opens for every later request.
        OkHttpHandler.setBuilder(new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(new CookieManager(null, CookiePolicy.ACCEPT_ALL))));

        // Read on the main thread and captured as finals, so the worker thread below uses these
        // values and never touches the views.
        final String user = textUser.getText().toString().trim();
        final String password = textPassword.getText().toString();
        final boolean rememberUser = checkBoxRememberUser.isChecked();

        // Each request that fails has already been shown to the user by OkHttpHandler, so the
        // login just stops there.
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> credentials = new HashMap<>();
                    credentials.put("userID", user);
                    credentials.put("password", password);
                    String loginResponse = OkHttpHandler.post("Auth/Login", credentials, MainActivity.this);
                    // The remaining steps depend on a session, so the chain stops at the first
                    // answer that is null or empty.
                    if (loginResponse == null || loginResponse.isEmpty()) return;
                    ObjectMapper objectMapper = new ObjectMapper();
                    // The login answer maps straight onto LoggedUserInformation, and its four
                    // fields are copied into the static LoggedUserInformationService.
                    LoggedUserInformation loggedUser = objectMapper.readValue(loginResponse, LoggedUserInformation.class);
                    LoggedUserInformationService.setEntityID(loggedUser.getEntityID());
                    LoggedUserInformationService.setDescription(loggedUser.getDescription());
                    LoggedUserInformationService.setCurrentLoginTime(loggedUser.getCurrentLoginTime());
                    LoggedUserInformationService.setLastLogOut(loggedUser.getLastLogOut());

                    String companyResponse = OkHttpHandler.get("Generals/CompanyInformation", MainActivity.this);
                    if (companyResponse == null || companyResponse.isEmpty()) return;
                    JsonNode company = objectMapper.readTree(companyResponse);
                    // path returns a missing node for an absent key, and textValue gives null for
                    // it or for a non-text value, so a field the server omits is stored as null
                    // and does not throw.
                    CompanyInformationService.setCompanyName(company.path("companyName").textValue());
                    CompanyInformationService.setMotto(company.path("motto").textValue());
                    CompanyInformationService.setVatRegistrationNO(company.path("vatRegistrationNO").textValue());
                    CompanyInformationService.setPhoneNumber(company.path("phoneNumber").textValue());
                    CompanyInformationService.setPhoneNumber2(company.path("phoneNumber2").textValue());
                    CompanyInformationService.setAddress(company.path("address").textValue());
                    CompanyInformationService.setEmail(company.path("email").textValue());
                    CompanyInformationService.setWebsite(company.path("website").textValue());

                    // Unlike the company fields, a null logo also ends the chain, so the menu is
                    // fetched only after the logo request succeeds.
                    Bitmap logo = OkHttpHandler.getBitmap("Generals/CompanyLogo", MainActivity.this);
                    if (logo == null) return;
                    CompanyPictures.setCompanyLogo(logo);

                    String menuResponse = OkHttpHandler.get("Auth/MobileAppMenu", MainActivity.this);
                    if (menuResponse == null || menuResponse.isEmpty()) return;
                    // constructCollectionType builds the List<MobileAppMenu> type that a class
                    // literal cannot express because of erasure; with a plain List.class, Jackson
                    // would produce a list of maps.
                    List<MobileAppMenu> menu = objectMapper.readValue(menuResponse, objectMapper.getTypeFactory().constructCollectionType(List.class, MobileAppMenu.class));
                    MenuServices.setMenuList(menu);

                    // Reached only after every request succeeded, so a failed login keeps the
                    // previous remember choice; an unchecked box also stores an empty user name.
                    SettingsHelper.setIsUserSaved(MainActivity.this, rememberUser);
                    SettingsHelper.setSavedUser(MainActivity.this, rememberUser ? user : "");

                    // Called from the worker thread with MainActivity as the context; MainActivity
                    // is not finished, so it stays beneath PrincipalMenu.
                    startActivity(new Intent(MainActivity.this, PrincipalMenu.class));
                } catch (Exception e) {
                    // JSON mapping errors and any other exception end the chain with only a stack
                    // trace; nothing here tells the user about them.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
