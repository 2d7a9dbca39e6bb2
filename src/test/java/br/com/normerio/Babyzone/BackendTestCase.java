/*
 * Base for tests that talk to the server. The teardown clears Parse's static state by reflection
 * so the next test can initialize it again. The helpers let a test wait on the main looper while
 * Parse's background work finishes, sign in a fresh user, and follow the activity a screen has
 * started.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app on Robolectric against the local Parse server and web stand-ins (started by the
 * test command). Parse keeps static state across tests in one sandbox: it is reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    @After
    public void resetParse() throws Exception {
        // These private members are found by name. A Parse library without them fails here with
        // NoSuchFieldException or NoSuchMethodException.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        Field mutex = Parse.class.getDeclaredField("MUTEX");
        mutex.setAccessible(true);
        // Held throughout, so the queue Parse.initialize creates in the background can't appear in between.
        synchronized (mutex.get(null)) {
            queue.set(null, null);
            destroy.invoke(null);
        }
        // nineoldandroids keeps its running animations per thread: none carries over to the next test.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. The condition is checked after each idle, so work posted to
        // the main thread has run before every check.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Boolean.TRUE.equals treats a null result as false instead of throwing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(25);
        }
        // fail throws, so a timeout ends the test with the given description.
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the given time, while background work ends. */
    protected static void settle(long millis) throws Exception {
        // Same 25 ms step as waitFor, but with no condition it always runs for the full time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in a new Facebook user of its own through the server's provider. */
    protected static ParseUser signInNewFacebookUser(String name) throws Exception {
        Map<String, String> authData = new HashMap<String, String>();
        // A random id makes each call a brand-new user, so tests never share favorites.
        authData.put("id", UUID.randomUUID().toString());
        authData.put("access_token", "token");
        // Blocks until the server replies. An error is not thrown here; the assertNotNull below is
        // what fails the test.
        ParseUser.logInWithInBackground("facebook", authData).waitForCompletion();
        ParseUser user = ParseUser.getCurrentUser();
        assertNotNull(user);
        user.put("name", name);
        // Saved synchronously so the name is on the server before the test goes on.
        user.save();
        return user;
    }

    /** The activity the given one started last, created and resumed as the system would. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so the next call sees the one after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        // Compared by class name; a mismatch fails with both names in the message.
        if (!next.getComponent().getClassName().equals(type.getName())) {
            fail("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        // setup runs the full create-to-resume sequence. The idle lets the new screen's posted
        // work run before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
