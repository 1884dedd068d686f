/*
 * Reads AndroidManifest.xml from an APK and turns its binary XML form into indented text lines
 * shown in a RecyclerView. The APK path arrives as a fragment argument, and onCreateView calls
 * readManifest, which opens the archive and passes the raw bytes to decompressXML. That parser
 * walks the tag chunks and emits one ItemManifest per start or end tag. It resolves names and
 * values through the string pool with compXmlString and compXmlStringAt, and reads little-endian
 * words with LEW.
 */
package telritra.apkedittor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.jar.JarFile;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.ContentManifestAdapter;
import telritra.apkedittor.model.AttrManifest;
import telritra.apkedittor.model.ItemManifest;

public class FragmentEditorManifest extends Fragment {

    public static final String TAG = FragmentEditorManifest.class.getSimpleName();
    private ArrayList<ItemManifest> listItem = new ArrayList<>();
    public interface getPathInterface{
        public ArrayList<String> getPath();
    }
    /**
     * The path is stored under "pathApk" and read back in onCreate.
     */
    public static FragmentEditorManifest newIntance(String pathapk){
        FragmentEditorManifest fragmentEditorManifest=new FragmentEditorManifest();
        Bundle mBundle=new Bundle();
        mBundle.putString("pathApk",pathapk);
        fragmentEditorManifest.setArguments(mBundle);
        return fragmentEditorManifest;
    }


    private getPathInterface getPathInterface;
    private ArrayList<String> listxml = new ArrayList<>();
    private ArrayList<AttrManifest> listAttrs = new ArrayList<>();
    private ArrayList<AttrManifest> listAttrs2 = new ArrayList<>();
    private ArrayList<String> listpath = new ArrayList<>();
    private String pathfile;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View view;
    private AttrManifest attrManifest;
    private ItemManifest itemManifest;
    private ContentManifestAdapter adapter;

