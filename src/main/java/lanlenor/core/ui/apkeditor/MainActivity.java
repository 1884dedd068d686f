/*
 * Lists the source path of every installed application in a dialog. Tapping a row runs the decode
 * helper's decodeSkipAll on a worker thread while a progress dialog shows. When the helper reports
 * onFinish, the activity hides the progress dialog and hands the helper's output directory to
 * ApkBuildHelper to build and sign. showLoading and hideLoading share one ProgressDialog in
 * builder and both post to the UI thread, so the worker thread can call them. test chains the same
 * decode-then-build steps through decomplierSkipRes and a build listener.
 */
package lanlenor.core.ui.apkeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import brut.common.BrutException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Created on the first showLoading and reused afterwards; hideLoading uses it without a null
     * check, so it must follow a showLoading.
     */
    ProgressDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager pm = getPackageManager();
        // Row i of the picker shows entry i of this list, which lets the click handler map a
        // position straight back to its ApplicationInfo.
        final List<ApplicationInfo> listapps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        if (listapps != null) {
            // apps is filled in the same order as listapps; with three installed apps it has
            // length 3 and indices 0 to 2.
            int lenght = listapps.size();
            String[] apps = new String[lenght];
            int i = 0;
            for (ApplicationInfo applicationInfo : listapps) {
                apps[i] = applicationInfo.sourceDir;
                i++;
            }

            // A plain Dialog whose ListView fills it serves as the whole picker; the activity sets
            // no layout of its own.
            Dialog dialog = new Dialog(this);
            ListView listView = new ListView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(layoutParams);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, apps);
            listView.setAdapter(adapter1);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes listapps directly because apps was built in the same order.
                    ApplicationInfo applicationInfo = listapps.get(position);
                    File fileapk = new File(applicationInfo.sourceDir);
                    Log.d("SDK_TEST", "apk file:" + fileapk.getAbsolutePath());
                    // Declared final so the onFinish callback can still read its output directory
                    // once decoding is done.
                    final ApkDecompilerHelper apkDecompilerHelper = new ApkDecompilerHelper(MainActivity.this, fileapk);
                    apkDecompilerHelper.setOnListenerDecompiler(new ApkDecompilerHelper.OnListenerDecompiler() {
                        @Override
                        public void onStart(TaskDecodeName taskDecodeName) {

                        }

                        @Override
                        public void onSuccess(TaskDecodeName taskDecodeName) {

                        }

                        @Override
                        public void onError(TaskDecodeName taskDecodeName, String msg) {

                        }

                        @Override
                        public void onFinish() {
                            // Building starts only here, after the helper reports finish, so it
                            // reads the directory the decode wrote to; the per-task start, success
                            // and error callbacks do nothing.
                            hideLoading();
                            ApkBuildHelper apkBuildHelper = new ApkBuildHelper(MainActivity.this, apkDecompilerHelper.getDistFileDecomplier());
                            apkBuildHelper.buildAndSignApk();
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
                    // Decoding runs off the UI thread, and the loading calls inside it post back
                    // to the UI thread.
                    new Thread() {
                        public void run() {
                            showLoading();
                            try {
                                // A decode that cannot start sends no onFinish, so the loader is
                                // hidden here and nothing is built.
                                apkDecompilerHelper.decodeSkipAll();
                            } catch (IOException e) {
                                e.printStackTrace();
                                hideLoading();
                            } catch (BrutException e) {
                                e.printStackTrace();
                                hideLoading();
                            }
                        }
                    }.start();

                }
            });
            dialog.setContentView(listView);
            dialog.show();
        }
    }

    /**
     * Posts to the UI thread because the decode worker thread calls it; later calls show the same
     * dialog again.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (builder == null) {
                    builder = new ProgressDialog(MainActivity.this);
                }
                builder.show();
            }
        });
    }

    /**
     * hide keeps the dialog object so the next showLoading can show it again.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.hide();
            }
        });
    }

    /**
     * Runs the same decode-then-build chain as the click handler, but with decomplierSkipRes, no
     * worker thread and no progress dialog.
     */
    private void test(File fileapk) {
        final ApkDecompilerHelper apkDecompilerHelper = new ApkDecompilerHelper(this, fileapk);
        apkDecompilerHelper.setOnListenerDecompiler(new ApkDecompilerHelper.OnListenerDecompiler() {
            @Override
            public void onStart(TaskDecodeName taskDecodeName) {

            }

            @Override
            public void onSuccess(TaskDecodeName taskDecodeName) {

            }

            @Override
            public void onError(TaskDecodeName taskDecodeName, String msg) {

            }

            @Override
            public void onFinish() {
                // The build waits for onFinish so that it reads a fully decoded directory.
                ApkBuildHelper apkBuildHelper = new ApkBuildHelper(MainActivity.this, apkDecompilerHelper.getDistFileDecomplier());
                apkBuildHelper.setOnListenApkBuilder(new ApkBuildHelper.OnListenApkBuilder() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProcess(String msg) {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String msg) {

                    }

                });
                apkBuildHelper.buildAndSignApk();
            }

            @Override
            public void onError(String msg) {

            }

        });
        apkDecompilerHelper.decomplierSkipRes();
    }
}
