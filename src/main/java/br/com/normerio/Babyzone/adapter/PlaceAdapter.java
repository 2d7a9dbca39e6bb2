/*
 * Lists Place entries and, when hosted by MainActivity, shows a radio-button filter header in
 * place of a null item at position 0. clear() re-inserts that null placeholder, and getView turns
 * it into the header and wires the radio group back to this adapter. onCheckedChanged records the
 * choice in isFilterAllOn and forwards it to the FilterChangeListener; the header reads that field
 * each time it is redrawn. Place rows show name, category, address, a heart rating and a distance
 * measured from the point given to setGeoPoint.
 */
package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.interfaces.FilterChangeListener;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.parse.ParseGeoPoint;

import java.util.Collection;
import java.util.List;

public class PlaceAdapter extends ArrayAdapter<Place> implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Distance labels are computed against this point at draw time, so a new point shows only on
	 * rows drawn after it is set.
	 */
	private ParseGeoPoint oGeoPoint;
	
	FilterChangeListener listener;
	
	/**
	 * Filter state shown by the header's radio buttons; true means the ALL filter.
	 */
	boolean isFilterAllOn = true;
	
	private Context _context;
	
	public PlaceAdapter(Context oContext){
		super(oContext, 0);
		_context = oContext;
	}

	public void setGeoPoint(ParseGeoPoint oNewPoint)
	{
		oGeoPoint = oNewPoint;
	}

	
	public void setFilterChangeListener(FilterChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Adds items one by one through add, so null entries are accepted. getView shows a null at
	 * position 0 in MainActivity as the filter header and any other null as an empty row.
	 */
	@Override
	public void addAll(Collection<? extends Place> collection) {

		for (Place oPlace : collection) {
			add(oPlace);
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		
		//Add padding on screen
		if(_context instanceof MainActivity) {
			// The null placeholder keeps position 0 reserved for the filter header after a clear,
			// so places added afterwards start at position 1.
			add(null);
		}
	}

	public View getView(int iPosition,View oConvertView, ViewGroup oParent ){
		Place oPlace = getItem(iPosition);
		
		//Filter header row
		if(iPosition == 0 && oPlace == null && _context instanceof MainActivity) {
			// The header ignores the convert view and is inflated fresh each time, so its radio
			// buttons always start from isFilterAllOn.
			oConvertView = LayoutInflater.from(_context).inflate(R.layout.place_filters, null);
			((RadioButton)oConvertView.findViewById(R.id.btnPlaceFiltersAll)).setChecked( isFilterAllOn );
			((RadioButton)oConvertView.findViewById(R.id.btnPlaceFiltersDermodex)).setChecked( !isFilterAllOn );	
			((RadioGroup)oConvertView.findViewById(R.id.rgPlaceFilters)).setOnCheckedChangeListener(this);
			oConvertView.setMinimumHeight(Utils.isXHdpi(_context) ? 155 : 115);
			// A null tag marks the header as unusable for place rows: the tag check below inflates
			// a new row instead of reusing it.
			oConvertView.setTag(null);
		}else {
			try
			{
				ViewHolder oViewHolder = null;
	
				if(oConvertView == null || oConvertView.getTag() == null)
				{
					oConvertView = LayoutInflater.from(getContext()).inflate(R.layout.place_item_list, null);
	
					oViewHolder = new ViewHolder();
					oViewHolder.llPlace = oConvertView.findViewById(R.id.llPlace);
					oViewHolder.oExcluir = oConvertView.findViewById(R.id.btn_excluir);
					oViewHolder.imgPlace = ((ImageView)oConvertView.findViewById(R.id.imgPlace));
					oViewHolder.tvPlaceName = ((TextView)oConvertView.findViewById(R.id.lblPlaceName));
					oViewHolder.tvPlaceDistance = ((TextView)oConvertView.findViewById(R.id.lblPlaceDistance));
					oViewHolder.tvPlaceCategory = ((TextView)oConvertView.findViewById(R.id.lblPlaceCategory));
					oViewHolder.tvPlaceAddress = ((TextView)oConvertView.findViewById(R.id.lblPlaceAddress));
					oViewHolder.imgPlaceHeart1 = ((ImageView)oConvertView.findViewById(R.id.imgPlaceHeart1));
					oViewHolder.imgPlaceHeart2 = ((ImageView)oConvertView.findViewById(R.id.imgPlaceHeart2));
					oViewHolder.imgPlaceHeart3 = ((ImageView)oConvertView.findViewById(R.id.imgPlaceHeart3));
					oViewHolder.imgPlaceHeart4 = ((ImageView)oConvertView.findViewById(R.id.imgPlaceHeart4));
					oViewHolder.imgPlaceHeart5 = ((ImageView)oConvertView.findViewById(R.id.imgPlaceHeart5));
	
					oConvertView.setTag(oViewHolder);
				}
				else
				{
					oViewHolder = ((ViewHolder)oConvertView.getTag());
				}

				// Heights are raw pixels: 200 on xhdpi screens and 150 otherwise, against 155 and
				// 115 for the header.
				oConvertView.setMinimumHeight(Utils.isXHdpi(_context) ? 200 : 150);
				
				// A null item away from the header position, or any null outside MainActivity,
				// yields a row with its content and delete view hidden that still takes the
				// minimum height.
				if(oPlace == null) {
					oViewHolder.llPlace.setVisibility(View.GONE);
					oViewHolder.oExcluir.setVisibility(View.GONE);
				}
				else {
					// Only llPlace is made visible again; a recycled row keeps whatever visibility
					// its delete view had.
					oViewHolder.llPlace.setVisibility(View.VISIBLE);
					
					// A missing value counts as 0 for the heart rating.
					double dblValue = 0;
					
					if(oPlace.getValue()!=null)
					{
						dblValue = oPlace.getValue().doubleValue();
					}					
					
					Utils.setValueHearts(_context, oViewHolder.imgPlaceHeart1, oViewHolder.imgPlaceHeart2, oViewHolder.imgPlaceHeart3, oViewHolder.imgPlaceHeart4, oViewHolder.imgPlaceHeart5, dblValue);
		
					oViewHolder.tvPlaceName.setText(Utils.getStringValue(oPlace.getName()));
					oViewHolder.tvPlaceCategory.setText(Utils.getStringValue(oPlace.getCategory()));
					oViewHolder.tvPlaceDistance.setText(Utils.formatDistance(oPlace.getPosition(), oGeoPoint));
					oViewHolder.tvPlaceAddress.setText(Utils.getStringValue(oPlace.getAddress()));
		
					
					Drawable stub = Utils.getStubImage(getContext().getResources());
	
					DisplayImageOptions defaultOptions =
							new DisplayImageOptions.Builder()
							.displayer(new BitmapDisplayer() {
	
								@Override
								public void display(Bitmap bitmap,
										ImageAware imageAware, LoadedFrom loadedFrom) {
	
									Bitmap output = Utils.getPlaceBitmap(bitmap);
	
									imageAware.setImageBitmap(output);
								}
							}).showImageOnLoading(stub)
							.showImageOnFail(stub)
							.showImageForEmptyUri(stub)
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.build();
	
					ImageLoader.getInstance().displayImage(oPlace.getPicture(), oViewHolder.imgPlace , defaultOptions);
	
					// The shape border and the name colour below use the same colour choice, based
					// on getIsBabyzone.
					Utils.setBGPlaceShape(getContext().getResources().getColor(oPlace.getIsBabyzone() ? R.color.PlaceBorder : R.color.PlaceBorderBabyzone), oViewHolder.imgPlace);
	
					oViewHolder.tvPlaceName.setTextColor(_context.getResources().getColor(oPlace.getIsBabyzone() ? R.color.PlaceBorder : R.color.PlaceBorderBabyzone));
				}
			}
			catch(Exception ex)
			{
				
	
			}
		}
		return oConvertView;
	}

	private class ViewHolder
	{
		ImageView imgPlace;
		TextView tvPlaceName;
		View llPlace;
		View oExcluir;
		TextView tvPlaceDistance;
		TextView tvPlaceCategory;
		TextView tvPlaceAddress;
		ImageView imgPlaceHeart1;
		ImageView imgPlaceHeart2;
		ImageView imgPlaceHeart3;
		ImageView imgPlaceHeart4;
		ImageView imgPlaceHeart5;
	}

	public void addPlace(Place oPlace)
	{
		this.add(oPlace);
	}

	/**
	 * A null list is ignored; otherwise each place is appended in order.
	 */
	public void addPlaces(List<Place> lstPlaces)
	{
		if(lstPlaces !=null)
		{
			for(Place oPlace: lstPlaces)
			{
				this.add(oPlace);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Without a listener the check change is dropped and isFilterAllOn keeps its old value. A
		// later redraw of the header then shows the previous choice again.
		if (listener != null) {
			switch (checkedId) {
			case R.id.btnPlaceFiltersAll:
					isFilterAllOn = true;
					this.listener.onFilterChanged(FilterChangeListener.TypeFilter.ALL);
				break;
			case R.id.btnPlaceFiltersDermodex:
					isFilterAllOn = false;
					this.listener.onFilterChanged(FilterChangeListener.TypeFilter.DERMODEX);
				break;
	
			default:
				break;
			}
		}
	}

}
