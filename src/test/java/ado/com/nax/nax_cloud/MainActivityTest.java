package ado.com.nax.nax_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ado.com.nax.Services.CompanyInformationService;
import ado.com.nax.Services.CompanyPictures;
import ado.com.nax.Services.LoggedUserInformationService;
import ado.com.nax.Services.MenuServices;

import org.junit.Test;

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
        assertTrue(SettingsHelper.getIsUserSaved(main));
        assertEquals("vendedor1", SettingsHelper.getSavedUser(main));
    }
}
