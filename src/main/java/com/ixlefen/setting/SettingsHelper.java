/*
 * Reads and writes keyboard appearance settings held in preferences: emoji style and theme keys,
 * the user typeface, keyboard height and left, right and bottom padding. Style and theme keys take
 * the form "package:name", built by qualifyStyleName and split by stripPackagePrefix. Typefaces
 * come from a package's assets or an absolute file. Each one is cached under a key that includes a
 * size-based fingerprint. Height and paddings each keep a portrait and a landscape slot in static
 * fields, chosen by the current orientation. These slots are filled lazily from preferences and
 * updated along with the preference by every setter.
 */
package com.ixlefen.setting;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.valvania.ThemeEnvironment;
import app.resources.AppStoreHelper;
import app.resources.PrefUtils;
import app.theme.ThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class SettingsHelper {
	/**
	 * Keyed by package, path and fingerprint; every read and write is guarded by synchronizing on
	 * the map itself.
	 */
	private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	/**
	 * Zero or below means "not read yet"; getKeyboardHeight then loads it from preferences.
	 */
	private static float heightPortrait = 0;
	private static float heightLandscape = 0;
	/**
	 * -1 marks the padding slots as not loaded; any negative cached value makes the next getter
	 * call re-read the preference.
	 */
	private static int paddingLeftPortrait = -1;
	private static int paddingLeftLandscape = -1;
	private static int paddingRightPortrait = -1;
	private static int paddingRightLandscape = -1;
	private static int paddingBottomPortrait = -1;
	private static int paddingBottomLandscape = -1;

	public static String getEmojiStyleKey(Context context) {
		// Falls back to the current style qualified with this package when no preference is
		// stored.
		return PrefUtils.getStringPref("KEY_EMOJISTYLE", getCurrentEmojiStyle(context));
	}

	public static String getCurrentEmojiStyle(Context context) {
		return qualifyStyleName(context, ThemeEnvironment.getDefault().getResourcePrefix());
	}

	public static String qualifyStyleName(final Context context, final String styleName) {
		return context.getPackageName() + ":" + styleName;
	}

	/**
	 * True only for a non-empty name starting with this package name plus ":", e.g. "pkg:dark"
	 * inside package "pkg".
	 */
	public static boolean isQualifiedStyleName(final Context context, final String styleName) {
		if(TextUtils.isEmpty(styleName)) return false;
		if(styleName.startsWith(context.getPackageName() + ":"))
			return true;
		return false;
	}

	/**
	 * Returns everything after the first colon, so "pkg:dark" gives "dark"; null, empty or
	 * colon-free input gives "".
	 */
	public static String stripPackagePrefix(final String styleName) {
		if(TextUtils.isEmpty(styleName)) return "";
		final int index = styleName.indexOf(":");
		if(index < 0) return "";
		return styleName.substring(index+1);
	}

	public static String getThemeKey(Context context) {
		return PrefUtils.getStringPref("KEY_THEME",
				context.getPackageName() + ":"+ ThemeEnvironment.getDefault().getSuffix());
	}

	public static Typeface getTypeface(Context context) {
		final String path = PrefUtils.getStringPref("KEY_TYPE_FACE", "");
		if (TextUtils.isEmpty(path))
			return null;
		// A typeface already held by ThemeManager for this exact path wins over loading.
		Typeface typeface = ThemeManager.TYPEFACES.get(path);
		if (typeface != null)
			return typeface;
		// Either "package:assetPath" or an absolute file path
		final int index = path.indexOf(":");
		// The colon test runs before the slash test, so a path containing ":" is always split. For
		// example "pkg:fonts/a.ttf" gives package "pkg" and asset "fonts/a.ttf", loaded through
		// that package's context.
		if (index!=-1) {
			final String packageName =  path.substring(0, index);
			final String fontPath =  path.substring(index+1);
			Context c = AppStoreHelper.getPackageContext(context, packageName);
			return loadTypeface(c, fontPath);
		} else if (path.charAt(0) == '/') {
			return loadTypeface(context, path);
		} else {
			// A path with no colon and no leading slash is not loadable here.
			return null;
		}
	}

	/**
	 * Loads a typeface from an absolute file when the path starts with '/', otherwise from the
	 * context's assets. The result is cached so a file whose size changes gets a new key. Returns
	 * null for a null context, an empty path, a zero fingerprint or a failed load.
	 */
	public static Typeface loadTypeface(Context context, String path) {
		if (context == null)
			return null;
		if (TextUtils.isEmpty(path))
			return null;
		final long fp = getAssetFingerprint(context, path);
		if (fp == 0)
			return null;
		final String key = context.getPackageName() + ":" + path + "-"+fp;
		Typeface typeface;
		synchronized (typefaceCache) {
			typeface = typefaceCache.get(key);
		}
		// Creation happens outside the lock, so two threads may both build the same typeface; the
		// later put replaces the earlier entry.
		if (typeface == null) {
			try {
				if (path.charAt(0) == '/') {
					typeface = Typeface.createFromFile(path);
				} else {
					typeface = Typeface.createFromAsset(context.getAssets(), path);
				}
				if (typeface != null) {
					synchronized (typefaceCache) {
						typefaceCache.put(key, typeface);
					}
				}
			} catch (Exception e) {
			}
		}
		return typeface;
	}

	// Cheap fingerprint from package, path and size; 0 when the file is missing or empty
	public static long getAssetFingerprint(Context context, String path) {
		if (context == null)
			return 0;
		if (TextUtils.isEmpty(path))
			return 0;
		int size = 0;
		if (path.charAt(0) == '/') {
			// For files, the size is File.length() cast to int.
			size = (int) new File(path).length();
		} else {
			InputStream in = null;
			try {
				in = context.getAssets().open(path);
				// For assets, the size is whatever available() reports on the freshly opened
				// stream.
				size = in.available();
			} catch (Exception e) {
				size = 0;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (size == 0)
			return  0;
		// With package "pkg", path "f.ttf" and size 1200, the hashed string is "pkg-f.ttf-1200";
		// its int hash is widened to long.
		final String key = context.getPackageName() + "-" + path + "-"+ size;
		return key.hashCode();
	}

	/**
	 * Reads the whole file or asset through a CRC32-checked stream and returns the checksum value.
	 * Any exception during reading returns 0, and the stream is closed in every case.
	 */
	public static long computeCrc32(Context ctx, final String path) {

		InputStream in = null;
		try {

			if(path.charAt(0) == '/')
			{
			    in = new FileInputStream(path);
			}
			else
			{
				final AssetManager amgr = ctx.getAssets();
				try {
					in = amgr.open(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		    final CheckedInputStream cis = new CheckedInputStream(in, new CRC32());
			final byte[] buf = new byte[128];
			// The loop only drains the stream; the checksum accumulates as a side effect of each
			// read.
			while(cis.read(buf) >= 0) {
			}
			return cis.getChecksum().getValue();
		} catch (Exception e) {
		} finally {
			if(in != null)	{

				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the height factor for the current orientation, 1.0 for a null context. The first
	 * call per orientation reads the preference, defaulting to 1.0. A stored value of zero or
	 * below is replaced by 1.0 and written back through setKeyboardHeight.
	 */
	public static float getKeyboardHeight(Context context) {
		if (context == null)
			return 1.0f;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (heightPortrait <= 0)
			{
				heightPortrait = PrefUtils.getFloatPref(
						"KEY_KB_CUSTOMIZE_HEIGHT", 1.0f);
				if (heightPortrait <= 0)
				{
					heightPortrait = 1.0f;
					setKeyboardHeight(context, heightPortrait);
				}
				return heightPortrait;
			}
			return heightPortrait;
		} else {
			if (heightLandscape <= 0)
			{
				heightLandscape = PrefUtils.getFloatPref(
						"KEY_KB_CUSTOMIZE_HEIGHT_LAND", 1.0f);
				if (heightLandscape  <= 0)
				{
					heightLandscape = 1.0f;
					setKeyboardHeight(context, heightLandscape);
				}
				return heightLandscape;
			}
			return heightLandscape;
		}
	}

	public static void setKeyboardHeight(Context context, float height) {
		// Non-positive heights are ignored so the cached slot never holds an invalid value after
		// loading.
		if (height <= 0)
			return;
		// Any orientation other than portrait writes the landscape slot and key.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			heightPortrait = height;
			PrefUtils.setFloatPref(
					"KEY_KB_CUSTOMIZE_HEIGHT", height);
		} else {
			heightLandscape = height;
			PrefUtils.setFloatPref(
					"KEY_KB_CUSTOMIZE_HEIGHT_LAND", height);
		}
	}

	/**
	 * The first call per orientation reads the preference, defaulting to 0, and caches it; later
	 * calls return the cached value without touching preferences.
	 */
	public static int getPaddingLeft(Context context) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (paddingLeftPortrait < 0)
				return paddingLeftPortrait = PrefUtils.getIntPref(
					"KEY_KB_CUSTOMIZE_PADDING_LEFT", 0);
			return paddingLeftPortrait;
		} else {
			if (paddingLeftLandscape < 0)
				return paddingLeftLandscape = PrefUtils.getIntPref(
					"KEY_KB_CUSTOMIZE_PADDING_LEFT_LAND", 0);
			return paddingLeftLandscape;
		}
	}
	/**
	 * Updates the cache and the preference together so later getter calls see the new value
	 * without a re-read.
	 */
	public static void setPaddingLeft(Context context, int value) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			paddingLeftPortrait = value;
			PrefUtils.setIntPref("KEY_KB_CUSTOMIZE_PADDING_LEFT",  value);
		} else {
			paddingLeftLandscape = value;
			PrefUtils.setIntPref("KEY_KB_CUSTOMIZE_PADDING_LEFT_LAND",  value);
		}
	}

	/**
	 * Same lazy per-orientation caching as getPaddingLeft, using the right-padding keys.
	 */
	public static int getPaddingRight(Context context) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (paddingRightPortrait < 0)
				return paddingRightPortrait = PrefUtils.getIntPref(
					"KEY_KB_CUSTOMIZE_PADDING_RIGHT", 0);
			return paddingRightPortrait;
		}
		else
		{
			if (paddingRightLandscape < 0)
				return paddingRightLandscape = PrefUtils.getIntPref(
					"KEY_KB_CUSTOMIZE_PADDING_RIGHT_LAND", 0);
			return paddingRightLandscape;
		}
	}
	public static void setPaddingRight(Context context, int value) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			paddingRightPortrait = value;
			PrefUtils.setIntPref("KEY_KB_CUSTOMIZE_PADDING_RIGHT", value);
		} else {
			paddingRightLandscape = value;
			PrefUtils.setIntPref("KEY_KB_CUSTOMIZE_PADDING_RIGHT_LAND",  value);
		}
	}

	/**
	 * Same lazy per-orientation caching as getPaddingLeft, using the bottom-padding keys.
	 */
	public static int getPaddingBottom(Context context) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (paddingBottomPortrait < 0)
				return paddingBottomPortrait = PrefUtils.getIntPref(
					"KEY_KB_CUSTOMIZE_PADDING_BOTTOM", 0);
			return paddingBottomPortrait;
		}
		else
		{
			if (paddingBottomLandscape < 0)
				return paddingBottomLandscape = PrefUtils.getIntPref(
					"KEY_KB_CUSTOMIZE_PADDING_BOTTOM_LAND", 0);
			return paddingBottomLandscape;
		}
	}

	public static void setPaddingBottom(Context context, int value) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			paddingBottomPortrait = value;
			PrefUtils.setIntPref("KEY_KB_CUSTOMIZE_PADDING_BOTTOM", value);
		} else {
			paddingBottomLandscape = value;
			PrefUtils.setIntPref("KEY_KB_CUSTOMIZE_PADDING_BOTTOM_LAND", value);
		}
	}

}
