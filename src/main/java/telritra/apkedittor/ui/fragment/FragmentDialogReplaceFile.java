/*
 * Dialog that lists every visible file on external storage whose name ends with a given extension,
 * so the user can pick a replacement file. Once the view exists, a plain background thread walks
 * the storage tree with fillFile and stores the result in listOptions. It then posts to the UI
 * thread, where a SelectFileReplaceAdapter is built from that list and attached to the
 * RecyclerView.
 */
package telritra.apkedittor.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.SelectFileReplaceAdapter;
import telritra.apkedittor.model.Option;

public class FragmentDialogReplaceFile extends DialogFragment {
    public static final String TAG=FragmentDialogReplaceFile.class.getSimpleName();
    private String extension;
    RecyclerView recycle;
    ArrayList<Option> listOptions;
    /**
     * The extension travels through the arguments, so onCreate expects the fragment to come from
     * this factory.
     */
    public static FragmentDialogReplaceFile newInstance(String extendstion) {
        Bundle args = new Bundle();
        args.putString("extension",extendstion);
        FragmentDialogReplaceFile fragment = new FragmentDialogReplaceFile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       extension=getArguments().getString("extension");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View custom= LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_edit_simple_file,null);
        initView(custom);
        return custom;
    }

    private void initView(View custom) {
        recycle= (RecyclerView)custom.findViewById(R.id.list_edit_file);
        recycle.setLayoutManager(new LinearLayoutManager(getContext()));
        Button close=(Button)custom.findViewById(R.id.close_dl);
        close.setOnClickListener(mOnClickListenerClose);



    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only here, after initView has set recycle, so showData finds the
        // RecyclerView in place.
        loadData();
    }

    private void showData(){
        // Runs once the scan finishes; if the fragment has left its activity by then, the results
        // are not shown.
        if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recycle!=null){
                    SelectFileReplaceAdapter adapter= new SelectFileReplaceAdapter(getContext(),listOptions,extension);
                    recycle.setAdapter(adapter);
                    adapter.setOnItemClickListener(mOnItemClickListener);
                }
            }
        });
    }

    private void loadData(){
        new Thread(){
            @Override
            public void run() {
                // The scan walks the whole storage tree and may take long, so it stays off the UI
                // thread.
                listOptions=fillFile(new File(Environment.getExternalStorageDirectory().getPath()),extension);
                showData();
            }
        }.start();
    }
    private SelectFileReplaceAdapter.onItemClickListener mOnItemClickListener=new SelectFileReplaceAdapter.onItemClickListener() {
        @Override
        public void onItemClick(String path) {
        }
    };


    private View.OnClickListener mOnClickListenerClose=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * Depth-first walk that skips hidden entries, including whole hidden directories. The match is
     * a case-sensitive suffix test, so ".png" matches icon.png but not icon.PNG. Each Option holds
     * the name, the size in bytes as text, the full path and three false flags.
     */
    private ArrayList<Option>fillFile(File file,String ex){
        ArrayList<Option>list=new ArrayList<>();
        File [] dirs=file.listFiles();
        // listFiles() returns null for directories that cannot be read
        if (dirs == null) {
            return list;
        }
        for (File ff:dirs){
            if (ff.isDirectory() && !ff.isHidden()){
                list.addAll(fillFile(ff,ex));
            }
            else {
                if (!ff.isHidden() && ff.getName().endsWith(ex)){
                    Option option=new Option(ff.getName(),String.valueOf(ff.length()),ff.getPath(),false,false,false);
                    list.add(option);
                }
            }
        }
        // Each level sorts its own results and its caller sorts again after merging, so the final
        // list is ordered as a whole by Option's natural order.
        Collections.sort(list);
        return list;
    }
}
