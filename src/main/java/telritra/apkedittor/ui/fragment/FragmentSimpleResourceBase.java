/*
 * Browses the entries of an APK zip archive as a folder tree in a ListView. Once the view exists,
 * a worker thread calls the subclass's getListOptions to build the first listing, and showData
 * then binds a ResourceArrayAdapter on the UI thread. Clicking a folder row adds a level to the
 * path in current and raises dept, and fillList rebuilds the rows under that path. The back row
 * and the hardware back key each remove one level, and at the root the back key asks whether to
 * close the activity. current and dept describe the open folder together and must always change in
 * step.
 */
package telritra.apkedittor.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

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

public abstract class FragmentSimpleResourceBase extends Fragment implements AdapterView.OnItemClickListener, ResourceArrayAdapter.DataPassInterface {
    private static final String TAG = FragmentSimpleResourceBase.class.getSimpleName();
    private View view;
    private ListView listView;
    /**
     * Prefix of the open folder with a trailing slash, for example "res/layout/"; null while the
     * archive root is shown.
     */
    private String current;
    /**
     * Number of folder levels opened below the root. It also indexes the split entry path, because
     * a prefix with dept segments puts the next child at part[dept].
     */
    private int dept = 0;
    private String pathApk;
    private ResourceArrayAdapter adapter;
    /**
     * Replaced wholesale by the loader thread and cleared on navigation, so keep no other
     * reference to the old list.
     */
    List<Option> options = new ArrayList<>();
    private ProgressBar loading;

    public File getFileApk() {
        return new File(pathApk);
    }

