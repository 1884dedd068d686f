/*
 * Shows the string resources of an unpacked app, read from res/<folder>/strings.xml, in a
 * RecyclerView, with a spinner to choose the folder. On creation one worker thread collects the
 * folders that can be chosen for the spinner, and another reads the chosen folder's strings; both
 * post their results back through runUiThread. Choosing a different spinner item updates values
 * and position and reloads the strings. refrestSpiner reloads the folder list a single time, once
 * the host FullEditActivity reports that its values are loaded.
 */
package telritra.apkedittor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.XMLCodeAdapter;
import telritra.apkedittor.model.XMLFile;
import telritra.apkedittor.ui.activity.FullEditActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ListStringFileFragment extends BaseFragmentTab implements AdapterView.OnItemSelectedListener {

    public static final String TAG = ListStringFileFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recItems;
    private XMLCodeAdapter codeAdapter;
    private XMLFile xmlFile;
    private ArrayList<XMLFile> list = new ArrayList<>();
    List<String> listData = new ArrayList<>();
    private ArrayAdapter spinAdapter;
    private Spinner spinner;
    String[] list2;
    private String pathFile;
    /**
     * Name of the chosen resource folder, such as "values". onCreate replaces it with the
     * argument, or with null if the argument is absent, in which case readXml returns an empty
     * list.
     */
    private String values = "values";
    /**
     * Spinner index matching values. onItemSelected compares against it, so the callback for the
     * already chosen index does not reload.
     */
    private int position;
    /**
     * Set once the folder list has been reloaded after the activity's values finished, so
     * refrestSpiner reloads at most once.
     */
    private boolean isLoadedValuesFull = false;
    private ArrayList<String> listvalues = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * path is the root of the unpacked app, the folder that holds res. postion should be the index
     * of values in the spinner's list.
     */
    public static ListStringFileFragment newIntance(String path, String values, int postion) {
        ListStringFileFragment fragment = new ListStringFileFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("pathFile", path);
        mBundle.putString("values", values);
        mBundle.putInt("position", postion);
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_strings, container, false);
        initLoading(rootView);
        initId();
        initValue();
        // Starts the folder scan early; mRunnableUpdateSpiner installs the result when it is done.
        runOtherThread(mRunnableLoadData);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The strings load starts after onCreateView has found recItems, so showDataContent has a
        // view to fill.
        loadDataContent();
    }

    private void showDataContent() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                codeAdapter = new XMLCodeAdapter(getContext(), list, pathFile, values);
                // Guards the case where the view is gone by the time the posted task runs.
                if (recItems != null) {
                    recItems.setAdapter(codeAdapter);
                }
            }
        });
    }

    private void loadDataContent() {
        showLoading();
        runOtherThread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread. The field is replaced, and the adapter is built from
                // the new list on the UI thread.
                list = readXml(values);
                showDataContent();
                hideLoading();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pathFile = getArguments().getString("pathFile");
        values = getArguments().getString("values", null);
        position = getArguments().getInt("position", 0);
    }

    private void initId() {
        recItems = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recItems.setLayoutManager(layoutManager);

    }

    private void initValue() {
        list2 = getResources().getStringArray(R.array.value_local);
        // On first creation listvalues is empty, so the spinner starts with an empty adapter until
        // mRunnableUpdateSpiner installs the loaded folders.
        if (listvalues.size() == 0) {
            spinAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listvalues);
        }
        spinAdapter.setDropDownViewResource(R.layout.row_spinners_dropdown);
        spinner.setAdapter(spinAdapter);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(this);

    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner = (Spinner) adapterView;
        if (spinner.getId() == R.id.spinner) {
            // Skips the callback for the index already shown, including the one fired when
            // setSelection(position) is applied.
            if (i != position) {
                String item = adapterView.getItemAtPosition(i).toString();
                spinner.setSelection(i);
                values = item;
                position = i;
                loadDataContent();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Another interface callback
    }


    /**
     * Parses pathFile/res/<localName>/strings.xml and turns each string element, at any depth and
     * in document order, into an XMLFile made of its name attribute and its flattened text. A null
     * folder gives an empty list. A missing file or a parse error is printed to standard output
     * and yields the entries read so far.
     */
    private ArrayList<XMLFile> readXml(String localName) {
        ArrayList<XMLFile> list = new ArrayList<>();
        if (localName != null) {
            try {
                File file = new File(pathFile + "/res/" + localName + "/strings.xml");
                InputStream is = new FileInputStream(file.getPath());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(is));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("string");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element fstElmnt = (Element) nodeList.item(i);
                    String content = fstElmnt.getTextContent();
                    String name = fstElmnt.getAttribute("name");
                    xmlFile = new XMLFile(name, content);
                    list.add(xmlFile);
                }
                is.close();
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
            }

        }
        return list;
    }

    /**
     * Collects the names of folders directly under res that contain a strings.xml and whose names
     * contain "values". If res is missing, the result is empty. The names are sorted ignoring
     * case, so values, values-vi and values-EN come out as values, values-EN and values-vi.
     */
    private ArrayList<String> loadValues(String pathRes) {
        ArrayList<String> listvalues = new ArrayList<>();
        File yourDir = new File(pathRes + "/res");
        // listFiles gives null for a missing or unreadable folder, which lists nothing.
        File[] dirs = yourDir.listFiles();
        for (File f : dirs != null ? dirs : new File[0]) {
            if (f.isDirectory()) {
                File[] fl = f.listFiles();
                for (int i = 0; fl != null && i < fl.length; i++) {
                    if (fl[i].getName().equals("strings.xml")) {
                        String namefile = f.getName();
                        Log.e("name", namefile);
                        if (namefile.contains("values")) {
                            listvalues.add(namefile);
                        }
                    }
                }
            }
        }
        Collections.sort(listvalues, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });
        return listvalues;
    }

    /**
     * Casts the host to FullEditActivity, so this fragment must be hosted there. It reloads only
     * after that activity reports its values as loaded.
     */
    public void refrestSpiner() {
        if (getActivity() != null && !isLoadedValuesFull) {
            FullEditActivity fullEditActivity = (FullEditActivity) getActivity();
            if (fullEditActivity.isLoadedValues()) {
                isLoadedValuesFull = true;
                runOtherThread(mRunnableLoadData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refrestSpiner();
    }

    /**
     * Finds the fragment only if it was added with TAG as its tag; otherwise nothing happens.
     */
    public static void refreshData(FragmentActivity activity) {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment != null) {
                ListStringFileFragment listStringFileFragment = (ListStringFileFragment) fragment;
                listStringFileFragment.refrestSpiner();
            }
        }
    }

    /**
     * Scans the folders on the worker thread and then posts the spinner update to the UI thread.
     */
    private Runnable mRunnableLoadData = new Runnable() {
        @Override
        public void run() {
            listvalues = loadValues(pathFile);
            runUiThread(mRunnableUpdateSpiner);
        }
    };

    private Runnable mRunnableUpdateSpiner = new Runnable() {
        @Override
        public void run() {
            // Skips the update if the fragment is detached. After the adapter is replaced, the
            // saved position is selected again.
            if (getActivity() != null) {
                spinAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listvalues);
                spinAdapter.setDropDownViewResource(R.layout.row_spinners_dropdown);
                spinner.setAdapter(spinAdapter);
                spinner.setSelection(position);
            }
        }
    };
}
