/*
 * Binds each list entry to the platform one-line text row. The adapter keeps the caller's list
 * itself, not a copy, so changes the caller makes show after it notifies.
 */
package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import telritra.apkedittor.model.ItemManifest;

/**
 * One row per manifest line: the indented start or end tag text of each item.
 */
public class ContentManifestAdapter extends RecyclerView.Adapter<ContentManifestAdapter.ViewHolder> {

    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, which may be null; getItemCount
     * then reports zero.
     */
    private ArrayList<ItemManifest> list = new ArrayList<>();

    public ContentManifestAdapter(Context context, ArrayList<ItemManifest> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ContentManifestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContentManifestAdapter.ViewHolder holder, int position) {
        holder.content.setText(list.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            // text1 is the one TextView in simple_list_item_1.
            content = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
