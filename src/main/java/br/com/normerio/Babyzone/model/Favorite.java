/*
 * Parse class Favorite linking a user to a place; the place is stored under the capitalised key
 * Place.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Favorite")
public class Favorite extends ParseObject {
	
	public User getUser() {
		return (User) super.getParseUser("user");
	}

	public void setUser(User oUser) {
		super.put("user", oUser);
	}
	
	public Place getPlace() {
		return (Place) super.getParseObject("Place");
	}

	public void setPlace(Place oPlace) {
		super.put("Place", oPlace);
	}

}
