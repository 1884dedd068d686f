/*
 * Inflates the APK-choice screen and looks up its four buttons: pick an APK file, pick an
 * installed app, help and exit. The fragment itself implements the click listener, and its onClick
 * returns without acting for every view id.
 */
package telritra.apkedittor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import telritra.apkedittor.R;

public class FragmentChooseApk extends Fragment implements View.OnClickListener {
    private View view;
    private Button selectapk;
    private Button selectfromApp;
    private Button btHelp;
    private Button btExit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: container only supplies layout parameters, and the fragment
        // manager adds the view itself.
        view = inflater.inflate(R.layout.fragment_choose_apk, container, false);
        initIdView();
        return view;
    }

    private void initIdView() {
        // Runs after view is assigned in onCreateView, since every lookup goes through it.
        selectapk=(Button)view.findViewById(R.id.select_from_file);
        selectfromApp=(Button)view.findViewById(R.id.select_from_app);
        btHelp=(Button)view.findViewById(R.id.bt_help);
        btExit= (Button)view.findViewById(R.id.bt_exit);

    }
    private void initActionView(){
        selectapk.setOnClickListener(this);
        selectfromApp.setOnClickListener(this);
        btHelp.setOnClickListener(this);
        btExit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            default:
                return;

        }
    }
}
