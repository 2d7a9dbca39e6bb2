/*
 * Lists Foursquare venues near the location passed in the "latlng" argument and lets the user
 * search them by text. formPopulate creates the nearby and search lists and the adapter, shows the
 * loading indicator and asks getPlaces for nearby venues with an empty query. The search field's
 * watcher calls getPlaces for text of three or more characters and otherwise refills the adapter
 * from lstFQ. Tapping a row hands the venue id to FQPlaceFragment through FQPlacesActivity. A
 * failed request shows the connection error, and its refresh runs formPopulate again.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.FQPlacesActivity;
import br.com.normerio.Babyzone.adapter.FQListAdapter;
import br.com.normerio.Babyzone.base.BaseFragment;
import br.com.normerio.Babyzone.constants.Constants;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FQListFragment extends BaseFragment implements IconnectionError, Constants.Foursquare {

	// #region ATTRIBUTES

	private View _view;

	/**
	 * The adapter's rows are replaced by clear and add calls rather than by giving it a new list.
	 */
	private FQListAdapter _fqAdapter;

	/**
	 * Filled and read on the UI thread; getPlaces' background work fills a list of its own.
	 */
	public List<Place> lstFQ;

	/**
	 * Holds the results of the latest non-empty query.
	 */
	public List<Place> lstFQuery;

	/**
	 * Set in onAttach and, if still null, in onCreateView; used for the loading indicator and the
	 * activity's isLoadingPlace flag.
	 */
	private Activity oActivity;

	// ENDREGION

	@Override
	public View onCreateView (LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {

		View oReturn = null;
		// Fallback for when onAttach has not yet stored the activity.
		if (oActivity == null)
			oActivity = this.getActivity();

		try {

			super.getActivity().setTitle(R.string.Title_main);
			oReturn = oInflater.inflate(R.layout.fragment_fq_list, oContainer, false);
			_view = oReturn;
		} catch (Exception Ex) {
			// String.valueOf turns a null exception message into the text "null" before logging.
			Log.e("Babyzone", String.valueOf(Ex.getMessage()));
		}

		return oReturn;
	}

	@Override
	public void onAttach (Activity activity) {

		super.onAttach(activity);

		oActivity = activity;
	}

	@Override
	public void onActivityCreated (Bundle oSavedInstanceState) {

		super.onActivityCreated(oSavedInstanceState);

		this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// The listeners are registered before formPopulate creates the adapter; they only use it
		// when they fire later.
		this.setEvents();
		this.formPopulate();
	}

	private void formPopulate () {

		try {

			// onClickRefresh calls this method too, so a retry discards both lists and builds a
			// fresh adapter.
			lstFQ = new ArrayList<Place>();
			lstFQuery = new ArrayList<Place>();
			_fqAdapter = new FQListAdapter(getActivity(), lstFQ);

			((ListView) _view.findViewById(R.id.lstFQ)).setAdapter(_fqAdapter);

			this.setFonts();

			// Shown here and hidden in onPostExecute on both the success and error paths.
			Utils.showLoading(oActivity, true);
			this.getPlaces("");
		} catch (Exception Ex) {
			Utils.showErrorConnection(FQListFragment.this, _view);
		}
	}

	@SuppressWarnings ("deprecation")
	private void setFonts () {
	}

	private void setEvents () {

		this.setEventList();
		this.setEventAcSearchFQ();
	}

	/**
	 * An empty sQuery fills lstFQ and any other value fills lstFQuery. The request and parsing run
	 * in the background; the lists and the adapter are only touched in onPostExecute on the UI thread.
	 */
	private void getPlaces (final String sQuery) throws ParseException {

		try {

			new AsyncTask<String, String, String>() {

				// The venues read in the background, handed to lstFQ or lstFQuery in onPostExecute.
				private List<Place> lstResult = new ArrayList<Place>();

				@Override
				protected String doInBackground (String... params) {

					// If the request fails before meta.code is read, the empty result makes
					// onPostExecute show the connection error.
					String sResult = "";

					try {

						// performs HTTP request for the URL link
						HttpGet oGet = new HttpGet(String.format(getString(R.string.foursquare_api_url) + "/v2/venues/search?client_id=%s&client_secret=%s&v=%s&ll=%s&locale=%s&query=%s", FOUR_SQUARE_CLIENT_ID, FOUR_SQUARE_CLIENT_SECRET, FOUR_SQUARE_API_VERSION, getArguments().getString("latlng"), "pt", URLEncoder.encode(sQuery, "utf8")));
						// Runs the GET synchronously on the background thread. The query was
						// URL-encoded as UTF-8 so spaces and accents survive in the URL.
						HttpResponse oHttpResponse = new DefaultHttpClient().execute(oGet);

						// get the return
						JSONObject oJson = new JSONObject(Utils.convertStreamToString(oHttpResponse.getEntity().getContent()));
						// The response's meta.code, such as "200", decides in onPostExecute
						// whether the results are shown.
						sResult = oJson.getJSONObject("meta").getString("code");

						JSONArray oVenuesAr = oJson.getJSONObject("response").getJSONArray("venues");

						// Each venue becomes a Place with name, address and id. optString gives ""
						// for a missing name or id, but a venue without a "location" object throws
						// and ends the loop.
						for (int aux = 0; aux < oVenuesAr.length(); aux++) {

							JSONObject oVenue = oVenuesAr.getJSONObject(aux);

							Place oPlace = new Place();
							oPlace.setName(oVenue.optString("name"));
							oPlace.setAddress(oVenue.getJSONObject("location").optString("address"));
							// The Foursquare venue id is stored as the object id, which the row
							// click later passes on.
							oPlace.setObjectId(oVenue.optString("id"));

							lstResult.add(oPlace);
						}
					} catch (Exception Ex) {}

					return sResult;
				}

				@Override
				protected void onPostExecute (String sResult) {

					super.onPostExecute(sResult);

					// 200 - ok
					if (sResult.contentEquals("200")) {

						// Only the list for this kind of request is replaced, so the nearby list
						// survives searches and can be restored without a new request.
						if (sQuery.contentEquals(""))
							lstFQ.clear();
						else
							lstFQuery.clear();
						(sQuery.contentEquals("") ? lstFQ : lstFQuery).addAll(lstResult);

						// Refills the adapter from whichever list matches this request: lstFQ for
						// the empty query, lstFQuery otherwise.
						_fqAdapter.clear();

						for (Place oPlace : (sQuery.contentEquals("") ? lstFQ : lstFQuery))
							_fqAdapter.add(oPlace);

						_fqAdapter.notifyDataSetChanged();
					} else {
						Utils.showErrorConnection(FQListFragment.this, _view);
					}

					// Hides the indicator on both branches.
					Utils.showLoading(oActivity, false);
				}
			}.execute();

		} catch (Exception Ex) {
			Utils.showErrorConnection(FQListFragment.this, _view);
		}
	}

	@Override
	public void onResume () {

		// Resets the header each time the fragment resumes, for example when coming back from a
		// venue screen.
		super.onResume();

		((FQPlacesActivity) getActivity()).setHeader(getString(R.string.title_new_place), true);
	}

	/* ************* EVENTS ************************ */

	private void setEventList () {

		((ListView) _view.findViewById(R.id.lstFQ)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The activity's isLoadingPlace flag ignores further taps while a place is loading;
			// this listener only sets it.
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

				// carrega o local selecionado (caso nao esteja carregando outro)
				if (!((FQPlacesActivity) oActivity).isLoadingPlace) {

					((FQPlacesActivity) oActivity).isLoadingPlace = true;

					// The row is read from the adapter, so the position matches whatever is shown,
					// search results or nearby venues.
					Place oPlace = (Place) parent.getAdapter().getItem(position);
					String sObjectId = oPlace.getObjectId();

					// carrega o fragment e abre o local
					FQPlaceFragment oFragment = new FQPlaceFragment();
					Bundle args = new Bundle();

					// The Foursquare venue id is passed on as "PLACE".
					args.putString("PLACE", sObjectId);

					oFragment.setArguments(args);

					((FQPlacesActivity) getActivity()).setContent(oFragment, sObjectId);

					// Hides the keyboard opened by the search field before the venue screen takes
					// over.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_view.findViewById(R.id.etSearchFQ).getWindowToken(), 0);
				}

				return;
			}
		});

		((ListView) _view.findViewById(R.id.lstFQ)).setTextFilterEnabled(true);
	}

	private void setEventAcSearchFQ () {

		((EditText) _view.findViewById(R.id.etSearchFQ)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged (CharSequence csText, int iStart, int iBefore, int iCount) {}

			@Override
			public void beforeTextChanged (CharSequence csText, int iStart, int iCount, int iAfter) {}

			@Override
			public void afterTextChanged (Editable oEditable) {

				// searches from 3 characters on, otherwise shows the initial list
				try {

					// Length is measured after trimming but the untrimmed text is sent: "  ab "
					// has length 2 and restores the list, while "abc" starts a request. Each
					// change at three or more characters starts a new request.
					if (oEditable.toString().trim().length() >= 3) {
						getPlaces(oEditable.toString());
					} else {

						// Restores the nearby list from memory without a network request.
						_fqAdapter.clear();
						for (Place oPlace : lstFQ)
							_fqAdapter.add(oPlace);
					}
				} catch (Exception Ex) {}
			}
		});
	}

	// #region CONNECTION ERROR INTERFACE

	@Override
	public void onClickRefresh () {

		// Rebuilds both lists and the adapter and reloads the nearby venues.
		this.formPopulate();
	}

	// ENDREGION
}
