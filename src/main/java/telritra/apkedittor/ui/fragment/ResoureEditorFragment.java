/*
 * Browses the res folder of an unpacked APK in a list and lets the user open, delete, save or
 * replace its entries. onAttach reads the unpacked folder and the APK path from the host activity,
 * and onCreateView then lists the res folder in it through fill. Tapping a file opens the XML or
 * image editor. Checking rows shows a toolbar whose buttons open a full-width dialog that browses
 * external storage. That dialog is built by showDialog, and its current folder, currentRe, is kept
 * between openings. Every dialog widget field is only valid after showDialog has run.
 */
package telritra.apkedittor.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.FullEditorResourcesReplaceAdapter;
import telritra.apkedittor.adapter.ResourceEditorAdapter;
import telritra.apkedittor.model.Option;
import telritra.apkedittor.ui.activity.EditImageActivity;
import telritra.apkedittor.ui.activity.EditorXmlFile;

/**
 * Also acts as the item listener for the dialog's folder adapter, so browsing and file-replacement
 * taps in replace mode arrive at onItemClick.
 */
public class ResoureEditorFragment extends Fragment implements View.OnClickListener, FullEditorResourcesReplaceAdapter.onItemClickListener {

    public static final String TAG = ResoureEditorFragment.class.getSimpleName();
    private View view;
    private ListView listView;
    private LinearLayout layoutEdit;
    /**
     * One flag per list row, passed to ResourceEditorAdapter; fill appends a false for every row
     * it lists, each time it runs, and nothing here clears it.
     */
    private ArrayList<Boolean> checkstate = new ArrayList<Boolean>();
    private DataPullingInterface dataPullingInterface;
    private String pathApk;
    /**
     * Root of the unpacked APK from getData(); its res child is the first folder shown, and a row
     * whose name equals it closes the activity.
     */
    private String pathFile;
    /**
     * Folder currently listed in the main ListView; fill reads it and item taps move it.
     */
    private File currentDir;
    private ImageView imgSave, imgRep, imgDel, imgSear, imgInfo,img;
    private RelativeLayout save, replace, delete, search, info;
    private ResourceEditorAdapter adapter;
    private static final String DIR_NAME = "apkmodify/out/myFile";
    /**
     * Folder shown in the dialog browser; it starts at the external storage root and is not reset
     * when the dialog reopens.
     */
    private File currentRe;
    private TextView textPath, title;
    private Dialog dialog;
    private RecyclerView recycle;
    private LinearLayout rpFolder, rpFile;
    /**
     * Paths checked in the main list as returned by adapter.getPathDelete(); refreshed from the
     * adapter at the start of each toolbar action.
     */
    private ArrayList<String> listFileSelected;
    /**
     * Resource to overwrite in replace mode; a non-null, non-directory value is what lets file
     * taps in the dialog copy over it.
     */
    private File fileReplace = null;
    private FullEditorResourcesReplaceAdapter replaceAdapter;
    /**
     * Outcome of the last copy in the save action; the success toast depends on it.
     */
    private Boolean checkSaveFile = false;
    private Button close, replaces, exit;
    private View custom;

