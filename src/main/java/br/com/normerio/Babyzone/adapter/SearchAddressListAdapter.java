/*
 * Lists address strings behind a fixed first row that stands for the current place. getCount
 * reports one more than the stored items, and getView shifts positions down by one, so the stored
 * item at index i appears at position i+1.
 */
package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;

public class SearchAddressListAdapter extends ArrayAdapter<String> {

	private Context _context;
	
	public SearchAddressListAdapter(Context oContext, String... lstPlaces){
		super(oContext, 0);
		_context = oContext;

		if(lstPlaces !=null)
		{
			for(String oPlace: lstPlaces)
			{
				add(oPlace);
			}
		}
	}

	@Override
	public int getCount() {
		// With two addresses stored this returns 3: position 0 is the current-place row, and
		// positions 1 and 2 show items 0 and 1.
		return super.getCount() + 1;
	}

	public View getView(int iPosition,View oConvertView, ViewGroup oParent ){
		try
		{
			final int iItemIndex = iPosition-1;
			
			if(oConvertView == null)
			{
				oConvertView = LayoutInflater.from(_context).inflate(R.layout.search_address_item_list, null);

				((TextView)oConvertView.findViewById(R.id.lblAddress)).setTextColor(getContext().getResources().getColor(R.color.PlaceBorder));
			}

			// Position 0 never calls getItem, whose index would be -1 there.
			if (iPosition > 0) {
				String oPlace = getItem(iItemIndex);
	
				((TextView)oConvertView.findViewById(R.id.lblAddress)).setText(oPlace);
	
				oConvertView.setTag(oPlace);
			} else { 
				((TextView)oConvertView.findViewById(R.id.lblAddress)).setText(_context.getString(R.string.lblCurrentPlace));
			}
		}
		catch(Exception ex)
		{


		}
		return oConvertView;
	}

	public void addPlace(String oPlace)
	{
		this.add(oPlace);
	}

	public void addAllPlaces(String... lstPlaces)
	{
		for(String place:lstPlaces)
		{
			this.add(place);
		}
	}

}
