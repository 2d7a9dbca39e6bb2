/*
 * Opens PlaceActivity on seeded places the way the map tab does, and checks what the place screen
 * shows. The first test covers the header, category, distance, address, description, lit hearts,
 * offer buttons and newest comments, plus the fragments that the Exchanger, Detail and
 * all-comments taps add. The second test checks that offers, detail rows and comments appear only
 * when the place has them. It also checks that a place with none of them hides the detail button
 * and the offer row. Places are fetched straight from the backend with ParseQuery, so the seeded
 * data must match the expected texts.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.fragment.PlaceCommentsFragment;
import br.com.normerio.Babyzone.fragment.PlaceDetailFragment;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.fragment.PlaceOffersFragment;
import br.com.normerio.Babyzone.model.Place;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlaceTest extends BackendTestCase {

    /**
     * Passed as the MY_POSITION extra. Distances on the place screen are measured from this point,
     * which gives 100 m for the first seeded place.
     */
    static final String MY_POSITION = "-23.5333333,-46.6166667";

    /** Opens PlaceActivity on the place as MapFragment.goDetailPlace does. */
    static PlaceActivity openPlace(Place place) {
        // PlaceFragment keeps its place in a static field. Clearing it stops a place from an
        // earlier test from being shown instead of MainActivity.currentPlace.
        PlaceFragment.place = null;
        MainActivity.currentPlace = place;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class)
                .putExtra("MY_POSITION", MY_POSITION);
        return Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
    }

    static Place seeded(String name) throws Exception {
        // getFirst runs synchronously and throws when no place has that name, which fails the test
        // at setup.
        return ParseQuery.getQuery(Place.class).whereEqualTo("name", name).getFirst();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The number of lit hearts among the place screen's five. */
    static int hearts(View root) {
        int lit = 0;
        for (int id : new int[] {R.id.imgPlaceHeartContent1, R.id.imgPlaceHeartContent2, R.id.imgPlaceHeartContent3,
                R.id.imgPlaceHeartContent4, R.id.imgPlaceHeartContent5})
            if (shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.heart_on) lit++;
        return lit;
    }

    /** Taps the view and returns the fragment it added under the tag, once shown. */
    static View tapOpens(PlaceActivity activity, int id, String tag) throws Exception {
        activity.findViewById(id).performClick();
        // The fragment may be added after the click returns, so the wait polls for its tag before
        // its view is returned.
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void placeScreenShowsInfoOffersDetailAndVisibleComments() throws Exception {
        final PlaceActivity activity = openPlace(seeded("Restaurante Bambino"));
        final ViewGroup comments = (ViewGroup) activity.findViewById(R.id.llPlaceComments);
        // Comments load asynchronously. A first child appearing means the container has been
        // filled.
        waitFor("comments", () -> comments.getChildCount() > 0);

        View place = activity.getSupportFragmentManager().findFragmentByTag("place").getView();
        assertEquals("Restaurante Bambino", text(activity.getWindow().getDecorView(), R.id.lblHeaderTitle));
        assertEquals("Restaurantes", text(place, R.id.lblPlaceCategoryContent));
        assertEquals("100 m", text(place, R.id.lblPlaceDistanceContent));
        assertEquals("Rua Canindé, 180 - Pari", text(place, R.id.lblPlaceAddressContent));
        assertEquals("Cantina italiana com espaço kids, trocador e cardápio infantil.",
                text(place, R.id.lblPlaceDescriptionContent));
        assertEquals(5, hearts(place)); // value 4.5 rounds up
        for (int offer : new int[] {R.id.btnMonitoring, R.id.btnRecreation, R.id.btnExchanger, R.id.btnArmchair,
                R.id.btnCart, R.id.btnKidscup})
            assertEquals(true, shown(place, offer));

        // the newest three visible comments, with their authors; hidden ones never show
        assertEquals(3, comments.getChildCount());
        // Expected newest first, so index 0 is the most recent comment.
        String[][] first = {{"Ana Souza", "Voltaremos no fim de semana!"},
                {"Bruno Lima", "As monitoras são muito cuidadosas."},
                {"Ana Souza", "Cadeirões novos e atendimento atencioso."}};
        for (int i = 0; i < 3; i++) {
            assertEquals(first[i][0], text(comments.getChildAt(i), R.id.lblCommentUsername));
            assertEquals(first[i][1], text(comments.getChildAt(i), R.id.lblCommentDescription));
        }
        // Only the first comment's children line is checked.
        assertEquals("Mãe do Pedro (2 anos) e da Júlia (5 meses)", text(comments.getChildAt(0), R.id.lblCommentChilds));
        // The button counts all five visible comments, although only three are shown inline.
        assertEquals("Ver todos os 5 comentários", text(place, R.id.btnPlaceShowMoreComments));

        View offers = tapOpens(activity, R.id.btnExchanger, "Exchanger");
        assertEquals("Trocador no banheiro família", text(offers, R.id.lblPlaceOffersExchangerValue));
        assertEquals(true, shown(offers, R.id.rlPlaceOffersExchanger));
        assertFalse(shown(offers, R.id.rlPlaceOffersMonitoring));
        // Back pops the offers fragment, so the next tap starts from the place screen.
        activity.onBackPressed();

        View detail = tapOpens(activity, R.id.btnPlaceDetail, "Detail");
        assertEquals("(11) 3311-1001", text(detail, R.id.lblPlaceDetailPhoneValue));
        assertEquals("Grátis", text(detail, R.id.lblPlaceDetailWiFiValue));
        activity.onBackPressed();

        ListView all = (ListView) tapOpens(activity, R.id.btnPlaceShowMoreComments, "ALLCOMMENTS")
                .findViewById(R.id.lstPlaceComments);
        // All five visible comments appear in the full list, newest first. The rows are drawn with
        // getView because the list may not be laid out.
        assertEquals(5, all.getAdapter().getCount());
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            View row = all.getAdapter().getView(i, null, all);
            texts.append(text(row, R.id.lblCommentUsername)).append(": ").append(text(row, R.id.lblCommentDescription)).append("\n");
        }
        assertEquals("Ana Souza: Voltaremos no fim de semana!\n"
                + "Bruno Lima: As monitoras são muito cuidadosas.\n"
                + "Ana Souza: Cadeirões novos e atendimento atencioso.\n"
                + "Bruno Lima: Trocador limpo e bem equipado.\n"
                + "Ana Souza: Ótimo espaço kids, meu filho adorou!\n", texts.toString());
    }

    @Test
    public void placeShowsOnlyTheOffersDetailsAndCommentsItHas() throws Exception {
        final PlaceActivity pari = openPlace(seeded("Shopping Pari Kids Center"));
        final ViewGroup comments = (ViewGroup) pari.findViewById(R.id.llPlaceComments);
        // Exactly one comment, so the "show more" button stays hidden.
        waitFor("comment", () -> comments.getChildCount() == 1);
        assertEquals("Bruno Lima", text(comments.getChildAt(0), R.id.lblCommentUsername));
        View place = pari.getSupportFragmentManager().findFragmentByTag("place").getView();
        assertFalse(shown(place, R.id.btnPlaceShowMoreComments));
        // Collects the labels of the shown offer buttons in the order of this array, each followed
        // by ";".
        String offers = "";
        for (int offer : new int[] {R.id.btnMonitoring, R.id.btnRecreation, R.id.btnExchanger, R.id.btnArmchair,
                R.id.btnCart, R.id.btnKidscup})
            if (shown(place, offer)) offers += text(place, offer) + ";";
        assertEquals("Trocador;Carrinho de bebê;", offers);
        View detail = tapOpens(pari, R.id.btnPlaceDetail, "Detail");
        String rows = "";
        // Resource entry names record which detail rows are shown. Site, PaymentForm, Price and
        // WiFi must stay hidden for this place.
        for (int row : new int[] {R.id.rlPlaceDetailPhone, R.id.rlPlaceDetailSite, R.id.rlPlaceDetailSchedule,
                R.id.rlPlaceDetailPaymentForm, R.id.rlPlaceDetailParking, R.id.rlPlaceDetailPrice, R.id.rlPlaceDetailWiFi})
            if (shown(detail, row)) rows += RuntimeEnvironment.getApplication().getResources().getResourceEntryName(row) + ";";
        assertEquals("rlPlaceDetailPhone;rlPlaceDetailSchedule;rlPlaceDetailParking;", rows);
        assertEquals("Estacionamento pago", text(detail, R.id.lblPlaceDetailParkingValue));

        // This place has no detail, offers or comments, and its rating lights one heart.
        PlaceActivity museum = openPlace(seeded("Museu Catavento Criança"));
        place = museum.getSupportFragmentManager().findFragmentByTag("place").getView();
        assertEquals("Museu Catavento Criança", text(place, R.id.lblPlaceNameContent));
        assertFalse(shown(place, R.id.btnPlaceDetail));
        assertFalse(shown(place, R.id.rlPlaceOffer));
        assertTrue(shown(place, R.id.lblPlaceNoComments));
        assertEquals(1, hearts(place));
    }
}
