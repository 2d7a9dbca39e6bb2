/*
 * Parses the "MY_POSITION" extra into a ParseGeoPoint and then shows a favorites fragment in
 * R.id.content_frame; that fragment can read the position back through getGeoPoint. setHeader
 * handles the optional title label and back button with the same rules as the places and news
 * screens.
 */
package br.com.normerio.Babyzone.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.FavoritesFragment;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseGeoPoint;

public class FavoritesActivity extends FragmentActivity {

    private ParseGeoPoint _geoPoint = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_content);

        // The extra must be "lat,lng" with a comma, e.g. "-23.5,-46.6" gives latitude -23.5 and
        // longitude -46.6. A missing extra or a value without a comma throws before the fragment
        // is added.
        String[] sPos = this.getIntent().getStringExtra("MY_POSITION").split(",");
        _geoPoint = new ParseGeoPoint(Double.valueOf(sPos[0]), Double.valueOf(sPos[1]));
        // commitAllowingStateLoss lets the add go through even after state has been saved. The
        // fragment is not put on the back stack, so back closes the activity.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new FavoritesFragment(), "favs").commitAllowingStateLoss();
    }

    public void setHeader(String sTitle, boolean bEnabledBtnBack) {

        if (findViewById(R.id.rlHeader) != null) {
            if (findViewById(R.id.lblHeaderTitle) != null) {
                boolean bHasTitle = sTitle != null && !sTitle.equals("");
                TextView lblTitle = (TextView) findViewById(R.id.lblHeaderTitle);
                Utils.setFont(lblTitle, "HoratioD Bold.TTF", 24);

                lblTitle.setVisibility(bHasTitle ? View.VISIBLE : View.GONE);
                lblTitle.setText(!bHasTitle ? "" : sTitle);
            }

            if (findViewById(R.id.btnBack) != null) {
                findViewById(R.id.btnBack).setVisibility(!bEnabledBtnBack ? View.GONE : View.VISIBLE);
                if (bEnabledBtnBack) {
                    findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }
        }
    }

    /**
     * Null until onCreate has parsed the position.
     */
    public ParseGeoPoint getGeoPoint() {
        return _geoPoint;
    }
}
