/*
 * Static Android helpers shared by the app's screens, covering connectivity checks, geo-distance
 * text, screen metrics and size, rounded 300x281 place-card bitmaps, date differences and
 * child-age text, intent-extra and fragment-argument reads with defaults, null-to-default
 * conversions, asset fonts, dialogs, a connection-error overlay, heart ratings, a favorite lookup
 * and a background venue request. Most helpers catch their own exceptions and fall back to a
 * default such as false, "" or 0 rather than throwing. getStubImage, getPlaceBitmap and
 * getResizedBitmap chain into one pipeline that stretches an image and masks it to rounded
 * corners. getPlaceById returns a Future that the caller reads later, while the request runs on a
 * pool thread.
 */
package br.com.normerio.Babyzone.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.SplashActivity;
import br.com.normerio.Babyzone.constants.Constants;
import br.com.normerio.Babyzone.database.model.DBChild;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.interfaces.Ilogin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import sete.lib.database.DBCursor;

/**
 * Every member is static and the class is abstract, so it is used without an instance.
 */
public abstract class Utils {

	/**
	 * Any exception, for example from a null context, leaves the result false.
	 */
	public static boolean checkInet(Context oContext) {
		
		boolean bReturn = false;

		try {
			
			// The per-type lookups below run only when an active network exists.
			boolean bActiveNetWork = ((ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;

			if(bActiveNetWork) {
				
				// A device without a mobile or a wifi radio has no NetworkInfo for it, which counts
				// as not connected through it.
				NetworkInfo oMobile = ((ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo oWifi = ((ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean bIsConnByMobile = oMobile != null && oMobile.isConnected();
				boolean bConnByWifi = oWifi != null && oWifi.isConnected();

				// An active network of another type, such as ethernet, still yields false, because
				// only mobile and wifi are checked.
				bReturn = bIsConnByMobile || bConnByWifi;
			}

		} catch (Exception e) {
			
		}
		
		return bReturn;
	}

	/**
	 * Returns an empty string if the distance call throws, for example when oGeoPoint is null.
	 */
	public static String formatDistance(ParseGeoPoint oGeoPoint, ParseGeoPoint oDistanceGeoPoint) {
		
		String sResult = "";

		try {

			double distance = oGeoPoint.distanceInKilometersTo(oDistanceGeoPoint);

			// Rounds to two decimals before the meters test, so 0.996 km becomes 1.0 and shows as
			// "1.0 Km", while 0.4567 km becomes 0.46 and then 460 meters.
			distance = Math.round( distance * 100.0 )/ 100.0;

			boolean bMeters = distance < 1;

			if(bMeters) {
				
				distance = distance * 1000;
			}

			// The int cast drops any fraction of the meter value; kilometers keep Java's double
			// text, such as "3.14 Km".
			sResult = bMeters ?  String.valueOf((int) distance) + " m" : distance + " Km";

		} catch (Exception e) {
			
		}
		
		return sResult;
	}

	/**
	 * Density 2.0 or more counts as true, so higher-density screens also match; an exception gives
	 * false.
	 */
	public static boolean isXHdpi(Context oContext) {
		
		boolean bReturn = false;

		try {
			
			DisplayMetrics dm = oContext.getResources().getDisplayMetrics();
			float fDensity = dm.density;

			bReturn = fDensity >= 2.0;
			
		} catch (Exception e) {
			
		}
		
		return bReturn;
	}
	
	/**
	 * Decodes the stream as UTF-8 in 1024-char chunks. A null stream gives "", and a read failure
	 * returns whatever text was read before it. Closing the stream is left to the caller.
	 */
	public static String convertStreamToString(InputStream is) {

		String sReturn = "";

		if(is != null) {
			
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];

			try {
				
				Reader reader = new BufferedReader( new InputStreamReader(is, "UTF-8"));
				
				int n;
				
				while ((n = reader.read(buffer)) != -1) {
					
					writer.write(buffer, 0, n);
				}
				
			} catch (Exception e) {

			}
			
			sReturn = writer.toString();
		}

		return sReturn;
	}
	
	/**
	 * Both branches return the display width and height in pixels; the SDK check picks the API
	 * that exists on the running device.
	 */
	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(final Display d) {
		
		if (Build.VERSION.SDK_INT >= 13) return getDisplaySizeGE13(d);
		
		return getDisplaySizeLT13(d);
	}

	/**
	 * TargetApi only silences lint, so callers must do the SDK 13 check themselves, as
	 * getDisplaySize does.
	 */
	@TargetApi(13)
	public static Point getDisplaySizeGE13(final Display d) {
		
		Point p = new Point(0, 0);
		d.getSize(p);
		return p;
	}

	/**
	 * Reflection reaches getWidth and getHeight. Each failure kind maps to its own negative point
	 * (-1 missing method, -2 bad argument, -3 access denied, -4 the call itself threw), so callers
	 * can tell the failures apart.
	 */
	public static Point getDisplaySizeLT13(final Display d) {
		
		Point point = null;
		
		try {
			Method getWidth = Display.class.getMethod("getWidth");
			Method getHeight = Display.class.getMethod("getHeight");
			point = new Point((Integer) getWidth.invoke(d),
					(Integer) getHeight.invoke(d));
			
		} catch (NoSuchMethodException e) {
			
			point = new Point(-1, -1);
			
		} catch (IllegalArgumentException e) {
			
			point = new Point(-2, -2);
			
		} catch (IllegalAccessException e) {
			
			point = new Point(-3, -3);
			
		} catch (InvocationTargetException e) {
			
			point = new Point(-4, -4);
		}
		return point;
	}
	
	/**
	 * Fills a 300x281 bitmap with a rounded rectangle of corner radius 25 in iColor and sets it as
	 * the view background. The BitmapDrawable is scaled to the view's bounds, so the corner radius
	 * scales with it.
	 */
	public static void setBGPlaceShape(int iColor, View oView) {

		Bitmap bmReturn;

		final int iWidth = 300;
		final int iHeight = 281;
		
		bmReturn = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);

		Canvas oCanvas = new Canvas(bmReturn);
		final Paint oPaint = new Paint();

		final Rect oRect = new Rect(0, 0, iWidth, iHeight);
		final RectF oRectF = new RectF(oRect);

		final float roundPx = 25;

		oPaint.setAntiAlias(true);

		// Clears the bitmap to fully transparent so the area outside the rounded corners shows
		// what lies behind the view.
		oCanvas.drawARGB(0, 0, 0, 0);
		oPaint.setColor(iColor);
		oCanvas.drawRoundRect(oRectF, roundPx, roundPx, oPaint);
		
		// setBackgroundDrawable is used because setBackground needs API 16.
		oView.setBackgroundDrawable(new BitmapDrawable(oView.getResources(), bmReturn));
	}
	
	/**
	 * A null input returns null. Otherwise the image is stretched to 300x281, ignoring its aspect
	 * ratio, and clipped to the same rounded shape that setBGPlaceShape draws.
	 */
	public static Bitmap getPlaceBitmap(Bitmap bmImage) {
		
		Bitmap bmReturn = null;

		if(bmImage != null) {

			final int iWidth = 300;
			final int iHeight = 281;

			bmReturn = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);

			Canvas oCanvas = new Canvas(bmReturn);
			final Paint oPaint = new Paint();

			final Rect oRect = new Rect(0, 0, iWidth, iHeight);
			final RectF oRectF = new RectF(oRect);

			final float roundPx = 25;

			oPaint.setAntiAlias(true);

			oCanvas.drawARGB(0, 0, 0, 0);
			// Only the alpha of this mask color matters, since SRC_IN keeps the image's colors; it
			// must be opaque so the image shows fully inside the shape.
			oPaint.setColor(0xff424242);
			oCanvas.drawRoundRect(oRectF, roundPx, roundPx, oPaint);

			// With SRC_IN the image survives only where the rounded mask was already drawn. The
			// mask therefore has to be painted before this mode is set, or the corners would not
			// be clipped.
			oPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// The resized bitmap already measures 300x281, so the same Rect works as both source
			// and destination with no further scaling.
			oCanvas.drawBitmap(getResizedBitmap(bmImage, iWidth, iHeight), oRect, oRect, oPaint);
		}

		return bmReturn;
	}
	
	/**
	 * Scales each axis on its own, so 600x400 becomes 300x281 with factors 0.5 and 0.7025. The
	 * final false turns off bilinear filtering.
	 */
	public static Bitmap getResizedBitmap(Bitmap bmImage, int iNewWidth, int iNewHeight) {
		
		int iWidth = bmImage.getWidth();
	    int iHeight = bmImage.getHeight();
	    
	    float fScaleWidth = ((float) iNewWidth) / iWidth;
	    float fScaleHeight = ((float) iNewHeight) / iHeight;
	    
	    Matrix oMatrix = new Matrix();
	    oMatrix.postScale(fScaleWidth, fScaleHeight);

	    return Bitmap.createBitmap(bmImage, 0, 0, iWidth, iHeight, oMatrix, false);
	}
	
	/**
	 * Each RGB channel becomes channel * fContrast + fBrightness, clamped to 0..255, and alpha is
	 * left as it is. For example, with 1.2 and -10, a channel of 100 becomes 110.
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmImage, float fContrast, float fBrightness) {
		
	    ColorMatrix cm = new ColorMatrix(new float[] {
	        fContrast, 0, 0, 0, fBrightness,
	        0, fContrast, 0, 0, fBrightness,
	        0, 0, fContrast, 0, fBrightness,
	        0, 0, 0, 1, 0 });

	    // The output has the source's size and config and is drawn into fresh, leaving bmImage
	    // unchanged.
	    Bitmap bmReturn = Bitmap.createBitmap(bmImage.getWidth(), bmImage.getHeight(), bmImage.getConfig());

	    Canvas oCanvas = new Canvas(bmReturn);

		Paint oPaint = new Paint();
		
	    oPaint.setColorFilter(new ColorMatrixColorFilter(cm));
	    
	    oCanvas.drawBitmap(bmImage, 0, 0, oPaint);

	    return bmReturn;
	}

	/**
	 * Counts whole years as the difference in year numbers, less one when dtLast's month and day
	 * fall earlier in the year than dtFirst's. Month 5 day 20 to month 5 day 19 five years later
	 * gives 5 - 1 = 4.
	 */
	public static int getDiffYears(Date dtFirst, Date dtLast) {
		
	    Calendar oCalFirst = getCalendar(dtFirst);

	    Calendar oCalLast = getCalendar(dtLast);

	    int iReturn = oCalLast.get(Calendar.YEAR) - oCalFirst.get(Calendar.YEAR);

	    if (oCalFirst.get(Calendar.MONTH) > oCalLast.get(Calendar.MONTH) || (oCalFirst.get(Calendar.MONTH) == oCalLast.get(Calendar.MONTH) && oCalFirst.get(Calendar.DATE) > oCalLast.get(Calendar.DATE))) {
	        
	    	iReturn--;
	    }
	    
	    // When dtLast is before dtFirst, the negative difference is returned as its absolute
	    // value.
	    if(iReturn < 0) {
	    	
	    	iReturn = iReturn * -1;
	    }

	    return iReturn;
	}
	
    /**
     * Counts calendar-month steps and ignores the day of the month, then returns the absolute
     * value, so argument order does not change the sign.
     */
    public static int getDiffMonths(Date dtFirst, Date dtLast) {

        Calendar oCalFirst = getCalendar(dtFirst);

        Calendar oCalLast = getCalendar(dtLast);

        // Whole years count twelve months each. For example, December 2014 to January 2015 gives 1.
        int iReturn = (oCalLast.get(Calendar.YEAR) - oCalFirst.get(Calendar.YEAR)) * 12 + oCalLast.get(Calendar.MONTH) - oCalFirst.get(Calendar.MONTH);

        if(iReturn < 0) {

        	iReturn = iReturn * -1;
        }

        return iReturn;
    }
	
	/**
	 * Uses the default locale and the default time zone, so YEAR, MONTH and DATE are read in
	 * device-local time.
	 */
	public static Calendar getCalendar(Date dtDate) {
		
	    Calendar oReturn = Calendar.getInstance(Locale.getDefault());

	    oReturn.setTime(dtDate);

	    return oReturn;
	}

	/**
	 * Plain text is wrapped in a minimal HTML document unless it already starts with <html>,
	 * checked case-insensitively. sMessage must not be null because of the toLowerCase call. The
	 * Ok button only dismisses the dialog.
	 */
	public static void showMessage(Context oContext, String sTitle, String sMessage) {
		
		StringBuilder oStringBuilder = (!sMessage.toLowerCase().startsWith("<html>")) ? new StringBuilder("<html><header></header><body>").append(sMessage).append("</body></html>") : new StringBuilder(sMessage);
		
		WebView webview = new WebView(oContext);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// The charset in the MIME type makes the WebView decode the data as UTF-8, so accented
		// text shows correctly.
		webview.loadData(oStringBuilder.toString(), "text/html; charset=utf-8", "utf-8");

		new AlertDialog.Builder(oContext).setTitle(sTitle).setView(webview).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface oDialog, int iWhich) {}
		}).show();
	}

