package telritra.apkedittor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import telritra.apkedittor.R;
import telritra.apkedittor.SampleApk;

/** Jobs 2 to 5: the full editor's strings, resources, manifest and build on the sample APK. */
@RunWith(RobolectricTestRunner.class)
public class FullEditActivityTest {
    private FullEditActivity activity;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Before
    public void open() {
        Intent intent = new Intent().putExtra("name", "Sample").putExtra("pakage", "com.example.sample")
                .putExtra("apk", SampleApk.get().getPath());
        activity = Robolectric.buildActivity(FullEditActivity.class, intent).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static List<String> strings(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.string_name)).getText() + "="
                    + ((TextView) list.getChildAt(i).findViewById(R.id.string_value)).getText());
        }
        return rows;
    }

    @Test
    public void stringsListDefaultThenEachValuesFolderAndSaveAnEdit() throws Exception {
        waitFor(() -> view(R.id.recyclerview) != null && ((RecyclerView) view(R.id.recyclerview)).getChildCount() == 3);
        RecyclerView list = (RecyclerView) view(R.id.recyclerview);
        assertEquals("[app_name=Sample, title=Hello sample, bye=Goodbye]", strings(list).toString());
        Spinner spinner = (Spinner) view(R.id.spinner);
        waitFor(() -> spinner.getCount() == 2);
        assertEquals("values-vi", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        waitFor(() -> strings((RecyclerView) view(R.id.recyclerview)).contains("title=Xin chào"));
        list = (RecyclerView) view(R.id.recyclerview);
        EditText value = (EditText) list.getChildAt(2).findViewById(R.id.string_value);
        value.setText("Hẹn gặp lại");
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        File work = new File(activity.getData());
        String vi = new String(Files.readAllBytes(new File(work, "res/values-vi/strings.xml").toPath()), "UTF-8");
        assertTrue(vi, vi.contains("<string name=\"bye\">Hẹn gặp lại</string>"));
        assertTrue(new String(Files.readAllBytes(new File(work, "res/values/strings.xml").toPath()), "UTF-8").contains(">Goodbye<"));
    }
}
