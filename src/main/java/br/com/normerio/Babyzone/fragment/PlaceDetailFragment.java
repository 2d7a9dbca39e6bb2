/*
 * Shows the details of the place held in the static PlaceFragment.place. onAttach stores the host
 * activity, onCreateView sets the PlaceActivity header and inflates the layout into _view, and
 * onActivityCreated leaves full-screen mode and then calls formPopulate. formPopulate searches
 * _view for each detail row, so it depends on onCreateView having run first.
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
import android.widget.TextView;

import br.com.normerio.Babyzone.ApplicationGoogleAnalytics;
import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.utils.Utils;

public class PlaceDetailFragment extends Fragment {
	/**
	 * Root of the inflated layout. It is set only when inflation succeeds, and formPopulate reads
	 * every row through it.
	 */
	private View _view;
	private Activity oActivity;

	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;
		ApplicationGoogleAnalytics.sendScreenViewGoogle(getActivity(), "Place Detail");
		// Falls back to getActivity when onAttach has not stored the host yet.
		if (oActivity == null) {
			oActivity = getActivity();
		}
		// The cast needs a PlaceActivity host. A ClassCastException or an inflation error is
		// logged here, and the method then returns null, so the fragment has no view.
		try {
			((PlaceActivity) oActivity).setHeader(getString(R.string.title_place_detail), true);
			oReturn = oInflater.inflate(R.layout.fragment_place_detail, oContainer, false);
			_view = oReturn;
		} catch (Exception e) {
			Log.e("Babyzone", e.getMessage());
		}
		return oReturn;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.oActivity = activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(final Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		// Clearing FLAG_FULLSCREEN and adding FLAG_FORCE_NOT_FULLSCREEN keeps the status bar shown
		// on this screen, whatever mode the previous screen left.
		oActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		oActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		formPopulate();
	}

	private void formPopulate() {
		// The static pane switch is turned off before the rows are checked, whether or not a place
		// is set.
		MainActivity.setEnabledPanes(false);

		// With no place selected the rows keep their layout defaults, and only the loading state
		// is changed.
		if (PlaceFragment.place != null) {
			// Each of the seven rows uses one pattern: the container is VISIBLE only when
			// Utils.getStringValue of the field is not "", and otherwise GONE so it takes no
			// space; the value label gets the same string. For example, a place whose phone gives
			// "" hides rlPlaceDetailPhone while its label is still set to "".
			_view.findViewById(R.id.rlPlaceDetailPhone).setVisibility(!Utils.getStringValue(PlaceFragment.place.getPhone()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailPhoneValue)).setText(Utils.getStringValue(PlaceFragment.place.getPhone()));

			_view.findViewById(R.id.rlPlaceDetailSite).setVisibility(!Utils.getStringValue(PlaceFragment.place.getSite()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailSiteValue)).setText(Utils.getStringValue(PlaceFragment.place.getSite()));

			_view.findViewById(R.id.rlPlaceDetailSchedule).setVisibility(!Utils.getStringValue(PlaceFragment.place.getSchedule()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailScheduleValue)).setText(Utils.getStringValue(PlaceFragment.place.getSchedule()));

			_view.findViewById(R.id.rlPlaceDetailPaymentForm).setVisibility(!Utils.getStringValue(PlaceFragment.place.getPaymentForm()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailPaymentFormValue)).setText(Utils.getStringValue(PlaceFragment.place.getPaymentForm()));

			_view.findViewById(R.id.rlPlaceDetailParking).setVisibility(!Utils.getStringValue(PlaceFragment.place.getParking()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailParkingValue)).setText(Utils.getStringValue(PlaceFragment.place.getParking()));

			_view.findViewById(R.id.rlPlaceDetailPrice).setVisibility(!Utils.getStringValue(PlaceFragment.place.getPrice()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailPriceValue)).setText(Utils.getStringValue(PlaceFragment.place.getPrice()));

			_view.findViewById(R.id.rlPlaceDetailWiFi).setVisibility(!Utils.getStringValue(PlaceFragment.place.getWifi()).equals("") ? View.VISIBLE : View.GONE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailWiFiValue)).setText(Utils.getStringValue(PlaceFragment.place.getWifi()));
		}

		// Reached on both branches, so loading is switched off whether or not a place was shown.
		Utils.showLoading(_view, false);
	}
}
