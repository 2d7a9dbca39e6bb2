package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.Comment;
import br.com.normerio.Babyzone.model.PlaceComments;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Utils;

/**
 * Shows the comments of one place, taking each author from the same PlaceComments.
 */
public class CommentAdapter extends ArrayAdapter<Comment> {

	private PlaceComments	_placeComments;
	private Context			_context;

	public CommentAdapter(Context oContext, PlaceComments oPlaceComments) {
		super( oContext, 0 );
		this._context = oContext;
		this._placeComments = oPlaceComments;

		for (Comment oComment : this._placeComments.getComments()) {
			add( oComment );
		}

	}

	@Override
	public int getCount( ) {
		// The count comes from PlaceComments, not from the items added in the constructor.
		return _placeComments.getComments().size();
	}

	@Override
	public View getView( int iPosition, View oConvertView, ViewGroup oParent) {

		try {

			Comment oComment = getItem( iPosition );
			ViewHolder oView;

			if (oConvertView == null) {

				oConvertView = LayoutInflater.from( getContext() ).inflate( R.layout.comment_item_list, null );

				oView = new ViewHolder();
				oView.imgComment = (ImageView) oConvertView.findViewById( R.id.imgCommentUserPicture );
				oView.tvChilds = (TextView) oConvertView.findViewById( R.id.lblCommentChilds );
				oView.tvDesc = (TextView) oConvertView.findViewById( R.id.lblCommentDescription );
				oView.tvName = (TextView) oConvertView.findViewById( R.id.lblCommentUsername );
				// Minimum row height is 120 pixels.
				oConvertView.setMinimumHeight( 120 );
				oConvertView.setTag( oView );

			} else {

				oView = (ViewHolder) oConvertView.getTag();

			}

			User oUser = _placeComments.getUserComment( oComment.getUser() );
			if (oUser != null) {

				oView.tvName.setText( Utils.getStringValue( oUser.getName() ) );
				oView.tvChilds.setText( Utils.getStringValue(oUser.getResumeChilds()) );
				oView.tvDesc.setText( Utils.getStringValue( oComment.getText() ) );
				// The Facebook picture is loaded only when the user has no image of their own.
				if (!oUser.hasUserImage()) {
					oUser.setUserImageFacebook( oView.imgComment );
				}

			}

		} catch (Exception e) {
			Log.e( "Babyzone", e.getMessage() );
		}

		return oConvertView;

	}

	/**
	 * Keeps view lookups in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		TextView	tvName;
		TextView	tvChilds;
		TextView	tvDesc;
		ImageView	imgComment;

	}

}
