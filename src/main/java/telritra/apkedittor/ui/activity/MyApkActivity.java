/*
 * Lists the signed APKs in the builder's output folder. Each file that PackageManager can read as
 * an archive adds its file name, icon and a "size | time" line to three parallel lists, which are
 * handed to MyApkListAdapter for the RecyclerView.
 */
package telritra.apkedittor.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lanlenor.core.ui.apkeditor.ApkBuildHelper;
import telritra.apkedittor.R;
import telritra.apkedittor.adapter.MyApkListAdapter;

public class MyApkActivity extends AppCompatActivity{
    /**
     * The folder ApkBuildHelper writes signed APKs to, ".../apkmodify/distbuildSigned".
     */
    private String pathfile= ApkBuildHelper.getDirSigned().getPath();
    private Drawable icon;
    private String namePakage,path;
    private RecyclerView listapk;
    private MyApkListAdapter myApkListAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apk);
        namePakage= getIntent().getStringExtra("namepk");
        path= getIntent().getStringExtra("path");
        initId();
        initValue();

    }

    private void initId() {
        listapk= (RecyclerView)findViewById(R.id.my_list_apk);
        listapk.setLayoutManager(new LinearLayoutManager(this));
    }
    /**
     * The three lists stay index-aligned because each file is added to all of them or to none. A
     * missing or empty folder gives an empty adapter.
     */
    private void initValue() {
        ArrayList<String>listnames= new ArrayList<>();
        ArrayList<Drawable>icons= new ArrayList<>();
        ArrayList<String> sizetimes= new ArrayList<>();
        File file = new  File(pathfile);
        File[] files = file.listFiles();
        if (files != null && files.length>0)
            for (int i=0;i<files.length;i++) {
            PackageManager pm = getPackageManager();

            PackageInfo pi = pm.getPackageArchiveInfo(files[i].getPath(), 0);
                // Folders and files that are not APKs give no archive info and are not listed.
                if (pi == null) continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // point the archive info at the file so its icon can be loaded
                    pi.applicationInfo.sourceDir = files[i].getPath();
                    pi.applicationInfo.publicSourceDir =files[i].getPath();
                }
                Drawable icon= pi.applicationInfo.loadIcon(pm);
                // The target and minimum SDK values, like the version fields, feed only the log
                // line below.
                int targetSdk = pi.applicationInfo.targetSdkVersion;
                int minSdk = pi.applicationInfo.minSdkVersion;
            Log.e("min", pi.versionName+ " "+ pi.versionCode + " "+ targetSdk +" " + minSdk);
            icons.add(icon);
                listnames.add(files[i].getName());
                Date lastModDate = new Date(files[i].lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                String formattedDateString = sdf.format(lastModDate);
             // Joins the size and the time with a spaced bar; for example, a 2,621,440-byte file
             // reads "2.50 MB  |  " followed by its time.
             String size_time= getStringSizeLengthFile(files[i].length())+"  |  " + formattedDateString;
                sizetimes.add(size_time);

            }
        myApkListAdapter= new MyApkListAdapter(this,listnames,icons,sizetimes);
        listapk.setAdapter(myApkListAdapter);
    }
    /**
     * Divides by the largest power of 1024 that the size reaches and keeps two decimals, with
     * anything under a megabyte shown in KB. For example, 512 bytes gives "0.50 KB" and 1,572,864
     * bytes gives "1.50 MB". Sizes of a terabyte or more return "0".
     */
    public String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMo = sizeKb * sizeKb;
        float sizeGo = sizeMo * sizeKb;
        float sizeTerra = sizeGo * sizeKb;
        if (size < sizeMo)
            return df.format(size / sizeKb)+ " KB";
        else if (size < sizeGo)
            return df.format(size / sizeMo) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGo) + " GB";
        return 0+"";
    }
}
