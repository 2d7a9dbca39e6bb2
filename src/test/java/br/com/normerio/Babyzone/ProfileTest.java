/*
 * Tests the profile screen and the add/edit child screen against the backend. Each test signs in a
 * fresh user through an inherited helper, may seed children on the backend, opens PerfilActivity
 * and waits for its asynchronous child sync. It then deletes a child by swiping, shows the empty
 * state, or adds and edits a child through AddChildActivity, whose result is handed to the profile
 * by hand. Every change is checked both in the list rows and by querying the backend, including
 * the user's numChilds and children summary.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.AddChildActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PerfilActivity;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.User;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends BackendTestCase {

    private static PerfilActivity openProfile(boolean fromWelcome) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class);
        // The FROMWELCOME extra is added only when asked for.
        if (fromWelcome) intent.putExtra("FROMWELCOME", true);
        return Robolectric.buildActivity(PerfilActivity.class, intent).setup().get();
    }

    static Child seedChild(User parent, String name, boolean girl) throws Exception {
        // The birthday is two years and forty days back, so the age label reads 2 years whatever
        // today's date is.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -2);
        birthday.add(Calendar.DAY_OF_YEAR, -40);
        Child child = new Child();
        child.setName(name);
        child.setBirthday(birthday.getTime());
        child.setGender(girl);
        child.setParents(parent);
        // save() is synchronous, so the child exists on the backend before the profile opens.
        child.save();
        return child;
    }

    private static List<Child> childrenOnParse(User parent) throws Exception {
        // Matches the children whose parents pointer is this user.
        return ParseQuery.getQuery(Child.class).whereEqualTo("parents", parent).find();
    }

    private static String rowText(ListView list, int row, int id) {
        // Measures and lays the list out at 720x1280 so that its visible rows exist as children
        // before one is read. It runs again on each call, so rows reloaded after a data change are
        // laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void profileSyncsChildrenAndSwipeDeletesOne() throws Exception {
        final User user = (User) signInNewFacebookUser("Daniel Rocha");
        user.setEmail("daniel." + user.getObjectId() + "@example.com");
        // numChilds is set to agree with the two seeded children; after one is deleted it must be
        // saved as 1.
        user.put("numChilds", 2);
        user.save();
        seedChild(user, "Lia", true);
        seedChild(user, "Téo", false);

        PerfilActivity profile = openProfile(true);
        assertEquals("Daniel Rocha", ((TextView) profile.findViewById(R.id.lblUsername)).getText().toString());
        assertEquals(user.getEmail(), ((TextView) profile.findViewById(R.id.lblEmail)).getText().toString());
        final ListView list = (ListView) profile.findViewById(R.id.lstChilds);
        // The sync is asynchronous, and a count of 2 means both seeded children have arrived.
        waitFor("children synced", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, profile.findViewById(R.id.lblNoChilds).getVisibility());
        assertEquals("2 anos de idade", rowText(list, 0, R.id.lblAge));
        assertEquals("2 anos de idade", rowText(list, 1, R.id.lblAge));

        // Row 1's name is remembered because the row order comes from the sync. Row 0 is then
        // swiped open and its delete button tapped.
        String kept = rowText(list, 1, R.id.lblName);
        ((SwipeListView) list).openAnimate(0);
        list.getChildAt(0).findViewById(R.id.btn_excluir).performClick();
        // The row leaves the adapter at once, while the backend delete and the numChilds update
        // are waited for.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, rowText(list, 0, R.id.lblName));
        waitFor("child deleted on Parse", () -> childrenOnParse(user).size() == 1);
        assertEquals(kept, childrenOnParse(user).get(0).getName());
        waitFor("numChilds saved", () -> ParseQuery.getQuery(User.class).get(user.getObjectId()).getInt("numChilds") == 1);

        // The start button launches MainActivity and finishes the profile.
        profile.findViewById(R.id.btnStartBabyZone).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileWithoutChildrenShowsNoChilds() throws Exception {
        signInNewFacebookUser("Elisa Prado");
        final PerfilActivity profile = openProfile(true);
        // A non-null adapter shows that the sync has ended, even when there are no children.
        waitFor("sync ended", () -> ((ListView) profile.findViewById(R.id.lstChilds)).getAdapter() != null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lblNoChilds).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnStartBabyZone).getVisibility());
    }

    @Test
    public void addChildThenEditItsName() throws Exception {
        final User user = (User) signInNewFacebookUser("Fabio Reis");
        PerfilActivity profile = openProfile(false);
        final ListView list = (ListView) profile.findViewById(R.id.lstChilds);
        // Opened without FROMWELCOME and with no children, the adapter is already set, with zero
        // rows.
        assertEquals(0, list.getAdapter().getCount());

        profile.findViewById(R.id.btnAddChild).performClick();
        // peek leaves the intent in the queue, so startedActivity can still build AddChildActivity
        // from it. The peeked intent is reused to deliver the result.
        Intent addIntent = shadowOf(profile).peekNextStartedActivity();
        final AddChildActivity add = startedActivity(profile, AddChildActivity.class);
        ((EditText) add.findViewById(R.id.etChildName)).setText("Gabi");
        Calendar birthday = Calendar.getInstance();
        // Three years and forty days back, so the age later appears as 3 years in the user's
        // summary.
        birthday.add(Calendar.YEAR, -3);
        birthday.add(Calendar.DAY_OF_YEAR, -40);
        ((DatePicker) add.findViewById(R.id.dpChildBirthday)).updateDate(birthday.get(Calendar.YEAR),
                birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        add.findViewById(R.id.radioGirl).performClick();
        add.findViewById(R.id.btnSaveChild).performClick();
        // The wait covers the save, which finishes the add screen.
        waitFor("child saved", add::isFinishing);
        // Handing RESULT_OK back to the profile reloads its list with the saved child.
        shadowOf(profile).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertEquals("Gabi", rowText(list, 0, R.id.lblName));
        List<Child> onParse = childrenOnParse(user);
        assertEquals(1, onParse.size());
        assertEquals("Gabi", onParse.get(0).getName());
        assertTrue(onParse.get(0).getGender());

        rowText(list, 0, R.id.lblName); // lays the reloaded rows out
        // Tapping a row's front view opens AddChildActivity for editing, with the child's object
        // id as ID_CHILD.
        list.getChildAt(0).findViewById(R.id.front).performClick();
        Intent editIntent = shadowOf(profile).peekNextStartedActivity();
        assertEquals(onParse.get(0).getObjectId(), editIntent.getStringExtra("ID_CHILD"));
        final AddChildActivity edit = startedActivity(profile, AddChildActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.etChildName);
        assertEquals("Gabi", name.getText().toString());
        name.setText("Gabriela");
        edit.findViewById(R.id.btnSaveChild).performClick();
        waitFor("child edited", edit::isFinishing);
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gabriela", rowText(list, 0, R.id.lblName));
        onParse = childrenOnParse(user);
        assertEquals(1, onParse.size());
        assertEquals("Gabriela", onParse.get(0).getName());
        // The user's children summary is rebuilt after the edit and saved asynchronously, hence
        // the wait. numChilds stays 1 because editing adds no child.
        waitFor("user summary saved", () -> "Pai de Gabriela 3 anos".equals(
                ParseQuery.getQuery(User.class).get(user.getObjectId()).getResumeChilds()));
        assertEquals(1, ParseQuery.getQuery(User.class).get(user.getObjectId()).getInt("numChilds"));
    }
}
