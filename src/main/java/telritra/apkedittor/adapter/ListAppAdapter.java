/*
 * Binds AppItem rows into the shared file_view layout, using its image and two text views for
 * icon, app name and package name. Tap positions refer to the list most recently set, the
 * constructor's or updateList's, so the host must index that same list.
 */
package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import telritra.apkedittor.R;
import telritra.apkedittor.model.AppItem;

/**
 * Rows of installed apps: icon, name and package. A tap reports the row's position in the list
 * now shown, which updateList replaces.
 */
public class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.ViewHolder> {

    private Context context;
    /**
     * Replaced by the constructor's argument, not copied; a null list shows no rows.
     */
    private ArrayList<AppItem> list = new ArrayList<>();
    private OnClickItem onClickItem;

    public ListAppAdapter(Context context, ArrayList<AppItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ListAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListAppAdapter.ViewHolder holder, int position) {
        AppItem appItem = list.get(position);
        holder.icon.setImageDrawable(appItem.getIcon());
        holder.name.setText(appItem.getNameApp());
        holder.pakage.setText(appItem.getNamePakage());
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnClickListener(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    /**
     * Shows the given list (the search result) in place of the current one.
     */
    public void updateList(ArrayList<AppItem> list) {
        // Only the reference changes; the full notify rebinds every row, since old and new lists
        // are not compared.
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnClickItem {
        void OnItemClickListener(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView pakage;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img1);
            name = (TextView) itemView.findViewById(R.id.TextView01);
            pakage = (TextView) itemView.findViewById(R.id.TextView02);
            View rootView = itemView.findViewById(R.id.root_view_select);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // NO_POSITION is -1 while a row is mid-change, so those taps are dropped
                    // rather than passed on.
                    if (onClickItem != null && pos != RecyclerView.NO_POSITION)
                        onClickItem.OnItemClickListener(pos);
                }
            });
        }
    }
}
