package telritra.apkedittor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands an APK to the system installer and asks the system to remove a package.
 */
public class ApkUtils {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * From API 24 a file:// Uri leaving the app is refused, so the file goes out through the
     * app's FileProvider (authority "<package>.fileprovider", see res/xml/file_paths.xml) with
     * read permission granted to the installer.
     */
    public static void inStall(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, APK_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
        }
        activity.startActivity(intent);
    }

    public static void unInstall(Activity activity, String pakage) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pakage));
        activity.startActivity(intent);
    }
}
