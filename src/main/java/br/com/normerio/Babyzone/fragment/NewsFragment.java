/*
 * Lists visible news, newest first, optionally filtered by a category id taken from the fragment
 * arguments. Tapping an item stores it in NewsActivity.curNews and either starts NewsActivity,
 * when hosted by MainActivity, or asks the hosting NewsActivity to show the detail. Query errors
 * go to Utils.showErrorConnection, and onClickRefresh, from IconnectionError, reloads the list.
 */
package br.com.normerio.Babyzone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.normerio.Babyzone.ApplicationGoogleAnalytics;
import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.NewsActivity;
import br.com.normerio.Babyzone.adapter.NewsAdapter;
import br.com.normerio.Babyzone.base.BaseFragment;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.News;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

public class NewsFragment extends BaseFragment implements IconnectionError {
	
	private View _view;
	
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;
		
		ApplicationGoogleAnalytics.sendScreenViewGoogle(getActivity(),"News");
		
		try
		{			
			super.getActivity().setTitle(R.string.Title_main);
			oReturn = oInflater.inflate(R.layout.fragment_news, oContainer, false);
			
			_view = oReturn;			
		}
		catch(Exception e) { Log.e("Babyzone",e.getMessage()); }

		return oReturn;
	}
	
	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);		
		
		// With no arguments an empty id means all categories; otherwise the ID_NEWS_CATEGORY
		// argument is passed through Utils.getStringValue.
		if(getArguments() == null)
			formPopulate("");
		else
			formPopulate(Utils.getStringValue(getArguments().getString("ID_NEWS_CATEGORY")));
		
		setEvents();
	}
	
	private void formPopulate(String idCat) {
		try	{ reportNews(idCat); }
		catch(Exception e) { Utils.showErrorConnection(this, _view); }
	}


	
	private void reportNews(final String sIdNewsCategory) {
		Utils.showLoading(_view, true);

		try	{
			ParseQuery<News> oParseQuery = ParseQuery.getQuery(News.class);
			oParseQuery.whereEqualTo("visible", true);
			// The category object comes from the map MainTabsFragment fills; an id missing from
			// that map gives null here.
			if(!sIdNewsCategory.equals("")) oParseQuery.whereEqualTo("newsCategory", MainActivity.lstNewsCategory.get(sIdNewsCategory));
			oParseQuery.orderByDescending("createdAt");
			
			oParseQuery.findInBackground(new FindCallback<News>() {
				public void done(List<News> lstNews, ParseException e) {
					
					// The answer may arrive after the fragment is detached; getActivity is then
					// null and the result is dropped.
					if(getActivity() != null)
					{
						if(e == null) {
							// A null list with no error leaves the spinner showing and the list
							// empty.
							if(lstNews != null) {			
								// The flag passed to the adapter is true only when the fragment
								// has no arguments, meaning it is the unfiltered list.
								NewsAdapter oNewsAdapter = new NewsAdapter(getActivity(), getArguments() == null);
								// Only the null entry depends on the filter.
								if(!sIdNewsCategory.equals(""))
									oNewsAdapter.add(null);
								oNewsAdapter.addAllNews(lstNews);
								((ListView) _view.findViewById(R.id.lstNews)).setAdapter(oNewsAdapter);
								Utils.showLoading(_view, false);
							}
						} else
							Utils.showErrorConnection(NewsFragment.this, _view);						
					}
				}
			});
		} catch(Exception e) {
			Utils.showErrorConnection(this, _view);
		}
	}	
	
	private void setEvents() {
		setEventListNews();
	}
	
	private void setEventListNews() {
		((ListView) _view.findViewById(R.id.lstNews)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				// The item comes from the adapter at the tapped position; in a filtered list
				// position 0 holds the null entry, so curNews can become null.
				NewsActivity.curNews = (News) ((ListView) _view.findViewById(R.id.lstNews)).getAdapter().getItem(position);

				// Under MainActivity a new NewsActivity is opened; any other host is cast to
				// NewsActivity and switched to its detail view.
				if(getActivity() instanceof MainActivity)
					startActivity(new Intent(getActivity(), NewsActivity.class));
				else
					((NewsActivity)getActivity()).setNewsDetail(true);
			}

		});
	}	
	
	/**
	 * Refresh always reloads without a filter, even when the fragment was opened for a category.
	 */
	public void onClickRefresh() {
		formPopulate("");
	}
}
