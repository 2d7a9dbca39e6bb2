/*
 * Shows a login screen with two choices: a Facebook login through LoginFB, or a step button that
 * opens MainActivity directly. LoginFB is given this activity as its Ilogin listener. loginResult
 * opens PerfilActivity with "FROMWELCOME" on success, or MainActivity on failure. Every path
 * finishes this activity. onActivityResult hands each result to
 * ParseFacebookUtils.finishAuthentication so the Facebook sign-in can complete.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.utils.LoginFB;
import br.com.normerio.Babyzone.utils.Utils;
import br.com.normerio.Babyzone.utils.interfaces.Ilogin;

import com.parse.ParseFacebookUtils;

public class LoginActivity extends Activity implements Ilogin {

    protected void onCreate(Bundle oSavedInstanceState) {
        super.onCreate(oSavedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        formPopulate();
    }

    private void formPopulate() {
        // Fonts are set first, then listeners. Both look up views, so setContentView must already
        // have run.
        setFonts();
        setEvents();
    }

    private void setFonts() {
        Utils.setFont((Button) findViewById(R.id.btnFacebook), "HoratioD Bold.TTF", 24);
        Utils.setFont((Button) findViewById(R.id.btnStep), "HoratioD Bold.TTF", 20);
    }

    private void setEvents() {
        setEventBtnFacebook();
        setEventBtnStep();
    }

    private void setEventBtnFacebook() {
        Button btnFacebook = (Button) findViewById(R.id.btnFacebook);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                // This activity is passed both as the context and as the Ilogin listener whose
                // loginResult picks the next screen.
                LoginFB oLoginFB = new LoginFB(LoginActivity.this, LoginActivity.this);
                oLoginFB.setGotoMain(false);
                oLoginFB.login();
            }
        });
    }

    private void setEventBtnStep() {
        Button btnStep = (Button) findViewById(R.id.btnStep);

        btnStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                Intent oIntent = new Intent(LoginActivity.this, MainActivity.class);
                LoginActivity.this.startActivity(oIntent);
                // Finishing removes the login screen from the task, so back from MainActivity does
                // not return here.
                LoginActivity.this.finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, without checking the request code.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    @Override
    public void loginResult(boolean bResult) {
        if (bResult) {
            this.startActivity((new Intent(this, PerfilActivity.class)).putExtra("FROMWELCOME", true));
        } else {
            this.startActivity(new Intent(this, MainActivity.class));
        }

        this.finish();
    }
}
