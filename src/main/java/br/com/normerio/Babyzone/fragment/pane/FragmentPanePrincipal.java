/*
 * Builds the side pane, showing either the current Parse user's profile block or a Facebook login
 * button. onCreateView inflates the layout and keeps its root in _view, and onActivityCreated then
 * calls formPopulate, which reads _view, so that order is required. Clicks lead to a logout
 * warning, the profile screen, favorites or a Facebook login. Returning from the profile screen
 * and a true loginResult both rerun formPopulate to refresh the pane.
 */
package br.com.normerio.Babyzone.fragment.pane;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.ApplicationGoogleAnalytics;
import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.FavoritesActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PerfilActivity;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.LoginFB;
import br.com.normerio.Babyzone.utils.Utils;
import br.com.normerio.Babyzone.utils.interfaces.Ilogin;

import com.parse.ParseUser;

public class FragmentPanePrincipal extends Fragment
                                   implements View.OnClickListener, Ilogin {

	/**
	 * Root of the inflated layout. If inflation fails it stays null, and formPopulate then does
	 * nothing because its lookups throw into the empty catch.
	 */
	private View _view;
	
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		
		View oReturn = null;
		
		try {
			// Inflated with no parent, so the root layout's params are not resolved against the
			// container.
			oReturn = oInflater.inflate(R.layout.left_pane_list, null);
			_view = oReturn;
		} catch (Exception eEx) {}
		
		ApplicationGoogleAnalytics.sendScreenViewGoogle(getActivity(), "Home");
		
		return oReturn;
	}
	
	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);	
		formPopulate();
	}
	
	public void formPopulate() {

		try {
			// The cast requires Parse to hand back the User subclass; any failure in this block is
			// swallowed by the catch below.
			User oUser = (User) ParseUser.getCurrentUser();
			
			if (oUser != null) {
				_view.findViewById(R.id.rlUserLogged).setVisibility(View.VISIBLE);
				_view.findViewById(R.id.rlNoUser).setVisibility(View.GONE);
				
				oUser.setUserImageFacebook((ImageView) _view.findViewById(R.id.imgUser));
	
				((TextView) _view.findViewById(R.id.lblUsername)).setText(oUser.getName());

				((TextView) _view.findViewById(R.id.lblChild)).setText(Utils.updateChildUserDescription(getActivity()));

				_view.findViewById(R.id.btn_editProfile).setOnClickListener(this);
				_view.findViewById(R.id.leftPanelProfile).setOnClickListener(this);
				_view.findViewById(R.id.btn_favs).setOnClickListener(this);
				_view.findViewById(R.id.btn_logout).setOnClickListener(this);
				
			} else {
				// When no user is logged in, only the Facebook button gets this listener.
				_view.findViewById(R.id.btnFacebook).setOnClickListener(this);
				Utils.setFont((Button) _view.findViewById(R.id.btnFacebook), "HoratioD Bold.TTF", 14);

				_view.findViewById(R.id.rlUserLogged).setVisibility(View.GONE);
				_view.findViewById(R.id.rlNoUser).setVisibility(View.VISIBLE);
			}
		
		} catch (Exception Ex) {}
	}

	@Override
	public void onClick(View oView) {
		switch (oView.getId()) {
			case R.id.btn_logout:
				Utils.showWarningLogout(getActivity(), this);
				
				break;
			case R.id.btn_editProfile:
			case R.id.leftPanelProfile:
				MainActivity.toggleLeftPane();
				
				Intent oIntent = new Intent(getActivity(), PerfilActivity.class);
				// Request code 33 is not checked: onActivityResult refreshes on any result,
				// including a cancelled one.
				super.startActivityForResult(oIntent, 33);
				
				break;
			case R.id.btn_favs:
				MainActivity.toggleLeftPane();
				
				// The host activity must be MainActivity, which supplies the position passed to
				// the favorites screen.
				startActivity(new Intent(getActivity(), FavoritesActivity.class).putExtra("MY_POSITION", ((MainActivity) getActivity()).getLatLng()));
				break;
			case R.id.btnFacebook:
				MainActivity.toggleLeftPane();

				LoginFB oLoginFB = new LoginFB(getActivity()
											, this);
				oLoginFB.login();
				
				break;
		}
	}
	
	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
		super.onActivityResult(iRequestCode, iResultCode, oData);

		// refresh the pane with the current user data
		loginResult(true);
	}

	@Override
	public void loginResult(boolean bResult) {
		if (bResult) formPopulate();
	}
	
}
