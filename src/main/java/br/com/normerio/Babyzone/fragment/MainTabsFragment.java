/*
 * Shows a two-page pager, places and news, under a custom tab bar, and keeps its inflated root in
 * a static field so the static helpers (openHeader, showBtnAddPlace, showBtnNewsCategory,
 * isMapTabSelected) can act on it when called from elsewhere. onCreateView inflates the layout,
 * and formPopulate then builds the pager, wires the buttons, sets fonts and starts a background
 * query that fills MainActivity.lstNewsCategory. setCurrentTab keeps the static currentTab, the
 * tab button look, the pager page and the visible floating button in step. Adding a place needs a
 * logged-in user; otherwise a login screen is opened for a result, and onActivityResult resumes
 * the add-place flow or opens news for a picked category.
 */
package br.com.normerio.Babyzone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.FQPlacesActivity;
import br.com.normerio.Babyzone.activity.LoginToActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.NewsActivity;
import br.com.normerio.Babyzone.activity.NewsCategoryActivity;
import br.com.normerio.Babyzone.adapter.TabsPagerAdapter;
import br.com.normerio.Babyzone.base.BaseActivity;
import br.com.normerio.Babyzone.base.BaseFragment;
import br.com.normerio.Babyzone.control.FixedViewPager;
import br.com.normerio.Babyzone.model.NewsCategory;
import br.com.normerio.Babyzone.utils.Utils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

public class MainTabsFragment extends BaseFragment
{
	/**
	 * Root view of the most recently created instance; every static helper dereferences it, so
	 * none may be called before onCreateView has assigned it.
	 */
	public static View view;
	/**
	 * Written only by setCurrentTab, so it stays null until the runnable posted by reportTabs has
	 * run.
	 */
	public static tab currentTab;
	/**
	 * Gate for openHeader; the first close sets it to false, and since it is static, every later
	 * openHeader call in the process does nothing.
	 */
	private static boolean isFirstTime = true;
	/**
	 * Request code for the category picker. onActivityResult compares against it, and the expected
	 * result code is NewsCategoryActivity.ACTIVITY_RESULT_NEWS_CATEGORY.
	 */
	public static int ACTIVITY_RESULT_NEWS_CATEGORY = 100;
	
	/**
	 * Place maps to pager page 0 and News to page 1, as setCurrentTab and isMapTabSelected assume.
	 */
	public static enum tab { Place, News }
	/**
	 * Created inside the posted runnable, so it can still be null if the fragment is destroyed
	 * before that runnable runs; onDestroy checks for this.
	 */
	TabsPagerAdapter oTabsPagerAdapter;
		
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;
				
		// Any exception while inflating or populating is swallowed, and the method then returns
		// null or a partly wired view.
		try
		{
			super.getActivity().setTitle(R.string.Title_main);

			oReturn = oInflater.inflate(R.layout.fragment_main_tabs, oContainer, false);
			// Assigned before formPopulate because the helpers it calls look up children through
			// the static view, not through oReturn.
			view = oReturn;			
			formPopulate();
		}
		catch(Exception e) { }
			
