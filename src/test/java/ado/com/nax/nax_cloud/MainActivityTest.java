/*
 * Robolectric tests that drive the MainActivity login screen against a mock server. They check the
 * settings dialog, the remembered user, and that a successful login starts PrincipalMenu and fills
 * the static user, company, logo and menu services. They also check the error dialog for a wrong
 * password, the refusal of empty fields and of an invalid domain, and which HTTPS server
 * certificates a login accepts. The HTTPS test points the JVM at a temporary PKCS12 trust store
 * through system properties and clears them in its finally block, so later tests do not inherit
 * it.
 */
package ado.com.nax.nax_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.Services.MenuServices;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import standin.NaxServer;

public class MainActivityTest extends AppTestCase {

    @Test
    public void loginThroughTheSettingsDialogLoadsUserCompanyLogoAndMenu() {
        MainActivity main = startApp();
        saveServerSettings(main);
        // The port is saved as text, so the expected value is the server's port converted to a
        // String.
        assertEquals(String.valueOf(server.getPort()), SettingsHelper.getAPISPort(main));
        typeCredentials(main, "vendedor1", "clave123");
        ((android.widget.CheckBox) main.findViewById(R.id.checkBoxRememberUser)).setChecked(true);
        main.findViewById(R.id.buttonLogin).performClick();

        PrincipalMenu menu = nextActivity(main, PrincipalMenu.class);
        assertNotNull(menu);
        assertEquals("EMP0001", LoggedUserInformationService.getEntityID());
        assertEquals("Juan Perez", LoggedUserInformationService.getDescription());
        assertEquals("Distribuidora Caribe SRL", CompanyInformationService.getCompanyName());
        assertEquals(128, CompanyPictures.getCompanyLogo().getWidth());
        // Five menu entries, matching the five drawer titles that PrincipalMenuTest expects after
        // the same login.
        assertEquals(5, MenuServices.getMenuList().size());
        // A fresh MainActivity is started only to read the remembered user name from its login
        // field.
        assertEquals("vendedor1", ((EditText) startApp().findViewById(R.id.editTextLoginUser)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheErrorLevelDialogAndKeepsTheLoginScreen() {
        MainActivity main = startApp();
        saveServerSettings(main);
        typeCredentials(main, "vendedor1", "wrong");
        main.findViewById(R.id.buttonLogin).performClick();

        // The dialog appears only after the request is answered, so the test polls its title
        // instead of reading it right after the click.
        waitUntil("the error dialog", () -> latestAlertDialogTitle().contains("AUTH-001"));
        AlertDialog dialog = latestAlertDialog();
        // The title combines the level word "Error" with the code the server sent.
        assertEquals("Error - Error Código: AUTH-001", latestAlertDialogTitle());
        assertEquals("Usuario o clave incorrectos", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No started activity means the login screen stays in front.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndAnInvalidDomainAreRefused() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_settings_main);
        AlertDialog settings = latestAlertDialog();
        ((EditText) settings.findViewById(R.id.editTextServerDomain)).setText("not a domain");
        // The positive button validates the domain before saving; "not a domain" is rejected with
        // a toast.
        click(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals("El dominio no es una dirección válida; no se guardó", ShadowToast.getTextOfLatestToast());
        // The refused domain leaves the saved domain as an empty string.
        assertEquals("", SettingsHelper.getAPISDomain(main));

        typeCredentials(main, "vendedor1", "");
        main.findViewById(R.id.buttonLogin).performClick();
        // Running the main looper's pending work lets the validation toast be posted before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("El campo Contraseña no puede estar vacío", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The stand-in, answering over HTTPS with the certificate. */
    static MockWebServer httpsServer(HeldCertificate certificate) throws IOException {
        // Each server gets the NaxServer("api") dispatcher, so it gives the same answers as the
        // plain HTTP server, only over TLS.
        MockWebServer https = new MockWebServer();
        https.setDispatcher(new NaxServer("api"));
        // The server presents only the given certificate; false means MockWebServer does not act
        // as a tunnel proxy.
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // Port 0 lets the system pick a free port on the loopback address; getPort is valid only
        // after this start.
        https.start(InetAddress.getLoopbackAddress(), 0);
        return https;
    }

    MainActivity logInOverHttps(MockWebServer https) {
        MainActivity main = startApp();
        // The domain is the loopback IP literal, so a certificate is accepted for it only if it
        // carries that IP as a subject alternative name.
        saveServerSettings(main, "https://" + InetAddress.getLoopbackAddress().getHostAddress(), https.getPort());
        typeCredentials(main, "vendedor1", "clave123");
        // Returns right after the click; each caller decides whether to wait for an error or for
        // the next screen.
        main.findViewById(R.id.buttonLogin).performClick();
        return main;
    }

    @Test
    public void serverMustShowACertificateTrustedForItsHost() throws Exception {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        // certificateAuthority(0) makes a CA that may sign leaf certificates but no intermediate
        // CAs.
        HeldCertificate authority = new HeldCertificate.Builder().certificateAuthority(0).build();
        File trustStore = File.createTempFile("trusted", ".p12");
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with null input creates an empty key store to add the single trusted entry to.
        trusted.load(null, null);
        trusted.setCertificateEntry("authority", authority.certificate());
        try (OutputStream out = new FileOutputStream(trustStore)) {
            // This password must match the trustStorePassword property set below, or the store
            // cannot be opened.
            trusted.store(out, "changeit".toCharArray());
        }
        // The phone trusts this authority only.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Three cases: a self-signed certificate for the right host (untrusted issuer), a trusted
        // certificate for another name (host mismatch), and a trusted certificate for this host.
        MockWebServer selfSigned = httpsServer(new HeldCertificate.Builder().addSubjectAlternativeName(host).build());
        MockWebServer otherHost = httpsServer(new HeldCertificate.Builder().signedBy(authority).addSubjectAlternativeName("nax.example").build());
        MockWebServer thisHost = httpsServer(new HeldCertificate.Builder().signedBy(authority).addSubjectAlternativeName(host).build());
        try {
            // Both refused servers must produce the same connection error dialog and no next
            // screen.
            for (MockWebServer refused : new MockWebServer[]{selfSigned, otherHost}) {
                MainActivity main = logInOverHttps(refused);
                waitUntil("the connection error", () -> OkHttpHandlerErrorsTest.latestMessage().equals("No se pudo conectar con el servidor"));
                assertNull(shadowOf(main).getNextStartedActivity());
            }
            // Only the certificate signed by the trusted authority and naming this host lets the
            // login reach PrincipalMenu.
            assertNotNull(nextActivity(logInOverHttps(thisHost), PrincipalMenu.class));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            selfSigned.shutdown();
            otherHost.shutdown();
            thisHost.shutdown();
        }
    }

    /**
     * Returns an empty string when there is no dialog or no title view, so waitUntil conditions
     * can call contains without null checks.
     */
    static String latestAlertDialogTitle() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }
}
