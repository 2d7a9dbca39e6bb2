/*
 * Form for adding or editing one child. onCreate reads the target id, fills the form from the
 * local table when editing, and wires the save button. Saving goes to Parse first. Only after that
 * succeeds is the local row written under the server's object id, the user's counter and summary
 * updated, and the screen closed with RESULT_OK. On failure the button comes back on so the user
 * can retry.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.database.model.DBChild;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;

import sete.lib.database.DBCursor;

/**
 * Adds a child of the current user, or edits the one whose object id comes in the "ID_CHILD"
 * extra. The child is saved on Parse and in the local table, and the user's summary of children
 * is rebuilt.
 */
public class AddChildActivity extends Activity {

	/**
	 * An empty id selects add mode in both formPopulate and saveChild. Any other value is both the
	 * local row's key and the Parse object id.
	 */
	private String _idChild;

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.activity_add_child);

		_idChild = Utils.getExtraString(this, "ID_CHILD");

		formPopulate();
		setEventBtnSaveChild();
	}

	private void formPopulate() {
		((TextView) findViewById(R.id.lblHeaderTitle)).setText(getString(_idChild.equals("") ? R.string.title_add_child : R.string.title_edit_child));
		Utils.setFont((Button) findViewById(R.id.btnSaveChild), "HoratioD Bold.TTF", 20);

		if (!_idChild.equals("")) {
			DBCursor oCursor = new DBChild(this).getByPk(_idChild);

			// With no local row the form stays blank, although it is titled as an edit. Saving
			// then still writes to that object id.
			if (oCursor.GetCount() > 0) {
				((EditText) findViewById(R.id.etChildName)).setText(oCursor.GetString("name"));
				((RadioButton) findViewById(oCursor.GetInt("gender") == 1 ? R.id.radioGirl : R.id.radioBoy)).setChecked(true);

				// The birthday is stored as epoch milliseconds and split back into year,
				// zero-based month and day for the picker.
				Calendar oBirthday = Calendar.getInstance();
				oBirthday.setTimeInMillis(oCursor.GetLong("birthday"));
				((DatePicker) findViewById(R.id.dpChildBirthday)).updateDate(oBirthday.get(Calendar.YEAR), oBirthday.get(Calendar.MONTH), oBirthday.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	private void setEventBtnSaveChild() {
		findViewById(R.id.btnSaveChild).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				String sName = ((EditText) findViewById(R.id.etChildName)).getText().toString().trim();

				// A blank or whitespace-only name does nothing: no message is shown and the button
				// stays enabled.
				if (!sName.equals("")) {
					// Disabled before the asynchronous save so a double tap can't create two
					// children. It is re-enabled only on failure.
					oView.setEnabled(false);
					saveChild(sName);
				}
			}
		});
	}

	private void saveChild(String sName) {
		final boolean bNew = _idChild.equals("");
		// For an edit, a pointer with only the id is enough. Just the fields set below are sent,
		// and they overwrite those on the server.
		final Child oChild = bNew ? new Child() : ParseObject.createWithoutData(Child.class, _idChild);

		DatePicker dpBirthday = (DatePicker) findViewById(R.id.dpChildBirthday);
		Calendar oBirthday = Calendar.getInstance();
		// clear() drops the current time of day. Picking 5 March 2020 therefore stores 2020-03-05
		// 00:00:00.000 local time.
		oBirthday.clear();
		oBirthday.set(dpBirthday.getYear(), dpBirthday.getMonth(), dpBirthday.getDayOfMonth());

		oChild.setName(sName);
		oChild.setBirthday(oBirthday.getTime());
		// true is a girl, as the local table's gender 1.
		oChild.setGender(((RadioButton) findViewById(R.id.radioGirl)).isChecked());
		// Each save, including an edit, sets the current user as the child's parents.
		oChild.setParents((User) ParseUser.getCurrentUser());

		oChild.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException Ex) {
				if (Ex != null) {
					Log.e("Babyzone", Ex.getMessage());
					Toast.makeText(AddChildActivity.this, getString(R.string.lblConnectionError), Toast.LENGTH_SHORT).show();
					findViewById(R.id.btnSaveChild).setEnabled(true);
					return;
				}

				// Runs after the save so that getObjectId is filled in for a new child.
				// insertOnDuplicateKeyUpdate covers both add and edit.
				new DBChild(AddChildActivity.this).insertOnDuplicateKeyUpdate(oChild.getObjectId(), oChild);

				User oUser = (User) ParseUser.getCurrentUser();
				// Only a new child raises numChilds; an edit keeps the count.
				if (bNew) oUser.increment("numChilds");
				// The summary is computed after the local row is written. The user save that
				// follows reports no failure.
				oUser.setResumeChilds(Utils.updateChildUserDescription(AddChildActivity.this));
				oUser.saveInBackground();

				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
