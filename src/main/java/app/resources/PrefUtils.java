package app.resources;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.application.MainApp;
import com.ixlefen.network.JsonMapper;
import com.pelvitix.setting.fragments.template.TemplateInfo;

import json.JsonException;

import app.log.DebugLog;
import app.ui.colordrawable.StateColorDrawable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** res 래퍼, ui 보조 , sharedpref, etc  */

public class PrefUtils {

	public static String getStringRes(Context context, String name) {
		int resourceId = getIdentifier2(context, name, "string");
		if (resourceId==0) {
			throw new IllegalAccessError("res not found : " + name);
		}
		return context.getString(resourceId);
	}

	public static float getDimension2(Context context, Context systemContext, String name){
		ResourceRef ref = PrefUtils.makeRef(context, systemContext, name, "dimen");
		return ref.getContext().getResources().getDimension(ref.getResId());
	}

	public static float getFraction2(Context context, Context systemContext, String name){
		ResourceRef ref = PrefUtils.makeRef(context, systemContext, name, "fraction");
		return ref.getContext().getResources().getFraction(ref.getResId(), 1, 1);
	}

	public static int getIdentifier2(Context context, String name, String type) {
		if (context == null)
			return 0;
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static Uri getResourceUri(Context context, String resourceName, String resfFolder) {
		int id = getIdentifier2(context, resourceName, resfFolder);
		if (id == 0) {
			return null;
		}
		return
				new Uri.Builder()
						.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
						.authority(context.getPackageName())
						.appendPath(resfFolder)
						.appendPath(Integer.toString(id))
						.build();
	}

	public static com.pelvitix.setting.fragments.template.TemplateInfo loadKbSetting(Context context) {
		if (context == null) {
			return null;
		}

		com.pelvitix.setting.fragments.template.TemplateInfo result = null;
		try{
			int id = getIdentifier2(context, "kb_setting", "raw");
			if(id == 0){
				return null;
			}

			InputStream is = context.getResources().openRawResource(id);
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);

			try {
				result = JsonMapper.getClient().fromJson(br, TemplateInfo.class);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			is.close();
			ir.close();
			br.close();
		}catch(Exception e){
			DebugLog.warn(context.getPackageName() + " " + e.toString());
		}
		return result;
	}

	public static class ResourceRef {
		public Context context;
		public int resId;
		public boolean isResolved = false;

		public ResourceRef(Context context, int resId) {
			this.context = context;
			this.resId = resId;
		}

		public int getResId() {
			return resId;
		}

		public Context getContext() {
			return context;
		}
	}

	public static ResourceRef resolveRef(Context context, Context systemContext, String localResName, String globalResName, String resfolder) {
		int id = getIdentifier2(context, localResName, resfolder);

		ResourceRef ref;
		if (id != 0){
			// the main thread reuses one shared instance
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ref = mainThreadRef;
			} else {
				ref = new ResourceRef(null, 0);
			}

			ref.context = context;
			ref.resId = id;
			ref.isResolved = true;
		} else {
			ref = PrefUtils.makeRef(context, systemContext, globalResName, resfolder);
		}

		return ref;
	}

	public static int getColor(Context context, Context systemContext, String localResName, String globalResName) {
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "color");

