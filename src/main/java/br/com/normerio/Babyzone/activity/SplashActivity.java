/*
 * Shows a splash image, then a legal terms screen, then sends the user onward, with a short pause
 * before each step. onResume starts a background wait once. The first completion swaps in the
 * legal terms image and text and starts a second wait, and the second completion calls login.
 * login opens the main screen for a current user linked to Facebook and the welcome screen
 * otherwise, finishing the splash either way.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.User;

import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

public class SplashActivity extends Activity {

	/**
	 * False during the first wait and true during the second; onPostExecute uses it to choose
	 * between showing the terms and logging in.
	 */
	private boolean				_legalTermsShow	= false;
	private boolean				_waitStarted	= false;

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_splash);

	}

	@Override
	protected void onResume( ) {
		// The wait starts on the first resume only; a later resume leaves the running chain alone.
		if (!_waitStarted) {
			_waitStarted = true;
			new splashThread().execute( true );
		}
		super.onResume();
	}

	private void login( ) {

		User oUser = (User) ParseUser.getCurrentUser();
		// Both a current user and a Facebook link are needed; a user without the link goes to the
		// welcome screen.
		if (oUser != null && ParseFacebookUtils.isLinked(oUser)) {

			Intent oMainActivity = new Intent( this, MainActivity.class );
			this.startActivity( oMainActivity );
			MainActivity.setUserLogged( oUser );
			finish();
			// Passing 0 for both animations switches screens without a transition.
			this.overridePendingTransition( 0, 0 );

		} else {

			startActivity( new Intent( this, WelcomeActivity.class ) );
			finish();
			this.overridePendingTransition( 0, 0 );

		}

	}

	private class splashThread extends AsyncTask<Boolean, Integer, Integer> {

		@Override
		protected void onPreExecute( ) {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground( Boolean... bParams) {

			// With false the task skips the wait and returns at once.
			if (bParams[ 0 ]) {

				// Both readings come from the same thread clock, so the sleep is about 1000 ms.
				long lMilis = SystemClock.currentThreadTimeMillis();
				lMilis += 1000;
				lMilis -= SystemClock.currentThreadTimeMillis();
				if (lMilis > 0) {
					SystemClock.sleep(lMilis);
				}

				publishProgress();

			}

			return null;
		}

		@Override
		protected void onProgressUpdate( Integer... values) {
			super.onProgressUpdate( values );
		}

		@Override
		protected void onPostExecute( Integer result) {

			super.onPostExecute( result );

			try {

				if (!_legalTermsShow) {

					_legalTermsShow = true;

					( (ImageView) findViewById( R.id.imgSplash ) ).setImageResource( R.drawable.splash_legal_terms );
					findViewById( R.id.lblLegalTerms ).setVisibility( View.VISIBLE );
					( (TextView) findViewById( R.id.lblLegalTerms ) ).setText( getString( R.string.lblLegalTerms ) );

					// Starts the second wait, whose completion goes to login because the flag is
					// now set.
					new splashThread().execute( true );

				} else {

					login();

				}

			} catch (Exception e) {
				Log.e("Babyzone", e.getMessage());
			}

		}

	}

}
