/*
 * Lets the user pick a location from a list that starts with two fixed city names. Typing at least
 * three non-blank characters replaces that list with suggestions fetched from the Google Places
 * autocomplete service on a background thread. Tapping a row after the first geocodes that row's
 * tag on another thread and passes the result to SearchActivity.setNewGeoPoint before leaving the
 * screen, while row 0 sends a null result. Background threads touch no views; they report through
 * Handlers created on the main thread, and all of these share the _view kept from onCreateView.
 */
package br.com.normerio.Babyzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.SearchActivity;
import br.com.normerio.Babyzone.adapter.SearchAddressListAdapter;
import br.com.normerio.Babyzone.base.BaseFragment;
import br.com.normerio.Babyzone.constants.Constants;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.GeocoderResult;
import br.com.normerio.Babyzone.utils.Geocoder;
import br.com.normerio.Babyzone.utils.Utils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressFragment extends BaseFragment implements IconnectionError, Constants.Foursquare {
    public static List<GeocoderResult> lstFQ;
    private View _view;
    private SearchAddressListAdapter _listAdapter;
    /**
     * Default rows, put back whenever the trimmed search text is shorter than three characters.
     */
    private String[] initialPlaces = { "Rio de Janeiro, Brasil", "São Paulo, Brasil" };

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
        View oReturn = null;

        try {
            super.getActivity().setTitle(R.string.Title_main);
            oReturn = oInflater.inflate(R.layout.fragment_fq_list, oContainer, false);
            _view = oReturn;

            _view.findViewById(R.id.imgPoweredByFQ).setVisibility(View.GONE);

            _listAdapter = new SearchAddressListAdapter(getActivity(), initialPlaces);
            ((ListView) _view.findViewById(R.id.lstFQ)).setAdapter(_listAdapter);

        } catch (Exception e) {
            // String.valueOf keeps a null exception message from reaching Log.e, which then logs
            // "null" instead.
            Log.e("Babyzone", String.valueOf(e.getMessage()));
        }

        return oReturn;
    }

    @Override
    public void onActivityCreated(final Bundle oSavedInstanceState) {
        super.onActivityCreated(oSavedInstanceState);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setEvents();
        formPopulate();
    }

    private void formPopulate() {
        try {
            setFonts();

        } catch (Exception e) {
            // Any exception from setFonts shows the connection error view; onClickRefresh later
            // calls formPopulate again.
            Utils.showErrorConnection(this, _view);
        }
    }

    private void setFonts() {
    }

    private void setEvents() {
        setEventList();
        setEventAcSearch();
    }

    /**
     * Called on a background thread. Builds the request URL with the input URL-encoded as UTF-8,
     * reads the whole response in 1024-char chunks, then parses it. Network errors are only
     * printed, and parsing still runs on whatever text was read. Text that is not valid JSON, or
     * that has no predictions array, makes the method return null.
     */
    private String[] autocomplete(String input) {
        String[] resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String sUrl = getString(R.string.google_api_url) + "/maps/api/place/autocomplete/json?key=YOUR_API_KEY&sensor=false&language=BR&input=" + URLEncoder.encode(input, "utf8");

            URL url = new URL(sUrl);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Disconnects on every path once a connection object exists, including when reading
            // threw.
            if (conn != null)
                conn.disconnect();
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Join the terms of each prediction into one text
            resultList = new String[predsJsonArray.length()];
            for (int i = 0; i < predsJsonArray.length(); i++) {
                JSONArray terms = predsJsonArray.getJSONObject(i).getJSONArray("terms");
                // Each entry starts as "" and gets a space before every term. For example, the
                // terms "Rio de Janeiro" and "Brasil" give " Rio de Janeiro Brasil", leading space
                // included.
                resultList[i] = "";
                for (int j = 0; j < terms.length(); j++) {
                    resultList[i] = resultList[i] + " " + terms.getJSONObject(j).getString("value");
                }
            }

        } catch (JSONException e) {
        }

        // If a later prediction lacks terms, the JSONException leaves the array already allocated,
        // so it is returned with the remaining entries null.
        return resultList;
    }

    private void setEventList() {
        ((ListView) _view.findViewById(R.id.lstFQ)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Connectivity is checked before any work starts. Without it, the error view is
                // shown and no thread is started.
                if (Utils.checkInet(getActivity())) {
                    Utils.showLoading(_view, true);

                    // Created here on the UI thread that delivers the click, so handleMessage runs
                    // there and may touch views.
                    final Handler oHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // what 1 means a result is ready, which is null for row 0. On 0, or
                            // once the user has left the screen, only the loading indicator is hidden.
                            if (msg.what == 1 && isAdded()) {
                                // enabledPosition is false only for row 0, whose null result is
                                // passed to setNewGeoPoint along with it.
                                boolean enabledPosition = (position > 0);
                                ((SearchActivity) getActivity()).setNewGeoPoint((GeocoderResult) msg.obj, enabledPosition);

                                // Hides the keyboard opened for the search box before
                                // onBackPressed leaves the screen.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(_view.findViewById(R.id.etSearchFQ).getWindowToken(), 0);
                                getActivity().onBackPressed();
                            }
                            Utils.showLoading(_view, false);
                        }
                    };

                    Thread oBGThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows after the first geocode the row view's tag, which must be a
                            // String for this cast. A null geocoder result becomes what 0.
                            if (position > 0) {
                                Message oMessage = new Message();
                                oMessage.obj = new Geocoder().geocode((String)view.getTag());
                                oMessage.what = (oMessage.obj == null) ? 0 : 1;
                                oHandler.sendMessage(oMessage);

                            } else {
                                Message oMessage = new Message();
                                oMessage.obj = null;
                                oMessage.what = 1;
                                oHandler.sendMessage(oMessage);
                            }
                        }
                    });
                    oBGThread.start();

                } else {
                    Utils.showErrorConnection(SearchAddressFragment.this, _view);
                }
            }
        });
        ((ListView) _view.findViewById(R.id.lstFQ)).setTextFilterEnabled(true);
    }

    private void setEventAcSearch() {
        ((EditText) _view.findViewById(R.id.etSearchFQ)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sText, int iStart, int iBefore, int iCount) {
                // For "ab " the trimmed length is 2, so the defaults come back; "abc" sends a
                // request.
                if (sText.toString().trim().length() >= 3) {
                    // The untrimmed text goes to the request. Each change starts its own thread,
                    // and only the results for the text still in the box are applied.
                    setFilter(sText.toString());

                } else {
                    // Clearing first stops the two fixed places from being appended to stale
                    // suggestions.
                    _listAdapter.clear();
                    _listAdapter.addAllPlaces(initialPlaces);
                    _listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence csText, int iStart, int iCount, int iAfter) {
            }

            @Override
            public void afterTextChanged(Editable oEditable) {
            }
        });
    }

    /**
     * sText is final so the thread can send it to autocomplete and the handler can compare it with
     * the box when the reply arrives.
     */
    private void setFilter(final String sText) {
        final Handler oHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null result (what 0), or one for text no longer in the box, leaves the current
                // list as it is.
                if (msg.what == 1 && ((EditText) _view.findViewById(R.id.etSearchFQ)).getText().toString().equals(sText)) {
                    _listAdapter.clear();
                    _listAdapter.addAllPlaces((String[]) msg.obj);
                    _listAdapter.notifyDataSetChanged();
                }
            }
        };

        Thread oBGThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message oMessage = new Message();
                oMessage.obj = autocomplete(sText);
                // A null result from autocomplete is reported as what 0, which the handler
                // ignores.
                oMessage.what = (oMessage.obj == null) ? 0 : 1;
                oHandler.sendMessage(oMessage);
            }
        });
        oBGThread.start();
    }

    @Override
    public void onClickRefresh() {
        formPopulate();
    }
}
