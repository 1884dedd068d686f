/*
 * Dialog shown after an APK has been built and signed. It displays a result message and the output
 * file path, and offers install, uninstall and close buttons. The package name and path travel
 * through the fragment arguments set in newInstance, are read back in onCreate and are pushed into
 * the text views in onViewCreated. The install and uninstall buttons pass them to ApkUtils.
 */
package telritra.apkedittor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import telritra.apkedittor.R;
import telritra.apkedittor.util.ApkUtils;

public class FragmentDiaglogResultBuild extends DialogFragment {
    public static final String TAG = FragmentDiaglogResultBuild.class.getSimpleName();
    private String pathFileApkSigned, pkgName, msg;
    private TextView textViewPathFileApk;
    private TextView textViewMsgResult;
    private File getFileApk() {
        // Builds the File on each click from the path read in onCreate.
        return new File(pathFileApkSigned);
    }

    /**
     * Values stored as arguments, rather than in fields, survive the system recreating the
     * fragment.
     */
    public static FragmentDiaglogResultBuild newInstance(String pkgName, String path) {
        Bundle args = new Bundle();
        args.putString("pkgName", pkgName);
        args.putString("pathFileApkSigned", path);
        FragmentDiaglogResultBuild fragment = new FragmentDiaglogResultBuild();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            pathFileApkSigned = data.getString("pathFileApkSigned");
            pkgName = data.getString("pkgName");
            // The message is the R.string.apk_build_result text with the path appended directly,
            // with no separator between them.
            msg = getString(R.string.apk_build_result) + pathFileApkSigned;
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View viewRoot = inflater.inflate(R.layout.frament_dialog_result_build, null);
        initView(viewRoot);
        return viewRoot;
    }

    private void initView(View view) {
        Button btClose = (Button) view.findViewById(R.id.bt_close);
        // The listener fields are set by their initializers when the fragment is constructed, so
        // they are ready before this runs.
        btClose.setOnClickListener(mOnClickListenerClose);
        Button btInstall = (Button) view.findViewById(R.id.bt_install);
        btInstall.setOnClickListener(mOnClickListenerInstall);
        Button btUninstall = (Button) view.findViewById(R.id.bt_uninstall);
        btUninstall.setOnClickListener(mOnClickListenerUninstall);
        textViewPathFileApk = (TextView) view.findViewById(R.id.text_result_path);
        textViewMsgResult = (TextView) view.findViewById(R.id.text_msg_result);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text views exist only after onCreateView, so the message and path are set here and
        // not in onCreate.
        setMsgResult();
        setFileApkSignedPath();
    }

    public void setFileApkSignedPath(){
        // The null checks make these setters do nothing if they are called before the views are
        // looked up.
        if (textViewPathFileApk!=null) textViewPathFileApk.setText(pathFileApkSigned);
    }

    public  void setMsgResult(){
        if (textViewMsgResult!=null) textViewMsgResult.setText(msg);
    }

    private View.OnClickListener mOnClickListenerUninstall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both install actions run against the host activity; pkgName names the package to
            // remove.
            ApkUtils.unInstall(getActivity(), pkgName);
        }
    };

    private View.OnClickListener mOnClickListenerInstall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApkUtils.inStall(getActivity(), getFileApk());
        }
    };
    private View.OnClickListener mOnClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
