/*
 * Backs the folder list of a picker from the caller's list of Option entries, not a copy. The back
 * entry is drawn as ".." with its path; the rest get a folder or page icon with their data text. A
 * single listener set by the host gets taps and long presses, and addFolder inserts into the same
 * list the host passed in.
 */
package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import telritra.apkedittor.R;
import telritra.apkedittor.model.Option;

/**
 * Folder browser of the full editor's save and replace dialog. Row 0 is the way up. A tap reports
 * the row and its path, a long press on any row asks for a new folder, which addFolder then shows.
 */
public class FullEditorResourcesReplaceAdapter extends RecyclerView.Adapter<FullEditorResourcesReplaceAdapter.ViewHolder> {

    private Context context;
    private List<Option> list;
    private onItemClickListener onItemClickListener;

    public FullEditorResourcesReplaceAdapter(Context context, List<Option> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public FullEditorResourcesReplaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FullEditorResourcesReplaceAdapter.ViewHolder holder, int position) {
        Option o = list.get(position);
        // The back row shows getPath, the others getData, in the same second line.
        if (o.isBack()) {
            holder.image.setImageResource(R.drawable.back32);
            holder.name.setText("..");
            holder.path.setText(o.getPath());
        } else {
            // Anything that is not a folder gets the page icon.
            holder.image.setImageResource(o.isFolder() ? R.drawable.folder : R.drawable.whitepage32);
            holder.name.setText(o.getName());
            holder.path.setText(o.getData());
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Shows a newly made folder just below the way-up row.
     */
    public void addFolder(Option option) {
        // For [back, A, B] pos is 1, giving [back, new, A, B]; an empty list or one with no back
        // row inserts at 0.
        int pos = list.size() > 0 && list.get(0).isBack() ? 1 : 0;
        list.add(pos, option);
        // An item-level notify animates the insert and leaves the other rows bound.
        notifyItemInserted(pos);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        /**
         * path is the tapped option's getPath, for the back row as for the others.
         */
        void onItemClick(Option o, String path);

        void onLongClickItem();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView path;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img1);
            name = (TextView) itemView.findViewById(R.id.TextView01);
            path = (TextView) itemView.findViewById(R.id.TextView02);
            // Listeners read the position at event time, so rows shifted by addFolder report the
            // item they now show.
            View rootView = itemView.findViewById(R.id.root_view_select);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // NO_POSITION comes while the row is being removed or rebound; such taps are
                    // dropped.
                    if (onItemClickListener != null && pos != RecyclerView.NO_POSITION)
                        onItemClickListener.onItemClick(list.get(pos), list.get(pos).getPath());
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemClickListener != null)
                        onItemClickListener.onLongClickItem();
                    // Returns true in every case, so a long press never also fires the click.
                    return true;
                }
            });
        }
    }
}
