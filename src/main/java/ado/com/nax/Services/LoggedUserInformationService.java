package ado.com.nax.Services;

import java.io.Serializable;
import java.util.Date;

/**There are many places where we need some information about the user who is currently using the system. So,
 * information like the user id, the user description and the login and logout times can be got from this class.*/

public class LoggedUserInformationService implements Serializable {

    /**
     * All fields are static, and Java serialization skips static fields, so serializing an
     * instance carries none of this data.
     */
    static String entityID;
    static String description;
    static Date currentLoginTime;
    static Date lastLogOut;

    public static String getEntityID() {
        return entityID;
    }

    public static void setEntityID(String entityID) {
        LoggedUserInformationService.entityID = entityID;
    }

    public static String getDescription() {
        return description;
    }

    /**
     * This description is printed after the printed-by label on reprinted payment tickets.
     */
    public static void setDescription(String description) {
        LoggedUserInformationService.description = description;
    }

    public static Date getCurrentLoginTime() {
        return currentLoginTime;
    }

    public static void setCurrentLoginTime(Date currentLoginTime) {
        LoggedUserInformationService.currentLoginTime = currentLoginTime;
    }

    public static Date getLastLogOut() {
        return lastLogOut;
    }

    public static void setLastLogOut(Date lastLogOut) {
        LoggedUserInformationService.lastLogOut = lastLogOut;
    }
}
