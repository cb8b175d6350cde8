/*
 * Serializable holder for a message's integer type, text and title, readable only through getters;
 * with no setters or constructor shown, the fields otherwise stay 0 and null.
 */
package zalronex.android.pepecar.classesDeclaration.CustomClasses;

import java.io.Serializable;

public class GCMMessage implements Serializable {
			
	private int message_type;
	private String simple_message;
	private String message_title;
	
	public int getMessage_type() {
		return message_type;
	}

	public String getSimple_message() {
		return simple_message;
	}
	
	public String getMessage_title() {
		return message_title;
	}
	
}
