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

public class MainActivityTest extends AppTestCase {

    @Test
    public void loginThroughTheSettingsDialogLoadsUserCompanyLogoAndMenu() {
        MainActivity main = startApp();
        saveServerSettings(main);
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
        assertEquals(5, MenuServices.getMenuList().size());
        assertEquals("vendedor1", ((EditText) startApp().findViewById(R.id.editTextLoginUser)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheErrorLevelDialogAndKeepsTheLoginScreen() {
        MainActivity main = startApp();
        saveServerSettings(main);
        typeCredentials(main, "vendedor1", "wrong");
        main.findViewById(R.id.buttonLogin).performClick();

        waitUntil("the error dialog", () -> latestAlertDialogTitle().contains("AUTH-001"));
        AlertDialog dialog = latestAlertDialog();
        assertEquals("Error - Error Código: AUTH-001", latestAlertDialogTitle());
        assertEquals("Usuario o clave incorrectos", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndAnInvalidDomainAreRefused() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_settings_main);
        AlertDialog settings = latestAlertDialog();
        ((EditText) settings.findViewById(R.id.editTextServerDomain)).setText("not a domain");
        click(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals("El dominio no es una dirección válida; no se guardó", ShadowToast.getTextOfLatestToast());
        assertEquals("", SettingsHelper.getAPISDomain(main));

        typeCredentials(main, "vendedor1", "");
        main.findViewById(R.id.buttonLogin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("El campo Contraseña no puede estar vacío", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static String latestAlertDialogTitle() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }
}
