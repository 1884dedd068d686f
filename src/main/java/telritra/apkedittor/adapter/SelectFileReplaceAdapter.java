package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import telritra.apkedittor.R;
import telritra.apkedittor.model.Option;

public class SelectFileReplaceAdapter extends RecyclerView.Adapter<SelectFileReplaceAdapter.ViewHolder> {


    private Context context;
    private ArrayList<Option> list = new ArrayList<>();
    /**
     * Extension with its leading dot, compared exactly and case-sensitively, such as ".png";
     * ".PNG" would fall through to the blank-page icon.
     */
    private String ex;
    /**
     * Holds only the most recently inflated row.
     */
    private View view;
    private onItemClickListener onItemClickListener;

    /**
     * The list is kept by reference, replacing the empty one from the field, and may be null;
     * getItemCount then reports no rows.
     */
    public SelectFileReplaceAdapter(Context context, ArrayList<Option> list, String ex) {
        this.context = context;
        this.list = list;
        this.ex = ex;
    }

    @Override
    public SelectFileReplaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but not attached, because RecyclerView
        // adds the row itself.
        view = LayoutInflater.from(context).inflate(R.layout.file_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectFileReplaceAdapter.ViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getName());
        holder.path.setText(list.get(position).getPath());
        // The branch depends only on ex, so every row gets the same kind of icon whatever its own
        // name is.
        if (ex.equals(".png") || ex.equals(".jpeg") || ex.equals(".jpg")) {
            displayImage(holder.image, list.get(position).getPath());
        } else if (ex.equals(".xls") || ex.equals(".xlsx")) {
            holder.image.setImageResource(R.drawable.xls);
        } else if (ex.equals(".doc") || ex.equals(".docx")) {
            holder.image.setImageResource(R.drawable.doc);
        } else if (ex.equals(".ppt") || ex.equals(".pptx")) {
            holder.image.setImageResource(R.drawable.ppt);
        } else if (ex.equals(".pdf")) {
            holder.image.setImageResource(R.drawable.pdf);
        } else if (ex.equals(".apk")) {
            holder.image.setImageResource(R.drawable.android32);
        } else if (ex.equals(".txt")) {
            holder.image.setImageResource(R.drawable.txt32);
        } else if (ex.equals(".zip")) {
            holder.image.setImageResource(R.drawable.zip32);
        } else if (ex.equals(".rtf")) {
            holder.image.setImageResource(R.drawable.rtf32);
        } else if (ex.equals(".gif")) {
            holder.image.setImageResource(R.drawable.gif32);
        } else if (ex.equals(".mp4")) {
            // MP4 paths go to the same image loader as pictures.
            displayImage(holder.image, list.get(position).getPath());
        }else {
            holder.image.setImageResource(R.drawable.whitepage32);
        }
        // The click reports the path at the position bound here.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(list.get(position).getPath());
            }
        });
    }

    private void displayImage(ImageView imageView, String pathFile) {
        if (!ImageLoader.getInstance().isInited()) {
            final File cacheDir = StorageUtils.getCacheDirectory(context);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false)
                    .cacheInMemory(true).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(context))
                    .imageDecoder(new BaseImageDecoder(false))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .defaultDisplayImageOptions(displayImageOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        }
        String url = "file://" + pathFile;
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty RecyclerView instead of an exception.
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the full path of the tapped file.
     */
    public interface onItemClickListener {
        void onItemClick(String path);
    }

    /**
     * Holds the image, name, path and clickable root of one file_view row, found once when the row
     * is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView path;
        private RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img1);
            name = (TextView) itemView.findViewById(R.id.TextView01);
            path = (TextView) itemView.findViewById(R.id.TextView02);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.root_view_select);
        }
    }
}
