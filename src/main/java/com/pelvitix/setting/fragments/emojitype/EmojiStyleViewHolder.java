/*
 * Shows one emoji style entry in the store list, with a preview, install state and an animated
 * selection mark. bind sets the view state from the PluginItem. For the built-in system entry,
 * bind fills a grid of 15 preview keys with emojis the current font can draw, checked through
 * hasGlyph. onBindWithFragment logs the click and, for a selected item, reveals the selection icon
 * by animating its clip width through setSelectedViewBounds; when that ends and ads are not
 * removed, it opens PlusSettingSuccessActivity with request code 25. A static Paint and static
 * Rects are shared by every holder for glyph measurement.
 */
package com.pelvitix.setting.fragments.emojitype;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AdRemovalManager;
import app.emoji.grid.EmojiStyle;

import com.android.contacts.test.NeededForReflection;
import com.fenvilin.keyboard.R;
import com.ixlefen.setting.SettingsHelper;
import com.pelvitix.setting.PlusSettingSuccessActivity;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PluginItem;

import analytics.EventTracker;

public class EmojiStyleViewHolder extends ItemViewHolder {

    /**
     * Candidate emojis as hex code points, comma-separated for multi-code-point sequences;
     * fillPreviewLogos walks them in order and skips any the font cannot draw.
     */
    static final String[] emojiCodes = {
            "1f60d", "1f602", "1f61c", "1f61e", "1f60a", "1f426", "1f437", "1f42e", "1f436", "1f431",
            "1f385", "1f385,1f3fb", "1f385,1f3fd", "1f385,1f3fe", "1f385,1f3ff",
            "1f34f", "1f349", "1f354",
            "26bd",
            "26be",
    };

    /** The 15 preview keys in order (resource ids are not consecutive in key order). */
    static final int[] PREVIEW_KEY_IDS = {R.id.emojitype_preview_emoji_0, R.id.emojitype_preview_emoji_1,
            R.id.emojitype_preview_emoji_2, R.id.emojitype_preview_emoji_3, R.id.emojitype_preview_emoji_4,
            R.id.emojitype_preview_emoji_5, R.id.emojitype_preview_emoji_6, R.id.emojitype_preview_emoji_7,
            R.id.emojitype_preview_emoji_8, R.id.emojitype_preview_emoji_9, R.id.emojitype_preview_emoji_10,
            R.id.emojitype_preview_emoji_11, R.id.emojitype_preview_emoji_12, R.id.emojitype_preview_emoji_13,
            R.id.emojitype_preview_emoji_14};

    View systemPreview;
    ImageView stateSelectedIcon;
    View selectedGroup, selectedBg;

