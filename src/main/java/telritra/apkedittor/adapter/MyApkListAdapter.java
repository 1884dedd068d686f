/*
 * Feeds a RecyclerView one row per built APK, taking entry `position` from each of the three
 * caller-supplied lists. The row count comes from the name list alone, so the icon and size-time
 * lists must be at least as long, or `get` throws while binding.
 */
package telritra.apkedittor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import telritra.apkedittor.R;

/**
 * Rows of built APKs: icon, file name and "size | time". The three lists are read in step, so
 * index i of each describes the same file.
 */
public class MyApkListAdapter extends RecyclerView.Adapter<MyApkListAdapter.ViewHolder> {

    private Context context;
    /**
     * Stored as passed in, not copied, so the adapter shows whatever the caller's lists hold when
     * rows are bound.
     */
    private ArrayList<String> listNames;
    private ArrayList<Drawable> icons;
    private ArrayList<String> sizeTimes;

    public MyApkListAdapter(Context context, ArrayList<String> listNames, ArrayList<Drawable> icons, ArrayList<String> sizeTimes) {
        this.context = context;
        this.listNames = listNames;
        this.icons = icons;
        this.sizeTimes = sizeTimes;
    }

    @Override
    public MyApkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `attachToRoot` is false because RecyclerView adds the row itself. `parent` is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.file_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyApkListAdapter.ViewHolder holder, int position) {
        holder.icon.setImageDrawable(icons.get(position));
        holder.name.setText(listNames.get(position));
        holder.sizeTime.setText(sizeTimes.get(position));
    }

    @Override
    public int getItemCount() {
        // A null name list gives an empty listing rather than a NullPointerException. The other
        // two lists are never checked here.
        return listNames != null ? listNames.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView sizeTime;

        public ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so binding a recycled row only sets values.
            icon = (ImageView) itemView.findViewById(R.id.img1);
            name = (TextView) itemView.findViewById(R.id.TextView01);
            sizeTime = (TextView) itemView.findViewById(R.id.TextView02);
        }
    }
}
