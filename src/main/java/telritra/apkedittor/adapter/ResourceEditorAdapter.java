package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import telritra.apkedittor.R;
import telritra.apkedittor.model.Option;

public class ResourceEditorAdapter extends ArrayAdapter<Option> {

    private static final String TAG = ResourceEditorAdapter.class.getSimpleName();
    /**
     * Layout resource inflated for every new row.
     */
    private int id;
    private List<Option> items;
    private Context context;
    private onItemClicklistener onItemClicklistener;
    /**
     * Keys are positions of selected rows, so size() is the selection count; positions are not
     * adjusted when items move.
     */
    private SparseBooleanArray mSelectedItems;
    /**
     * Replaced by the constructor's list, which must hold one entry per item because getView reads
     * checkstate.get(position) for every row.
     */
    private ArrayList<Boolean> checkstate = new ArrayList<>();
    /**
     * Paths are added when a row is selected and kept unique, and removed when it is deselected.
     */
    private ArrayList<String> listPathdel = new ArrayList<>();
    /**
     * Archive path, passed as the zip part of each thumbnail URI.
     */
    private String apk;

    /**
     * The checkstate list is kept by reference, so marks written here and the resets in refesh are
     * seen by the caller, and the caller's edits are seen here.
     */
    public ResourceEditorAdapter(Context context, @LayoutRes int resource, List<Option> objects, String ex, ArrayList<Boolean> checkstate) {
        super(context, resource, objects);
        this.context = context;
        this.id = resource;
        this.items = objects;
        this.apk = ex;
        this.checkstate = checkstate;
        mSelectedItems = new SparseBooleanArray();
    }

