/*
 * Typed accessors over the Parse user's fields, each reading or writing one key. Nothing reaches
 * the server until the caller saves the user.
 */
package br.com.normerio.Babyzone.model;

import android.widget.ImageView;

import br.com.normerio.Babyzone.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseClassName;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse user of the app. name, email, gender and facebookId come from the Facebook profile on the
 * first login; favorites holds the saved places' object ids.
 */
@ParseClassName("_User")
public class User extends ParseUser {

	public String getName() {
		return super.getString("name");
	}

	public void setName(String sName) {
		super.put("name", sName);
	}

	/**
	 * True for a mother, false for a father.
	 */
	public boolean getGender() {
		return super.getBoolean("gender");
	}

	public void setGender(boolean bGender) {
		super.put("gender", bGender);
	}

	public String getFacebookId() {
		return super.getString("facebookId");
	}

	public void setFacebookId(String sFacebookId) {
		super.put("facebookId", sFacebookId);
	}

	/**
	 * The list is put back on the user, so a change made to it is saved with the user.
	 */
	public List<String> getFavorites() {
		List<String> lstFavorites = super.getList("favorites");
		// A user who never saved a favorite gets null, not an empty list, so callers must check.
		if (lstFavorites == null) return null;

		// The copy is put back as the stored value, so the returned list can be modified and its
		// edits travel with the next save. Each call makes a new copy, so hold on to the returned
		// list while editing it.
		lstFavorites = new ArrayList<String>(lstFavorites);
		super.put("favorites", lstFavorites);
		return lstFavorites;
	}

	public void setFavorite(List<String> lstFavorites) {
		super.put("favorites", lstFavorites);
	}

	public String getResumeChilds() {
		return super.getString("resumeChilds");
	}

	public void setResumeChilds(String sResumeChilds) {
		super.put("resumeChilds", sResumeChilds);
	}

	/**
	 * Looks only at the userImage file field and ignores facebookId.
	 */
	public boolean hasUserImage() {
		return super.getParseFile("userImage") != null;
	}

	/**
	 * Shows the Facebook picture of the user; the view keeps its placeholder when it can't load.
	 */
	public void setUserImageFacebook(ImageView oImageView) {
		// Without a facebookId nothing is requested and the view is left as it is.
		if (getFacebookId() != null) {
			ImageLoader.getInstance().displayImage(oImageView.getContext().getString(R.string.facebook_graph_url)
					+ "/" + getFacebookId() + "/picture?type=large", oImageView);
		}
	}
}
