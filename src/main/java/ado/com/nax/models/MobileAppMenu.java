package ado.com.nax.models;

/**
 * One entry of the logged user's menu. ID and parentMenuID are numeric text, because the drawer
 * turns them into item and group ids; moduleID names the screen the entry opens.
 */
public class MobileAppMenu {
    String ID;
    String parentMenuID;
    String description;
    String moduleID;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getParentMenuID() {
        return parentMenuID;
    }

    public void setParentMenuID(String parentMenuID) {
        this.parentMenuID = parentMenuID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }
}
