/*
 * Drives the shake feature by sending accelerometer readings to listeners registered with a shadow
 * SensorManager. With a signed-in user on the places tab, a shake opens a screen for a place not
 * yet saved. The first test forces that place to be Bambino by saving every other loaded place in
 * the local favourites store, then follows the screen's comments, save, unsave and detail buttons,
 * checking both the local store and the user's favourites list on Parse. The second test shows the
 * states in which a shake opens nothing.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.PlaceShakingActivity;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.fragment.PlaceCommentsFragment;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseUser;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class ShakeTest extends BackendTestCase {

    /**
     * The same sensor object is named in every event sent, so listeners registered for it receive
     * them.
     */
    private Sensor accelerometer;

    @Before
    public void setUpDevice() {
        // The host has no accelerometer until one is added here, before any screen starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shakeOpensAnUnsavedPlaceToSaveCommentsAndDetail() throws Exception {
        signInNewFacebookUser("Sacudida");
        MainActivity main = MapTest.startMain();
        // Every loaded place but Bambino is saved already, so the shake can only pick Bambino.
        DBFavorite favorites = new DBFavorite(main);
        // The places the map tab has loaded, read from its list field; each except Bambino is
        // written straight to the local store.
        for (Place place : (List<Place>) MapTest.mapTab(main, "_lstPlaces"))
            if (!"Restaurante Bambino".equals(place.getName()))
                favorites.insert(place);

        shake(main);
        PlaceShakingActivity shaking = startedActivity(main, PlaceShakingActivity.class);
        Place place = MainActivity.currentPlace;
        assertEquals("Restaurante Bambino", text(shaking, R.id.lblPlaceShakingNameContent));
        assertEquals("Restaurantes", text(shaking, R.id.lblPlaceShakingCategoryContent));
        assertEquals(place.getAddress(), text(shaking, R.id.lblPlaceShakingAddressContent));
        // The button reads the comment count followed by " comentários".
        assertEquals(place.getCountComments() + " comentários", text(shaking, R.id.btnPlaceShakingComments));
        // Math.round rounds half up, so a value of 4.5 lights the fifth heart and 4.49 does not.
        int hearts = (int) Math.round(place.getValue().doubleValue());
        assertEquals(hearts >= 5 ? R.drawable.heart_on : R.drawable.heart_off, shadowOf(
                ((ImageView) shaking.findViewById(R.id.imgPlaceShakingHeartContent5)).getBackground()).getCreatedFromResId());

        // Kept so the same place's shake screen can be built again below.
        Intent sameShake = shaking.getIntent();
        shaking.findViewById(R.id.btnPlaceShakingComments).performClick();
        // The comments button closes this screen as it opens the place screen.
        assertTrue(shaking.isFinishing());
        final PlaceActivity comments = startedActivity(shaking, PlaceActivity.class);
        // The place screen opens straight onto the full comment list.
        waitFor("all comments", () -> comments.getSupportFragmentManager().findFragmentByTag("ALLCOMMENTS") instanceof PlaceCommentsFragment);

        // A fresh instance of the shake screen for the same place.
        shaking = Robolectric.buildActivity(PlaceShakingActivity.class, sameShake).setup().get();
        shaking.findViewById(R.id.btnSavePlaceShaking).performClick();
        // The save shows at once on the button and in the local store.
        assertEquals("Salvo", text(shaking, R.id.btnSavePlaceShaking));
        assertTrue(Utils.getIsPlaceSaved(shaking, place));
        final User user = (User) ParseUser.getCurrentUser();
        // The user's favourites on Parse update in the background, so they are polled until the
        // place's id appears.
        waitFor("favourites on Parse", () -> ParseUser.getQuery().get(user.getObjectId()).getList("favorites").contains(place.getObjectId()));
        // opened again for the saved place: it shows saved, and a click removes it
        PlaceShakingActivity saved = Robolectric.buildActivity(PlaceShakingActivity.class, sameShake).setup().get();
        assertEquals("Salvo", text(saved, R.id.btnSavePlaceShaking));
        saved.findViewById(R.id.btnSavePlaceShaking).performClick();
        assertFalse(Utils.getIsPlaceSaved(saved, place));
        waitFor("removed on Parse", () -> !ParseUser.getQuery().get(user.getObjectId()).getList("favorites").contains(place.getObjectId()));

        // The second instance, never closed, opens the place detail and finishes.
        shaking.findViewById(R.id.btnPlaceShakingDetail).performClick();
        assertEquals(PlaceActivity.class.getName(), shadowOf(shaking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shaking.isFinishing());
    }

    @Test
    public void shakeOpensNothingLoggedOutOrOnTheNewsTab() throws Exception {
        MainActivity main = MapTest.startMain();
        shake(main);
        // Signed out, a shake starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        signInNewFacebookUser("Sacudida");
        main.findViewById(R.id.btnNews).performClick();
        shake(main);
        // Signed in but on the news tab, a shake starts nothing either.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnPlace).performClick();
        shake(main);
        // Back on the places tab, the same shake starts a screen.
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    /** A burst of about 3 g, then a quiet second. */
    private void shake(MainActivity main) {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // √(20² + 20² + 9.8²) ≈ 29.9 m/s², about three times 9.8.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 20f, 20f, 9.8f }).build());
        // Advances the main looper's clock by one second, running tasks posted after the burst
        // that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
