/*
 * Holds the app's menus in one static list and looks a menu up by ID.
 */
package ado.com.nax.Services;

import ado.com.nax.models.MobileAppMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuServices {

    private static List<MobileAppMenu> menuList = new ArrayList<>();

    public static List<MobileAppMenu> getMenuList() {
        return menuList;
    }

    public static void setMenuList(List<MobileAppMenu> menuList) {
        MenuServices.menuList = menuList;
    }

    /**
     * Scans in list order and returns the first menu whose ID equals id, or null when none matches
     * or the list is empty.
     */
    public static MobileAppMenu getMenu(String id){

        for(MobileAppMenu menu:menuList){

            if(menu.getID().equals(id)){
                return menu;
            }
        }

        return null;
    }

}
