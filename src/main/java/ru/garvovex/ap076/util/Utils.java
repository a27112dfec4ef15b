/*
 * Stand-alone static helpers for dp/sp/pixel conversion, soft-keyboard detection, number and date
 * formatting and parsing, and a connectivity check. Keyboard detection chains three of them: the
 * subscription's layout listener calls isKeyboardOpened, which measures the hidden part of the
 * window and converts it with convertPixelsToDp. Date methods build a new SimpleDateFormat on
 * every call and use the default locale and time zone.
 */
package ru.garvovex.ap076.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	/**
	 * Milliseconds per second, minute (60·1000), hour (60·60·1000) and day (24·60·60·1000); the
	 * fields are public and non-final.
	 */
	public static long SecondInMillis = 1000;
	public static long MinuteInMillis = 60000;
	public static long HourInMillis = 3600000;
	public static long DayInMillis = 86400000;

	public interface KeyboardChangeListener {
		void onKeyboardStatusChange(boolean status);
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Because the user's font scale is included, 14 sp at density 3 and font scale 1.15 becomes 14
	 * × 3.45 = 48.3 px.
	 */
	public static float convertSpToPixel(float sp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// scaledDensity is already a scale factor relative to 160 dpi
		return sp * metrics.scaledDensity;
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * The listener is never removed and runs on every layout pass. While the keyboard is open, it
	 * reports true on each pass; it reports false only once, on the pass where the keyboard is
	 * found closed after being open, tracked by the per-subscription flag.
	 */
	public static void subscribeOnKeyboardStatusChange(Activity activity, final KeyboardChangeListener listener) {
		final View activityRootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean isKeyboardOpened;

			@Override
			public void onGlobalLayout() {
				if (Utils.isKeyboardOpened(activityRootView)) {
					isKeyboardOpened = true;
					listener.onKeyboardStatusChange(true);
				} else if (isKeyboardOpened) {
					isKeyboardOpened = false;
					listener.onKeyboardStatusChange(false);
				}
			}
		});
	}

	public static boolean isKeyboardOpened(View rootView) {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		// Full root height minus the visible frame height, in dp, above 100 counts as open.
		// Example at 480 dpi: 2400 px root and 1500 px visible gives 900 px = 300 dp, so open; a
		// status bar alone stays under the threshold.
		return convertPixelsToDp(rootView.getRootView().getHeight() - (r.bottom - r.top), rootView.getContext()) > 100;
	}

	public static String getRubChar() {
		// fromHtml turns the numeric character reference into its character, keeping the leading
		// space; on LOLLIPOP and older, a single-letter fallback without a space is returned
		// instead.
		String rubStr = String.valueOf(Html.fromHtml(" &#x20bd"));
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) rubStr = "Р";
		return rubStr;
	}

	/**
	 * Builds a mask of "0." plus one '#' per decimal, so trailing zeros are dropped: 2.50 with 2
	 * decimals gives "2.5", 3.0 gives "3" and 0.5 gives "0.5". A locale comma separator is replaced
	 * by '.'.
	 */
	public static String toDecimal(float amount, int decimals) {
		String mask = decimals > 0 ? "0." : "0";
		for (int i = 0; i < decimals; i++) mask += "#";
		// DecimalFormat rounds half-even, so 0.125 with 2 decimals gives "0.12", and the mask has
		// no grouping, so 12345.5 gives "12345.5".
		DecimalFormat df = new DecimalFormat(mask);
		String result = df.format(amount);
		result = result.replace(",", ".");
		return result;
	}

	/**
	 * Accepts an optional sign and values within int range only, so "2147483648", "1.5" and " 7"
	 * return false; null returns false as well.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * Float.parseFloat also accepts surrounding whitespace, "NaN", "Infinity", "1e3" and a
	 * trailing "f" such as "2f"; null throws NullPointerException, which is caught here.
	 */
	public static boolean isFloat(String input) {
		try {
			Float.parseFloat(input);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * Uses dots ("dd.MM.yyyy") and returns "xx" if formatting throws, whereas
	 * timestampToDate(long) uses dashes and catches nothing.
	 */
	public static String getDate(long timestamp) {
		try {
			DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			return sdf.format(new Date(timestamp));
		} catch (Exception e) {
			return "xx";
		}
	}

	public static String timestampToDate(long timestamp) {
		return timestampToDate(timestamp, "dd-MM-yyyy");
	}

	public static String dateToString(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Only ParseException is caught, so a null string throws. SimpleDateFormat is lenient by
	 * default, so an out-of-range day such as 32 rolls into the next month instead of failing.
	 */
	public static Date stringToDate(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String timestampToDate(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String date = sdf.format(new Date(timestamp));
		// Every call also prints the formatted date to standard output.
		System.out.println(date);
		return date;
	}

	/**
	 * Checks Wi-Fi, then mobile, then the active network, and returns true as soon as any of them
	 * reports connected; this shows a link is up, not that a server can be reached.
	 */
	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}
}
