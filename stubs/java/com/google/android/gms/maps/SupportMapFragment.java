/*
 * Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (the map renderer is not
 * rebuilt here): a support-v4 Fragment whose view is a plain pale green panel. getMap() always
 * gives the same GoogleMap, also before the view exists; a tap on the panel is a map click on the
 * camera target.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private static final int MAP_COLOUR = Color.rgb(0xD4, 0xE8, 0xC8);

	private final GoogleMap map = new GoogleMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(MAP_COLOUR);
		return view;
	}

	/** The tap is taken on the view getView() gives (support-v4 may wrap the one made above). */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.performMapClick(map.getCameraPosition().target);
			}
		});
	}

	public final GoogleMap getMap() {
		// The library gives null here until the map is ready; this stub never does.
		return map;
	}
}
