/*
 * Typed wrapper over the Parse class News, with each accessor reading or writing one field. The
 * fields are the picture as a ParseFile, title, text, a category kept as plain text rather than a
 * NewsCategory pointer, and a visible flag that reads false when unset.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("News")
public class News extends ParseObject {
	
	public ParseFile getPicture() {
		return super.getParseFile("picture");
	}

	public void setPicture(ParseFile oPicture) {
		super.put("picture", oPicture);
	}

	public String getTitle() {
		return super.getString("title");
	}

	public void setTitle(String sTitle) {
		super.put("title", sTitle);
	}
    
	public String getText() {
		return super.getString("text");
	}

	public void setText(String sText) {
		super.put("text", sText);
	}

	public String getCategory() {
		return super.getString("category");
	}

	public void setCategory(String sCategory) {
		super.put("category", sCategory);
	}
	
	public boolean getVisible() {
		return super.getBoolean("visible");
	}

	public void setVisible(boolean bVisible) {
		super.put("visible", bVisible);
	}
}
