/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package telritra.apkedittor.ui.activity;

import android.support.v7.app.AppCompatActivity;

public class BuildApkActivity extends AppCompatActivity{
}
