/*
 * Lists the `string` entries of one strings.xml as name/value rows and saves each edit back to
 * disk. Each row's EditText calls `saveValue` when it loses focus or its Done action fires.
 * `saveValue` updates the XMLFile in `list`, then parses the whole file, replaces the text of the
 * first `string` element whose `name` matches, and serializes the document over the same file.
 * Because `list` is the caller's own list, the in-memory items change together with the file.
 */
package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import telritra.apkedittor.R;
import telritra.apkedittor.model.XMLFile;

/**
 * Rows of one strings.xml: each string's name and its editable value. When a value field loses
 * focus or its Done key is pressed, a changed value is written back to
 * pathFile/res/values/strings.xml, where values is the folder shown (e.g. "values-vi").
 */
public class XMLCodeAdapter extends RecyclerView.Adapter<XMLCodeAdapter.ViewHolder> {

    private static final String TAG = XMLCodeAdapter.class.getSimpleName();
    private Context context;
    /**
     * The initializer is always overwritten by the constructor argument, which may be null.
     * `getItemCount` copes with a null list, but `saveValue` does not.
     */
    private ArrayList<XMLFile> list = new ArrayList<>();
    private String pathFile;
    /**
     * The folder name under res, joined at save time as `pathFile + "/res/" + values +
     * "/strings.xml"`.
     */
    private String values;

    public XMLCodeAdapter(Context context, ArrayList<XMLFile> list, String pathFile, String values) {
        this.context = context;
        this.list = list;
        this.pathFile = pathFile;
        this.values = values;
    }

    @Override
    public XMLCodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_string, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(XMLCodeAdapter.ViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());
        // Binding only sets text. Disk writes come solely from the two listeners set up in the
        // ViewHolder.
        holder.value.setText(list.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Keeps the edit in the row's item and, when it differs from what the item held, writes it
     * into the string of the same name in the file.
     */
    private void saveValue(int position, String value) {
        // A holder whose item was removed, or not yet laid out, reports NO_POSITION (-1). Without
        // this return, `list.get(-1)` would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        XMLFile xmlFile = list.get(position);
        // Pressing Done and then leaving the field fires two saves with the same text. The second
        // one stops here, so the file is written once.
        if (value.equals(xmlFile.getContent())) {
            return;
        }
        // The item is updated before the write. If the write then fails, the item still holds the
        // new text, and saving that same text again stops at the equality check above.
        xmlFile.setContent(value);
        File file = new File(pathFile + "/res/" + values + "/strings.xml");
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList nodeList = doc.getElementsByTagName("string");
            // `getElementsByTagName` matches `string` elements at any depth. Only the first
            // element with the matching name is changed. If none matches, the file is still
            // rewritten from the parsed document.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                if (element.getAttribute("name").equals(xmlFile.getName())) {
                    element.setTextContent(value);
                    break;
                }
            }
            // An identity Transformer serializes the DOM unchanged. UTF-8 output keeps non-ASCII
            // text, such as Vietnamese, intact.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // Opening the stream truncates the file. The `finally` block closes it even when
            // `transform` throws.
            OutputStream out = new FileOutputStream(file);
            try {
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Parse and write failures are only logged. The row keeps showing the new value.
            Log.e(TAG, "cannot write " + file.getPath() + ": " + e);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private EditText value;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.string_name);
            value = (EditText) itemView.findViewById(R.id.string_value);
            value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        // `getAdapterPosition` is read at the time of the event, so the save goes
                        // to the row's current item even after items moved.
                        saveValue(getAdapterPosition(), value.getText().toString());
                    }
                }
            });
            value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveValue(getAdapterPosition(), value.getText().toString());
                    }
                    // Returning false leaves the action unconsumed, so the keyboard's own Done
                    // handling still runs.
                    return false;
                }
            });
        }
    }
}
