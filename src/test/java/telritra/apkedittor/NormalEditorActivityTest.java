package telritra.apkedittor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import telritra.apkedittor.ui.activity.NormalEditorActivity;

/** Job 9: the normal editor reads label, package, minSdk and icon, and saves a copy as xcx.apk. */
@RunWith(RobolectricTestRunner.class)
public class NormalEditorActivityTest {

    private static NormalEditorActivity open(String name, File apk, String pakage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalEditorActivity.class)
                .putExtra("name", name).putExtra("apk", apk.getPath()).putExtra("pakage", pakage);
        return Robolectric.buildActivity(NormalEditorActivity.class, intent).setup().get();
    }

    private static String text(NormalEditorActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static List<String> entries(File apk) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            return Collections.list(zip.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
        }
    }

    @Test
    public void showsManifestValuesAndSavesCopy() throws Exception {
        SelectApkFromAppActivityTest.install("com.example.sample", "Sample", false);
        File apk = SampleApk.get();
        File xcx = new File(Environment.getExternalStorageDirectory(), "xcx.apk");

        NormalEditorActivity activity = open("Sample", apk, "com.example.sample");
        assertEquals("Sample", text(activity, R.id.edit_nameapp));
        assertEquals("com.example.sample", text(activity, R.id.name_pk));
        assertEquals("16", text(activity, R.id.edit_min_sdk));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_icon)).getDrawable();
        assertEquals(16, icon.getBitmap().getWidth());

        activity.findViewById(R.id.save_bt).performClick();
        assertEquals(entries(apk), entries(xcx));
        try (ZipFile original = new ZipFile(apk); ZipFile copy = new ZipFile(xcx)) {
            for (String name : entries(apk)) {
                assertArrayEquals(name, original.getInputStream(original.getEntry(name)).readAllBytes(),
                        copy.getInputStream(copy.getEntry(name)).readAllBytes());
            }
        }

        // A file that is not an APK: nothing is read from it and Save writes no copy.
        xcx.delete();
        File notApk = new File(Environment.getExternalStorageDirectory(), "notes.apk");
        Files.write(notApk.toPath(), "plain text".getBytes());
        NormalEditorActivity other = open("Notes", notApk, "org.demo.notes");
        assertEquals("org.demo.notes", text(other, R.id.name_pk));
        assertEquals("", text(other, R.id.edit_min_sdk));
        assertNull(((ImageView) other.findViewById(R.id.img_icon)).getDrawable());
        other.findViewById(R.id.save_bt).performClick();
        assertFalse(xcx.exists());
    }
}
