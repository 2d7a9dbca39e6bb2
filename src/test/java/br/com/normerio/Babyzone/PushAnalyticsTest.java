/*
 * Runs two app-wide paths in the Robolectric host against the test backend: a Parse push, from
 * arrival to the screen that shows its text, and the screen-view hits the app logs. The push test
 * hands the receiver the RECEIVE broadcast and then the OPEN one, through a context that records
 * the activity stack it launches, and builds the top intent of that stack as a real screen. The
 * analytics test walks from home to news, news detail, a place and its details, and checks after
 * each step that a matching hit was logged.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.NewsActivity;
import br.com.normerio.Babyzone.activity.NotificacionActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.SplashActivity;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.model.Place;

import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PushAnalyticsTest extends BackendTestCase {

    /** The app's context; keeps the task stack Parse starts (the host doesn't record startActivitiesAsUser). */
    private static class Phone extends ContextWrapper {
        /**
         * Every intent passed to startActivitiesAsUser, across all calls and in the order given,
         * so the last one is the screen meant to be on top.
         */
        final List<Intent> started = new ArrayList<Intent>();

        Phone(Context base) { super(base); }

        @Override
        public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
            started.addAll(Arrays.asList(intents));
            return 0;
        }
    }

    @Test
    public void pushOpenShowsItsTextAndBackGoesToSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone phone = new Phone(app);
        // The broadcast Parse's push service sends when the notification is tapped, to the
        // receiver the manifest registers.
        Intent push = new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Vacinação amanhã no posto\"}");
        // The OPEN broadcast, limited to this package, must resolve to exactly one receiver
        // declared in the manifest.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(push, 0).size());
        // Received first: the notification carries the app's icon, without which a phone refuses it.
        new ApplicationGoogleAnalytics.PushReceiver().onReceive(phone, new Intent(push).setAction("com.parse.push.intent.RECEIVE"));
        // The first notification the shadow NotificationManager recorded, which is the one posted
        // by the RECEIVE call above.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        // The same data under the OPEN action, so the receiver now starts its activity stack
        // through the recording context.
        new ApplicationGoogleAnalytics.PushReceiver().onReceive(phone, push);
        // The last intent of the recorded stack is the top screen, the one the user lands on.
        Intent open = phone.started.get(phone.started.size() - 1);
        assertEquals(NotificacionActivity.class.getName(), open.getComponent().getClassName());

        // Built from the recorded intent, so the activity gets the push's com.parse.Data extra.
        NotificacionActivity notification = Robolectric.buildActivity(NotificacionActivity.class, open).setup().get();
        assertEquals("Vacinação amanhã no posto", ((TextView) notification.findViewById(R.id.notif_txt)).getText().toString());
        // Back does more than close the screen: it starts the splash screen and finishes this one.
        notification.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(notification).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notification.isFinishing());

        // Opened without the push's data, the layout's own text stays.
        NotificacionActivity plain = Robolectric.buildActivity(NotificacionActivity.class).setup().get();
        assertEquals(app.getString(R.string.lblNotificationDefault), ((TextView) plain.findViewById(R.id.notif_txt)).getText().toString());
    }

    /**
     * Every message logged under the "Analytics" tag since the test's log began, oldest first.
     */
    private static List<String> screens() {
        List<String> screens = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) screens.add(item.msg);
        return screens;
    }

    private static void assertSent(String screen) {
        // Any earlier hit matches, so order is not checked; the space after the name keeps "Place"
        // from matching a "Places" hit.
        for (String hit : screens()) if (hit.startsWith("screenview " + screen + " ")) return;
        throw new AssertionError(screen + " not sent: " + screens());
    }

    @Test
    public void screensReportTheirViews() throws Exception {
        MainActivity main = NewsTest.startMain();
        assertSent("Home");
        main.findViewById(R.id.btnNews).performClick();
        final ListView list = (ListView) main.findViewById(R.id.lstNews);
        // The list fills asynchronously, and at least two rows are needed because row 1 is clicked
        // below.
        waitFor("news", () -> list.getAdapter() != null && list.getChildCount() > 1);
        assertSent("News");
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail hit is expected only once the started NewsActivity has been brought up.
        startedActivity(main, NewsActivity.class);
        assertSent("News Detail");

        // A place opened from the map's list, then its details.
        PlaceFragment.place = null;
        // PlaceFragment.place is static and RateCommentTest sets it, so it is cleared first; the
        // place screen is then built around this static current place, fetched by name, as a tap
        // on the map list would set it.
        MainActivity.currentPlace = ParseQuery.getQuery(Place.class).whereEqualTo("name", "Restaurante Bambino").getFirst();
        final PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(main, PlaceActivity.class).putExtra("MY_POSITION", main.getLatLng())).setup().get();
        assertSent("Places");
        // The details button shows only after the place screen has loaded, so the click waits for
        // it.
        waitFor("details button", () -> place.findViewById(R.id.btnPlaceDetail).isShown());
        place.findViewById(R.id.btnPlaceDetail).performClick();
        waitFor("details", () -> place.getSupportFragmentManager().findFragmentByTag("Detail") != null);
        assertSent("Place Detail");
    }
}
