/*
 * Shows one place's details. The fragment's arguments carry a "PLACE" id, which a background task
 * resolves through Utils.getPlaceById into a FQPlace. setPlace then fills the labels, a fixed map
 * preview with a pin, and a header image. The lifecycle runs onAttach, then onCreateView
 * (inflate), then onViewCreated (fonts, map setup, blank header), and onActivityCreated starts the
 * lookup. A failed lookup shows the connection error view, whose refresh runs the lookup again.
 * The loaded place, kept in _fqPlace, is handed on by the detail and add buttons, and the scroll
 * listener that setPlace registers moves the header image until onDestroyView removes it.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.AddSharePlaceActivity;
import br.com.normerio.Babyzone.activity.FQPlacesActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.base.BaseFragment;
import br.com.normerio.Babyzone.constants.Constants;
import br.com.normerio.Babyzone.control.OverScrollView;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.FQPlace;
import br.com.normerio.Babyzone.utils.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseGeoPoint;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The scroll listener drives the header image effect, and IconnectionError supplies onClickRefresh
 * for the retry from the error view.
 */
public class FQPlaceFragment extends BaseFragment implements
		Constants.Foursquare, ViewTreeObserver.OnScrollChangedListener, IconnectionError {

	// Variáveis
	View _view;
	private GoogleMap _map;
	FQPlace _fqPlace;
	private Activity oActivity;
	/**
	 * Set by each finished lookup; true only when at least one of phone, site, schedule, payment
	 * or wifi has text, and it decides whether the detail button is shown.
	 */
	boolean hasDetail = false;
	/**
	 * Request code for AddSharePlaceActivity, matched again in onActivityResult.
	 */
	public static int ACTIVITY_RESULT_ADD_SHARE_PLACE = 100;

	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer,
			Bundle oSavedInstanceState) {
		View oReturn = null;
		// onAttach normally fills oActivity first; this covers the case where it is still empty,
		// because onScrollChanged reads resources through it.
		if (this.oActivity == null)
			this.oActivity = getActivity();
		try {

			super.getActivity().setTitle(R.string.Title_main);
			// Inflated without attaching, since the fragment manager adds the returned view
			// itself.
			oReturn = oInflater.inflate(R.layout.fq_place, oContainer, false);
			_view = oReturn;
		} catch (Exception e) {
			// On failure the method returns null, so the fragment has no view, and _view stays
			// null for the later setup steps.
			Log.e("Babyzone", String.valueOf(e.getMessage()));
		}
		return oReturn;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.oActivity = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		formPopulate();

		super.onViewCreated(view, savedInstanceState);
	}

	private void formPopulate() {
		setFonts();
		setMap();
		// Cleared before setTitlePlace so the header shows an empty name until the lookup fills
		// the place.
		_fqPlace = null;

		setTitlePlace();
	}

	private void setFonts() {
		Utils.setFont((TextView) _view.findViewById(R.id.btnAddPlace),
				"HoratioD Bold.TTF", 20);
	}

	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		getPlace();
	}

	private void getPlace() {
		try {

			new AsyncTask<String, String, JsonObject>() {

				@Override
				protected JsonObject doInBackground(String... params) {
					// Runs on the background thread and blocks on the Future until the place JSON
					// arrives.
					Future<JsonObject> oPlace = Utils.getPlaceById(
							_baseActivity, _view,
							getArguments().getString("PLACE"));
					try {
						return oPlace.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					// Interruption or a failed lookup ends here, and onPostExecute turns the null
					// into the connection error view.
					return null;
				}

				@Override
				protected void onPostExecute(JsonObject result) {
					// Nothing is shown once the user has left the screen. A failed lookup (null)
					// shows the connection error, whose retry runs the lookup again.
					if (!isAdded())
						return;
					if (result == null) {
						Utils.showErrorConnection(FQPlaceFragment.this, _view);
						return;
					}
					_fqPlace = new FQPlace(result);
					// The five values are joined and tested for emptiness. For example, if only
					// the phone has text, the joined string is non-empty and hasDetail becomes
					// true; if all five are empty, the join is "" and the detail button is hidden.
					hasDetail = !(Utils.getStringValue(_fqPlace.getPhone()) + Utils.getStringValue(_fqPlace.getSite()) + Utils.getStringValue(_fqPlace.getSchedule()) + Utils.getStringValue(_fqPlace.getPayment()) + Utils.getStringValue(_fqPlace.getWifi())).isEmpty();
					setPlace();
					super.onPostExecute(result);
				}
			}.execute();
		} catch (Exception e) {
			// Covers failures while creating or starting the task, for example when the arguments
			// are missing.
			Utils.showErrorConnection(this, _view);
		}

	}

	@Override
	public void onDestroyView() {
		// Unhooks the listener setPlace added to the window's observer.
		_view.findViewById(R.id.scroll).getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FragmentManager oManager = getFragmentManager();
		// Removes the map fragment found under R.id.mapPlace when this fragment is destroyed.
		oManager.beginTransaction()
				.remove(oManager.findFragmentById(R.id.mapPlace)).commit();
	}

	/**
	 * Header text falls back to "" when no place or name is loaded yet, as on the first call from
	 * formPopulate.
	 */
	private void setTitlePlace() {
		String sName = "";
		if (_fqPlace != null)
			if (_fqPlace.getName() != null)
				sName = _fqPlace.getName();
		((FQPlacesActivity) getActivity()).setHeader(sName, true);

	}

	final void setPlace() {
		if (_fqPlace != null) {
			setTitlePlace();

			// A coordinate of -1 marks a place without a position; the pin and the camera move are
			// then skipped, and so is the distance below.
			if (_fqPlace.getLat() != -1D && _fqPlace.getLng() != -1D) {
				// Coloca o marcador do lugar
				LatLng oPos = new LatLng(_fqPlace.getLat(), _fqPlace.getLng());
				// Zoom level 16 centres a close street-level view on the place.
				CameraUpdate oCameraUpdate = CameraUpdateFactory.newLatLngZoom(
						oPos, 16);
				_map.moveCamera(oCameraUpdate);
				_map.addMarker(new MarkerOptions().position(oPos).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.pin_fs)));
			}

			// preenche o nome do lugar
			TextView lblPlaceNameContent = (TextView) _view
					.findViewById(R.id.lblPlaceNameContent);
			lblPlaceNameContent.setText(Utils.getStringValue(_fqPlace.getName()));

			// preenche a categoria do lugar
			TextView lblPlaceCategoryContent = (TextView) _view
					.findViewById(R.id.lblPlaceCategoryContent);
			lblPlaceCategoryContent.setText(Utils.getStringValue(_fqPlace
					.getCat()));

			// busco o ponto das coordendas
			String[] sPos = getActivity().getIntent().getStringExtra("latlng")
					.split(",");
			// The activity intent must carry "latlng" as "lat,lng". For example, "-22.9,-43.2"
			// splits into -22.9 and -43.2, and this origin is used for the distance text.
			ParseGeoPoint oPosGeoPoint = new ParseGeoPoint(
					Double.valueOf(sPos[0]), Double.valueOf(sPos[1]));

			// calculo a distancia (nenhuma quando o lugar não tem posição, -1)
			String sDistance = (_fqPlace.getLat() != -1D && _fqPlace.getLng() != -1D) ? Utils.formatDistance(oPosGeoPoint,
					new ParseGeoPoint(_fqPlace.getLat(), _fqPlace.getLng())) : "";

			// preencho o endereço
			TextView lblPlaceAddressContent = (TextView) _view
					.findViewById(R.id.lblPlaceAddressContent);
			lblPlaceAddressContent.setText(Utils.getStringValue(_fqPlace
					.getAddress()));

			// preencho a distancia
			TextView lblPlaceDistanceContent = (TextView) _view
					.findViewById(R.id.lblPlaceDistanceContent);
			lblPlaceDistanceContent.setText(sDistance);

			// preencho o horario de funcionamento
			if (_fqPlace.getSchedule() != null
					&& _fqPlace.getSchedule().trim().length() > 0) {
				// The schedule row is filled only when its text is non-blank after trimming;
				// otherwise both its label and its content are hidden, so no empty row shows.
				TextView lblPlaceScheduleContent = (TextView) _view
						.findViewById(R.id.lblPlaceScheduleContent);
				lblPlaceScheduleContent.setText(_fqPlace.getSchedule());
			} else {
				_view.findViewById(R.id.lblPlaceSchedule).setVisibility(View.GONE);
				_view.findViewById(R.id.lblPlaceScheduleContent).setVisibility(View.GONE);
			}

			// pego a imagem no servidor
			final ImageView imPicture = (ImageView) getActivity().findViewById(
					R.id.imgPlaceTop);

			// The same placeholder image covers loading, a failed download and an empty URL, so
			// the header always shows a picture.
			ImageLoader.getInstance().displayImage(
					_fqPlace.getUrl(),
					imPicture,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.default_cell_detail)
							.showImageOnFail(R.drawable.default_cell_detail)
							.showImageForEmptyUri(
									R.drawable.default_cell_detail).build());

		}

		// The detail button is either wired or hidden here, so its state matches the most recently
		// loaded place.
		if (hasDetail) {
			_view.findViewById(R.id.btnPlaceDetail).setVisibility(View.VISIBLE);
			_view.findViewById(R.id.btnPlaceDetail).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FQPlaceDetailFragment oFr = new FQPlaceDetailFragment();
							Bundle args = new Bundle();
							// The place travels as a Serializable argument, so FQPlace must stay
							// serializable.
							args.putSerializable("PLACE_FS", _fqPlace);
							oFr.setArguments(args);
							((FQPlacesActivity) getActivity()).setContent(oFr,
									"fqplacedetail");
						}
					});

		} else {
			_view.findViewById(R.id.btnPlaceDetail).setVisibility(View.GONE);
		}

		_view.findViewById(R.id.btnAddPlace).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent oIntent = new Intent(getActivity(),
								AddSharePlaceActivity.class);
						oIntent.putExtra("PLACE_FS", _fqPlace);
						// The result returns to this fragment's onActivityResult under request
						// code 100.
						startActivityForResult(oIntent, ACTIVITY_RESULT_ADD_SHARE_PLACE);
					}
				});

		Utils.showLoading(_view, false);
		OverScrollView oScroll = (OverScrollView) _view
				.findViewById(R.id.scroll);
		// Registered only after a place is loaded; onDestroyView removes it again, so the observer
		// never calls into a dead view.
		oScroll.getViewTreeObserver().addOnScrollChangedListener(this);
	}

	/**
	 * Método de inicialização do mapa
	 */
	private void setMap() {
		try {
			// The map fragment is looked up in the activity's fragment manager. Any failure here
			// is swallowed and leaves _map unset.
			SupportMapFragment oMapFr = (SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.mapPlace);
			_map = oMapFr.getMap();
			_map.getUiSettings().setZoomControlsEnabled(false);
			// With gestures and zoom controls off, the map works as a still preview that setPlace
			// only positions.
			_map.getUiSettings().setAllGesturesEnabled(false);
			_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
		super.onActivityResult(iRequestCode, iResultCode, oData);
		// Only a successful add opens PlaceActivity. It is started from the activity under code 45
		// with the transition animation turned off.
		if (iRequestCode == ACTIVITY_RESULT_ADD_SHARE_PLACE
				&& iResultCode == Activity.RESULT_OK) {
			getActivity().startActivityForResult(
					new Intent(getActivity(), PlaceActivity.class),
					45);
			getActivity().overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onClickRefresh() {
		getPlace();
	}

	@Override
	public void onScrollChanged() {
		// offset shrinks as the list scrolls down: at scrollY 0 it is 1500, and at scrollY 1600 it
		// is -100.
		float offset = 1500 - _view.findViewById(R.id.scroll).getScrollY();

		// The pixel dimension is converted back to dp. For example, 200px at density 2 gives 100.
		final float dpScrollOffset = oActivity.getResources()
				.getDimensionPixelOffset(R.dimen.detail_img_offset)
				/ oActivity.getResources().getDisplayMetrics().density;
		// Scroll events can still arrive after the fragment is detached; the image is then left
		// alone.
		if (isAdded())

			if (offset > dpScrollOffset) {
				// Above the threshold the image grows. With dpScrollOffset 100 and offset 200,
				// scale is 1 + 100/100 = 2, and scaleX, scaleY and translationY are all set to
				// that value at once (duration 0).
				float scale = 1.0f + ((offset - dpScrollOffset) / dpScrollOffset);
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop),
						"scaleY", scale).setDuration(0).start();
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop),
						"translationY", scale).setDuration(0).start();
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop),
						"scaleX", scale).setDuration(0).start();
			}

			else if (offset < 0) {
				// Past the end (negative offset) the image only shifts up by offset. Between 0 and
				// the threshold nothing changes.
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop),
						"translationY", offset).setDuration(0).start();
			}

	}
}
