/*
 * Lets the user write a comment about a place and post it to Parse. onCreateView inflates the
 * layout and keeps its root in _view, which every later step reads. onActivityCreated sets the
 * header and fonts and wires the send button. A tap checks connectivity, then saveComment builds a
 * hidden Comment for the current Parse user and saves it in the background. A successful save runs
 * a callback that hides the keyboard and goes back.
 */
package br.com.normerio.Babyzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.Comment;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Screen for writing a comment on the place held in PlaceFragment.place. A successful save hides
 * the keyboard and goes back to the previous screen; a failed one shows the connection error.
 */
public class AddPlaceCommentFragment extends Fragment implements IconnectionError {

	// #region ATTRIBUTES

	private View _view;

	// ENDREGION

	@Override
	public View onCreateView (LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {

		// Stays null if setting the title or inflating throws; the exception is only logged.
		View oReturn = null;
		try {

			super.getActivity().setTitle(R.string.title_add_place_comments);
			oReturn = oInflater.inflate(R.layout.fragment_add_place_comments, oContainer, false);
			// Kept so onActivityCreated, onStop and the click handlers can find the text field and
			// button after creation.
			_view = oReturn;
		} catch (Exception Ex) {
			Log.e("Babyzone", Ex.getMessage());
		}
		return oReturn;
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated (Bundle oSavedInstanceState) {

		super.onActivityCreated(oSavedInstanceState);

		// Leaves fullscreen mode so the window is laid out with the status bar while typing.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Both steps look up views through _view, so they depend on onCreateView having inflated
		// the layout.
		this.formPopulate();
		this.setEvents();
	}

	private void formPopulate () {

		this.setTitle();
		this.setFonts();
	}

	/**
	 * The cast needs the fragment to be hosted by PlaceActivity; another host would throw
	 * ClassCastException.
	 */
	private void setTitle () {

		((PlaceActivity) getActivity()).setHeader(getString(R.string.title_add_place_comments), true);
	}

	@SuppressWarnings ("deprecation")
	private void setFonts () {

		((EditText) _view.findViewById(R.id.etAddPlaceComment)).setTextSize(18F);
		// Applies the bundled font file at size 18 to the send button.
		Utils.setFont((Button) _view.findViewById(R.id.btnSendComment), "HoratioD Bold.TTF", 18, true);
	}

	private void setEvents () {


		this.setEventBtnSendComment();
	}

	@Override
	public void onStop () {

		super.onStop();

		// Hides the soft keyboard whenever the fragment stops, using the comment field's window
		// token.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_view.findViewById(R.id.etAddPlaceComment).getWindowToken(), 0);
	}

	private void setEventBtnSendComment () {

		_view.findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View oView) {

				// check connection
				if (Utils.checkInet(getActivity())) {

					// The Runnable is run only after the save succeeds, not when the click
					// happens.
					saveComment(new Runnable() {

						@Override
						public void run () {

							try {

								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(_view.findViewById(R.id.etAddPlaceComment).getWindowToken(), 0);

								// Returns to the previous screen once the keyboard is hidden.
								getActivity().onBackPressed();
							} catch (Throwable Ex) {
								Log.e("Babyzone", Ex.getMessage());
							}
						}
					});
				} else {
					// onClickRefresh does nothing here, so the user retries by tapping send again.
					Utils.showErrorConnection(AddPlaceCommentFragment.this, _view);
				}
			}
		});
	}

	/**
	 * Saves non-blank text in the background and runs oOnSaved once it is stored. Whitespace-only
	 * text saves nothing and shows no message.
	 */
	private void saveComment (final Runnable oOnSaved) {

		// Captured before the background save so the callback's Toasts use the activity that
		// started it.
		final Context oContext = getActivity();

		String sText = ((EditText) _view.findViewById(R.id.etAddPlaceComment)).getText().toString();
		// For example "   " trims to length 0, so nothing is saved and the screen stays as it is.
		if (sText.trim().length() > 0) {

			// insert data
			Comment oComment = new Comment();
			oComment.setPlace(PlaceFragment.place);
			oComment.setUser(ParseUser.getCurrentUser());
			oComment.setText(sText);
			// Saved as not visible, which matches the moderation warning shown after a successful
			// save.
			oComment.setVisible(false);
			oComment.saveInBackground(new SaveCallback() {

				@Override
				public void done (ParseException Ex) {

					if (Ex == null) {

						// message that the posts are under moderation
						Toast.makeText(oContext, oContext.getString(R.string.lblPlaceCommentWarning), Toast.LENGTH_LONG).show();
						// On failure this is skipped, so the typed text stays on screen for
						// another attempt.
						oOnSaved.run();
					} else {
						Log.e("Babyzone", Ex.getMessage());
						Toast.makeText(oContext, oContext.getString(R.string.lblConnectionError), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	// #region CONNECTION ERROR INTERFACE

	@Override
	public void onClickRefresh () {

		// nothing to do here
	}

	// ENDREGION
}
