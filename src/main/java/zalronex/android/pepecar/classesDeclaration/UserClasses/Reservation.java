/*
 * Holds one user reservation as a serializable value that Gson fills by reflection from JSON, so
 * the field names must match the incoming keys. Only the two date strings have setters, which lets
 * the parser replace the raw dates with converted text.
 */
package zalronex.android.pepecar.classesDeclaration.UserClasses;

import java.io.Serializable;

import zalronex.android.pepecar.classesDeclaration.LocationClasses.Location;

public class Reservation implements Serializable
{
    private String ID;
    private Location pickuplocation;
    private String  pickupdate;
    private String  dropoffdate;
    private Boolean confirmed;

    public String getID() {
        return ID;
    }

    public Location getPickuplocation() {
        return pickuplocation;
    }

    public String getPickupdate() {
        return pickupdate;
    }

    public String getDropoffdate() {
        return dropoffdate;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    public void setPickupdate(String value) {
        this.pickupdate = value;
    }

    public void setDropoffdate(String value) {
        this.dropoffdate = value;
    }
}
