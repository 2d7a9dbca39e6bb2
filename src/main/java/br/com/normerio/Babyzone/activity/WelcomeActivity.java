/*
 * Shows the welcome screen with a start button that checks Google Play services before going on.
 * When they are available, it opens LoginActivity and finishes; otherwise it shows the library's
 * error dialog for the returned status.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_welcome);

		formPopulate();

	}

	private void formPopulate( ) {

		setFonts();
		setEvents();

	}

	/**
	 * Configura as fontes
	 *
	 *
	 */
	private void setFonts( ) {

		Utils.setFont( (TextView) findViewById( R.id.btnStart ), "HoratioD Bold.TTF", 24, false );

	}

	/**
	 * Configura os eventos de toque
	 *
	 *
	 */
	private void setEvents( ) {

		setEventBtnStart();

	}

	/**
	 * Evento btnStart
	 *
	 *
	 */
	private void setEventBtnStart( ) {

		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick( View oView ) {

				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getApplicationContext() );
				// Any status other than SUCCESS, such as services that are missing or need an
				// update, shows the dialog Google Play services supplies for that status; 1 is the
				// request code reported back to this activity.
				if (status != ConnectionResult.SUCCESS) {
					GooglePlayServicesUtil.getErrorDialog( status, WelcomeActivity.this, 1 ).show();
				} else {
					startActivity( new Intent(WelcomeActivity.this, LoginActivity.class) );
					// Finishing removes the welcome screen, so back from the login screen does not
					// return here.
					finish();
				}

			}

		});

	}

}
