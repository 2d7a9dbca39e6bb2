/*
 * Checks that MainActivity fills its static category map from the server, keyed by each category's
 * lower-cased name, and leaves out a category with no name.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.model.PlaceCategory;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BackendTest extends BackendTestCase {

    @Test
    public void mainScreenLoadsTheServersPlaceCategories() throws Exception {
        // Network location is switched on so the main screen starts as it would on a phone.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Cleared so that a map left by an earlier test can't satisfy the wait below.
        MainActivity.categories = null;
        // A category with no name yet is left out of the map.
        PlaceCategory unnamed = new PlaceCategory();
        // Saved synchronously, so it is on the server before the screen queries.
        unnamed.save();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits for at least four entries; the exact key set is checked below.
            waitFor("categories", () -> MainActivity.categories != null && MainActivity.categories.size() >= 4);
        } finally {
            // Deleted in finally so the nameless category never stays on the server for later
            // tests.
            unnamed.delete();
        }
        // The exact set match shows both that the keys are lower-cased and that the unnamed
        // category is absent.
        assertEquals(new HashSet<>(Arrays.asList("shoppings", "restaurantes", "hotéis", "passeios")),
                MainActivity.categories.keySet());
        // The lookup key is lower case, while the stored name keeps its capital letter.
        assertEquals("Hotéis", MainActivity.categories.get("hotéis").getName());
    }
}
