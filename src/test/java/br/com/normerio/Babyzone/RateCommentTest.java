/*
 * Checks rating and commenting on a place, both on screen and in what Parse stored. The rating
 * test saves two ratings straight to Parse, opens the place screen, follows its intent for result
 * to the rate screen, picks three hearts, and hands the result back to the place screen. The error
 * test points the Parse client at a closed port for a single send and restores it in a finally
 * block. The comment test sends blank text, then real text, through the place screen's comment
 * form.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.RatePlaceActivity;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.model.Comment;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.Valoration;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RateCommentTest extends BackendTestCase {

    /**
     * Saves one Valoration for the place and user straight to Parse, bypassing the rate screen;
     * save blocks until the backend answers.
     */
    static void rating(Place place, ParseUser user, int value) throws Exception {
        Valoration valoration = new Valoration();
        valoration.setPlace(place);
        valoration.setUser(user);
        valoration.setValue(value);
        valoration.save();
    }

    @Test
    public void ratingStoresValorationAndSavesNewAverage() throws Exception {
        final ParseUser user = signInNewFacebookUser("Fabi Teste");
        final Place place = FavoritesTest.newPlace("Restaurantes", 1, -23.54);
        rating(place, user, 2);
        rating(place, user, 4);
        PlaceActivity activity = PlaceTest.openPlace(place);
        final View placeView = activity.getSupportFragmentManager().findFragmentByTag("place").getView();
        // Still one heart: the two ratings saved above do not by themselves change what the place
        // screen shows.
        assertEquals(1, PlaceTest.hearts(placeView));

        placeView.findViewById(R.id.btnValuePlace).performClick();
        // The rate screen is started for a result; its intent is kept so the result can be handed
        // back below.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        final RatePlaceActivity rate = Robolectric.buildActivity(RatePlaceActivity.class, asked.intent).setup().get();
        final View send = rate.findViewById(R.id.btnValuePlace);
        // Send stays disabled until a heart is chosen.
        assertFalse(send.isEnabled());
        // The third heart sets the rating to 3.
        rate.findViewById(R.id.imgPlaceHeartRate3).performClick();
        assertTrue(send.isEnabled());

        // The first tap saves the rating and switches the screen to its thanks step.
        send.performClick();
        waitFor("thanks step", () -> PlaceTest.shown(rate.getWindow().getDecorView(), R.id.rlRateSuccess));
        assertEquals("Obrigado!", PlaceTest.text(rate.getWindow().getDecorView(), R.id.lblRatePlaceTitle));
        List<Valoration> ratings = ParseQuery.getQuery(Valoration.class).whereEqualTo("place", place)
                .whereEqualTo("value", 3).find();
        assertEquals(1, ratings.size());
        assertEquals(user.getObjectId(), ratings.get(0).getParseObject("user").getObjectId());
        // The place's stored value becomes the mean of its ratings: (2 + 4 + 3) / 3 = 3.
        assertEquals(3, ParseQuery.getQuery(Place.class).get(place.getObjectId()).getValue().intValue());

        // The same button, now on the thanks step, closes the screen with the result.
        send.performClick();
        assertTrue(rate.isFinishing());
        assertEquals(RatePlaceActivity.ACTIVITY_RESULT_RATE_PLACE_OK, shadowOf(rate).getResultCode());
        assertEquals(3.0, shadowOf(rate).getResultIntent().getDoubleExtra("RATE_PLACE", 0), 0);
        // Delivers the rate screen's result to the place screen as the framework would, which
        // redraws it with three hearts.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
        assertEquals(3, PlaceTest.hearts(placeView));
    }

    @Test
    public void ratingNotSavedShowsTheErrorNotTheThanks() throws Exception {
        signInNewFacebookUser("Hilda Teste");
        final Place place = FavoritesTest.newPlace("Restaurantes", 2, -23.54);
        // Built with no intent, the rate screen takes its place from this static field.
        PlaceFragment.place = place;
        final RatePlaceActivity rate = Robolectric.buildActivity(RatePlaceActivity.class).setup().get();
        rate.findViewById(R.id.imgPlaceHeartRate3).performClick();

        // no network: Parse's requests go to a closed port and give up at once
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        // A 1 ms retry delay, in place of the 1000 ms restored below, makes Parse's failed retries
        // end quickly.
        Method delay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        server.setAccessible(true);
        delay.setAccessible(true);
        // The live server URL, kept so the finally block can put it back.
        Object online = server.get(null);
        // Port 0 lets the system pick a free port, and closing the socket right after leaves
        // nothing listening there, so every connection is refused at once.
        ServerSocket closed = new ServerSocket(0);
        server.set(null, new URL("http://127.0.0.1:" + closed.getLocalPort() + "/parse/"));
        closed.close();
        delay.invoke(null, 1L);
        try {
            rate.findViewById(R.id.btnValuePlace).performClick();
            waitFor("connection error", () -> rate.getString(R.string.lblConnectionError).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Both values are static and shared with later tests, so they are restored whether or
            // not the wait succeeds.
            server.set(null, online);
            delay.invoke(null, 1000L);
        }
        // After the failure the thanks step stays hidden, send stays enabled so the user can try
        // again, and no rating reached Parse.
        assertFalse(PlaceTest.shown(rate.getWindow().getDecorView(), R.id.rlRateSuccess));
        assertTrue(rate.findViewById(R.id.btnValuePlace).isEnabled());
        assertEquals(0, ParseQuery.getQuery(Valoration.class).whereEqualTo("place", place).count());
    }

    @Test
    public void commentIsStoredHiddenOnlyWhenTextIsGiven() throws Exception {
        final ParseUser user = signInNewFacebookUser("Gabi Teste");
        final Place place = FavoritesTest.newPlace("Passeios", 3, -23.54);
        final PlaceActivity activity = PlaceTest.openPlace(place);
        View form = PlaceTest.tapOpens(activity, R.id.btnAddComment, "COMMENT");
        EditText text = (EditText) form.findViewById(R.id.etAddPlaceComment);
        // Each count or getFirst on this query asks the backend afresh.
        ParseQuery<Comment> comments = ParseQuery.getQuery(Comment.class).whereEqualTo("place", place);

        text.setText("   ");
        form.findViewById(R.id.btnSendComment).performClick();
        // Text of spaces only counts as empty: nothing is saved and the form stays open.
        assertEquals(0, comments.count());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("COMMENT").isVisible());

        text.setText("Lugar ótimo para bebês");
        form.findViewById(R.id.btnSendComment).performClick();
        // the tap returns before the save: its end is told on the main thread afterwards
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        waitFor("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        // The comment is stored with visible false, left for moderation, and tied to the signed-in
        // user.
        Comment saved = comments.getFirst();
        assertEquals("Lugar ótimo para bebês", saved.getText());
        assertFalse(saved.getVisible());
        assertEquals(user.getObjectId(), saved.getUserId());
        assertEquals("Obrigado! Seu comentário será publicado após a moderação.", ShadowToast.getTextOfLatestToast());
        // The form closes on its own and returns to the place screen, whose header shows the
        // place's name again.
        waitFor("back on the place", () -> activity.getSupportFragmentManager().findFragmentByTag("COMMENT") == null);
        assertEquals(place.getName(), PlaceTest.text(activity.getWindow().getDecorView(), R.id.lblHeaderTitle));
    }
}
