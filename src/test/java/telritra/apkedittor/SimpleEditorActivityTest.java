/*
 * Runs SimpleEditorActivity on the sample APK. It browses the first tab's entry tree folder by
 * folder through "back" rows, reads the image and sound tabs, and picks a storage PNG to replace
 * res/drawable/icon.png. It then saves and checks the intent that starts CreateApkFileActivity as
 * well as the saved APK. Storage is seeded with two PNGs in different folders and a text file, so
 * the pick dialog's extension filter can be checked. The helpers read names from
 * ResourceArrayAdapter and click rows by name instead of by index.
 */
package telritra.apkedittor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static telritra.apkedittor.SelectApkFromAppActivityTest.waitFor;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import telritra.apkedittor.adapter.ResourceArrayAdapter;
import telritra.apkedittor.adapter.ViewPagerSimpleEditAdapter;
import telritra.apkedittor.ui.activity.CreateApkFileActivity;
import telritra.apkedittor.ui.activity.SimpleEditorActivity;

/** Job 8: the simple editor lists the APK's entries, records a picked replacement and saves a copy. */
@RunWith(RobolectricTestRunner.class)
public class SimpleEditorActivityTest {

    /**
     * From the assertions, tab 0 lists all entries, tab 1 images and tab 2 sounds. The fragment's
     * view must already exist, which needs the pager to have created that page.
     */
    private static ListView page(ViewPagerSimpleEditAdapter adapter, int tab) {
        return (ListView) adapter.getFragment(tab).getView().findViewById(R.id.list_file);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ResourceArrayAdapter adapter = (ResourceArrayAdapter) list.getAdapter();
        // The names are read from the adapter rather than from child views, so rows that are not
        // laid out are counted too.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    /**
     * Clicks by adapter position, which is also the ListView's item position here, so the click
     * goes to the row showing that name.
     */
    private static void open(ListView list, String name) {
        int pos = names(list).indexOf(name);
        list.performItemClick(null, pos, pos);
    }

    /**
     * Each call opens the zip afresh and closes it after reading the one entry.
     */
    private static byte[] entry(File apk, String name) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            return zip.getInputStream(zip.getEntry(name)).readAllBytes();
        }
    }

    @Test
    public void browsesEntriesPicksReplacementAndSaves() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File newIcon = new File(storage, "Pictures/new.png");
        File other = new File(storage, "DCIM/other.png");
        newIcon.getParentFile().mkdirs();
        other.getParentFile().mkdirs();
        // The 8x8 and 4x4 images give two distinct PNG files. Both end in .png, so both should be
        // offered for a PNG entry.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", newIcon);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", other);
        // notes.txt has no .png extension, so the pick dialog must not offer it.
        Files.write(new File(storage, "notes.txt").toPath(), "not an image".getBytes());
        File apk = SampleApk.get();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SimpleEditorActivity.class)
                .putExtra("name", "Sample").putExtra("apk", apk.getPath()).putExtra("pakage", "com.example.sample");
        SimpleEditorActivity activity = Robolectric.buildActivity(SimpleEditorActivity.class, start).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ViewPagerSimpleEditAdapter tabs = (ViewPagerSimpleEditAdapter) pager.getAdapter();

        ListView files = page(tabs, 0);
        // The root shows folders before files and has no back row.
        List<String> root = Arrays.asList("assets", "res", "AndroidManifest.xml", "classes.dex", "resources.arsc");
        assertEquals(root, names(files));
        open(files, "res");
        assertEquals(Arrays.asList("back", "drawable", "layout", "raw"), names(files));
        open(files, "raw");
        assertEquals(Arrays.asList("back", "beep.wav"), names(files));
        // Two back rows lead from raw to res and then to the root.
        open(files, "back");
        open(files, "back");
        assertEquals(root, names(files));
        // Three levels down and back; "res" there is not the root's res.
        open(files, "assets");
        open(files, "docs");
        open(files, "res");
        assertEquals(Arrays.asList("back", "NOTICE"), names(files));
        // A row view that showed the back row still offers edit for a file, here one with no dot.
        ResourceArrayAdapter rows = (ResourceArrayAdapter) files.getAdapter();
        // The view made for row 0, the back row, is passed back as convertView for row 1, the
        // NOTICE file. The edit button must become visible again on this reused view.
        View recycled = rows.getView(1, rows.getView(0, null, files), files);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.editfile).getVisibility());
        recycled.findViewById(R.id.editfile).performClick();
        // Closes the dialog that the edit click opened, so it cannot hide the later dialogs.
        ShadowDialog.getLatestDialog().dismiss();
        open(files, "back");
        assertEquals(Arrays.asList("back", "res"), names(files));
        open(files, "back");
        open(files, "back");
        assertEquals(root, names(files));

        pager.setCurrentItem(1);
        // Changing the page needs a looper pass before the fragments for pages 1 and 2 have views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("beep.wav"), names(page(tabs, 2)));
        ListView images = page(tabs, 1);
        assertEquals(Collections.singletonList("icon.png"), names(images));
        final ImageView thumb = (ImageView) images.getChildAt(0).findViewById(R.id.img1);
        // The thumbnail loads in the background, so the test waits for its drawable.
        waitFor(() -> thumb.getDrawable() != null);

        // The edit button offers the storage files with the entry's extension only.
        images.getChildAt(0).findViewById(R.id.editfile).performClick();
        RecyclerView offered = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_edit_file);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows are offered, both PNGs from different folders, while notes.txt is left out.
        assertEquals(2, offered.getAdapter().getItemCount());
        assertEquals("new.png", ((TextView) offered.getChildAt(0).findViewById(R.id.TextView01)).getText().toString());
        assertEquals("other.png", ((TextView) offered.getChildAt(1).findViewById(R.id.TextView01)).getText().toString());
        // Picking new.png records it as the replacement for the icon entry.
        offered.getChildAt(0).performClick();

        activity.findViewById(R.id.save_close).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertNotNull(result);
        File saved = new File(result.getStringExtra("apk"));
        // The map extra pairs each entry name with the path of its picked file.
        assertEquals(newIcon.getPath(), ((java.util.HashMap<?, ?>) result.getSerializableExtra("map")).get("res/drawable/icon.png"));
        assertArrayEquals(Files.readAllBytes(newIcon.toPath()), entry(saved, "res/drawable/icon.png"));
        try (ZipFile original = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> e = original.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                if (!name.equals("res/drawable/icon.png")) {
                    // Every other entry must be byte-equal to the sample's.
                    assertArrayEquals(name, entry(apk, name), entry(saved, name));
                }
            }
            // Equal entry counts show that Save added and dropped nothing.
            assertEquals(original.size(), new ZipFile(saved).size());
        }

        CreateApkFileActivity shown = Robolectric.buildActivity(CreateApkFileActivity.class, result).setup().get();
        // The started activity shows the saved APK's path in its hello view.
        assertEquals(saved.getPath(), ((TextView) shown.findViewById(R.id.hello)).getText().toString());
    }
}
