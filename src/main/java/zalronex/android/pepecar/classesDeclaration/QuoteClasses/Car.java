/*
 * Serializable car description inside each Quote, filled by Gson from the quote JSON; only some
 * fields have read-only getters.
 */
package zalronex.android.pepecar.classesDeclaration.QuoteClasses;

import java.io.Serializable;

public class Car implements Serializable { 
	
	private String id;
	private String modelname;
	private String category;
	private String engine;
	private int doors;
	private String spaces;
	private Boolean airconditioning;
	private Boolean automatictransmission;
	private Boolean assistedsteering;
	private Boolean gps;
	private Boolean isotermo;
	private Boolean frigorifico;
	private Boolean rampa;
	private Boolean abs;
	private Boolean airbags;
	private Boolean radio;
	private String m3;
	private Boolean diesel;
	private String groupid;
	private String groupname;
	private String imgsrc;
	private Boolean airportdesk;
	
	/**
	 * The model name is the key under which CarQuotesList_Response caches downloaded car images in
	 * the shared image map.
	 */
	public String getModelname() {
		return modelname;
	}

	public String getEngine() {
		return engine;
	}

	/**
	 * Primitive int, so a quote without a doors value reads as 0.
	 */
	public int getDoors() {
		return doors;
	}

	public String getSpaces() {
		return spaces;
	}

	/**
	 * These Boolean getters return wrappers that are null when the JSON omitted the flag; unboxing
	 * them directly would throw.
	 */
	public Boolean getAirconditioning() {
		return airconditioning;
	}

	public Boolean getAutomatictransmission() {
		return automatictransmission;
	}

	public Boolean getGps() {
		return gps;
	}

	public String getImgsrc() {
		return imgsrc;
	}
	
	public Boolean getDiesel() {
		return diesel;
	}

	public Boolean getAirportdesk() {
		return airportdesk;
	}

	public String getCategory() {
		return category;
	}
	
}
