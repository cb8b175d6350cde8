/*
 * Serializable driver or client record nested in a Quote, filled by Gson.
 */
package zalronex.android.pepecar.classesDeclaration.QuoteClasses;

import java.io.Serializable;

import zalronex.android.pepecar.classesDeclaration.CountryClasses.Country;

public class User implements Serializable {
	
	private String _ID;
	private String usr;
	private String pwd;
	private String nombre;
	private String apellidos;
	private String email;
	private String tlf;
	private String fenac;
	private String passport;
	private int sexo;
	private Country pais;
	private Boolean accept_mailing;
	
	/**
	 * Starts pais as an empty Country, so it is non-null unless the JSON replaces it.
	 */
	public User() {
		super();
		this.pais = new Country();
	}

	
	
}
