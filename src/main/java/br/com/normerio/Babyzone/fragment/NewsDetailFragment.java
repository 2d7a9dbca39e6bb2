/*
 * Shows the news item held in NewsActivity.curNews: category, title, text, and a picture fetched
 * in the background, with a loading spinner until the fetch ends. onAttach keeps the activity,
 * onCreateView inflates into _view, and onActivityCreated leaves fullscreen mode and then runs
 * getExtras and formPopulate, which registers this fragment as a scroll listener. While scrolling,
 * onScrollChanged scales or shifts the picture from the scroll position, and onDestroyView
 * unregisters the listener.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.ApplicationGoogleAnalytics;
import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.NewsActivity;
import br.com.normerio.Babyzone.model.News;
import br.com.normerio.Babyzone.utils.Utils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.parse.GetDataCallback;
import com.parse.ParseException;

public class NewsDetailFragment extends Fragment implements ViewTreeObserver.OnScrollChangedListener {
	
	private News _news;
	private View _view;
	/**
	 * Set in onAttach, with getActivity as a fallback in onCreateView; onScrollChanged reads
	 * resources through it.
	 */
	Activity oActivity;
	
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;
		// Reports the screen to analytics each time the view is created.
		ApplicationGoogleAnalytics.sendScreenViewGoogle(getActivity(),"News Detail");
	
		if(oActivity == null)
			oActivity = getActivity();

		try
		{			
			super.getActivity().setTitle(R.string.Title_main);
			oReturn = oInflater.inflate(R.layout.fragment_news_detail, oContainer, false);
			
			_view = oReturn;			
		}
		catch(Exception e) { Log.e("Babyzone",e.getMessage()); }

		return oReturn;
	}	
	
	@Override	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		oActivity = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		
		// Clears fullscreen and forces non-fullscreen so the status bar shows while the detail is
		// open.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		getExtras();
	}
	
	@Override
	public void onDestroyView() {
		// The window outlives this view, so the scroll listener formPopulate added goes with it.
		_view.findViewById(R.id.scroll).getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDestroyView();
	}
	
	private void getExtras() {
		// The spinner is hidden when the picture download ends, with or without bytes, or right
		// away if there is no news or no picture.
		Utils.showLoading(_view, true);
		// NewsFragment sets this static field on item click just before the detail is shown; it
		// can be null, for example when the list's leading null entry is tapped.
		_news = NewsActivity.curNews;
		formPopulate();
	}
	
	private void formPopulate() {
		// With no news, the labels keep their layout text and only the spinner is hidden.
		if(_news != null) {
			((TextView) _view.findViewById(R.id.lblDetailCategory)).setText(Utils.getStringValue(_news.getCategory()));
			((TextView) _view.findViewById(R.id.lblDetailTitle)).setText(Utils.getStringValue(_news.getTitle()));
			((TextView) _view.findViewById(R.id.lblDetailText)).setText(Utils.getStringValue(_news.getText()));
			
			if(_news.getPicture() != null) {
				final ImageView imPicture = (ImageView) _view.findViewById(R.id.imgDetailNews);
				
				_news.getPicture().getDataInBackground(new GetDataCallback() {				
					public void done(byte[] arrByte, ParseException e) {
						// A failed download gives null bytes: the image keeps its current content,
						// but the spinner is still hidden.
						if(arrByte != null) {
							Bitmap bmPicture = BitmapFactory.decodeByteArray(arrByte, 0, arrByte.length);	
							imPicture.setImageBitmap(bmPicture);
						}
						Utils.showLoading(_view, false);
					}
				});
			} else
				Utils.showLoading(_view, false);
		} else
			Utils.showLoading(_view, false);
		
		// Content is shown at once, so the text appears before the picture has arrived.
		showContent(true);
		_view.findViewById(R.id.scroll).getViewTreeObserver().addOnScrollChangedListener(this);
	}
	
	private void showContent(boolean bShow) {
		_view.findViewById(R.id.rlContent).setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		_view.findViewById(R.id.imgDetailNews).setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollChanged() {
		// offset is 1500 minus the scroll position, and height is detail_img_offset in pixels
		// divided by screen density. For example, with a 300 px dimension at density 2, height is
		// 150; at scrollY 1200, offset is 300, so newHeight = 1 + (300 - 150) / 150 = 2. Between 0
		// and height nothing changes, and past scrollY 1500 the negative offset lifts the picture.
		float offset = 1500 -  _view.findViewById(R.id.scroll).getScrollY();		
		float height =(float)oActivity.getResources().getDimensionPixelOffset(R.dimen.detail_img_offset) / oActivity.getResources().getDisplayMetrics().density;
		
		// Animations run only while the fragment is attached, although the two lines above already
		// used oActivity's resources.
		if(isAdded())
			if (offset > height) {
				float newHeight = 1 + ( offset - height) / (height);
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgDetailNews), "scaleY", newHeight).setDuration(0).start();
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgDetailNews), "translationY", newHeight).setDuration(0).start();
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgDetailNews), "scaleX", newHeight).setDuration(0).start();
			} else if (offset < 0) {
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgDetailNews), "translationY", offset).setDuration(0).start();
			}
	}
}
