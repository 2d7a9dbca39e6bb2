/*
 * Sets up the process once at start. onCreate stores the instance for static access, registers
 * every ParseObject subclass before Parse.initialize connects to the configured server, and then
 * starts the shared image loader. The static sendScreenViewGoogle finds this Application through
 * the calling activity, creates the analytics tracker on it the first time, and reuses that
 * tracker for every later screen view.
 */
package br.com.normerio.Babyzone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import br.com.normerio.Babyzone.activity.NotificacionActivity;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.Comment;
import br.com.normerio.Babyzone.model.Favorite;
import br.com.normerio.Babyzone.model.News;
import br.com.normerio.Babyzone.model.NewsCategory;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceCategory;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.model.Valoration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;

/**
 * The app's Application: registers the Parse classes, connects Parse to the server in the settings,
 * starts the image loader, opens push notifications on NotificacionActivity and reports screen
 * views to analytics.
 */
public class ApplicationGoogleAnalytics extends Application {

	/**
	 * Set in onCreate. getInstance returns null until then, so static callers such as Geocoder
	 * depend on onCreate having run.
	 */
	private static ApplicationGoogleAnalytics _instance;
	/**
	 * Created on the first screen view and kept for the life of the process. All activities share
	 * it.
	 */
	private Tracker _tracker;

	public static ApplicationGoogleAnalytics getInstance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;

		// Registration must come before Parse.initialize so that fetched objects and the current
		// user come back as these subclasses. The casts to User and Child elsewhere depend on
		// this.
		ParseObject.registerSubclass(Child.class);
		ParseObject.registerSubclass(Comment.class);
		ParseObject.registerSubclass(Favorite.class);
		ParseObject.registerSubclass(News.class);
		ParseObject.registerSubclass(NewsCategory.class);
		ParseObject.registerSubclass(Place.class);
		ParseObject.registerSubclass(PlaceCategory.class);
		ParseObject.registerSubclass(User.class);
		ParseObject.registerSubclass(Valoration.class);

		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());

		// Must run before any displayImage call, such as the one in User.setUserImageFacebook.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Parse's push receiver, as the manifest registers it: a tapped notification opens its text on
	 * NotificacionActivity.
	 */
	public static class PushReceiver extends ParsePushBroadcastReceiver {
		@Override
		protected Class<? extends Activity> getActivity(Context oContext, Intent oIntent) {
			return NotificacionActivity.class;
		}
	}

	public static void sendScreenViewGoogle(Activity oActivity, String sScreen) {
		// The cast holds because this class is the app's Application. Keeping the tracker there,
		// not on the activity, lets every screen share one.
		ApplicationGoogleAnalytics oApplication = (ApplicationGoogleAnalytics) oActivity.getApplication();

		if (oApplication._tracker == null) {
			oApplication._tracker = GoogleAnalytics.getInstance(oActivity).newTracker(oActivity.getString(R.string.ga_tracking_id));
		}

		// The screen name stays set on the tracker, so any hit sent later carries it until the
		// next call changes it.
		oApplication._tracker.setScreenName(sScreen);
		oApplication._tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
