/*
 * Shows every image entry of the APK as one flat list in the base browser. newInstance stores the
 * path under "apk", and getListOptions builds the rows on the base class's worker thread. The rows
 * are files, not folders, so clicking one only logs it.
 */
package telritra.apkedittor.ui.fragment;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import telritra.apkedittor.model.Option;

public class FragmentSimpleResourceImages extends FragmentSimpleResourceBase {

    public static FragmentSimpleResourceImages newInstance(String path) {
        Bundle args = new Bundle();
        FragmentSimpleResourceImages fragment = new FragmentSimpleResourceImages();
        args.putString("apk", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans all entries at any depth and keeps names ending in ".png", ".jpg" or "jpeg". Each row
     * shows the part after the last slash but keeps the full entry path. The rows are sorted by
     * Option's ordering. On a read error the trace is printed and the rows found so far are
     * returned.
     */
    ArrayList<Option> getImageFile(File f) {
        ArrayList<Option> listOp = new ArrayList<>();
        try {
            JarFile myZipFile = new JarFile(f);

            for (Enumeration<? extends ZipEntry> entries = myZipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry ze = entries.nextElement();
                String file = ze.getName();
                if (file.endsWith(".png") || file.endsWith(".jpg") || file.endsWith("jpeg")) {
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

    @Override
    public List<Option> getListOptions() {
        return getImageFile(getFileApk());
    }
}
