/*
 * Asks the user to log in before an action and returns the outcome to the caller through
 * setResult. It shows a title from the "LOGIN_TO_TITLE" extra and a fixed description. A Facebook
 * login runs through LoginFB and ends in loginResult, which reports OK or FAILED with a
 * "LOGIN_TO_RESULT" boolean extra. The step button reports CANCEL with no data. While the activity
 * lives, a "CLOSE_ALL" broadcast finishes it.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.utils.LoginFB;
import br.com.normerio.Babyzone.utils.Utils;
import br.com.normerio.Babyzone.utils.interfaces.Ilogin;

import com.parse.ParseFacebookUtils;

public class LoginToActivity extends Activity implements Ilogin {

    /**
     * Request codes and result codes are compared separately in onActivityResult, so the shared
     * value 333 of LOGIN_TO_REQUEST and ACTIVITY_RESULT_LOGIN_TO_CANCEL does not collide.
     */
    public static int LOGIN_TO_REQUEST = 333;
    public static int ACTIVITY_RESULT_LOGIN_TO_CANCEL = 333;
    public static int ACTIVITY_RESULT_LOGIN_TO_OK = 334;
    public static int ACTIVITY_RESULT_LOGIN_TO_FAILED = 336;

    /**
     * These start as empty strings and are overwritten by getExtras before formPopulate reads
     * them.
     */
    private String _title = "";
    private String _description = "";

    private BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle oSavedInstanceState) {
        super.onCreate(oSavedInstanceState);

        setContentView(R.layout.activity_login_to_comment);
        IntentFilter intentFilter = new IntentFilter();
        // A "CLOSE_ALL" broadcast finishes this screen. Unregistered in onDestroy.
        intentFilter.addAction("CLOSE_ALL");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);

        // Order matters: getExtras fills _title and _description before formPopulate writes them
        // into the labels.
        getExtras();
        setEvents();
        formPopulate();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void getExtras() {
        // Only the title comes from the intent; the description is always the fixed string
        // resource.
        _title = Utils.getExtraString(this, "LOGIN_TO_TITLE");
        _description = getString(R.string.lblLoginToAction);
    }

    private void setEvents() {
        setEventBtnFacebook();
        setEventBtnStep();
    }

    private void formPopulate() {
        setFonts();
        ((TextView) findViewById(R.id.lblLoginToTitle)).setText(_title);
        ((TextView) findViewById(R.id.lblLoginToDescription)).setText(_description);


        // The visibility of both labels follows _title alone, not _description.
        findViewById(R.id.lblLoginToTitle).setVisibility(_title != "" ? View.VISIBLE : View.GONE);
        findViewById(R.id.lblLoginToDescription).setVisibility(_title == "" ? View.GONE : View.VISIBLE);
    }

    private void setFonts() {
        Utils.setFont((Button) findViewById(R.id.btnFacebook), "HoratioD Bold.TTF", 20, false);
        Utils.setFont((Button) findViewById(R.id.btnStep), "HoratioD Bold.TTF", 18, false);
    }

    private void setEventBtnFacebook() {
        Button btnFacebook = (Button) findViewById(R.id.btnFacebook);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                LoginFB oLoginFB = new LoginFB(LoginToActivity.this, LoginToActivity.this);
                oLoginFB.login();
            }
        });
    }

    private void setEventBtnStep() {
        Button btnStep = (Button) findViewById(R.id.btnStep);

        btnStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View oView) {
                // setResult without an intent gives the caller null data along with the cancel
                // code.
                LoginToActivity.this.setResult(ACTIVITY_RESULT_LOGIN_TO_CANCEL);
                LoginToActivity.this.finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code, so the Facebook sign-in started from this screen can
        // finish.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    @Override
    public void loginResult(boolean bResult) {
        Intent oIntent = new Intent();

        oIntent.putExtra("LOGIN_TO_RESULT", bResult);

        // For example, true gives result code 334 with LOGIN_TO_RESULT=true, and false gives 336
        // with LOGIN_TO_RESULT=false.
        setResult(bResult ? ACTIVITY_RESULT_LOGIN_TO_OK : ACTIVITY_RESULT_LOGIN_TO_FAILED, oIntent);
        this.finish();
    }
}
