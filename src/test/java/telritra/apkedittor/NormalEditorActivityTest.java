/*
 * Drives NormalEditorActivity through three inputs: the sample APK, a plain-text file named .apk,
 * and a zip whose manifest is text XML. Each case starts the activity through open with name, apk
 * and pakage extras, then reads the form fields with text and clicks Save. Results are checked by
 * comparing zip entry names and bytes, or by reading the manifest that Save writes under external
 * storage. The sample package is registered first through SelectApkFromAppActivityTest.install, so
 * the package manager has an entry for it.
 */
package telritra.apkedittor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import telritra.apkedittor.ui.activity.NormalEditorActivity;

/** Job 9: the normal editor reads label, package, minSdk and icon, and saves a copy as xcx.apk. */
@RunWith(RobolectricTestRunner.class)
public class NormalEditorActivityTest {

    /**
     * setup() runs create, start and resume, so the extras are in the intent before onCreate reads
     * them. The key "pakage" is the same one the launcher test checks on the intents it starts.
     */
    private static NormalEditorActivity open(String name, File apk, String pakage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalEditorActivity.class)
                .putExtra("name", name).putExtra("apk", apk.getPath()).putExtra("pakage", pakage);
        // Returns the resumed activity, so the fields can be read as soon as this returns.
        return Robolectric.buildActivity(NormalEditorActivity.class, intent).setup().get();
    }

    /**
     * Casts to EditText, so the id must name an EditText in the activity's layout.
     */
    private static String text(NormalEditorActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Entry names come back in zip order, so comparing two of these lists checks both which
     * entries exist and their order.
     */
    private static List<String> entries(File apk) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            return Collections.list(zip.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
        }
    }

    @Test
    public void showsManifestValuesAndSavesCopy() throws Exception {
        SelectApkFromAppActivityTest.install("com.example.sample", "Sample", false);
        File apk = SampleApk.get();
        // Save is expected to write the copy to xcx.apk in external storage. The later case
        // deletes it to show that no copy is written.
        File xcx = new File(Environment.getExternalStorageDirectory(), "xcx.apk");

        NormalEditorActivity activity = open("Sample", apk, "com.example.sample");
        assertEquals("Sample", text(activity, R.id.edit_nameapp));
        assertEquals("com.example.sample", text(activity, R.id.name_pk));
        // The sample manifest declares minSdkVersion 16, and the activity shows that value as
        // text.
        assertEquals("16", text(activity, R.id.edit_min_sdk));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_icon)).getDrawable();
        assertEquals(16, icon.getBitmap().getWidth());

        activity.findViewById(R.id.save_bt).performClick();
        // The names and their order must match first; the loop below then compares each entry byte
        // for byte, because no field was edited before Save.
        assertEquals(entries(apk), entries(xcx));
        try (ZipFile original = new ZipFile(apk); ZipFile copy = new ZipFile(xcx)) {
            for (String name : entries(apk)) {
                assertArrayEquals(name, original.getInputStream(original.getEntry(name)).readAllBytes(),
                        copy.getInputStream(copy.getEntry(name)).readAllBytes());
            }
        }

        // A file that is not an APK: nothing is read from it and Save writes no copy.
        xcx.delete();
        // The file holds plain text, so it cannot be opened as a zip. The package field is still
        // filled from the intent extra, while minSdk stays empty and no icon is set.
        File notApk = new File(Environment.getExternalStorageDirectory(), "notes.apk");
        Files.write(notApk.toPath(), "plain text".getBytes());
        NormalEditorActivity other = open("Notes", notApk, "org.demo.notes");
        assertEquals("org.demo.notes", text(other, R.id.name_pk));
        assertEquals("", text(other, R.id.edit_min_sdk));
        assertNull(((ImageView) other.findViewById(R.id.img_icon)).getDrawable());
        other.findViewById(R.id.save_bt).performClick();
        // xcx.apk was deleted above, so its absence proves this Save wrote nothing.
        assertFalse(xcx.exists());

        // A manifest kept as text XML takes the typed values, written where a build reads it.
        File textApk = new File(Environment.getExternalStorageDirectory(), "text.apk");
        // The zip holds only a text manifest. It carries label, versionCode and versionName
        // attributes, so each typed value has an attribute to replace.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(textApk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"org.text\""
                    + " android:versionCode=\"1\" android:versionName=\"1.0\"><application android:label=\"Old\""
                    + " android:icon=\"@drawable/icon\"/></manifest>").getBytes());
        }
        NormalEditorActivity text = open("Old", textApk, "org.text");
        ((EditText) text.findViewById(R.id.edit_nameapp)).setText("New");
        ((EditText) text.findViewById(R.id.edit_version_code)).setText("7");
        ((EditText) text.findViewById(R.id.edit_version_name)).setText("7.1");
        // The edited manifest is read back from apkmodify/out under external storage, not from a
        // zip.
        text.findViewById(R.id.save_bt).performClick();
        String edited = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "apkmodify/out/AndroidManifest.xml").toPath()), "UTF-8");
        // The message argument prints the whole manifest if any of the three attributes is
        // missing.
        assertTrue(edited, edited.contains("android:versionCode=\"7\"") && edited.contains("android:versionName=\"7.1\"")
                && edited.contains("android:label=\"New\""));
    }
}
