/*
 * Lists only the audio entries of an APK as Option rows, returned through getListOptions from the
 * file given by getFileApk. The APK path is passed in through the "apk" argument set by
 * newInstance.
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

public class FragmentSimpleResourceAudio extends  FragmentSimpleResourceBase {


    public static FragmentSimpleResourceAudio newInstance( String apk) {
        Bundle bundle = new Bundle();
        FragmentSimpleResourceAudio fragmentSimpleResourceAudio = new FragmentSimpleResourceAudio();
        bundle.putString("apk",apk);
        fragmentSimpleResourceAudio.setArguments(bundle);
        return fragmentSimpleResourceAudio;
    }


    /**
     * Scans every zip entry and keeps names ending in ".mp3", ".mp4", "3gp" or "wav". For
     * "res/raw/tap.mp3" the row name is "tap.mp3" and the path stays the full entry name. Failures
     * are printed, and the rows found so far are returned sorted.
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

    @Override
    public List<Option> getListOptions() {
        // Rescans the APK on each call rather than caching the list.
        return getAudios(getFileApk());
    }

}
