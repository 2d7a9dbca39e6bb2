/*
 * Exercises the news tab and the news category picker under Robolectric against seeded news.
 * startMain resets the same statics as MapTest plus the category list, enables the network
 * provider without a last location, and idles the looper. The tests then wait for the asynchronous
 * news load; they check the titles, the featured first row and the picture sizes, open details,
 * and follow the picked category's result back into a NewsActivity. titles() keeps null items in
 * place, so spacer rows count in the expected lists.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.NewsActivity;
import br.com.normerio.Babyzone.activity.NewsCategoryActivity;
import br.com.normerio.Babyzone.model.News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class NewsTest extends BackendTestCase {

    /** The width of the shown bitmap: the seeded pictures are 320 px wide, the placeholders square. */
    static int pictureWidth(ImageView image) {
        Drawable d = image.getDrawable();
        // Gives -1 for any drawable that is not a bitmap, and for no drawable at all, so a wait
        // for 320 keeps polling while a placeholder is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            News news = (News) list.getAdapter().getItem(i);
            // A null item stays as null, so a spacer row keeps its position in the comparison.
            titles.add(news == null ? null : news.getTitle());
        }
        return titles;
    }

    /** Main as the launcher opens it (statics reset), with network location on and no fix yet. */
    static MainActivity startMain() throws Exception {
        MapTest.resetMainStatics();
        // Cleared as well, because MainActivity keeps the category list in a static field between
        // tests.
        MainActivity.lstNewsCategory = null;
        // Unlike MapTest.setNetworkLocation, no last known location is set here.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void newsTabListsVisibleNewsAndOpensDetail() throws Exception {
        final MainActivity main = startMain();
        main.findViewById(R.id.btnNews).performClick();
        final ListView list = (ListView) main.findViewById(R.id.lstNews);
        // The load is asynchronous; an adapter that is still empty means it has not finished.
        waitFor("news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Campanha de vacinação infantil começa hoje", "Introdução alimentar sem sustos",
                "Como escolher a primeira escolinha", "Os melhores parques para ir com bebês"), titles(list));
        // Waits until the first row shows the 320 px seeded picture rather than a placeholder.
        waitFor("featured picture", () -> list.getChildCount() > 0
                && pictureWidth((ImageView) list.getChildAt(0).findViewById(R.id.imgNews)) == 320);
        assertEquals("Campanha de vacinação infantil começa hoje",
                ((TextView) list.getChildAt(0).findViewById(R.id.lblTitle)).getText().toString());
        // Converts 220 dp to pixels with the screen density and rounds the result. At density 2.0
        // this is 440 px.
        final int featured = Math.round(220 * main.getResources().getDisplayMetrics().density);
        waitFor("featured row 220 dp high", () -> list.getChildAt(0).getHeight() == featured);

        // Row 1 holds the second title, and tapping it opens that item in NewsActivity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        NewsActivity news = startedActivity(main, NewsActivity.class);
        final ImageView picture = (ImageView) news.findViewById(R.id.imgDetailNews);
        waitFor("detail picture", () -> pictureWidth(picture) == 320);
        assertEquals("Introdução alimentar sem sustos", text(news, R.id.lblDetailTitle));
        assertEquals("Saúde", text(news, R.id.lblDetailCategory));
        assertTrue(text(news, R.id.lblDetailText).contains("Frutas amassadas"));

        // turned: the restored detail is the only screen, none is added over it
        NewsActivity turned = Robolectric.buildActivity(NewsActivity.class, news.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content_frame)).getChildCount());
        assertEquals("Introdução alimentar sem sustos", text(turned, R.id.lblDetailTitle));
    }

    @Test
    public void categoryPickerListsOnlyThatCategorysNews() throws Exception {
        final MainActivity main = startMain();
        final View button = main.findViewById(R.id.btnNewsCategory);
        main.findViewById(R.id.btnNews).performClick();
        // The button shows only once the news tab is active and loaded.
        waitFor("category button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();

        // The picker is started for result. The test builds it from the captured intent and later
        // hands its result back.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        NewsCategoryActivity picker = Robolectric.buildActivity(NewsCategoryActivity.class, pick.intent).setup().get();
        ListView categories = (ListView) picker.findViewById(R.id.lstNewsCategory);
        // populateItems lays the list out so that getChildAt returns its rows.
        shadowOf(categories).populateItems();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < categories.getChildCount(); i++)
            names.add(((TextView) categories.getChildAt(i).findViewById(R.id.lblNewsCategory)).getText().toString());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Saúde", "Educação", "Lazer")));
        int lazer = names.indexOf("Lazer");
        categories.performItemClick(categories.getChildAt(lazer), lazer, lazer);
        // Picking a row finishes the picker. Its result code and intent are then passed to main by
        // hand through receiveResult.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The delivered result makes main start a NewsActivity for the chosen category.
        final NewsActivity news = startedActivity(main, NewsActivity.class);
        final ListView list = (ListView) news.findViewById(R.id.lstNews);
        waitFor("category news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A blank spacer first, then the category's visible news only.
        assertEquals(Arrays.asList(null, "Os melhores parques para ir com bebês"), titles(list));
        shadowOf(list).populateItems();
        // Tapping the single news row opens a detail fragment inside the same NewsActivity. Back
        // must then remove the fragment tagged newDetail and leave the list shown without
        // finishing the activity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Os melhores parques para ir com bebês", text(news, R.id.lblDetailTitle));
        news.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, news.getSupportFragmentManager().findFragmentByTag("newDetail"));
        assertTrue(list.isShown() && !news.isFinishing());
        // the closed detail's scroll listener left the window with it
        Object listeners = ReflectionHelpers.getField(news.getWindow().getDecorView().getViewTreeObserver(),
                "mOnScrollChangedListeners");
        assertEquals(0, (int) (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size"));
    }
}
