package telritra.apkedittor.ui.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanlenor.core.ui.apkeditor.ApkBuildHelper;
import lanlenor.core.ui.apkeditor.ApkDecompilerHelper;
import lanlenor.core.ui.apkeditor.ManagerThread;
import lanlenor.core.ui.apkeditor.TaskDecodeName;

import java.io.File;
import java.util.ArrayList;

import telritra.apkedittor.R;
import telritra.apkedittor.ui.fragment.FragmentDiaglogResultBuild;
import telritra.apkedittor.ui.fragment.FragmentEditorManifest;
import telritra.apkedittor.ui.fragment.ListStringFileFragment;
import telritra.apkedittor.ui.fragment.ResoureEditorFragment;

public class FullEditActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ResoureEditorFragment.DataPullingInterface, FragmentEditorManifest.getPathInterface {
    private Bundle bundle;
    private Drawable iconapp;
    private String namePakage;
    private String pathApk;
    private String nameApp;
    private String  pathFile;
    /**
     * Folder name handed to the string list fragment when the default view is shown.
     */
    private String values="values";
    /**
     * Filled from the theme's actionBarSize in setupActionBar and used for both sides of the icon
     * box; stays 0 if the attribute cannot be resolved.
     */
    private int actionBarHeight;
    private BottomNavigationView bottomNavigationView;
    private File file;
    private ArrayList<String>listpath= new ArrayList<>();

    /**
     * Lets fragments ask whether the full values decode has finished; it turns true only in the
     * TASK_RUN_DECODE_ONLY_VALUE success branch.
     */
    public boolean isLoadedValues() {
        return isLoadedValues;
    }

