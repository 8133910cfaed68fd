/*
 * Drives the animated overlay of a soft keyboard. The constructor reads a JSON list of named
 * animation groups and an optional per-key-code config from raw resources. startAnimations then
 * measures the suggestion strip and keyboard views, builds layers placed relative to the root,
 * loads the per-key configs and plays a group by name. updateKeys maps each key of the current
 * keyboard to a KeyAnimNode and reuses nodes whose geometry matches; onKeyCode and playTrigger
 * turn function-key codes into group or per-key show animations. The end of "showing" starts
 * "breathing" and staggered presses, all timed on one static Handler, and recycle tears everything
 * down and nulls the context.
 */
package com.lantavel.anims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.keyboard.KeyboardStates;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.ixlefen.network.JsonMapper;

import anim.config.AnimConfig;
import anim.config.AnimConfigHolder;
import app.log.DebugLog;
import app.resources.PrefUtils;
import app.theme.ThemeManager;
import ui.ViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyAnimator {

    /**
     * The main view hosts the candidate and keyboard layers and gets the node animations; the
     * background view only hosts the layer built by initBackground.
     */
    private DrawingView mainDrawingView, backgroundDrawingView;

    /**
     * Shared by every instance and handed to every AnimGroup; breathingRunnable and the staggered
     * release runnables are posted on it.
     */
    public static Handler mHandler = new Handler();
    /**
     * Static, so it is shared across instances; both the constructor and recycle clear it, so a
     * new animator drops bitmaps cached by an earlier one.
     */
    private static Map<String, Bitmap> bitmapCache = new ArrayMap();
    /**
     * Static flags used by onKeyCode: while awaitingFirstShow is true a qualifying code plays
     * "showing" instead of its own trigger, and a set shiftPressed marks a release as pending.
     */
    public static boolean awaitingFirstShow = true;
    public static boolean shiftPressed=false;

    private Context context;
    private KeyboardSettings keyboard;
    /**
     * Per-key-code entries from anim_keys_config; stays null when that resource is missing or
     * parsing fails, and every node then gets a null config.
     */
    private AnimConfigHolder keyConfig;

    /**
     * Both are also stored in layers under "kb" and "cand", the names that group specs use to find
     * them.
     */
    AnimLayer keyboardLayer;
    AnimLayer candidateLayer;

    /**
     * Plays anim_kb_bg on the background view and is restarted each time "showing" is played.
     */
    AnimGroup2 backgroundAnimation;
    /**
     * keyLayer holds one node per key and foregroundLayer hosts switchAnimation; both are children
     * of keyboardLayer and sized to it.
     */
    private AnimLayer keyLayer, foregroundLayer;
    /**
     * Taken from the theme's dim setting; when false, hideKeys and showKeys do nothing.
     */
    private final boolean hideKeysWhenIdle;
    private AnimGroup2 switchAnimation;

    /**
     * Filled in startAnimations from raw resources of the same names; each is null when its
     * resource is absent, except shiftAnim, which falls back to keysAnim.
     */
    private AnimConfig keysAnim;
    private AnimConfig keyDelAnim;
    private AnimConfig keyDelNormalAnim;
    private AnimConfig shiftNormalAnim;
    private AnimConfig shiftAnim;
    private AnimConfig shiftAutoNormalAnim;
    private AnimConfig shiftLockedNormalAnim;
    private AnimConfig keySpaceAnim;
    private AnimConfig keySpaceNormalAnim;
    private AnimConfig keyEnterAnim;
    private AnimConfig showShiftAnim;
    private AnimConfig showSwitchAnim;
    private AnimConfig keysShowingAnim;
    private AnimConfig showSwitchForegroundAnim;

    /**
     * Property names under which a group entry lists config files for a layer; other properties of
     * the entry are not read as layers.
     */
    static final String[] layerKeys = {"kb", "cand", "cand_div1", "cand_div2"};

    /**
     * When set, startAnimations builds only the candidate layer and background, yet still plays
     * the requested group.
     */
    private boolean noAnimationResource;
    private boolean releasePending = false;
    private boolean firstRun = true;

    /**
     * Mode of the keyboard from the last updateKeys call; -1 until that first call finishes.
     */
    private int lastKeyboardMode = -1;
    /**
     * Wall-clock time of the last SHIFT trigger, used to throttle the shift show animation to one
     * per second.
     */
    long lastShiftTime = 0L;

    /**
     * Passed by reference to every group, so layers put here later in startAnimations are visible
     * to groups built earlier.
     */
    final Map<String, AnimLayer> layers = new ArrayMap<String, AnimLayer>();
    /**
     * Groups keyed by their JSON name; "showing" and "breathing" are the names this class plays
     * itself.
     */
    Map<String, AnimGroup> animations = new ArrayMap<String, AnimGroup>();

    /**
     * After updateKeys these are sorted by row then column, and that order sets the 70 ms stagger
     * in firePendingReleases.
     */
    final List<KeyAnimNode> activeKeys = new LinkedList<KeyAnimNode>();
    ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * True from the moment breathingRunnable is posted after "showing" starts until it runs;
     * onAnimationEnded uses it to start breathing early.
     */
    boolean waitingForShowingEnd = false;
    /**
     * Runs either from the handler after the showing duration plus 200 ms, or directly from
     * onAnimationEnded when showing ends first.
     */
    Runnable breathingRunnable = new Runnable() {

        @Override
        public void run() {
            waitingForShowingEnd = false;
            playAnimation("breathing");
        }
    };

    /**
     * Set once startAnimations passes its checks; it blocks a second start and gates updateKeys
     * and onKeyCode.
     */
    boolean running = false;

    public interface KeyVisibilityListener {
        void onKeyVisible(KeyboardStates key);
    }

    public enum AnimTrigger {
        NONE, SHOWING, SHIFT, SWITCH_LANGUAGE
    }

    /**
     * Starts the background view first, then loads anim_main if it exists. An exception in any
     * group entry stops loading the remaining entries and skips anim_keys_config, while groups
     * already added stay in animations.
     */
    public KeyAnimator(ThemeManager theme, KeyboardSettings keyboard, View root, DrawingView mainDrawingView,
                       DrawingView bgDrawingView) {
        super();
        this.mainDrawingView = mainDrawingView;
        this.backgroundDrawingView = bgDrawingView;
        this.backgroundDrawingView.reset();
        this.backgroundDrawingView.setAutoInvalidate(true);
        this.backgroundDrawingView.start();

        this.context = theme.getThemeContext();
        hideKeysWhenIdle = theme.isDimKeyboard();
        this.keyboard = keyboard;
        bitmapCache.clear();

        // A result above 0 means the resource was found; otherwise only the noAnimationResource
        // flag is set.
        int resId = PrefUtils.getIdentifier2(this.context, "anim_main", "raw");
        if (resId > 0) {
            InputStream is = this.context.getResources().openRawResource(resId);
            InputStreamReader isr = new InputStreamReader(is);
            // 创建缓冲流
            BufferedReader br = new BufferedReader(isr);
            String mimeTypeLine = null;
            // 循环遍历文本文件
            // 用StringBuffer缓存
            StringBuffer sb = new StringBuffer("");
            try {
                // Lines are joined with newlines; a read error leaves the parser only the text
                // read so far.
                while ((mimeTypeLine = br.readLine()) != null) {
                    sb.append(mimeTypeLine);
                    sb.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 解析sb文本
            try {
                JSONArray array = new JSONArray(sb.toString());
                for (int i = 0; i < array.length(); i ++) {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.getString("name");
                    AnimGroup group;
                    // Only the group named "showing" gets the ShowAnimGroup subclass; every other
                    // name gets a plain AnimGroup.
                    if (TextUtils.equals(name, "showing"))
                        group = new ShowAnimGroup(this, name, mHandler, layers);
                    else
                        group = new AnimGroup(this, name, mHandler, layers);

                    // Delays are given in seconds and stored in milliseconds, e.g. startdelay 0.25
                    // becomes 250; a missing field keeps the group's own default.
                    if (obj.has("startdelay"))
                        group.startDelay = (long) (obj.getDouble("startdelay") * 1000.0);
                    if (obj.has("repdelay"))
                        group.repeatDelay = (long) (obj.getDouble("repdelay") * 1000.0);
                    if (obj.has("rep"))
                        group.repeatMin = obj.getInt("rep");
                    animations.put(name, group);

                    // For each layer key present, the listed file names become AnimConfigs in file
                    // order; absent keys leave no nodeSpecs entry at all.
                    for (String key : layerKeys) {
                        if (obj.has(key)) {
                            final List<AnimConfig> list = new LinkedList<>();
                            group.nodeSpecs.put(key, list);
                            JSONArray layerNodes = obj.getJSONArray(key);
                            for (int j = 0; j < layerNodes.length(); j ++) {
                                String fileName = layerNodes.getString(j);
                                list.add(new AnimConfig(this.context, fileName));
                            }
                        }
                    }
                }

                int config = PrefUtils.getIdentifier2(this.context, "anim_keys_config", "raw");
                if (config > 0) {
                    InputStreamReader reader =  new InputStreamReader(this.context.getResources().openRawResource(config));
                    try {
                        // The reader is closed in the finally block even if mapping throws; such
                        // an exception is caught below and keyConfig stays null.
                        keyConfig = JsonMapper.getClient().fromJson(reader, AnimConfigHolder.class);
                    } finally {
                        reader.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            noAnimationResource = true;
        }
        // Runs whether or not anim_main was found.
        mainDrawingView.setAutoInvalidate(true);
    }

    /**
     * 隐藏候选区域动画的绘制
     */
    public void hideCandidateLayer() {
        // candidateLayer is null until startAnimations first runs, so earlier calls do nothing.
        if (candidateLayer != null)
            candidateLayer.setVisible(false);
    }

    /**
     * 显示候选区域动画的绘制
     */
    public void showCandidateLayer() {
        if (candidateLayer != null)
            candidateLayer.setVisible(true);
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static Map<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * For "showing" it restarts the background and stops and recycles every other group before
     * starting. It then posts breathing after the total duration plus 200 ms, with a negative
     * duration counted as 0; 1800 ms gives a 2000 ms delay. Any found group cancels a pending
     * breathing run, and a missing "showing" group fires pending releases right away.
     */
    public void playAnimation(String key) {
        if (mHandler == null)
            return;

        boolean showingKey = TextUtils.equals(key, "showing");
        if (showingKey && backgroundAnimation != null)
            backgroundAnimation.restart();
        AnimGroup group = animations.get(key);
        if (group != null) {
            if (showingKey) {
                if (firstRun)
                    firstRun = false;
                for (Map.Entry<String, AnimGroup> entry : animations.entrySet()) {
                    if (TextUtils.equals(entry.getKey(), "showing"))
                        continue;
                    entry.getValue().stopAndRecycle();
                }
            }
            group.start(context, mainDrawingView, this, keyboard);
            mHandler.removeCallbacks(breathingRunnable);
            if (showingKey) {
                long duration = group.getTotalDuration();
                if (duration < 0)
                    duration = 0;
                DebugLog.warnWithTag("", "set mWaiting4ShowingEnded=true");
                waitingForShowingEnd = true;
                mHandler.postDelayed(breathingRunnable, duration + 200);
            }
        }
        else if (showingKey)
            firePendingReleases();
    }

    /**
     * Defers startAnimations to the main view's next pre-draw, when views have sizes; the returned
     * listener is kept so recycle can unregister it.
     */
    public void scheduleStart(View keyboardView, String key) {
        if (mainDrawingView == null)
            return;
        final View v = keyboardView;
        final DrawingView drawingView = this.mainDrawingView;
        final String animKey = key;
        preDrawListener = ViewHelper.runOnPreDraw(drawingView, false, new Runnable() {

            @Override
            public void run() {
                startAnimations(v, drawingView, animKey);
            }
        });
    }

    /**
     * Window positions become root-relative by subtracting the root's window location: a strip at
     * window y 900 under a root at y 600 gets layer top 300. A zero-size strip resets running and
     * returns, so a later call can retry; an empty key means "showing".
     */
    public void startAnimations(View root, DrawingView drawingView, String key) {
        if (running)
            return;
        if (TextUtils.isEmpty(key))
            key = "showing";
        final KeyboardSettings keyboardSettings = keyboard;
        final Context context2 = context;
        if (context2 == null)
            return;
        running = true;
        int vpWidth = drawingView.getWidth();
        int vpHeight = drawingView.getHeight();

        View suggestionView;
        View keyboardView;

        Rect rect = new Rect();
        final int[] vpLoc = new int[2];
        root.getLocationInWindow(vpLoc);

        int[] loc = new int[2];

        // Created at most once, even when an earlier attempt returned on an empty strip.
        if (candidateLayer == null) {
            candidateLayer = new AnimLayer();
            layers.put("cand", candidateLayer);
            candidateLayer.setAnchor(0, 0);
            drawingView.addLayer(candidateLayer);
        }
        suggestionView = root.findViewById(R.id.suggestion_strip_view);
        suggestionView.getLocationInWindow(loc);
        suggestionView.getDrawingRect(rect);
        if (rect.width() == 0 || rect.height() == 0) {
            running = false;
            return;
        }
        // Runs before the noAnimationResource check, so the background is set up in both cases.
        initBackground();
        if (!noAnimationResource) {
            //候选区域
            rect.offset(loc[0] - vpLoc[0], loc[1] - vpLoc[1]);
            candidateLayer.setPos(rect.left, rect.top);
            candidateLayer.setSize(rect.width(), rect.height());

            keyboardLayer = new AnimLayer();
            layers.put("kb", keyboardLayer);
            keyboardLayer.setAnchor(0, 0);
            drawingView.addLayer(keyboardLayer);
            //键盘区域
            keyboardView = root.findViewById(R.id.keyboard_view);
            keyboardView.getLocationInWindow(loc);
            keyboardView.getDrawingRect(rect);
            rect.offset(loc[0] - vpLoc[0], loc[1] - vpLoc[1]);
            keyboardLayer.setPos(rect.left, rect.top);
            keyboardLayer.setSize(rect.width(), rect.height());

            keyLayer = new AnimLayer();
            keyLayer.setAnchor(0, 0);
            keyLayer.setSize(keyboardLayer.getWidth(), keyboardLayer.getHeight());
            keyboardLayer.addChild(keyLayer);

            foregroundLayer = new AnimLayer();
            foregroundLayer.setAnchor(0, 0);
            foregroundLayer.setSize(keyboardLayer.getWidth(), keyboardLayer.getHeight());
            keyboardLayer.addChild(foregroundLayer);

            keysAnim = loadAnimation(context2, "anim_keys");
            keyDelAnim = loadAnimation(context2, "anim_key_del");
            keyDelNormalAnim = loadAnimation(context2, "anim_key_del_normal");
            shiftNormalAnim = loadAnimation(context2, "anim_key_shift_normal");
            shiftAnim = loadAnimation(context2, "anim_key_shift");
            // Shift keys without their own press animation reuse the generic key animation.
            if (shiftAnim == null)
                shiftAnim = keysAnim;
            shiftAutoNormalAnim = loadAnimation(context2, "anim_key_shift_auto_normal");
            shiftLockedNormalAnim = loadAnimation(context2, "anim_key_shift_locked_normal");
            keySpaceAnim = loadAnimation(context2, "anim_key_space");
            keySpaceNormalAnim = loadAnimation(context2, "anim_key_space_normal");
            keyEnterAnim = loadAnimation(context2, "anim_key_enter");

            showShiftAnim = loadAnimation(context2, "anim_show_shift");
            showSwitchAnim = loadAnimation(context2, "anim_show_switch");
            keysShowingAnim = loadAnimation(context2, "anim_keys_showing");
            showSwitchForegroundAnim = loadAnimation(context2, "anim_show_switch_foreground");
            // The foreground switch animation exists only when its config resource does; otherwise
            // SWITCH_LANGUAGE restarts nothing.
            if (showSwitchForegroundAnim != null)
                switchAnimation = new AnimGroup2(context2, null, null, foregroundLayer, showSwitchForegroundAnim, null,
                        null);

            // running is already true here, so updateKeys does not return early; the keyboard view
            // must be a KeyboardView for the cast.
            updateKeys(keyboardSettings, ((KeyboardView) keyboardView).getKeyboard());
        }
        // Played even when noAnimationResource is set; animations is then empty, so "showing" only
        // fires pending releases.
        playAnimation(key);
    }

    /**
     * Returns null only when the resource id is 0.
     */
    AnimConfig loadAnimation(Context context, String name) {
        int id = PrefUtils.getIdentifier2(context, name, "raw");
        if (id == 0)
            return null;
        else
            return new AnimConfig(context, id, name);
    }

    /**
     * 如果存在背景图片 做相应加载绘制处理
     */
    private void initBackground() {
        // Any exception while adding the layer or building the config is swallowed, and
        // backgroundAnimation keeps its previous value.
        if (context == null)
            return;
        if (backgroundDrawingView == null)
            return;
        AnimLayer layer = new AnimLayer();
        layer.setSize(backgroundDrawingView.getWidth(), backgroundDrawingView.getHeight());
        layer.setAnchor(0, 0);
        try {
            backgroundDrawingView.addLayer(layer);
            backgroundAnimation = new AnimGroup2(context, null, null, layer, new AnimConfig(context, "anim_kb_bg"), null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to every named group; per-key node animations are not paused here.
     */
    public void pause() {
        for (AnimGroup group : animations.values())
            group.pause();
    }

    public void resume() {
        for (AnimGroup group : animations.values())
            group.resume();
    }

    /**
     * 根据key状态刷新
     */
    public void updateKeys(KeyVisibilityListener vis, Keyboard newKeyboard) {
        // Does nothing until running. Nodes of the old keyboard are indexed by a hash of key x, y,
        // width and height, and a new key with the same hash can take over that node. Nodes left
        // unmatched are recycled after the loop.
        if (!running)
            return;
        if (newKeyboard == null) {
            // 如果没有新的Keyboard
            clearKeys();
            return;
        }

        final int newMode = newKeyboard.getMode();

        SparseArray<KeyAnimNode> activeNodes = null;
        int keyHash[] = null;
        if (activeKeys.size() > 0) {
            //通过hashcode  活跃快
            activeNodes = new SparseArray<>();
            keyHash = new int[4];
            for (KeyAnimNode node : activeKeys) {
                KeyboardStates key = node.getKeyboardKey();
                // A node whose key is gone is recycled at once and left out of the index.
                if (key == null) {
                    node.recycle();
                    continue;
                }
                keyHash[0] = key.getX();
                keyHash[1] = key.getY();
                keyHash[2] = key.getWidth();
                keyHash[3] = key.getHeight();
                activeNodes.put(Arrays.hashCode(keyHash), node);
                // Unbound so the node can be rebound to a new key or recycled at the end.
                node.unbindKey();
            }
            activeKeys.clear();
        }

        if (keyLayer != null) {
            // Clears the layer; reused nodes are added back in the loop below.
            keyLayer.removeAllChildren();

            for (KeyboardStates key : newKeyboard.getKeys()) {
                AnimConfig anim;
                AnimConfigHolder.ConfigEntry config;
                AnimConfig normalAnim = null;
                boolean disableSlide = false;
                boolean labelVisibleOnly = true;
                boolean hasLabel = key.getLabel() != null;
                boolean disableLabel = false;
                switch (key.getCode()) {
                    // CODE_ENTER uses the enter animation and CODE_SPACE the space animation. A
                    // code-specific resource overrides the generic one only where loadKeyAnimation
                    // is called.
                    case LatinIME.CODE_ENTER:
                        if (key.getLabel() != null) {
                            disableLabel = false;
                            disableSlide = false;
                            anim = loadKeyAnimation(key);
                            if (anim == null)
                                anim = keysAnim;
                        }
                        else{

                            // Unlabelled enter in mode 3 uses its own animation if present,
                            // without slide; other modes use keyEnterAnim, which is null when its
                            // resource is absent.
                            if (newKeyboard.getMode() == 3) {
                                anim = loadKeyAnimation(key);
                                if (anim != null)
                                    disableSlide = true;
                                else
                                    anim = keysAnim;
                            }
                            else {
                                anim = keyEnterAnim;
                            }
                            disableLabel = true;
                        }
                        break;

                    case LatinIME.CODE_SPACE:
                        anim = keySpaceAnim;
                        normalAnim = keySpaceNormalAnim;
                        disableSlide = false;
                        disableLabel = true;
                        break;
                    case LatinIME.CODE_SHIFT:
                        anim = shiftAnim;
                        normalAnim = shiftNormalAnim;
                        // Reads the shift state from the keyboard field, not newKeyboard: states 1
                        // and 5 take the auto normal animation, 3 the locked one, others keep
                        // shiftNormalAnim.
                        int state = keyboard.getShiftState();
                        switch (state) {
                            case 1:
                                normalAnim = shiftAutoNormalAnim;
                                break;
                            case 3:
                                normalAnim = shiftLockedNormalAnim;
                                break;
                            case 5:
                                normalAnim = shiftAutoNormalAnim;
                                break;
                        }
                        disableSlide = false;
                        disableLabel = true;
                        break;
                    case LatinIME.CODE_DELETE:
                        anim = keyDelAnim;
                        normalAnim = keyDelNormalAnim;
                        disableSlide = false;
                        disableLabel = true;
                        break;
                    default:
                        if (hasLabel) {
                            disableLabel = false;
                            disableSlide = false;
                            anim = keysAnim;
                        }
                        else {
                            disableLabel = true;
                            disableSlide = true;
                            anim = keysAnim;
                        }
                        // A key-specific animation, when found, disables slide and lets the label
                        // show beyond the visible-only mode.
                        anim = loadKeyAnimation(key);
                        if (anim != null) {
                            disableSlide = true;
                            labelVisibleOnly = false;
                        }
                        else
                            anim = keysAnim;
                        break;
                }

                // The generic keysAnim never slides, so slide stays on only for a specific
                // animation chosen without disabling it.
                if (!disableSlide)
                    disableSlide = anim == keysAnim;

                // Looked up by the boxed key code; keys without an entry get a null config.
                if (keyConfig != null && keyConfig.getConfigs() != null)
                    config = keyConfig.getConfigs().get(Integer.valueOf(key.getCode()));
                else
                    config = null;

                KeyAnimNode node;
                int actived_node_hash_ = 0;
                // An enter key is reused only if lastKeyboardMode still equals the value read at
                // the top. Otherwise its look may differ.
                if (activeNodes != null && (key.getCode() != LatinIME.CODE_ENTER || lastKeyboardMode == newMode)) {
                    keyHash[0] = key.getX();
                    keyHash[1] = key.getY();
                    keyHash[2] = key.getWidth();
                    keyHash[3] = key.getHeight();
                    actived_node_hash_ = Arrays.hashCode(keyHash);
                    node = activeNodes.get(actived_node_hash_);

                    // Reuse is refused when an inline node's code differs, its inline state
                    // differs from disableLabel, or its release spec is not the same object as
                    // normalAnim.
                    if (node != null && ((node.isInline() && node.getCode() != key.getCode()) || node.isInline() != disableLabel
                            || node.getReleaseSpec() != normalAnim)) {
                        node = null;
                    }
                }
                else
                    node = null;

                if (node == null) {
                    // A new node is added to the layer before it is configured with this key's
                    // animations.
                    node = new KeyAnimNode(vis, config);
                    keyLayer.addChild(node);
                    node.configure(context, key, normalAnim, anim, disableLabel, newKeyboard, disableSlide);
                }
                else {
                    node.bindKey(key);
                    keyLayer.addChild(node);
                    // Removed from the index so the cleanup loop below does not recycle a node
                    // that is in use.
                    activeNodes.remove(actived_node_hash_);
                }
                node.setLabelVisibleOnly(labelVisibleOnly);

                activeKeys.add(node);
            }
        }

        // Row-major order: y first, then x; nodes lacking a key compare as equal.
        Collections.sort(activeKeys, new Comparator<KeyAnimNode>() {

            @Override
            public int compare(KeyAnimNode node1, KeyAnimNode node2) {
                KeyboardStates key1 = node1.getKeyboardKey();
                KeyboardStates key2 = node2.getKeyboardKey();
                if (key1 != null && key2 != null) {
                    if (key1.getY() != key2.getY())
                        return PrefUtils.compareInts(key1.getY(), key2.getY());

                    return PrefUtils.compareInts(key1.getX(), key2.getX());
                }
                return 0;
            }
        });

        // Whatever is still indexed matched no key of the new keyboard and is recycled.
        if (activeNodes != null) {
            for (int i = 0; i < activeNodes.size(); i ++)
                activeNodes.valueAt(i).recycle();
            activeNodes.clear();
        }

        // Read again after the loop and stored for the CODE_ENTER check on the next call.
        lastKeyboardMode = newKeyboard.getMode();
    }

    private AnimConfig loadKeyAnimation(KeyboardStates key) {
        // Only keys flagged hasOwnAnim with an index of at least 100 look up a resource; index 105
        // looks up anim_keys_105, and anything else returns null.
        if (key.hasOwnAnim && key.animIndex >= 100) {
            String name = "anim_keys_" + key.animIndex;
            int id = PrefUtils.getIdentifier2(context, name, "raw");
            if (id > 0) {
                return new AnimConfig(context, id, name);
            }
        }
        return null;
    }

    public void hideKeys() {
        // Only acts when the theme dims idle keys and the key layer exists.
        if (hideKeysWhenIdle && keyLayer != null)
            keyLayer.setVisible(false);
    }

    public void showKeys() {
        if (hideKeysWhenIdle && keyLayer != null)
            keyLayer.setVisible(true);
    }

    /**
     * 捕获功能键做相关触发动画
     * @param code
     */
    public void onKeyCode(Context contxt, KeyboardSettings keyboard, int code) {
        // Does nothing until running. CODE_SHIFT maps to SHIFT, 4 to SHOWING, -10 to
        // SWITCH_LANGUAGE and -15 to NONE; any other code returns here.
        if (!running)
            return;
        AnimTrigger trigger = AnimTrigger.NONE;
        switch (code) {
            case LatinIME.CODE_SHIFT:
                trigger = AnimTrigger.SHIFT;

                //shift键按下
                shiftPressed = false;
                awaitingFirstShow = false;
                break;

            case 4:
                trigger = AnimTrigger.SHOWING;
                break;

            case -10:
                trigger = AnimTrigger.SWITCH_LANGUAGE;
                //播放切换语言动画
                break;

            case -15:
                break;

            default:
                return;
        }

        // The flag is kept until a "showing" end or a missing "showing" group consumes it in
        // firePendingReleases.
        if (shiftPressed)
            // 是否有手指悬停在shift键上并释放
            releasePending = true;

        // While awaitingFirstShow, any mapped code except -15 (or -15 with shiftPressed) becomes
        // SHOWING; the shift case has already cleared awaitingFirstShow, so shift never takes this
        // path.
        if (awaitingFirstShow && (shiftPressed || code != -15)) {
            /**
             * 第一次进入的时候 触发点阵键盘
             */
            trigger = AnimTrigger.SHOWING;
            shiftPressed = false;
            awaitingFirstShow = false;
        }

        // NONE falls through to playTrigger, which returns because no animation is chosen for it.
        if (trigger == AnimTrigger.SHOWING)
            playAnimation("showing");
        else
            playTrigger(contxt, trigger);
    }

    /**
     * Each active node gets variables from its position: a node at x 270 on a 1080-wide keyboard
     * has xfactor 0.25 and 1-xfactor 0.75, and one with y 200 and height 100 on a 600-high
     * keyboard has yfactor 0.5.
     */
    public void playTrigger(Context context, AnimTrigger trigger) {
        if (context == null || keyboardLayer == null)
            return;
        AnimConfig anim = null;
        long currentTime = System.currentTimeMillis();
        switch (trigger) {
            case SWITCH_LANGUAGE:
                // 切换语言动画效果
                if (switchAnimation != null)
                    switchAnimation.restart();
                anim = showSwitchAnim;
                break;

            case SHIFT:
                // lastShiftTime is updated on every shift, so rapid presses keep the animation
                // off: presses at 0, 800 and 1600 ms play it only at 0.
                if ((currentTime - lastShiftTime) > 1000)
                    anim = showShiftAnim;
                lastShiftTime=currentTime;
                break;

            case SHOWING:
                anim = keysShowingAnim;
                break;
        }

        if (anim == null)
            return;

        Map<String, Float> vars = new ArrayMap<String, Float>();
        if (keyboardLayer == null)
            return;
        float keyboardWidth = keyboardLayer.getWidth();
        float keyboardHeight = keyboardLayer.getHeight();
        for (KeyAnimNode node : activeKeys) {
            float var = node.x / keyboardWidth;
            vars.put("xfactor", var);

            var = (node.y + node.height) / keyboardHeight;
            vars.put("yfactor", var);

            vars.put("1-xfactor", 1-(node.x / keyboardWidth));
            vars.put("1-yfactor", 1-((node.y + node.height) / keyboardHeight));
            node.startShow(context, anim, vars);
            node.resumeShow();
        }
    }

    /**
     * 播放完毕进行释放处理
     * @param group
     */
    public void onAnimationEnded(AnimGroup group) {
        // Other group names are ignored. If showing ends before its posted breathing run, that run
        // is cancelled and breathing starts now.
        if (TextUtils.equals(group.getName(), "showing")) {
            if (waitingForShowingEnd) {
                Log.d("", "set mWaiting4ShowingEnded=false");
                mHandler.removeCallbacks(breathingRunnable);
                breathingRunnable.run();
            }
            firePendingReleases();
        }
    }

    /**
     * The flag is cleared first, then each node gets a press and release posted at 0, 70, 140 ms
     * and so on in sorted order. Runnables that run after recycle return on the null context.
     */
    private void firePendingReleases() {
        if (releasePending) {
            releasePending = false;
            long delay = 0;
            for (KeyAnimNode node : activeKeys) {
                final KeyAnimNode n = node;
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (context == null)
                            return;
                        n.onPressed();
                        n.notifyHost();
                        n.setPressed(false);
                    }
                }, delay);
                delay += 70;
            }
        }
    }

    void clearKeys() {
        // Recycles every node and empties the list; the nodes stay children of keyLayer until it
        // is cleared or recycled.
        for (KeyAnimNode node : activeKeys)
            node.recycle();
        activeKeys.clear();
    }

    /**
     * Cancels breathing and clears the shared cache before releasing layers, nodes, groups and
     * views; posted release runnables are not removed and rely on the null context check.
     */
    public void recycle() {
        mHandler.removeCallbacks(breathingRunnable);
        bitmapCache.clear();

        //释放layers
        for (AnimLayer layer : layers.values())
            layer.recycle();

        clearKeys();
        layers.clear();
        if (keyboardLayer != null) {
            keyboardLayer.recycle();
            keyboardLayer = null;
        }
        if (candidateLayer != null) {
            candidateLayer.recycle();
            candidateLayer = null;
        }
        if (foregroundLayer != null) {
            foregroundLayer.recycle();
            foregroundLayer = null;
        }
        if (switchAnimation != null) {
            switchAnimation.recycle();
            switchAnimation = null;
        }
        if (mainDrawingView != null) {
            // Unregistered before the view is recycled, so a start still waiting for pre-draw
            // cannot run on it.
            if (preDrawListener != null)
                mainDrawingView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            mainDrawingView.recycle();
            mainDrawingView = null;
        }
        preDrawListener = null;
        //遍历释放
        for (AnimGroup animGroup : animations.values())
            animGroup.recycle();
        // With context null, startAnimations, playTrigger and the queued release runnables return
        // early.
        context = null;
        keyboard = null;
        if (backgroundDrawingView != null) {
            backgroundDrawingView.stop();
            backgroundDrawingView = null;
        }
    }
}
