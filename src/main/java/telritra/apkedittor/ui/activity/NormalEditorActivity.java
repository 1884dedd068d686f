package telritra.apkedittor.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import telritra.apkedittor.R;
import telritra.apkedittor.model.AttrManifest;
import telritra.apkedittor.model.ItemManifest;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Screen that shows an installed app's label, package, icon and minSdk read from its binary
 * AndroidManifest.xml, and on save writes a copy of the APK; a manifest that parses as text XML
 * also gets the typed values, written to pathfile.
 */
public class NormalEditorActivity extends AppCompatActivity implements View.OnClickListener {

  private Button save, close;
  private EditText nameApp, versionCode, versionName, minSDK, targetSDK, namePK;
  private Spinner location, replacePk;
  private ImageView imgIcon;
  private String nameAPP, apk, path;
  private String namePk;
  private int resId;
  /**
   * Chunk markers as LEW reads them, so bytes 02 01 10 00 in the file compare equal to startTag
   * 0x00100102.
   */
  public static int endDocTag  = 0x00100101;
  public static int startTag   = 0x00100102;
  public static int endTag     = 0x00100103;
  private Bundle bundle = new Bundle();
  Bitmap bitmap = null;
  /**
   * Indentation source for prtIndent; its length caps how deep log lines are indented.
   */
  public static String spaces  = "                                             ";
  private  AttrManifest attrManifest;
  private String pathfile = Environment.getExternalStorageDirectory() + "/apkmodify/out/AndroidManifest.xml";
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_normal);
    initId();
    initIntent();
    // Must run after initIntent, which sets apk, and before initValue and the icon load, because
    // it fills attrManifest and resId as side effects.
    readManifest(apk);
    initAction();
    initValue();
    //Load the app icon through its resource id in the installed package
    Uri uri = Uri.parse("android.resource://" + namePk + "/" + resId);
    try {
      bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
      imgIcon.setImageBitmap(bitmap);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (attrManifest != null) {
      Log.e("title", attrManifest.getTitle() + " " + attrManifest.getContent());
    }
  }

  private void initId() {
    save   = (Button) findViewById(R.id.save_bt);
    close  = (Button) findViewById(R.id.close_bt);
    nameApp= (EditText) findViewById(R.id.edit_nameapp);
    namePK = (EditText) findViewById(R.id.name_pk);
    versionCode = (EditText) findViewById(R.id.edit_version_code);
    versionName = (EditText) findViewById(R.id.edit_version_name);
    minSDK      = (EditText) findViewById(R.id.edit_min_sdk);
    targetSDK   = (EditText) findViewById(R.id.edit_target_sdk);
    imgIcon     = (ImageView) findViewById(R.id.img_icon);
  }

  private void initAction() {
    save   .setOnClickListener(this);
    close  .setOnClickListener(this);
    nameApp.setOnClickListener(this);
    versionCode.setOnClickListener(this);
    versionName.setOnClickListener(this);
    minSDK     .setOnClickListener(this);
    targetSDK   .setOnClickListener(this);
  }

  private void initIntent() {
    // Expects the keys "apk", "name" and "pakage" exactly as SelectApkFromAppActivity puts them.
    bundle  = getIntent().getExtras();
    apk     = bundle.getString("apk");
    nameAPP = bundle.getString("name");
    namePk  = bundle.getString("pakage");

  }

  private void initValue() {
    nameApp.setText(nameAPP);
    namePK.setText(namePk);
    if (attrManifest != null) {
      // Shows the raw value word of minSdkVersion in decimal, so a typed value of 21 shows "21".
      minSDK .setText(attrManifest.getContent());
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.save_bt:
        // Values pass on as typed, so an empty field gives an empty string.
        String nameapp    = nameApp.getText().toString();
        String versioncode= versionCode.getText().toString();
        String vername    = versionName.getText().toString();
        String minSDKa    = minSDK.getText().toString();
        String tarSdk     = targetSDK.getText().toString();
        try (ZipFile zipFile = new ZipFile(apk)) {
          InputStream in  = zipFile.getInputStream(zipFile.getEntry("AndroidManifest.xml"));
          editNormal(in, nameapp, versioncode, vername, minSDKa, tarSdk, String.valueOf(resId));
          // FileOutputStream truncates, so an existing xcx.apk in external storage is overwritten.
          createApk(new File(apk), Environment.getExternalStorageDirectory() + "/" + "xcx.apk");
        } catch (ParserConfigurationException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }


  private void editNormal(InputStream inputStream, String nameApp, String versioncode, String versionName, String minSDK, String targetSdk, String resid) throws ParserConfigurationException {
    try {
      Reader reader = new InputStreamReader(inputStream, "UTF-8");
      BufferedReader buf = new BufferedReader(reader);
      String s = null;
      StringBuilder text = new StringBuilder();
      while ((s = buf.readLine()) != null) {
        text.append(s.replaceAll("[^\\x20-\\x7e]", "")).append('\n');
      }
      InputSource is = new InputSource(new StringReader(text.toString()));
      is.setEncoding("UTF-8");

      //create a document builder factory
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      factory.setNamespaceAware(true);

      //parse the xml file into a document object
      Document doc = builder.parse(is);
      doc.getDocumentElement().normalize();

      NamedNodeMap attr = doc.getElementsByTagName("manifest").item(0).getAttributes();
      // Attributes are looked up by qualified name such as "android:versionCode"; getNamedItem
      // returns null when no such attribute exists.
      Node nodeAttr = attr.getNamedItem("android:versionCode");
      nodeAttr.setNodeValue(versioncode);

      Node verName = attr.getNamedItem("android:versionName");
      verName.setNodeValue(versionName);

      NamedNodeMap nameAttr = doc.getElementsByTagName("application").item(0).getAttributes();
      Node nameattr = nameAttr.getNamedItem("android:label");
      nameattr.setNodeValue(nameApp);
      Node iconAttr = nameAttr.getNamedItem("android:icon");
      if (resid != null) {
        iconAttr.setNodeValue(resid);
      }
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      new File(pathfile).getParentFile().mkdirs();
      transformer.transform(new DOMSource(doc), new StreamResult(new File(pathfile)));

      buf.close();
      reader.close();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (TransformerException e) {
      e.printStackTrace();
    }
  }


  /**
   * Reads the packed manifest into one array and walks it; any failure is logged and null comes
   * back.
   */
  public ArrayList<ItemManifest> readManifest(String apk) {
    ArrayList<ItemManifest> arrayList = new ArrayList<>();
    try (JarFile jf = new JarFile(apk)) {
      InputStream is = jf.getInputStream(jf.getEntry("AndroidManifest.xml"));
      byte[] xml = new byte[is.available()];
      new DataInputStream(is).readFully(xml);
      ArrayList<ItemManifest> listItem = decompressXML(xml);
      return listItem;
    } catch (Exception ex) {
      Log.e("readManifest, ex: ", ex.toString());
      ex.printStackTrace();
    }
    return null;
  }


  @Override
  public void onResume() {
    super.onResume();
  }


  /**
   * Walks the binary XML chunks, logging each tag and its attributes; minSdkVersion goes to
   * attrManifest and the icon value word goes to resId.
   */
  public ArrayList<ItemManifest> decompressXML(byte[] xml) {
    ArrayList<ItemManifest> listitem = new ArrayList<>();
    // Compressed XML file/bytes starts with 24x bytes of data,
    // 9 32 bit words in little endian order (LSB first):
    //   0th word is 03 00 08 00
    //   3rd word SEEMS TO BE:  Offset at then of StringTable
    //   4th word is: Number of strings in string table
    // WARNING: Sometime I indiscriminently display or refer to word in
    //   little endian storage format, or in integer format (ie MSB first).
    int numbStrings = LEW(xml, 4*4);

    // StringIndexTable starts at offset 24x, an array of 32 bit LE offsets
    // of the length/string data in the StringTable.
    int sitOff = 0x24;  // Offset of start of StringIndexTable

    // StringTable follows StrIndexTable. Each string is encoded as
    // 2 bytes of length followed by 2 bytes of UTF-16 encoded chars.
    // Length is in number of UTF-16 2-bytes words. (so subtract 1 for terminating 0)
    int stOff = sitOff + numbStrings*4;  // StringTable follows StrIndexTable

    // XMLTags, The XML tag tree starts after some unknown content after the
    // StringTable.  There is some unknown data after the StringTable, scan
    // forward from this point to the flag for the start of an XML start tag.
    int xmlTagOff = LEW(xml, 3*4);  // Start from the offset in the 3rd word.
    // Scan forward until we find the bytes: 0x02011000(x00100102 normalized)
    for (int ii=xmlTagOff; ii<xml.length-4; ii+=4) {
      // Steps in 4-byte strides from the word-3 offset, so only a word-aligned marker is found; if
      // none is, xmlTagOff keeps the word-3 value.
      if (LEW(xml, ii) == startTag) {
        xmlTagOff = ii;  break;
      }
    } // end of hack, scanning for start of first start tag

    // XML tags and attributes:
    // Every XML start and end tag consists of 6 32 bit words:
    //   0th word: 02011000 for startTag and 03011000 for endTag
    //   1st word: a flag?, like 38000000
    //   2nd word: Line of where this tag appeared in the original source file
    //   3rd word: FFFFFFFF ??
    //   4th word: StringIndex of NameSpace name, or FFFFFFFF for default NS
    //   5th word: StringIndex of Element Name
    //   (Note: 01011000 in 0th word means end of XML document, endDocTag)

    // Start tags (not end tags) contain 3 more words:
    //   6th word: 14001400 meaning??
    //   7th word: Number of Attributes that follow this tag(follow word 8th)
    //   8th word: 00000000 meaning??

    // Attributes consist of 5 words:
    //   0th word: StringIndex of Attribute Name's Namespace, or FFFFFFFF
    //   1st word: StringIndex of Attribute Name
    //   2nd word: StringIndex of Attribute Value, or FFFFFFF if ResourceId used
    //   3rd word: Flags?
    //   4th word: str ind of attr value again, or ResourceId of value

    // Step through the XML tree element tags and attributes
    int off = xmlTagOff;
    // Rises after each start tag and falls before each end tag; it only shapes log output.
    int indent = 0;
    // A header cut off by the end of the array makes LEW throw, which reaches the catch in
    // readManifest.
    while (off < xml.length) {
      int tag0 = LEW(xml, off);
      int lineNo = LEW(xml, off+2*4);
      int nameNsSi = LEW(xml, off+4*4);
      int nameSi = LEW(xml, off+5*4);

      if (tag0 == startTag) { // XML START TAG
        int tag6 = LEW(xml, off+6*4);  // Expected to be 14001400
        int numbAttrs = LEW(xml, off+7*4);  // Number of Attributes to follow
        // 9 words are 36 bytes, so the attribute block starts right after the tag header.
        off += 9*4;  // Skip over 6+3 words of startTag data
        String name = compXmlString(xml, sitOff, stOff, nameSi);

        // Look for the Attributes
        StringBuffer sb = new StringBuffer();
        // Each attribute is 5 words (20 bytes), so a tag with 3 attributes spans 36 + 60 = 96
        // bytes.
        for (int ii=0; ii<numbAttrs; ii++) {
          int attrNameNsSi = LEW(xml, off);  // AttrName Namespace Str Ind, or FFFFFFFF
          int attrNameSi = LEW(xml, off+1*4);  // AttrName String Index
          int attrValueSi = LEW(xml, off+2*4); // AttrValue Str Ind, or FFFFFFFF
          int attrFlags = LEW(xml, off+3*4);
          int attrResId = LEW(xml, off+4*4);  // AttrValue ResourceId or dup AttrValue StrInd
          off += 5*4;  // Skip over the 5 words of an attribute

          String attrName = compXmlString(xml, sitOff, stOff, attrNameSi);
          // A string index of -1 (FFFFFFFF) means the value is typed, so the data word is printed
          // in decimal.
          String attrValue = attrValueSi!=-1
            ? compXmlString(xml, sitOff, stOff, attrValueSi)
            : Integer.toString(attrResId);
          sb.append(" "+attrName+"=\""+attrValue+"\"");
          Log.e("linh", attrName+" "+ attrValue + "");
          Log.e("linh", attrName + " " + attrValue + "");
          // Names match without namespace, and a later occurrence replaces an earlier one.
          if (attrName.equals("minSdkVersion")) {
            attrManifest = new AttrManifest(attrName, String.valueOf(attrResId));
          }
          else if (attrName.equals("icon")) {
            // The data word here is a resource id, e.g. 0x7f020000, which logs as 2130837504.
            resId = attrResId;
            Log.e("RES", resId + " ");
          }

        }
        prtIndent(indent, "<"+name+sb+">");
        indent++;

      } else if (tag0 == endTag) { // XML END TAG
        // Decremented before printing so the closing tag lines up with its opening tag.
        indent--;
        // End tags have 6 words (24 bytes) and no attribute block.
        off += 6*4;  // Skip over 6 words of endTag data
        String name = compXmlString(xml, sitOff, stOff, nameSi);
        prtIndent(indent ,"linh</"+ indent + name+">");
      } else if (tag0 == endDocTag) {  // END OF XML DOC TAG
        break;
      } else {
        // Any other chunk type ends the walk, as endDocTag does.
        break;
      }
    } // end of while loop scanning tags and attributes of XML tree
    Log.e("    end at offset ", String.valueOf(off));
    return listitem;
  } // end of decompressXML

  /**
   * Tool Method for decompressXML
   * Gets the content of a string block of a Compressed XML file
   */
  public String compXmlString ( byte[] xml, int sitOff,int stOff, int strInd ) {
    // Index -1 (FFFFFFFF) means "no string", so null comes back.
    if (strInd < 0) return null;
    // The table entry is relative to stOff; with 10 strings stOff = 0x24 + 40 = 76, so an entry of
    // 8 points at byte 84.
    int strOff = stOff + LEW(xml, sitOff + strInd*4);
    return compXmlStringAt(xml, strOff);
  }

  public void prtIndent(int indent, String str){
    // Indent 3 gives 6 leading spaces, never more than spaces holds.
    Log.e("linhti", spaces.substring(0,Math.min(indent*2, spaces.length())) + str);
  }

  /**
   * Another Tool Method for decompressXML
   * Reads a length-prefixed UTF-16 string, keeping only the low byte of each char.
   */
  public  String compXmlStringAt(byte[] arr, int strOff) {
    // Little-endian 16-bit count of UTF-16 units; bytes 05 00 mean 5 chars, taken from strOff+2,
    // +4, ... +10. Only the low byte of each char is kept.
    int strLen = arr[strOff+1]<<8&0xff00 | arr[strOff]&0xff;
    byte[] chars = new byte[strLen];
    for (int ii=0; ii<strLen; ii++) {
      chars[ii] = arr[strOff+2+ii*2];
    }
    return new String(chars);  // Hack, just use 8 bit chars
  } // end of compXmlStringAt

  /**
   * A Tool Method for decompressXML
   * Gets a signed 32-bit integer from "off" position of "arr".
   */
  public int LEW(byte[] arr, int off) {
    // Masks stop sign extension of each byte, so FF FF FF FF gives -1 and 02 01 10 00 gives
    // 0x00100102.
    return arr[off+3]<<24&0xff000000|arr[off+2]<<16&0xff0000
      |arr[off+1]<<8&0xff00|arr[off]&0xFF;
  }// end of LEW


  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.e("ss", "destroy");
    // Frees the icon pixels; the bitmap must not be drawn after this.
    if (bitmap != null) bitmap.recycle();
  }

  /**
   * Copies every entry of apk into destApk under the same name and contents.
   */
  public void createApk(File apk,String destApk) throws IOException {
    //create apk mới
    ZipFile zipFile = new ZipFile(apk);
    Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destApk)));
    try {
      //Lấy được tất cả object của apk
      byte data[] = new byte[8192];
      while (zipFileEntries.hasMoreElements()) {
        ZipEntry entry = zipFileEntries.nextElement();
        if (entry == null) break;
        Log.e("entry", entry.getName());
        InputStream in = zipFile.getInputStream(entry);
        BufferedInputStream origin = new BufferedInputStream(in, 8192);
        try {
          //Lấy ra nội dung của entry, nội dung của entry được lưu trong biến data
          ZipEntry entryt = new ZipEntry(entry.getName());
          out.putNextEntry(entryt);
          int count;
          while ((count = origin.read(data, 0, 8192)) != -1) {
            out.write(data, 0, count);
          }
          Log.e("entry", entry.getName());
        } finally {
          origin.close();
        }
      }
    } finally {
      // Runs even when a copy fails, so a partly written destApk can remain.
      out.close();
      zipFile.close();
    }
  }

  /**
   * Reads to end of stream and decodes with the platform charset; an IOException is swallowed and
   * the bytes read so far are returned. The input is closed only on success.
   */
  private String readTextFile(InputStream inputStream) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    byte buf[] = new byte[1024];
    int len;
    try {
      while ((len = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, len);
      }
      outputStream.close();
      inputStream.close();
    } catch (IOException e) {

    }
    return outputStream.toString();
  }
}
