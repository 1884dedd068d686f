package telritra.apkedittor.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import telritra.apkedittor.R;

/**
 * Shows the image file at extra "path", titled with extra "name". A file that does not decode as
 * an image leaves the picture empty and says so.
 */
public class EditImageActivity extends AppCompatActivity {
    private ImageView image;
    private TextView message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        image = (ImageView) findViewById(R.id.image_view);
        message = (TextView) findViewById(R.id.image_msg);
        Bundle bundle = getIntent().getExtras();
        String path = bundle.getString("path");
        setTitle(bundle.getString("name"));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            message.setText(getString(R.string.image_not_readable, path));
        }
    }
}
