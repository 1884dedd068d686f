package telritra.apkedittor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import telritra.apkedittor.R;
import telritra.apkedittor.model.Option;

/**
 * Array adapter for the entries of one apk; it also keeps the replacement choices made through its
 * rows.
 */
public class ResourceArrayAdapter extends ArrayAdapter<Option> {
    private static final String TAG = ResourceArrayAdapter.class.getSimpleName();
    /**
     * Set on each edit click and passed to fillFile and the picker adapter, so it always holds the
     * extension of the row clicked most recently.
     */
    private String extension;
    /**
     * Maps an archive entry name to the storage path chosen to replace it; choosing again for the
     * same entry overwrites the earlier path.
     */
    private HashMap<String, String> listReplace = new HashMap<>();
    private Context context;
    /**
     * Layout resource inflated for each new row in getView.
     */
    private int id;
    private List<Option> items;
    private String apk;
    /**
     * May be null; the edit flow checks for null before calling it.
     */
    private DataPassInterface dataPassInterface;

    public ResourceArrayAdapter(Context context, int textViewResourceId,
                                List<Option> objects, String path, DataPassInterface dataPassInterface) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.id = textViewResourceId;
        this.items = objects;
        this.apk = path;
        this.dataPassInterface = dataPassInterface;
    }

    /**
     * Reads from the list given to the constructor, which is also the list backing the superclass.
     */
    public Option getItem(int i) {
        return items.get(i);
    }

    // Shows an image entry stored inside the apk archive
    private void displayImage(ImageView im, String path, String zipPath) {
        // ImageLoader is a process-wide singleton that is configured once. Whichever of
        // displayImage or displayImageFromPath runs first decides its downloader, so this
        // zip-aware one takes effect only if this call does the initialising.
        if (!ImageLoader.getInstance().isInited()) {
            File cacheDir = StorageUtils.getCacheDirectory(context);

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(false)
                    .cacheInMemory(true).build();


            // Both defaultDisplayImageOptions calls run; the second replaces the first, leaving
            // memory-only caching with disk caching off.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(1048576)
                    .memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloaderZip(context))
                    .imageDecoder(new BaseImageDecoder(false))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        String uri = "zip://" + path + ";" + zipPath;
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(uri, im);
    }

    /**
     * Downloader that opens images from inside a zip archive and passes any other URI to the stock
     * downloader.
     */
    private class BaseImageDownloaderZip extends BaseImageDownloader {
        public BaseImageDownloaderZip(Context context) {
            super(context);
        }

        // Resolves "zip://<entry>;<archive>" URIs to the entry's stream
        @Override
        public InputStream getStream(String imageUri, Object extra) throws IOException {
            InputStream inputStream;
            if (imageUri.contains("zip://")) {
                String uri = imageUri.substring(imageUri.indexOf("zip://") + 6);
                Log.d(TAG, "url zip decode:" + uri);
                // strs[0] is read as the entry name and strs[1] as the archive file path, matching
                // the order displayImage builds.
                String[] strs = uri.split(";");
                String fileName = strs[0];
                String key = strs[1];
                // The archive is opened for each image request and stays open until the returned
                // stream is closed.
                final ZipFile zipFile = new ZipFile(key);
                ZipEntry zipEntry = zipFile.getEntry(fileName);
                // Closing the entry stream also closes the archive.
                inputStream = new FilterInputStream(zipFile.getInputStream(zipEntry)) {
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

    /**
     * Reuses the row view and its holder when convertView is given, fills it from the Option at
     * position, and attaches a new edit listener each time.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final MyHolder myHolder;
        // The holder is built only when inflating a new row and then stored as the view's tag for
        // later reuse.
        if (v == null) {
            myHolder = new MyHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
            myHolder.im = (ImageView) v.findViewById(R.id.img1);
            myHolder.t1 = (TextView) v.findViewById(R.id.TextView01);
            myHolder.t2 = (TextView) v.findViewById(R.id.TextView02);
            myHolder.edit = (ImageView) v.findViewById(R.id.editfile);
            myHolder.save = (ImageView) v.findViewById(R.id.savefile);
            v.setTag(myHolder);
        } else {
            myHolder = (MyHolder) v.getTag();
        }

        // A null Option leaves the row as it was inflated or recycled.
        final Option o = items.get(position);
        if (o != null) {
            if (myHolder.t1 != null)
                myHolder.t1.setText(o.getName());
            if (myHolder.t2 != null)
                myHolder.t2.setText(o.getData());
            // Folder rows are checked first, so a folder whose data is "back" still gets the
            // folder icon.
            if (o.isFolder()) {
                myHolder.im.setImageResource(R.drawable.folder);
                myHolder.save.setVisibility(View.GONE);
                myHolder.edit.setVisibility(View.GONE);
            } else if (o.getData().equals("back")) {
                myHolder.im.setImageResource(R.drawable.back32);
                myHolder.t1.setText("..");
                myHolder.t2.setText(o.getPath());
                myHolder.save.setVisibility(View.GONE);
                myHolder.edit.setVisibility(View.GONE);
                Log.e("file", o.getName() + "");
            } else {
                // A recycled folder or back row had these hidden.
                myHolder.save.setVisibility(View.VISIBLE);
                myHolder.edit.setVisibility(View.VISIBLE);
                // Matching is done on the lowercased name, so "ICON.PNG" is treated as ".png".
                String name = o.getName().toLowerCase();
                if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                    myHolder.im.setImageResource(R.drawable.xls);
                } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
                    myHolder.im.setImageResource(R.drawable.doc);
                } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
                    myHolder.im.setImageResource(R.drawable.ppt);
                } else if (name.endsWith(".pdf")) {
                    myHolder.im.setImageResource(R.drawable.pdf);
                } else if (name.endsWith(".apk")) {
                    myHolder.im.setImageResource(R.drawable.android32);
                } else if (name.endsWith(".txt")) {
                    myHolder.im.setImageResource(R.drawable.txt32);
                } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    // Only JPEG and PNG entries get a real thumbnail; they are read from the apk
                    // via the zip URI, with the entry path taken from the Option.
                    displayImage(myHolder.im, o.getPath(), apk);
                } else if (name.endsWith(".png")) {
                    displayImage(myHolder.im, o.getPath(), apk);
                } else if (name.endsWith(".zip")) {
                    myHolder.im.setImageResource(R.drawable.zip32);
                } else if (name.endsWith(".rtf")) {
                    myHolder.im.setImageResource(R.drawable.rtf32);
                } else if (name.endsWith(".gif")) {
                    myHolder.im.setImageResource(R.drawable.gif32);
                } else {
                    myHolder.im.setImageResource(R.drawable.whitepage32);
                }
            }
            final MyHolder finalMyHolder = myHolder;
            // The listener captures this row's Option, so a recycled row is rebound to its current
            // item on every getView.
            myHolder.edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("linh",o.getData());
                    View deleteDialogView = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_edit_simple_file, null);
                    final RecyclerView recycle = (RecyclerView) deleteDialogView.findViewById(R.id.list_edit_file);
                    recycle.setLayoutManager(new LinearLayoutManager(getContext()));
                    Button close = (Button) deleteDialogView.findViewById(R.id.close_dl);
                    final Dialog dialog=new Dialog(getContext(), R.style.DialogSlideAnim);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(R.color.white);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setContentView(deleteDialogView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    String selectedExtension = o.getPath();
                    // This keeps the extension with its dot, e.g. "res/drawable/icon.png" gives
                    // ".png". A path with no dot is kept whole.
                    extension=selectedExtension.substring(Math.max(0, selectedExtension.lastIndexOf(".")));
                    Log.e("string",extension);
                    // Scans all of external storage recursively when the dialog opens, listing
                    // every non-hidden file whose name ends with the clicked entry's extension.
                    SelectFileReplaceAdapter adapter=new SelectFileReplaceAdapter(getContext(),fillFile(new File(Environment.getExternalStorageDirectory().getPath()),extension),extension);
                    recycle.setAdapter(adapter);
                    adapter.setOnItemClickListener(new SelectFileReplaceAdapter.onItemClickListener() {
                        @Override
                        public void onItemClick(String path) {
                            displayImageFromPath(finalMyHolder.im, path);
                            // Keyed by the entry's path inside the archive, which is the name
                            // createApk matches entries against.
                            listReplace.put(o.getPath(),path);
                            dialog.dismiss();
                            if (dataPassInterface != null) {
                                // Passes the adapter's own map, not a copy, so later choices also
                                // show up in the map the receiver holds.
                                dataPassInterface.dataHashMap(listReplace);
                            }
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        return v;
    }
    // Shows an image from a file on storage
    private void displayImageFromPath(ImageView im, String path) {
        if (!ImageLoader.getInstance().isInited()) {
            File cacheDir = StorageUtils.getCacheDirectory(context);

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(false)
                    .cacheInMemory(true).build();


            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(1048576)
                    .memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(context))
                    .imageDecoder(new BaseImageDecoder(false))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        // Builds a local-file URI from the chosen storage path.
        String uri = "file://" + path;
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(uri, im);
    }
    // Recursively collects non-hidden files ending with the given extension
    private ArrayList<Option> fillFile(File f,String extension){
        ArrayList<Option> dir=new ArrayList<>();
        File[] list = f.listFiles();
        if (list == null) {
            return dir;
        }
        for (File ff : list) {
            // Hidden directories are skipped entirely, along with everything inside them.
            if (ff.isDirectory() && !ff.isHidden()) {
                dir.addAll(fillFile(ff,extension));
            } else {
                // Matching is case-sensitive and uses the extension including its dot, so ".png"
                // does not match "A.PNG".
                if (!ff.isHidden() && ff.getName().endsWith(extension)) {
                    dir.add(new Option(ff.getName(), String.valueOf(ff.length()), ff.getPath(), false, false, false));
                }
            }
        }
        // Each recursion level sorts its own list, and the top level sorts the combined result
        // again, using Option's natural ordering.
        Collections.sort(dir);
        return dir;
    }
    /**
     * Caches a row's child views so that a recycled row needs no further findViewById calls.
     */
    private static class MyHolder {
        public ImageView im;
        public TextView t1, t2;
        public ImageView edit, save;
    }

    // Copies the apk into destApk, substituting entries chosen for replacement
    public void createApk(File originalApk, String destApk) throws IOException {
        // Entries are copied in the archive's own order, and each name appears once in the output,
        // as in the source.
        ZipFile zip = new ZipFile(originalApk);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        // Any existing file at destApk is overwritten.
        ZipOutputStream stream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destApk)));
        try {
            byte data[] = new byte[8192];

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A null entry ends the copy early, and the streams are still closed by the outer
                // finally.
                if (entry == null) {
                    break;
                }
                Log.e("entry",entry.getName());
                InputStream fi;
                // A replaced entry takes the picked file's bytes, read from storage, in place of
                // the archive's bytes.
                if (listReplace.containsKey(entry.getName())) {
                    File file = new File(listReplace.get(entry.getName()));
                    fi = new FileInputStream(file);
                } else {
                    fi = zip.getInputStream(entry);
                }
                BufferedInputStream origin = null;
                try {
                    origin = new BufferedInputStream(fi, 8192);
                    // Only the name is carried over, so the new entry uses ZipOutputStream
                    // defaults such as DEFLATED compression and does not keep the source entry's
                    // method, time or extra fields.
                    ZipEntry en = new ZipEntry(entry.getName());
                    stream.putNextEntry(en);
                    int count;
                    // Copies in 8192-byte chunks until the source reports end of stream, writing
                    // only the count actually read.
                    while ((count = origin.read(data, 0, 8192)) != -1) {
                        stream.write(data, 0, count);
                    }
                    Log.e("entry",entry.getName());
                } finally {
                    // Closing the buffered stream also closes the underlying file or archive entry
                    // stream.
                    origin.close();
                }
            }

        } finally {
            // Closing the output stream finishes the last entry and writes the zip central
            // directory, so the output is a complete archive only after this close.
            stream.close();
            zip.close();
        }

    }

    /**
     * Callback that receives the replacement map after each choice in the picker dialog.
     */
    public interface DataPassInterface {

        void dataHashMap(HashMap<String, String> data);
    }
}
