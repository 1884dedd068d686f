/*
 * Tests the launcher activity against fake installed packages that are registered through
 * Robolectric's package manager shadow. After the background load sets the adapter, the
 * RecyclerView rows are read as "label | package". The test checks that system apps are hidden,
 * that search filters the list, and that the choice dialog starts each of the three editors with
 * name, apk and pakage extras. A second test covers typing and leaving while the load still runs.
 * install and waitFor are public static because the other editor tests reuse them.
 */
package telritra.apkedittor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import telritra.apkedittor.ui.activity.FullEditActivity;
import telritra.apkedittor.ui.activity.NormalEditorActivity;
import telritra.apkedittor.ui.activity.SelectApkFromAppActivity;
import telritra.apkedittor.ui.activity.SimpleEditorActivity;

/** Job 1: the launcher lists the installed non-system apps, filters them and opens the editors. */
@RunWith(RobolectricTestRunner.class)
public class SelectApkFromAppActivityTest {

    /** Installs an app whose APK is the sample; like a device, its resources (icon) come from that APK. */
    public static void install(String pkg, String label, boolean system) throws Exception {
        // AssetManager's no-argument constructor is reached by reflection. Adding the sample APK's
        // path gives a Resources object that can load that APK's icon.
        Application app = RuntimeEnvironment.getApplication();
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        assets.addAssetPath(SampleApk.get().getPath());
        Resources res = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Registering res for pkg in ShadowPackageManager.resources makes the package manager
        // resolve this app's resources, and so its icon, from the sample.
        ShadowPackageManager.resources.put(pkg, res);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The icon id is always looked up under the sample's own package name, because every fake
        // app installed here shares that APK.
        info.applicationInfo.icon = res.getIdentifier("icon", "drawable", "com.example.sample");
        info.applicationInfo.sourceDir = SampleApk.get().getPath();
        // FLAG_SYSTEM marks the app as a system app, which the list is expected to leave out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the paused main looper until the condition holds (background work posts to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is two minutes. Once it passes, assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor runs the tasks due on the paused main looper in 20 ms clock steps, and the
            // sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static List<String> rows(RecyclerView list) {
        // Idling first lets the adapter rebind after a search change before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so a row scrolled off screen would not be listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.TextView01)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.TextView02)).getText());
            // Every shown row must have an icon drawable.
            assertNotNull(((ImageView) row.findViewById(R.id.img1)).getDrawable());
        }
        return rows;
    }

    private static Intent choose(SelectApkFromAppActivity activity, RecyclerView list, int editor) {
        // Clicking the first row opens the choice dialog. Position editor in its list picks the
        // editor, in the order of the editors array used by the test.
        list.getChildAt(0).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        choices.performItemClick(null, editor, editor);
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call
        // returns the following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsUserAppsFiltersAndOpensEditors() throws Exception {
        install("com.example.sample", "Sample", false);
        install("org.demo.notes", "Notes", false);
        install("com.android.settings", "Settings", true);
        SelectApkFromAppActivity activity = Robolectric.setupActivity(SelectApkFromAppActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_app);
        // The adapter is set only after the background load finishes.
        waitFor(() -> list.getAdapter() != null);

        List<String> shown = rows(list);
        System.out.println("SelectApkFromAppActivity lists (name | package):");
        for (String row : shown) {
            System.out.println(row);
        }
        assertTrue(shown.containsAll(Arrays.asList("Sample | com.example.sample", "Notes | org.demo.notes")));
        assertTrue(shown.stream().noneMatch(r -> r.contains("com.android.settings")));

        EditText search = (EditText) activity.findViewById(R.id.search);
        // "demo" matches the package org.demo.notes but not the label "Notes", so the filter looks
        // at package names too.
        search.setText("demo");
        assertEquals(Arrays.asList("Notes | org.demo.notes"), rows(list));
        search.setText("nothing-like-this");
        assertEquals(0, rows(list).size());
        search.setText("Sample");
        assertEquals(Arrays.asList("Sample | com.example.sample"), rows(list));

        Class<?>[] editors = {FullEditActivity.class, SimpleEditorActivity.class, NormalEditorActivity.class};
        for (int i = 0; i < editors.length; i++) {
            // i is both the dialog position and the index into editors, so choice 0 must start
            // FullEditActivity, 1 SimpleEditorActivity and 2 NormalEditorActivity.
            Intent intent = choose(activity, list, i);
            assertEquals(editors[i].getName(), intent.getComponent().getClassName());
            assertEquals("Sample", intent.getStringExtra("name"));
            assertEquals(SampleApk.get().getPath(), intent.getStringExtra("apk"));
            assertEquals("com.example.sample", intent.getStringExtra("pakage"));
        }
        // The normal editor leaves this list open; clearing the search shows every app again.
        search.setText("");
        // After the normal editor starts, this activity still serves its list, and the empty
        // search brings both user apps back.
        assertTrue(rows(list).containsAll(Arrays.asList("Sample | com.example.sample", "Notes | org.demo.notes")));
    }

    @Test
    public void typingOrLeavingWhileAppsLoad() throws Exception {
        install("org.demo.notes", "Notes", false);
        // Only create runs. The latest dialog is the loading dialog; cancelling it and typing
        // before the adapter is set checks that a search during loading does not break the load.
        ActivityController<SelectApkFromAppActivity> typing = Robolectric.buildActivity(SelectApkFromAppActivity.class).create();
        ShadowDialog.getLatestDialog().cancel();
        ((EditText) typing.get().findViewById(R.id.search)).setText("demo");
        RecyclerView list = (RecyclerView) typing.get().findViewById(R.id.list_app);
        waitFor(() -> list.getAdapter() != null);

        // This second activity is destroyed while it is still loading, and its loading dialog must
        // be closed with it.
        ActivityController<SelectApkFromAppActivity> leaving = Robolectric.buildActivity(SelectApkFromAppActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        leaving.destroy();
        assertFalse(loading.isShowing());
    }
}
