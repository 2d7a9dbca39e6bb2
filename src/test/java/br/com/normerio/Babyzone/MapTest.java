/*
 * Drives the main screen's map tab under Robolectric against seeded backend places. startMain
 * clears the statics that MainActivity and the tabs keep between tests, turns the network provider
 * on at (LAT, LNG) and waits until the place list fills. The first test checks the camera, the
 * markers, the list order and distance labels, the filter buttons, the "search here" flow after a
 * camera move, opening places from a row and from an info window, and panel sliding. The second
 * test starts with location off. seeded() and without() turn lists of place names into
 * space-separated key words, so a whole ordering compares as one string.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.fragment.MainTabsFragment;
import br.com.normerio.Babyzone.fragment.MapFragment;
import br.com.normerio.Babyzone.model.Place;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MapTest extends BackendTestCase {

    /**
     * The device position that setNetworkLocation reports. The camera must start exactly here, and
     * list distances are measured from this point.
     */
    static final double LAT = -23.5335, LNG = -46.6165;
    /** The seeded places, the approved ones nearest to (LAT, LNG) first, and a word for each. */
    static final List<String> SEEDED = Arrays.asList("Restaurante Bambino", "Shopping Pari Kids Center",
            "Hotel Canguru Brás", "Museu Catavento Criança", "Passeio Parque da Luz Família",
            "Cantina Mamma Mia Bebê", "Restaurante Baby Grill", "Shopping Ibirapuera Kids",
            "Hotel Fazenda Pequenos Passos", "Lanchonete Pendente Infantil", "Parquinho Aguardando Aprovação");
    /**
     * Holds one word per SEEDED entry at the same index, so seeded() and without() map a name to
     * its word by position. Adding a place means adding to both lists in step.
     */
    static final String KEYS = "Bambino Pari Canguru Catavento Luz Mamma Grill Ibirapuera Fazenda Pendente Parquinho";
    /**
     * Words of the approved places only, in the nearest-first order that the list and the markers
     * must show. The last two SEEDED entries never appear on the map.
     */
    static final String APPROVED = "Bambino Pari Canguru Catavento Luz Mamma Grill Ibirapuera Fazenda";
    /**
     * The subset expected after the Dermodex filter button is tapped, still nearest first.
     */
    static final String BABYZONE = "Bambino Pari Luz Ibirapuera Fazenda";

    @Test
    public void mapTabListsNearbyApprovedPlacesFiltersAndOpensThem() throws Exception {
        // startMain has already waited for the list, so the map and its camera are settled here.
        final MainActivity main = startMain();
        final GoogleMap map = (GoogleMap) mapTab(main, "_map");
        // The camera must be centred on the last known network location, to within 1e-9 degrees.
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);

        // The nearest place is shown apart, in its own dark blue header with a distance in Km, and
        // is left out of lstPlaces. without() removes its word from the expected string, so the
        // comparison holds whichever seeded place comes first.
        TextView first = (TextView) main.findViewById(R.id.lblFirstPlaceName);
        assertEquals(main.getResources().getColor(R.color.darkBlue), first.getCurrentTextColor());
        assertTrue(((TextView) main.findViewById(R.id.lblFirstPlaceDistance)).getText().toString().endsWith(" Km"));
        assertEquals(without(APPROVED, first), seeded(listedNames(main)));
        // Position 0 of the adapter is the filters header. names() skips its null item, so the
        // first place row is position 1.
        ListView list = (ListView) main.findViewById(R.id.lstPlaces);
        assertEquals("Restaurante Bambino", ((Place) list.getAdapter().getItem(1)).getName());
        // A distance under a kilometre is shown in metres ("80 m"), unlike the Km of the header.
        assertEquals("80 m", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lblPlaceDistance)).getText());
        List<String> titles = new ArrayList<String>();
        // Every marker title is collected, null ones included.
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        assertEquals(APPROVED, seeded(titles)); // and one (no title) for the user's position
        assertTrue(titles.contains(null));

        View header = list.getAdapter().getView(0, null, list); // the filters row, as drawn
        // Tapping the Dermodex filter narrows the list to BABYZONE. Tapping All restores the full
        // approved list, still without the header place.
        header.findViewById(R.id.btnPlaceFiltersDermodex).performClick();
        assertEquals(without(BABYZONE, first), seeded(listedNames(main)));
        header.findViewById(R.id.btnPlaceFiltersAll).performClick();
        assertEquals(without(APPROVED, first), seeded(listedNames(main)));

        // The user drags the map to Moema: "search here" shows and searches there.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.6104, -46.6668), 17f));
        // Advances the main looper by 500 ms so that any delayed reaction to the camera move runs
        // before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View searchHere = main.findViewById(R.id.btnSearchInLocation);
        // Full alpha means the "search here" button is shown. getLatLng now reports the moved
        // camera target instead of the device position.
        assertEquals(1f, searchHere.getAlpha(), 0f);
        assertEquals("-23.6104,-46.6668", main.getLatLng());
        searchHere.performClick();
        // The search is asynchronous, so waitFor polls until the place nearest to the new point
        // heads the list.
        waitFor("places near Moema", () -> "Shopping Ibirapuera Kids".equals(listedNames(main).get(0)));

        // getChildAt counts only visible rows, while the adapter position is absolute. Child 1 is
        // therefore the first visible position plus one.
        int row = list.getFirstVisiblePosition() + 1;
        list.performItemClick(list.getChildAt(1), row, row);
        // assertOpensPlace checks both the started PlaceActivity and MainActivity.currentPlace.
        assertOpensPlace(main, ((Place) list.getAdapter().getItem(row)).getName());
        // An info-window tap on the marker titled Restaurante Bambino must open that place just as
        // a row tap does.
        for (Marker marker : map.getMarkers())
            if ("Restaurante Bambino".equals(marker.getTitle()))
                map.performInfoWindowClick(marker);
        assertOpensPlace(main, "Restaurante Bambino");

        // Dragging the list above its anchor scrolls the map once, not again on each move.
        MapFragment tab = (MapFragment) mapTab(main, null);
        // The panel slides to 0.3 and then to 0.2. The camera latitude is recorded between the two
        // calls, and a second scroll would change it and fail the comparison.
        tab.onPanelSlide(main.findViewById(R.id.sliding_layout), 0.3f);
        double lat = map.getCameraPosition().target.latitude;
        tab.onPanelSlide(main.findViewById(R.id.sliding_layout), 0.2f);
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);

        // The news button switches the pager to page 1. The news tab's category button appears
        // only once that tab has loaded, hence the wait.
        main.findViewById(R.id.btnNews).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpTabs)).getCurrentItem());
        waitFor("news category button", () -> main.findViewById(R.id.btnNewsCategory).getVisibility() == View.VISIBLE);
    }

    @Test
    public void locationOffAsksForSettingsAndLoadsOnceOn() throws Exception {
        // Statics are reset before the activity is built, so content left by an earlier test
        // cannot be reused.
        resetMainStatics();
        // With the provider off and no last location, the activity asks for the location settings
        // instead of loading places.
        setNetworkLocation(false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The request code is masked to its low 16 bits because the support FragmentActivity puts
        // the fragment's index in the upper bits when a fragment starts an activity for result.
        assertEquals(MapFragment.ACTIVITY_RESULT_LOCATION, settings.requestCode & 0xffff);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // No adapter means that no places were loaded while location was off.
        assertNull(((ListView) main.findViewById(R.id.lstPlaces)).getAdapter());

        // Location is switched on before the result is delivered. Even a RESULT_CANCELED return
        // leads to the load, as the wait for the list shows.
        setNetworkLocation(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor("places", () -> listedNames(main).contains("Restaurante Bambino"));
        // getLatLng joins latitude and longitude with a comma, using Java's double-to-string form.
        assertEquals(LAT + "," + LNG, main.getLatLng());
    }

    /** MainActivity and the tabs keep their content and header state in statics across tests. */
    static void resetMainStatics() throws Exception {
        // Each row is a class, a field name and the value to store. The fields are static, so they
        // are set with a null receiver. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails every test that starts the main screen.
        for (Object[] field : new Object[][] { { MainActivity.class, "_content", null },
                { MainTabsFragment.class, "isFirstTime", true }, { MapFragment.class, "listPlacesVisible", false },
                { MainActivity.class, "currentPlace", null } }) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    /** Turns the host's network location provider on (last position LAT, LNG) or off. */
    static void setNetworkLocation(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        // When the provider is off, the last known location is set to null, so no fix from a
        // previous test remains.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, on ? location : null);
    }

    /** Starts the main screen, the location on, and waits for the map tab's places. */
    static MainActivity startMain() throws Exception {
        resetMainStatics();
        setNetworkLocation(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returning before the list fills would let callers race the asynchronous load.
        waitFor("places", () -> listedNames(main).contains("Restaurante Bambino"));
        return main;
    }

    /** A private field of the map tab (MapFragment), or with no name the tab itself. */
    static Object mapTab(MainActivity main, String name) throws Exception {
        // Scans the activity's fragments for the first MapFragment. The field is read by
        // reflection with setAccessible, so private fields work too.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof MapFragment) {
                if (name == null)
                    return fragment;
                Field field = MapFragment.class.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(fragment);
            }
        // Reached only when no MapFragment is attached to the activity.
        throw new AssertionError("no map tab");
    }

    /** The names of the places in a list, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // A null list or adapter gives an empty result instead of an exception, so waitFor can
        // poll before the list exists. Null items such as the header row are skipped.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) != null)
                names.add(((Place) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The places below the highlighted one. */
    static List<String> listedNames(MainActivity main) {
        return names((ListView) main.findViewById(R.id.lstPlaces));
    }

    /** The seeded places among the names, in order, by their words in KEYS. */
    static String seeded(List<String> names) {
        StringBuilder keys = new StringBuilder();
        for (String name : names)
            if (SEEDED.contains(name))
                keys.append(keys.length() > 0 ? " " : "").append(KEYS.split(" ")[SEEDED.indexOf(name)]);
        return keys.toString();
    }

    private static String without(String keys, TextView first) {
        // Pads with spaces first so the replace matches whole words only. With the key "Pari", "
        // Bambino Pari Canguru " becomes " Bambino Canguru ", which trim then cuts down to
        // "Bambino Canguru".
        String key = SEEDED.contains(first.getText()) ? KEYS.split(" ")[SEEDED.indexOf(first.getText())] : "";
        return (" " + keys + " ").replace(" " + key + " ", " ").trim();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call checks the activity
     * started since the previous call.
     */
    private static void assertOpensPlace(MainActivity main, String name) {
        assertEquals(PlaceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, MainActivity.currentPlace.getName());
    }
}
