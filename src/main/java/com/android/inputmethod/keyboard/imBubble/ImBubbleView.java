/*
 * Shows a panel of picture bubbles for the app being typed into: the text around the cursor, with
 * recognised emoji turned into icon spans, is placed beside a chosen bubble image, and the pair is
 * rendered to a PNG and handed to ShareImageTask. The constructor reads the nearby text, builds
 * emojiText through getEmojiIcon and gives it to BubbleAdapter, while EmojiChangeReceiver rebuilds
 * that text when the emoji style broadcast arrives. Choosing a bubble calls onBubbleSelected,
 * which records it in a recent list kept in shared preferences, relays out the frame and then lets
 * getBitmapAndShare capture and share it. onClick switches the grid between the default and recent
 * bubbles, and onDetachedFromWindow undoes the adapter link and the receiver registration.
 */
package com.android.inputmethod.keyboard.imBubble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.emoji.grid.EmojiStyle;
import emoji.model.Emoji;
import emoji.model.IconSlot;
import app.theme.ThemeManager;

import com.app.application.MainApp;
import com.android.inputmethod.keyboard.BubblePanelView;
import com.android.inputmethod.keyboard.KeyboardViewParams;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.CodePointUtils;
import com.fenvilin.keyboard.R;
import com.ixlefen.common.SharedPrefsList;
import app.resources.PrefUtils;
import com.ixlefen.panel.views.tabs.gif.ShareImageTask;
import com.umeng.analytics.MobclickAgent;
import ui.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public final class ImBubbleView extends BubblePanelView implements
        View.OnClickListener, BubbleAdapter.BubbleClickListener {

    private RecyclerView bubbleRecycler;
    private BubbleAdapter bubbleAdapter;
    private TextView recentButton;
    private ImageView appIcon;
    private FrameLayout bubbleFrame;
    private ImageView bubbleImage;
    private TextView hiText;
    private TextView nothingHereView;
    /**
     * Recently used bubble resource names, oldest first and free of duplicates as kept by
     * onBubbleSelected. Field initializers run after the superclass constructor returns, which is
     * when imeService is read here; a null load result is replaced with an empty list in the
     * constructor.
     */
    private ArrayList<String> bubbleNames = (ArrayList<String>) SharedPrefsList.load("bubble_name", imeService);
    /**
     * The surrounding text with an ImageSpan over each recognised emoji; rebuilt on every
     * getEmojiIcon call, shown in each bubble item and copied into hiText on selection.
     */
    private SpannableStringBuilder emojiText;
    /**
     * Text before the cursor followed by text after it, read once in the constructor and never
     * changed; every rebuild of emojiText starts from it.
     */
    private StringBuilder surroundingText;
    private EmojiChangeReceiver emojiChangeReceiver;
    /**
     * One tinted drawable that marks the selected tab; onClick moves this same instance between
     * appIcon and recentButton.
     */
    private Drawable buttonBackground;
    private Random random;
    /**
     * Stops one selection from being shared twice: onBubbleSelected sets it to false before
     * queuing the share callbacks, and getBitmapAndShare sets it to true once a bitmap was
     * captured.
     */
    Boolean bitmapShared;
    /**
     * Bubble id recorded by the last after-layout callback; onBubbleSelected compares against it
     * to decide whether an extra posted share is needed.
     */
    private int pendingResId;


    /**
     * Registers itself in its own constructor, so creating it starts listening;
     * onDetachedFromWindow unregisters it. Each broadcast rebuilds the spans from the unchanged
     * surroundingText so icons in the new style appear.
     */
    public class EmojiChangeReceiver extends BroadcastReceiver {
        public EmojiChangeReceiver (Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lantavel.emoji_change_action");
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (bubbleAdapter != null) {
                try {
                    getEmojiIcon();
                    bubbleAdapter.setText(emojiText);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // Whatever emojiText holds when the scan fails is cleared and replaced by the
                    // raw text, so the bubbles still show the words without icons.
                    emojiText.clear();
                    emojiText.append(surroundingText.toString());
                    bubbleAdapter.setText(emojiText);
                }
            }
        }
    }

    public ImBubbleView(LatinIME latinIme, KeyboardViewParams kvp) {
        super(latinIme, kvp);
        if (bubbleNames == null) {
            bubbleNames = new ArrayList<>();
        }
        random = new Random();
        // Inflates the panel layout into this view; every findViewById below depends on it.
        inflate(imeService, R.layout.layout_im_bubble, this);
        setContentViewPaddingTop(findViewById(R.id.im_bubble_ll));

        nothingHereView = (TextView) findViewById(R.id.nothing_here_tv);
        TextView shareButton = (TextView) findViewById(R.id.share_im_bubble_tv);
        bubbleFrame = (FrameLayout) findViewById(R.id.bubble_fl);
        bubbleImage = (ImageView) findViewById(R.id.bubble_iv);
        hiText = (TextView) findViewById(R.id.hi_tv);
        recentButton = (TextView) findViewById(R.id.recent_im_bubble_tv);
        recentButton.setOnClickListener(this);
        appIcon = (ImageView) findViewById(R.id.im_bubble_app_iv);
        appIcon.setOnClickListener(this);

        buttonBackground = ContextCompat.getDrawable(imeService, R.drawable.sticker_list_bg);
        ThemeManager themeColors = imeService.getThemeManager();
        if (themeColors != null) {
            // MULTIPLY tints the shared tab background with the theme colour; without a theme
            // manager the drawable and the text colours keep their layout defaults.
            buttonBackground.setColorFilter(
                    themeColors.getColor("emoji_circle_bg"), PorterDuff.Mode.MULTIPLY);
            final ColorStateList qc = themeColors.getColorStateList("quick_setting_btn_color");
            final ColorStateList ec = themeColors.getColorStateList("emoji_tab");
            shareButton.setTextColor(qc);
            nothingHereView.setTextColor(ec);
            recentButton.setTextColor(ec);
        }
        appIcon.setBackgroundDrawable(buttonBackground);

        shareButton.setOnClickListener(this);
        setOnClickListener(this);
        bubbleRecycler = (RecyclerView) findViewById(R.id.im_bubble_rv);
        // With horizontal orientation the span count is the number of rows, and the grid scrolls
        // sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                imeService, getResources().getInteger(R.integer.im_item_span_count));
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bubbleRecycler.setLayoutManager(gridLayoutManager);

        surroundingText = new StringBuilder();
        // Up to 1024 characters on each side are read without styling flags and joined, so the
        // cursor position is not kept and the whole nearby text becomes the bubble text.
        surroundingText.append(imeService.getCurrentInputConnection().getTextBeforeCursor(1024, 0));
        surroundingText.append(imeService.getCurrentInputConnection().getTextAfterCursor(1024,0));


        bubbleRecycler.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.im_item_divider_width),
                getResources().getInteger(R.integer.im_item_span_count)));
        String packageName = imeService.getCurrentInputEditorInfo().packageName;

        // Same fallback as the receiver: if building spans throws NullPointerException, the
        // adapter gets the plain surrounding text instead.
        try {
            getEmojiIcon();
            bubbleAdapter = new BubbleAdapter(imeService, emojiText, packageName);
            bubbleRecycler.setAdapter(bubbleAdapter);
        } catch (NullPointerException e) {
            e.printStackTrace();
            emojiText.clear();
            emojiText.append(surroundingText.toString());
            bubbleAdapter = new BubbleAdapter(imeService, emojiText, packageName);
            bubbleRecycler.setAdapter(bubbleAdapter);
        }
        // The adapter reports taps through this listener into onBubbleSelected.
        bubbleAdapter.clickListener = this;
        emojiChangeReceiver = new EmojiChangeReceiver(imeService);
        // Each recognised editor package gets its own entry icon and frame background; the third
        // also sets the Snapchat entry hint flag.
        if(TextUtils.equals(packageName, "com.instagram.android")) {
            appIcon.setImageResource(R.drawable.ic_bubble_ins);
        } else if(TextUtils.equals(packageName, "com.facebook.orca")) {
            appIcon.setImageResource(R.drawable.ic_bubble_messenger);
            bubbleFrame.setBackgroundColor(ContextCompat.getColor(imeService, R.color.bubble_messenger_bg_color));
        } else if (TextUtils.equals(packageName, "com.snapchat.android")) {
            PrefUtils.setBooleanPref("KEY_BUBBLE_ENTRY_SNAPCHAT_HINT", true);
            appIcon.setImageResource(R.drawable.ic_bubble_snapchat);
            bubbleFrame.setBackgroundColor(ContextCompat.getColor(imeService, R.color.bubble_snapchat_bg_color));
        } else if(TextUtils.equals(packageName, "com.tencent.mm")) {
            appIcon.setImageResource(R.drawable.ic_bubble_wechat);
            bubbleFrame.setBackgroundColor(ContextCompat.getColor(imeService, android.R.color.transparent));
            // The fourth package gets a 150dp square frame with a transparent background and
            // uneven padding, and hiText becomes a start-aligned, wrap-content bubble with its own
            // background, 16sp text and colour.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bubbleFrame.getLayoutParams();
            params.width = PrefUtils.dpToPx(imeService, 150);
            params.height = PrefUtils.dpToPx(imeService, 150);
            bubbleFrame.setLayoutParams(params);
            bubbleFrame.setPadding(0, PrefUtils.dpToPx(imeService, 2), PrefUtils.dpToPx(imeService, 10), PrefUtils.dpToPx(imeService, 18));

            FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) hiText.getLayoutParams();
            textParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            hiText.setBackgroundResource(R.drawable.bubble_wechat_bg);
            hiText.setTextSize(16);
            hiText.setTextColor(ContextCompat.getColor(imeService, R.color.wechat_text_color));
            textParams.gravity = Gravity.START;
            hiText.setLayoutParams(textParams);
        } else {
            // Any other package gets the same icon and frame colour as the second branch.
            bubbleFrame.setBackgroundColor(ContextCompat.getColor(imeService, R.color.bubble_messenger_bg_color));
            appIcon.setImageResource(R.drawable.ic_bubble_messenger);
        }

        MobclickAgent.onEvent(imeService, "im_bubble_show", packageName);
        // The share prompt is shown at most once: the first display only stores a timestamp, a
        // later display after LatinIME.isTimeElapsed reports true shows it and sets the flag that
        // stops further checks.
        if (!PrefUtils.getBooleanPref("KEY_SHOW_BUBBLE_SHARE_VIEW", false)) {
            long bubbleShowTime = PrefUtils.getLongPref("KEY_BUBBLE_VIEW_SHOW_TIME", 0);
            if (bubbleShowTime == 0) {
                PrefUtils.setLongPref("KEY_BUBBLE_VIEW_SHOW_TIME", System.currentTimeMillis());
            } else if (LatinIME.isTimeElapsed(bubbleShowTime)){
                shareFeatureHelper.showShareView();
                PrefUtils.setBooleanPref("KEY_SHOW_BUBBLE_SHARE_VIEW", true);
            }
        }
        PrefUtils.setBooleanPref("KEY_BUBBLE_ENTRY_HINT", true);
        imeService.onBubbleEntryShown();
        applyTheme(latinIme.getThemeManager(), true);
    }

    /**
     * Nudges the bubble image to a random spot inside the frame, renders the frame to a PNG and
     * shares it. The free room on each axis is the frame size minus 8dp on both sides minus the
     * image size; for example a 300px frame at density 2 with a 200px image gives 300 - 32 - 200 =
     * 68, so the left margin is drawn from 0 to 67.
     */
    private void getBitmapAndShare() {
        int offsetCanMoveHorizontal = bubbleFrame.getWidth()
                - PrefUtils.dpToPx(imeService, 8) * 2
                - bubbleImage.getWidth();
        int offsetCanMoveVertical = bubbleFrame.getHeight()
                - PrefUtils.dpToPx(imeService, 8) * 2
                - bubbleImage.getHeight();
        // Only axes with positive room get a random margin; if neither has room, the image keeps
        // the zero margins set in onBubbleSelected.
        if (offsetCanMoveHorizontal > 0 && offsetCanMoveVertical <= 0) {
            int horizontalOffset = random.nextInt(offsetCanMoveHorizontal);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams)bubbleImage.getLayoutParams();
            params.setMargins(horizontalOffset, 0, 0, 0);
            bubbleImage.setLayoutParams(params);
        } else if (offsetCanMoveVertical > 0 && offsetCanMoveHorizontal <= 0) {
            int verticalOffset = random.nextInt(offsetCanMoveVertical);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams)bubbleImage.getLayoutParams();
            params.setMargins(0, verticalOffset, 0, 0);
            bubbleImage.setLayoutParams(params);
        } else if (offsetCanMoveHorizontal > 0 && offsetCanMoveVertical > 0) {
            int horizontalOffset = random.nextInt(offsetCanMoveHorizontal);
            int verticalOffset = random.nextInt(offsetCanMoveVertical);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams)bubbleImage.getLayoutParams();
            params.setMargins(horizontalOffset, verticalOffset, 0, 0);
            bubbleImage.setLayoutParams(params);
        }

        // The capture uses the frame's drawing cache, so it reflects the layout at the moment this
        // runs; a null bitmap skips saving and sharing and leaves bitmapShared false.
        bubbleFrame.buildDrawingCache();
        Bitmap bitmap = bubbleFrame.getDrawingCache();

        if (bitmap != null) {
            // Every capture goes to the same file under the app's external files directory, so
            // each share overwrites the previous image.
            File imBubbleFolder = new File(imeService.getExternalFilesDir("")
                    + "/im_bubble_image");
            if (!imBubbleFolder.exists()) {
                imBubbleFolder.mkdir();
            }
            File bubbleImageFile = new File(
                    imeService.getExternalFilesDir("") + "/im_bubble_image", "im_bubble_image");
            try {
                if (bubbleImageFile.exists()) {
                   // Only the delete call matters here; the StringBuilder built around its result
                   // is discarded.
                   new StringBuilder("delete:").append(bubbleImageFile.delete());
                }
                FileOutputStream fos = new FileOutputStream(bubbleImageFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The PNG is already on disk, so the cache is dropped and the bitmap recycled before
            // the share task reads the file by path.
            bubbleFrame.destroyDrawingCache();
            bubbleFrame.setDrawingCacheEnabled(false);
            bitmap.recycle();
            // The editor package chooses how ShareImageTask is called: the fourth package gets the
            // extra "wechat" argument.
            if (TextUtils.equals(imeService.getCurrentInputEditorInfo().packageName, "com.tencent.mm")) {
                new ShareImageTask(imeService).execute(bubbleImageFile.getPath(), "wechat");
            } else if (TextUtils.equals("com.whatsapp", imeService.getCurrentInputEditorInfo().packageName)) {
                try {
                    String app = imeService.getCurrentInputEditorInfo().packageName;
                    String versionName = imeService.getPackageManager().getPackageInfo(app, 0).versionName;
                    int versionCode = imeService.getPackageManager().getPackageInfo(app, 0).versionCode;

                    new StringBuilder().append(app).append("   ").append(versionName).append("  ")
                            .append(versionCode);

                    // Installed versionCode above 451756 uses the single-argument task; lower
                    // versions use the two-argument form with the application context. Any
                    // exception in this block, such as the package not being found, is swallowed
                    // and nothing is shared.
                    if (versionCode > 451756) {
                        new ShareImageTask(imeService).execute(bubbleImageFile.getPath());
                    } else {
                        new ShareImageTask(MainApp.getContext()).execute(bubbleImageFile.getPath(), "wechat");
                    }
                } catch (Exception e) {

                }
            } else {
                new ShareImageTask(imeService).execute(bubbleImageFile.getPath());
            }
            // Set as soon as a bitmap was captured, even if writing the file failed.
            bitmapShared = true;
        }
    }

    /**
     * Builds the recent tab's drawable ids from bubbleNames without changing the saved list.
     */
    private int[] getBubbleNames() {
        String packageName = imeService.getCurrentInputEditorInfo().packageName;
        ArrayList<String> buttonNames = new ArrayList<>();
        buttonNames.addAll(bubbleNames);
        // Each editor drops one of the two broken-screen variants, so only the one matching its
        // default list can appear under recent.
        if (TextUtils.equals(packageName, "com.tencent.mm")) {
            buttonNames.remove(getResources().getResourceName(R.drawable.bubble_broken_screen));
        } else {
            buttonNames.remove(getResources().getResourceName(R.drawable.broken_screen_two));
        }
        int[] buttonArray = new int[buttonNames.size()];
        // The saved list is oldest first, so reversing puts the latest choice first; saved [a, b,
        // c] shows as c, b, a.
        Collections.reverse(buttonNames);
        for (int i = 0; i < buttonNames.size(); i++) {
            // Names were stored as full resource names from getResourceName and are resolved back
            // to drawable ids here.
            buttonArray[i] = PrefUtils.getIdentifier2(imeService, buttonNames.get(i), "drawable");
        }

        return buttonArray;
    }

    /**
     * Scans surroundingText backwards one code point at a time and puts an icon span over each one
     * the emoji provider recognises. surLen starts at the length and first drops by one to the
     * last index, then by the size of the code point just examined; the substring taken is the
     * code point that ends at surLen. For "hi" followed by a surrogate-pair emoji (length 4), if
     * codePointSizeAt reports 2 at index 3, substring(2, 4) is tested and the scan moves on to
     * index 1.
     */
    private void getEmojiIcon() {
        int surLen = surroundingText.length();
        EmojiStyle emojiProvider= EmojiStyle.getInstance();
        int codePointSize = 0;
        emojiText = new SpannableStringBuilder();
        emojiText.append(surroundingText);

        do {
            if (codePointSize != 0) {
                surLen -= codePointSize;
            } else {
                surLen --;
            }

            codePointSize = CodePointUtils.codePointSizeAt(surroundingText, surLen);
            // A size of zero spans nothing, and the next pass then steps back by one character.
            if (codePointSize != 0 ) {
                String testText = surroundingText.substring(
                        surLen - codePointSize + 1, surLen + 1);
                String emojiKey = emojiProvider.findEmojiKey(testText);
                if (emojiKey != null) {
                    Emoji ec = new Emoji(testText, emojiKey);
                    IconSlot emojiIconInfo = emojiProvider.getIconSlot(imeService, ec);
                    // Emoji whose slot has no icon id stay as plain characters.
                    if (emojiIconInfo.tmp_icon_id != 0) {
                        ImageSpan imageSpan = new ImageSpan(emojiProvider.wrapContext(imeService), emojiIconInfo.tmp_icon_id);
                        emojiText.setSpan(imageSpan, surLen - codePointSize + 1, surLen + 1,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                }
            }
        } while (surLen >= 0);
    }
    /**
     * Sends an analytics event of the form package:entry, where a name like pkg:drawable/bubble_x
     * becomes bubble_x; a missing resource is only logged.
     */
    private void setMobclickAgent(int resId) {
        try {
            String appPackage = imeService.getCurrentInputEditorInfo().packageName;
            String resName =  getResources().getResourceName(resId);

            StringBuilder bubbleEvent = new StringBuilder(appPackage).append(':').append
                    (resName.substring(resName.lastIndexOf("/") + 1));
            MobclickAgent.onEvent(imeService, "im_bubble_click_type", bubbleEvent.toString());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBubbleSelected(final int resId) {
        if(resId != 0) {
            setMobclickAgent(resId);
            String resName =  getResources().getResourceName(resId);
            // Removing before adding moves a repeated choice to the end, keeping the list unique
            // and ordered from oldest to newest.
            bubbleNames.remove(resName);

            bubbleNames.add(resName);
            SharedPrefsList.save("bubble_name", imeService, bubbleNames);
            if (bubbleNames.size() > 0) {
                recentButton.setVisibility(VISIBLE);
            }

            // hiText shows the spanned text, so emoji icons appear in the captured bubble too.
            hiText.setText(emojiText);
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams)bubbleImage.getLayoutParams();
            // Margins go back to zero so the size measured for the new image and the random offset
            // in getBitmapAndShare start from the frame's top-left corner.
            layoutParams.setMargins(0, 0, 0, 0);
            bubbleImage.setLayoutParams(layoutParams);

            bubbleImage.setImageResource(resId);
            bubbleImage.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT );
            bubbleFrame.invalidate();
            bubbleFrame.requestLayout();
            bitmapShared = false;
            // Share once the frame has been laid out with the new bubble.
            ViewHelper.runAfterLayout(bubbleFrame, true, new Runnable() {
                @Override
                public void run() {
                    pendingResId = resId;
                    if (!bitmapShared) {
                        getBitmapAndShare();
                    }
                }
            });
            // If this same bubble was already laid out by an earlier selection, its layout may not
            // change again. In that case the callback would not fire, so share after the pending
            // layout pass.
            if (pendingResId == resId) {
                bubbleFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!bitmapShared) {
                            getBitmapAndShare();
                        }
                    }
                });
            }

        }

    }

    /**
     * Handles the share button, the recent tab and the app-icon tab that restores the default
     * bubbles.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.share_im_bubble_tv:
                shareFeatureHelper.showShareView();
                MobclickAgent.onEvent(imeService, "im_bubble_btn_click", "share");
                break;
            case R.id.recent_im_bubble_tv:
                MobclickAgent.onEvent(imeService, "im_bubble_btn_click", "recent");
                int[] buttonArray = getBubbleNames();
                // An empty recent list hides the grid and shows the nothing-here text; the
                // app-icon tab below reverses both.
                if (buttonArray.length == 0) {
                    nothingHereView.setVisibility(VISIBLE);
                    bubbleRecycler.setVisibility(GONE);
                } else {
                    bubbleAdapter.setBubbles(buttonArray);
                }
                // The shared highlight drawable moves to the tab just chosen and is cleared from
                // the other.
                recentButton.setBackgroundDrawable(buttonBackground);
                appIcon.setBackgroundDrawable(null);
                break;
            case R.id.im_bubble_app_iv:
                MobclickAgent.onEvent(imeService, "im_bubble_btn_click", "bubble");
                nothingHereView.setVisibility(GONE);
                bubbleRecycler.setVisibility(VISIBLE);
                String packageName = imeService.getCurrentInputEditorInfo().packageName;
                // A copy, so the WeChat bubble at index 1 does not change defaultBubbles.
                int[] bubbleList = BubbleAdapter.defaultBubbles.clone();
                if (TextUtils.equals(packageName, "com.tencent.mm")) {
                    bubbleList[1] = R.drawable.broken_screen_two;
                }
                bubbleAdapter.setBubbles(bubbleList);
                appIcon.setBackgroundDrawable(buttonBackground);
                recentButton.setBackgroundDrawable(null);
                break;
            default:
                break;
        }
    }

    /**
     * Breaks the adapter-to-view link and unregisters the broadcast receiver registered during
     * construction, so no callbacks reach this view once it is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bubbleAdapter != null) {
            bubbleAdapter.clickListener = null;
            bubbleAdapter = null;
        }
        if (bubbleRecycler != null) {
            bubbleRecycler.setAdapter(null);
        }
        if (imeService != null) {
            if (emojiChangeReceiver != null) {
                imeService.unregisterReceiver(emojiChangeReceiver);
                emojiChangeReceiver = null;
            }
        }
    }
}
