/*
 * Builds a sliding-menu screen whose settings live in static fields, so static helpers can drive
 * the menu from anywhere. onCreate sets the title and the view behind the content, then configures
 * the menu's shadow, offset, fade and margin touch mode. It turns on the action bar's home-as-up,
 * puts a new left pane fragment into menu_frame, and makes opening or closing the menu call
 * MainActivity.animateDrawer. The static helpers need onCreate to have run first; most of them
 * catch the exception a null menu throws and then do nothing.
 */
package br.com.normerio.Babyzone.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.constants.Constants;
import br.com.normerio.Babyzone.fragment.pane.FragmentPanePrincipal;
import br.com.normerio.Babyzone.utils.Utils;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity
{
	/**
	 * Static, so every BaseActivity shares one title, one menu and one pair of panes. The static
	 * helpers below act on whichever activity ran onCreate last; its menu is let go when it is
	 * destroyed.
	 */
	private static int _titleRes;
	protected static Fragment _fragmentLeft;
	protected static Fragment _fragRight;
	protected static SlidingMenu _slidingMenu;
	
	protected static int _TOUCHMODE;
	
	public BaseActivity(int iTitleRes)
	{
		// Writes the shared static, so building any other BaseActivity changes the title that a
		// later onCreate shows.
		_titleRes = iTitleRes;
	}
	
	@Override
	public void onCreate(Bundle oSavedInstanceState) 
	{
		super.onCreate(oSavedInstanceState);
		
		// Any exception during setup is dropped without a log, which can leave the menu half
		// configured and its listeners unset.
		try
		{
			setTitle(_titleRes);
			
			setBehindContentView(R.layout.menu_frame);
			
			_slidingMenu = getSlidingMenu();
		
			_slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			_slidingMenu.setShadowDrawable(R.drawable.shadow);
			_slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			_slidingMenu.setFadeDegree(0.35f);
			
			// The mode is kept so that setEnabledPanes(true) can restore it after swiping was
			// turned off with TOUCHMODE_NONE.
			_TOUCHMODE = SlidingMenu.TOUCHMODE_MARGIN;
			
			_slidingMenu.setTouchModeAbove(_TOUCHMODE);
			
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			_slidingMenu.setEnabled(true);
			
			setLeftPane(getSupportFragmentManager().beginTransaction(), Pane.PRINCIPAL);
			
			setEvents();
		}
		catch(Exception err)
		{
			
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the static only if it still holds this activity's menu, so a newer activity that
		// already stored its own menu keeps it.
		if (_slidingMenu == getSlidingMenu())
			_slidingMenu = null;
	}
	
	private void setEvents()
	{
		setEventLeftPane();
	}

	private void setEventLeftPane()
	{
		// Opening and closing both make the same call, so animateDrawer runs on every change of
		// menu state.
		_slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() 
		{
			@Override
			public void onClose() 
			{
				MainActivity.animateDrawer();
			}
		});
		
		_slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{
			@Override
			public void onOpen() 
			{
				MainActivity.animateDrawer();
			}
		});
	}
	
    public enum Pane {
        PRINCIPAL
    };
    
    private static Pane _leftPane;
	
	public static void setLeftPane(FragmentTransaction oFragmentTransaction, Pane oPane) {
		_leftPane = oPane;
        _fragmentLeft = getFragmentPane(oPane);        
        // The new fragment replaces whatever menu_frame held; commitAllowingStateLoss does not
        // throw when state has already been saved, but the change may then be lost on restore.
        oFragmentTransaction.replace(R.id.menu_frame, _fragmentLeft);        
        oFragmentTransaction.commitAllowingStateLoss();
    }
	
	public static void reloadLeftPane() {
        // Only builds a new fragment and stores it; no transaction is committed, so the pane on
        // screen stays as it is.
        _fragmentLeft = getFragmentPane(_leftPane);        
    }
	
	public static boolean getStatusPanes() {
		boolean bReturn = false;
		
		try{
			// True unless swiping is set to TOUCHMODE_NONE; with no menu the exception is caught
			// and the result is false.
			bReturn = _slidingMenu.getTouchModeAbove() != SlidingMenu.TOUCHMODE_NONE; 
		}catch(Exception ex){}
		
		return bReturn;
	}
	
	public static void setEnabledPanes(boolean bEnabled) {
		
		try{
			// false sets TOUCHMODE_NONE and true restores the saved _TOUCHMODE; with no menu the
			// call silently does nothing.
			if(!bEnabled)
				_slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			else
				_slidingMenu.setTouchModeAbove(_TOUCHMODE);
		}catch(Exception ex){}
		
	}
	
	public static void toggleLeftSlidingMenu() 
	{
		try
		{
			_slidingMenu.toggle();
		}
		catch(Exception e)
		{
			
		}
	}
	
	public static void toggleRightSlidingMenu() 
	{
		try
		{
			// Shows the content if the secondary menu is visible, otherwise slides that menu in
			// with animation; unlike the left toggle, failures are logged.
			if (_slidingMenu.getSecondaryMenu().isShown())
				_slidingMenu.showContent();
			else
				_slidingMenu.showSecondaryMenu(true);
		}
		catch(Exception e)
		{
			Log.e(Constants.Log.TAG, String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Requires the activity that ran onCreate last to be alive, because _slidingMenu is read
	 * without a null check.
	 */
	public static boolean isLeftPaneOpen() {
		return _slidingMenu.isMenuShowing();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem oItem) {
		boolean bReturn = false;
		
		try
		{
			// The superclass goes first; the home button then toggles the menu and forces the
			// result to true.
			bReturn = super.onOptionsItemSelected(oItem);
			
			switch(oItem.getItemId()) 
			{
				case android.R.id.home:
					toggle();
					bReturn = true;
					break;
			}
		}
		catch(Exception e)
		{
			Log.e(Constants.Log.TAG, e.getMessage());
		}
		
		return bReturn;
	}
	
	private static Fragment getFragmentPane(Pane oPane) 
	{
		// The argument is ignored, so every Pane yields a new FragmentPanePrincipal.
		return new FragmentPanePrincipal();
    }
	
	public void setHeader(String sTitle, boolean bEnabledBtnBack)
	{
		if(findViewById(R.id.rlHeader) == null)
			return;
		
		if(findViewById(R.id.lblHeaderTitle) != null)
		{
			// A null or empty title hides the label and clears its text.
			boolean bHasTitle = sTitle != null && !sTitle.equals("");
			
			TextView lblTitle = (TextView) findViewById(R.id.lblHeaderTitle);
			Utils.setFont(lblTitle, Constants.Fonts.HORATIOD_BOLD, 24);
			lblTitle.setVisibility(bHasTitle ? View.VISIBLE : View.GONE);
			lblTitle.setText(!bHasTitle ? "" : sTitle);
		}
		
		if(findViewById(R.id.btnBack) != null)
		{
			findViewById(R.id.btnBack).setVisibility(!bEnabledBtnBack ? View.GONE : View.VISIBLE);
			
			// The click listener is set only when the button is shown, and it replaces any
			// listener set earlier, such as BaseFragment's.
			if(bEnabledBtnBack) {
				findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							onBackPressed();

						} 
					});
			}
		}
	}
}
