/*
 * Checks the left menu of MainActivity for a signed-in user and for a signed-out one. The menu is
 * the view of the fragment in menu_frame, looked up again through pane on every use. Each test
 * reads its two blocks, rlUserLogged and rlNoUser, and expects exactly one of them to be visible.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.FavoritesActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PerfilActivity;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Synchronize;

import com.parse.ParseUser;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeftPaneTest extends BackendTestCase {

    private static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("main", () -> true);
        return main;
    }

    private static View pane(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
    }


    @Test
    public void loggedInPaneShowsUserAndItsActions() throws Exception {
        // Two children are seeded for the user and pulled in with Synchronize.syncChilds before
        // MainActivity is built, so the menu can count them.
        User user = (User) signInNewFacebookUser("Hugo Melo");
        ProfileTest.seedChild(user, "Iris", true);
        ProfileTest.seedChild(user, "Joca", false);
        // A one-element array, because the callback lambda can't assign to a local variable.
        final boolean[] synced = {false};
        Synchronize.syncChilds(RuntimeEnvironment.getApplication(), () -> synced[0] = true);
        waitFor("children synced", () -> synced[0]);

        final MainActivity main = openMain();
        assertEquals(View.VISIBLE, pane(main).findViewById(R.id.rlUserLogged).getVisibility());
        assertEquals(View.GONE, pane(main).findViewById(R.id.rlNoUser).getVisibility());
        assertEquals("Hugo Melo", ((TextView) pane(main).findViewById(R.id.lblUsername)).getText().toString());
        // The children line counts one child seeded with true and one with false, giving one of
        // each.
        assertEquals("Pai de 1 menina e 1 menino", ((TextView) pane(main).findViewById(R.id.lblChild)).getText().toString());

        MainActivity.toggleLeftPane();
        assertTrue(MainActivity.isLeftPaneOpen());
        pane(main).findViewById(R.id.btn_editProfile).performClick();
        // Choosing a menu action closes the pane before the next screen starts.
        assertFalse(MainActivity.isLeftPaneOpen());
        assertEquals(PerfilActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        pane(main).findViewById(R.id.btn_favs).performClick();
        Intent favorites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        // Favourites get the current position under the MY_POSITION extra, a different name from
        // the venue list's latlng.
        assertEquals(main.getLatLng(), favorites.getStringExtra("MY_POSITION"));

        pane(main).findViewById(R.id.btn_logout).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.btnLogoutMessage), shadowOf(ask).getMessage().toString());
        // Logout asks first; only the positive button signs out, after which the pane switches to
        // the sign-in block and Parse has no current user.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("login block", () -> pane(main).findViewById(R.id.rlNoUser).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pane(main).findViewById(R.id.rlUserLogged).getVisibility());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void facebookButtonInPaneSignsInAndRefreshes() throws Exception {
        final MainActivity main = openMain();
        assertEquals(View.VISIBLE, pane(main).findViewById(R.id.rlNoUser).getVisibility());
        pane(main).findViewById(R.id.btnFacebook).performClick();
        waitFor("user block", () -> pane(main).findViewById(R.id.rlUserLogged).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pane(main).findViewById(R.id.rlNoUser).getVisibility());
        assertEquals(main.getString(R.string.fb_profile_name),
                ((TextView) pane(main).findViewById(R.id.lblUsername)).getText().toString());
        // A new Facebook user has no children yet, so the children line shows its empty text.
        assertEquals("Ainda não tem filhos", ((TextView) pane(main).findViewById(R.id.lblChild)).getText().toString());
    }
}
