/*
 * Hosts a tabbed editor for one APK. The path from the launching intent goes to a
 * ViewPagerSimpleEditAdapter whose pages back the tabs, and the single save button hands whichever
 * page is showing to FragmentSimpleResource.onSaveClick. onCreate runs setup in a fixed order:
 * layout, view lookups, adapter wiring, then the click handler.
 */
package telritra.apkedittor.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.ViewPagerSimpleEditAdapter;
import telritra.apkedittor.ui.fragment.FragmentSimpleResource;

public class SimpleEditorActivity extends AppCompatActivity {
    private Button saveOrClose;
    private TabLayout tab;
    private ViewPager pager;
    private ViewPagerSimpleEditAdapter adapter;
    private String apk;
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_simple);
        // Views must be looked up first, because initValue attaches the adapter to pager and tab.
        initId();
        initValue();
        initActionView();
    }

    private void initId() {
        tab = (TabLayout) findViewById(R.id.tab);
        pager = (ViewPager) findViewById(R.id.pager);
        saveOrClose = (Button) findViewById(R.id.save_close);
    }

    private void initValue() {
        // The extras must be present or the next line throws; a missing "apk" key only leaves the
        // path null.
        bundle = getIntent().getExtras();
        apk = bundle.getString("apk", null);
        adapter = new ViewPagerSimpleEditAdapter(this, getSupportFragmentManager(), apk);
        pager.setAdapter(adapter);
        tab.setupWithViewPager(pager);
        tab.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    private void initActionView() {
        saveOrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSimpleResource.onSaveClick(SimpleEditorActivity.this, adapter.getFragment(pager.getCurrentItem()));
            }
        });
    }
}