		return oReturn;		
	}
	
	@Override
	public void onViewStateRestored(Bundle oSavedInstanceState) {
		// Re-enables the side panes each time the view state is restored; PlaceCommentsFragment
		// disables them while comments are shown.
		MainActivity.setEnabledPanes(true);
		
		super.onViewStateRestored(oSavedInstanceState);
	}
	
	private void formPopulate() {
		super.hideHeader(getActivity());
		// reportTabs only posts its work, so the pager and the first tab selection are set up
		// after the rest of formPopulate and after onCreateView returns.
		reportTabs();
		setEvents();
		setFonts();
		
		// A failure to start the category query is ignored, and the category button then stays
		// hidden.
		try { getNewsCategory(); } catch(Exception e) { }
	}
	
	private void getNewsCategory() throws ParseException {
		
		// Hidden until the query answers; the callback shows it again only on success and only
		// when the news page is current.
		showBtnNewsCategory(false);
		
		try {
			ParseQuery<NewsCategory> oParseQuery = ParseQuery.getQuery(NewsCategory.class);
			oParseQuery.findInBackground(new FindCallback<NewsCategory>() {
				public void done(List<NewsCategory> lstNewsCategory, ParseException e) {
					
					// The map is replaced on every callback, errors included, so after a failed
					// query it is empty rather than holding old entries; categories are keyed by
					// objectId, so a repeated id keeps the last object.
					MainActivity.lstNewsCategory = new HashMap<String, NewsCategory>();
					
					if(e == null && lstNewsCategory != null) {
	
						for(NewsCategory oCat : lstNewsCategory)
							MainActivity.lstNewsCategory.put(oCat.getObjectId(), oCat);
		
						// On the map page the button stays hidden; setCurrentTab shows it once
						// News is picked.
						if(!isMapTabSelected())
							showBtnNewsCategory(true);
					}
				}
			});
		} catch(Exception e) { }
	}
	
	private void setFonts() {
		Utils.setFont((TextView) view.findViewById(R.id.btnPlace), "HoratioD Medi.TTF", 18, true);
		Utils.setFont((TextView) view.findViewById(R.id.btnNews), "HoratioD Medi.TTF", 18, true);		
	}
	
	private void reportTabs() {
		// Runs on a later pass of the main message loop, after the view has been returned and
		// attached; each run builds a new adapter and selects the Place tab.
		Runnable runPager = new Runnable() {
			
			@Override
			public void run() {
				FixedViewPager oFixedViewPager = (FixedViewPager) view.findViewById(R.id.vpTabs);				
				oTabsPagerAdapter = new TabsPagerAdapter(getFragmentManager());
				oFixedViewPager.setAdapter(oTabsPagerAdapter);
				setCurrentTab(tab.Place);
			}
		};
		
		// A Handler built with no arguments uses the looper of the calling thread, here the main
		// thread.
		Handler handler = new Handler();
		handler.post(runPager);
	}
	
	private void setEvents() {
		super.setEventBack(getActivity());
		setEventButtonPlace();
		setEventButtonAddPlace();
		setEventButtonNews();
		setEventButtonNewsCategory();
	}
	
	private void setEventButtonNewsCategory() {
		view.findViewById(R.id.btnNewsCategory).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View oView) {

				// Opens the picker only when Utils.checkInet reports a connection; the picked
				// category arrives in onActivityResult under ACTIVITY_RESULT_NEWS_CATEGORY.
				if(Utils.checkInet(getActivity()))
				{
					Intent oIntent = new Intent(getActivity(),NewsCategoryActivity.class);
					startActivityForResult(oIntent, ACTIVITY_RESULT_NEWS_CATEGORY);					
				}
				else
					Toast.makeText(getActivity(), getString(R.string.lblConnectionError), Toast.LENGTH_SHORT).show();
			}
		});		
	}
	
	private void setEventButtonAddPlace() {
		view.findViewById(R.id.btnAddPlace).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user goes straight to FQPlacesActivity with the map position and the
				// user's own position taken from the host, which must be a MainActivity for the
				// cast to hold; anyone else is sent to the login screen, and the same launch is
				// repeated in onActivityResult after a successful login.
				if(ParseUser.getCurrentUser() != null)
					startActivity(new Intent(getActivity(), FQPlacesActivity.class)
						.putExtra("latlng", ((MainActivity) getActivity()).getLatLng())
						.putExtra("MY_POSITION", ((MainActivity) getActivity()).getMyLatlng()));
				else 
				{
					Intent oIntent = new Intent(getActivity(),LoginToActivity.class);
					oIntent.putExtra("LOGIN_TO_TITLE", getActivity().getString(R.string.lblLoginToAddPlaceTitle));
					oIntent.putExtra("LOGIN_TO_DESCRIPTION", getActivity().getString(R.string.lblLoginToAddPlaceDescription));

					startActivityForResult(oIntent, LoginToActivity.LOGIN_TO_REQUEST);
				}
			}
		});
	}
	
	private void setEventButtonPlace() {
		view.findViewById(R.id.btnPlace).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View oView) {
				// The header follows MapFragment.listPlacesVisible when returning to places, while
				// the News button always closes it.
				setCurrentTab(tab.Place);
				MainTabsFragment.openHeader(MapFragment.listPlacesVisible, false);
			}
		});
	}
	
	/**
	 * Releases the pager's child fragments before the fragment itself is destroyed.
	 */
	public void onDestroy() {
		if(oTabsPagerAdapter != null)
			oTabsPagerAdapter.removeChilds();
		
		super.onDestroy();
	}
	
	private void setEventButtonNews() {
		view.findViewById(R.id.btnNews).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View oView) {
				// Closing here also clears isFirstTime, so once News has been chosen the header no
				// longer opens.
				MainTabsFragment.openHeader(false, false);
				setCurrentTab(tab.News);
			}
		});
	}
	
	/**
	 * Category button visibility is set here whether or not the categories have loaded yet.
	 */
	private void setCurrentTab(tab oTab) {
		currentTab = oTab;
		
		setCurrentButton(oTab);
				
		((ViewPager) view.findViewById(R.id.vpTabs)).setCurrentItem(oTab.equals(tab.Place) ? 0 : 1);
		
		// Exactly one floating button is visible: add-place on the Place tab, the category picker
		// on the News tab.
		MainTabsFragment.showBtnAddPlace(oTab.equals(tab.Place));
		MainTabsFragment.showBtnNewsCategory(!oTab.equals(tab.Place));
	}
	
	private void setCurrentButton(tab oTab) {
		// The selected tab gets the selected background and white text, the other the unselected
		// background and blue text.
		view.findViewById(R.id.bgBtnPlace).setBackgroundResource(oTab.equals(tab.Place) ? R.drawable.tab_place_selected : R.drawable.tab_place_unselected);		
		view.findViewById(R.id.bgBtnNews).setBackgroundResource(oTab.equals(tab.News) ? R.drawable.tab_news_selected: R.drawable.tab_news_unselected);
		
		((TextView) view.findViewById(R.id.btnPlace)).setTextColor(Color.parseColor(oTab.equals(tab.Place) ? "#ffffff" : "#06549b"));
		((TextView) view.findViewById(R.id.btnNews)).setTextColor(Color.parseColor(oTab.equals(tab.News) ? "#ffffff" : "#06549b"));		
	}
	
	/**
	 * Opening pushes the pager and tab bar down and enlarges and lowers the logo, with larger
	 * values on xhdpi screens: for example, on a non-xhdpi screen the bars move 50 px, the logo
	 * scales to 1.4 and moves 25 px, and on xhdpi these become 110, 1.6 and 55. Closing animates
	 * everything back to 0 and 1 and clears isFirstTime. bInstant gives 100 ms animations instead
	 * of 300 ms.
	 */
	public static void openHeader(boolean bOpen, boolean bInstant) {
		
		if(isFirstTime)
		{
			if (bOpen) {

				boolean isXHdpi = Utils.isXHdpi(view.getContext());
				
				ObjectAnimator.ofFloat(view.findViewById(R.id.vpTabs), "translationY", (float) (isXHdpi ? 110 : 50)).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.rlTabs), "translationY", (float) (isXHdpi ? 110 : 50)).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.imgLogo), "scaleX",(float) (isXHdpi ? 1.6 : 1.4)).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.imgLogo), "scaleY",(float) (isXHdpi ? 1.6 : 1.4)).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.imgLogo), "translationY",(float) (isXHdpi ? 55 : 25)).setDuration(!bInstant ? 300 : 100).start();
			
			} else {
				isFirstTime = false;
				ObjectAnimator.ofFloat(view.findViewById(R.id.vpTabs), "translationY", 0f).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.rlTabs), "translationY", 0f).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.imgLogo), "scaleX", 1f).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.imgLogo), "scaleY", 1f).setDuration(bInstant ? 100 : 300).start();
				ObjectAnimator.ofFloat(view.findViewById(R.id.imgLogo), "translationY", 0f).setDuration(!bInstant ? 300 : 100).start();
			}			
		}
	}
	
	public static void showBtnAddPlace(boolean bShow) {
		// GONE also removes the button from layout, so it takes no space while hidden.
		view.findViewById(R.id.btnAddPlace).setVisibility(bShow ? View.VISIBLE : View.GONE);		
	}
	
	public static void showBtnNewsCategory(boolean bShow) {
		view.findViewById(R.id.btnNewsCategory).setVisibility(bShow ? View.VISIBLE : View.GONE);		
	}
	
	public static boolean isMapTabSelected()
	{
		// Page 0 is the Place tab, so this reads true while the map page is shown.
		return ((ViewPager) view.findViewById(R.id.vpTabs)).getCurrentItem() == 0;
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
			
		// After a successful login the left pane is reloaded and FQPlacesActivity is started as
		// the add-place button would have done; a failed login shows the connection error toast,
		// and any other result code is ignored.
		if(iRequestCode == LoginToActivity.LOGIN_TO_REQUEST)
		{
			if(iResultCode == LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_OK)
			{
				BaseActivity.reloadLeftPane();
				startActivity(new Intent(getActivity(), FQPlacesActivity.class)
					.putExtra("latlng", ((MainActivity) getActivity()).getLatLng())
					.putExtra("MY_POSITION", ((MainActivity) getActivity()).getMyLatlng()));
			}
			else if(iResultCode == LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_FAILED)
				Toast.makeText(getActivity(), getString(R.string.lblConnectionError), Toast.LENGTH_LONG).show();
		} 
		else if(iRequestCode == ACTIVITY_RESULT_NEWS_CATEGORY)
		{
			// Only the picker's own result code is handled: the returned ID_NEWS_CATEGORY extra is
			// passed to NewsActivity, and anything else, such as a cancel, does nothing.
			if(iResultCode == NewsCategoryActivity.ACTIVITY_RESULT_NEWS_CATEGORY)
			{
				String sIdNewsCategory = oData.getExtras().getString("ID_NEWS_CATEGORY");
				startActivity(new Intent(getActivity(),NewsActivity.class).putExtra("ID_NEWS_CATEGORY",sIdNewsCategory));
			}
		}
		
		// The superclass is called after the handling above for every request code.
		super.onActivityResult(iRequestCode, iResultCode, oData);
	}
}