	/**
	 * oContext must be an Activity, or the cast throws ClassCastException. A missing intent,
	 * extras or key gives false.
	 */
	public static boolean getExtraBoolean(Context oContext, String sKey) {
		
		boolean bReturn = false; 
		
		if(((Activity) oContext).getIntent() != null && ((Activity) oContext).getIntent().getExtras() != null && ((Activity) oContext).getIntent().getExtras().containsKey(sKey)) {
			
			bReturn = ((Activity) oContext).getIntent().getExtras().getBoolean(sKey);
		}

		return bReturn;
	}

	/**
	 * An absent key gives "", but a key stored with a null value returns null from
	 * Bundle.getString.
	 */
	public static String getExtraString(Context oContext, String sKey) {
		
		String sReturn = ""; 
		
		if(((Activity) oContext).getIntent() != null && ((Activity) oContext).getIntent().getExtras() != null && ((Activity) oContext).getIntent().getExtras().containsKey(sKey)) {
			
			sReturn = ((Activity) oContext).getIntent().getExtras().getString(sKey);
		}

		return sReturn;
	}

	/**
	 * An absent key gives 0.
	 */
	public static int getExtraInt(Context oContext, String sKey) {
		
		int iReturn = 0; 
		
		if(((Activity) oContext).getIntent() != null && ((Activity) oContext).getIntent().getExtras() != null && ((Activity) oContext).getIntent().getExtras().containsKey(sKey)) {
			
			iReturn = ((Activity) oContext).getIntent().getExtras().getInt(sKey);
		}

		return iReturn;
	}
	
