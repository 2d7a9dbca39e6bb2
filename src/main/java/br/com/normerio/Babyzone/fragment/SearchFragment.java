/*
 * Lets the user type a place name and lists matching approved places near a chosen point; below
 * three characters it shows a panel of category filters instead. Each change to a text of three or
 * more characters starts a background thread. The thread runs a Parse OR-query over four case
 * variants of the text and posts the result to a Handler, which applies it only if the box still
 * holds the same text. Picking a filter radio button hands the choice to SearchActivity, and
 * tapping the filters panel opens the address fragment. Tapping a result stores it in
 * MainActivity.currentPlace and opens PlaceActivity with the user's position.
 */
package br.com.normerio.Babyzone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.SearchActivity;
import br.com.normerio.Babyzone.adapter.PlaceAdapter;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment
implements  RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, FragmentManager.OnBackStackChangedListener, IconnectionError{

	
	/**
	 * Root view inflated in onCreateView; the listeners, the result handler and onBackStackChanged
	 * all find their widgets through it, so onCreateView has to run before onActivityCreated.
	 */
	private View _view;
	public SearchFragment(){}
	/**
	 * Created in onActivityCreated and shared by the text watcher, the result handler and
	 * onItemClick; it is cleared whenever the text drops under three characters.
	 */
	PlaceAdapter _lstAdapter;

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
        View oReturn = null;
    	try {
    	
			oReturn = oInflater.inflate(R.layout.search_layout, oContainer, false);
			_view = oReturn;
			
			((RadioGroup) oReturn.findViewById(R.id.radioFilter)).setOnCheckedChangeListener(this);
			
			// Hides the soft keyboard when a finger lifts from the scroll area or the result list;
			// returning false leaves the touch to the view, so scrolling and item clicks still
			// work.
			View.OnTouchListener scrollTouch = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(_view.findViewById(R.id.etSearchLocal).getWindowToken(), 0);
					}
					return false;
				}
			};
			
			oReturn.findViewById(R.id.scrollSearch).setOnTouchListener(scrollTouch);
			oReturn.findViewById(R.id.listSearchResults).setOnTouchListener(scrollTouch);
			
			// Tapping the filters panel swaps in the address-picking fragment under the tag
			// searchaddress; when that fragment is popped, onBackStackChanged refreshes the place
			// label.
			oReturn.findViewById(R.id.llsearchFilters).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((SearchActivity)getActivity()).setContent(new SearchAddressFragment(), "searchaddress");
				}
			});
		} catch (Exception e) {
		    
		}
        return oReturn;
    }

	
	@Override
    public void onActivityCreated(Bundle oSavedInstanceState) {
        super.onActivityCreated(oSavedInstanceState);

        _lstAdapter = new PlaceAdapter(getActivity());
        // Registering here lets onBackStackChanged update the nearby-place label and hide the
        // keyboard whenever another fragment, such as the address picker, is pushed or popped.
        getFragmentManager().addOnBackStackChangedListener(this);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // These read both _view and _lstAdapter, so they must run after the adapter is created
        // above; formPopulate then attaches the adapter to the list.
        setEventAcSearch();
        setEventList();
        formPopulate();
	}
	
	private void formPopulate() {
		Utils.showLoading(_view, true);
		((ListView)_view.findViewById(R.id.listSearchResults)).setAdapter(_lstAdapter);
		((SearchActivity)getActivity()).setHeader(getString(R.string.title_search), true);
		setFonts();
	}
	
	private void setEventAcSearch() {
		((EditText)_view.findViewById(R.id.etSearchLocal)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence sText, int iStart, int iBefore, int iCount) {
				// Three characters is the threshold: 'ba' clears the results and brings back the
				// filters panel, while 'bab' starts a query. Because of this, autocomplete never
				// gets text shorter than three, so its substring calls stay in range.
				if(sText.length() >= 3){
					
					// The adapter is given the point from getGeoPoint, while the query in
					// autocomplete is centred on getNewGeoPoint.
					_lstAdapter.setGeoPoint(((SearchActivity)getActivity()).getGeoPoint().getGeoPoint());
					setFilter(sText.toString());
					_view.findViewById(R.id.llsearchFilters).setVisibility(View.INVISIBLE);
					_view.findViewById(R.id.listSearchResults).setVisibility(View.VISIBLE);
		        } else {
					_view.findViewById(R.id.lbl_no_data).setVisibility(View.GONE);
					_lstAdapter.clear();
		        	_view.findViewById(R.id.llsearchFilters).setVisibility(View.VISIBLE);
					_view.findViewById(R.id.listSearchResults).setVisibility(View.INVISIBLE);
		        	
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence csText, int iStart, int iCount, int iAfter) {}
			
			@Override
			public void afterTextChanged(Editable oEditable) {}
		});
	}
	
	private void setEventList() {
		((ListView)_view.findViewById(R.id.listSearchResults)).setOnItemClickListener(this);
		((ListView)_view.findViewById(R.id.listSearchResults)).setTextFilterEnabled(true);
	}
	
	/**
	 * Each call starts its own thread and Handler, so several queries can be running at once. The
	 * text captured in sText is what the handler compares with the box to drop late replies.
	 */
	private void setFilter(final String sText){
        final Handler oHandler = new Handler(){
			
			/*
			 * Handle messages from the background work
			 */
			@Override
			public void handleMessage(final Message msg) {
				
				// A reply for text that is no longer in the box, because the user typed on or
				// shortened it while the query ran, is dropped.
				if(!((EditText)_view.findViewById(R.id.etSearchLocal)).getText().toString().equals(sText))
					return;
			    // Clearing first means the reply for the current text replaces whatever list is shown.
			    _lstAdapter.clear();
				
				/*
				 * Check if it has any result 
				 */
				if (msg.what == 1){
					// what is 1 only when autocomplete returned a non-empty list.
					_view.findViewById(R.id.lbl_no_data).setVisibility(View.GONE);
					_lstAdapter.addPlaces((List<Place>) msg.obj);
					_lstAdapter.notifyDataSetChanged();
					
				} else {
					// An empty or failed reply shows the no-data label only while the box still
					// holds at least three characters.
					if(((EditText)_view.findViewById(R.id.etSearchLocal)).getText().toString().length() >= 3){
					    
						_view.findViewById(R.id.lbl_no_data).setVisibility(View.VISIBLE);
					}
				}
			}
		};
		
		
		/*
		 * Runs the query in a background thread
		 */
		final Thread oBGThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// find blocks on the network, so it runs here off the main thread; only the
				// Message crosses back to the Handler.
				Message oMessage = new Message();
				oMessage.obj = autocomplete(sText);
				// autocomplete returns null both for no matches and for a failed query, so both
				// arrive as what 0.
				oMessage.what = (oMessage.obj == null) ? 0 : 1;
				oHandler.sendMessage(oMessage);
			}
		});
		
		oBGThread.start();
	}
	
	
	/**
	 * Builds four name-contains subqueries: the text as typed, with its first letter upper-cased,
	 * all lower case and all upper case. It ORs them, keeps approved places ordered by nearness to
	 * the chosen point and blocks on find. For example, 'baby' searches 'baby', 'Baby', 'baby' and
	 * 'BABY'. It returns null for an empty result or any exception, so callers see one no-result
	 * signal.
	 */
	private List<Place> autocomplete(String input) {
        List<Place> resultList = null;
        
        try {
            List<ParseQuery<Place>> oSubQueryList = new ArrayList<ParseQuery<Place>>();
            
            ParseQuery<Place> oSubQuery = new ParseQuery<Place>(Place.class);
            oSubQuery.whereContains("name", input);
            oSubQueryList.add(oSubQuery);
            
            //CAPITALIZE FIRST LETTER QUERY
            oSubQuery = new ParseQuery<Place>(Place.class);
            oSubQuery.whereContains("name", input.substring(0, 1).toUpperCase() + input.substring(1));
            oSubQueryList.add(oSubQuery);
            
            //LOWER
            oSubQuery = new ParseQuery<Place>(Place.class);
            oSubQuery.whereContains("name", input.toLowerCase());
            oSubQueryList.add(oSubQuery);
            
            //UPPER
            oSubQuery = new ParseQuery<Place>(Place.class);
            oSubQuery.whereContains("name", input.toUpperCase());
            oSubQueryList.add(oSubQuery);
            
            ParseQuery<Place> oParseQuery = ParseQuery.or(oSubQueryList);
                                 
            oParseQuery.whereNear("position", ((SearchActivity)getActivity()).getNewGeoPoint().getGeoPoint());
            oParseQuery.whereEqualTo("isApproved", true);

            resultList = oParseQuery.find();
            
            if(resultList != null && resultList.size() == 0){
                resultList = null;
            }
        } catch (Exception e) {
        }
        return resultList;
    }
	
	private void setFonts() {
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Filter picks need the network. Without it the connection error view is shown, and its
		// refresh action arrives in onClickRefresh.
		if(Utils.checkInet(getActivity())){
			// clearCheck below fires this listener again with -1, and that second call is skipped
			// here. Leaving no button checked lets the same filter be picked again after coming
			// back.
			if(checkedId != -1 && ((RadioButton)_view.findViewById(checkedId)).isChecked()){
				((SearchActivity)getActivity()).setFilterSelected(checkedId);
				group.clearCheck();
			}
		} else {
			Utils.showErrorConnection(this, _view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen place is passed through the static MainActivity.currentPlace rather than the
		// Intent. The user's point goes along as a 'lat,lng' string, such as '-22.9,-43.2'.
		MainActivity.currentPlace = _lstAdapter.getItem(position);
		ParseGeoPoint oGP = ((SearchActivity)getActivity()).getGeoPoint().getGeoPoint();
		
		startActivity(new Intent(getActivity(), PlaceActivity.class)
					.putExtra("MY_POSITION", oGP.getLatitude() + "," + oGP.getLongitude())
				);
	}

	@Override
	public void onBackStackChanged() {
		// Shows the name of the picked point when didGeoPointChanged reports true, otherwise the
		// fixed text 'Local atual'.
		if(((SearchActivity) getActivity()).didGeoPointChanged()){
			((TextView) _view.findViewById(R.id.txtProximoLocal))
				.setText(((SearchActivity)getActivity()).getNewGeoPoint().getName());
		} else {
			((TextView) _view.findViewById(R.id.txtProximoLocal))
				.setText("Local atual");
		}
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_view.findViewById(R.id.etSearchLocal).getWindowToken(), 0);
		
	}


	/**
	 * Called from the connection error view; clearing the radio group lets the user tap a filter
	 * again to retry.
	 */
	@Override
	public void onClickRefresh() {
		((RadioGroup) _view.findViewById(R.id.radioFilter)).clearCheck();
	}
}
