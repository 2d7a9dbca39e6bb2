/*
 * Exercises the search screen opened from the main screen's search bar against seeded places.
 * Edits to a text field take effect only once the main looper runs, so every edit goes through
 * type, which idles it. Filter radios and the address picker open fragments that are found by tag
 * and closed with back. The first test covers name search, late and empty replies and each
 * filter's order; the second moves the search point through the address picker and checks that
 * results reorder around it.
 */
package br.com.normerio.Babyzone;

import static br.com.normerio.Babyzone.MapTest.names;
import static br.com.normerio.Babyzone.MapTest.seeded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.SearchActivity;
import br.com.normerio.Babyzone.fragment.SearchAddressFragment;
import br.com.normerio.Babyzone.fragment.SearchResultsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SearchTest extends BackendTestCase {

    @Test
    public void searchByNameAndByEachFilter() throws Exception {
        final SearchActivity search = openSearch();
        final View form = search.findViewById(R.id.llsearchFilters).getRootView();
        final ListView results = (ListView) form.findViewById(R.id.listSearchResults);

        type(form, R.id.etSearchLocal, "restaurante");
        waitFor("name matches", () -> names(results).size() > 0);
        assertEquals("Bambino Grill", seeded(names(results)));
        // The filters are hidden while a name search shows results.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.llsearchFilters).getVisibility());
        results.performItemClick(null, 1, 1);
        assertEquals(PlaceActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // The tapped row becomes the static current place that the started place screen reads.
        assertEquals(names(results).get(1), MainActivity.currentPlace.getName());

        ((EditText) form.findViewById(R.id.etSearchLocal)).setText("restaurant"); // its reply comes too late
        // After "re" the list is empty and the filters are back; two seconds later it is still
        // empty, so neither the earlier "restaurant" reply nor "re" fills it.
        type(form, R.id.etSearchLocal, "re");
        assertEquals(View.VISIBLE, form.findViewById(R.id.llsearchFilters).getVisibility());
        assertEquals(0, results.getAdapter().getCount());
        settle(2000);
        assertEquals(0, results.getAdapter().getCount());
        type(form, R.id.etSearchLocal, "aguardando"); // only unapproved places have it
        // With no listed match the empty label shows in place of rows.
        waitFor("empty label", () -> form.findViewById(R.id.lbl_no_data).getVisibility() == View.VISIBLE);
        // Clearing the field brings the filters back for the checks below.
        type(form, R.id.etSearchLocal, "");

        // One call per filter: its radio, the header title, the names in first order and, where
        // tabs exist, the names by proximity.
        checkFilter(search, R.id.radioMelhores, "Melhores Locais", "Ibirapuera Bambino Pari Mamma Luz Grill Canguru Catavento", null);
        checkFilter(search, R.id.radioDermodex, "Locais Dermodex", "Ibirapuera Fazenda Bambino Pari Luz", "Bambino Pari Luz Ibirapuera Fazenda");
        checkFilter(search, R.id.radioShoppings, "Shoppings", "Ibirapuera Pari", "Pari Ibirapuera");
        checkFilter(search, R.id.radioRestaurantes, "Restaurantes", "Bambino Mamma Grill", "Bambino Mamma Grill");
        checkFilter(search, R.id.radioHoteis, "Hotéis", "Fazenda Canguru", "Canguru Fazenda");
        checkFilter(search, R.id.radioPasseios, "Passeios", "Luz Catavento", "Catavento Luz");
    }

    @Test
    public void addressPickerMovesTheSearchPoint() throws Exception {
        final SearchActivity search = openSearch();
        final View form = search.findViewById(R.id.llsearchFilters).getRootView();
        final ListView results = (ListView) form.findViewById(R.id.listSearchResults);
        TextView near = (TextView) form.findViewById(R.id.txtProximoLocal);

        // The picker opens with the current location and two fixed cities.
        ListView initial = openAddresses(search, form);
        assertEquals(Arrays.asList("Local atual", "Rio de Janeiro, Brasil", "São Paulo, Brasil"), rows(initial));
        // Picking a city geocodes it, so the label shows the full geocoded name rather than the
        // row's text.
        pick(initial, 1);
        waitFor("back on the search", () -> search.getSupportFragmentManager().findFragmentByTag("searchaddress") == null);
        assertEquals("Rio de Janeiro - RJ, Brasil", near.getText().toString());
        type(form, R.id.etSearchLocal, "hotel");
        // The search now runs from Rio, so Fazenda comes before Canguru, the reverse of the
        // proximity order from the start point.
        waitFor("hotels nearest Rio first", () -> seeded(names(results)).equals("Fazenda Canguru"));
        ListView addresses = openAddresses(search, form);
        type(addresses.getRootView(), R.id.etSearchFQ, "zzzz");
        // An unknown address leaves a single row.
        waitFor("no address", () -> addresses.getAdapter().getCount() == 1);
        type(addresses.getRootView(), R.id.etSearchFQ, "ibirapuera");
        waitFor("addresses", () -> addresses.getAdapter().getCount() == 2);
        // Address rows begin with a space and have no commas, unlike the label set after the pick
        // below.
        assertEquals(" Avenida Ibirapuera, 3103 Moema São Paulo SP Brasil", rows(addresses).get(1));
        pick(addresses, 1);
        waitFor("back on the search", () -> search.getSupportFragmentManager().findFragmentByTag("searchaddress") == null);
        assertEquals("Avenida Ibirapuera, 3103 - Moema, São Paulo - SP, Brasil", near.getText().toString());
        type(form, R.id.etSearchLocal, "shopping");
        waitFor("shoppings near Moema", () -> seeded(names(results)).equals("Ibirapuera Pari"));

        pick(openAddresses(search, form), 0);
        waitFor("back on the search", () -> search.getSupportFragmentManager().findFragmentByTag("searchaddress") == null);
        assertEquals("Local atual", near.getText().toString());
        // Going through "sh" changes the field, so "shopping" is searched again from the new
        // point.
        type(form, R.id.etSearchLocal, "sh");
        type(form, R.id.etSearchLocal, "shopping");
        // Back at the start point the shopping order flips to Pari first.
        waitFor("shoppings near the start", () -> seeded(names(results)).equals("Pari Ibirapuera"));

        pick(openAddresses(search, form), 1); // and back before the address is geocoded
        search.onBackPressed();
        // Two seconds give any late geocoding time to arrive; the label must still read the
        // current location.
        settle(2000);
        assertEquals("Local atual", near.getText().toString());
    }

    /** The main screen's search bar, as the user taps it. */
    private static SearchActivity openSearch() throws Exception {
        MainActivity main = MapTest.startMain();
        main.findViewById(R.id.llSearch).performClick();
        SearchActivity search = startedActivity(main, SearchActivity.class);
        // The main screen passes its position as "lat,lng" text.
        assertEquals(MapTest.LAT + "," + MapTest.LNG, search.getIntent().getStringExtra("MY_POSITION"));
        return search;
    }

    /** Opens a filter's results: the places shown first, then on the other tab (none: no tabs). */
    private static void checkFilter(SearchActivity search, int filter, String title, String shown, String otherTab)
            throws Exception {
        search.findViewById(filter).performClick();
        // Runs the fragment transaction the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = search.getSupportFragmentManager().findFragmentByTag("searchresult");
        assertTrue(fragment instanceof SearchResultsFragment);
        assertEquals(title, ((TextView) search.findViewById(R.id.lblHeaderTitle)).getText().toString());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.lstSearchResults);
        // Results load asynchronously; the filter's title names the failing case in each
        // assertion.
        waitFor(title, () -> list.getAdapter().getCount() > 0);
        assertEquals(title, shown, seeded(names(list)));
        // Filters without a proximity order hide the tabs entirely.
        assertEquals(otherTab == null ? View.GONE : View.VISIBLE, fragment.getView().findViewById(R.id.tabs).getVisibility());
        if (otherTab != null) {
            // The proximity tab reorders the same list in place.
            fragment.getView().findViewById(R.id.radioByProximity_place).performClick();
            assertEquals(title, otherTab, seeded(names(list)));
        }
        // Back pops the results fragment, so the next filter starts from the form.
        search.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView openAddresses(SearchActivity search, View form) {
        // Tapping the filter area opens the address picker fragment.
        form.findViewById(R.id.llsearchFilters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = search.getSupportFragmentManager().findFragmentByTag("searchaddress");
        assertTrue(fragment instanceof SearchAddressFragment);
        return (ListView) fragment.getView().findViewById(R.id.lstFQ);
    }

    /** Taps a row of the address list (the row's view carries its address). */
    private static void pick(ListView addresses, int row) {
        // Position and id are both the row index.
        addresses.performItemClick(addresses.getAdapter().getView(row, null, addresses), row, row);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Runs what the text change posted on the main looper, such as starting a search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Each row view is made afresh by the adapter, so rows off the screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblAddress)).getText().toString());
        return rows;
    }
}
