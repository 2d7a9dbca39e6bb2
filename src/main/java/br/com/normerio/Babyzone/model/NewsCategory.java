/*
 * Typed wrapper over the Parse class NewsCategory exposing only its name field.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("NewsCategory")
public class NewsCategory extends ParseObject {
	public String getName() {
		return super.getString("name");
	}

	public void setName(String sName) {
		super.put("name", sName);
	}
}
