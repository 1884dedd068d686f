/*
 * Shows the APK path passed in the launching intent and logs the size of the string map that came
 * with it.
 */
package telritra.apkedittor.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

import telritra.apkedittor.R;

public class CreateApkFileActivity extends AppCompatActivity{
    private TextView showResult;
    private HashMap<String,String> list= new HashMap<>();
    private String apk;
    private static final String TAG = CreateApkFileActivity.class.getSimpleName();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_apk_file);
        initId();
        initValues();
    }

    private void initId() {
        showResult= (TextView)findViewById(R.id.hello);
    }

    @SuppressWarnings("unchecked")
    private void initValues() {
        // With no extras at all, apk stays null and list keeps its empty initial map, so the log
        // prints 0 and the text view is cleared.
        Bundle data = getIntent().getExtras();
        if (data!= null) {
            apk= data.getString("apk",null);
            list = (HashMap<String, String>) data.getSerializable("map");
        }
        Log.e(TAG, list.size()+" ");
        showResult.setText(apk);



    }

}
