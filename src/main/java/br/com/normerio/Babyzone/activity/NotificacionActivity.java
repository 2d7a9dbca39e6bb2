/*
 * Shows the "alert" text from the JSON in the "com.parse.Data" extra. Back presses open
 * SplashActivity instead of the previous screen.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;

import org.json.JSONObject;

public class NotificacionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        try {

            // A missing extra, bad JSON or a missing "alert" is caught and ignored, and the text
            // view keeps its text from the layout.
            JSONObject oJSONObject = new JSONObject(getIntent().getStringExtra("com.parse.Data"));
            ((TextView) findViewById(R.id.notif_txt)).setText(oJSONObject.getString("alert"));

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the splash screen and finishes this one, so back never returns here.
        this.startActivity(new Intent(this, SplashActivity.class));
        this.finish();
    }
}