    @Override
    public Option getItem(int i) {
        Log.e(TAG, "" + i);
        return items.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;
        final ViewHoler myHolder;
        // A new row is inflated and its views are cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            myHolder = new ViewHoler();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);

            myHolder.image = (ImageView) v.findViewById(R.id.imgview);
            myHolder.nameText = (TextView) v.findViewById(R.id.tvname);
            myHolder.sizeText = (TextView) v.findViewById(R.id.tvsize);
            myHolder.checkBox = (CheckBox) v.findViewById(R.id.check_box);
            myHolder.rootView = (RelativeLayout) v.findViewById(R.id.root_view_tag);
            v.setTag(myHolder);
        } else {
            v = convertView;
            myHolder = (ViewHoler) v.getTag();
        }
        // Listeners are attached again on every bind because each one captures this bind's
        // position and item.
        final Option o = items.get(position);
        if (o != null) {
            if (myHolder.nameText != null) {
                myHolder.nameText.setText(o.getName());
            }
            if (myHolder.sizeText != null) {
                myHolder.sizeText.setText(o.getData());
            }

            // Folders are tested first; the parent-directory row is recognised by its data text
            // and shows "..", its path and no checkbox, so it cannot be selected from its own box.
            if (o.isFolder()) {
                myHolder.image.setImageResource(R.drawable.folder);
                myHolder.checkBox.setVisibility(View.VISIBLE);
            } else if (o.getData().equals(context.getString(R.string.parentDirectory))) {
                myHolder.image.setImageResource(R.drawable.back32);
                myHolder.nameText.setText("..");
                myHolder.sizeText.setText(o.getPath());
                myHolder.checkBox.setVisibility(View.GONE);
            } else {
                myHolder.checkBox.setVisibility(View.VISIBLE);
                // Lower-cased first so that, for example, "ICON.PNG" still matches ".png".
                final String name = o.getName().toLowerCase();
                if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                    myHolder.image.setImageResource(R.drawable.xls);
                } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
                    myHolder.image.setImageResource(R.drawable.doc);
                } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
                    myHolder.image.setImageResource(R.drawable.ppt);
                } else if (name.endsWith(".pdf")) {
                    myHolder.image.setImageResource(R.drawable.pdf);
                } else if (name.endsWith(".apk")) {
                    myHolder.image.setImageResource(R.drawable.android32);
                } else if (name.endsWith(".txt")) {
                    myHolder.image.setImageResource(R.drawable.txt32);
                } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    // Only JPEG and PNG entries get a real thumbnail; every other suffix gets a
                    // fixed icon, and unknown ones get the blank page.
                    displayImage(myHolder.image, o.getPath(), apk);
                } else if (name.endsWith(".png")) {
                    displayImage(myHolder.image, o.getPath(), apk);
                } else if (name.endsWith(".zip")) {
                    myHolder.image.setImageResource(R.drawable.zip32);
                } else if (name.endsWith(".rtf")) {
                    myHolder.image.setImageResource(R.drawable.rtf32);
                } else if (name.endsWith(".gif")) {
                   myHolder.image.setImageResource(R.drawable.gif32);
                } else {
                    myHolder.image.setImageResource(R.drawable.whitepage32);
                }
            }

            // Clicking the box flips the position in mSelectedItems and reports the new count; the
            // box's own checked mark is written to checkstate separately, by the checked-change
            // listener.
            myHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(position);
                    if (onItemClicklistener != null)
                        onItemClicklistener.onCheckClick(getSelectedCount());
                }
            });


            // Row 0 gets no checked-change listener here, and a recycled view loses its old one.
            if (position == 0) {
                myHolder.checkBox.setOnCheckedChangeListener(null);
            } else {
                // Writes the new mark into checkstate and redraws the list, so recycled rows show
                // the right state.
                myHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        Log.e(TAG, "pos: " + position);
                        checkstate.set(position, b);
                        Log.e(TAG, position + "");
                        notifyDataSetChanged();
                    }
                });
            }
            // With nothing selected, the back row asks for navigation up and any other row is
            // opened. Once at least one row is selected, tapping a non-back row toggles it
            // instead, and the back row does nothing. For example, with two rows selected, tapping
            // a file makes three and does not open it.
            myHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.get(position).isBack() && !isCheck()) {
                        if (onItemClicklistener != null) {
                            onItemClicklistener.onBackPress(items, position);
                        }
                    } else if (isCheck() && !o.isBack()) {
                        toggleSelection(position);
                        // setChecked also fires the checked-change listener on rows other than 0,
                        // which writes the same value into checkstate.
                        if (myHolder.checkBox.isChecked()) {
                            myHolder.checkBox.setChecked(false);
                            checkstate.set(position, false);
                        } else {
                            myHolder.checkBox.setChecked(true);
                            checkstate.set(position, true);
                        }
                    } else if (!o.isBack()) {
                        if(onItemClicklistener != null)
                            onItemClicklistener.setOnItemClickListener(items, position);
                    }
                }
            });
        }
        // Runs even when the item is null, so checkstate must cover this position.
        myHolder.checkBox.setChecked(checkstate.get(position));
        return v;
    }

    /**
     * Cached in each row's tag so views are found once per inflated row.
     */
    private static class ViewHoler {
        public ImageView image;
        public TextView nameText;
        public TextView sizeText;
        public CheckBox checkBox;
        public RelativeLayout rootView;
    }


    /**
     * Callbacks to the host: opening a row, pressing the parent row, and a new selection count
     * after a checkbox click.
     */
    public interface onItemClicklistener {
        void setOnItemClickListener(List<Option> items, int position);

        void onBackPress(List<Option> items, int position);

        void onCheckClick(int count);
    }


    /**
     * Positions after the removed item shift down, so the position-based selection is cleared and
     * every checkbox mark is reset; listPathdel keeps the paths gathered before.
     */
    @Override
    public void remove(Option object) {
        items.remove(object);
        removeSelection();
        refesh(checkstate);
        notifyDataSetChanged();
    }

    public void setOnItemCickListener(ResourceEditorAdapter.onItemClicklistener onItemCickListener) {
        this.onItemClicklistener = onItemCickListener;
    }

    /**
     * Selection mode lasts while at least one position is in mSelectedItems.
     */
    public boolean isCheck() {
        return getSelectedCount() > 0;
    }

    /**
     * Reads checkstate, not mSelectedItems; for marks [false, true, true] it returns [1, 2].
     */
    public List<Integer> getPosCheck() {
        List<Integer> listpos = new ArrayList<>();
        for (int i = 0; i < checkstate.size(); i++) {
            if (checkstate.get(i)) {
                listpos.add(i);
            }
        }
        return listpos;
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItems.get(position));
    }

    /**
     * Only the position set is replaced; checkstate and listPathdel are left as they are.
     */
    public void removeSelection() {
        mSelectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Selecting adds the path once; deselecting removes one copy of it. Each call redraws the
     * list.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItems.put(position, value);
            String path = items.get(position).getPath();
            if (!listPathdel.contains(path)) {
                listPathdel.add(path);
            }
        } else {
            mSelectedItems.delete(position);
            listPathdel.remove(items.get(position).getPath());
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItems.size();
    }

    /**
     * Returns the live array, so later toggles are visible through it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItems;
    }

    /**
     * Clears every mark in place and keeps the list's size; null or empty lists are left alone.
     */
    private void refesh(List<Boolean> checkSate) {
        if (checkSate != null && checkSate.size() > 0) {
            for (int i = 0; i < checkSate.size(); i++) {
                checkSate.set(i, false);
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getPathDelete() {
        return listPathdel;
    }

    private void displayImage(ImageView imageView, String path, String zipPath) {
        if (!ImageLoader.getInstance().isInited()) {
            File cacheDir = StorageUtils.getCacheDirectory(context);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false)
                    .cacheInMemory(true).build();
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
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
                    .imageDownloader(new BaseImageDownloaderZip(context))
                    .imageDecoder(new BaseImageDecoder(false))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .defaultDisplayImageOptions(displayImageOptions)
                    .build();


            ImageLoader.getInstance().init(config);
        }
        // "zip://<entry path>;<archive path>", resolved by BaseImageDownloaderZip
        String url = "zip://" + path + ";" + zipPath;
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    private class BaseImageDownloaderZip extends BaseImageDownloader {

        public BaseImageDownloaderZip(final Context context) {
            super(context);
        }

        @Override
        public InputStream getStream(final String imageUri, final Object extra) throws IOException {
            final String url;
            final InputStream inputStream;
            if (imageUri.contains("zip://")) {
                url = imageUri.substring(imageUri.indexOf("zip://") + 6);
                final String[] paths = url.split(";");
                String path = paths[0];
                String zipPath = paths[1];
                // A new ZipFile is opened for each image request and stays open until the loader
                // closes the returned stream.
                final ZipFile zipFile = new ZipFile(zipPath);
                // getEntry returns null when the archive has no such entry. Closing the entry
                // stream also closes the archive.
                inputStream = new FilterInputStream(zipFile.getInputStream(zipFile.getEntry(path))) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        zipFile.close();
                    }
                };
            } else {
                inputStream = super.getStream(imageUri, extra);
            }

            return inputStream;
        }
    }
}
