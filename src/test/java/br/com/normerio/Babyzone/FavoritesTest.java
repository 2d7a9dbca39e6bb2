/*
 * Exercises favorites end to end against the server. It covers saving and unsaving from a place
 * screen with and without a signed-in user, the sync from the user's favorites list into the local
 * table, and the favorites screen's ordering, category filters, swipe-to-delete and row taps. Each
 * test creates its own uniquely named places and users, so runs don't see each other's data.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import br.com.normerio.Babyzone.activity.FavoritesActivity;
import br.com.normerio.Babyzone.activity.LoginToActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceCategory;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Utils;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FavoritesTest extends BackendTestCase {

    /** A place screen left open by an earlier test would still hold its place, as no back closed it. */
    @Before
    public void noPlaceShown() {
        // PlaceFragment.place is static, so it outlives the activity within one test process.
        PlaceFragment.place = null;
    }

    /** A place of this test's own, unapproved so no other screen lists it. */
    static Place newPlace(String category, double value, double lat) throws Exception {
        Place place = new Place();
        // The random suffix keeps names unique across runs. rows() strips it again so assertions
        // can compare fixed text.
        place.setName("wC " + category + " " + UUID.randomUUID());
        place.setCategory(category);
        // getFirst queries synchronously and throws when no category has that exact name, so the
        // category must already exist on the server.
        place.setPlaceCategory(ParseQuery.getQuery(PlaceCategory.class).whereEqualTo("name", category).getFirst());
        place.setAddress("Rua de Teste, 1");
        // Only the latitude varies. At about 111 km per degree, differences of 0.005° and 0.01°
        // come to about 556 m and 1.11 km, the scale of the distances asserted below.
        place.setPosition(new ParseGeoPoint(lat, -46.6166667));
        place.setValue(value);
        place.setIsApproved(false);
        // Saved synchronously so the place has an object id before the test uses it.
        place.save();
        return place;
    }

    /** The user's favorites as stored on the server. */
    static List<Object> serverFavorites(ParseUser user) throws Exception {
        // Fetches the user fresh from the server, so this shows what was saved, not the local
        // copy.
        List<Object> favorites = ParseQuery.getQuery(User.class).get(user.getObjectId()).getList("favorites");
        // A missing field counts as empty, so contains works before any favorite has been saved.
        return favorites == null ? Collections.emptyList() : favorites;
    }

    @Test
    public void saveStoresPlaceLocallyAndOnUserThenRemovesIt() throws Exception {
        final ParseUser user = signInNewFacebookUser("Carla Teste");
        final Place place = newPlace("Restaurantes", 3, -23.54);
        // The user is already signed in here, so the first tap saves straight away.
        PlaceActivity activity = PlaceTest.openPlace(place);
        Button save = (Button) activity.findViewById(R.id.btnSavePlace);
        assertEquals("Salvar", save.getText().toString());

        save.performClick();
        // The label and local table change at once, while the server update runs in the
        // background; hence the wait.
        assertEquals("Salvo", save.getText().toString());
        assertTrue(Utils.getIsPlaceSaved(activity, place));
        waitFor("favorite on Parse", () -> serverFavorites(user).contains(place.getObjectId()));

        // A second tap on the same button undoes the save both locally and on the server.
        save.performClick();
        assertEquals("Salvar", save.getText().toString());
        assertFalse(Utils.getIsPlaceSaved(activity, place));
        waitFor("favorite removed on Parse", () -> !serverFavorites(user).contains(place.getObjectId()));
    }

    @Test
    public void saveWithoutLoginAsksForItThenSaves() throws Exception {
        // No one signs in before the tap, so saving has to go through the login screen.
        final Place place = PlaceTest.seeded("Shopping Pari Kids Center");
        PlaceActivity activity = PlaceTest.openPlace(place);
        final ViewGroup comments = (ViewGroup) activity.findViewById(R.id.llPlaceComments);
        // Waiting for the single comment lets the first load finish, so the later reload can be
        // told apart from it.
        waitFor("comment", () -> comments.getChildCount() == 1);
        Button save = (Button) activity.findViewById(R.id.btnSavePlace);

        save.performClick();
        // Without a user nothing is saved; the tap only opens the login screen and expects a
        // result.
        assertFalse(Utils.getIsPlaceSaved(activity, place));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginToActivity.class.getName(), asked.intent.getComponent().getClassName());

        // the login screen signs a user in and reports it as its Facebook button's callback does
        LoginToActivity login = Robolectric.buildActivity(LoginToActivity.class, asked.intent).setup().get();
        final ParseUser user = signInNewFacebookUser("Dora Teste");
        login.loginResult(true);
        assertEquals(LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_OK, shadowOf(login).getResultCode());

        // Hands the login screen's result back to the place screen, as the system does when that
        // screen finishes.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("Salvo", ((Button) activity.findViewById(R.id.btnSavePlace)).getText().toString());
        assertTrue(Utils.getIsPlaceSaved(activity, place));
        waitFor("favorite on Parse", () -> serverFavorites(user).contains(place.getObjectId()));
        // the place screen reloads after the login, its one comment shown once
        waitFor("comments reloaded", () -> comments.getVisibility() == View.VISIBLE);
        // Exactly one child shows the reload replaced the comments instead of adding them a second
        // time.
        assertEquals(1, comments.getChildCount());
    }

    @Test
    public void rowOfAPlaceWithoutPositionCarriesItsOwnId() throws Exception {
        Place nowhere = newPlace("Passeios", 3, -23.54);
        // Removed only on the local object, which is the one the table receives, so that row has
        // no position.
        nowhere.remove("position");
        DBFavorite table = new DBFavorite(RuntimeEnvironment.getApplication());
        // Inserted first so it is laid out as row 0, with a distance shown.
        table.insert(newPlace("Shoppings", 2, -23.5433333));
        table.insert(nowhere);
        FavoritesActivity favorites = openFavorites();
        ListView list = (ListView) favorites.findViewById(R.id.lstFavorites);

        // the first row's view, recycled for the place without a position
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        // The delete button's tag must be the row's own place id, not one left over on the
        // recycled view.
        assertEquals(nowhere.getObjectId(), row.findViewById(R.id.btn_excluir).getTag());
        // An empty distance shows the recycled row's old text was cleared, not kept.
        assertEquals("", PlaceTest.text(row, R.id.lblPlaceDistance));
    }

    /** The favourites screen, opened with the test position as the user's. */
    static FavoritesActivity openFavorites() {
        return Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)
                        .putExtra("MY_POSITION", PlaceTest.MY_POSITION)).setup().get();
    }

    static void swipeLeft(ListView list, View row) {
        // The touch starts 10 px from the right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        // A 60 px move, then a move to x=10, then the release, each 50 ms apart, make a leftward
        // swipe on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling lets the row's open animation and any posted work finish before the test checks
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tab(FavoritesActivity favorites, int id) {
        // The idle after the click lets the list refresh before rows are read.
        favorites.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String rows(ListView list) {
        // Reads only the rows currently laid out, so off-screen rows are left out.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            names.append(PlaceTest.text(list.getChildAt(i), R.id.lblPlaceName).replaceAll(" [-0-9a-f]{36}$", ""))
                    .append(" ").append(PlaceTest.text(list.getChildAt(i), R.id.lblPlaceDistance)).append("; ");
        // Each row adds its name without the 36-character id suffix, then its distance and "; ",
        // giving for example "wC Shoppings 1.11 Km; ".
        return names.toString();
    }

    @Test
    public void favoritesScreenListsFiltersDeletesAndOpens() throws Exception {
        final User user = (User) signInNewFacebookUser("Elisa Teste");
        Place shopping = newPlace("Shoppings", 2, -23.5433333);
        final Place restaurant = newPlace("Restaurantes", 5, -23.5383333);
        Place hotel = newPlace("Hotéis", 4, -23.5533333);
        // The favorites are set on the server before the main screen opens, so the sync has
        // something to copy.
        user.setFavorite(Arrays.asList(shopping.getObjectId(), restaurant.getObjectId(), hotel.getObjectId()));
        user.save();

        // opening the main screen logged in syncs the table from the user's favorites
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the local table, which the sync fills in the background.
        waitFor("favorites synced", () -> new DBFavorite(main).getAll().GetCount() == 3);
        user.save(); // queued after the sync's own saves of the user, so those have all ended

        FavoritesActivity favorites = openFavorites();
        final ListView list = (ListView) favorites.findViewById(R.id.lstFavorites);
        // The list tab keeps the favorites' order: shopping, restaurant, hotel.
        assertEquals("wC Shoppings 1.11 Km; wC Restaurantes 560 m; wC Hotéis 2.22 Km; ", rows(list));
        tab(favorites, R.id.btnFavsMelhores);
        // The best tab orders by value, highest first: 5, 4, 2.
        assertEquals("wC Restaurantes 560 m; wC Hotéis 2.22 Km; wC Shoppings 1.11 Km; ", rows(list));
        tab(favorites, R.id.btnFavsCategories);
        // The categories tab starts on the shoppings filter.
        assertEquals("wC Shoppings 1.11 Km; ", rows(list));
        tab(favorites, R.id.btnFilterHoteis);
        assertEquals("wC Hotéis 2.22 Km; ", rows(list));
        tab(favorites, R.id.btnFilterRestaurantes);
        assertEquals("wC Restaurantes 560 m; ", rows(list));
        assertFalse(PlaceTest.shown(favorites.getWindow().getDecorView(), R.id.lbl_no_data));
        tab(favorites, R.id.btnFilterPasseios);
        assertEquals("", rows(list));
        // A filter with no match empties the list and shows the no-data label.
        assertTrue(PlaceTest.shown(favorites.getWindow().getDecorView(), R.id.lbl_no_data));

        // Todos after a category: the reload after a delete lists all the rows again
        tab(favorites, R.id.btnFavsLista);
        // Row 1 is the restaurant.
        swipeLeft(list, list.getChildAt(1));
        assertTrue(((SwipeListView) list).isOpened(1));
        // The delete button is tapped only after the swipe has opened the row, as a user would do.
        list.getChildAt(1).findViewById(R.id.btn_excluir).performClick();
        waitFor("row deleted", () -> list.getChildCount() == 2);
        assertEquals("wC Shoppings 1.11 Km; wC Hotéis 2.22 Km; ", rows(list));
        // The local table loses the place as well.
        assertFalse(Utils.getIsPlaceSaved(favorites, restaurant));
        waitFor("removed on Parse", () -> !serverFavorites(user).contains(restaurant.getObjectId()));

        // After the delete, row 1 is the hotel, so the opened screen must show the hotel's name.
        list.getChildAt(1).findViewById(R.id.front).performClick();
        // The place screen starts asynchronously after the tap, so the test polls for it.
        waitFor("place opened", () -> shadowOf(favorites).peekNextStartedActivity() != null);
        PlaceActivity place = startedActivity(favorites, PlaceActivity.class);
        assertEquals(hotel.getName(), PlaceTest.text(place.getWindow().getDecorView(), R.id.lblHeaderTitle));
    }

    @Test
    public void syncFillsAnEmptyListWhoseRowsOpenTheirOwnPlace() throws Exception {
        final User user = (User) signInNewFacebookUser("Iara Teste");
        // Set to an empty list, not left unset, and the screen opens with the no-data label.
        user.setFavorite(new ArrayList<String>());
        user.save();
        final FavoritesActivity favorites = openFavorites();
        final View screen = favorites.getWindow().getDecorView();
        final ListView list = (ListView) favorites.findViewById(R.id.lstFavorites);
        assertTrue(PlaceTest.shown(screen, R.id.lbl_no_data));

        // favorites saved on another phone come with the sync after an activity result
        final Place gone = newPlace("Passeios", 1, -23.54);
        final List<String> ids = new ArrayList<String>();
        // Every approved place is added, enough rows that the last one is below the first screen,
        // as the later check confirms.
        for (Place place : ParseQuery.getQuery(Place.class).whereEqualTo("isApproved", true).find())
            ids.add(place.getObjectId());
        ids.add(gone.getObjectId());
        user.setFavorite(ids);
        user.save();
        // Calling the fragment's result handler directly triggers the same sync that follows a
        // returning screen.
        favorites.getSupportFragmentManager().findFragmentByTag("favs").onActivityResult(99, Activity.RESULT_OK, null);
        // The adapter count includes off-screen rows, unlike rows().
        waitFor("favorites synced", () -> list.getAdapter().getCount() == ids.size());
        // As in the test above, this save is queued after the sync's own saves of the user.
        user.save();
        assertFalse(PlaceTest.shown(screen, R.id.lbl_no_data));

        // a row below the first screen opens its own place
        list.setSelection(ids.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the list really scrolled, so the tapped row is not one of those first laid out.
        assertTrue(list.getFirstVisiblePosition() > 0);
        View last = list.getChildAt(list.getChildCount() - 1);
        String name = PlaceTest.text(last, R.id.lblPlaceName);
        last.findViewById(R.id.front).performClick();
        waitFor("place opened", () -> shadowOf(favorites).peekNextStartedActivity() != null);
        assertEquals(name, PlaceTest.text(startedActivity(favorites, PlaceActivity.class).getWindow().getDecorView(),
                R.id.lblHeaderTitle));

        // a place no longer on the server: the lookup finds nothing and the list stays
        gone.delete();
        // Column 1 of the adapter's cursor holds the place's object id; the loop finds the deleted
        // place's position.
        int at = 0;
        while (!gone.getObjectId().equals(((Cursor) list.getAdapter().getItem(at)).getString(1))) at++;
        list.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible row, so the position is shifted by it.
        list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.front).performClick();
        // The loading view hides when the lookup ends, whether or not it found the place.
        waitFor("lookup ended", () -> !PlaceTest.shown(screen, R.id.incLoading));
        // peek does not consume the intent; null means no screen was started.
        assertNull(shadowOf(favorites).peekNextStartedActivity());
    }
}
