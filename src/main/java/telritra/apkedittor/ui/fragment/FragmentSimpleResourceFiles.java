/*
 * Shows the APK's root listing of folders and files in the base browser; newInstance stores the
 * APK path under the "apk" argument that the base class reads.
 */
package telritra.apkedittor.ui.fragment;

import android.os.Bundle;

import java.util.List;

import telritra.apkedittor.model.Option;

public class FragmentSimpleResourceFiles extends FragmentSimpleResourceBase {

    public static FragmentSimpleResourceFiles newInstance(String path) {
        Bundle args = new Bundle();
        FragmentSimpleResourceFiles fragment = new FragmentSimpleResourceFiles();
        args.putString("apk", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List<Option> getListOptions() {
        return retrieveListing(getFileApk(), 0);
    }
}
