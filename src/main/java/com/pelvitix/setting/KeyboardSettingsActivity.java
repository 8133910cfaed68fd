package com.pelvitix.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.ads.AdRemovalManager;
import app.valvania.ThemeEnvironment;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.fragments.emojitype.EmojiTypeFragment;
import com.pelvitix.setting.fragments.font.FontFragment;
import com.pelvitix.setting.fragments.gif.GifFragment;
import com.pelvitix.setting.fragments.keyboardbg.KeyboardBgFragment;
import com.pelvitix.setting.fragments.skin.SkinFragment;
import com.pelvitix.setting.fragments.template.PlusFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The main settings screen: the store tabs (skin, emoji style, GIF packs, fonts, keyboard
 * background) in a pager with the tab bar as footer. It scans the installed packages for the tabs
 * and decodes their row images on one background thread. Opened with EXTRA_SHOW_AD (default
 * true) it first shows the launch ad, which comes back here with EXTRA_SHOW_AD false;
 * "requestIdx" picks the first tab and EXTRA_PACKAGE names a plugin package to show.
 */
public class KeyboardSettingsActivity extends AppCompatActivity {

    public static final String EXTRA_PACKAGE = "EXTRA_PACKAGE";
    public static final String EXTRA_SHOW_AD = "EXTRA_SHOW_AD";
    public static final String EXTRA_REQUEST_IDX = "requestIdx";

    private static final String SETTINGS_ACTION = "com.pelvitix.setting.action.KEYBOARD_SETTINGS";

    private ViewPager viewPager;
    private View footer;
    private boolean footerHidden;
    private boolean firstTabSelected;
    private final PlusFragment<?>[] tabs = new PlusFragment<?>[5];
    private final LinkedList<SettingItem> settingItemPool = new LinkedList<>();
    private HandlerThread workerThread;
    private Handler worker;
    private BroadcastReceiver packageReceiver;

    public static String getSettingsAction() {
        return SETTINGS_ACTION;
    }

    /** Copies the plugin package and the tab request of one intent onto another; returns the other. */
    public static Intent copyPackageExtra(Intent from, Intent to) {
        if (from == null || to == null) {
            return to;
        }
        if (from.hasExtra(EXTRA_PACKAGE)) {
            to.putExtra(EXTRA_PACKAGE, from.getStringExtra(EXTRA_PACKAGE));
        }
        if (from.hasExtra(EXTRA_REQUEST_IDX)) {
            to.putExtra(EXTRA_REQUEST_IDX, from.getIntExtra(EXTRA_REQUEST_IDX, 0));
        }
        return to;
    }

    /** Feedback mail about the keyboard. */
    public static void sendFeedback(Context context) {
        sendFeedbackEmail(context, context.getPackageName());
    }

    /** Feedback mail about a package (the keyboard or a plugin), with the app and device versions. */
    public static void sendFeedbackEmail(Context context, String packageName) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (Exception ignored) {
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject,
                context.getString(R.string.kb_name), packageName));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + packageName + " / " + version
                + " / Android " + Build.VERSION.RELEASE + " / " + Build.MODEL);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_SHOW_AD, true)
                && AdRemovalManager.INSTANCE.shouldShowAd()) {
            Intent ad = new Intent(this, LauncherAdActivity.class);
            ad.putExtra("EXTRA_BACK_2_KeyboardSettingsActivity", true);
            startActivity(copyPackageExtra(getIntent(), ad));
            finish();
            return;
        }
        setContentView(R.layout.settings_activity_keyboard);
        workerThread = new HandlerThread("settings-loader");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());

        footer = findViewById(R.id.settings_tabs);
        viewPager = (ViewPager) findViewById(R.id.settings_pager);
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TabLayout) footer).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showFooter();
                PlusFragment<?> tab = tabs[position];
                if (tab != null) {
                    tab.onTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (PlusFragment<?> tab : tabs) {
                    if (tab != null) {
                        tab.onPageScrollStateChanged(state);
                    }
                }
            }
        });
        // a plugin package opens the tab that lists its kind: skins 0, emoji styles 1, stickers 2
        String pkg = getIntent().getStringExtra(EXTRA_PACKAGE);
        int requested = pkg != null ? ThemeEnvironment.getPackageType(pkg) : getIntent().getIntExtra(EXTRA_REQUEST_IDX, 0);
        if (requested > 0 && requested < tabs.length) {
            viewPager.setCurrentItem(requested, false);
        }

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (PlusFragment<?> tab : tabs) {
                    if (tab != null && tab.getContext() != null) {
                        tab.onPackageChanged(context, intent);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    public int getCurrentItem() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    public void hideFooter() {
        if (footer == null || footerHidden) {
            return;
        }
        footerHidden = true;
        footer.animate().translationY(footer.getHeight()).setDuration(200).start();
    }

    public void showFooter() {
        if (footer == null || !footerHidden) {
            return;
        }
        footerHidden = false;
        footer.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Scans the installed packages (except this app) on the loader thread and hands them to the
     * callback there; the callback posts its own list changes to the UI. pendingFlag marks a tab
     * that loads its list by itself and only waits for the scan to finish.
     */
    public void loadPackagesAndNotify(final PackageCallback callback, final boolean pendingFlag) {
        if (worker == null) {
            return;
        }
        final Context context = getApplicationContext();
        worker.post(new Runnable() {
            @Override
            public void run() {
                List<PackageCallback.PackageEntry> entries = new ArrayList<>();
                for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                    if (!context.getPackageName().equals(info.packageName)) {
                        entries.add(new PackageCallback.PackageEntry(info.packageName));
                    }
                }
                callback.onPackagesLoaded(entries, pendingFlag);
            }
        });
    }

    /** A row-image request from the pool (its tag kept for reuse), or a new one. */
    public SettingItem getSettingItem() {
        synchronized (settingItemPool) {
            SettingItem item = settingItemPool.poll();
            return item != null ? item : new SettingItem();
        }
    }

    /**
     * Queues the request: its fragment decodes the image on the loader thread (onImageReady),
     * then the request goes back to the pool. False when the screen is closing.
     */
    public boolean addSettingItem(final SettingItem item) {
        if (worker == null || item == null || item.fragment == null) {
            return false;
        }
        return worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    item.fragment.onImageReady(item);
                } finally {
                    item.fragment = null;
                    item.icon = null;
                    item.context = null;
                    item.settingName = null;
                    item.imageResId = 0;
                    synchronized (settingItemPool) {
                        settingItemPool.add(item);
                    }
                }
            }
        });
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        private final String[] titles = getResources().getStringArray(R.array.settings_tab_titles);

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SkinFragment();
                case 1:
                    return new EmojiTypeFragment();
                case 2:
                    return new GifFragment();
                case 3:
                    return new FontFragment();
                default:
                    return new KeyboardBgFragment();
            }
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            tabs[position] = (PlusFragment<?>) fragment;
            return fragment;
        }

        @Override
        public void finishUpdate(android.view.ViewGroup container) {
            super.finishUpdate(container);
            // the first page shown gets no onPageSelected: select it once its fragment is added
            PlusFragment<?> tab = tabs[viewPager.getCurrentItem()];
            if (!firstTabSelected && tab != null && tab.isAdded()) {
                firstTabSelected = true;
                tab.onTabSelected();
            }
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
