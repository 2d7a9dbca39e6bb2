/*
 * Shows the signed-in user's name, email and picture above a swipe list of their children, which
 * is read from the local child database. When started with the FROMWELCOME extra, it first syncs
 * children from Parse and fills the list only once syncEnded is called. Otherwise it fills the
 * list at once. Adding or editing a child opens AddChildActivity with request code 45, and any
 * result from it reloads the list from the database. In the welcome flow the back button is hidden
 * and ignored, and the start button leading to MainActivity is shown.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.adapter.ChildAdapter;
import br.com.normerio.Babyzone.database.model.DBChild;
import br.com.normerio.Babyzone.interfaces.ISyncEventCallback;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.parse.ParseUser;

import java.util.Map;

/**
 * 
 * PerfilActivity
 * 
 * @category Perfil of user
 * 
 */
public class PerfilActivity extends Activity implements ISyncEventCallback{
	/**
	 * Read once from the intent. It picks the header title, whether back is allowed, whether the
	 * start button shows, and whether data is synced before the list is filled.
	 */
	private boolean fromWelcome;
	/**
	 * A new adapter replaces this on each populateFromDB, and the swipe listener reads tapped
	 * children from whichever adapter is current.
	 */
	ChildAdapter oChildsAdapter;
	public static Map<String,Child> childMap;
	
	@Override
	public void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.activity_perfil);

		// Must run before formPopulate, because formPopulate branches on fromWelcome.
		getExtras();
		setFonts();
		setEvents();
		formPopulate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getExtras() {
		fromWelcome = getIntent().getBooleanExtra("FROMWELCOME", false);
	}
	
	/**
	 * Set Header Title
	 * @param bEnabledBtnBack Define if back button is visible
	 */
	public void setHeader(String sTitle, boolean bEnabledBtnBack) {
		if (findViewById(R.id.rlHeader) != null) {
			if (findViewById(R.id.lblHeaderTitle) != null) {
				// A null or empty title hides the label instead of showing a blank header.
				boolean bHasTitle = sTitle != null && !sTitle.equals("");
				TextView lblTitle = (TextView)findViewById(R.id.lblHeaderTitle);
				Utils.setFont(lblTitle, "HoratioD Bold.TTF", 24);
				lblTitle.setVisibility(bHasTitle ? View.VISIBLE : View.GONE);
				lblTitle.setText(!bHasTitle ? "" : sTitle);
			}
			
			if (findViewById(R.id.btnBack) != null) {
				findViewById(R.id.btnBack).setVisibility(!bEnabledBtnBack ? View.GONE : View.VISIBLE);
				// The listener is attached only when the button is enabled.
				if (bEnabledBtnBack) findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}
	}
	
	private void formPopulate() {
		// The welcome flow gets the profile title and no back button; otherwise the edit-profile
		// title is used and back is enabled.
		setHeader(fromWelcome ? getString(R.string.title_activity_perfil) : getString(R.string.MenuItemEditProfile), !fromWelcome);
		
		// The loading indicator shown here is hidden at the end of populateFromDB, which runs
		// either directly or after the sync.
		Utils.showLoading(this, true);
		// The current Parse user must be a User instance, or this cast throws.
		User oUser = (User)ParseUser.getCurrentUser();
		((TextView)findViewById(R.id.lblUsername)).setText(oUser.getName());
		((TextView)findViewById(R.id.lblEmail)).setText(oUser.getEmail());
		oUser.setUserImageFacebook(((ImageView)findViewById(R.id.imgUser)));
		if (fromWelcome) {
			// Syncronize data from Parse
			Utils.showLoading(this, true);
			// This activity is passed both as the context and as the sync callback, so syncEnded
			// then calls populateFromDB.
			Synchronize.syncChilds(this, this);
		} else {
			populateFromDB();
		}
		
		findViewById(R.id.btnStartBabyZone).setVisibility(!fromWelcome ? View.GONE : View.VISIBLE);
		
		//SwipeView
		final SwipeListView listView = (SwipeListView) findViewById(R.id.lstChilds);
		listView.setSwipeMode(3);
		// The offset is the screen width minus 40dp minus the swipe_remove dimension. For example,
		// a 1080px screen at density 3 with swipe_remove of 150px gives 1080 − 120 − 150 = 810px.
		listView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) - getResources().getDimension(R.dimen.swipe_remove));
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onStartOpen(int position, int action,boolean right) {
						// Closing the other rows before one opens keeps at most one row open.
						listView.closeOpenedItems();
						super.onStartOpen(position, action, right);
					}
					@Override
					public void onClickFrontView(int position) {
					Intent oIntent = new Intent(PerfilActivity.this, AddChildActivity.class);
					// The child's object id tells AddChildActivity which child to edit. The
					// request code is the same 45 used for adding, so onActivityResult reloads the
					// list in both cases.
					oIntent.putExtra("ID_CHILD", oChildsAdapter.getItem(position).getObjectId());
					startActivityForResult(oIntent, 45);
					super.onClickFrontView(position);
					}
				});
	}
	
	private void populateFromDB() {
		//Populate from DB
		DBChild oDBChild = new DBChild(this);
		// The child count decides whether the empty label or the separator is shown.
		boolean bHasChilds = oDBChild.getCount() > 0;
		findViewById(R.id.lblNoChilds).setVisibility(bHasChilds ? View.GONE : View.VISIBLE);
		findViewById(R.id.imgSeparator2).setVisibility(bHasChilds ? View.VISIBLE : View.GONE);
		SwipeListView lstvChilds = (SwipeListView)findViewById(R.id.lstChilds);
		oChildsAdapter = new ChildAdapter(this, lstvChilds);
		lstvChilds.setAdapter(oChildsAdapter);
		lstvChilds.setDivider(new ColorDrawable(Color.parseColor("#accbed")));
		lstvChilds.setDividerHeight(1);	
		Utils.showLoading(this, false);
		
	
	}

	/**
	 * Called when the adapter's contents change, so the empty label and the separator follow the
	 * current item count, as in populateFromDB.
	 */
	public void adapterChanged(ChildAdapter adapter) {
		findViewById(R.id.lblNoChilds).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.imgSeparator2).setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	
	private void setFonts() {
		Utils.setFont((TextView)findViewById(R.id.btnAddChild), "HoratioD Bold.TTF", 20);
		Utils.setFont((TextView)findViewById(R.id.btnStartBabyZone), "HoratioD Bold.TTF", 17);
	}
	
	
	@Override
	public void onBackPressed() {
		// In the welcome flow, back does nothing, so the user must leave through the start button.
		if (!fromWelcome) super.onBackPressed();
	}
	
	private void setEvents() {
		setEventBtnAddChild();
		setEventBtnStartBabyZone();
	}

	/**
	 * Add child to the list
	 */
	private void setEventBtnAddChild() {
		findViewById(R.id.btnAddChild).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				Intent oIntent = new Intent (PerfilActivity.this, AddChildActivity.class);
				startActivityForResult(oIntent, 45);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads on every result, whatever the request or result code, including a
		// cancelled edit.
		populateFromDB();
		
	}

	/**
	 * Start to use the app
	 */
	private void setEventBtnStartBabyZone() {
		findViewById(R.id.btnStartBabyZone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				Intent oIntent = new Intent (PerfilActivity.this, MainActivity.class);
				startActivity(oIntent);
				// Finishing removes the profile screen, so back from MainActivity does not return
				// here.
				finish();
			}
		});
	}

	@Override
	public void syncEnded() {
		// Synchronize calls this when the child sync completes, and only then is the list built
		// from the freshly stored data.
		populateFromDB();
	}
}
