/*
 * Tests ThemeDatabase's data access for custom themes, photo wallpapers, plugin ratings, the
 * translation cache and clip items. Before each test the static instance is cleared by reflection
 * and open() is called again, so getInstance returns a database in that test's data folder.
 * theme() builds a CustomTheme with fixed values apart from the chosen key, diy id and mine flag.
 * bytes() parcels a theme so that two themes can be compared field by field as byte arrays.
 */
package com.pelvitix.setting.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import com.android.inputmethod.keyboard.kbquicksetting.ClipItemData;
import com.app.application.MainApp;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Belongs in src/test/java once MainApp and app.theme.CustomThemeBackground are in the build
// (ThemeDatabase and the DAO layer need them); until then it runs only with local shims.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ThemeDatabase db;

    @Before
    public void openFreshDatabase() throws Exception {
        // Robolectric gives each test a new data folder and closes its databases, so the
        // singleton of an earlier test must not be reused.
        Field instance = ThemeDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target is accepted because the field is static, and clearing it makes open()
        // build a new instance.
        instance.set(null, null);
        MainApp.sContext = context;
        ThemeDatabase.open();
        db = ThemeDatabase.getInstance();
    }

    private static CustomTheme theme(String key, int diyId, boolean mine) {
        // The id is left null so that insertTheme assigns one.
        return new CustomTheme(null, 1, 2, 3, 4, 5, 6, 7, 8, 9, true, "bg", "origin", "preview",
                key, "font", "button", "swipe", diyId, "sound", "bgUrl", "previewUrl", mine, true);
    }

    private static byte[] bytes(CustomTheme theme) {
        Parcel parcel = Parcel.obtain();
        theme.writeToParcel(parcel, 0);
        // marshall copies out the parcel's bytes before recycle returns the parcel to the pool.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void customThemesAreSavedUpdatedFoundListedAndDeleted() {
        CustomTheme made = theme("pkg:custom_theme_1", 0, true);
        CustomTheme downloaded = theme("pkg:custom_theme_2", 42, false);
        db.insertTheme(made);
        db.insertTheme(downloaded);
        // insertTheme writes the new row id back into the object it was given.
        assertNotNull(made.getId());

        // every column comes back in its own field
        assertArrayEquals(bytes(made), bytes(db.findByThemeKey("pkg:custom_theme_1")));

        // Only the key colour changes, so reading 99 back shows the update reached the row found
        // by that id.
        downloaded.setKeyColor(99);
        db.updateTheme(downloaded.getId(), downloaded);
        assertEquals(99, db.queryThemesById(downloaded.getId()).get(0).getKeyColor());
        // Only the downloaded theme has diy id 42, so the lookup must return it.
        assertEquals(downloaded.getId(), db.findByDiyThemeId(42).getId());
        assertTrue(db.isDiyThemeSaved(42));
        // The test expects the mine flag to decide the list: made (true) is in getMyThemes and
        // downloaded (false) is in getDownloadedThemes.
        assertEquals(made.getId(), db.getMyThemes().get(0).getId());
        assertEquals(downloaded.getId(), db.getDownloadedThemes().get(0).getId());

        db.deleteTheme(made.getId());
        // After made is deleted, one of the two rows is left.
        assertEquals(1, db.getAllThemes().size());
        assertTrue(db.queryThemesById(made.getId()).isEmpty());
        assertNull(db.findByThemeKey("pkg:custom_theme_1"));
    }

    @Test
    public void unsavedDiyThemeIsNotFound() {
        db.insertTheme(theme("pkg:custom_theme_1", 7, false));
        // A saved diy id of 7 must not match a query for 8, which gives no row and a false from
        // isDiyThemeSaved.
        assertNull(db.findByDiyThemeId(8));
        assertFalse(db.isDiyThemeSaved(8));
    }

    @Test
    public void photoWallpapersAreInsertedListedAndDeleted() {
        PhotoWallpaper first = new PhotoWallpaper(null, "/a.jpg", 38, 1000L);
        PhotoWallpaper second = new PhotoWallpaper(null, "/b.jpg", 70, 2000L);
        // insertWallpaper is called once with false and once with true, and the test checks only
        // the row that remains.
        db.insertWallpaper(first, false);
        db.insertWallpaper(second, true);

        // Deleting the first wallpaper by its assigned id must leave every field of the second
        // intact.
        db.deleteWallpaper(first.getId());
        List<PhotoWallpaper> left = db.getPhotoWallpapers();
        assertEquals(1, left.size());
        assertEquals(second.getId(), left.get(0).getId());
        assertEquals("/b.jpg", left.get(0).getKeyboardBgUrl());
        assertEquals(70, left.get(0).getKeyColor());
        assertEquals(2000L, left.get(0).getTimestamp());
    }

    @Test
    public void pluginRatingIsInsertedThenUpdatedInPlace() {
        PlusInfo plus = new PlusInfo(null, "Plugin", 0f, 0, false, "com.example.plugin", 1);
        // Saving the same object twice must update its row rather than add one: the first save
        // assigns the id, and the second writes rating 4 and rate state 2 over it.
        db.savePlusInfo(plus);
        plus.setRating(4f);
        plus.setRateState(2);
        db.savePlusInfo(plus);

        // The rows are read through a new DaoMaster session on theme.db, so the check does not
        // come from the session that did the saving.
        List<PlusInfo> rows = new DaoMaster(new DaoMaster.OpenHelper(context, "theme.db").getWritableDb())
                .newSession().getPlusInfoDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(plus.getId(), rows.get(0).getId());
        assertEquals(4f, rows.get(0).getRating(), 0f);
        assertEquals(2, rows.get(0).getRateState());
        // The fields the second save did not change must come back as they were first written.
        assertEquals("Plugin", rows.get(0).getTitle());
        assertEquals("com.example.plugin", rows.get(0).getPackageName());
        assertEquals(1, rows.get(0).getPromptCount());
    }

    @Test
    public void translationIsFoundBySourceTargetAndText() {
        db.insertTranslateCache(new TranslateCache(null, "en", "fr", "cat", "chat"));
        db.insertTranslateCache(new TranslateCache(null, "en", "de", "cat", "Katze"));

        // Source, target and text must all match: en to de for cat finds only Katze, while
        // changing the source to fr or the text to dog finds nothing.
        List<TranslateCache> hits = db.queryTranslateCache("en", "de", "cat");
        assertEquals(1, hits.size());
        assertEquals("Katze", hits.get(0).getTrans());
        assertEquals("en", hits.get(0).getSrcLang());
        assertTrue(db.queryTranslateCache("fr", "de", "cat").isEmpty());
        assertTrue(db.queryTranslateCache("en", "de", "dog").isEmpty());
    }

    @Test
    public void clipItemsAreInsertedListedUpdatedAndDeleted() {
        ClipItemData first = new ClipItemData(null, 1L, "hello", false, false);
        ClipItemData second = new ClipItemData(null, 2L, "world", true, false);
        db.insertClipItem(first, false);
        db.insertClipItem(second, false);
        assertEquals(2, db.getAllClipItems().size());

        second.setText("edited");
        second.setLocked(true);
        // Only the text and the locked flag change, yet isPinned is still expected to be true, so
        // the update must keep fields it was not asked to change.
        db.updateClipItem(second);
        ClipItemData read = db.getClipItem(second.getItemId());
        assertEquals("edited", read.getText());
        assertTrue(read.isLocked());
        assertTrue(read.isPinned());

        // Deleting by object removes first, after which getClipItem returns null for its itemId.
        db.deleteClipItem(first);
        assertNull(db.getClipItem(first.getItemId()));
        assertEquals(1, db.getAllClipItems().size());
    }
}
