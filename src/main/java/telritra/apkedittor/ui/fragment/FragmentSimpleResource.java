/*
 * Shows the entries of an APK file in a list, in one of three modes picked by the "pos" argument:
 * a folder browser over the zip's paths, a flat list of image entries, or a flat list of audio
 * entries. In browser mode, dept and current track the open folder. Clicking a folder row or the
 * back row, or pressing the Back key, changes them and rebuilds the adapter, from retrieveListing
 * at the root or from fillList below it. The adapter reports the replacement map through
 * dataHashMap, and gotoCreateApkActivity has the adapter write a modified copy of the APK before
 * opening the next screen.
 */
package telritra.apkedittor.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.ResourceArrayAdapter;
import telritra.apkedittor.model.Option;
import telritra.apkedittor.ui.activity.CreateApkFileActivity;

public class FragmentSimpleResource extends Fragment implements AdapterView.OnItemClickListener, ResourceArrayAdapter.DataPassInterface {
    private static final String TAG = FragmentSimpleResource.class.getSimpleName();
    private ListView listView;
    /**
     * pathApk is the APK on disk. current is the open folder as a zip-name prefix ending in "/",
     * such as "res/drawable/", and is null at the root.
     */
    private String pathApk, current;
    /**
     * pos picks the listing mode (0 browser, 1 images, any other value audio). dept is how many
     * folder levels deep the browser is, with 0 meaning the APK root.
     */
    private int pos,dept = 0;
    private ResourceArrayAdapter adapter;
    private View view;
    /**
     * Rows of the first listing; folder listings built later by fillList go straight to a new
     * adapter and are not kept here.
     */
    List<Option> options = new ArrayList<>();
    /**
     * Replacement map last reported by the adapter; it is sent to CreateApkFileActivity under the
     * "map" extra.
     */
    private HashMap<String, String> listReplace = new HashMap<>();

