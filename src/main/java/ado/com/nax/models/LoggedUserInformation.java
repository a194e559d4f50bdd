/*
 * Holds the signed-in entity's ID and description with its current login and last logout times, as
 * a Serializable value with plain accessors and no checks.
 */
package ado.com.nax.models;

import java.io.Serializable;
import java.util.Date;

public class LoggedUserInformation implements Serializable {
    String entityID;
    String description;
    Date currentLoginTime;
    /**
     * Nothing here checks whether it falls before or after currentLoginTime.
     */
    Date lastLogOut;

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCurrentLoginTime() {
        return currentLoginTime;
    }

    public void setCurrentLoginTime(Date currentLoginTime) {
        this.currentLoginTime = currentLoginTime;
    }

    public Date getLastLogOut() {
        return lastLogOut;
    }

    public void setLastLogOut(Date lastLogOut) {
        this.lastLogOut = lastLogOut;
    }


    /**
     * This constructor leaves all four fields null.
     */
    public LoggedUserInformation() {

    }

    /**
     * The dates are stored as the given references, so later changes to a passed Date show through
     * here.
     */
    public LoggedUserInformation(String entityID, String description, Date currentLoginTime, Date lastLogOut) {
        this.entityID = entityID;
        this.description = description;
        this.currentLoginTime = currentLoginTime;
        this.lastLogOut = lastLogOut;

    }
}
