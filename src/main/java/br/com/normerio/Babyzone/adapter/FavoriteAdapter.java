/*
 * Binds rows of favorite places from a local database cursor to a swipe list. bindView fills each
 * row with a heart rating, name, category, distance from the point given to the constructor,
 * address and picture. It also tags the row and its delete button with the place's objectId. The
 * delete button looks the place up in Parse in the background, removes it from favorites through
 * Synchronize, then swaps in a fresh cursor from DBFavorite. That cursor uses the text last given
 * to setQuery, so deleting keeps the current filter.
 */
package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.List;

public class FavoriteAdapter extends CursorAdapter {

	/**
	 * The reference point that each row's distance is measured from.
	 */
	ParseGeoPoint	oGeoPoint;
	SwipeListView listview;

	public FavoriteAdapter(Context oContext, Cursor oCursor, ParseGeoPoint oGeoPoint, SwipeListView listview) {
		// Passing true asks CursorAdapter to requery automatically when the cursor's content
		// changes.
		super(oContext, oCursor, true);
		this.oGeoPoint = oGeoPoint;
		this.listview = listview;
	}

	/**
	 * The filter text passed to DBFavorite.get when the cursor is reloaded after a delete; it is
	 * null until setQuery is called.
	 */
	private String query;

	public void setQuery(String sQuery){
		query = sQuery;
	}

	public String getQuery(){
		return query;
	}


	@Override
	public void bindView( View oView, final Context oContext, Cursor oCursor) {

		// A failure stops binding at the step where it happens and is ignored, so that row shows
		// only the fields bound before it.
		try {

			// The value column sets the five heart images through Utils.setValueHearts.
			double dblValue = getDouble( oCursor, "value" );
			Utils.setValueHearts( oContext,
									(ImageView) oView.findViewById( R.id.imgPlaceHeart1 ),
									(ImageView) oView.findViewById( R.id.imgPlaceHeart2 ),
									(ImageView) oView.findViewById( R.id.imgPlaceHeart3 ),
									(ImageView) oView.findViewById( R.id.imgPlaceHeart4 ),
									(ImageView) oView.findViewById( R.id.imgPlaceHeart5 ),
									dblValue );

			( (TextView) oView.findViewById( R.id.lblPlaceName ) ).setText( getString( oCursor, "name" ) );
			( (TextView) oView.findViewById( R.id.lblPlaceName ) ).setTextColor( oContext.getResources().getColor(
																					( getBoolean( oCursor,
																									"isBabyZone" ) ? R.color.PlaceBorder
																													: R.color.PlaceBorderBabyzone ) ) );
			( (TextView) oView.findViewById( R.id.lblPlaceCategory ) ).setText( getString( oCursor, "category" ) );
			// The position column holds "lat,lng", for example "-23.55,-46.63". A null or
			// malformed value leaves the distance empty, and the rest of the row is still bound.
			try {
				String[] sLatLng = oCursor.getString( oCursor.getColumnIndex( "position" ) ).split( "," );
				ParseGeoPoint oPos = new ParseGeoPoint( Double.parseDouble( sLatLng[ 0 ] ), Double.parseDouble( sLatLng[ 1 ] ) );
				( (TextView) oView.findViewById( R.id.lblPlaceDistance ) ).setText( Utils.formatDistance(	this.oGeoPoint, oPos ) );
			} catch (Exception e) {
				( (TextView) oView.findViewById( R.id.lblPlaceDistance ) ).setText( "" );
			}
			( (TextView) oView.findViewById( R.id.lblPlaceAddress ) ).setText( getString( oCursor, "address" ) );

			ImageView imgPlace = (ImageView) oView.findViewById( R.id.imgPlace );
			Drawable stub = Utils.getStubImage( oContext.getResources() );
			// Images are cached in memory. The stub drawable fills the view while loading, on
			// failure and for an empty URL, and each loaded bitmap is passed through
			// Utils.getPlaceBitmap before display.
			ImageLoader.getInstance().displayImage( getString( oCursor, "picture" ), imgPlace, new DisplayImageOptions.Builder()
											.cacheInMemory( true )
											.displayer( new BitmapDisplayer() {

												public void display( Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

													Bitmap output = Utils.getPlaceBitmap( bitmap );
													imageAware.setImageBitmap( output );

												}

											} )
											.showImageOnLoading( stub )
											.showImageOnFail( stub )
											.showImageForEmptyUri( stub )
											.build() );

			// The border colour follows the same isBabyZone choice as the name colour.
			Utils.setBGPlaceShape( oContext.getResources().getColor( ( getBoolean( oCursor, "isBabyZone") ? R.color.PlaceBorder : R.color.PlaceBorderBabyzone ) ), imgPlace );

			oView.setTag( oCursor.getString( oCursor.getColumnIndex( "objectId" ) ) );
			TextView txtExcluir = (TextView)oView.findViewById(R.id.btn_excluir );
			// Because views are recycled, the click handler reads the objectId from the tag at
			// click time, so it acts on the place bound last.
			txtExcluir.setTag(oCursor.getString( oCursor.getColumnIndex( "objectId" ) ) );
			txtExcluir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String sId = (String)v.getTag();
					ParseQuery<Place> oQuery = ParseQuery.getQuery(Place.class );
					oQuery.whereEqualTo("objectId", sId);
					// The Parse lookup runs off the main thread and its callback comes later; on
					// error or when no place matches, nothing happens.
					oQuery.findInBackground( new FindCallback<Place>() {
						@Override
						public void done(List<Place> lstPlaces, ParseException oException) {

							if (oException == null && lstPlaces.size() > 0){

								// Only the first match is removed.
								Synchronize.removeFavorite(oContext, lstPlaces.get(0));
								DBFavorite dbFav = new DBFavorite(oContext);
								// changeCursor closes the old cursor and shows the reloaded one,
								// filtered again by the current query.
								FavoriteAdapter.this.changeCursor(dbFav.get(getQuery()).GetCursor());
								// Closes any swipe row left open, so the reloaded rows start
								// closed.
								listview.closeOpenedItems();
							}

						}
					});


				}
			});
			oView.findViewById( R.id.llPlace ).setVisibility( View.VISIBLE );

			// Rows are at least 200 pixels tall on xhdpi screens and 150 otherwise.
			oView.setMinimumHeight( ( Utils.isXHdpi( oContext ) ? 200 : 150 ) );

		} catch (Exception e) {

		}

	}

	public void itemClicked( int position) {

	}

	@Override
	public View newView( Context oContext, Cursor oCursor, ViewGroup oViewGroup) {
		// Only inflates the row; all values are set in bindView, which CursorAdapter calls for
		// both new and recycled views.
		return LayoutInflater.from( oContext ).inflate( R.layout.place_item_list, null );
	}

	private String getString( Cursor oCursor, String sColumn) {
		return Utils.getStringValue( oCursor.getString( oCursor.getColumnIndex( sColumn ) ) );
	}

	private double getDouble( Cursor oCursor, String sColumn) {
		return Utils.getDoubleValue( oCursor.getDouble( oCursor.getColumnIndex( sColumn ) ) );
	}

	private boolean getBoolean( Cursor oCursor, String sColumn) {
		// A stored 1 is true and any other integer is false, for example 0 or 2.
		return ( oCursor.getInt( oCursor.getColumnIndex( sColumn ) ) == 1 );
	}

}