    /**
     * Runs before onCreateView, so both paths are set before the view is built and the first
     * listing reads them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement DataPullingInterface; otherwise the cast fails and is
            // rethrown with a message naming the context.
            dataPullingInterface = (DataPullingInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DataPullingInterface");
        }
        pathFile = dataPullingInterface.getData();
        pathApk = dataPullingInterface.getApkPath();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.resources_editor_fragment, container, false);
        // Views must be found before listeners are set on them, and initValue must set currentDir
        // before fill lists it.
        initIdView();
        initActionView();
        initValue();
        fill(currentDir);
        return view;
    }

    private void initIdView() {
        listView = view.findViewById(R.id.list_resources);
        layoutEdit = view.findViewById(R.id.layout_edit);
        save = view.findViewById(R.id.rl_save);
        replace = view.findViewById(R.id.rl_replace);
        delete = view.findViewById(R.id.rl_delete);
        search = view.findViewById(R.id.rl_search);
        info = view.findViewById(R.id.rl_info);
        imgSave = view.findViewById(R.id.img_save);
        imgRep = view.findViewById(R.id.img_replace);
        imgDel = view.findViewById(R.id.img_delete);
        imgSear = view.findViewById(R.id.img_search);
        imgInfo = view.findViewById(R.id.img_info);
    }

    private void initValue() {
        // The main list starts in the res child of the unpacked root, e.g. "/sdcard/x" gives
        // "/sdcard/x/res".
        currentDir = new File(pathFile + "/res");
        // The dialog browser starts at the external storage root, which is also the highest folder
        // its back row can reach.
        currentRe = Environment.getExternalStorageDirectory();
        listFileSelected = new ArrayList<>();
    }

    private void initActionView() {
        save.setOnClickListener(this);
        replace.setOnClickListener(this);
        delete.setOnClickListener(this);
        search.setOnClickListener(this);
        info.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Save copies every checked entry into the folder the dialog is showing when its
            // confirm button is pressed.
            case R.id.rl_save:
                listFileSelected = adapter.getPathDelete();
                // Tapping a file while saving replaces nothing.
                fileReplace = null;
                showDialog();
                // Save shows only the folder button row, since the destination is chosen by
                // browsing to a folder.
                rpFolder.setVisibility(View.VISIBLE);
                rpFile.setVisibility(View.GONE);
                title.setText(getResources().getString(R.string.title_dialog_save));
                replaces.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The destination is read when the button is pressed, so it follows any
                        // browsing done in the dialog.
                        File destFile = new File(currentRe.getPath());
                        // checkSaveFile ends up holding the result of the last item only, so the
                        // toast reflects that item alone. An item that throws leaves it false.
                        checkSaveFile = false;
                        for (int i = 0; i < listFileSelected.size(); i++) {
                            try {
                                File coppy = new File(listFileSelected.get(i));
                                if (coppy.isDirectory()) {
                                    // Folders go through saveFile, which recreates them under the
                                    // destination with the same name; files go through
                                    // copyFileToFolder.
                                    checkSaveFile = saveFile(new File(listFileSelected.get(i)), destFile);
                                } else {
                                    checkSaveFile = copyFileToFolder(coppy, destFile);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                        if (checkSaveFile) {
                            Toast.makeText(getContext(), "replace success", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Handles back and folder taps like onItemClick but has no file branch. After the
                // first move, the new adapter gets this fragment as listener; file taps still do
                // nothing because fileReplace is null.
                replaceAdapter.setOnItemClickListener(new FullEditorResourcesReplaceAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(Option o, String path) {
                        if (o.isBack()) {
                            Log.e(TAG, currentRe.getName() + Environment.getExternalStorageDirectory().getAbsolutePath());
                            if (!currentRe.getPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && currentRe.getParentFile() != null) {
                                currentRe = currentRe.getParentFile();
                                textPath.setText(currentRe.getPath());
                                replaceAdapter = new FullEditorResourcesReplaceAdapter(getContext(), readFile(currentRe));
                                recycle.setAdapter(replaceAdapter);
                                replaceAdapter.setOnItemClickListener(ResoureEditorFragment.this);
                            }
                        } else if (o.isFolder()) {
                            currentRe = new File(o.getPath());
                            textPath.setText(currentRe.getPath());
                            replaceAdapter = new FullEditorResourcesReplaceAdapter(getContext(), readFile(currentRe));
                            recycle.setAdapter(replaceAdapter);
                            replaceAdapter.setOnItemClickListener(ResoureEditorFragment.this);
                        }
                    }

                    // A long press offers a single "Create new Folder" button that leads to the
                    // name prompt.
                    @Override
                    public void onLongClickItem() {
                        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                        Button button = new Button(getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        button.setLayoutParams(lp);
                        alertDialog.setView(button);
                        button.setText("Create new Folder");
                        button.setBackgroundResource(0);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                showAlertDialog(getContext());
                            }
                        });
                        alertDialog.show();
                    }
                });
                break;
            // Replace uses only the first checked path; onCheckClick disables this button when
            // more than one row is checked.
            case R.id.rl_replace:
                listFileSelected = adapter.getPathDelete();
                fileReplace = new File(listFileSelected.get(0));
                showDialog();
                if (fileReplace != null) {
                    // A folder target is replaced by copying the browsed folder onto it, while a
                    // file target is replaced by tapping a file in the browser, so each case shows
                    // a different button row.
                    if (fileReplace.isDirectory()) {
                        rpFile.setVisibility(View.GONE);
                        rpFolder.setVisibility(View.VISIBLE);
                        title.setText(getResources().getString(R.string.title_dialog_folder));
                    } else {
                        rpFile.setVisibility(View.VISIBLE);
                        rpFolder.setVisibility(View.GONE);
                        title.setText(getResources().getString(R.string.title_dialog_file));
                    }
                }
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                replaces.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only folder targets are handled here; for a file target the copy happens
                        // in onItemClick when a file is tapped.
                        if (fileReplace.isDirectory()) {
                            try {
                                // The source is the folder whose path the dialog shows, copied
                                // recursively over the selected folder.
                                replaceFile(new File(textPath.getText().toString()), fileReplace);
                                dialog.dismiss();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Set after showDialog, because showDialog builds a new adapter without a
                // listener.
                replaceAdapter.setOnItemClickListener(this);
                break;
            // Delete removes the checked rows from the list first and then removes their files and
            // folders from disk.
            case R.id.rl_delete:
                listFileSelected = adapter.getPathDelete();
                layoutEdit.setVisibility(View.GONE);
                SparseBooleanArray selected = adapter.getSelectedIds();
                // Captura todos os IDs selecionados com um loop
                for (int i = selected.size() - 1; i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        Option selecteditem = adapter.getItem(selected.keyAt(i));
                        adapter.remove(selecteditem);
                    }
                }
                if (adapter.getPathDelete() != null) {
                    for (int i = 0; i < listFileSelected.size(); i++) {
                        File file = new File(listFileSelected.get(i));
                        if (file.exists()) {
                            // Folders are removed with all their contents.
                            deleteFile(file);
                        }
                    }
                    // The same list as the adapter's: deleted paths must not stay selected.
                    listFileSelected.clear();
                }
                // Redraws the list after the rows are removed.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lists f with visible folders sorted first, then visible files sorted and labelled with their
     * size, and a parent row at the top. If listFiles returns null, the loop throws, the catch
     * swallows it, and only the parent row is shown. Each call builds a new adapter and sets it on
     * the ListView.
     */
    private void fill(File f) {
        File[] dirs = f.listFiles();
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();
        try {
            for (File ff : dirs) {
                if (ff.isDirectory() && !ff.isHidden()) {
                    dir.add(new Option(ff.getName(), getString(R.string.folder), ff.getAbsolutePath(), true, false));
                } else {
                    if (!ff.isHidden()) {
                        fls.add(new Option(ff.getName(), getString(R.string.fileSize) + ": " + ff.length(), ff.getAbsolutePath(),
                                false, false));
                    }
                }
            }
        } catch (Exception e) {

        }
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // The parent row's name is f's absolute path and its path is f's parent. From "/x/res" it
        // is named "/x/res" and leads to "/x". In "/x", when that equals pathFile, the row's name
        // equals pathFile, so tapping it closes the activity.
        dir.add(0,
                new Option(f.getAbsolutePath(), getString(R.string.parentDirectory), f.getParent(), false, true, true));
        for (int i = 0; i < dir.size(); i++) {
            checkstate.add(false);
        }
        adapter = new ResourceEditorAdapter(getContext(),R.layout.file_view_resources_fragment, dir, pathApk, checkstate);
        adapter.setOnItemCickListener(new ResourceEditorAdapter.onItemClicklistener() {
            @Override
            public void setOnItemClickListener(List<Option> options, int pos) {
                // Taps are ignored while the adapter is in check mode, so selecting rows does not
                // also open them.
                if (!adapter.isCheck()) {
                    Option o = options.get(pos);
                    if (o.isFolder() || o.isParent()) {
                        if (o.getName().equals(pathFile)) {
                            getActivity().finish();
                        } else {
                            currentDir = new File(o.getPath());
                            fill(currentDir);
                        }
                    } else {
                        if (o.getName().equals(pathFile)) {
                            getActivity().finish();
                        } else {
                            // Any path containing ".xml" opens the XML editor along with the APK
                            // path, e.g. "values/strings.xml". Everything else, e.g.
                            // "drawable/icon.png", opens the image editor.
                            if (o.getPath().contains(".xml")) {
                                Intent intent = new Intent(getActivity(), EditorXmlFile.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("path", o.getPath());
                                bundle.putString("name", o.getName());
                                bundle.putString("apk", pathApk);
                                intent.putExtras(bundle);
                                Log.e("data", o.getData());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), EditImageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("path", o.getPath());
                                bundle.putString("name", o.getName());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }

            }

            // Follows the same rule as the parent row: it moves to the row's path unless its name
            // equals pathFile, in which case the activity closes.
            @Override
            public void onBackPress(List<Option> options, int pos) {
                if (!options.get(pos).getName().equals(pathFile)) {
                    Log.e(TAG, "OnItemClick3");
                    currentDir = new File(options.get(pos).getPath());
                    fill(currentDir);
                } else {
                    getActivity().finish();
                }
            }

            // count is the number of checked rows: 0 hides the toolbar, 1 enables replace and
            // info, and 2 or more disables both and swaps their icons.
            @Override
            public void onCheckClick(int count) {
                Log.e(TAG, count + "indx");
                if (count > 0) {
                    layoutEdit.setVisibility(View.VISIBLE);
                    if (count > 1) {
                        imgRep.setBackgroundResource(R.drawable.ic_edit);
                        imgInfo.setBackgroundResource(R.drawable.ic_edit);
                        replace.setEnabled(false);
                        info.setEnabled(false);
                    } else {
                        imgRep.setBackgroundResource(R.drawable.ic_save);
                        imgInfo.setBackgroundResource(R.drawable.ic_save);
                        replace.setEnabled(true);
                        info.setEnabled(true);
                    }
                } else {
                    layoutEdit.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Builds the same sorted list as fill for the dialog browser. Here the back row's path is f
     * itself, but onItemClick moves up with currentRe.getParentFile() and does not use that path.
     */
    private List<Option> readFile(File f) {
        File[] dirs = f.listFiles();
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();
        try {
            for (File ff : dirs) {
                if (ff.isDirectory() && !ff.isHidden()) {
                    dir.add(new Option(ff.getName(), getString(R.string.folder), ff.getAbsolutePath(), true, false));
                } else {
                    if (!ff.isHidden()) {
                        fls.add(new Option(ff.getName(), getString(R.string.fileSize) + ": " + ff.length(), ff.getAbsolutePath(),
                                false, false));
                    }
                }
            }
        } catch (Exception e) {

        }
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        dir.add(0,
                new Option(f.getAbsolutePath(), getString(R.string.parentDirectory), f.getPath(), false, true, true));
        return dir;
    }

    /**
     * Deletes depth-first so each folder is already empty when File.delete is called on it; the
     * results of delete are not checked.
     */
    public void deleteFile(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFile(child);

        fileOrDirectory.delete();
    }

    /**
     * Copies fileOrDirectory onto des, so the first argument is the source and the second is the
     * location that gets overwritten.
     */
    public void replaceFile(File fileOrDirectory, File des) throws IOException {
        copyDirectoryOneLocationToAnotherLocation(fileOrDirectory, des);

    }

    /**
     * Overwrites target with the bytes of source, and try-with-resources closes both streams.
     * onItemClick passes the tapped file as source and the resource as target.
     */
    private void copyFile(File source, File target) throws IOException {
        try (
                InputStream in = new FileInputStream(source)) {
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; each chunk is written
                // with its actual length.
                while ((length = in.read(buf)) > 0) {
                    out.write(buf, 0, length);
                }
                Toast.makeText(getContext(), "replace success", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Mirrors sourceLocation at targetLocation: folders are created with mkdir, so their parent
     * must exist, and files are copied under the same names, overwriting any existing ones.
     */
    public void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)

            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // Child names come from list(), and each is joined to both the source and the target
            // folder, so relative layout is kept.
            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        // Reached by every call, recursive ones included, so a folder copy shows one toast per
        // file and folder.
        Toast.makeText(getContext(), "replace success", Toast.LENGTH_SHORT).show();
    }

    /**
     * For a folder, copies it into a new subfolder of targetLocation named after it. For example,
     * "/x/res/drawable" saved to "/sdcard/Download" ends up in "/sdcard/Download/drawable". The
     * result is true unless an exception is thrown.
     */
    public boolean saveFile(File sourceLocation, File targetLocation)

            throws IOException {

        File folder = new File(targetLocation, sourceLocation.getName());
        // In the folder case, the source's contents are copied into the subfolder, not straight
        // into targetLocation.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            if (!folder.exists()) {
                folder.mkdir(); // <---- This will auto CREATE sub directory
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(folder, children[i]));
            }
        } else {

            // In the file branch the bytes are written to targetLocation itself, not into it; the
            // save action only sends folders here.
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        }
        return true;
    }

    /**
     * Copies a file into destfile under its own name, e.g. "/x/res/values/strings.xml" into
     * "/sdcard/Download" gives "/sdcard/Download/strings.xml". It creates destfile if it is
     * missing, returns true on success, and prints the error and returns false on an IOException.
     */
    private boolean copyFileToFolder(File inputFile, File destfile) {
        try {
            if (!destfile.exists())
                destfile.mkdir();
            File des = new File(destfile, inputFile.getName());

            //declare the input and output streams and initalise them to null
            InputStream in = null;
            OutputStream out = null;
            //open file input stream
            in = new FileInputStream(inputFile);

            //open file output stream
            out = new FileOutputStream(des);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            //close the input stream
            in.close();

            //close the output stream
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns everything after the last dot, e.g. "icon.png" gives "png". With no dot, lastIndexOf
     * gives -1, so the whole string is returned; a dot only in a folder name, as in "/a.b/file",
     * gives "b/file".
     */
    public String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Serves the dialog browser. The back row moves up, a folder row moves in, and a file row
     * replaces fileReplace. Each move shows the new path and sets a new adapter with this fragment
     * as its listener.
     */
    @Override
    public void onItemClick(Option o, String path) {
        if (o.isBack()) {
            Log.e(TAG, currentRe.getName() + Environment.getExternalStorageDirectory().getAbsolutePath());
            // Moving up stops at the external storage root or at a folder with no parent.
            if (!currentRe.getPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && currentRe.getParentFile() != null) {
                currentRe = currentRe.getParentFile();
                textPath.setText(currentRe.getPath());
                replaceAdapter = new FullEditorResourcesReplaceAdapter(getContext(), readFile(currentRe));
                recycle.setAdapter(replaceAdapter);
                replaceAdapter.setOnItemClickListener(ResoureEditorFragment.this);
            }
        } else if (o.isFolder()) {
            currentRe = new File(o.getPath());
            textPath.setText(currentRe.getPath());
            replaceAdapter = new FullEditorResourcesReplaceAdapter(getContext(), readFile(currentRe));
            recycle.setAdapter(replaceAdapter);
            replaceAdapter.setOnItemClickListener(ResoureEditorFragment.this);
        } else {
            // File taps act only in file-replace mode; in save mode, fileReplace is null.
            if (fileReplace != null && !fileReplace.isDirectory()) {
                try {
                    // The tapped file must have the same extension as the resource: "new.png" may
                    // replace "icon.png", while "new.jpg" only shows a toast.
                    if (getFileExt(o.getPath()).equals(getFileExt(fileReplace.getPath()))) {
                        copyFile(new File(o.getPath()), fileReplace);
                        dialog.dismiss();
                    }else{
                        Toast.makeText(getContext(), "File không đúng định dạng", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Shows a dialog with one full-size button; tapping it closes that dialog and opens the folder
     * name prompt.
     */
    @Override
    public void onLongClickItem() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        Button button = new Button(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(lp);
        alertDialog.setView(button);
        button.setText("Create new Folder");
        button.setBackgroundResource(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                showAlertDialog(getContext());
            }
        });
        alertDialog.show();
    }

    /**
     * Implemented by the host activity: getData gives the unpacked APK folder and getApkPath gives
     * the APK's path.
     */
    public interface DataPullingInterface {
        String getData();

        String getApkPath();
    }

    /**
     * Inflates a new dialog layout on each call and reassigns every dialog widget field, so the
     * callers' listener setup must come after it. The adapter it builds has no item listener; the
     * save and replace actions each set their own.
     */
    private void showDialog() {
        custom = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_fulledit_resources, null);
        recycle = custom.findViewById(R.id.list_edit_file);
        recycle.setLayoutManager(new LinearLayoutManager(getContext()));
        close = custom.findViewById(R.id.close_dl);
        replaces = custom.findViewById(R.id.save_replace);
        exit = custom.findViewById(R.id.close);
        rpFolder = custom.findViewById(R.id.ln_button);
        rpFile = custom.findViewById(R.id.ln_bt_file);
        title = custom.findViewById(R.id.title);
        textPath = custom.findViewById(R.id.path_file);
        // The dialog opens at currentRe; replacing a folder later reads this text back as its
        // source path.
        textPath.setText(currentRe.getPath());
        dialog = new Dialog(getContext(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(custom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        replaceAdapter = new FullEditorResourcesReplaceAdapter(getContext(), readFile(currentRe));
        recycle.setAdapter(replaceAdapter);
    }

    /**
     * Asks for a name, then creates that folder in currentRe with mkdir, or shows a toast if it
     * already exists.
     */
    private void showAlertDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("New Folder");
        // Setting Dialog Message
        alertDialog.setMessage("Please input the folder name");
        final EditText nameFolder = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        nameFolder.setLayoutParams(lp);
        alertDialog.setView(nameFolder);
        // Setting Positive Button
        alertDialog.setPositiveButton("OKE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameFolder.getText().toString();
                        // The row's path is built by joining currentRe and the name with "/",
                        // which matches the File created next.
                        Option option = new Option(name, "", currentRe.getPath() + "/" + name, true , false,false);
                        File file = new File(currentRe, name);
                        if (!file.exists()) {
                            file.mkdir();
                        } else {
                            Toast.makeText(getContext(), "File is exists", Toast.LENGTH_SHORT).show();
                        }
                        // The folder row is added to the browser whether or not the folder was
                        // just created.
                        replaceAdapter.addFolder(option);
                        dialog.cancel();
                    }
                });
        // Setting Negative Button
        alertDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }
}
