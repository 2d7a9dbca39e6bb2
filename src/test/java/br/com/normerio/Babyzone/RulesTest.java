/*
 * Each test feeds fixed inputs straight to a Utils helper, Place.compareTo or the Geocoder and
 * checks the returned text, count, flag or order. Only the hearts test needs an Activity, and that
 * one is created but never started, just to supply drawables.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Geocoder;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules the screens rest on: distances, ages, hearts, the value order and the geocoder's miss. */
public class RulesTest extends BackendTestCase {

    @Test
    public void distancesRoundToTwoDecimalsBeforeChoosingTheUnit() {
        ParseGeoPoint from = new ParseGeoPoint(0, 0);
        // Kilometres to degrees of longitude on the equator, so each point below lies the given
        // distance east of the origin.
        double degreesPerKm = 1 / 111.19492664455873;
        // 0.4567 km rounds to 0.46 km before the unit is chosen, so it reads 460 m rather than 457
        // m.
        assertEquals("460 m", Utils.formatDistance(from, new ParseGeoPoint(0, 0.4567 * degreesPerKm)));
        // 0.996 km rounds to 1.00 km, which is then shown in Km with one decimal.
        assertEquals("1.0 Km", Utils.formatDistance(from, new ParseGeoPoint(0, 0.996 * degreesPerKm)));
        // A null starting point gives an empty string instead of a distance.
        assertEquals("", Utils.formatDistance(null, from));
    }

    @Test
    public void childAgeShowsMonthsOnlyInTheFirstYear() {
        // Eighteen months back is past the first year, so only whole years are shown.
        assertEquals("1 ano de idade", Utils.getChildAge(monthsAgo(18), true));
        assertEquals("5 meses", Utils.getChildAge(monthsAgo(5), false));
        // An age of zero months falls back to a fixed phrase.
        assertEquals("pelo menos um mês", Utils.getChildAge(System.currentTimeMillis(), true));
    }

    @Test
    public void monthsBetweenDatesCountTheYearsBetween() {
        // 20 December to 20 January counts as one month even though the year changes.
        assertEquals(1, Utils.getDiffMonths(new GregorianCalendar(2014, Calendar.DECEMBER, 20).getTime(),
                new GregorianCalendar(2015, Calendar.JANUARY, 20).getTime()));
    }

    @Test
    public void aWifiOnlyPhoneOnWifiIsOnline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // No mobile network info at all; a connected Wi-Fi network is the only and active one.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(manager).setActiveNetworkInfo(wifi);
        assertTrue(Utils.checkInet(context));
    }

    @Test
    public void heartsRoundHalfUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ImageView[] hearts = new ImageView[5];
        for (int i = 0; i < 5; i++) hearts[i] = new ImageView(activity);
        // 3.5 rounds up to four lit hearts; 2.49 rounds down to two.
        Utils.setValueHearts(activity, hearts[0], hearts[1], hearts[2], hearts[3], hearts[4], 3.5);
        assertEquals(Arrays.asList(true, true, true, true, false), lit(hearts));
        Utils.setValueHearts(activity, hearts[0], hearts[1], hearts[2], hearts[3], hearts[4], 2.49);
        assertEquals(Arrays.asList(true, true, false, false, false), lit(hearts));
    }

    @Test
    public void placesSortByWholeValueHighestFirst() {
        List<Place> places = new ArrayList<Place>(Arrays.asList(place(2.9), place(4.2), place(4.7), place(1)));
        Collections.sort(places);
        // Only the whole value counts: 4.2 and 4.7 both read 4 and come first, then 2.9, then 1.
        assertEquals(4, places.get(0).getValue().intValue());
        assertEquals(4, places.get(1).getValue().intValue());
        assertEquals(2.9, places.get(2).getValue().doubleValue(), 0);
        // compareTo returns 1 even between the two places whose whole value is 4.
        assertEquals(1, places.get(0).compareTo(places.get(1)));
    }

    @Test
    public void geocoderGivesNullForAnUnknownAddress() {
        // An address with no match gives null rather than throwing.
        assertNull(new Geocoder().geocode("zzzz qqqq"));
        assertTrue(new Geocoder().geocode("Praça da Sé").getName().contains("Sé"));
    }

    private static long monthsAgo(int months) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, -months);
        // Five extra days back keep the date clear of the month boundary, so the month count does
        // not hinge on today's day or hour.
        when.add(Calendar.DAY_OF_MONTH, -5);
        return when.getTimeInMillis();
    }

    private static List<Boolean> lit(ImageView[] hearts) {
        List<Boolean> lit = new ArrayList<Boolean>();
        // A heart counts as lit when its background was created from heart_on.
        for (ImageView heart : hearts)
            lit.add(Shadows.shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.heart_on);
        return lit;
    }

    private static Place place(double value) {
        Place place = new Place();
        // Only the value is set, since the sort reads nothing else.
        place.setValue(value);
        return place;
    }
}
