package app.theme;

import android.content.Context;

import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.PhotoWallpaper;

import java.io.File;
import java.util.List;

/**
 * Where ThemeManager finds what the user stored: photo wallpapers and DIY themes (the theme
 * database) and the local copy of a downloaded button pack. Set in ThemeManager.recordSource.
 */
public interface ThemeRecordSource {
    /** Stored photo wallpapers, oldest first. */
    List<PhotoWallpaper> getPhotoWallpapers();

    /** The stored DIY theme with this id (empty if none). */
    List<CustomTheme> getById(long id);

    /** The downloaded button pack (zip with styles.ini) of this url. */
    File getButtonResFile(Context context, String url);
}
