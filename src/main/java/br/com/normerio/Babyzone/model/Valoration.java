/*
 * Holds the rating as a Number under value, with pointers to the place and the user who rated it.
 * Only the value has a getter.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Parse object of class Valoration: one user's rating of a place, from 1 to 5 hearts.
 */
@ParseClassName("Valoration")
public class Valoration extends ParseObject {

	public void setPlace(Place oPlace) {
		super.put("place", oPlace);
	}

	public void setUser(ParseUser oUser) {
		super.put("user", oUser);
	}

	public Number getValue() {
		return super.getNumber("value");
	}

	public void setValue(Number nValue) {
		super.put("value", nValue);
	}
}
