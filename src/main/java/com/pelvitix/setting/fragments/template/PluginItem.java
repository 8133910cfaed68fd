/*
 * Holds one entry of a plugin list, filled either from the current context's resources through
 * init or from recommendation data through initRecommend. settingName, built by setSettingName, is
 * packName alone or packName plus ":" and the prefix. checkPluginVersion decides whether choosing
 * the entry may go ahead, and otherwise routes the user to an unlock dialog, an install intent or
 * an update toast. The object is Serializable, but its transient fields (pluginContext,
 * pluginSetting, bgImageUrlList, adId) come back null after deserialization.
 */
package com.pelvitix.setting.fragments.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.UnProguard;
import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import app.theme.ThemeUpdateChecker;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import java.io.Serializable;

public class PluginItem implements UnProguard, Serializable {
    /**
     * 3D主题id
     */
    public static final int TYPE_KB3D = -5;
    /**
     * Marks a row that acts as a list header, as isHeader tests; the default pluginType of -1 is
     * neither this nor TYPE_KB3D.
     */
    public static final int TYPE_HEADER = -2;

    private static final long serialVersionUID = -8823966104597505514L;
    public boolean keyboardBgFromColor;
    public int bgColorId;
    public String settingName;
    public String packName;
    public String displayName;
    public boolean error = false;
    public boolean installed = false;
    public boolean select = false;
    public Long firstInstallTime = 0l;
    public ThemeUpdateChecker.UpdateStatus verRes;
    public int pluginType = -1;
    public String pluginPrefix;
    public int previewImgId;
    public int previewVideoId;
    public String fileImagePath;
    public long id;
    public String iconurl;
    public String netWorkImageUrl;
    public String gifurl2;

    /**
     * Set by init and initRecommend; being transient, it is lost when the item is serialized.
     */
    public transient Context pluginContext;
    /**
     * package 3D 特有附加参数
     */
    public float offsetBase;
    /**
     * Filled only for 3D-theme entries by RecommendLoader.parseItems, each URL already prefixed
     * with the config's urlBase.
     */
    public transient String[] bgImageUrlList;
    public boolean isShowCustomHint = false;
    public boolean isDef = false;
    public transient TemplateInfo pluginSetting;

    public boolean isHeader() {
        return pluginType == TYPE_HEADER;
    }

    public PluginItem() {
    }

    private String mp4Url;

    public PluginItem(Context context, String pkg, int pluginType) {
        init(context, pkg, pluginType);
    }

    private boolean isAd;
    private transient String adId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    /**
     * When non-empty and this package is not installed, isLocked blocks the entry behind an unlock
     * dialog.
     */
    public String unlockPackName;
    public boolean prompt;