		try {
			return ContextCompat.getColor(ref.context, ref.resId);
		} catch (Resources.NotFoundException e) {
			return 0;
		}
	}

	public static ColorStateList getColorStateList(Context context, Context systemContext, String localResName, String globalResName) {
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "color");

		try {
			return ContextCompat.getColorStateList(ref.context, ref.resId);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static String getStringValue(Context context, Context systemContext, String localResName, String globalResName) {
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "string");

		return ref.context.getResources().getString(ref.resId);
	}

	public static float getDimensionValue(Context context, Context systemContext, String localResName, String globalResName) {
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "dimen");

		try {
			return ref.context.getResources().getDimension(ref.resId);
		} catch (Resources.NotFoundException e) {
			return getDimension2(systemContext, systemContext, globalResName);
		}
	}

	public static float getFractionValue(Context context, Context systemContext, String localResName, String globalResName){
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "fraction");

		try {
			return ref.context.getResources().getFraction(ref.resId, 1, 1);
		} catch (Resources.NotFoundException e) {
			return getFraction2(systemContext, systemContext, globalResName);
		}

	}

	public static int getIntegerValue(Context context, Context systemContext, String localResName, String globalResName){
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "integer");

		try {
			return ref.context.getResources().getInteger(ref.resId);
		} catch (Resources.NotFoundException e) {
			return 0;
		}
	}

	public static boolean getBooleanValue(Context context, Context systemContext, String localResName, String globalResName) {
		ResourceRef ref = resolveRef(context, systemContext, localResName, globalResName, "bool");

		try {
			return ref.context.getResources().getBoolean(ref.resId);
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	public static ResourceRef makeRef(Context context, Context systemContext, String key, String resourceType){
		int id = getIdentifier2(context, key, resourceType);

		return 	(id != 0) ? new ResourceRef(context, id):
						new ResourceRef(systemContext, getIdentifier2(systemContext, key, resourceType));
	}

	public static Drawable getDrawable(Context context, String name) {
		int resourceId = getIdentifier2(context, name, "drawable");
		if (resourceId == 0) {
			throw new IllegalAccessError("res not found : " + name);
		}
		return ContextCompat.getDrawable(context, resourceId);
	}

	public static int getShortSide(Context context) {

		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();

		if(Configuration.ORIENTATION_PORTRAIT == r.getConfiguration().orientation) {
			return ((dm.heightPixels > dm.widthPixels) ? (dm.widthPixels) : (dm.heightPixels));
		} else if(Configuration.ORIENTATION_LANDSCAPE == r.getConfiguration().orientation) {
			return ((dm.widthPixels > dm.heightPixels) ? (dm.heightPixels) : (dm.widthPixels));
		} else {
			return dm.widthPixels;
		}
	}

	public static int getLongSide(Context context) {
		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();

		if(Configuration.ORIENTATION_PORTRAIT == r.getConfiguration().orientation) {
			return ((dm.heightPixels > dm.widthPixels) ? (dm.heightPixels) : (dm.widthPixels));
		} else if(Configuration.ORIENTATION_LANDSCAPE == r.getConfiguration().orientation) {
			return ((dm.widthPixels > dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels));
		} else {
			return dm.heightPixels;
		}
	}

	//prefs------------------------------------------------------------------------------------
	private static SharedPreferences preferences;
	private static SharedPreferences getPrefs(Context context){
		if(context == null){
			return null;
		}

		if (preferences == null) {
			synchronized (android.content.SharedPreferences.class) {
				if (preferences == null) {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
				}
			}
		}
		return preferences;
	}

	public static void removePref(String key) {
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return;
		}

		prefs.edit().remove(key).apply();
	}

	public static void setIntPref(String key, int value){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return;
		}

		prefs.edit().putInt(key, value).apply();
	}

	public static void setFloatPref(String key, float value){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return;
		}

		prefs.edit().putFloat(key, value).apply();
	}

	public static void setLongPref(String key, long value){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return;
		}

		prefs.edit().putLong(key, value).apply();
	}

	public static void setStringPref(String key, String value){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return;
		}

		prefs.edit().putString(key, value).apply();
	}

	public static void setBooleanPref(String key, boolean value){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return;
		}

		prefs.edit().putBoolean(key, value).apply();
	}

	public static int getIntPref(String key, int defValue){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return defValue;
		}

		return prefs.getInt(key, defValue);
	}

	public static float getFloatPref(String key, float defValue) {
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if (prefs == null) {
			return defValue;
		}

		return prefs.getFloat(key, defValue);
	}

	public static long getLongPref(String key, long defValue) {
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if (prefs == null) {
			return defValue;
		}
		return prefs.getLong(key, defValue);
	}

	public static String getStringPref(String key, String defValue){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return defValue;
		}
		return prefs.getString(key, defValue);
	}

	public static Boolean getBooleanPref(String key, Boolean defValue){
		SharedPreferences prefs = getPrefs(MainApp.getContext());
		if(prefs == null){
			return defValue;
		}
		return prefs.getBoolean(key, defValue);
	}

	public static void removeViewsWithId(ViewGroup vg, int id) {
		List<View> found = new LinkedList<>();

		for (int i = 0; i < vg.getChildCount(); ++i) {
			View v = vg.getChildAt(i);
			if (v.getId() == id) {
				found.add(v);
			}
		}
		for (View v : found) {
			vg.removeView(v);
		}
	}

	//anim, drawable-------------------------------------------------------------------------
	public static StateListDrawable tintStateDrawable(Context context, Drawable orig, ColorStateList tint) {
		StateColorDrawable drawable = new StateColorDrawable();

		drawable.addStateWithFilter(PrefUtils.STATE_CHECKED, orig, new PorterDuffColorFilter(tint.getColorForState(PrefUtils.STATE_CHECKED, Color.WHITE), PorterDuff.Mode.MULTIPLY));
		drawable.addStateWithFilter(PrefUtils.STATE_PRESSED_ENABLED, orig, new PorterDuffColorFilter(tint.getColorForState(PrefUtils.STATE_PRESSED_ENABLED, Color.WHITE), PorterDuff.Mode.MULTIPLY));
		drawable.addStateWithFilter(PrefUtils.STATE_SELECTED, orig, new PorterDuffColorFilter(tint.getColorForState(PrefUtils.STATE_SELECTED, Color.WHITE), PorterDuff.Mode.MULTIPLY));
		drawable.addStateWithFilter(PrefUtils.STATE_NONE, orig, new PorterDuffColorFilter(tint.getColorForState(PrefUtils.STATE_NONE, Color.WHITE), PorterDuff.Mode.MULTIPLY));

		return drawable;
	}

	public static ObjectAnimator withStartDelay(ObjectAnimator o, long delay){
		o.setStartDelay(delay);
		return o;
	}

	/**
	 * Splits str at each split char; a separator at the very end adds no empty entry.
	 * @param str = target
	 * @param split = separator char
	 * @return the parts
	 */

	public static  String[] splitString(String str, char split) {
		int start = 0;
		int cnt = 1;

		for(int i = 0; i < str.length(); i++) {
			if(split == str.charAt(i)) {
				if(i != (str.length() - 1))
					cnt++;
			}
		}

		String[] result = new String[cnt];

		int index = 0;
		while (true) {
			int foundline = str.indexOf(split, start);
			if(foundline == -1) {
				break;
			}
			result[index] = str.substring(start, foundline);
			start = foundline + 1;
			index++;
		}

		if(index <= result.length - 1) {
			result[index] = str.substring(start);
		}

		return result;
	}

	/**
	 * Interpolates each ARGB channel separately.
	 */

	public static class ColorEvaluator implements TypeEvaluator {
		public ColorEvaluator(){
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			int startInt = (Integer) startValue;
			int startA = (startInt >> 24) & 0xff;
			int startR = (startInt >> 16) & 0xff;
			int startG = (startInt >> 8) & 0xff;
			int startB = startInt & 0xff;

			int endInt = (Integer) endValue;
			int endA = (endInt >> 24) & 0xff;
			int endR = (endInt >> 16) & 0xff;
			int endG = (endInt >> 8) & 0xff;
			int endB = endInt & 0xff;

			return (startA + (int)(fraction * (endA - startA))) << 24 |
					(startR + (int)(fraction * (endR - startR))) << 16 |
					(startG + (int)(fraction * (endG - startG))) << 8 |
					(startB + (int)(fraction * (endB - startB)));
		}

		private static final ColorEvaluator instance = new ColorEvaluator();

		public static ColorEvaluator getInstance() {
			return instance;
		}
	}

	public static ObjectAnimator animateInt(Object target, String property, int... values) {
		ObjectAnimator animator = ObjectAnimator.ofInt(target, property, values);
		animator.setEvaluator(ColorEvaluator.getInstance());
		return animator;
	}

	//image------------------------------------------------------------------------------------
	public static int[] getImageOffset(ImageView v, Boolean padding){
		int[] val = new int[]{0, 0};
		Matrix matrix = v.getImageMatrix();

		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		val[0] = (int)matrixValues[Matrix.MTRANS_Y];
		val[1] = (int)matrixValues[Matrix.MTRANS_X];

		if(padding){
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			int paddingTop = v.getPaddingTop();
			int paddingLeft = v.getPaddingLeft();

			val[0] += param.topMargin + paddingTop;
			val[1] += param.leftMargin + paddingLeft;
		}
		return val;
	}

	public static byte[] inflate(InputStream is){
		InflaterInputStream iis = new InflaterInputStream(is);

		ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
		try {
			byte[] buf = new byte[1024];

			// each read asks for at most as many bytes as the previous read returned
			int cnt = 1024;
			while ((cnt = iis.read(buf, 0 , cnt)) > 0) {
				bao.write(buf, 0, cnt);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				iis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bao.toByteArray();
	}

	public static byte[] decrypt(byte[] key, byte[] iv, byte[] in) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key secretKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		return cipher.doFinal(in);
	}

	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		while (true) {
			int readed = is.read(buffer);

			if(-1 == readed) {
				break;
			}
			bao.write(buffer, 0, readed);
		}
		return bao.toByteArray();
	}

	static ResourceRef mainThreadRef = new ResourceRef(null, 0);

	public static int[] STATE_NONE = new int[]{};
	public static int[] STATE_PRESSED_ENABLED = new int[] {	android.R.attr.state_pressed, android.R.attr.state_enabled };
	public static int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	public static int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };
	public static int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };
	public static int[] STATE_DISABLED = new int[] { -android.R.attr.state_enabled };
	public static int[] STATE_ENABLED = new int[] { android.R.attr.state_enabled };
	public static int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };
	public static int[] STATE_ACTIVE = new int[] { android.R.attr.state_activated };

	//convert-------------------------------------------------------------------------------------
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(displayMetrics.density * dp);
	}

	public static float dpToPxFloat(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.density * dp;
	}

	public static int pxToSp(Context context, float px) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / fontScale + 0.5f);
	}

	public static String stripNonAscii(String in) {
		if(TextUtils.isEmpty(in)) {
			return "";
		}
		return in.replaceAll("[^\\u0000-\\u007F]", " ").trim();
	}

	//etc-------------------------------------------------------------------------------------
	public static boolean isMainProcess(Context context){
		String pkgName = "";
		int pid = android.os.Process.myPid();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null){
			return false;
		}

		List<ActivityManager.RunningAppProcessInfo> listInfo = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo info : listInfo){
			if(info.pid == pid){
				pkgName = info.processName;
				break;
			}
		}
		return TextUtils.equals(pkgName, context.getPackageName());
	}


	public static int compareInts(int lhs, int rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	public static int compareLongs(long lhs, long rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	/** Scale that fits height into maxHeight first, then width into maxWidth. */
	public static float computeScale(int width, int height, int maxWidth, int maxHeight) {
		float scale = 1.0f;

		if (height > maxHeight) {
			scale = maxHeight / (height * 1.0f);
		}

		float scaledWidth = width * scale;
		float max = maxWidth;
		return scaledWidth > max ? scale * (max / scaledWidth) : scale;
	}
}
