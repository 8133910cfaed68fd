/*
 * Boots the app the way a device would and checks that the manifest's launcher is WelcomeActivity.
 * It then creates the keyboard service and its input view. Each screen's view tree is written to
 * standard output by the recursive print helper.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.pelvitix.setting.tour.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: the app as a phone starts it (MainApp, then the launcher activity),
 * then the keyboard service with its input view. It prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appLauncherAndKeyboardStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        // Runs the main-looper work queued during MainApp's start-up, so it has finished before
        // the launcher is built.
        ShadowLooper.idleMainLooper();
        System.out.println("Application: " + app.getClass().getName());

        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry rather than a hard-coded class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        System.out.println("Launcher " + launcher.getClass().getSimpleName() + " shows:");
        print(launcher.getWindow().getDecorView(), "  ");

        // The input view is created first, and only then is input started on an empty EditorInfo;
        // an input method service receives these calls from the system in that order.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View input = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        assertNotNull(ime.getThemeManager());
        System.out.println("Keyboard service " + ime.getClass().getSimpleName() + " input view:");
        print(input, "  ");
    }

    /**
     * Walks the tree depth first and adds two spaces of indent per level. An invisible or gone
     * view is skipped along with its whole subtree. For example, a visible Button with id ok and
     * text OK, one level below the root, prints as four spaces, then Button #ok "OK".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with no positive id print no id part.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? " #" + idName(view) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Falls back to the numeric id when the id has no resource entry, for example an id made with
     * View.generateViewId.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return Integer.toString(view.getId());
        }
    }
}