    /**
     * Returns null when no unlock package is set, when it is already installed, or when no install
     * intent can be built. Otherwise it returns a dialog that has not been shown, and the caller
     * must show it. Its confirm, decline and cancel actions each log an "unlock_plus" analytics
     * event, with "go", "no" or "cancel" as the value.
     */
    public AlertDialog isLocked(final Context context) {
        if (!TextUtils.isEmpty(unlockPackName) && !AppStoreHelper.isInstalled(context, unlockPackName)) {
            final Intent unlockIntent = AppStoreHelper.getInstallIntent(context, unlockPackName, "unlock");
            if (unlockIntent == null) return null;
            AlertDialog ad = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.unlock_plugin_title)
                    .setMessage("\uD83C\uDF80" + context.getString(R.string.unlock_plugin_content, displayName) + "\uD83C\uDF80")
                    .setPositiveButton(R.string.go,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    // Any failure to start the activity is swallowed, so the click
                                    // does not crash the dialog.
                                    try {

                                        context.startActivity(unlockIntent);
                                        MobclickAgent.onEvent(context, "unlock_plus", "go");
                                    } catch (Exception e) {
                                    }
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "unlock_plus", "no");
                                }
                            })
                    .create();
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MobclickAgent.onEvent(context, "unlock_plus", "cancel");
                }
            });
            return ad;
        }
        return null;
    }

    /**
     * Passes the last path segment of netWorkImageUrl as the third argument, for example
     * "a/b/c.png" gives "c.png". When the URL is null or has no slash, null is passed.
     */
    public Intent getInstallIntent(Context context, String packName) {
        String imageName = null;
        if (netWorkImageUrl != null) {
            int slashIndex = netWorkImageUrl.lastIndexOf('/');
            if (slashIndex > -1) {
                imageName = netWorkImageUrl.substring(slashIndex + 1);
            }
        }
        return AppStoreHelper.getInstallIntent(context, packName, imageName);
    }

    /**
     * Returns true only when the item is installed and verRes is null or has a status other than
     * -1 and -3. A null context returns false at once. The lock check runs before the download
     * event, so a locked item shows its dialog and logs nothing.
     */
    public boolean checkPluginVersion(Context context, PlusFragment<?> parentFragment) {
        if (context == null) return false;
        if (!installed || (verRes != null && verRes.status == -1)) {
            try {
                AlertDialog lockDialog = isLocked(context);
                if (lockDialog != null) {
                    lockDialog.show();
                    return false;
                }
                MobclickAgent.onEvent(context, parentFragment.getName() + "_download", packName);
                Intent installIntent = getInstallIntent(context, packName);
                if (installIntent != null) {
                    AppStoreHelper.startIntent(context, installIntent);
                }
            } catch (Exception e) {
            }
            // This stays false even after an install intent was launched, so the caller does not
            // apply a plugin that is absent.
            return false;
        } else if (verRes != null && verRes.status == -3) {
            // Tells the user to update, filling the message with the keyboard name and
            // verRes.version.
            Toast.makeText(context,
                    context.getString(R.string.notify_update_main, context.getString(R.string.kb_name), verRes.version),
                    Toast.LENGTH_LONG
            ).show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Resolves resources named by the prefix: prefix+"preview_image" (drawable),
     * prefix+"preview_video" (raw) and prefix+"displayName" (string). An IllegalAccessError flags
     * the item as an error and marks it not installed. packName always becomes the context's own
     * package.
     */
    public void init(Context context, String prefix, int pluginType) {
        pluginContext = context;
        pluginSetting = PrefUtils.loadKbSetting(pluginContext);
        // With verRes cleared, checkPluginVersion passes an installed item until a new status is
        // assigned.
        verRes = null;

        pluginPrefix = prefix;
        this.pluginType = pluginType;
        // A null prefix becomes "", so the resource names become bare keys and settingName is just
        // packName.
        if (pluginPrefix == null) {
            pluginPrefix = "";
        }
        try {

            this.previewImgId = PrefUtils.getIdentifier2(context, pluginPrefix + "preview_image", "drawable");
            this.previewVideoId = PrefUtils.getIdentifier2(context, pluginPrefix + "preview_video", "raw");
            displayName = PrefUtils.getStringRes(context, pluginPrefix + "displayName");
            installed = true;
        } catch (IllegalAccessError illegalAccessError) {
            displayName = "Plugin format error!";
            error = true;
            installed = false;
        }
        packName = context.getPackageName();
        setSettingName();
    }

    /**
     * pluginPrefix is cleared before setSettingName, so settingName is packName alone, and the
     * real prefix is stored afterwards. For example, pack "p" with prefix "p_" gives settingName
     * "p" and pluginPrefix "p_".
     */
    public PluginItem initRecommend(Context context, String name, int previewImgId, String packName, String prefix) {
        pluginContext = context;
        pluginPrefix = "";
        this.displayName = name;
        this.previewImgId = previewImgId;
        this.packName = packName;
        setSettingName();
        pluginPrefix = prefix;
        return this;
    }

    /**
     * Same ordering as the other overload, for network entries: there is no local preview (id 0),
     * the icon URL goes to netWorkImageUrl, and the ad flag is recorded.
     */
    public PluginItem initRecommend(Context context, String name, String packName,String settingPrefix, String iconurl, boolean isAd) {
        pluginContext = context;
        pluginPrefix = "";
        this.displayName = name;
        this.previewImgId = 0;
        this.packName = packName;
        this.netWorkImageUrl = iconurl;
        setSettingName();
        pluginPrefix = settingPrefix;
        this.isAd = isAd;
        return this;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public boolean isAd() {
        return isAd;
    }

    /**
     * Reads packName and pluginPrefix, so it must run after both are set. For example, "pkg" with
     * "x_" gives "pkg:x_", and an empty prefix gives "pkg".
     */
    public void setSettingName() {
        settingName = packName;
        if (!TextUtils.isEmpty(pluginPrefix)) {
            settingName = packName + ":" + pluginPrefix;
        }
    }

    @Override
    public String toString() {
        // An item made with the no-arg constructor and never initialised has no settingName, so
        // Object's default text is used.
        if (settingName == null) {
            return super.toString();
        }
        return settingName;
    }

}
