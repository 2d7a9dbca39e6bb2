/*
 * Every outcome ends in Ilogin.loginResult. A failed or cancelled login reports false at once. A
 * returning user goes straight to loginEnded. A first-time user has the profile fields copied and
 * saved first. loginEnded records the user on MainActivity, opens it if asked to, and then reports
 * true.
 */
package br.com.normerio.Babyzone.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.interfaces.Ilogin;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONObject;

/**
 * Logs in with Facebook through Parse. On the first login the user gets the name, email and gender
 * of the Facebook profile. The outcome goes to Ilogin.loginResult.
 */
public class LoginFB {

	private final Activity _activity;
	private final Ilogin _ilogin;
	private boolean _gotoMain = false;

	public LoginFB(Activity oActivity, Ilogin oIlogin) {
		_activity = oActivity;
		_ilogin = oIlogin;
	}

	/**
	 * When true, a successful login also opens the main screen.
	 */
	public void setGotoMain(boolean bGotoMain) {
		_gotoMain = bGotoMain;
	}

	public void login() {
		ParseFacebookUtils.logIn(_activity, new LogInCallback() {
			@Override
			public void done(ParseUser oParseUser, ParseException Ex) {
				// A null user with no exception also counts as a failure; only an exception, if
				// there is one, is logged.
				if (oParseUser == null) {
					if (Ex != null) Log.e("Babyzone", Ex.getMessage());
					_ilogin.loginResult(false);
				} else if (oParseUser.isNew()) {
					fillProfile((User) oParseUser);
				} else {
					loginEnded((User) oParseUser);
				}
			}
		});
	}

	private void fillProfile(final User oUser) {
		try {
			// If a profile field is missing, the exception skips the fields after it. The user is
			// still saved and the login can still succeed.
			JSONObject oProfile = ParseFacebookUtils.getProfile(_activity);
			oUser.setFacebookId(oProfile.getString("id"));
			oUser.setName(oProfile.getString("name"));
			oUser.setEmail(oProfile.getString("email"));
			// Only the exact string female gives true (a mother); any other value or case gives
			// false.
			oUser.setGender("female".equals(oProfile.getString("gender")));
		} catch (Exception Ex) {
			Log.e("Babyzone", Ex.getMessage());
		}

		oUser.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException Ex) {
				if (Ex == null) {
					loginEnded(oUser);
				} else {
					Log.e("Babyzone", Ex.getMessage());
					// A failed save of a new user reports false, even though the Parse login
					// itself went through.
					_ilogin.loginResult(false);
				}
			}
		});
	}

	private void loginEnded(User oUser) {
		MainActivity.setUserLogged(oUser);

		// The main screen is started before the result is reported, so the listener runs after the
		// start request.
		if (_gotoMain) {
			_activity.startActivity(new Intent(_activity, MainActivity.class));
		}

		_ilogin.loginResult(true);
	}
}
