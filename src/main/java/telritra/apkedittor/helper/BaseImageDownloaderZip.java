/*
 * Lets the image loader read pictures straight out of an archive. A URI containing the zip scheme
 * is split into an entry path and an archive path, and that entry is streamed from a newly opened
 * ZipFile. Every other URI goes to the stock downloader.
 */
package telritra.apkedittor.helper;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import telritra.apkedittor.ui.fragment.ResoureEditorFragment;

public class BaseImageDownloaderZip extends BaseImageDownloader{
    public BaseImageDownloaderZip(Context context) {
        super(context);
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        String url;
        InputStream inputStream;
        if (imageUri.contains("zip://")) {
                // format: zip://<entry path>;<zip file path>
                url= imageUri.substring(imageUri.indexOf("zip://") + 6);
                Log.d(ResoureEditorFragment.TAG, "url zip decode:"+ url);
                String[]result=url.split(";");
                String pathZip=result[0];
                String fileZip=result[1];
                final ZipFile zipFile = new ZipFile(fileZip);
                ZipEntry entry = zipFile.getEntry(pathZip);
                // Closing the entry stream also closes the archive.
                InputStream of=new FilterInputStream(zipFile.getInputStream(entry)) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        zipFile.close();
                    }
                };
                return of;
            }
        else {
            return super.getStream(imageUri, extra);
        }
    }
}