    private boolean isLoadedValues= false;
    private boolean isDecompilerFinished=false;
    private boolean isUserClickBuild=false;
    private TextView nameapp,namepakage;
    private ImageView icon;
    /**
     * Spinner shown from onCreate that cannot be cancelled; only the default-strings success
     * callback dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * Build progress dialog, created once on the first Build click and reused on later clicks.
     */
    private ProgressDialog mProgressDialogBuild;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_edit);
        // The extras bundle is expected to be present; "pakage" and "name" fall back to empty
        // strings, while "apk" has no fallback.
        bundle= getIntent().getExtras();
        namePakage = bundle.getString("pakage", "");
        pathApk= bundle.getString("apk");
        nameApp=bundle.getString("name","");
        try {
            // If the package is not installed, the icon stays null and the action bar icon gets a
            // null background.
            iconapp = getPackageManager().getApplicationIcon(namePakage);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.e("LINH", pathApk);
        getFileApk(pathApk);
        initId();
        initActionView();
        setupActionBar();
        dialog= new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();
        // A transparent background, so only the spinner shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Replaces the stock action bar with the custom layout. Title, logo and home are hidden, the
     * custom view fills the bar, and the toolbar insets are zeroed so it reaches both edges. The
     * icon, app name and package are filled in, and the Build button is wired up.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        Toolbar.LayoutParams lp1 = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        LayoutInflater factory = LayoutInflater.from(this);
        View customNav = factory.inflate(R.layout.custom_action_bar, null);
        final  RelativeLayout rlImg= (RelativeLayout)customNav.findViewById(R.id.rl);
        actionBar.setCustomView(customNav, lp1);
        // The toolbar parent exists only after setCustomView has attached the view.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        Button btBuild= (Button)customNav.findViewById(R.id.build);
        nameapp= (TextView)customNav.findViewById(R.id.nameAPP);
        namepakage=(TextView)customNav.findViewById(R.id.name_pakage);
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's action bar size to pixels; for example, 56dp at density 3 gives
            // 168 px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        // Makes the icon box a square as tall as the bar.
        final  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(actionBarHeight,actionBarHeight);
        icon= (ImageView)customNav.findViewById(R.id.img_icon);
        rlImg.setLayoutParams(layoutParams);
        icon.setBackground(iconapp);
        nameapp.setText(nameApp);
        namepakage.setText(namePakage);
        btBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserClickBuild=true;
                showDiaLogBuild();
                buildApk();
            }
        });

    }
    private void buildApk(){
        if (file!= null &&isDecompilerFinished&& isUserClickBuild) {
            buildApk(file);
        }
    }
    private void initId() {
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_bar);
    }
    private void initActionView() {
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }
    /**
     * Puts the fragment in frame_full_edit under the given tag with slide animations, replacing
     * whatever was there, and does nothing while the activity is finishing. The transaction is not
     * added to the back stack, so Back leaves the activity.
     */
    private void  gotoFragment(Fragment fragment, String text){
        if (!this.isFinishing()) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            ft.replace(R.id.frame_full_edit, fragment, text);
            ft.commit();
        }
    }
   private void decompileApk(File fileapk){
       final ApkDecompilerHelper apkDecompilerHelper= new ApkDecompilerHelper(this,fileapk);
       apkDecompilerHelper.setOnListenerDecompiler(new ApkDecompilerHelper.OnListenerDecompiler() {
           @Override
           public void onStart(TaskDecodeName taskDecodeName) {

           }

           @Override
           public void onSuccess(TaskDecodeName taskDecodeName) {
               if (taskDecodeName== TaskDecodeName.TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT) {
                   dialog.dismiss();
                   // Both fields hold the same output folder: the text form for the fragments and
                   // the File for the build.
                   pathFile = apkDecompilerHelper.getDistFileDecomplier().toString();
                   file= apkDecompilerHelper.getDistFileDecomplier();
                   showListStringFileFragmentDefault();
               }
               else if (taskDecodeName== TaskDecodeName.TASK_RUN_DECODE_ONLY_VALUE){
                   isLoadedValues= true;
                   ListStringFileFragment.refreshData(FullEditActivity.this);
               }
           }

           @Override
           public void onError(TaskDecodeName taskDecodeName, String msg) {

           }

           @Override
           public void onFinish() {
               Log.e("LINH :", "decompiler success"+ apkDecompilerHelper.getDistFileDecomplier());
               // Opens the second gate and retries the build, which runs now only if Build was
               // already pressed.
               isDecompilerFinished=true;
               buildApk();


           }

           @Override
           public void onError(String msg) {
               Log.e("LINH :", "decompiler error");
           }
       });
       apkDecompilerHelper.decomplierSkipSRC();
   }
   private void buildApk(File buildDistApk){
       final ApkBuildHelper apkBuildHelper= new ApkBuildHelper(getApplicationContext(),buildDistApk);
       apkBuildHelper.setPkgNameInputApk(namePakage);
       apkBuildHelper.setOnListenApkBuilder(new ApkBuildHelper.OnListenApkBuilder() {
           @Override
           public void onStart() {
               Log.e("LINH", "start");
           }

           @Override
           public void onProcess(String msg) {
               Log.e("LINH : ", msg);
               if (mProgressDialogBuild!= null) {
                   // Each progress message is read as a plain integer, so "42" moves the bar to
                   // 42.
                   mProgressDialogBuild.setProgress(Integer.parseInt(msg));
               }
           }

           @Override
           public void onSuccess() {
               buildSuccess(apkBuildHelper.getFileApkSigned(), namePakage);
           }

           @Override
           public void onError(String msg) {
               Log.e("LINHeRROR : ", msg);
               if (mProgressDialogBuild!= null) {
                   mProgressDialogBuild.dismiss();
               }

           }
       });
       apkBuildHelper.buildAndSignApk();

   }
    /**
     * Posts to the UI thread before touching the dialog and fragments; if the activity is
     * finishing, nothing is shown.
     */
    private void buildSuccess(final File fileApkSigned,final String pkg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!FullEditActivity.this.isFinishing()) {
                    if (mProgressDialogBuild != null) {
                        mProgressDialogBuild.dismiss();
                    }
                    showResultBuildSuccess(fileApkSigned, pkg);
                }
            }
        });
    }
    private void showResultBuildSuccess(File fileApkSigned,String pkg){
        // Adds the result dialog without a container, passing the package name and the absolute
        // path of the signed APK.
        FragmentDiaglogResultBuild fragmentDiaglogResultBuild = FragmentDiaglogResultBuild.newInstance(pkg,fileApkSigned.getAbsolutePath());
        getSupportFragmentManager().beginTransaction().add(fragmentDiaglogResultBuild, FragmentDiaglogResultBuild.TAG).commit();
    }
     private void getFileApk(String apk){
        if (!apk.equals("")) {
            File file = new File(apk);
            decompileApk(file);
        }
    }

    /**
     * Finds a fragment the manager already holds, so repeat taps on the bottom bar reuse the same
     * instance.
     */
    private Fragment getFragmentByTag(String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }
    /**
     * Reuses the existing string list fragment by giving it fresh arguments, or creates a new one.
     * The type goes in under the "position" key.
     */
    private void showListStringFileFragment(String pathFie,String values, int type){
        ListStringFileFragment listStringFileFragment;
        Fragment frg = getFragmentByTag(ListStringFileFragment.TAG);
        if (frg==null){
            listStringFileFragment= ListStringFileFragment.newIntance(pathFie,values,type);
        }

        else {
            listStringFileFragment=(ListStringFileFragment)frg;
            Bundle mBundle= new Bundle();
            mBundle.putString("pathFile",pathFie);
            mBundle.putString("values",values);
            mBundle.putInt("position", type);
            listStringFileFragment.setArguments(mBundle);
        }
        gotoFragment(listStringFileFragment,ListStringFileFragment.TAG);
    }
    private void showListStringFileFragmentDefault(){
        showListStringFileFragment(pathFile,values,0 );
    }
    /**
     * Reuses the resource editor if the manager already holds one; otherwise creates it with no
     * arguments.
     */
    private void showResoureEditorFragment(){
        ResoureEditorFragment resoureEditorFragment;
        Fragment frg = getFragmentByTag(ResoureEditorFragment.TAG);
        if (frg==null){
            resoureEditorFragment= new ResoureEditorFragment();
        }else {
            resoureEditorFragment=(ResoureEditorFragment)frg;
        }
        gotoFragment(resoureEditorFragment,ResoureEditorFragment.TAG);

    }
    private void showFragmentEditorManifest(){
        FragmentEditorManifest fragmentEditorManifest;
        final  Fragment frg = getFragmentByTag(FragmentEditorManifest.TAG);
        if (frg==null){
            // A new manifest editor gets the original APK path; a reused one keeps what it was
            // created with.
            fragmentEditorManifest= FragmentEditorManifest.newIntance(getApkPath());
        }else {
            fragmentEditorManifest=(FragmentEditorManifest)frg;
        }
        gotoFragment(fragmentEditorManifest, FragmentEditorManifest.TAG);
    }

    /**
     * Maps the three bottom bar items to the string list, the resource editor and the manifest
     * editor. Returning false tells the bar not to mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                showListStringFileFragmentDefault();
                break;

            case R.id.action_schedules:
                Log.e("Linh","select");
                showResoureEditorFragment();
                break;

            case R.id.action_music:
                 showFragmentEditorManifest();
                break;
        }
        return false;
    }

    @Override
    public String getData() {
        // Null until the default-strings decode succeeds.
        return pathFile;
    }

    @Override
    public String getApkPath() {
        return pathApk;
    }

    @Override
    public ArrayList<String> getPath() {
        // Appends on every call, so the list reads [apk, output] after the first call and [apk,
        // output, apk, output] after the second.
        listpath.add(pathApk);
        listpath.add(pathFile);
        return listpath.size()>1?listpath:null;
    }
    private void showDiaLogBuild(){
        if (mProgressDialogBuild==null){
            mProgressDialogBuild= new ProgressDialog(this);
            mProgressDialogBuild.setMessage("Building Apk File..");
            mProgressDialogBuild.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialogBuild.setCancelable(false);
        }
        mProgressDialogBuild.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks ManagerThread to stop all its threads when the screen is destroyed.
        ManagerThread.getInstance().stopAll();
    }

}