    private String pathApk;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // If the host does not implement the interface, attach fails with a ClassCastException
            // that names the host.
            getPathInterface=(getPathInterface) context;
        }catch (ClassCastException e){
            throw  new ClassCastException(context.toString()+" must implement getPathInterface");
        }
        listpath=getPathInterface.getPath();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pathApk=getArguments().getString("pathApk",null);
    }

    /**
     * Indentation comes from here: each level takes two characters of this string, capped at its
     * length.
     */
    public static String spaces = "                                             ";

    private String content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_editor_manifest, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Without a path, nothing is parsed and the list stays empty. A null result from
        // readManifest leaves the RecyclerView with no adapter.
        if (pathApk!=null){
            Log.e("paths",pathApk);
            listItem = readManifest(pathApk);
            if (listItem != null) {
                adapter = new ContentManifestAdapter(getContext(), listItem);
                Log.e("size", listItem.size() + " ");
                recyclerView.setAdapter(adapter);
            }
        }
        return view;
    }

    private void initValue() {

    }

    public ArrayList<ItemManifest> readManifest(String path) {
        ArrayList<ItemManifest> listItem = new ArrayList<>();
        // try-with-resources closes the archive on both success and failure.
        try (JarFile jf = new JarFile(path)) {
            InputStream is = jf.getInputStream(jf.getEntry("AndroidManifest.xml"));
            // The buffer is sized from available() and filled completely.
            byte[] xml = new byte[is.available()];
            new DataInputStream(is).readFully(xml);
            listItem = decompressXML(xml);

        } catch (Exception ex) {
            Log.e("readManifest, ex: ", ex.toString());
            ex.printStackTrace();
            // Any exception while opening, reading or parsing, such as a missing manifest entry or
            // an out-of-range offset, gives null instead of a partial list.
            listItem = null;
        }
        return listItem;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Chunk-type words that decompressXML compares against while walking the tags.
     */
    public static int endDocTag = 0x00100101;
    public static int startTag = 0x00100102;
    public static int endTag = 0x00100103;

    // Walks the binary AndroidManifest.xml chunk by chunk, building one item per start or end tag
    public ArrayList<ItemManifest> decompressXML(byte[] xml) {
        ArrayList<ItemManifest> listitem = new ArrayList<>();
        // Lines of an earlier parse are not carried over.
        listxml = new ArrayList<>();
        // Header words sit at fixed byte offsets: the string count at 16, and the string offset
        // table at 0x24 with one 4-byte entry per string. The string data starts right after the
        // table, so 10 strings put stOff at 36 + 40 = 76.
        int numbStrings = LEW(xml, 4 * 4);

        int sitOff = 0x24;
        int stOff = sitOff + numbStrings * 4;
        // The word at byte 12 gives a starting point; the loop then steps forward 4 bytes at a
        // time to the first start-tag marker, skipping any chunks before it.
        int xmlTagOff = LEW(xml, 3 * 4);
        for (int ii = xmlTagOff; ii < xml.length - 4; ii += 4) {
            if (LEW(xml, ii) == startTag) {
                xmlTagOff = ii;
                break;
            }

        }
        int off = xmlTagOff;
        int indent = 0;
        while (off < xml.length) {
            int tag0 = LEW(xml, off);
            int nameNsSi = LEW(xml, off + 4 * 2);
            int nameSi = LEW(xml, off + 4 * 5);

            // A start tag has nine header words, then five words per attribute: namespace, name,
            // value string index, flags and a final word. With 2 attributes, off advances 36 + 40
            // = 76 bytes.
            if (tag0 == startTag) {
                int tag6 = LEW(xml, off + 4 * 6);
                int numbAttrs = LEW(xml, off + 4 * 7);
                off += 9 * 4;
                String name = compXmlString(xml, sitOff, stOff, nameSi);
                StringBuffer sb = new StringBuffer();
                for (int ii = 0; ii < numbAttrs; ii++) {
                    int attrNameNsSi = LEW(xml, off);
                    int attrNameSi = LEW(xml, off + 4 * 1);
                    int attrValueSi = LEW(xml, off + 4 * 2);
                    int attrFlags = LEW(xml, off + 4 * 3);
                    int attrResId = LEW(xml, off + 4 * 4);
                    off += 5 * 4;

                    String attrName = compXmlString(xml, sitOff, stOff, attrNameSi);
                    // A value index of -1 means there is no string value, so the fifth word is
                    // shown as a decimal number instead.
                    String attrValue = attrValueSi != -1 ? compXmlString(xml, sitOff, stOff, attrValueSi) : Integer.toString(attrResId);
                    sb.append(" ").append(attrName).append("=\"").append(attrValue).append("\"");
                    Log.e("alex", attrName + " " + attrValue);
                    attrManifest = new AttrManifest(attrName, attrValue, listxml);
                    listAttrs.add(attrManifest);
                }
                prtIndent(indent, "<" + name + sb + ">");

                content = spaces.substring(0, Math.min(indent * 2, spaces.length())) + "<" + name + sb + ">";

                // The item takes the current attribute list and a new list starts right after, so
                // each start tag keeps only its own attributes.
                itemManifest = new ItemManifest(listAttrs, content, false);
                listitem.add(itemManifest);
                listAttrs = new ArrayList<>();
                indent++;
            } else if (tag0 == endTag) {
                // Indent drops before the line is written, so a closing tag lines up with its
                // opening tag.
                indent--;
                off += 6 * 4; // end tag
                String name = compXmlString(xml, sitOff, stOff, nameSi);
                prtIndent(indent, "</" + name + ">");
                content = spaces.substring(0, Math.min(indent * 2, spaces.length())) + "</" + name + ">";
                // All end-tag items share listAttrs2, which gains one entry with null name and
                // value for each end tag, across calls.
                attrManifest = new AttrManifest(null, null, listxml);
                listAttrs2.add(attrManifest);
                itemManifest = new ItemManifest(listAttrs2, content, true);
                listitem.add(itemManifest);

            } else if (tag0 == endDocTag) {
                break;
            } else {
                // Any chunk type other than start tag, end tag or end of document ends the walk,
                // so tags after it are not read.
                break;
            }
        } 
        Log.e("    end at offset "  ,String.valueOf(off));
        return listitem;
    }


    public String compXmlString(byte[] xml, int sitOff, int stOff, int strInd) {
        // A negative index yields null.
        if (strInd < 0) return null;
        // The table entry is an offset relative to stOff; adding the two gives the absolute
        // position of the string.
        int strOff = stOff + LEW(xml, sitOff + strInd * 4);
        return compXmlStringAt(xml, strOff);
    }

    public void prtIndent(int indent, String str) {
        String title = spaces.substring(0, Math.min(indent * 2, spaces.length())) + str;
        // Lines collect in listxml, which every AttrManifest built during the same parse also
        // references.
        listxml.add(title);

        Log.e("alex", spaces.substring(0, Math.min(indent * 2, spaces.length())) + str);
    }

    public String compXmlStringAt(byte[] arr, int strOff) {
        // The first two bytes hold the character count in little-endian order, so 0x05 0x00 gives
        // 5. Characters are 2 bytes each starting at strOff + 2, and only the first byte of each
        // is kept.
        int strLen = arr[strOff + 1] << 8 & 0xff00 | arr[strOff] & 0xff;
        byte[] chars = new byte[strLen];
        for (int ii = 0; ii < strLen; ii++) {
            chars[ii] = arr[strOff + 2 + ii * 2];
        }
        return new String(chars); // Hack, just use 8 byte chars
    }

    public int LEW(byte[] arr, int off) {
        // Builds a little-endian 32-bit int from the four bytes at off, masking each byte to stop
        // sign extension. For example, bytes 0x02 0x01 0x10 0x00 give 0x00100102.
        return arr[off + 3] << 24 & 0xff000000 | arr[off + 2] << 16 & 0xff0000
                | arr[off + 1] << 8 & 0xff00 | arr[off] & 0xFF;
    }

}
