/*
 * Robolectric tests of the splash screen's routing. Each test builds a SplashActivity through its
 * lifecycle, waits on a condition with the base class's waitFor, and then reads from Robolectric's
 * shadow which activity the splash started. While waiting, the tests use peekNextStartedActivity
 * so that the started intent stays queued, and the assertion afterwards takes it with
 * getNextStartedActivity. They cover three cases: the legal-terms label shows before the welcome
 * screen; a pause and resume does not launch the next screen twice; a plain Parse login goes to
 * Welcome while a Facebook-linked user goes to Main.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.SplashActivity;
import br.com.normerio.Babyzone.activity.WelcomeActivity;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends BackendTestCase {

    @Test
    public void splashShowsLegalTermsThenWelcome() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("legal terms", () -> splash.findViewById(R.id.lblLegalTerms).getVisibility() == View.VISIBLE);
        waitFor("welcome", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashPausedAndResumedOpensWelcomeOnce() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        // getNextStartedActivity removes the intent it returns, so the assertNull after the settle
        // fails only if a second launch was queued.
        waitFor("welcome", () -> shadowOf(splash).getNextStartedActivity() != null);
        settle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlyUserLinkedToFacebookGoesToMain() throws Exception {
        ParseUser.logIn("ana.mae", "ana12345");
        final SplashActivity unlinked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("welcome", () -> shadowOf(unlinked).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(unlinked).getNextStartedActivity().getComponent().getClassName());

        signInNewFacebookUser("Carla Dias");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("main", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Carla Dias", MainActivity.getUserLogged().getName());
    }
}
