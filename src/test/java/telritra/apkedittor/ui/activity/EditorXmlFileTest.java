/*
 * Opens EditorXmlFile and EditImageActivity on files they cannot show and checks how each one
 * reports it. The XML editor finishes during setup with a toast naming the path. The image screen
 * leaves its ImageView empty and shows a message naming the path.
 */
package telritra.apkedittor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import telritra.apkedittor.R;

/** Jobs 6 and 7 with files they cannot show (the full editor test opens them on good files). */
@RunWith(RobolectricTestRunner.class)
public class EditorXmlFileTest {

    @Test
    public void missingXmlFileClosesTheEditor() {
        // gone.xml is never written, so the editor gets a path with no file behind it.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.xml").getPath();
        Intent intent = new Intent().putExtra("path", path).putExtra("name", "gone.xml");
        EditorXmlFile editor = Robolectric.buildActivity(EditorXmlFile.class, intent).setup().get();
        // isFinishing is true because the activity ended itself while it was being set up.
        assertTrue(editor.isFinishing());
        assertEquals("Cannot read " + path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileThatIsNotAnImageIsReported() throws Exception {
        // As BitmapFactory on Android, return no bitmap for bytes that are no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The name ends in .png but the bytes are text, so only decoding can tell it is not an
        // image.
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.png");
        Files.write(text.toPath(), "not an image".getBytes());
        Intent intent = new Intent().putExtra("path", text.getPath()).putExtra("name", "notes.png");
        EditImageActivity image = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        assertNull(((ImageView) image.findViewById(R.id.image_view)).getDrawable());
        assertEquals("Not an image: " + text.getPath(), ((TextView) image.findViewById(R.id.image_msg)).getText().toString());
    }
}
