/*
 * Shows a place list fragment in R.id.content_frame, seeded with the "latlng" extra from the
 * launching intent, and lets further screens be stacked on top through setContent. Each fragment
 * added by setContent goes on the back stack under its own tag. onBackStackChanged clears the
 * public isLoadingPlace flag whenever that stack changes. The header back button calls
 * onBackPressed, which hides the keyboard tied to R.id.etSearchFQ and then lets the default
 * handling pop a fragment or close the activity.
 */
package br.com.normerio.Babyzone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.FQListFragment;
import br.com.normerio.Babyzone.utils.Utils;

public class FQPlacesActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * This class only ever clears the flag: onBackStackChanged resets it to false after each push
     * or pop.
     */
    public boolean isLoadingPlace = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_content);

        final FQListFragment fFoursquare = new FQListFragment();
        Bundle oArgs = new Bundle();
        // The caller's "latlng" string is passed on unchanged; if the intent lacks it, the
        // fragment gets a null argument.
        oArgs.putString("latlng", getIntent().getStringExtra("latlng"));
        fFoursquare.setArguments(oArgs);

        // The listener is registered before the first commit. The list is added without
        // addToBackStack, so it is the root: with only it showing, back finishes the activity.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fFoursquare, "fqlist").commit();
    }

    /**
     * A fragment whose tag is already present is not added again; the transaction itself runs on a
     * later main-loop turn through the Handler, where the tag is checked once more and the add is
     * carried out at once, so a second quick call finds it.
     */
    public void setContent(final Fragment fr, final String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            (new Handler()).post(new Runnable() {
                public void run() {
                    if (getSupportFragmentManager().findFragmentByTag(tag) != null) return;
                    FragmentTransaction oFt = getSupportFragmentManager().beginTransaction();

                    oFt.add(R.id.content_frame, fr, tag);
                    // The tag doubles as the back-stack entry name, so each screen added through
                    // setContent is undone by one back press.
                    oFt.addToBackStack(tag);

                    oFt.commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
            });
        }
    }

    /**
     * Each part of the header is optional: without rlHeader nothing happens, and a missing title
     * label or back button is skipped. A null or empty title hides the label, so setHeader("",
     * false) hides both the label and the button.
     */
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
                    // The listener is set only when the button is enabled; a later call with false
                    // just hides the button and leaves the old listener attached.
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

    public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
        super.onActivityResult(iRequestCode, iResultCode, oData);

        // Only request code 45 is acted on, whatever the result code; it pops the top back-stack
        // entry and shows the screen below.
        if (iRequestCode == 45) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden using the search field's window token before the default back
        // handling runs.
        imm.hideSoftInputFromWindow(findViewById(R.id.etSearchFQ).getWindowToken(), 0);

        super.onBackPressed();
    }

    @Override
    public void onBackStackChanged() {
        isLoadingPlace = false;
    }
}
