/*
 * Plain data holder for one country, an id and a display name, which are only read after
 * deserialization and never set in code.
 */
package zalronex.android.pepecar.classesDeclaration.CountryClasses;

import java.io.Serializable;

/**
 * Filled by Gson from the countries JSON, so the field names match its keys.
 */
public class Country implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
