/*
 * Shows NewsCategory names as list rows, filled through addAllCategories and drawn by getView.
 * getView reuses any convert view as it is, because every row shares one layout.
 */
package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.NewsCategory;

import java.util.Collection;

public class NewsCategoryAdapter extends ArrayAdapter<NewsCategory> {

	public NewsCategoryAdapter(Context oContext) {
		super(oContext, 0);
	}

	public View getView(int iPosition,View oConvertView, ViewGroup oParent ){
		try
		{
			if(oConvertView == null)
			{
				oConvertView = LayoutInflater.from(getContext()).inflate(R.layout.news_category_item_list, null);
			}

			NewsCategory oNewsCategory = getItem(iPosition);
			
			TextView lblNewsCategory = ((TextView)oConvertView.findViewById(R.id.lblNewsCategory));

			lblNewsCategory.setText(oNewsCategory.getName());

			// Each row carries its own NewsCategory as the tag, replacing whatever the recycled
			// view held, so the category can be read back from the view.
			oConvertView.setTag(oNewsCategory);
			// The minimum height is given in raw pixels, not dp.
			oConvertView.setMinimumHeight(70);

		} catch (Exception ex) {
			Log.e("Babyzone",ex.getMessage());
		}
		return oConvertView;
	}

	public void addAllCategories(Collection<? extends NewsCategory> lstCategory) {
		for (NewsCategory oCat : lstCategory) {
			this.add(oCat);
		}
	}
}
