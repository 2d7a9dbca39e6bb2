/*
 * Lists the news categories held in MainActivity.lstNewsCategory and returns the one tapped to the
 * caller. A tap sets result code ACTIVITY_RESULT_NEWS_CATEGORY with the category's object id in
 * the "ID_NEWS_CATEGORY" extra, then finishes. Leaving any other way gives the caller the
 * platform's cancel result.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.adapter.NewsCategoryAdapter;
import br.com.normerio.Babyzone.model.NewsCategory;

public class NewsCategoryActivity extends Activity {

    public static int ACTIVITY_RESULT_NEWS_CATEGORY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_category);

        formPopulate();
        setEvents();
    }

    private void formPopulate() {
        setListNewsCategory();
    }

    private void setEvents() {
        setEventListNewsCategory();
    }

    private void setListNewsCategory() {
        ListView lstNewsCategory = (ListView) findViewById(R.id.lstNewsCategory);
        NewsCategoryAdapter oNewsCategoryAdapter = new NewsCategoryAdapter(this);

        // MainActivity.lstNewsCategory must be non-null before this screen opens. Only its values
        // are used, in the map's iteration order.
        oNewsCategoryAdapter.addAllCategories(MainActivity.lstNewsCategory.values());
        lstNewsCategory.setAdapter(oNewsCategoryAdapter);
    }

    private void setEventListNewsCategory() {
        ((ListView) findViewById(R.id.lstNewsCategory)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The category comes from the row view's tag, not from the position, so each row
                // the adapter returns must be tagged with its NewsCategory.
                NewsCategory oNewsCategory = (NewsCategory) view.getTag();
                String sIdNewsCategory = oNewsCategory.getObjectId();

                Intent oIntent = new Intent();
                oIntent.putExtra("ID_NEWS_CATEGORY", sIdNewsCategory);

                NewsCategoryActivity.this.setResult(ACTIVITY_RESULT_NEWS_CATEGORY, oIntent);
                NewsCategoryActivity.this.finish();
            }
        });
    }
}
