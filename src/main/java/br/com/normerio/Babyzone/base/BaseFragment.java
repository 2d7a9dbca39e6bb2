/*
 * Fragment base class that remembers its activity and, once that activity is created, wires the
 * header back button to MainActivity.backContent and sets up the drawer button through
 * MainActivity. Static helpers make an ImageButton toggle BaseActivity's left or right menu.
 * Argument getters return a default when a key is absent. The header methods cast the Context they
 * receive to Activity, show or hide the header, and can register a back-stack listener that does
 * this on every change.
 */
package br.com.normerio.Babyzone.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.constants.Constants;
import br.com.normerio.Babyzone.utils.Utils;

public class BaseFragment extends Fragment
{
	/**
	 * The activity this fragment is attached to.
	 */
	protected Activity _baseActivity;

	@Override
	public void onAttach(Activity oActivity)
	{
		super.onAttach(oActivity);
		_baseActivity = oActivity;
	}

	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) 
	{
		super.onActivityCreated(oSavedInstanceState);
		
		// Runs each time the activity is created, so the listeners are set again after every
		// recreation.
		formPopulate();	        
	}

	private void formPopulate() 
	{
		setEvents();
	}
	
	private void setEvents()
	{
		setEventBtnBack();			
		MainActivity.setEventButtonDrawer();
	}
	
	public void setTitle(int iResTitle)
	{
		getActivity().setTitle(iResTitle);	            
	}
	
	private void setEventBtnBack() 
	{
		try
		{
			// The header is looked up in the activity of MainActivity.getContent(), not in this
			// fragment's own activity; any missing view skips quietly and any exception is
			// dropped.
			if(MainActivity.getContent() != null && MainActivity.getContent().getActivity() != null)
			{
				RelativeLayout rlHeader = (RelativeLayout)MainActivity.getContent().getActivity().findViewById(R.id.incHeader);
				
				if(rlHeader != null)
				{
					ImageView btnBack = (ImageView)rlHeader.findViewById(R.id.btnBack);
					
					if(btnBack != null)
					{
						// Replaces the listener that BaseActivity.setHeader may have set, so
						// whichever of the two runs last decides what the button does.
						btnBack.setOnClickListener(new View.OnClickListener()
						{
								@Override
								public void onClick(View oView) 
								{
									MainActivity.backContent();
								}
						});
					}
				}
			}
		}
		catch(Exception e)
		{

		}
	}
	
	public static void setEventOpenLeftBarButton(ImageButton btnPane) 
	{
		// A null button is ignored without error.
		if(btnPane != null) 
		{
			btnPane.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						BaseActivity.toggleLeftSlidingMenu();
					}
				});
		}
	}
	
	public static void setEventOpenRightBarButton(ImageButton btnPane) 
	{
		if(btnPane != null) 
		{
			btnPane.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						BaseActivity.toggleRightSlidingMenu();
					}
				});
		}
	}
	
	public String getStringArgument(String sKey){
		String sReturn = "";
		
		// Returns "" when there are no arguments or the key is missing; a key stored with a null
		// value gives null.
		if(getArguments() != null && getArguments().containsKey(sKey))
			sReturn = getArguments().getString(sKey);
		
		return sReturn;
	} 
	
	public boolean getBooleanArgument(String sKey){
		boolean bReturn = false;
		
		// Returns false when there are no arguments or the key is missing.
		if(getArguments() != null && getArguments().containsKey(sKey))
			bReturn = getArguments().getBoolean(sKey);
		
		return bReturn;
	}
	
	public void hideHeader(Context oContext)
	{
		((Activity) oContext).findViewById(R.id.incHeader).setVisibility(TextView.GONE);
	}
	
	public void showHeader(Context oContext)
	{
		((Activity) oContext).findViewById(R.id.incHeader).setVisibility(TextView.VISIBLE);
	}
	
	public void setTitle(Context oContext, String sTitle, boolean bShowBtnBack)
	{
		// The header is shown first; an empty or null title leaves the previous label text in
		// place, unlike BaseActivity.setHeader, which clears it.
		showHeader(oContext);
	    	
    	if (sTitle != null && !sTitle.equals("")) {
    		if(((Activity) oContext).findViewById(R.id.lblHeaderTitle) != null)
    		{
		    	TextView lblTitle = (TextView) ((Activity) oContext).findViewById(R.id.lblHeaderTitle);
		    	Utils.setFont(lblTitle, Constants.Fonts.HORATIOD_BOLD ,24, false);
		    	lblTitle.setText(sTitle);
		    	lblTitle.setVisibility(TextView.VISIBLE);
    		}
    	}
    	
    	if(((Activity) oContext).findViewById(R.id.btnBack) != null)
    	{
    		((Activity) oContext).findViewById(R.id.btnBack).setVisibility(bShowBtnBack ?  ImageButton.VISIBLE : ImageButton.GONE);
    	}
	}
	
	public void setEventBack(final Context oContext) 
	{
		// Registers the listener with no title and the back button hidden.
		setEventBack(oContext, "", false);
	}	
	
	public void setEventBack(final Context oContext, final String sTitle, final boolean bShowBtnBack) 
	{			
    	// Each call adds one more listener and none is removed here; on every change the header
    	// gets the title if the back stack has entries, otherwise it is hidden.
    	getFragmentManager().addOnBackStackChangedListener(
    			new FragmentManager.OnBackStackChangedListener() {
    				public void onBackStackChanged() {
    					// Guards the lookup, since getFragmentManager() returns null once the
    					// fragment is detached.
    					if (getFragmentManager() != null) {
				            int backCount = getFragmentManager().getBackStackEntryCount();
				            if (backCount > 0) {
				                setTitle(oContext, sTitle, bShowBtnBack);
				            } else {
				            	hideHeader(oContext);
				            }
    					}
			        }
			    });
	}
	
	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
		super.onActivityResult(iRequestCode, iResultCode, oData);
	}		
}
