package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object of class Favorite that links a user to a place.
 */
@ParseClassName("Favorite")
public class Favorite extends ParseObject {
	
	public User getUser() {
		User oReturn = (User) super.getParseUser("user");
		
		return oReturn;
	}

	public void setUser(User oUser) {
		super.put("user", oUser);
	}
	
	public Place getPlace() {
		Place oReturn = (Place) super.getParseObject("Place");
		
		return oReturn;
	}

	public void setPlace(Place oPlace) {
		super.put("Place", oPlace);
	}

}