    public EmojiStyleViewHolder(final PlusFragment<?> fragment, int viewType, View itemView) {
        super(fragment, viewType, itemView);

        systemPreview = itemView.findViewById(R.id.emojitype_system_preview);

        stateSelectedIcon = (ImageView) itemView.findViewById(R.id.state_selected);
        selectedGroup = itemView.findViewById(R.id.state_selected_group);
        selectedBg = itemView.findViewById(R.id.state_selected_bg);

        selectedGroup.setVisibility(View.INVISIBLE);
        selectedBg.getBackground().setColorFilter(this.fragment.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
    }

    public static void fillPreviewLogos(View preview) {
        ((TextView) preview.findViewById(R.id.emojitype_system_logo))
                .setText("\uD83D\uDE00");
        // The two indexes move separately: a key may consume several codes when earlier ones lack
        // a glyph, and a key that is already filled still advances the code index by one.
        for (int emojiKeyIndex = 0, emojiCodeIndex = 0; emojiKeyIndex < 3 * 5; ) {
            String emojiString = "\uD83D\uDE00";
            TextView emojiKeyView = (TextView) preview.findViewById(PREVIEW_KEY_IDS[emojiKeyIndex]);
            // The tag marks a key as filled, so binding the same preview again keeps its emoji
            // instead of repeating the glyph checks.
            if (emojiKeyView.getTag() == null) {
                // 跳过当前字体无法显示的表情
                for (; emojiCodeIndex < emojiCodes.length; ++emojiCodeIndex) {
                    emojiString = EmojiStyle.hexToString(emojiCodes[emojiCodeIndex]);

                    if (hasGlyph(emojiString)) break;
                }
                emojiCodeIndex++;
                emojiKeyIndex++;
                // After a full scan with no match emojiCodeIndex ends at length + 1 and the
                // fallback is used; a match on the last code leaves it at length, so that match is
                // kept. With the 20 codes here, no match gives 21 > 20.
                if (emojiCodeIndex > emojiCodes.length) {
                    emojiString = "\uD83D\uDE00";
                }
                emojiKeyView.setText(emojiString);
                emojiKeyView.setTag(new Object());
            } else {
                ++emojiKeyIndex;
                ++emojiCodeIndex;
            }
        }
    }

    @Override
    public void bind(int position, PluginItem item) {
        super.bind(position, item);
        // The system entry is recognised by its setting name, qualified from the same
        // "emojitype_system_" prefix that EmojiTypeFragment.onPreload passes to item.init; it
        // hides the generic preview and fills its own system preview instead.
        if (TextUtils.equals(item.settingName,
                SettingsHelper.qualifyStyleName(fragment.getContext(), "emojitype_system_"))) {
            previewView.setVisibility(View.GONE);
            if (systemPreview != null) {
                fillPreviewLogos(systemPreview);
            }
        } else {
            previewView.setVisibility(View.VISIBLE);
        }
        // A selected item shows the selection group in place of the state view; an unselected one
        // shows the state view only while it is not installed.
        if (item.select) {
            selectedGroup.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.INVISIBLE);
        } else {
            selectedGroup.setVisibility(View.INVISIBLE);
            if (!item.installed) {
                stateView.setVisibility(View.VISIBLE);
            } else {
                stateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reused by every measurement instead of allocating new objects per call.
     */
    static Paint paint = new Paint();
    static Rect tmpBounds = new Rect();
    /**
     * Measured on the first hasGlyph call below API 23 and kept in these static fields afterwards.
     */
    static Rect firstReferenceBounds = null;
    static Rect referenceBounds = null;

    static Rect measureTextBounds(String text, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasGlyph(String emoji) {
        // From API 23 Paint.hasGlyph answers directly; older versions use the measurement checks
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.hasGlyph(emoji);
        } else {
            if (firstReferenceBounds == null) {
                firstReferenceBounds = new Rect();
                String text1 = EmojiStyle.codePointsToString(74923);
                measureTextBounds(text1, firstReferenceBounds);
            }
            if (referenceBounds == null) {
                String text2 = EmojiStyle.codePointsToString(128039);
                referenceBounds = new Rect();
                measureTextBounds(text2, referenceBounds);
            }

            measureTextBounds(emoji, tmpBounds);
            // 返回为 0 说明字体没有该组二进制数据
            float fullWidth = paint.measureText(emoji);
            if (fullWidth <= 0.0f || tmpBounds.height() <= 0) return false;
            // 与第一个参考字符形状一致的话也返回 false
            if (tmpBounds.equals(firstReferenceBounds)) return false;
            // For a 30 px wide reference glyph, a sequence wider than 37.5 px is rejected.
            int codePoints = Character.codePointCount(emoji, 0, emoji.length());
            if (codePoints > 1) {
                // 不超过 1.25 个标准字符宽度
                if (fullWidth > 1.25f * referenceBounds.width()) return false;
                // 各字符宽度之和与整体宽度接近, 说明没有合成一个字形, 返回 false
                float partialWidthSum = 0;
                // Sums the width of each code point measured on its own; i only counts code points
                // while start and end step through the UTF-16 offsets.
                for (int i = 1, start = 0; i < codePoints + 1; ++i) {
                    int end = Character.offsetByCodePoints(emoji, start, 1);
                    partialWidthSum += paint.measureText(emoji, start, end);
                    start = end;
                }
                // Example: a full width of 40 and summed parts of 42 differ by 2, which is under
                // 4, so the parts were drawn side by side and the sequence is rejected.
                if (Math.abs(partialWidthSum - fullWidth) <
                        0.1f * fullWidth) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void onBindWithFragment(int position, final PluginItem item, final PlusFragment<?> fragment) {
        super.onBindWithFragment(position, item, fragment);
        if (!item.installed) {
            EventTracker.onEvent(itemView.getContext(),
                    "app_store_emoji_click_download", item.packName);
        } else {
            EventTracker.onEvent(itemView.getContext(),
                    "app_store_emoji_click", item.packName);
        }
        if (item.select) {
            // Clips the icon to 1 px first so it is hidden before the first animation frame.
            setSelectedViewBounds(1);
            // ObjectAnimator finds setSelectedViewBounds by the property name and calls it with
            // widths from 1 up to the icon's width over 500 ms, uncovering the icon from the left.
            ObjectAnimator oa = ObjectAnimator.ofInt(this, "selectedViewBounds", 1, stateSelectedIcon.getWidth());
            oa.setDuration(500);
            oa.start();
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The success screen opens only after the reveal finishes, and only for users
                    // who still see ads.
                    if (!AdRemovalManager.INSTANCE.isAdFree()) {
                        startSuccessActivity(fragment);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

            });
            // The selection background fades in over the same 500 ms as the icon reveal.
            selectedBg.setAlpha(0f);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(selectedBg, "alpha", 0f, 1f);
            oa2.setDuration(500);
            oa2.start();
        }
    }

    /**
     * Calls do nothing below API 18, where View.setClipBounds does not exist.
     */
    @NeededForReflection
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void setSelectedViewBounds(int width) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Rect rect = new Rect(0, 0, width, stateSelectedIcon.getHeight());
            stateSelectedIcon.setClipBounds(rect);
        }
    }

    /**
     * Returns without starting anything when the fragment is missing or detached. Request code 25
     * is the one EmojiTypeFragment.onActivityResult checks for.
     */
    public void startSuccessActivity(Fragment fragment) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        Intent intent = new Intent(fragment.getContext(), PlusSettingSuccessActivity.class);
        intent.putExtra("plus_type", 2);
        intent.putExtra("ad_key_request_type_from", "SWITCH_EMOJISTYLE_FS_NATIVE");
        fragment.startActivityForResult(intent, 25);
    }

}
