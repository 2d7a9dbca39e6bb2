/*
 * Typed wrapper over the Parse class Child, with each getter and setter reading or writing one
 * named field. The user and parents fields both hold user pointers that are cast to User on read.
 * Gender reads false when unset, as Parse getBoolean does.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("Child")
public class Child extends ParseObject {
	
	public User getUser() {
		return (User) super.getParseUser("user");
	}

	public void setUser(User oUser) {
		super.put("user", oUser);
	}
	
	public String getName() {
		return super.getString("name");
	}

	public void setName(String sName) {
		super.put("name", sName);
	}

	public Date getBirthday() {
		return super.getDate("birthday");
	}

	public void setBirthday(Date dtBirthday) {
		super.put("birthday", dtBirthday);
	}

	public boolean getGender() {
		return super.getBoolean("gender");
	}

	public void setGender(boolean bGender) {
		super.put("gender", bGender);
	}
    
	public User getParents() {
		return (User) super.getParseUser("parents");
	}

	public void setParents(User oUser) {
		super.put("parents", oUser);
	}
}
