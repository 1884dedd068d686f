/*
 * An AppCompatActivity subclass that adds no members or behaviour of its own.
 */
package telritra.apkedittor.ui.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
