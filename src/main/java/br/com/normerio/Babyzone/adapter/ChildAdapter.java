/*
 * Lists the children stored in the local database for a profile screen with swipe rows. update
 * clears the list, closes any open swipe row and rebuilds one Child per database row, giving each
 * child the current Parse user as parent. A delete button in each row removes that child through
 * Synchronize and, on success, reloads from the database. Every change notice is also passed on to
 * the PerfilActivity.
 */
package br.com.normerio.Babyzone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.PerfilActivity;
import br.com.normerio.Babyzone.database.model.DBChild;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.parse.ParseUser;

import java.util.Date;

import sete.lib.database.DBCursor;

public class ChildAdapter extends ArrayAdapter<Child> {

	private PerfilActivity _context;

	private SwipeListView				oListView;

	public ChildAdapter(PerfilActivity oContext, SwipeListView oListView) {
		super(oContext, 0);
		this._context = oContext;
		this.oListView = oListView;
		update();
	}

	private void update( ) {
		clear();
		// Closing open rows first keeps a swiped-open row from staying open over a different child
		// after the reload.
		oListView.closeOpenedItems();
		DBChild oDBChild = new DBChild(getContext());
		DBCursor oCursor = oDBChild.getAll();
		// The do-while reads the current row before moving, so the cursor is expected to start on
		// its first row; an empty cursor adds nothing.
		if (oCursor.GetCount() > 0) {
			do {
				Child oChild = new Child();
				oChild.setBirthday(new Date(oCursor.GetLong("birthday")));
				// Stored gender 1 maps to true and any other value to false.
				oChild.setGender((oCursor.GetInt("gender") == 1));
				oChild.setName(oCursor.GetString("name"));
				oChild.setObjectId(oCursor.GetString("_id"));
				oChild.setParents((User) ParseUser.getCurrentUser());

				add(oChild);

			} while (oCursor.MoveToNext());
		}
	}

	@Override
	public void notifyDataSetChanged( ) {
		super.notifyDataSetChanged();
		// ArrayAdapter's clear and add notify by default, so this runs during update as well as
		// after a delete.
		this._context.adapterChanged(this);
	}

	@Override
	public View getView(int iPosition, View oConvertView, ViewGroup oParent) {

		try {

			if (oConvertView == null) {

				oConvertView = LayoutInflater.from(getContext()).inflate(R.layout.child_item_list, null);

			}

			Child oChild = getItem(iPosition);
			TextView lblName = ((TextView) oConvertView.findViewById(R.id.lblName));
			TextView lblAge = ((TextView) oConvertView.findViewById(R.id.lblAge));


			// The button carries its own Child in its tag, so after the view is recycled the
			// listener deletes the child the row was last bound to.
			oConvertView.findViewById(R.id.btn_excluir ).setTag(oChild);
			oConvertView.findViewById(R.id.btn_excluir ).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean success = Synchronize.removeChild(_context, (Child) v.getTag());
					if (success) {
						update();
						notifyDataSetChanged();
					}
				}
			});
			oConvertView.findViewById(R.id.front).setTag(getItem(iPosition).getObjectId());

			lblName.setText(oChild.getName());
			lblAge.setText(Utils.getChildAge(oChild.getBirthday().getTime(), true));

		} catch (Exception e) {
		}

		return oConvertView;
	}

}
