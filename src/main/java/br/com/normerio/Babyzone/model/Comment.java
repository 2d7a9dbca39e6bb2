/*
 * Typed wrapper over the Parse class Comment, holding text, author, place and a visible flag.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Comment")
public class Comment extends ParseObject {
	public String getText() {
		return super.getString("text");
	}

	public void setText(String sText) {
		super.put("text", sText);
	}

	/**
	 * Reads the id straight from the stored user pointer, so the user need not be fetched, but the
	 * user field must be set.
	 */
	public String getUserId() {
		return ((ParseObject) super.get("user")).getObjectId();
	}

	public void setUser(ParseUser oUser) {
		super.put("user", oUser);
	}
	
	public Place getPlace() {
		return (Place) super.getParseObject("place");
	}

	public void setPlace(Place oPlace) {
		super.put("place", oPlace);
	}
	
	public boolean getVisible() {
		return super.getBoolean("visible");
	}

	public void setVisible(boolean bVisible) {
		super.put("visible", bVisible);
	}
}
