/*
 * Drives the flow of adding a place picked from the Foursquare venue list, end to end under
 * Robolectric. Each test starts MainActivity through NewsTest.startMain and clicks its add-place
 * button. It then follows each started activity by hand: the next screen is built from the
 * captured intent, and results go back to the caller with receiveResult. Asynchronous loads are
 * awaited with waitFor on view state. UnreachableFQPlacesActivity redirects the API address
 * through a static field, so a test that points it at a dead port must point it back before it
 * expects data.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.normerio.Babyzone.NewsTest.pictureWidth;
import static br.com.normerio.Babyzone.NewsTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.AddSharePlaceActivity;
import br.com.normerio.Babyzone.activity.FQPlacesActivity;
import br.com.normerio.Babyzone.activity.LoginToActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.model.Place;

import com.parse.ParseQuery;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FoursquareTest extends BackendTestCase {

    /**
     * Reads the venue names in adapter order by casting every item to Place, so it is only called
     * once the adapter exists and holds Place items.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Place) list.getAdapter().getItem(i)).getName());
        return names;
    }

    @Test
    public void addPlaceFromFoursquare() throws Exception {
        // A signed-in user is needed here; without one the add button opens LoginToActivity
        // instead, as addButtonAsksForLoginFirst shows.
        signInNewFacebookUser("FQ");
        MainActivity home = NewsTest.startMain();
        home.findViewById(R.id.btnAddPlace).performClick();
        final FQPlacesActivity fq = startedActivity(home, FQPlacesActivity.class);
        // The home screen's position must reach the list unchanged, as the latlng extra.
        assertEquals(home.getLatLng(), fq.getIntent().getStringExtra("latlng"));
        final ListView list = (ListView) fq.findViewById(R.id.lstFQ);
        waitFor("venues", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> nearby = names(list);
        // Only the first three nearby venues are pinned, in order, so venues further down the list
        // don't affect the test.
        assertEquals(Arrays.asList("Lanchonete Canindé", "Café Pimpolho", "Pizzaria Nonna Bimba"), nearby.subList(0, 3));

        ((EditText) fq.findViewById(R.id.etSearchFQ)).setText("pizz");
        // Filtering ignores case: "pizz" leaves only "Pizzaria Nonna Bimba".
        waitFor("search", () -> names(list).equals(Arrays.asList("Pizzaria Nonna Bimba")));
        ((EditText) fq.findViewById(R.id.etSearchFQ)).setText("pi");
        // "Lanchonete Canindé" doesn't contain "pi", yet the full list comes back at once with no
        // wait, so a two-letter query does not filter at all.
        assertEquals(nearby, names(list));

        // Robolectric doesn't create list rows by itself; populateItems builds them so that
        // getChildAt returns a row to click.
        shadowOf(list).populateItems();
        // Position 1 is "Café Pimpolho", from the nearby order asserted above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The venue view appears inside the same activity, so its labels are looked up on fq and
        // may not exist until the venue has loaded.
        waitFor("venue", () -> fq.findViewById(R.id.lblPlaceNameContent) != null
                && text(fq, R.id.lblPlaceNameContent).length() > 0);
        assertEquals("Café Pimpolho", text(fq, R.id.lblPlaceNameContent));
        assertEquals("Café", text(fq, R.id.lblPlaceCategoryContent));
        assertEquals("130 m", text(fq, R.id.lblPlaceDistanceContent));
        assertEquals("Rua Canindé, 150", text(fq, R.id.lblPlaceAddressContent));
        assertEquals("Aberto até 20:00", text(fq, R.id.lblPlaceScheduleContent));
        // The venue's own photo (240x160), not the square placeholder.
        final ImageView top = (ImageView) fq.findViewById(R.id.imgPlaceTop);
        waitFor("photo", () -> pictureWidth(top) == 240);

        fq.findViewById(R.id.btnPlaceDetail).performClick();
        // Idling the main looper runs the work the detail button posted before the rows are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int row : new int[] {R.id.rlPlaceDetailPhone, R.id.rlPlaceDetailSite, R.id.rlPlaceDetailSchedule,
                R.id.rlPlaceDetailPaymentForm, R.id.rlPlaceDetailWiFi})
            assertEquals(View.VISIBLE, fq.findViewById(row).getVisibility());
        assertEquals("+55 11 3311-0001", text(fq, R.id.lblPlaceDetailPhoneValue));
        // Back leaves the details and returns to the venue view, whose add button is clicked next.
        fq.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        fq.findViewById(R.id.btnAddPlace).performClick();
        // The add screen is started for a result, which must later be delivered back to fq by
        // hand.
        ShadowActivity.IntentForResult add = shadowOf(fq).getNextStartedActivityForResult();
        final AddSharePlaceActivity share = Robolectric.buildActivity(AddSharePlaceActivity.class, add.intent).setup().get();
        assertEquals("Café Pimpolho", text(share, R.id.lblPlaceName));
        // adding waits until one of the app's place categories is picked
        assertFalse(share.findViewById(R.id.btnAddPlace).isEnabled());
        // Index 2 of the category group must be the restaurant category; reordering the group's
        // children breaks this lookup.
        RadioButton restaurants = (RadioButton) ((RadioGroup) share.findViewById(R.id.rgPlaceCategory)).getChildAt(2);
        assertEquals("Restaurantes", restaurants.getText().toString());
        restaurants.performClick();
        assertTrue(share.findViewById(R.id.btnAddPlace).isEnabled());
        share.findViewById(R.id.btnAddPlace).performClick();
        // The share screen finishes once the save completes, which marks the place as stored.
        waitFor("place saved", share::isFinishing);
        // The place just saved is taken from MainActivity.currentPlace before the try, so the
        // finally block can delete it even when an assertion fails.
        Place added = MainActivity.currentPlace;
        try {
            // Delivering the share result to fq makes it start PlaceActivity, which
            // startedActivity then picks up.
            shadowOf(fq).receiveResult(add.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
            PlaceFragment.place = null;
            PlaceActivity place = startedActivity(fq, PlaceActivity.class);
            // The place is read back from the server by id, so the checks cover what was stored
            // and not the local object.
            Place stored = ParseQuery.getQuery(Place.class).get(added.getObjectId());
            assertEquals("Café Pimpolho", stored.getName());
            assertEquals("5b0f00000000000000000001", stored.getFSId());
            // A place added from Foursquare is stored unapproved.
            assertFalse(stored.getIsApproved());
            assertEquals("Restaurantes", stored.getPlaceCategory().getName());
            // the new place can be saved as a favourite at once
            Button save = (Button) place.findViewById(R.id.btnSavePlace);
            save.performClick();
            assertEquals("Salvo", save.getText().toString());
        } finally {
            // Deleting in finally keeps the test place out of the backend whether or not the
            // checks pass.
            added.delete();
        }
    }

    @Test
    public void addButtonAsksForLoginFirst() throws Exception {
        MainActivity home = NewsTest.startMain();
        home.findViewById(R.id.btnAddPlace).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginToActivity.class.getName(), asked.intent.getComponent().getClassName());
        final LoginToActivity login = Robolectric.buildActivity(LoginToActivity.class, asked.intent).setup().get();
        login.findViewById(R.id.btnFacebook).performClick();
        waitFor("login", login::isFinishing);
        shadowOf(home).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        FQPlacesActivity fq = startedActivity(home, FQPlacesActivity.class);
        assertEquals(home.getLatLng(), fq.getIntent().getStringExtra("latlng"));
    }

    /** The list screen whose API address can be pointed at a port nothing listens on. */
    public static class UnreachableFQPlacesActivity extends FQPlacesActivity {
        /**
         * Static, so the test can change it while one activity is running; it is read on every
         * lookup of the API address string.
         */
        static String apiUrl;

        @Override
        public Resources getResources() {
            final Resources real = super.getResources();
            // Wraps the real resources with the same assets, metrics and configuration and
            // overrides only getString, so only the foursquare_api_url id is redirected and every
            // other lookup behaves as before.
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.foursquare_api_url ? apiUrl : real.getString(id);
                }
            };
        }
    }

    @Test
    public void unreachableListShowsErrorAndRetryReloads() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket right after leaves an
        // address that refuses connections.
        ServerSocket closed = new ServerSocket(0);
        final String unreachable = "http://127.0.0.1:" + closed.getLocalPort();
        UnreachableFQPlacesActivity.apiUrl = unreachable;
        closed.close();
        signInNewFacebookUser("FQ offline");
        MainActivity home = NewsTest.startMain();
        home.findViewById(R.id.btnAddPlace).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Built as the subclass from the intent home started, so it keeps the same extras but uses
        // the redirected address.
        final FQPlacesActivity fq = Robolectric.buildActivity(UnreachableFQPlacesActivity.class, intent).setup().get();
        waitFor("connection error", () -> fq.findViewById(R.id.btnConnectionError) != null);
        // A failed load leaves the list empty and shows the retry button.
        assertEquals(0, ((ListView) fq.findViewById(R.id.lstFQ)).getAdapter().getCount());

        // Restoring the real address before clicking retry is what lets the retry succeed.
        UnreachableFQPlacesActivity.apiUrl = RuntimeEnvironment.getApplication().getString(R.string.foursquare_api_url);
        fq.findViewById(R.id.btnConnectionError).performClick();
        final ListView list = (ListView) fq.findViewById(R.id.lstFQ);
        waitFor("venues", () -> list.getAdapter().getCount() > 0);
        assertEquals("Lanchonete Canindé", names(list).get(0));
        // A successful load removes the error button from the view tree, so findViewById returns
        // null rather than a hidden view.
        assertEquals(null, fq.findViewById(R.id.btnConnectionError));

        // A venue that can't be had shows the error, whose retry loads it.
        UnreachableFQPlacesActivity.apiUrl = unreachable;
        shadowOf(list).populateItems();
        // Venue requests use the same redirected address, so this click fails even though the list
        // is already loaded.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("venue error", () -> fq.findViewById(R.id.btnConnectionError) != null);
        UnreachableFQPlacesActivity.apiUrl = RuntimeEnvironment.getApplication().getString(R.string.foursquare_api_url);
        fq.findViewById(R.id.btnConnectionError).performClick();
        waitFor("venue", () -> "Lanchonete Canindé".equals(text(fq, R.id.lblPlaceNameContent)));
        // Leaving a venue before it arrives.
        fq.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is opened and left at once, before its load can finish.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        fq.onBackPressed();
        // The abandoned request gets time to answer; the venue view must not come back after the
        // user has left it.
        settle(2000);
        assertEquals(null, fq.findViewById(R.id.lblPlaceNameContent));
    }
}
