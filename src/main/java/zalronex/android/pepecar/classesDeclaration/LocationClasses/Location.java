/*
 * Serializable holder of nine string fields describing a location as received from the services;
 * only name and id have getters, and no setters exist.
 */
package zalronex.android.pepecar.classesDeclaration.LocationClasses;

import java.io.Serializable;

public class Location implements Serializable {
		
	// Datos recibidos por los servicios
	
	private String id;
	private String name;
	private String howtogetthere;
	private String timetable;
	private String telephone;
	private String countryisocode;
	private String zoneid;
	private String zonename;	
	private String paymenttype;

	// Getters
	public String getName() {
		return name;
	}
	public String getId() {
		return id;
	}
	
}
