/*
 * Tests FullEditActivity on the sample APK. The activity decodes the APK in the background into a
 * work folder, and the @Before method waits until the strings list is shown and key decoded files
 * exist. Each test then switches bottom-bar tabs with show: action_favorites for strings,
 * action_schedules for resources, action_music for the manifest. It drives that screen and checks
 * both the views and the files in the work folder. idle advances the paused main looper by 100 ms,
 * and rows joins the TextView texts of each attached RecyclerView child. The tall screen qualifier
 * keeps more rows attached, since all reads go through child views.
 */
package telritra.apkedittor.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telritra.apkedittor.SelectApkFromAppActivityTest.waitFor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import telritra.apkedittor.R;
import telritra.apkedittor.SampleApk;
import telritra.apkedittor.ui.fragment.FragmentDiaglogResultBuild;

/** Jobs 2 to 7: the full editor's strings, resources (with the XML and image screens), manifest and build. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FullEditActivityTest {
    private ActivityController<FullEditActivity> controller;
    private FullEditActivity activity;
    /**
     * Decode output folder; the tests read and change files in it directly.
     */
    private File work;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Before
    public void open() throws Exception {
        // Robolectric's spinner otherwise calls the listener inside setSelection, unlike Android.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent intent = new Intent().putExtra("name", "Sample").putExtra("pakage", "com.example.sample")
                .putExtra("apk", SampleApk.get().getPath());
        controller = Robolectric.buildActivity(FullEditActivity.class, intent).setup();
        activity = controller.get();
        // The default strings show first; the tests go on once the whole decode is there.
        waitFor(() -> list() != null && list().getChildCount() == 3);
        // getData is read only after the list has appeared, so the work path has been set.
        work = new File(activity.getData());
        // The list can appear before the decode is done, so these four files mark the end of the
        // decode.
        waitFor(() -> new File(work, "apktool.yml").isFile() && new File(work, "res/layout/main.xml").isFile()
                && new File(work, "res/drawable/icon.png").isFile() && new File(work, "res/values/public.xml").isFile());
    }

    @After
    public void close() {
        controller.destroy();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private void show(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(item);
        idle();
    }

    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = "";
            for (int id : ids) {
                // Texts are joined with "=", so string_name and string_value give rows such as
                // "app_name=Sample".
                row += (row.isEmpty() ? "" : "=") + ((TextView) list.getChildAt(i).findViewById(id)).getText();
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<String> strings(RecyclerView list) {
        return rows(list, R.id.string_name, R.id.string_value);
    }

    @Test
    public void stringsListEachValuesFolderWithStringsAndSaveAnEdit() throws Exception {
        // The default values folder is shown first, in file order.
        assertEquals("[app_name=Sample, title=Hello sample, bye=Goodbye]", strings(list()).toString());
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // The spinner fills asynchronously with two folders, values and values-vi.
        waitFor(() -> spinner.getCount() == 2);
        assertEquals("values-vi", spinner.getItemAtPosition(1));
        // With real spinner selection the listener runs on a later looper pass, so the test waits
        // for the values-vi strings.
        spinner.setSelection(1);
        waitFor(() -> strings(list()).contains("title=Xin chào"));
        // Child 2 is the bye row, the third string in both folders.
        EditText value = (EditText) list().getChildAt(2).findViewById(R.id.string_value);
        value.setText("Hẹn gặp lại");
        // Done on the keyboard saves the edit into values-vi/strings.xml only; the default folder
        // keeps Goodbye.
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(read(new File(work, "res/values-vi/strings.xml")).contains("<string name=\"bye\">Hẹn gặp lại</string>"));
        assertTrue(read(new File(work, "res/values/strings.xml")).contains(">Goodbye<"));

        // A values folder without strings.xml is not offered when the list opens again.
        File fr = new File(work, "res/values-fr");
        // values-fr gets colors.xml but no strings.xml.
        fr.mkdirs();
        Files.copy(new File(work, "res/values/colors.xml").toPath(), new File(fr, "colors.xml").toPath());
        // Switching to another tab and back reloads the spinner and the list from the work folder.
        show(R.id.action_schedules);
        show(R.id.action_favorites);
        Spinner again = (Spinner) activity.findViewById(R.id.spinner);
        waitFor(() -> again.getCount() == 2 && list().getChildCount() == 3);
        assertEquals("values", again.getItemAtPosition(0));
        assertEquals("values-vi", again.getItemAtPosition(1));

        // Without a res folder no values folder is offered, and the loading thread does not fail.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // A default handler collects exceptions from any thread, so a failing loader thread shows
        // up in failures instead of passing unseen. It is reset afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        // res is moved, not deleted, so the rest of the work folder stays as it was.
        Files.move(new File(work, "res").toPath(), new File(work, "res-moved").toPath());
        show(R.id.action_music);
        show(R.id.action_favorites);
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 0);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        assertEquals("[]", failures.toString());
    }

    private ListView resources() {
        return (ListView) activity.findViewById(R.id.list_resources);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = resources();
        // When the resources tab is not shown the list is null, and names returns an empty list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvname)).getText().toString());
        }
        return names;
    }

    /** Taps a row (id root_view_tag) or its check box (id check_box) in the resources list. */
    private void tap(String name, int id) throws InterruptedException {
        // Waits because rows load asynchronously. The index in names() equals the child index,
        // since both come from the same attached children.
        waitFor(() -> names().contains(name));
        resources().getChildAt(names().indexOf(name)).findViewById(id).performClick();
        idle();
    }

    @Test
    public void resourcesBrowseAndOpenXmlAndImage() throws Exception {
        show(R.id.action_schedules);
        waitFor(() -> names().contains("values-vi"));
        // The ".." row comes first, followed by the folders in name order.
        assertEquals("[.., drawable, layout, raw, values, values-vi]", names().toString());
        // A row view bound again as row 0 leaves the check of the row it showed before alone.
        tap("layout", R.id.check_box);
        ListView list = resources();
        // getView(2) makes a view for layout, the checked row. Binding that view again as row 0
        // must not clear layout's check.
        list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        idle();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.check_box)).isChecked());
        // Unchecked again, so the following taps start with nothing checked.
        tap("layout", R.id.check_box);
        tap("drawable", R.id.root_view_tag);
        assertEquals("[.., icon.png]", names().toString());
        // A PNG row starts EditImageActivity. The test builds that activity from the captured
        // intent and checks the 16-pixel-wide bitmap it shows.
        tap("icon.png", R.id.root_view_tag);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), image.getComponent().getClassName());
        EditImageActivity imageActivity = Robolectric.buildActivity(EditImageActivity.class, image).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) imageActivity.findViewById(R.id.image_view)).getDrawable();
        assertEquals(16, shown.getBitmap().getWidth());
        tap("..", R.id.root_view_tag);
        tap("layout", R.id.root_view_tag);
        tap("main.xml", R.id.root_view_tag);
        Intent xml = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(work, "res/layout/main.xml").getPath(), xml.getStringExtra("path"));
        EditorXmlFile editor = Robolectric.buildActivity(EditorXmlFile.class, xml).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.edit_xml);
        // The editor shows the file's exact text.
        assertEquals(read(new File(work, "res/layout/main.xml")), text.getText().toString());
        String edited = text.getText().toString().replace("wrap_content", "match_parent");
        text.setText(edited);
        editor.findViewById(R.id.save_xml).performClick();
        // Save writes the edited text over the file in the work folder.
        assertEquals(edited, read(new File(work, "res/layout/main.xml")));
    }

    private static void tapRow(Dialog dialog, String name, boolean longPress) throws InterruptedException {
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.list_edit_file);
        // Scrolls one position at a time until a row with the name is attached, and fails once i
        // passes the adapter's item count.
        for (int i = 0; !rows(list, R.id.TextView01).contains(name); i++) {
            assertTrue(name, i < list.getAdapter().getItemCount());
            list.scrollToPosition(i);
            idle();
        }
        View row = list.getChildAt(rows(list, R.id.TextView01).indexOf(name));
        // A long press on a folder row is what offers the create-folder button in the save dialog.
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle();
    }

    @Test
    public void resourcesSaveReplaceAndDeleteCheckedRows() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File vi2 = new File(storage, "vi2/strings.xml");
        vi2.getParentFile().mkdirs();
        // vi2 holds a minimal strings.xml used as the replacement folder.
        Files.write(vi2.toPath(), "<resources/>".getBytes());
        File newPng = new File(storage, "pick/new.png");
        newPng.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", newPng);
        // wrong.jpg's extension differs from icon.png's, so it must be refused when replacing the
        // icon.
        Files.write(new File(storage, "pick/wrong.jpg").toPath(), "jpg".getBytes());
        // top.txt is a file row at the storage root, used to show that a file tap while saving
        // changes nothing.
        Files.write(new File(storage, "top.txt").toPath(), "top".getBytes());
        show(R.id.action_schedules);
        tap("raw", R.id.check_box);
        tap("values-vi", R.id.check_box);
        // The edit bar appears once at least one row is checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_edit).getVisibility());

        // Save: a long press offers a new folder, the checked folders are copied into it.
        activity.findViewById(R.id.rl_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog, "..", true);
        // The first child of the custom area is the create button.
        Button create = (Button) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        assertEquals("Create new Folder", create.getText());
        create.performClick();
        idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(R.id.custom)).getChildAt(0)).setText("saved");
        // The positive button creates storage/saved, which then shows as a row in the picker.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(storage, "saved").isDirectory());
        tapRow(dialog, "saved", false);
        // A file row tapped while saving changes nothing.
        tapRow(dialog, "..", false);
        tapRow(dialog, "top.txt", false);
        assertTrue(dialog.isShowing());
        tapRow(dialog, "saved", false);
        // Confirming copies every checked folder into the folder now open in the picker, here
        // saved.
        dialog.findViewById(R.id.save_replace).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(Files.readAllBytes(new File(work, "res/raw/beep.wav").toPath()),
                Files.readAllBytes(new File(storage, "saved/raw/beep.wav").toPath()));
        assertTrue(new File(storage, "saved/values-vi/strings.xml").isFile());

        // Replace acts on the one row still checked: the folder values-vi from the picked folder.
        tap("raw", R.id.check_box);
        activity.findViewById(R.id.rl_replace).performClick();
        dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog, "..", false);
        tapRow(dialog, "vi2", false);
        dialog.findViewById(R.id.save_replace).performClick();
        idle();
        // values-vi now holds vi2's strings.xml.
        assertEquals("<resources/>", read(new File(work, "res/values-vi/strings.xml")));

        // Delete removes both checked rows and folders.
        tap("raw", R.id.check_box);
        activity.findViewById(R.id.rl_delete).performClick();
        idle();
        assertEquals("[.., drawable, layout, values]", names().toString());
        assertFalse(new File(work, "res/raw").exists());
        assertFalse(new File(work, "res/values-vi").exists());
        // The deleted paths are no longer selected: Replace acts on the folder checked next.
        tap("layout", R.id.check_box);
        activity.findViewById(R.id.rl_replace).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Replace with folder", ((TextView) dialog.findViewById(R.id.title)).getText());
        dialog.findViewById(R.id.close_dl).performClick();
        tap("layout", R.id.check_box);

        // A file is replaced only by a picked file of the same extension.
        tap("drawable", R.id.root_view_tag);
        // With a file checked, Replace expects a file instead of a folder.
        tap("icon.png", R.id.check_box);
        activity.findViewById(R.id.rl_replace).performClick();
        dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog, "..", false);
        tapRow(dialog, "pick", false);
        byte[] icon = Files.readAllBytes(new File(work, "res/drawable/icon.png").toPath());
        // A file with the wrong extension shows a toast and leaves icon.png as it was, with the
        // dialog still open.
        tapRow(dialog, "wrong.jpg", false);
        assertEquals("File không đúng định dạng", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(icon, Files.readAllBytes(new File(work, "res/drawable/icon.png").toPath()));
        // A PNG replaces the icon at once and closes the dialog.
        tapRow(dialog, "new.png", false);
        assertFalse(dialog.isShowing());
        assertArrayEquals(Files.readAllBytes(newPng.toPath()), Files.readAllBytes(new File(work, "res/drawable/icon.png").toPath()));
    }

    @Test
    public void manifestShowsIndentedTagLines() throws Exception {
        show(R.id.action_music);
        // 14 rows: one per opening tag and one per closing tag.
        waitFor(() -> list() != null && list().getChildCount() == 14);
        List<String> lines = rows(list(), android.R.id.text1);
        // Attribute names are shown without the android: prefix, and each nesting level adds two
        // spaces of indent.
        assertTrue(lines.get(0), lines.get(0).startsWith("<manifest versionCode=\"1\" versionName=\"1.0\" "));
        assertTrue(lines.get(0), lines.get(0).contains(" package=\"com.example.sample\""));
        // Each tag has its own closing row, even one with no children such as uses-sdk.
        assertEquals("[  <uses-sdk minSdkVersion=\"16\" targetSdkVersion=\"28\">,   </uses-sdk>]", lines.subList(1, 3).toString());
        assertEquals("    <activity label=\"2131165185\" name=\".Main\">", lines.get(4));
        assertEquals("        <action name=\"android.intent.action.MAIN\">", lines.get(6));
        // The last three rows close activity, application and manifest at their depths.
        assertEquals("[    </activity>,   </application>, </manifest>]", lines.subList(11, 14).toString());
    }

    private void build() {
        activity.findViewById(R.id.build).performClick();
    }

    @Test
    public void buildSignsAndOffersInstallAndUninstall() throws Exception {
        build();
        // The progress dialog is shown as soon as Build is clicked.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The build is over when the result fragment is added under its TAG.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentDiaglogResultBuild.TAG) != null);
        idle();
        // Progress ends at 100 and the dialog is dismissed before the result is shown.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The signed APK is written under apkmodify/distbuildSigned, named by package.
        File signed = new File(Environment.getExternalStorageDirectory(), "apkmodify/distbuildSigned/com.example.sample.apk");
        assertTrue(signed.isFile());
        View result = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentDiaglogResultBuild.TAG)).getView();
        assertEquals(signed.getAbsolutePath(), ((TextView) result.findViewById(R.id.text_result_path)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.text_msg_result)).getText().toString().endsWith(signed.getAbsolutePath()));
        result.findViewById(R.id.bt_install).performClick();
        // Install opens the signed APK through a content URI; reading it back through the resolver
        // must give the same bytes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(signed.toPath()), activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
        result.findViewById(R.id.bt_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        // Uninstall uses a DELETE intent with a package: URI for the sample's package.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.sample", uninstall.getDataString());
    }

    @Test
    public void buildOfBrokenFolderDismissesProgress() throws Exception {
        // A cut-off strings.xml makes the decoded folder unbuildable.
        Files.write(new File(work, "res/values/strings.xml").toPath(), "<resources><string name=".getBytes());
        build();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // A failed build dismisses the progress dialog but shows no result and writes no signed
        // APK.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentDiaglogResultBuild.TAG));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "apkmodify/distbuildSigned/com.example.sample.apk").exists());
    }
}
