/*
 * Shows the details of a Foursquare place passed as a serializable "PLACE_FS" argument.
 * onCreateView sets the header, reads the place and inflates the layout. onActivityCreated leaves
 * fullscreen and calls formPopulate, which shows each detail row only when its value is non-empty,
 * always hides parking and diaper price, and then hides the loading indicator.
 */
package br.com.normerio.Babyzone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.FQPlacesActivity;
import br.com.normerio.Babyzone.model.FQPlace;
import br.com.normerio.Babyzone.utils.Utils;

public class FQPlaceDetailFragment extends Fragment {

	// #region ATTRIBUTES

	private View _view;

	/**
	 * Null when the fragment has no arguments; formPopulate then leaves every row as the layout
	 * defines it.
	 */
	private FQPlace _fsPlace;

	// ENDREGION

	@Override
	public View onCreateView (LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {

		View oReturn = null;
		try {

			((FQPlacesActivity) getActivity()).setHeader(getString(R.string.title_place_detail), true);

			if (this.getArguments() != null)
				_fsPlace = (FQPlace) this.getArguments().getSerializable("PLACE_FS");

			oReturn = oInflater.inflate(R.layout.fragment_place_detail, oContainer, false);
			_view = oReturn;
		} catch (Exception Ex) {
			// Erro ao criar a tela.
		}
		// Null if setting the header or inflating throws, since the exception is swallowed.
		return oReturn;
	}

	@Override
	public void onDestroyView () {

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated (Bundle oSavedInstanceState) {

		super.onActivityCreated(oSavedInstanceState);

		this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// formPopulate reads _view and _fsPlace, both set in onCreateView.
		this.formPopulate();
	}

	private void formPopulate () {

		// Each row is hidden when its value, passed through Utils.getStringValue, equals "". For
		// example a place with a phone and no site shows only the phone row among those two.
		if (_fsPlace != null) {

			// Telefone
			_view.findViewById(R.id.rlPlaceDetailPhone).setVisibility(Utils.getStringValue(_fsPlace.getPhone()).contentEquals("") ? View.GONE : View.VISIBLE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailPhoneValue)).setText(Utils.getStringValue(_fsPlace.getPhone()));

			// Site
			_view.findViewById(R.id.rlPlaceDetailSite).setVisibility(Utils.getStringValue(_fsPlace.getSite()).contentEquals("") ? View.GONE : View.VISIBLE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailSiteValue)).setText(Utils.getStringValue(_fsPlace.getSite()));

			// Horários
			_view.findViewById(R.id.rlPlaceDetailSchedule).setVisibility(Utils.getStringValue(_fsPlace.getSchedule()).contentEquals("") ? View.GONE : View.VISIBLE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailScheduleValue)).setText(Utils.getStringValue(_fsPlace.getSchedule()));

			// Formas de Pagamento
			_view.findViewById(R.id.rlPlaceDetailPaymentForm).setVisibility(Utils.getStringValue(_fsPlace.getPayment()).contentEquals("") ? View.GONE : View.VISIBLE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailPaymentFormValue)).setText(Utils.getStringValue(_fsPlace.getPayment()));

			// Estacionamento
			_view.findViewById(R.id.rlPlaceDetailParking).setVisibility(View.GONE);

			// Preço da Fralda
			_view.findViewById(R.id.rlPlaceDetailPrice).setVisibility(View.GONE);

			// WiFi
			_view.findViewById(R.id.rlPlaceDetailWiFi).setVisibility(Utils.getStringValue(_fsPlace.getWifi()).contentEquals("") ? View.GONE : View.VISIBLE);
			((TextView) _view.findViewById(R.id.lblPlaceDetailWiFiValue)).setText(Utils.getStringValue(_fsPlace.getWifi()));

		}

		// Runs whether or not a place was given, so the loading indicator is always dismissed.
		Utils.showLoading(_view, false);
	}
}
