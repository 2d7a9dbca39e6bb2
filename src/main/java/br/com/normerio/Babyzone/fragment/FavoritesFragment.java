/*
 * Lists the favorite places stored in the local Favorite table in a swipeable list. Two
 * RadioGroups share one change handler: the tabs choose the full list (getAll), the best list
 * (getAllMelhores) or the category filters, and each filter swaps the adapter's cursor for that
 * category's rows. The empty-data label follows the row count of the current cursor. Tapping a
 * closed row looks the place up on Parse by its objectId, stores it in MainActivity.currentPlace
 * and opens PlaceActivity with the user's position. Any result coming back from that screen starts
 * a favorites sync, whose syncEnded callback rebuilds the list from the database.
 */
package br.com.normerio.Babyzone.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.FavoritesActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.adapter.FavoriteAdapter;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.interfaces.ISyncEventCallback;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.List;

import sete.lib.database.DBCursor;

public class FavoritesFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, ISyncEventCallback {

	private View _view;
	/**
	 * Recreated by each formPopulate and reused by every tab and filter change, which only swap
	 * its query and cursor.
	 */
	FavoriteAdapter oFavoriteAdapter;
	SwipeListView listView;

	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer,
			Bundle oSavedInstanceState) {
		View oReturn = null;

		try {
			// Any inflation failure is swallowed and returns null, leaving _view unset.
			oReturn = oInflater
					.inflate(R.layout.fragments_tab_layout, oContainer, false);
			_view = oReturn;

			((RadioButton) _view.findViewById(R.id.btnFavsLista)).setChecked(true);
			((RadioGroup) _view.findViewById(R.id.tabs)).setOnCheckedChangeListener(this);
			((RadioGroup) _view.findViewById(R.id.filters)).setOnCheckedChangeListener(this);

		} catch (Exception e) {
		}
		return oReturn;
	}

	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Leaves full-screen mode so the window shows its status bar while favorites are listed.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Runs here rather than in onCreateView because it casts getActivity() to
		// FavoritesActivity and reads its header and geo point.
		formPopulate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request or result code, so returning from PlaceActivity always re-syncs;
		// the list is rebuilt later, in syncEnded.
		Utils.showLoading(_view, true);
		Synchronize.syncFavorites(getActivity(), this);
	}

	private void formPopulate() {
		// The loading view brackets the synchronous database read and is hidden again at the end,
		// even when the cursor is null.
		Utils.showLoading(_view, true);
		((FavoritesActivity) getActivity()).setHeader(
				getString(R.string.title_favorites), true);
		setFonts();

		DBFavorite oFavorites = new DBFavorite(getActivity());
		DBCursor oCursor = oFavorites.getAll();

		// With a null cursor, no adapter or listener is set up, so the tab handler must not run
		// before a successful formPopulate.
		if (oCursor != null) {
			// The empty label follows the row count, so a sync that fills the table hides it.
			_view.findViewById(R.id.lbl_no_data).setVisibility(
					oCursor.GetCount() > 0 ? View.GONE : View.VISIBLE);
			listView = ((SwipeListView) _view
					.findViewById(R.id.lstFavorites));

			// The previous adapter's cursor is closed before a new adapter replaces it.
			if (oFavoriteAdapter != null)
				oFavoriteAdapter.changeCursor(null);
			// The adapter is given the activity's geo point along with the cursor and the list.
			oFavoriteAdapter = new FavoriteAdapter(getActivity(),
					oCursor.GetCursor(),
					((FavoritesActivity) getActivity()).getGeoPoint(), listView);
			// This SELECT lists the same columns as the filtered queries in onCheckedChanged,
			// without a WHERE clause.
			oFavoriteAdapter
					.setQuery("SELECT rowid _id, objectId, name, address, phone, "
							+ "site, schedule, paymentForm, parking, monitoria, recreation, "
							+ "position, exchanger, armchair, cart, kidscup, picture, "
							+ "pictureLegend, wifi, descriptionPlace, category, value, "
							+ "isBabyzone, price, isApproved, placeCategory, placeCity, "
							+ "fsId FROM Favorite");

			listView.setAdapter(oFavoriteAdapter);
			listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

				@Override
				public void onStartOpen(int position, int action,
						boolean right) {

					// Closes any row already swiped open, so at most one row is open when the new
					// one opens.
					listView.closeOpenedItems();
					super.onStartOpen(position, action, right);
				}

				@Override
				public void onClickFrontView(int position) {
					// A tap on a row that is swiped open does nothing; only closed rows open the
					// place.
					if (!listView.isOpened(position)) {
						Utils.showLoading(_view, true);
						ParseQuery<Place> oQuery = ParseQuery
								.getQuery(Place.class);
						oQuery.whereEqualTo("objectId",
								listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag());
						oQuery.findInBackground(new FindCallback<Place>() {

							@Override
							public void done(List<Place> lstPlaces, ParseException oException) {

								// A failed lookup, or a place no longer on the server, only hides
								// the loading view.
								if (oException != null || lstPlaces.isEmpty()) {
									Utils.showLoading(_view, false);
									return;
								}
								ParseGeoPoint oGP = ((FavoritesActivity) getActivity())
										.getGeoPoint();
								// The found place is shared through the static
								// MainActivity.currentPlace rather than through the intent. Only
								// the position travels as a "lat,lng" extra.
								MainActivity.currentPlace = lstPlaces.get(0);
								Utils.showLoading(_view, false);
								startActivityForResult(
										new Intent(getActivity(),
												PlaceActivity.class)
												.putExtra(
														"MY_POSITION",
														oGP.getLatitude() + "," + oGP.getLongitude()),
										99);
							}
						});
					}
					super.onClickFrontView(position);
				}
			});
			// The open offset is the screen width minus swipe_remove. For example, 1080 − 200
			// gives 880 pixels.
			listView.setSwipeMode(3);
			listView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels
					- getResources().getDimension(R.dimen.swipe_remove));
		}
		Utils.showLoading(_view, false);
	}

	private void setFonts() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any row still open is closed before the list contents change.
		Utils.showLoading(_view, true);
		((SwipeListView) _view.findViewById(R.id.lstFavorites))
				.closeOpenedItems();
		switch (checkedId) {
			// Checking Shopping fires this handler again with btnFilterShopping, which loads the
			// shopping rows; so this case needs no cursor of its own.
			case R.id.btnFavsCategories:
				_view.findViewById(R.id.filters).setVisibility(View.VISIBLE);
				((RadioButton) _view.findViewById(R.id.btnFilterShopping))
						.setChecked(true);
				break;
			case R.id.btnFilterShopping:
				oFavoriteAdapter
						.setQuery("SELECT rowid _id, objectId, name, address, phone, "
								+ "site, schedule, paymentForm, parking, monitoria, recreation, "
								+ "position, exchanger, armchair, cart, kidscup, picture, "
								+ "pictureLegend, wifi, descriptionPlace, category, value, "
								+ "isBabyzone, price, isApproved, placeCategory, placeCity, "
								+ "fsId FROM Favorite WHERE placeCategory = 'Shoppings'");

				// Each filter case follows the same order: set the SELECT for that placeCategory,
				// fetch the matching cursor, update the empty label, then hand the cursor to the
				// adapter.
				Cursor oCur = new DBFavorite(getActivity())
						.getAllByCategory(DBFavorite.Category.SHOPPING)
						.GetCursor();

				_view.findViewById(R.id.lbl_no_data).setVisibility(
						oCur.getCount() > 0 ? View.GONE : View.VISIBLE);

				oFavoriteAdapter.changeCursor(oCur);
				break;
			case R.id.btnFilterRestaurantes:
				oFavoriteAdapter
						.setQuery("SELECT rowid _id, objectId, name, address, phone, "
								+ "site, schedule, paymentForm, parking, monitoria, recreation, "
								+ "position, exchanger, armchair, cart, kidscup, picture, "
								+ "pictureLegend, wifi, descriptionPlace, category, value, "
								+ "isBabyzone, price, isApproved, placeCategory, placeCity, "
								+ "fsId FROM Favorite WHERE placeCategory = 'Restaurantes'");

				oCur = new DBFavorite(getActivity())
						.getAllByCategory(DBFavorite.Category.RESTAURANTES)
						.GetCursor();
				_view.findViewById(R.id.lbl_no_data).setVisibility(
						oCur.getCount() > 0 ? View.GONE : View.VISIBLE);
				oFavoriteAdapter.changeCursor(oCur);
				break;
			case R.id.btnFilterHoteis:
				oFavoriteAdapter
						.setQuery("SELECT rowid _id, objectId, name, address, phone, "
								+ "site, schedule, paymentForm, parking, monitoria, recreation, "
								+ "position, exchanger, armchair, cart, kidscup, picture, "
								+ "pictureLegend, wifi, descriptionPlace, category, value, "
								+ "isBabyzone, price, isApproved, placeCategory, placeCity, "
								+ "fsId FROM Favorite WHERE placeCategory = 'Hotéis'");
				oCur = new DBFavorite(getActivity())
						.getAllByCategory(DBFavorite.Category.HOTEIS)
						.GetCursor();
				_view.findViewById(R.id.lbl_no_data).setVisibility(
						oCur.getCount() > 0 ? View.GONE : View.VISIBLE);
				oFavoriteAdapter.changeCursor(oCur);
				break;
			case R.id.btnFilterPasseios:
				oFavoriteAdapter
						.setQuery("SELECT rowid _id, objectId, name, address, phone, "
								+ "site, schedule, paymentForm, parking, monitoria, recreation, "
								+ "position, exchanger, armchair, cart, kidscup, picture, "
								+ "pictureLegend, wifi, descriptionPlace, category, value, "
								+ "isBabyzone, price, isApproved, placeCategory, placeCity, "
								+ "fsId FROM Favorite WHERE placeCategory = 'Passeios'");
				oCur = new DBFavorite(getActivity())
						.getAllByCategory(DBFavorite.Category.PASSEIOS)
						.GetCursor();
				_view.findViewById(R.id.lbl_no_data).setVisibility(
						oCur.getCount() > 0 ? View.GONE : View.VISIBLE);
				oFavoriteAdapter.changeCursor(oCur);
				break;

			// clearCheck makes the filter group call this handler with -1, which falls through to
			// default.
			case R.id.btnFavsLista:
				((RadioGroup) _view.findViewById(R.id.filters))
						.clearCheck();
				_view.findViewById(R.id.filters).setVisibility(View.GONE);
				oFavoriteAdapter.setQuery(DBFavorite.Constants.SentencesSQL.GetALL);
				oCur = new DBFavorite(getActivity()).getAll().GetCursor();
				oFavoriteAdapter.changeCursor(oCur);
				_view.findViewById(R.id.lbl_no_data).setVisibility(
						oCur.getCount() > 0 ? View.GONE : View.VISIBLE);
				break;

			case R.id.btnFavsMelhores:
				((RadioGroup) _view.findViewById(R.id.filters))
						.clearCheck();
				_view.findViewById(R.id.filters).setVisibility(View.GONE);
				// The cursor comes from getAllMelhores, and the query text handed to the adapter
				// orders rows by value, highest first.
				oCur = new DBFavorite(getActivity()).getAllMelhores().GetCursor();
				oFavoriteAdapter
						.setQuery("SELECT rowid _id, objectId, name, address, phone, "
								+ "site, schedule, paymentForm, parking, monitoria, recreation, "
								+ "position, exchanger, armchair, cart, kidscup, picture, "
								+ "pictureLegend, wifi, descriptionPlace, category, value, "
								+ "isBabyzone, price, isApproved, placeCategory, placeCity, "
								+ "fsId FROM Favorite ORDER BY value desc");
				oFavoriteAdapter.changeCursor(oCur);
				_view.findViewById(R.id.lbl_no_data).setVisibility(
						oCur.getCount() > 0 ? View.GONE : View.VISIBLE);
				break;

			// Reached by clearCheck's -1 and by ids not listed above; the list stays as it is.
			default:
				break;
		}
		Utils.showLoading(_view, false);

	}

	@Override
	public void syncEnded() {
		// Called when Synchronize.syncFavorites ends; rebuilds the adapter so rows changed by the
		// sync appear.
		formPopulate();
	}
}
