/*
 * Tests MyApkActivity's list of signed APKs. One test builds the sample twice, under the package
 * names "first" and "second". It also places a folder and a text file among the outputs, then
 * expects exactly the two .apk rows, each with a size-and-time line. The other test deletes the
 * signed folder and expects an empty list.
 */
package lanlenor.core.ui.apkeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static telritra.apkedittor.SelectApkFromAppActivityTest.waitFor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brut.util.OS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telritra.apkedittor.R;
import telritra.apkedittor.SampleApk;
import telritra.apkedittor.ui.activity.MyApkActivity;

@RunWith(RobolectricTestRunner.class)
public class MyApkActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static RecyclerView list() {
        MyApkActivity activity = Robolectric.buildActivity(MyApkActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_list_apk);
        // Measures and lays out the list by hand so RecyclerView creates and binds rows as
        // children, which the test then reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsEverySignedApkWithNameAndSizeDate() throws Exception {
        ApkDecompilerHelper decompiler = new ApkDecompilerHelper(context, SampleApk.get());
        // The skip-all decode finishes on the calling thread, so its output is ready for the
        // builders straight away.
        decompiler.decodeSkipAll();
        for (String pkg : new String[]{"first", "second"}) {
            ApkBuildHelper builder = new ApkBuildHelper(context, decompiler.getDistFileDecomplier());
            builder.setPkgNameInputApk(pkg);
            builder.buildAndSignApk();
            // Each build must be verified as signed before the next builder starts.
            waitFor(() -> MainActivityTest.signed(builder.getFileApkSigned()));
        }

        new File(ApkBuildHelper.getDirSigned(), "partial").mkdir();
        // Neither the folder nor the non-APK file may appear in the list.
        Files.write(new File(ApkBuildHelper.getDirSigned(), "notes.txt").toPath(), "not an APK".getBytes());
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        // Reads the laid-out rows. Both rows fit in the 1920-pixel height.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.TextView01)).getText().toString());
            String sizeTime = ((TextView) row.findViewById(R.id.TextView02)).getText().toString();
            // The size must have two decimals with either separator, then "KB", a bar, a time in
            // hh:mm:ss form, and a date with two-digit, two-digit and four-digit parts.
            assertTrue(sizeTime, sizeTime.matches("\\d+[.,]\\d\\d KB  \\|  \\d\\d:\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
        }
        assertEquals(new HashSet<>(Arrays.asList("first.apk", "second.apk")), names);
    }

    @Test
    public void missingFolderGivesAnEmptyList() throws Exception {
        // Without the folder, the activity must show zero rows rather than fail.
        OS.rmdir(ApkBuildHelper.getDirSigned());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
