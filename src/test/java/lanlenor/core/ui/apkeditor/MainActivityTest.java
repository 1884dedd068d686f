/*
 * Runs MainActivity end to end. It registers a sample app and picks the sample's APK path from the
 * list dialog shown at start. It then waits until a signed out.apk exists that apksig verifies and
 * whose package is the sample's. Next it replaces the work folder apkmodify with a plain file,
 * taps again, and waits for a new loader to appear and be dismissed.
 */
package lanlenor.core.ui.apkeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telritra.apkedittor.SelectApkFromAppActivityTest.waitFor;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.apksig.ApkVerifier;

import brut.util.OS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import telritra.apkedittor.SampleApk;
import telritra.apkedittor.SelectApkFromAppActivityTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** True once the file is a complete APK that apksig verifies. */
    static boolean signed(File apk) {
        try {
            // Polled while the build is still writing, so a missing or partial file, or a verifier
            // exception, counts as "not yet signed".
            return apk.isFile() && new ApkVerifier.Builder(apk).build().verify().isVerified();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void tappingAnInstalledApkDecodesBuildsAndSignsIt() throws Exception {
        SelectApkFromAppActivityTest.install("com.example.sample", "Sample", false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the list as its first child. Each item is an APK path.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        // Scans every item for the sample's path. If the path appears twice, the last match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (SampleApk.get().getPath().equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // Requires other entries besides the sample's, so the pick depends on finding the right
        // row.
        assertTrue(list.getAdapter().getCount() > 1 && position >= 0);

        shadowOf(list).performItemClick(position);
        final File apk = new File(ApkBuildHelper.getDirSigned(), "out.apk");
        waitFor(() -> signed(apk));
        // Runs pending main-thread work, such as dismissing the loader, before the loader is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.builder.isShowing());
        assertEquals("com.example.sample", RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageArchiveInfo(apk.getPath(), 0).packageName);

        // A work folder that cannot be made: the decode does not start and the loader goes away.
        OS.rmdir(new File(Environment.getExternalStorageDirectory(), "apkmodify"));
        Files.write(new File(Environment.getExternalStorageDirectory(), "apkmodify").toPath(), "a file".getBytes());
        // Cleared so the wait below only passes once the second tap has created a new loader.
        activity.builder = null;
        shadowOf(list).performItemClick(position);
        waitFor(() -> activity.builder != null && !activity.builder.isShowing());
    }
}
