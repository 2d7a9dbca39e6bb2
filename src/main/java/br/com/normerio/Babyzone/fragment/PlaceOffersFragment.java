/*
 * Shows which offers a place has, taking each value from string extras rather than from the shared
 * place object. onAttach stores the host, and onCreateView sets a title and inflates the layout
 * into _view. onActivityCreated leaves full-screen mode, then runs getExtras, formPopulate and
 * setEvents in that order, so the fields are filled before any label reads them. Each offer row is
 * hidden when its value is empty.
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

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.utils.Utils;

public class PlaceOffersFragment extends Fragment {
	private Activity oActivity;
	private View _view;
	/**
	 * Each _place field starts as "" and is replaced in getExtras. formPopulate only reads them,
	 * so getExtras must run first or every label is set to "".
	 */
	private String _placeDescription = "";
	private String _placeMonitoring = "";
	private String _placeRecreation = "";
	private String _placeExchanger = "";
	private String _placeArmchair = "";
	private String _placeCart = "";
	private String _placeKidscup = "";

	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;
		if (oActivity == null) {
			oActivity = getActivity();
		}
		try {
			// Only a generic title is set here. The screen's own header is set later in
			// formPopulate, through PlaceActivity.
			oActivity.setTitle(R.string.Title_main);
			oReturn = oInflater.inflate(R.layout.fragment_place_offers, oContainer, false);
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
	public void onResume() {
		setTitlePlace();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(final Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		oActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		oActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		getExtras();
		formPopulate();
		setEvents();
	}

	/**
	 * Reads one extra per key through Utils.getExtraString. The key strings must match the ones
	 * used by whoever supplied the extras, or the matching row stays hidden.
	 */
	private void getExtras() {
		_placeDescription = Utils.getExtraString(this, "PLACE_DESCRIPTION");
		_placeMonitoring = Utils.getExtraString(this, "PLACE_MONITORING");
		_placeRecreation = Utils.getExtraString(this, "PLACE_RECREATION");
		_placeExchanger = Utils.getExtraString(this, "PLACE_EXCHANGER");
		_placeArmchair = Utils.getExtraString(this, "PLACE_ARMCHAIR");
		_placeCart = Utils.getExtraString(this, "PLACE_CART");
		_placeKidscup = Utils.getExtraString(this, "PLACE_KIDS_CUP");
	}

	private void setTitlePlace() {
		if ((PlaceFragment.place != null) && (PlaceFragment.place.getName() != null)) {
			PlaceFragment.place.getName();
		}
	}

	private void formPopulate() {
		// This cast runs outside any try block, unlike the one in onCreateView, so the host must
		// be a PlaceActivity by the time onActivityCreated runs.
		MainActivity.setEnabledPanes(false);
		((PlaceActivity) oActivity).setHeader(getString(R.string.title_place_offers), true);

		((TextView) _view.findViewById(R.id.lblPlaceOffersDescription)).setText(_placeDescription);

		((TextView) _view.findViewById(R.id.lblPlaceOffersMonitoringValue)).setText(_placeMonitoring);
		((TextView) _view.findViewById(R.id.lblPlaceOffersRecreationValue)).setText(_placeRecreation);
		((TextView) _view.findViewById(R.id.lblPlaceOffersExchangerValue)).setText(_placeExchanger);
		((TextView) _view.findViewById(R.id.lblPlaceOffersArmchairValue)).setText(_placeArmchair);
		((TextView) _view.findViewById(R.id.lblPlaceOffersCartValue)).setText(_placeCart);
		((TextView) _view.findViewById(R.id.lblPlaceOffersKidscupValue)).setText(_placeKidscup);

		// The labels are set first. Each row is then VISIBLE only when Utils.getStringValue of its
		// value is non-empty, and GONE otherwise. The description label has no matching row test.
		// For instance, an empty PLACE_CART extra leaves rlPlaceOffersCart GONE while the other
		// rows still follow their own values.
		_view.findViewById(R.id.rlPlaceOffersMonitoring).setVisibility(!Utils.getStringValue(_placeMonitoring).equals("") ? View.VISIBLE : View.GONE);
		_view.findViewById(R.id.rlPlaceOffersRecreation).setVisibility(!Utils.getStringValue(_placeRecreation).equals("") ? View.VISIBLE : View.GONE);
		_view.findViewById(R.id.rlPlaceOffersExchanger).setVisibility(!Utils.getStringValue(_placeExchanger).equals("") ? View.VISIBLE : View.GONE);
		_view.findViewById(R.id.rlPlaceOffersArmchair).setVisibility(!Utils.getStringValue(_placeArmchair).equals("") ? View.VISIBLE : View.GONE);
		_view.findViewById(R.id.rlPlaceOffersCart).setVisibility(!Utils.getStringValue(_placeCart).equals("") ? View.VISIBLE : View.GONE);
		_view.findViewById(R.id.rlPlaceOffersKidscup).setVisibility(!Utils.getStringValue(_placeKidscup).equals("") ? View.VISIBLE : View.GONE);
	}

	private void setEvents() {
	}
}