    /**
     * Stores the APK path and mode in the arguments bundle, which onCreateView reads back, so the
     * values survive the fragment being recreated.
     */
    public static  FragmentSimpleResource newIntance( String apk , int pos){
        FragmentSimpleResource fragmentSimpleResource = new FragmentSimpleResource();
        Bundle bundle = new Bundle();
        bundle.putString("apk",apk);
        bundle.putInt("pos",pos);
        fragmentSimpleResource.setArguments(bundle);
        return fragmentSimpleResource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_simple, null, false);
        listView = (ListView) view.findViewById(R.id.list_file);
        pathApk = getArguments().getString("apk");
        pos = getArguments().getInt("pos");
        File apkFile =new File(pathApk);
        // dept is 0 here, so the browser starts with the top-level names of the zip.
        if( pos == 0){
            options = retrieveListing(apkFile,dept);
        }else if( pos == 1){
            options = getImageFile( apkFile);
        }else{
            options = getAudios(apkFile);
        }
        // The fragment passes itself as the adapter's DataPassInterface, which is how dataHashMap
        // receives the replacement map.
        adapter = new ResourceArrayAdapter(getContext(), R.layout.file_view_resource, options, pathApk,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Option o = adapter.getItem(position);
        // The back row only comes from fillList, so it is seen at dept 1 or more. At dept 1 it
        // returns to the root listing; deeper levels go up one folder.
        if( o.isBack() ){
            if( dept >1 ) {
                options.clear();
                dept--;
                // Drops the last folder and keeps its "/", so "res/drawable/" becomes "res/".
                int pos = current.lastIndexOf("/", current.length() - 2);
                // For "res/drawable/" (length 13) the search starts at index 11 and finds the "/"
                // at index 3, giving "res" plus "/".
                current= current.substring(0, pos)+"/";
                adapter = new ResourceArrayAdapter(getContext(), R.layout.file_view_resource, fillList( current), pathApk ,this);
                listView.setAdapter(adapter);
                Log.e("cu",current);
            }else if( dept == 1) {
                dept --;
                options.clear();
                options = retrieveListing(new File(pathApk),dept);
                adapter = new ResourceArrayAdapter(getContext(), R.layout.file_view_resource, options, pathApk ,this);
                listView.setAdapter(adapter);
                // current must be null at the root so that the next folder click takes the root
                // row's path as it is.
                current = null;
            }
        }else if ((!o.isFolder() && !o.isParent()) || o.getName().equals("/sdcard")) {
            Log.e("linh", adapter.getItem(position).getPath());
            Log.e("linh", o.isFolder() + " " + o.getData());
        } else {
            // dept is raised before fillList runs because fillList uses it as the split index of
            // the child names. At "res/" dept is 1, so "res/drawable/a.png" yields part[1] =
            // "drawable".
            dept ++;
            Log.e("current", o.getName());
            String currentClick = o.getPath();
            // Root folders already carry a trailing "/" (for example "res/"), so a first click
            // uses the path as it is. Deeper clicks append the bare folder name and a "/".
            if( current == null ) {
                current = currentClick ;
                Log.e("current", current);
            }else{
                current = current + currentClick + "/";
                Log.e("current", current);
            }
            adapter = new ResourceArrayAdapter(getContext(), R.layout.file_view_resource, fillList( current), pathApk ,this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds a flat list of entries ending in ".png", ".jpg" or "jpeg" (the last without a dot).
     * Each row is named by the text after the last "/" and keeps the full entry name as its path.
     * Any exception is printed, and the rows gathered so far are still sorted and returned.
     */
    private ArrayList<Option> getImageFile(File apk) {
        ArrayList<Option> listOp = new ArrayList<>();
        try {
            JarFile myZipFile = new JarFile(apk);
            Enumeration<? extends ZipEntry> zipEntries = myZipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = zipEntries.nextElement();
                String file = ze.getName();
                if (file.endsWith(".png") || file.endsWith(".jpg") || file.endsWith("jpeg")) {
                    int pos = file.lastIndexOf("/");
                    String fileName = file.substring(pos+1);
                    Option option = new Option(fileName, "size : " + ze.getSize(), ze.getName(), false, false);
                    listOp.add(option);
                }
            }
            myZipFile.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(listOp);
        return listOp;
    }

    /**
     * Same scan as getImageFile, with the suffixes ".mp3", ".mp4", "3gp" and "wav".
     */
    private ArrayList<Option> getAudios(File apk) {
        ArrayList<Option> listOp = new ArrayList<>();
        try {
            JarFile myZipFile = new JarFile(apk);
            Enumeration<? extends ZipEntry> zipEntries = myZipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = zipEntries.nextElement();
                String file = ze.getName();
                if (file.endsWith(".mp3") || file.endsWith(".mp4") || file.endsWith("3gp") || file.endsWith("wav")) {
                    int pos = file.lastIndexOf("/");
                    String fileName = file.substring(pos + 1);
                    Option option = new Option(fileName, "size : " + ze.getSize(), ze.getName(), false, false);
                    listOp.add(option);
                }
            }
            myZipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(listOp);
        return listOp;
    }

    /**
     * Builds the root listing: one folder row per distinct name at index dept of each file entry's
     * path, with the name plus "/" as its path, then every top-level file (names with no "/"). For
     * "res/layout/main.xml" at dept 0 the row is "res" with path "res/". Directory entries are
     * skipped, since their files already name the folder.
     */
    public ArrayList<Option> retrieveListing(File zipFile, int dept) {
        ArrayList<Option> listOp = new ArrayList<>();
        ArrayList<Option> listOp2 = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        try {
            JarFile myZipFile = new JarFile(zipFile);
            Enumeration<? extends ZipEntry> zipEntries = myZipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = zipEntries.nextElement();
                if (!ze.isDirectory()) {
                    String file = ze.getName();
                    int pos = file.lastIndexOf("/");
                    String[] part = ze.getName().split("/");
                    if (pos != -1) {
                        String directory = part[dept];
                        // The list of seen names makes each folder appear once, even though many
                        // files share it.
                        if (!list.contains(directory)) {
                            list.add(directory);
                            Option option = new Option(directory, "size : " + ze.getSize(), directory+"/", true, false);
                            listOp.add(option);
                        }
                    } else if (pos == -1) {
                        list.add(file);
                        Option option = new Option(file, "size : " + ze.getSize(), ze.getName(), false, false);
                        listOp2.add(option);
                    }
                }

            }
            myZipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(listOp);
        Collections.sort(listOp2);
        // Files are appended after the separately sorted folders, so folders always come first.
        listOp.addAll(listOp2);
        return listOp;
    }

    /**
     * Lists the immediate children at depth "dept" of every entry whose name starts with "current".
     */
    private ArrayList<Option> fillList(String current){
        ArrayList<Option> options= new ArrayList<>();
        ArrayList<String> folder = new ArrayList<>();
        try {
            ZipFile zipFile = new ZipFile(pathApk);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while( entries.hasMoreElements()){
                ZipEntry element = entries.nextElement();
                if (!element.isDirectory()) {
                    // Only file entries under the open folder are read; directory entries are
                    // ignored, and folders are inferred from the file paths.
                    if( element.getName().startsWith(current)){
                        int pos = element.getName().lastIndexOf("/");
                        String[] part = element.getName().split("/");
                        String filename = element.getName().substring(pos+1);
                        // A child folder is any entry whose segment at index dept is not its last
                        // segment, as in "res/drawable/a.png" at dept 1. "res/strings.xml" at dept
                        // 1 has part[1] equal to its file name, so it becomes a file row. The
                        // length check keeps part[dept] in range.
                        if(part.length >= dept +1 && !part[dept].equals(filename)){
                                if( !folder .contains(part[dept])) {
                                    // Folder rows keep the bare name as their path, which is why
                                    // onItemClick appends it to current with a "/".
                                    Option option = new Option(part[dept], "size : " + element.getSize(), part[dept], true, false);
                                    options.add(option);
                                    folder.add(part[dept]);
                                }
                        }else{
                                // Files ending in ".png" are left out of this listing.
                                if( ! filename.endsWith(".png") ) {
                                    Option option = new Option(filename, "size : " + element.getSize(), element.getName(), false, false);
                                    options.add(option);
                                }
                        }


                    }
                }
            }
            zipFile.close();
        }catch (IOException e){
           e.printStackTrace();
        }
            Collections.sort(options);
            // The back row is inserted after sorting so it always stays at index 0, and it carries
            // current as its path.
            options.add(0,new Option("back","back",current,false,false,true));
            return options;
        }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, so this runs on every
        // resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acting only on ACTION_UP keeps one Back press from being handled twice, once on
                // key down and once on key up.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Same navigation as the back row in onItemClick. Only at the root (dept
                        // 0) does Back ask before leaving.
                        if( dept >1 ) {
                            options.clear();
                            dept--;
                            int pos = current.lastIndexOf("/", current.length() - 2);
                            current= current.substring(0, pos)+"/";
                            adapter = new ResourceArrayAdapter(getContext(), R.layout.file_view_resource, fillList( current), pathApk ,FragmentSimpleResource.this);
                            listView.setAdapter(adapter);
                            Log.e("cu",current);
                        }else if( dept == 1) {
                            dept --;
                            options.clear();
                            options = retrieveListing(new File(pathApk),dept);
                            adapter = new ResourceArrayAdapter(getContext(), R.layout.file_view_resource, options, pathApk ,FragmentSimpleResource.this);
                            listView.setAdapter(adapter);
                            current = null;
                        }else{
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            final AlertDialog alertDialog = builder.create();
                            builder.setTitle(getResources().getString(R.string.message));
                            builder.setMessage(getResources().getString(R.string.exit_simple));
                            builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    // Confirming finishes the hosting activity.
                                    getActivity().finish();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });

                            builder.show();
                        }

                        // Returning true consumes Back, so the activity does not also handle it.
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    @Override
    public void dataHashMap(HashMap<String, String> hashMap) {
        // Replaces the map rather than merging it, so the last map sent by the adapter wins.
        listReplace = hashMap;
    }


    /**
     * Writes a copy of the APK with the replacements picked in the list now shown (each list's
     * adapter keeps its own picks) and opens CreateApkFileActivity on the written file.
     */
    public void gotoCreateApkActivity() {
        // An APK named "app.apk" is written to "apkmodify/distbuild/app.apk" under external
        // storage; mkdirs creates that folder chain when it is missing.
        File destApk = new File(Environment.getExternalStorageDirectory(), "apkmodify/distbuild/" + new File(pathApk).getName());
        destApk.getParentFile().mkdirs();
        try {
            adapter.createApk(new File(pathApk), destApk.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the error is printed and the next screen is not opened.
            return;
        }
        Intent intent = new Intent(getActivity(), CreateApkFileActivity.class);
        intent.putExtra("apk", destApk.getPath());
        intent.putExtra("map", listReplace);
        startActivity(intent);
    }

    /**
     * Static entry for the hosting activity's save action. It does nothing without an activity and
     * only logs when the fragment is null.
     */
    public static void onSaveClick(FragmentActivity activity,FragmentSimpleResource fragmentSimpleResource){
        if( activity !=  null){
            if( fragmentSimpleResource != null ){
                Log.e(TAG,"click");
                fragmentSimpleResource.gotoCreateApkActivity();
            }else {
                Log.e(TAG,"null");
            }
        }
    }

}
