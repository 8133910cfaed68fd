/*
 * Renders each emoji's text with the device's own font into bitmaps and writes them as PNG files
 * in a buffer directory under the app's files dir. The grid gets each emoji either from an
 * in-memory map or by file path. initEmojis sets up the paint once and may rebuild the buffer.
 * onInit rebuilds only when shouldReload sees a different text color, different emoji font file
 * sizes, different font setting content, or a sample rendering that no longer matches its stored
 * file. rebuildCache renders every emoji on the calling thread and queues each bitmap on a
 * TaskRunner, whose callback saves the file and returns the bitmap to a width-keyed pool; the last
 * write ends the build.
 */
package app.emoji.grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import app.resources.ObjectFileStore;
import app.resources.PrefUtils;
import app.resources.TaskRunner;

import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.model.Emoji;
import emoji.model.IconSlot;
import emoji.model.RenderConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemEmojiRenderer extends EmojiStyle {

    /**
     * Held from init or rebuild until finishBuild sets it to null; finishBuild saves the font
     * state only while it is non-null.
     */
    private Context mContext;
    /**
     * Created lazily by startLoader; onInit cancels its queued writes before starting another
     * rebuild.
     */
    private TaskRunner<Glyph> glyphQueue;
    
    @Override
    public float getScale(){
    	// Same factor that divides textPaint's size in initPaint.
    	return 1.45F;
    }    
    
    @Override
    public boolean useIcons(){
    	return false;
    }
    
    /**
     * The mLock check makes setup run once; later calls return true at once.
     */
    @Override
    public boolean initEmojis(Context context , int defaultColor){
	    synchronized(mLock) {
	    	if (loaded){
	    		return true;
	    	}

	        // Sets hasFlagGlyph, which getIconResId reads when it checks flag codes.
	        checkFlagGlyph();
			bitmapCache = new HashMap();
	        mContext = context;
	        textColor = defaultColor;
	        // initPaint builds the paint only the first time, so the color is compared and applied
	        // separately.
	        initPaint(context);
	        if (textPaint.getColor() != textColor){
	            textPaint.setColor(textColor);
	        }
	        super.loadEmojis(context, defaultColor);
	        // fromCache is a base-class field read after loadEmojis; when it is set, the full
	        // rebuild runs here, on this thread and inside the lock.
	        if (fromCache) {
	            rebuildCache(mContext, defaultColor);
	        }
	        super.onUpdated(context);
	        // A boolean preference makes this analytics event, carrying device maker, model, OS
	        // release and emojiCount, go out only once.
	        final boolean hasCommit = PrefUtils.getBooleanPref("KEY_HAS_COMMIT_EMOJI_SYSTEM_COUNT", false);
	    	if (!hasCommit){
	    		Map map = new ArrayMap();
	    		map.put("MANUFACTURER", Build.MANUFACTURER);
	    		map.put("MODEL", Build.MODEL);
	    		map.put("RELEASE", Build.VERSION.RELEASE + "");
	    		MobclickAgent.onEventValue(context, "emoji_system_count", map, emojiCount);
	    		PrefUtils.setBooleanPref("KEY_HAS_COMMIT_EMOJI_SYSTEM_COUNT", true);
	    	}
	    	// Set inside the lock, so a concurrent caller returns at the check above.
	    	loaded = true;
	    }
    	return true;
    }
    
    @Override
    protected void onUpdated(Context context) {
    	super.onUpdated(context);
    	// Resets progress to progressScale, which the constructor halved.
    	progress = progressScale;
    }
    
    @Override
	protected boolean useCache() {
		return true;
	}
    
    @TargetApi(Build.VERSION_CODES.M)
    void checkFlagGlyph(){
    	// Paint.hasGlyph exists only from API 23; on older versions hasFlagGlyph stays false.
    	if (Build.VERSION.SDK_INT >= 23){
    		hasFlagGlyph = paint.hasGlyph("\uD83C\uDDFF\uD83C\uDDFF");
    	}
    }
    
    private void initPaint(Context context) {
    	if (textPaint == null){
    		textPaint = new Paint();
    		textPaint.setAntiAlias(true);
    		// Example of the layout below: top -30 and bottom 8 give totalHeight 38, baseline 30
    		// (that is, -top) and lineHeight 38, so glyphs drawn at y=30 fit the bitmap.
    		textPaint.setTextSize(context.getResources().getDimension(R.dimen.emoji_text_size) / 1.45F);
    		Paint.FontMetrics metrics = textPaint.getFontMetrics();
    		float totalHeight = metrics.bottom - metrics.top;
    		baseline = (totalHeight - metrics.bottom);
    		lineHeight = (int) Math.ceil(totalHeight);
    		// A single canvas is rebound to each bitmap in renderText and detached by
    		// releaseCanvas.
    		drawCanvas = new Canvas();
    	}	
    }
    
    private void startLoader(){
    	if (glyphQueue == null){
            glyphQueue = new TaskRunner<Glyph>(2);
    	}
        // The callback is reattached on every call, including when the runner already exists.
        glyphQueue.setCallback(loadCallback);
    }
    
    Rect measureBounds(String s, Rect bounds) {
        // Measures with the static paint at its default size, not with textPaint.
        paint.getTextBounds(s, 0, s.length(), bounds);
        return bounds;
    }
    
    /**
     * Empties each width list and then the map, dropping the references without recycling the
     * bitmaps.
     */
    private void clearPool(){
        if (bitmapPool != null) {
            int c = bitmapPool.size();
            for (int i = 0; i < c; i++) {
                int key = bitmapPool.keyAt(i);
                List<Bitmap> list = bitmapPool.get(key);
                if (list != null) {
                    list.clear();
                }
            }
            bitmapPool.clear();
        }
    }
    
    @Override    
    @TargetApi(Build.VERSION_CODES.M)    
    protected int getIconResId(Context context, String text, String code) {
    	if (Build.VERSION.SDK_INT >= 23){
	    	if (paint.hasGlyph(text)){
	    		// The flag code set is read from resources once, on first use.
	    		if (flagSet == null){
	    			flagSet = new HashSet();
	    			for (String flag : context.getResources().getStringArray(R.array.emoji_full_8_flags)){
	    				flagSet.add(flag);
	    			}
	    		}
	        	if (flagSet.contains(code) && hasFlagGlyph){
	        		// The reference bitmap is rendered once and dropped by releaseCanvas, so the
	        		// next check after a release renders it again.
	        		if (replacementBitmap == null){
	        			replacementBitmap = renderText("\uD83C\uDDFF\uD83C\uDDFF", true);
	        		}
	        		// tryBitmap true bypasses the pool, so each check gets a new bitmap it can
	        		// recycle or keep.
	        		Bitmap flag_bitmap = renderText(text, true);
	        		if (isSameBitmap(flag_bitmap, replacementBitmap)){
	        			flag_bitmap.recycle();
	        			return 0;
	        		}else if (bitmapCache != null) {
	        			bitmapCache.put(text, flag_bitmap);
	        		}
	        	}
	    		return 1;
	    	}else {
	    		return 0;
	    	}
    	}else {
    		// These reference bounds are measured once. Text whose bounds equal missingBounds
    		// counts as unsupported, and flagBounds' width caps multi-code-point text.
    		if (missingBounds == null){
    			missingBounds = new Rect();
        		measureBounds(codePointsToString(0x124AB), missingBounds);
    		}
    		if (flagBounds == null){
    			String mozilla_flag = codePointsToString(0x1F427);
    			flagBounds = new Rect();
        		measureBounds(mozilla_flag, flagBounds);
    		}
    		measureBounds(text, boundsRect);
    		float width = paint.measureText(text);
    		// A zero width or height means nothing visible was drawn.
    		if (width <= 0 || boundsRect.height() <= 0) {
    			return 0;
    		}
    		if (boundsRect.equals(missingBounds)) {
    			return 0;
    		}
    		int count = Character.codePointCount(text, 0, text.length());
    		if (count > 1) {
    			// Example: a reference width of 40 gives a ceiling of 50, so a sequence measuring
    			// 60 returns 0.
    			if (width > flagBounds.width() * 1.25f) {
    				return 0;
    			}
    			// a sequence drawn as separate glyphs is about as wide as its parts
    			float partsWidth = 0;
    			int start = 0;
    			// Runs count times, each pass advancing one code point and adding that code
    			// point's width.
    			for (int i = 1; i < count + 1; i++) {
    				int end = Character.offsetByCodePoints(text, start, 1);
    				partsWidth += paint.measureText(text, start, end);
    				start = end;
    			}
    			// Example: width 80 and parts 76 differ by 4, less than 8, so this returns 0. A
    			// joined glyph of width 40 with parts summing to 80 returns 1.
    			if (Math.abs(partsWidth - width) < width * 0.1f) {
    				return 0;
    			}
    		}
    		return 1;
    	}				
    }
    
    @Override
    public IconSlot getIconSlot(Context context, Emoji emoji) {
    	IconSlot result = reusableResult;
    	result.reset();
    	BitmapDrawable drawable = null;
    	Bitmap bitmap = null;
    	if (bitmapCache != null) {
    		synchronized(bitmapCache) {
        		bitmap = bitmapCache.get(emoji.text);
    		}
    	}
    	// A recycled bitmap is treated as missing and the file path is used instead.
    	if (bitmap == null || bitmap.isRecycled()){
    		String path = getBufferPath(context, emoji);
    		if (!new File(path).exists()) {
    			// Records the text so loadCallback notifies the listener once this emoji's file is
    			// written.
    			pendingText = emoji.text;
    		}
    		result.iconPath = path;
    	}else{
    		drawable = new BitmapDrawable(context.getResources(), bitmap);
    	}
        result.iconDrawable = drawable;
		return result;
    }
	
    @Override
    protected void onInit(Context context , int defaultColor) {
    	synchronized(mLock) {
            // Does nothing until initEmojis has finished once.
            if (!loaded) {
                return;
            }
            mContext = context;
            textColor = defaultColor;
            if (!shouldReload(context)) {
                return;
            }
            if (glyphQueue != null){
      		  glyphQueue.cancelAll();
            }
            // A rebuild running on another thread stops at its next check of this flag;
            // rebuildCache sets it back to false before its own loop.
            recycled = true;
            rebuildCache(mContext, defaultColor);
            super.onUpdated(context);
    	}
    }
    
    /**
     * Clears memory, pending writes and the buffer directory, then renders and queues every emoji.
     * Progress rises from progressScale: gap is 100 - progress - 1. Example: progressScale 20
     * gives gap 79, and a category holding 10% of getEmojiCount adds 7.9.
     */
    public final void rebuildCache(Context context, int defaultColor){
        startLoader();
        progress = progressScale;
        int gap = (int) (100f - progress) - 1;
        pendingText = null;
        recycled = false;
        initPaint(context);
        if (textPaint.getColor() != defaultColor){
        	textPaint.setColor(defaultColor);
        }
        clearBitmapCache();
        synchronized(pendingTexts) {
            pendingTexts.clear();
        }
        buildComplete = false;
        // With the saved state deleted, shouldReload asks for a reload until finishBuild saves the
        // state again, so an interrupted build is never taken as complete.
        File lastState = new File(context.getFilesDir() + File.separator + "FILE_EMOJIFONT_LAST_STATE");
        lastState.delete();
        reuseCount = 0;
        File dir = new File(getBufferDir(context));
        if (!dir.exists()) {
            dir.mkdir();
        }else {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        mStartTime = System.currentTimeMillis();
        // Starts at index 1, so the first category is never rendered.
        for (int i = 1; i < getCategories().size(); i++) {
        	List<Emoji> list = getCategories().get(i).list;
        	int count = 0;
        	for (int j = 0; j < list.size(); j ++){
                Emoji emoji = list.get(j);
                if (!TextUtils.isEmpty(emoji.text)) {
	                // recycled is checked before each emoji and after each tone variant, so a
	                // cancelled rebuild stops within one emoji.
	                if (recycled){
	                    releaseCanvas();
	                    return;
	                }
	                cacheEmoji(context, emoji);    
	                count ++;
	                if (emoji.tone_list != null){
	                	for (Emoji emojii : emoji.tone_list){
	                        cacheEmoji(context, emojii);
	    	                count ++;
	    	                if (recycled){
	    	                    releaseCanvas();
	    	                    return;
	    	                }
	                	}
	                }
                }
	        }
        	progress += (count / (getEmojiCount() * 1.0f)) * (gap*1.0f);
        }
        boolean done;
        // buildComplete is set under the same lock loadCallback reads it with. If the last write
        // already finished, this path calls finishBuild; otherwise the callback for the last write
        // does.
        synchronized(pendingTexts) {
            buildComplete = true;
            done = pendingTexts.isEmpty();
        }
        if (done) {
            finishBuild();
        }
        System.currentTimeMillis();
        // Stops at 99, matching percentLimit set in the constructor.
        progress = 99f;
        releaseCanvas();
    }
    
    /**
     * Detaches the last bitmap from the shared canvas and drops the flag reference bitmap.
     */
    private void releaseCanvas(){
    	drawCanvas.setBitmap(null);
		replacementBitmap = null;
    }
    
    private void clearBitmapCache(){
        if (bitmapCache != null) {
            synchronized(bitmapCache){
                bitmapCache.clear();
            }
        }    	
    }
    
    /**
     * Compares sizes and then only five sample pixels: the centre and four quarter points.
     * Example: for 40x20 these are (20,10), (10,5), (10,15), (30,5) and (30,15). Two zero-sized
     * bitmaps of equal size count as the same; a null gives false.
     */
    boolean isSameBitmap(Bitmap b1, Bitmap b2){
		if (b1 == null || b2 == null){
			return false;
		}
		if (b1.getWidth() != b2.getWidth()){
			return false;
		}
		if (b1.getHeight() != b2.getHeight()){
			return false;
		}
		if (b1.getWidth() > 0 && b1.getHeight() > 0){
			int width = b1.getWidth();
			int height = b1.getHeight();
			if (b1.getPixel(width/2, height/2) != b2.getPixel(width/2, height/2)){
				return false;
			}
			if (b1.getPixel(width/4, height/4) != b2.getPixel(width/4, height/4)){
				return false;
			}
			if (b1.getPixel(width/4, height/4*3) != b2.getPixel(width/4, height/4*3)){
				return false;
			}
			if (b1.getPixel(width/4*3, height/4) != b2.getPixel(width/4*3, height/4)){
				return false;
			}
			if (b1.getPixel(width/4*3, height/4*3) != b2.getPixel(width/4*3, height/4*3)){
				return false;
			}
		}
		return true;
	}
	
	@Override
    protected boolean shouldReload(Context context) {
    	if (super.shouldReload(context)) {
    		return true;
    	}
    	fontState = new RenderConfig();
    	boolean result = false;
    	// No saved state, as on first run or after rebuildCache deleted it, asks for a reload.
    	RenderConfig lastState = (RenderConfig)ObjectFileStore.load("FILE_EMOJIFONT_LAST_STATE", context);
        if (lastState == null) {
            lastState = new RenderConfig();
            result = true;
        }
        if (fontState != null){
        	fontState.text_color = textColor;
        }
        if (lastState.text_color != textColor){
        	result = true;
        }
        // A font file's length serves as the change signal, with 0 for a missing file.
        File f = new File("/system/fonts/AndroidEmoji.ttf");
        long len = f.exists() ? f.length() : 0;
        if (fontState != null){
        	fontState.system_fonts_androidemoji_ttf_len = len;
        }
        if (lastState.system_fonts_androidemoji_ttf_len != len) {
            result = true;
        }
        f = new File("/system/fonts/NotoColorEmoji.ttf");
        len = f.exists() ? f.length() : 0;
        if (fontState != null){
        	fontState.system_fonts_notocoloremoji_ttf_len = len;
        }
        if (lastState.system_fonts_notocoloremoji_ttf_len != len) {
            result = true;
        }
        f = new File("/data/data/com.android.settings/app_fonts/sans.loc");
        // The file's content is read whole and trimmed. Any read error is ignored and leaves
        // result unchanged.
        if (f.exists()) {
	        try {
	        	FileInputStream inputStream = new FileInputStream(f);
		        int len_str = inputStream.available();
		        byte [] buffer = new byte[len_str];
		        inputStream.read(buffer);
		        String theme = new String(buffer,"utf-8");
		        theme = theme.trim();
		        inputStream.close();
		        if (fontState != null){
		        	fontState.sans_loc_content = theme;
		        }
	        	if (!TextUtils.equals(lastState.sans_loc_content, theme)) {
		            result = true;
		        }
	        }catch (Exception e){
	        	
	        }
        }
        // When nothing else differs, a sample emoji's stored PNG is compared with a fresh
        // rendering. If that file is missing, no reload is asked for.
        if (!result) {
            Emoji emoji = new Emoji("\uD83D\uDC27" , "1f427");
            String path = getBufferPath(context, emoji);
            if (!new File(path).exists()){
                releaseCanvas();
            	return result;
            }        
            try {
            	Bitmap source = BitmapFactory.decodeFile(path);
            	Bitmap target = renderText(emoji.text, false);
            	result = !isSameBitmap(source, target);
            }catch (Exception e) {
            	
            }
        }
        releaseCanvas();
        return result;
    }

    /**
     * Reuses a bitmap already in bitmapCache, such as a flag bitmap from getIconResId, or else
     * renders one from the pool. The text is added to pendingTexts before submitting, so the
     * callback cannot remove it before it is added.
     */
    public void cacheEmoji(Context context, Emoji emoji) { 
        Bitmap cachedBitmap = null;
        final String text = emoji.text;
        if (bitmapCache != null) {
            synchronized(bitmapCache){
                cachedBitmap = bitmapCache.get(text);
            }
        }
        onEmojiStored(context, text, emoji.code);
        if (cachedBitmap == null) {
            // renderText gives null for zero-width text; such a Glyph is still queued, and
            // saveBitmap skips it.
            cachedBitmap = renderText(text, false);
            if (bitmapCache != null) {
                if (cachedBitmap != null) {
                    synchronized(bitmapCache) {
                        bitmapCache.put(text, cachedBitmap);
                    }
                }
            }
        }
        synchronized(pendingTexts) {
            pendingTexts.add(text);
        }
        // The bitmap stays in bitmapCache until the queue writes its file. Until then
        // getIconSlot can show it from memory.
        glyphQueue.submit(new Glyph(emoji.code, text, cachedBitmap, getBufferPath(context, emoji)));
    }
    
    /**
     * The bitmap is ceil(measureText) wide and lineHeight tall; for example 37.2 becomes 38.
     */
    public Bitmap renderText(String text, boolean tryBitmap){
        final int width = (int) Math.ceil(textPaint.measureText(text));
    	if (width <= 0)
    		return null;
 	    Bitmap result = null;
 	    if (!tryBitmap) {
           // The pool is keyed by exact width, so only bitmaps of the same width are reused.
           synchronized(bitmapPool) {
		       List list = bitmapPool.get(width);
		       if (list == null) {
			       list = (new LinkedList());
			       bitmapPool.put(width, list);
		       }
		       if (list.size() > 0) {
			       result = (Bitmap)list.remove(0);
			       reuseCount = reuseCount + 1;
		       } else{
                   result = null;
               }
	        }
         }
 	    if (result == null) {
          result = Bitmap.createBitmap(width, lineHeight, Bitmap.Config.ARGB_8888);
	      drawCanvas.setBitmap(result);
 	    } else {
			drawCanvas.setBitmap(result);
			// A pooled bitmap still holds its last glyph, so it is cleared to transparent first.
			drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
 	    }
 	    drawCanvas.drawText(text, 0, baseline, textPaint);
        return result;
    }

    void saveBitmap(Bitmap bitmap, String path) { 
        if (bitmap == null || path == null) {
            return;
        }
        OutputStream outputStream = null;
        // Writes are locked on the bitmap. Any failure is swallowed, and a partly written file is
        // removed.
        synchronized(bitmap) {
            try {
              outputStream = new BufferedOutputStream(new FileOutputStream(path), 512);
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
              outputStream.flush();
              outputStream.close();
              outputStream = null;
            } catch (Exception e) {
              new File(path).delete();
            } finally {
              if (outputStream != null) {
                  try {
                      outputStream.close();
                  } catch (Exception e) {
                  }
              }
            }
        }
    }
    
    private void onEmojiStored(Context context, String text, String code) {
    }
    
    /**
     * The file name is the decimal hashCode of the emoji code.
     */
    static String getBufferPath(Context context, Emoji emoji) {
        return getBufferDir(context) + getFileName(emoji);
    }
    
    /**
     * Ends with a separator so file names append directly.
     */
    final static String getBufferDir(Context context) {
        return context.getFilesDir() + File.separator + "buffer" + File.separator;
    }
    
    static String getFileName(Emoji emoji) {
        return String.valueOf(emoji.code.hashCode());
    }
    
    @Override
    public boolean isIconSame(Context context){
    	return true;
    }

    @Override
    public String getKeyPrefix() {
        return "system_" + "emoji_";
    }
	
    /**
     * For each written glyph: drop its in-memory copy, remove it from pendingTexts, notify the
     * listener if getIconSlot was waiting on that text, then either finish the build or pool the
     * bitmap.
     */
    TaskRunner.TaskCallback<Glyph> loadCallback = new TaskRunner.TaskCallback<Glyph>() {
        @Override
        public void onTaskComplete(Glyph result) {
            complete(result);
        }      
        public void complete(Glyph result) {
            if (result == null) {
                return;
            }
            saveBitmap(result.bitmap, result.path);
            Bitmap recycled = null;
            if (bitmapCache != null) {
                synchronized(bitmapCache){
                    recycled = bitmapCache.remove(result.text);
                }
            }
            int pendingTextCount = 0;
            boolean built = false;
            synchronized(pendingTexts) {
                pendingTexts.remove(result.text);
                pendingTextCount = pendingTexts.size();
                built = buildComplete;
            }
            if (TextUtils.equals(result.text, pendingText)) {
	            // pendingText is cleared only when a listener was there to notify.
	            if (listener != null) {
	                listener.onEmojiReady();
	                pendingText = null;
	            }
            }
            // Bitmaps are pooled only while the build continues; at the end clearPool drops the
            // whole pool anyway.
            if (built && pendingTextCount == 0) {
                finishBuild();
            } else {
                recycleBitmap(recycled);
            }
        }
    };
    
    /**
     * Saves fontState, so the next shouldReload compares against this build. Then it notifies the
     * listener once and releases it, and empties the pool and the memory map.
     */
    private void finishBuild() {
        if (mContext != null && fontState != null){
            ObjectFileStore.save("FILE_EMOJIFONT_LAST_STATE", mContext, fontState);
        }
        if (listener != null) {
            listener.onEmojiReady();
            listener = null;
        }
        clearPool();
        clearBitmapCache();
        mContext = null;
    }

    /**
     * Files a bitmap under its width so renderText can draw over it again.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        synchronized(bitmapPool) {
            List<Bitmap> list = bitmapPool.get(bitmap.getWidth());
            if (list == null) {
                list = new LinkedList<Bitmap>();
                bitmapPool.put(bitmap.getWidth(), list);
            }
            list.add(bitmap);
        }
    }
	
	/**
	 * Carries one rendered bitmap with its text and target path from cacheEmoji to loadCallback.
	 */
	class Glyph {
		
		Bitmap bitmap;
		String path;
		String text;		
		String code;
		
		public Glyph(String code, String text, Bitmap bitmap, String path) {
		      this.bitmap = bitmap;
		      this.path = path;
		      this.text = text;
		      this.code = code;
	    }		
	}
	
	/**
	 * Static and shared by all instances; used only to probe glyphs and measure, never to draw
	 * bitmaps.
	 */
	static Paint paint = new Paint();
	
	static Rect boundsRect = new Rect();
	
	Set<String> flagSet = null;
	RenderConfig fontState;
	Bitmap replacementBitmap = null;
	
	static int glyphMode = 0;
	
	boolean hasFlagGlyph = false;
	int percentLimit = 100;
	
	long mStartTime;	
	Rect missingBounds = null;
	Rect flagBounds = null;
	public String pendingText;
	int lineHeight;
	float baseline;
    /**
     * Maps width to free bitmaps; every access locks the pool itself.
     */
    SparseArray<List<Bitmap>> bitmapPool = new SparseArray();
    /**
     * False only while rebuildCache is queueing; guarded by pendingTexts' lock.
     */
    boolean buildComplete = true;
    /**
     * Texts queued but not yet written. Its lock also guards buildComplete.
     */
    Set<String> pendingTexts = new HashSet();
    Paint textPaint = null;
    Canvas drawCanvas = null;    
    int textColor = 0xFF000000;
    /**
     * Holds bitmaps waiting to be written and flag bitmaps from getIconResId; accessed under the
     * map's own lock. initEmojis replaces it, and finishBuild clears it.
     */
    Map<String, Bitmap> bitmapCache = new HashMap();
    int reuseCount = 0;    
    /**
     * Halves the base-class progressScale and caps percentLimit at 99.
     */
    public SystemEmojiRenderer(){
    	progressScale /= 2;
    	percentLimit = 99;
    }    
    
}
