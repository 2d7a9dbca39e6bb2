/*
 * Lists a place's comments from the static PlaceFragment.placeComments inside a PlaceActivity,
 * whose header it sets to the comments title. onAttach or onCreateView keeps the activity,
 * onCreateView inflates the layout, and onActivityCreated leaves fullscreen mode, disables
 * MainActivity's side panes and fills the list.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.adapter.CommentAdapter;

public class PlaceCommentsFragment extends Fragment
{
	private Activity oActivity;
	private View _view;
	
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;

		// Falls back to getActivity when onAttach has not stored the activity yet.
		if(oActivity == null)
			oActivity = getActivity();

		try
		{			
			// A failure setting the title or inflating the layout is logged, and the method then
			// returns null.
			oActivity.setTitle(R.string.title_place_comments);
			oReturn = oInflater.inflate(R.layout.fragment_place_comments, oContainer, false);
			
			_view = oReturn;			
		}
		catch(Exception e) { Log.e("Babyzone",e.getMessage()); }

		return oReturn;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		oActivity = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		
		oActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		oActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);	
					
		formPopulate();		
	}
	
	private void formPopulate() {		
		// Side panes stay disabled while comments show; MainTabsFragment.onViewStateRestored
		// enables them again. The next line requires the host to be a PlaceActivity.
		MainActivity.setEnabledPanes(false);
		((PlaceActivity) oActivity).setHeader(getString(R.string.title_place_comments), true);
		setComments();
	}
	
	private void setComments() {
		// The comments list is read from the static field once, when the fragment populates its
		// view.
		CommentAdapter oCommentAdapter = new CommentAdapter(oActivity, PlaceFragment.placeComments);
		ListView lstPlaceComments = ((ListView) _view.findViewById(R.id.lstPlaceComments));
		lstPlaceComments.setAdapter(oCommentAdapter);
	}
}
