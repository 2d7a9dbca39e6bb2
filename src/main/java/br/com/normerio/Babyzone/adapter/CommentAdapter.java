/*
 * Shows a place's comments in a list, one row per comment with the author's name, a summary of the
 * author's children and the comment text. The constructor copies the comments from PlaceComments,
 * while getCount reads the size from PlaceComments itself, so the two lists need to stay the same
 * length. Each row looks up its author through PlaceComments by user id, and row views are reused
 * through a ViewHolder stored as the view's tag.
 */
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
		return _placeComments.getComments().size();
	}

	@Override
	public View getView( int iPosition, View oConvertView, ViewGroup oParent) {

		try {

			Comment oComment = getItem( iPosition );
			ViewHolder oViewHolder;

			if (oConvertView == null) {

				oConvertView = LayoutInflater.from( getContext() ).inflate( R.layout.comment_item_list, null );

				oViewHolder = new ViewHolder();
				oViewHolder.imgComment = (ImageView) oConvertView.findViewById( R.id.imgCommentUserPicture );
				oViewHolder.tvChilds = (TextView) oConvertView.findViewById( R.id.lblCommentChilds );
				oViewHolder.tvDesc = (TextView) oConvertView.findViewById( R.id.lblCommentDescription );
				oViewHolder.tvName = (TextView) oConvertView.findViewById( R.id.lblCommentUsername );
				// Every inflated row gets a minimum height of 120 pixels, so short comments still
				// get a full-height row.
				oConvertView.setMinimumHeight( 120 );
				oConvertView.setTag( oViewHolder );

			} else {

				// A recycled view already holds its ViewHolder, so its child views are not
				// searched again.
				oViewHolder = (ViewHolder) oConvertView.getTag();

			}

			User oUser = _placeComments.getUserComment( oComment.getUserId() );
			// When no user matches the id, none of the row's text is set.
			if (oUser != null) {

				oViewHolder.tvName.setText( Utils.getStringValue( oUser.getName() ) );
				oViewHolder.tvChilds.setText( Utils.getStringValue(oUser.getResumeChilds()) );
				oViewHolder.tvDesc.setText( Utils.getStringValue( oComment.getText() ) );
				// The Facebook picture is loaded into the row only when the user has no image of
				// their own.
				if (!oUser.hasUserImage()) {
					oUser.setUserImageFacebook( oViewHolder.imgComment );
				}

			}

		} catch (Exception e) {
			Log.e( "Babyzone", e.getMessage() );
		}

		return oConvertView;

	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	private class ViewHolder {

		TextView	tvName;
		TextView	tvChilds;
		TextView	tvDesc;
		ImageView	imgComment;

	}

}
