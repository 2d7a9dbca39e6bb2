/*
 * Follows the sign-in screens. These cover welcome leading to LoginActivity, Facebook sign-in
 * creating the Parse user and opening the profile, and the skip path to MainActivity. They also
 * cover LoginToActivity returning a result code to its caller. Each screen is built on its own
 * from the intent the previous one started. Asynchronous sign-in is awaited until the screen
 * either finishes or queues the next activity.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.LoginActivity;
import br.com.normerio.Babyzone.activity.LoginToActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PerfilActivity;
import br.com.normerio.Babyzone.activity.WelcomeActivity;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends BackendTestCase {

    @Test
    public void welcomeStartOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnStart).performClick();
        startedActivity(welcome, LoginActivity.class);
        // Welcome finishes itself when it starts LoginActivity.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void facebookSignsInAndOpensProfileFromWelcome() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnFacebook).performClick();
        // Sign-in is asynchronous, so the test waits until an activity is queued; peek leaves it
        // queued for startedActivity below.
        waitFor("profile", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(PerfilActivity.class.getName(), next.getComponent().getClassName());
        // The profile is told it was reached from the login flow through the FROMWELCOME extra.
        assertTrue(next.getBooleanExtra("FROMWELCOME", false));
        assertTrue(login.isFinishing());

        // The user is fetched back from the server, so name, email and facebookId are checked as
        // saved, not only as held locally.
        ParseUser onServer = ParseQuery.getQuery(ParseUser.class).get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(login.getString(R.string.fb_profile_name), onServer.getString("name"));
        assertEquals(login.getString(R.string.fb_profile_email), onServer.getEmail());
        assertEquals(login.getString(R.string.fb_profile_id), onServer.getString("facebookId"));

        PerfilActivity profile = startedActivity(login, PerfilActivity.class);
        assertEquals(login.getString(R.string.fb_profile_name),
                ((TextView) profile.findViewById(R.id.lblUsername)).getText().toString());
    }

    @Test
    public void skipOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnStep).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginToReturnsItsCodes() throws Exception {
        // With LOGIN_TO_TITLE set, the heading shows that text and the description is shown too.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginToActivity.class)
                .putExtra("LOGIN_TO_TITLE", "Entre para comentar");
        final LoginToActivity loginTo = Robolectric.buildActivity(LoginToActivity.class, intent).setup().get();
        TextView title = (TextView) loginTo.findViewById(R.id.lblLoginToTitle);
        assertEquals("Entre para comentar", title.getText().toString());
        assertEquals(View.VISIBLE, loginTo.findViewById(R.id.lblLoginToDescription).getVisibility());

        loginTo.findViewById(R.id.btnFacebook).performClick();
        waitFor("login result", loginTo::isFinishing);
        // A successful sign-in finishes with ACTIVITY_RESULT_LOGIN_TO_OK and a LOGIN_TO_RESULT
        // extra of true.
        assertEquals(LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_OK, shadowOf(loginTo).getResultCode());
        assertTrue(shadowOf(loginTo).getResultIntent().getBooleanExtra("LOGIN_TO_RESULT", false));

        // Without the title extra, both the title and the description are hidden.
        Activity skipped = Robolectric.buildActivity(LoginToActivity.class).setup().get();
        assertEquals(View.GONE, skipped.findViewById(R.id.lblLoginToTitle).getVisibility());
        assertEquals(View.GONE, skipped.findViewById(R.id.lblLoginToDescription).getVisibility());
        // Skipping returns ACTIVITY_RESULT_LOGIN_TO_CANCEL and finishes right away, with no wait
        // needed.
        skipped.findViewById(R.id.btnStep).performClick();
        assertEquals(LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_CANCEL, shadowOf(skipped).getResultCode());
        assertTrue(skipped.isFinishing());
    }
}
