/*
 * Shows either a news list for one category or a single news detail in R.id.content_frame, under a
 * header with the title_news_detail string and an enabled back button. setNewsDetail(true) lets a
 * caller put a detail above the list so that back returns to the list. The public static curNews
 * holds a News item for other code; nothing in this class reads or writes it.
 */
package br.com.normerio.Babyzone.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.NewsDetailFragment;
import br.com.normerio.Babyzone.fragment.NewsFragment;
import br.com.normerio.Babyzone.model.News;
import br.com.normerio.Babyzone.utils.Utils;

public class NewsActivity extends FragmentActivity {

    public static News curNews;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_news);
        // The header is set before any fragment is added, and this class does not change it when
        // moving between list and detail.
        setHeader(getString(R.string.title_news_detail), true);

        // With "ID_NEWS_CATEGORY" the list is shown; otherwise the detail becomes the root, so
        // back closes the activity. A recreated activity keeps the fragments restored with it.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("ID_NEWS_CATEGORY")) {
                setNewsList(getIntent().getStringExtra("ID_NEWS_CATEGORY"));
            } else {
                setNewsDetail(false);
            }
        }
    }

    public void setNewsDetail(boolean addToBackStack) {
        Fragment oFragment = new NewsDetailFragment();

        // The tag "newDetail" lets the detail fragment be found later by tag.
        FragmentTransaction oTransaction = getSupportFragmentManager().beginTransaction().add(R.id.content_frame, oFragment, "newDetail");

        if (addToBackStack) {
            // A back press then removes just this detail and shows the list below it.
            oTransaction.addToBackStack(null);
        }

        oTransaction.commit();
    }

    public void setNewsList(String idCategory) {
        Fragment oFragment = new NewsFragment();

        Bundle oBundle = new Bundle();
        // The category id reaches the list fragment in its arguments, under the same key the
        // intent used.
        oBundle.putString("ID_NEWS_CATEGORY", idCategory);

        oFragment.setArguments(oBundle);

        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, oFragment, "newsList").commit();
    }

    /**
     * Same rules as the header on the places and favorites screens: nothing happens without
     * rlHeader, a null or empty title hides the label, and the back button triggers onBackPressed.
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
}
