/*
 * Loads the file named by the `path` extra into an EditText as UTF-8 text and writes the whole
 * field back when Save is clicked. `onCreate` reads the file once and keeps `path` in a field, so
 * `onClick` overwrites the same file. A read failure shows a toast and finishes the screen. A
 * write failure only shows a toast and leaves the edits in place.
 */
package telritra.apkedittor.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import telritra.apkedittor.R;

/**
 * Shows the text of the decoded XML file at extra "path" (titled with extra "name") in an editable
 * field; Save writes the field back to that file. A file that cannot be read closes the screen.
 */
public class EditorXmlFile extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = EditorXmlFile.class.getSimpleName();
    private EditText editXml;
    private Button save;
    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_xml_file);
        editXml = (EditText) findViewById(R.id.edit_xml);
        save = (Button) findViewById(R.id.save_xml);
        save.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // Kept in a field because `onClick` writes back to this same path.
        path = bundle.getString("path");
        setTitle(bundle.getString("name"));
        try {
            editXml.setText(readFile(new File(path)));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path + ": " + e);
            Toast.makeText(this, getString(R.string.file_read_error, path), Toast.LENGTH_SHORT).show();
            // `finish` only schedules the close. `onCreate` still returns normally, with an empty
            // field.
            finish();
        }
    }

    private String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // `read` returns -1 at end of file and, with a non-empty buffer, never returns 0. So
            // `> 0` stops exactly at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // All bytes are gathered before decoding. A multi-byte character split across two
            // 8192-byte reads is therefore decoded whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_xml) {
            try {
                // FileOutputStream truncates the existing file. The field's full text replaces the
                // old content rather than being appended.
                OutputStream out = new FileOutputStream(path);
                try {
                    // Encoded as UTF-8, matching `readFile`, so text that was loaded and saved
                    // unchanged keeps its bytes.
                    out.write(editXml.getText().toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // Reached only after both `write` and `close` succeeded. A failing `close` is
                // reported as a write error.
                Toast.makeText(this, R.string.file_saved, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + path + ": " + e);
                Toast.makeText(this, getString(R.string.file_write_error, path), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