	/**
	 * The Fragment overloads read getArguments instead of the intent and use the same defaults:
	 * false, "" (or null for a stored null) and 0.
	 */
	public static boolean getExtraBoolean(Fragment oFragment, String sKey) {
		
		boolean bReturn = false; 
		
		if(oFragment.getArguments() != null && oFragment.getArguments().containsKey(sKey)) {
			
			bReturn = oFragment.getArguments().getBoolean(sKey);
		}

		return bReturn;
	}
	
	public static String getExtraString(Fragment oFragment, String sKey) {
		
		String sReturn = ""; 
		
		if(oFragment.getArguments() != null && oFragment.getArguments().containsKey(sKey)) {
			
			sReturn = oFragment.getArguments().getString(sKey);
		}

		return sReturn;
	}
	
	public static int getExtraInt(Fragment oFragment, String sKey) {
		
		int iReturn = 0; 
		
		if(oFragment.getArguments() != null && oFragment.getArguments().containsKey(sKey)) {
			
			iReturn = oFragment.getArguments().getInt(sKey);
		}

		return iReturn;
	}
	
	/**
	 * Shows or hides the view with id incLoading in the activity. GONE also frees its layout
	 * space. A non-Activity context or a missing view is silently ignored.
	 */
	public static void showLoading(Context oContext, boolean bShow) {
		
		try {
			
			((Activity) oContext).findViewById(R.id.incLoading).setVisibility(bShow ? View.VISIBLE : View.GONE);

		} catch (Exception e) {}
	}
	
