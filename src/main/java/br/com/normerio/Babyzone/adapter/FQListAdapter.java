/*
 * Shows a list of places, each row giving the place name and address. The constructor adds the
 * given places in order, a null list gives an empty adapter, and addPlace appends one more. Rows
 * reuse a ViewHolder kept in the view's tag.
 */
package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import java.util.List;

public class FQListAdapter extends ArrayAdapter<Place> {

	public FQListAdapter(Context oContext, List<Place> lstPlaces) {
		super( oContext, 0 );

		if (lstPlaces != null) {
			for (Place oPlace : lstPlaces) {
				add( oPlace );
			}
		}

	}

	@Override
	public View getView( int iPosition, View oConvertView, ViewGroup oParent) {

		// Any failure while binding is ignored, and the view is returned filled only as far as
		// binding got.
		try {

			Place oPlace = getItem( iPosition );
			ViewHolder oViewHolder;

			if (oConvertView == null) {

				oConvertView = LayoutInflater.from( getContext() ).inflate( R.layout.fq_item_list, null );

				oViewHolder = new ViewHolder();
				oViewHolder.tvPlaceName = (TextView) oConvertView.findViewById( R.id.lblPlaceName );
				oViewHolder.tvPlaceAddress = (TextView) oConvertView.findViewById( R.id.lblPlaceLocation );

				oConvertView.setTag( oViewHolder );

			} else {

				oViewHolder = (ViewHolder) oConvertView.getTag();

			}

			oViewHolder.tvPlaceName.setText( Utils.getStringValue( oPlace.getName() ) );
			oViewHolder.tvPlaceAddress.setText( Utils.getStringValue( oPlace.getAddress() ) );

		} catch (Exception e) {

		}

		return oConvertView;

	}

	public void addPlace(Place oPlace) {
		// ArrayAdapter.add notifies the list by default, so the new place appears without a
		// separate refresh.
		this.add( oPlace );
	}

	private class ViewHolder {

		TextView	tvPlaceName;
		TextView	tvPlaceAddress;

	}

}
