/*
 * Turns an edited work folder into an installable APK. buildAndSignApk fixes both output paths on
 * the calling thread, and a worker thread then runs apktool and the signer in that order. The
 * listener sees onStart, then progress 10, 60 and 100 and onSuccess, or onError if a caught
 * exception stops the work. fileApkSigned is assigned before the thread starts, so
 * getFileApkSigned already names the target while the work runs.
 */
package lanlenor.core.ui.apkeditor;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.apksig.ApkSigner;
import com.android.apksig.apk.ApkFormatException;

import brut.androlib.Androlib;
import brut.androlib.options.BuildOptions;
import brut.common.BrutException;
import brut.directory.ExtFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Builds a decoded work folder back into an APK with apktool (into apkmodify/distbuild), then
 * signs it (v1 and v2) with the key in the app's assets into apkmodify/distbuildSigned. The work
 * runs on its own thread; the listener, if set, hears from that thread.
 */
public class ApkBuildHelper {
    private static final String TAG = ApkBuildHelper.class.getSimpleName();
    /**
     * The system property naming the aapt apktool builds with; apktool's own are x86 binaries.
     */
    private static final String PROPERTY_AAPT = "apkeditor.aapt";
    /**
     * Asset name of the PKCS12 store that signApk loads; KEY_ALIAS and KEY_PASSWORD open both the
     * store and the key in it.
     */
    private static final String KEY_STORE = "apkeditor.p12";
    private static final String KEY_ALIAS = "apkeditor";
    private static final String KEY_PASSWORD = "android";
    private Context context;
    private File fileBuild;
    /**
     * Null until the first buildAndSignApk call, then replaced on every call.
     */
    private File fileApkSigned;
    private String pkgNameInputApk;
    /**
     * May be null; every callback site checks it before calling.
     */
    private OnListenApkBuilder onListenApkBuilder;

    public interface OnListenApkBuilder {
        void onStart();

        /**
         * msg is a whole-number percent.
         */
        void onProcess(String msg);

        void onSuccess();

        /**
         * msg is "error:" followed by the exception's message, which may itself be null.
         */
        void onError(String msg);
    }

    /**
     * fileBuild is only read later, when the worker thread runs the apktool build.
     */
    public ApkBuildHelper(Context context, File fileBuild) {
        this.context = context;
        this.fileBuild = fileBuild;
    }

    /**
     * The folder signed APKs are written to, and MyApkActivity lists.
     */
    public static File getDirSigned() {
        return new File(Environment.getExternalStorageDirectory(), "apkmodify/distbuildSigned");
    }

    public void setPkgNameInputApk(String pkgNameInputApk) {
        this.pkgNameInputApk = pkgNameInputApk;
    }

    public void setOnListenApkBuilder(OnListenApkBuilder onListenApkBuilder) {
        this.onListenApkBuilder = onListenApkBuilder;
    }

    public File getFileApkSigned() {
        return fileApkSigned;
    }

    /**
     * The APK is named after the input package, or after the work folder when none is set.
     */
    public void buildAndSignApk() {
        // With package com.example.app the name is com.example.app.apk; with null or "" and a work
        // folder named out it is out.apk. The unsigned and signed files share this name, so repeat
        // builds of one package target the same two paths.
        String name = (pkgNameInputApk == null || pkgNameInputApk.isEmpty() ? fileBuild.getName() : pkgNameInputApk) + ".apk";
        final File fileApk = new File(Environment.getExternalStorageDirectory(), "apkmodify/distbuild/" + name);
        fileApkSigned = new File(getDirSigned(), name);
        // The build and signing run off the calling thread, so this method returns at once.
        new Thread() {
            public void run() {
                buildAndSign(fileApk);
            }
        }.start();
    }

    /**
     * Only the four caught exception types end in onError; any other runtime exception ends the
     * thread with no callback after onStart.
     */
    private void buildAndSign(File fileApk) {
        if (onListenApkBuilder != null) {
            onListenApkBuilder.onStart();
        }
        try {
            BuildOptions buildOptions = new BuildOptions();
            buildOptions.aaptPath = System.getProperty(PROPERTY_AAPT, "");
            buildOptions.useAapt2 = false;
            // forceBuildAll makes apktool rebuild every part instead of reusing earlier build
            // output left in the folder.
            buildOptions.forceBuildAll = true;
            buildOptions.frameworkFolderLocation = new File(context.getFilesDir(), "framework").getPath();
            process("10");
            // The unsigned APK written here is the input signApk reads next.
            new Androlib(buildOptions).build(new ExtFile(fileBuild), fileApk);
            process("60");
            signApk(fileApk, fileApkSigned);
            process("100");
            if (onListenApkBuilder != null) {
                onListenApkBuilder.onSuccess();
            }
        } catch (BrutException | IOException | GeneralSecurityException | ApkFormatException e) {
            e.printStackTrace();
            if (onListenApkBuilder != null) {
                onListenApkBuilder.onError("error:" + e.getMessage());
            }
        }
    }

    /**
     * Logs and forwards the percent; it is only called from the worker thread.
     */
    private void process(String percent) {
        Log.d(TAG, "build:" + percent);
        if (onListenApkBuilder != null) {
            onListenApkBuilder.onProcess(percent);
        }
    }

    private void signApk(File input, File output) throws IOException, GeneralSecurityException, ApkFormatException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = context.getAssets().open(KEY_STORE);
        try {
            keyStore.load(in, KEY_PASSWORD.toCharArray());
        } finally {
            // Closed whether or not load throws.
            in.close();
        }
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, KEY_PASSWORD.toCharArray());
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate(KEY_ALIAS);
        // CERT is the signer name, which v1 signing uses for the META-INF entry names such as
        // CERT.SF.
        ApkSigner.SignerConfig signerConfig = new ApkSigner.SignerConfig.Builder("CERT", privateKey,
                Collections.singletonList(certificate)).build();
        // The signed folder may not exist yet; mkdirs' result is not checked, so a folder that
        // cannot be made shows up when the signer writes the output.
        output.getParentFile().mkdirs();
        new ApkSigner.Builder(Collections.singletonList(signerConfig))
                .setInputApk(input)
                .setOutputApk(output)
                .setV1SigningEnabled(true)
                .setV2SigningEnabled(true)
                .setV3SigningEnabled(false)
                .build()
                .sign();
    }
}