	/**
	 * Searches only the subtree of oView, so a fragment can toggle its own loading view.
	 */
	public static void showLoading(View oView, boolean bShow) {
		
		try {
			
			oView.findViewById(R.id.incLoading).setVisibility(bShow ? View.VISIBLE : View.GONE);

		} catch (Exception e) {}
	}
	
	public static void setFont(TextView oTextView, String sFont, int iSize) {
		
		setFont(oTextView, sFont, iSize, false);
	}
	
	/**
	 * Loads the typeface from assets/fonts/sFont on every call. The size is in sp, because
	 * setTextSize(float) uses scaled pixels. If loading throws, neither the typeface nor the size
	 * is applied, since both sit in the same try.
	 */
	public static void setFont(TextView oTextView, String sFont, int iSize, boolean bBold) {

		try {

			Context oContext = oTextView.getContext();

			Typeface oTypeface = Typeface.createFromAsset(oContext.getAssets(), String.format("fonts/%s", sFont));
			
			oTextView.setTypeface(oTypeface, bBold ? Typeface.BOLD : Typeface.NORMAL);

			oTextView.setTextSize(iSize);

		} catch (Exception e) {}
	}
	
	public static void setFont(Button oButton, String sFont, int iSize) {
		
		setFont(oButton, sFont, iSize, false);
	}
	