    /**
     * Posts to the UI thread so it can be called from the worker thread; it does nothing until
     * onCreateView has found the progress bar.
     */
    public void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_simple, null, false);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list_file);
        // Set by the subclasses' newInstance under "apk"; getFileApk and every archive read depend
        // on it.
        pathApk = getArguments().getString("apk");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar is shown first so it stays visible while the archive is read off the UI
        // thread.
        showLoading();
        loadData();
    }

    private void showData() {
        // If the fragment is detached before the worker thread finishes, the listing is dropped
        // instead of being bound.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    adapter = new ResourceArrayAdapter(getActivity(), R.layout.file_view_resource, options, pathApk, FragmentSimpleResourceBase.this);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(FragmentSimpleResourceBase.this);
                }
            });

        }
    }

    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread, so getListOptions implementations must not touch
                // views.
                options = getListOptions();
                showData();
            }
        }.start();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Option o = adapter.getItem(position);
        // The back row is the one fillList inserts at position 0.
        if (o.isBack()) {
            if (dept > 1) {
                options.clear();
                dept--;
                // Searching from length - 2 skips the trailing slash. For "res/drawable/" (length
                // 13) the search finds the slash at index 3, and current becomes "res/".
                int pos = current.lastIndexOf("/", current.length() - 2);
                current = current.substring(0, pos) + "/";
                adapter = new ResourceArrayAdapter(getActivity(), R.layout.file_view_resource, fillList(current), pathApk, FragmentSimpleResourceBase.this);
                listView.setAdapter(adapter);
                Log.e("cu", current);
            } else if (dept == 1) {
                dept--;
                options.clear();
                options = retrieveListing(new File(pathApk), dept);
                adapter = new ResourceArrayAdapter(getActivity(), R.layout.file_view_resource, options, pathApk, FragmentSimpleResourceBase.this);
                listView.setAdapter(adapter);
                current = null;
            }
        } else if (!o.isFolder() && !o.isParent() || o.getName().equals("/sdcard")) {
            Log.e("linh", adapter.getItem(position).getPath());
            Log.e("linh", o.isFolder() + " " + o.getData());
        } else {
            dept++;
            Log.e("current", o.getName());
            // Root folder rows from retrieveListing already end in "/", so they become current as
            // they are. Deeper rows from fillList are bare names and get a slash appended, so
            // "res/" plus "layout" gives "res/layout/".
            String currentClick = o.getPath();
            if (current == null) {
                current = currentClick;
                Log.e("current", current);
            } else {
                current = current + currentClick + "/";
                Log.e("current", current);
            }
            adapter = new ResourceArrayAdapter(getActivity(), R.layout.file_view_resource, fillList(current), pathApk, FragmentSimpleResourceBase.this);
            listView.setAdapter(adapter);
        }
    }

    abstract public List<Option> getListOptions();

    /**
     * Lists one level of the archive. For an entry containing a slash, part[dept] becomes a folder
     * row the first time it appears. Entries with no slash become file rows. Folders are sorted
     * and placed before the separately sorted files. On a read error the stack trace is printed
     * and whatever was collected is still returned.
     */
    protected ArrayList<Option> retrieveListing(File f, int dept) {
        ArrayList<Option> listOp = new ArrayList<>();
        ArrayList<Option> listOp2 = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        try {
            JarFile myZipFile = new JarFile(f);
            for (Enumeration<? extends ZipEntry> entries = myZipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry ze = entries.nextElement();
                if (!ze.isDirectory()) {
                    String file = ze.getName();
                    int pos = file.lastIndexOf("/");
                    String[] part = ze.getName().split("/");
                    if (pos != -1) {
                        String directory = part[dept];
                        if (!list.contains(directory)) {
                            list.add(directory);
                            // The trailing slash in this row's path is what onItemClick takes as
                            // the new current prefix. The size shown is that of the first entry
                            // found in the folder.
                            Option option = new Option(directory, "size : " + ze.getSize(), directory + "/", true, false);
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
        listOp.addAll(listOp2);
        return listOp;
    }


    /**
     * Lists the children of the prefix current. Only entries that start with it are considered. If
     * part[dept] is not the entry's own file name, it names a subfolder, which is listed once. For
     * example, with "res/" and dept 1, "res/layout/main.xml" gives the folder "layout", while
     * "res/a.xml" gives the file row "a.xml". Files ending in ".png" are left out.
     */
    private ArrayList<Option> fillList(String current) {
        ArrayList<Option> options = new ArrayList<>();
        String[] part = null;
        ArrayList<String> folder = new ArrayList<>();
        try {
            ZipFile zipFile = new ZipFile(pathApk);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry element = entries.nextElement();
                if (!element.isDirectory() && element.getName().startsWith(current)) {

                    int pos = element.getName().lastIndexOf("/");
                    part = element.getName().split("/");
                    String filename = element.getName().substring(pos + 1);
                    if (part.length >= dept + 1 && !part[dept].equals(filename)) {
                        if (!folder.contains(part[dept])) {
                            Option option = new Option(part[dept], "size : " + element.getSize(), part[dept], true, false);
                            options.add(option);
                            folder.add(part[dept]);
                        }
                    } else {
                        if (!filename.endsWith(".png")) {
                            Option option = new Option(filename, "size : " + element.getSize(), element.getName(), false, false);
                            options.add(option);
                        }

                    }

                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(options);
        // Inserted after sorting so the back row stays first; its path is the current prefix.
        options.add(0, new Option("back", "back", current, false, false, true));
        return options;
    }


    /**
     * Asks whether to leave the simple editor. The positive button finishes the host activity and
     * the negative one only closes the dialog.
     */
    public void showDiaLogSaveExit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        builder.setTitle(getResources().getString(R.string.message));
        builder.setMessage(getResources().getString(R.string.exit_simple));
        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                getActivity().finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and focused, or the OnKeyListener receives
        // no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the release of the back key is handled. Returning true stops the activity's
                // own back handling, so leaving goes only through the dialog. The level steps
                // mirror the back row in onItemClick.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dept > 1) {
                        options.clear();
                        dept--;
                        int pos = current.lastIndexOf("/", current.length() - 2);
                        current = current.substring(0, pos) + "/";
                        adapter = new ResourceArrayAdapter(getActivity(), R.layout.file_view_resource, fillList(current), pathApk, FragmentSimpleResourceBase.this);
                        listView.setAdapter(adapter);
                        Log.e("cu", current);
                    } else if (dept == 1) {
                        dept--;
                        options.clear();
                        options = retrieveListing(new File(pathApk), dept);
                        adapter = new ResourceArrayAdapter(getActivity(), R.layout.file_view_resource, options, pathApk, FragmentSimpleResourceBase.this);
                        listView.setAdapter(adapter);
                        current = null;
                    } else {
                        showDiaLogSaveExit();
                    }
                    return true;
                }
                return handled;
            }
        });
    }

    /**
     * Only logs the map's size; nothing else is done with the data.
     */
    @Override
    public void dataHashMap(HashMap<String, String> hashMap) {
        Log.e(TAG, hashMap.size() + " ");
    }
}
