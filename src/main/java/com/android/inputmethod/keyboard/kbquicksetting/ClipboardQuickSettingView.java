/*
 * Shows the saved clipboard entries inside the keyboard's quick-setting panel as a list the user
 * can paste from, pin, edit, swipe away or multi-select and delete. On each attach the in-memory
 * list is rebuilt from ThemeDatabase, with three example entries seeded on the first empty launch,
 * and a swipe-to-delete listener is installed; on detach that listener is removed and multi-edit
 * mode is turned off. The list clipItems is shared by the adapter, the view holders, the swipe
 * callback and the header buttons, and each change to it is followed by notifyDataSetChanged and
 * an empty-hint update. Colors read in applyTheme are consumed when view holders are built, so
 * they must be set before the adapter creates rows.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import decoration.DividerDecorations;
import app.log.DebugLog;
import app.resources.PrefUtils;
import app.theme.ThemeManager;

import com.android.inputmethod.keyboard.BaseQuickSettingView;
import com.android.inputmethod.keyboard.FontTextView;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.KbAdjustActivity;
import com.android.inputmethod.latin.utils.ScreenUtils;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.ThemeDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The only constructor takes the IME and keyboard settings, so this view cannot be inflated from
 * XML, and the lint warning about the missing standard View constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class ClipboardQuickSettingView extends BaseQuickSettingView implements View.OnClickListener {

    /**
     * Kept so each new view holder can fetch its item tint and selection drawable from the current
     * theme.
     */
    private ThemeManager theme;
    /**
     * Reused by view holders for the texts behind a swiped row, so it must be set before the first
     * holder is created.
     */
    private ColorStateList buttonColor;
    private FontTextView addBoxTv;
    private FontTextView keyboardTv;
    private FontTextView deleteTv;
    private ViewGroup appBarRightClipLl;
    private ViewGroup multiItemEditLl;
    private FontTextView multiItemSelectTv;
    private FontTextView multiItemDeleteTv;
    private RecyclerView recyclerView;
    /**
     * These three values are read only in the ClipboardViewHolder constructor, so rows that
     * already exist keep the values from when they were built.
     */
    private ColorStateList textColor;
    private int textShadowColor;
    private float textShadowRadius;
    /**
     * Both layout managers are created once and swapped on rotation instead of being rebuilt each
     * time.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds the divider added in portrait so it can be removed before another is added; it is null
     * in landscape.
     */
    private DividerDecorations dividerDecoration;
    private TextView emptyHintTv;

    public ClipboardQuickSettingView(LatinIME ime, KeyboardSettings keyboardSettings) {
        super(ime, keyboardSettings);
        // The layout is inflated into this view first, because every findViewById below depends on
        // it.
        LayoutInflater.from(context).inflate(R.layout.layout_kb_quick_setting_clipboard, this);

        // The stored value is an index into KbAdjustActivity.fontSizes, with 2 as the default, so
        // it must stay within that array's bounds.
        int fontIndex = PrefUtils.getIntPref("KB_FONT_SIZE_SELECT", 2);
        int fontSize = KbAdjustActivity.fontSizes[fontIndex];

        addBoxTv = (FontTextView) findViewById(R.id.addBoxTv);
        addBoxTv.setTextSize(fontSize);
        addBoxTv.setOnClickListener(this);

        deleteTv = (FontTextView) findViewById(R.id.deleteTv);
        deleteTv.setTextSize(fontSize);
        deleteTv.setOnClickListener(this);

        keyboardTv = (FontTextView) findViewById(R.id.keyboardTv);
        keyboardTv.setTextSize(fontSize);
        keyboardTv.setOnClickListener(this);

        FrameLayout appBarContainerFl = (FrameLayout) findViewById(R.id.appBarContainerFl);
        // The bar's height comes from ScreenUtils so it matches the other quick-setting bars;
        // LinearLayout params are used because its parent lays it out as a LinearLayout.
        appBarContainerFl.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getBarHeight(ime)));
        int[] padding = keyboardSettings.getPadding();
        // setPadding takes left, top, right, bottom, so padding[0] becomes the left inset and
        // padding[2] the right, with no vertical padding.
        appBarContainerFl.setPadding(padding[0], 0, padding[2], 0);
        appBarRightClipLl = (ViewGroup) findViewById(R.id.appBarRightClipLl);
        multiItemEditLl = (ViewGroup) findViewById(R.id.multiItemEditLl);

        multiItemSelectTv = (FontTextView) findViewById(R.id.multiItemSelectTv);
        multiItemSelectTv.setTextSize(fontSize);
        multiItemSelectTv.setOnClickListener(this);

        multiItemDeleteTv = (FontTextView) findViewById(R.id.multiItemDeleteTv);
        multiItemDeleteTv.setTextSize(fontSize);
        // Delete stays disabled until at least one item is selected; updateMultiSelectState and
        // the select-all toggle turn it on.
        multiItemDeleteTv.setEnabled(false);
        multiItemDeleteTv.setOnClickListener(this);

        emptyHintTv = (TextView) findViewById(R.id.emptyHintTv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Landscape shows two vertical columns; item prefetch is turned off on both managers.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredLayoutManager.setItemPrefetchEnabled(false);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setItemPrefetchEnabled(false);

        // The layout manager for the current orientation is chosen before the first layout, and
        // applyTheme runs last so the colors exist before any row is bound.
        Configuration configuration = getResources().getConfiguration();
        updateLayoutManager(configuration);
        applyTheme(ime.getThemeManager(), true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.warnExecute();
        updateLayoutManager(newConfig);
    }

    /**
     * The previous divider is always removed first, so repeated portrait calls never stack
     * dividers. Example: going from portrait to landscape removes the divider and sets the
     * staggered manager with none; going back builds and adds a new one.
     */
    private void updateLayoutManager(Configuration newConfig) {
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
            dividerDecoration = null;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(staggeredLayoutManager);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            //把分割线添加到 RecyclerView 上,RecyclerView 会重写绘制分割线
            DividerDecorations decoration = new DividerDecorations.DividerBuilder(context)
                    .setOrientation(0).setPadding(getResources().getDimensionPixelSize(R.dimen.quicksetting_horizontal_padding)).build();
            dividerDecoration = decoration;
            recyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    public void applyTheme(ThemeManager theme, boolean vkChange) {
        super.applyTheme(theme, vkChange);
        this.theme = theme;
        buttonColor = theme.getColorStateList("quick_setting_btn_color");
        addBoxTv.setTextColor(buttonColor);
        deleteTv.setTextColor(buttonColor);
        keyboardTv.setTextColor(buttonColor);
        ColorStateList multiItemSelectColor = theme.getColorStateList("quick_setting_clipboard_all_select_color");
        multiItemSelectTv.setTextColor(multiItemSelectColor);
        multiItemDeleteTv.setTextColor(buttonColor);
        pinColor = theme.getColorStateList("quick_setting_clipboard_pin_color");
        emptyHintTv.setTextColor(buttonColor);

        textColor = theme.getColorStateList("qucik_select_text_color");
        textShadowRadius = theme.getDimensionFor("func_text_Shadow_Radius", "def_text_Shadow_Radius");
        textShadowColor = theme.getColor("text_shadow_color");
        // Used as the background of each row's bgView, the layer that is revealed when a row is
        // swiped.
        itemBackground = theme.getClipboardBackground();
    }

    /**
     * True only for about 100 ms after each attach, so only the rows bound in that window run the
     * staggered fade-in.
     */
    private boolean animateItems = true;
    /**
     * The adapter's backing list; it is null until the view is first attached and is replaced on
     * every attach.
     */
    private List<ClipItemData> clipItems;
    private Drawable itemBackground;
    private ColorStateList pinColor;
    /**
     * Kept so the same listener instance can be removed in onDetachedFromWindow.
     */
    private SwipeToDeleteTouchListener swipeTouchListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Swiping on the keyboard view is turned off while this panel is attached, so it does not
        // compete with swiping rows.
        keyboardView.setSwipeEnabled(false);
        // A fresh list is created so the database items loaded below are not appended to entries
        // from an earlier attach.
        clipItems = new ArrayList<>();
        recyclerView.setAdapter(adapter);

        animateItems = true;
        // The Handler is created on the attaching thread, so the flag is cleared on that same
        // thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateItems = false;
            }
        }, 100);

        /* Set up swipe to delete. */
        SwipeToDeleteTouchListener touch = new SwipeToDeleteTouchListener(
                recyclerView,
                R.id.fgView,
                R.id.bgView,
                new SwipeToDeleteTouchListener.SwipeCallback() {
                    @Override
                    public boolean isScrolling() {
                        return multiItemEditLl.getVisibility() == View.VISIBLE;
                    }

                    @Override
                    public boolean canDeleteAt(int position) {
                        return !clipItems.get(position).isLocked();
                    }

                    @Override
                    public void onItemsDeleted(RecyclerView recyclerView, int[] items) {
                        /* Before updating the underlying data set, gather info
                         * about items and do some bookkeeping. */
                        final List<ClipItemData> deletedItems = new ArrayList<>(items.length);
                        for (int position : items) {
                            // Positions at or beyond the current list size are skipped rather than
                            // throwing.
                            if (position < clipItems.size()) {
                                deletedItems.add(clipItems.get(position));
                                clipItems.remove(position);
                            }
                        }
                        // notify the adapter once after updating the underlying data set
                        adapter.notifyDataSetChanged();
                        setEmptyHintVisible(clipItems.isEmpty());

                        // Database deletes run on a new background thread, so the list has already
                        // shrunk on screen before the rows are gone from storage.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeDatabase database = ThemeDatabase.getInstance();
                                for (ClipItemData item : deletedItems) {
                                    database.deleteClipItem(item);
                                }
                            }
                        }).start();
                    }
                });
        recyclerView.addOnItemTouchListener(touch);
        swipeTouchListener = touch;

        // All saved items are read synchronously on the attaching thread each time the panel is
        // shown.
        ThemeDatabase database = ThemeDatabase.getInstance();
        List<ClipItemData> items = database.getAllClipItems();
        if (!items.isEmpty()) {
            clipItems.addAll(items);
            adapter.notifyDataSetChanged();
        } else {
            // The examples are seeded only once; after the flag is set, an empty database shows
            // the empty hint instead. Example: if the user deletes all three examples, the next
            // attach finds no items and the flag already true, so nothing is reseeded.
            if (!PrefUtils.getBooleanPref("key_first_start_clipboard_view", false)) {
                PrefUtils.setBooleanPref("key_first_start_clipboard_view", true);

                ClipItemData example1 = new ClipItemData();
                example1.setText(context.getString(R.string.click_to_paste_and_long_click_to_edit));
                // The first example is pinned, so it resists swipe-delete, and deleting it through
                // multi-select brings up the confirmation dialog.
                example1.setLocked(true);
                example1.setTime(System.currentTimeMillis());

                ClipItemData example2 = new ClipItemData();
                example2.setText(context.getString(R.string.swipe_to_delete, "\uD83D\uDC48", "\uD83D\uDC49"));
                example2.setTime(System.currentTimeMillis());

                ClipItemData example3 = new ClipItemData();
                example3.setText(context.getString(R.string.click_the_pin_to_keep_text, "\uD83D\uDCCC"));
                example3.setTime(System.currentTimeMillis());

                ThemeDatabase db = ThemeDatabase.getInstance();
                // The examples are written to the database so they persist and have ids the
                // long-press editor can use.
                db.insertClipItem(example1, false);
                db.insertClipItem(example2, false);
                db.insertClipItem(example3, false);

                clipItems.add(example1);
                clipItems.add(example2);
                clipItems.add(example3);
                adapter.notifyDataSetChanged();
            }
        }

        // After loading, the hint is shown exactly when the list is empty.
        setEmptyHintVisible(clipItems.isEmpty());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed both as an item-touch and a scroll listener, so only the
        // listener created on the next attach stays active.
        super.onDetachedFromWindow();
        if (swipeTouchListener != null) {
            recyclerView.removeOnItemTouchListener(swipeTouchListener);
            recyclerView.removeOnScrollListener(swipeTouchListener);
            swipeTouchListener = null;
        }
        // Leaving multi-edit here means the panel always reopens in normal mode, with every item
        // made non-selectable.
        setMultiEditMode(false);
    }

    /**
     * One pass over clipItems finds whether every item is selected and whether any is. Example:
     * three items with one selected gives all-select false and delete enabled; an empty list gives
     * all-select true with delete disabled.
     */
    public void updateMultiSelectState() {
        boolean isAllSelect = true;
        boolean existSelect = false;
        for (ClipItemData item : clipItems) {
            if (item.isSelected()) {
                existSelect = true;
            } else {
                isAllSelect = false;
            }
        }
        setSelectAllState(isAllSelect);
        multiItemDeleteTv.setEnabled(existSelect);
    }

    /**
     * The selected flag set here is what the select-all button's click reads to decide which way
     * to toggle.
     */
    public void setSelectAllState(boolean select_all) {
        if (select_all) {
            multiItemSelectTv.setText(getResources().getString(R.string.ic_select_all_sel));
        } else {
            multiItemSelectTv.setText(getResources().getString(R.string.ic_select_all_nor));
        }
        multiItemSelectTv.setSelected(select_all);
    }

    public void setEmptyHintVisible(boolean empty) {
        if (empty) {
            emptyHintTv.setVisibility(VISIBLE);
        } else {
            emptyHintTv.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        boolean selectAll;
        switch (v.getId()) {
            case R.id.addBoxTv:
                MobclickAgent.onEvent(context, "clipboard_module_button_click", "add");
                // No item id is passed, so the editor opens for a new entry;
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from the keyboard's non-activity
                // context.
                Intent intent = new Intent(v.getContext(), ClipItemDataEditorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
                break;
            case R.id.deleteTv:
                MobclickAgent.onEvent(context, "clipboard_module_button_click", "enter_multi_delete_model");
                // The cancel tip pairs with the branch in onTextKey, which ends multi-edit and
                // restores the back-arrow tip.
                keyboardView.showTip(R.string.ic_cancle);
                setMultiEditMode(true);
                setSelectAllState(false);
                multiItemDeleteTv.setEnabled(false);
                break;
            case R.id.multiItemSelectTv:
                // The button's own selected state decides the direction: an all-selected list is
                // cleared, anything else is fully selected, and delete is enabled only after
                // selecting all.
                selectAll = !multiItemSelectTv.isSelected();
                multiItemSelectTv.setSelected(selectAll);
                if (selectAll) {
                    MobclickAgent.onEvent(context, "clipboard_module_multi_delete_button_click", "select_all");
                } else {
                    MobclickAgent.onEvent(context, "clipboard_module_multi_delete_button_click", "select_none");
                }
                setSelectAllState(selectAll);
                multiItemDeleteTv.setEnabled(selectAll);

                for (ClipItemData item : clipItems) {
                    item.setSelected(selectAll);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.multiItemDeleteTv:
                MobclickAgent.onEvent(context, "clipboard_module_multi_delete_button_click", "delete");
                // The scan stops at the first item that is both selected and pinned; only then
                // does deletion need confirmation.
                boolean containerLockedItem = false;
                for (ClipItemData item : clipItems) {
                    if (item.isSelected() && item.isLocked()) {
                        containerLockedItem = true;
                        break;
                    }
                }
                // With no pinned items selected, deletion happens at once, with no dialog.
                if (!containerLockedItem) {
                    deleteSelectedItems();
                    keyboardView.showTip(R.string.ic_arrow_back);
                } else {
                    /* If there are any locked items, display confirmation dialog. */
                    AlertDialog dialog = new AlertDialog.Builder(v.getContext(), R.style.AppThemeDialog)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.delete_pinned_notes_hint_msg)
                            .setCancelable(false)
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "clipboard_module_confirm_delete_dialog_button_click", "no");
                                }
                            }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "clipboard_module_confirm_delete_dialog_button_click", "yes");
                                    deleteSelectedItems();
                                    keyboardView.showTip(R.string.ic_arrow_back);
                                }
                            }).create();
                    // If the dialog has no window or window attributes, nothing is shown and the
                    // selection and multi-edit mode stay as they are.
                    if (dialog.getWindow() == null) {
                        break;
                    }
                    if (dialog.getWindow().getAttributes() == null) {
                        break;
                    }
                    // The dialog is not cancelable, so it closes only through its yes or no
                    // button; yes deletes, and no leaves the selection untouched.
                    showFullScreenDialog(dialog);
                    MobclickAgent.onEvent(context, "clipboard_module_confirm_delete_dialog_show");
                }
                break;
            case R.id.keyboardTv:
                // Returns to the key layout without changing the list or the edit mode.
                keyboardView.switchToKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes on the calling thread, unlike the swipe path, and leaves multi-edit mode afterwards.
     */
    public void deleteSelectedItems() {
        // With nothing in the list, only the selection controls are reset and multi-edit mode
        // stays on.
        if (clipItems.isEmpty()) {
            DebugLog.warn("没有任何可以删除的东西");
            setSelectAllState(false);
            multiItemDeleteTv.setEnabled(false);
            return;
        }
        ThemeDatabase db = ThemeDatabase.getInstance();
        // Walking backwards keeps the indices still to be visited valid while items are removed.
        // Example: for [A, B, C] with A and B selected, i=2 keeps C, i=1 removes B, i=0 removes A,
        // leaving [C].
        for (int i = clipItems.size() - 1; i >= 0; i--) {
            ClipItemData item = clipItems.get(i);
            if (item.isSelected()) {
                db.deleteClipItem(item);
                clipItems.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        setMultiEditMode(false);
        setEmptyHintVisible(clipItems.isEmpty());
    }

    /**
     * Swaps the normal header group for the multi-edit group and marks every item selectable or
     * not. Entering clears all selections; leaving keeps the selected flags, but their check boxes
     * are hidden until the mode is entered again, which clears them.
     */
    public void setMultiEditMode(boolean multiEdit) {
        multiItemSelectTv.setSelected(false);
        if (multiEdit) {
            appBarRightClipLl.setVisibility(View.GONE);
            multiItemEditLl.setVisibility(View.VISIBLE);
        } else {
            appBarRightClipLl.setVisibility(View.VISIBLE);
            multiItemEditLl.setVisibility(View.GONE);
        }
        for (int i = 0; i < clipItems.size(); i++) {
            ClipItemData item = clipItems.get(i);
            item.setSelectable(multiEdit);
            if (multiEdit) {
                item.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Caller must ensure the dialog window and its attributes are non-null. The window is attached
     * to the keyboard's root view token with an attached-dialog type, because the input method has
     * no activity window of its own to host it, and it is stretched to fill the screen.
     */
    public void showFullScreenDialog(AlertDialog alertDialog) {
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.token = keyboardView.getInputRootView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM is added to the dialog's window so the soft input method does not
        // attach to it.
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.show();
    }

    /**
     * Created with the view but set on the RecyclerView only in onAttachedToWindow, once clipItems
     * exists.
     */
    private RecyclerView.Adapter<ClipboardViewHolder> adapter = new RecyclerView.Adapter<ClipboardViewHolder>() {
        @Override
        public ClipboardViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new ClipboardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_kb_quick_setting_clipboard_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ClipboardViewHolder holder, int position) {
            holder.bind(holder, position);
        }

        @Override
        public void onBindViewHolder(ClipboardViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.bindPayload(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            return clipItems.size();
        }
    };

    @Override
    public boolean onTextKey(CharSequence text) {
        super.onTextKey(text);
        String primaryCode = String.valueOf(text);
        switch (primaryCode) {
            case "\ue60b":
                if (findViewById(R.id.multiItemEditLl).getVisibility() != View.VISIBLE) {
                    return false;
                }
                MobclickAgent.onEvent(context, "clipboard_module_multi_delete_button_click", "cancel");
                keyboardView.showTip(R.string.ic_arrow_back);
                setMultiEditMode(false);
                return true;
        }
        return false;
    }

    /**
     * Each holder stores the position from its last bind, and its click handlers use that position
     * to look up the item in clipItems.
     */
    private class ClipboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ViewGroup itemBgContainer;
        private TextView bgDeleteTv;
        private FontTextView bgUndoTv;

        private TextView clipContentTv;
        private FontTextView itemDeleteTv;
        /**
         * Refreshed on every full bind; since every list change calls notifyDataSetChanged, rows
         * are rebound with their current positions.
         */
        private int adapterPosition;
        private FontTextView pinTv;

        ClipboardViewHolder(View root) {
            super(root);
            itemBgContainer = (ViewGroup) root.findViewById(R.id.bgView);
            ViewCompat.setBackground(itemBgContainer, itemBackground);
            itemBgContainer.setPadding(PrefUtils.dpToPx(context, 16), PrefUtils.dpToPx(context, 12),
                    0, PrefUtils.dpToPx(context, 16));
            bgDeleteTv = (TextView) root.findViewById(R.id.bgDeleteTv);

            bgDeleteTv.setTextColor(buttonColor);
            bgDeleteTv.setShadowLayer(textShadowRadius, -1, 1, textShadowColor);

            bgUndoTv = (FontTextView) root.findViewById(R.id.bgUndoTv);
            bgUndoTv.setTextColor(buttonColor);
            bgUndoTv.setShadowLayer(textShadowRadius, -1, 1, textShadowColor);

            View fgView = root.findViewById(R.id.fgView);

            // The foreground row's selection drawable is tinted with the theme's item tint states.
            ColorStateList bgColor = theme.getColorStateList("bg_quick_setting_item_tint");

            Drawable drawable = theme.getDrawableMaybeCached("bg_select_text_view",
                    "def_bg_select_text_view", true);
            drawable = PrefUtils.tintStateDrawable(context, drawable, bgColor);

            ViewCompat.setBackground(fgView, drawable);
            fgView.setPadding(PrefUtils.dpToPx(context, 16), PrefUtils.dpToPx(context, 12),
                    0, PrefUtils.dpToPx(context, 16));
            fgView.setOnClickListener(this);
            fgView.setOnLongClickListener(this);

            clipContentTv = (TextView) root.findViewById(R.id.clipContentTv);
            clipContentTv.setTextColor(textColor);
            itemDeleteTv = (FontTextView) root.findViewById(R.id.itemDeleteTv);

            // The check box takes the text color's selected-state color, falling back to Color.RED
            // when that state has no entry.
            int color = textColor.getColorForState(PrefUtils.STATE_SELECTED, Color.RED);

            itemDeleteTv.setTextColor(color);
            itemDeleteTv.setOnClickListener(this);
            pinTv = (FontTextView) root.findViewById(R.id.pinTv);
            pinTv.setTextColor(pinColor);
            pinTv.setOnClickListener(this);
        }

        /**
         * Refreshes only check-box visibility and glyph from the item's selectable and selected
         * flags.
         */
        public void bindPayload(ClipboardViewHolder holder, int position, List<Object> payloads) {
            ClipItemData item = clipItems.get(position);
            boolean isSelect = item.isSelected();
            if (item.isSelectable()) {
                itemDeleteTv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check box's space, so the row does not
                // reflow when multi-edit toggles.
                itemDeleteTv.setVisibility(View.INVISIBLE);
            }

            itemDeleteTv.setSelected(isSelect);
            if (itemDeleteTv.isSelected()) {
                itemDeleteTv.setText(getResources().getString(R.string.ic_delete_chckoff_se));
            } else {
                itemDeleteTv.setText(getResources().getString(R.string.ic_check_box_outline));
            }
        }

        /**
         * The holder argument is not used, so callers pass null when rebinding after a click.
         */
        public void bind(RecyclerView.ViewHolder holder, int position) {
            this.adapterPosition = position;
            ClipItemData item = clipItems.get(position);
            boolean locked = item.isLocked();
            boolean selectable = item.isSelectable();
            boolean selected = item.isSelected();

            if (selectable) {
                itemDeleteTv.setVisibility(View.VISIBLE);
            } else {
                itemDeleteTv.setVisibility(View.INVISIBLE);
            }
            clipContentTv.setText(item.getText());
            itemDeleteTv.setSelected(selected);
            if (itemDeleteTv.isSelected()) {
                itemDeleteTv.setText(getResources().getString(R.string.ic_delete_chckoff_se));
            } else {
                itemDeleteTv.setText(getResources().getString(R.string.ic_check_box_outline));
            }
            pinTv.setSelected(locked);
            // Has no effect once animateItems has been cleared, so rows bound later show without a
            // fade.
            animateFadeIn(itemView, position);
        }

        @Override
        public void onClick(View v) {
            DebugLog.warn(v.toString());
            ClipItemData item = clipItems.get(adapterPosition);
            switch (v.getId()) {
                case R.id.fgView:
                    // In multi-edit, tapping the row acts like tapping its check box; otherwise
                    // the item's text is pasted into the input field.
                    if (item.isSelectable()) {
                        itemDeleteTv.performClick();
                    } else {
                        MobclickAgent.onEvent(context, "clipboard_module_button_click", "click_to_paste");
                        context.pasteText(item.getText());
                    }
                    break;
                case R.id.pinTv:
                    MobclickAgent.onEvent(context, "clipboard_module_button_click", "pin");
                    // The new pinned state is saved to the database on the calling thread, then
                    // the row is rebound to show it.
                    pinTv.setSelected(!pinTv.isSelected());
                    item.setLocked(pinTv.isSelected());
                    ThemeDatabase.getInstance().updateClipItem(item);
                    bind(null, adapterPosition);
                    break;
                case R.id.itemDeleteTv:
                    // The item's selected flag follows the check box, and updateMultiSelectState
                    // then syncs the select-all icon and the delete button.
                    itemDeleteTv.setSelected(!itemDeleteTv.isSelected());
                    item.setSelected(itemDeleteTv.isSelected());
                    updateMultiSelectState();
                    bind(null, adapterPosition);
                    break;
                default:
                    break;
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.fgView) {
                MobclickAgent.onEvent(context, "clipboard_module_button_click", "long_click_to_edit");
                ClipItemData item = clipItems.get(adapterPosition);
                Intent intent = new Intent(v.getContext(), ClipItemDataEditorActivity.class);
                intent.putExtra("extra_long_id", item.getItemId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                v.getContext().startActivity(intent);
            }
            return true;
        }

        /**
         * Each row fades in over 400 ms after a delay of (position + 2) * 60 ms, which staggers
         * the rows. Example: position 0 starts at 120 ms and position 3 at 300 ms.
         */
        private void animateFadeIn(final View viewToAnimate, final int position) {
            if (!animateItems) {
                return;
            }
            // The row is hidden right away so it is not drawn before its delayed fade begins.
            viewToAnimate.setVisibility(View.INVISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(),
                    android.R.anim.fade_in);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animator) {
                }

                @Override
                public void onAnimationEnd(Animation animator) {
                    // The row is made visible again only when the fade ends.
                    viewToAnimate.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewToAnimate.startAnimation(animation);
                }
            }, (position + 2) * 60);
        }

    }
}