	/**
	 * Button and EditText are TextView subclasses, so these overloads behave exactly like the
	 * TextView version.
	 */
	public static void setFont(Button oButton, String sFont, int iSize, boolean bBold) {

		try {

			Context oContext = oButton.getContext();

			Typeface oTypeface = Typeface.createFromAsset(oContext.getAssets(), String.format("fonts/%s", sFont));
			
			oButton.setTypeface(oTypeface, bBold ? Typeface.BOLD : Typeface.NORMAL);

			oButton.setTextSize(iSize);

		} catch (Exception e) {}
	}
	
	public static void setFont(EditText oEditText, String sFont, int iSize) {
		
		setFont(oEditText, sFont, iSize, false);
	}
	
	public static void setFont(EditText oEditText, String sFont, int iSize, boolean bBold) {

		try {

			Context oContext = oEditText.getContext();

			Typeface oTypeface = Typeface.createFromAsset(oContext.getAssets(), String.format("fonts/%s", sFont));
			
			oEditText.setTypeface(oTypeface, bBold ? Typeface.BOLD : Typeface.NORMAL);

			oEditText.setTextSize(iSize);

		} catch (Exception e) {}
	}
	
	/**
	 * A non-null argument is returned as the same object. Only null is replaced, by a ParseFile
	 * built from null data.
	 */
	public static ParseFile getParseFileValue(ParseFile oValue) {
		
		ParseFile oReturn = new ParseFile((byte[]) null);
		
		if(oValue != null) {
			
			oReturn = oValue;
		}
		
		return oReturn;
	}
	
	/**
	 * The replacement for null is a new ParseGeoPoint at latitude 0 and longitude 0.
	 */
	public static ParseGeoPoint getParseGeoPointValue(ParseGeoPoint oValue) {
		
		ParseGeoPoint oReturn = new ParseGeoPoint();
		
		if(oValue != null) {
			
			oReturn = oValue;
		}
		
		return oReturn;
	}
	
	public static String getStringValue(String sValue) {
		
		String sReturn = "";
		
		if(sValue != null) {
			
			sReturn = sValue;
		}
		
		return sReturn;
	}

	/**
	 * intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; null gives 0.
	 */
	public static int getIntValue(Number nValue) {
		
		int iReturn = 0;
		
		if(nValue != null) {
			
			iReturn = nValue.intValue();
		}
		
		return iReturn;
	}
	
	public static double getDoubleValue(Number nValue) {
		
		double dblReturn = 0;
		
		if(nValue != null) {
			
			dblReturn = nValue.doubleValue();
		}
		
		return dblReturn;
	}
	
	public static float getFloatValue(Number nValue) {
		
		float fReturn = 0;
		
		if(nValue != null) {
			
			fReturn = nValue.floatValue();
		}
		
		return fReturn;
	}
	
	/**
	 * oView must be a ViewGroup, or the cast fails and the error is only logged. The overlay is
	 * appended as its last child.
	 */
	public static void showErrorConnection(final IconnectionError oIconnectionError, final View oView) {
	    try {
	        final ViewGroup vgContent = (ViewGroup) oView;
	        // Inflating with a null root drops the layout attributes of the XML root, which is why
	        // MATCH_PARENT params are set explicitly on the next line.
	        final RelativeLayout rlConnectionError = (RelativeLayout) LayoutInflater.from(oView.getContext()).inflate(R.layout.inc_connection_error, null);
	        
	        rlConnectionError.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        vgContent.addView(rlConnectionError);
	        
	        setFont(((TextView) rlConnectionError.findViewById(R.id.lblConnectionError)), "HoratioD Bold.TTF", 22, true);
	        ((TextView) rlConnectionError.findViewById(R.id.lblConnectionErrorInfo)).setTextSize(22);
	        
	        rlConnectionError.findViewById(R.id.btnConnectionError).setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View oView) {
	                // The overlay is removed before onClickRefresh runs, so a refresh that fails
	                // again and calls this method does not stack a second overlay on the first.
	                try {
	                    vgContent.removeView(rlConnectionError);

	                    oIconnectionError.onClickRefresh();
	                } catch (Exception oException) {
	                	Log.e("Babyzone", oException.getMessage());
	                }
	            }
	        });
	    } catch (Exception oException) {
	    	Log.e("Babyzone", oException.getMessage());
	    }
	}
	
	public static void setValueHearts(Context oContext, ImageView imgHeart1, ImageView imgHeart2, ImageView imgHeart3, ImageView imgHeart4, ImageView imgHeart5, double dblValue) {
		
		setValueHearts(oContext, imgHeart1, imgHeart2, imgHeart3, imgHeart4, imgHeart5, dblValue, false);
	}
	
	/**
	 * Rounds the rating half up and lights hearts 1..N. For example, 3.5 lights 4 hearts and 2.4
	 * lights 2; values of 5 or more light all five, and values below 0.5 light none. Unlit hearts
	 * use the highlighted off image when isDestaque is true.
	 */
	public static void setValueHearts(Context oContext, ImageView imgHeart1, ImageView imgHeart2, ImageView imgHeart3, ImageView imgHeart4, ImageView imgHeart5, double dblValue, boolean isDestaque) {
		
		try {
			
			int iValue = (int) Math.round(dblValue);

			setValueHeart(oContext, imgHeart1, iValue >= 1, isDestaque);
			setValueHeart(oContext, imgHeart2, iValue >= 2, isDestaque);
			setValueHeart(oContext, imgHeart3, iValue >= 3, isDestaque);
			setValueHeart(oContext, imgHeart4, iValue >= 4, isDestaque);
			setValueHeart(oContext, imgHeart5, iValue >= 5, isDestaque);

		} catch (Exception e) {
			Log.e("Babyzone", e.getMessage());
		}
	}
	
	@SuppressWarnings("deprecation")
	private static void setValueHeart(Context oContext, ImageView imgHeart, boolean bON, boolean bDestacado) {

		// A lit heart always uses heart_on; bDestacado only changes which off image is shown.
		imgHeart.setBackgroundDrawable(oContext.getResources().getDrawable(bON ? R.drawable.heart_on : (bDestacado ? R.drawable.heart_destacado_off : R.drawable.heart_off)));
	}
	
	/**
	 * True only when the local favorites table returns at least one row for the place's objectId.
	 * A null cursor or any exception, which is logged, gives false.
	 */
	public static boolean getIsPlaceSaved(Context oContext, Place oPlace) {
		
		boolean bReturn = false;
		
		try {
			
			DBFavorite oDBFavorite = new DBFavorite(oContext);
			
			DBCursor oCursor = oDBFavorite.getByPk(oPlace.getObjectId());
			
			if(oCursor != null && oCursor.GetCount() > 0) {
				
				bReturn = true;
				
			} else {
				
				bReturn = false;
			}
			
		
		} catch (Exception e) {
			Log.e("Babyzone", e.getMessage());
		}
		
		return bReturn;
	}

	/**
	 * The CLOSE_ALL broadcast is sent before SplashActivity is started from the given context.
	 */
	public static void reboot(ContextWrapper oContextWrapper) {
		Intent intent = new Intent("CLOSE_ALL");
		oContextWrapper.sendBroadcast(intent);
		oContextWrapper.startActivity(new Intent(oContextWrapper, SplashActivity.class));
	}
	
	/**
	 * Ok calls ParseUser.logOut and reports true through loginResult, or false if logOut threw.
	 * Cancel only closes the dialog and never calls the callback.
	 */
	public static void showWarningLogout(final Context oContext, final Ilogin oLogin) {
		
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(oContext);
		oBuilder.setTitle(oContext.getString(R.string.app_name)).setMessage(oContext.getString(R.string.btnLogoutMessage));
		
		oBuilder.setPositiveButton(oContext.getString(R.string.btnLogoutOk), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				boolean bLoggedOut = false;
				
				try {
					
					ParseUser.logOut();
					bLoggedOut = true;
					
				} catch (Exception e) {}
				
				oLogin.loginResult(bLoggedOut);
			}
		});
		oBuilder.setNegativeButton(oContext.getString(R.string.btnLogoutCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface oDialog, int iWhich) {}
		});
		
		oBuilder.show();
	}

	/**
	 * Builds the current user's description from the local children table. The current Parse user
	 * must be non-null and a User. The cursor is read without moving it first, so this relies on
	 * getAll returning it on the first row.
	 */
	public static String updateChildUserDescription(Context oContext) {
		
		final User oUser = (User) ParseUser.getCurrentUser();
		
		final DBCursor oCursor = new DBChild(oContext).getAll();
		
		String sDescription;
		
		if(oCursor.GetCount() == 0) {
			
			sDescription = "Ainda não tem filhos";
			
		} else {
			
			// getGender true selects the "Mãe de " prefix and false selects "Pai de ".
			if(oUser.getGender()) {
				
				sDescription = "Mãe de ";
				
			} else {
				
				sDescription = "Pai de ";
			}

			if(oCursor.GetCount() == 1) {

				// The birthday column holds milliseconds as text and is parsed through Double, so
				// "1.4E12" becomes 1400000000000. The age is given without the "de idade" suffix.
				sDescription += oCursor.GetString("name") + " " + Utils.getChildAge((long) Double.parseDouble(oCursor.GetString("birthday")), false);

			} else {

				int countMeninos = 0;
				int countMeninas = 0;
				
				do {

					// A gender value of 1 counts as a girl; any other value counts as a boy.
					if(oCursor.GetInt("gender") == 1) {

						countMeninas++;

					} else {

						countMeninos++;
					}

				} while(oCursor.MoveToNext());
				
				if(countMeninas > 0 && countMeninos > 0) {

					// Each word takes an "s" only when its count is above one, so two girls and
					// one boy give "2 meninas e 1 menino".
					sDescription += countMeninas + " menina" + (countMeninas > 1 ? "s" : "") + " e " + countMeninos + " menino" + (countMeninos > 1 ? "s" : "");

				} else if(countMeninas > 0) {

					sDescription += countMeninas + " menina" + (countMeninas > 1 ? "s" : "");

				} else if(countMeninos > 0) {

					sDescription += countMeninos + " menino" + (countMeninos > 1 ? "s" : "");
				}
			}
		}
		
		return sDescription;
		
	}
	
	/**
	 * Divides the elapsed milliseconds by 3.15576e10, the milliseconds in 365.25 days, to get
	 * fractional years. From one year up, only whole years are shown; below that, the months are
	 * the truncated fraction times 12. So 1.5 years gives "1 ano" and 0.3 years gives "3 meses".
	 */
	public static String getChildAge(long dateInMS, boolean bHasLblIdade) {
		
		double years = (Calendar.getInstance().getTimeInMillis() - dateInMS) / 3.15576e+10;
		
	    int yy = (int) years;

	    int mm = (int) ((years- yy) * 12);
	    String sResponse;
	    
	    if (yy == 0) {
	    	
	    	if (mm == 0) {
	    		
	    		sResponse = "pelo menos um mês";
	    		// The under-a-month text never gets the "de idade" suffix, even when bHasLblIdade
	    		// is true.
	    		bHasLblIdade = false;
	    		
	    	} else {
	    		
	    		sResponse = mm + ((mm == 1) ? " mes" : " meses");
	    	}
	    	
	    } else {
	    	
	    	sResponse = yy + ((yy == 1) ? " ano" : " anos");
	    }
	    
	    if (bHasLblIdade) {
	    	
	    	sResponse = sResponse + " de idade";
	    }
	    return sResponse;
	}

	/**
	 * Fetches a Foursquare venue in the background; the Future gives its "venue" object, null
	 * for an unknown venue, or the failure of the call.
	 */
	public static Future<JsonObject> getPlaceById(final Activity oActivity, View oView, final String sId) {
		// Runs on a pool thread; oActivity is used only to read the API base URL string. A non-200
		// status returns null. Network errors or an unexpected JSON shape reach the caller as an
		// ExecutionException from Future.get.
		FutureTask<JsonObject> oTask = new FutureTask<JsonObject>(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				// sId is URL-encoded before it is placed in the path. The client id, secret and
				// API version come from Constants, and locale=pt asks for Portuguese text.
				HttpURLConnection oConnection = (HttpURLConnection) new URL(String.format("%s/v2/venues/%s?client_id=%s&client_secret=%s&v=%s&locale=pt",
						oActivity.getString(R.string.foursquare_api_url), URLEncoder.encode(sId, "utf8"), Constants.Foursquare.FOUR_SQUARE_CLIENT_ID,
						Constants.Foursquare.FOUR_SQUARE_CLIENT_SECRET, Constants.Foursquare.FOUR_SQUARE_API_VERSION)).openConnection();
				try {
					if (oConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
					return new JsonParser().parse(convertStreamToString(oConnection.getInputStream())).getAsJsonObject()
							.getAsJsonObject("response").getAsJsonObject("venue");
				} finally {
					// The finally block disconnects on the null return, on a successful parse and
					// when an exception is thrown.
					oConnection.disconnect();
				}
			}
		});
		// The task runs on AsyncTask's shared pool, and calling get on the returned Future blocks
		// until the request finishes.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(oTask);
		return oTask;
	}

	/**
	 * Decodes default_cell and masks it into the rounded 300x281 card shape. If decoding yields
	 * null, the drawable is built around a null bitmap.
	 */
	public static Drawable getStubImage(Resources res) {
		
		Bitmap bmReturn = getPlaceBitmap(BitmapFactory.decodeResource(res, R.drawable.default_cell));
		return new BitmapDrawable(res, bmReturn);
	}
}
