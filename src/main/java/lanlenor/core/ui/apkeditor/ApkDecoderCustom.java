/*
 * Splits one apktool decode into separate public steps that share one APK, one output folder and,
 * when resources are decoded, one resource table. The constructor's two modes decide, step by
 * step, whether resources and dex are decoded or copied as they are. Steps that need resources go
 * through getResTable, which loads the main package and the framework under the object lock, so
 * concurrent steps block until the first load ends and then share the same table. Steps do no
 * reporting; callers report through the public handler.
 */
package lanlenor.core.ui.apkeditor;

import android.os.Looper;
import android.util.Log;

import brut.androlib.Androlib;
import brut.androlib.AndrolibException;
import brut.androlib.ApkDecoder;
import brut.androlib.meta.MetaInfo;
import brut.androlib.meta.PackageInfo;
import brut.androlib.meta.UsesFramework;
import brut.androlib.options.BuildOptions;
import brut.androlib.res.AndrolibResources;
import brut.androlib.res.data.ResPackage;
import brut.androlib.res.data.ResResSpec;
import brut.androlib.res.data.ResResource;
import brut.androlib.res.data.ResTable;
import brut.androlib.res.data.ResValuesFile;
import brut.androlib.res.decoder.AXmlResourceParser;
import brut.androlib.res.decoder.ResFileDecoder;
import brut.androlib.res.util.ExtMXSerializer;
import brut.androlib.res.xml.ResValuesXmlSerializable;
import brut.directory.Directory;
import brut.directory.DirectoryException;
import brut.directory.ExtFile;
import brut.directory.FileDirectory;
import brut.util.Duo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One decode of one APK into one work folder, split into steps that MyRunable tasks run two at a
 * time. Each step opens its own ExtFile and writes only its own part of the folder. The resource
 * table they share is loaded once, with the framework package, before any step reads it.
 */
public class ApkDecoderCustom {
    private static final String TAG = ApkDecoderCustom.class.getSimpleName();
    /**
     * Top-level names apktool treats as parts of an APK; anything else is an unknown file.
     */
    private static final List<String> APK_STANDARD_NAMES = Arrays.asList("classes.dex", "AndroidManifest.xml",
            "resources.arsc", "res", "r", "R", "lib", "libs", "assets", "META-INF", "kotlin");

    public MyHandler handler;
    private File fileApk;
    private File outDir;
    /**
     * Only ApkDecoder.DECODE_SOURCES_SMALI disassembles; any other value copies the dex files.
     */
    private short decodeSources;
    /**
     * Only ApkDecoder.DECODE_RESOURCES_FULL decodes; any other value copies.
     */
    private short decodeResources;
    private Androlib androlib;
    private AndrolibResources androlibResources;
    /**
     * Null until getResTable first succeeds; read and written only inside that synchronized
     * method.
     */
    private ResTable resTable;

    public interface OnListenerDecoder {
        void onStart(TaskDecodeName taskDecodeName);

        void onSuccess(TaskDecodeName taskDecodeName);

        void onError(TaskDecodeName taskDecodeName, String msg);

        void onFinish();
    }

    /**
     * decodeSources is ApkDecoder.DECODE_SOURCES_SMALI or _NONE (dex copied), decodeResources
     * ApkDecoder.DECODE_RESOURCES_FULL or _NONE (resources.arsc, res and the manifest copied).
     */
    public ApkDecoderCustom(File fileApk, File outDir, String frameworkFolder, short decodeSources, short decodeResources) {
        this.fileApk = fileApk;
        this.outDir = outDir;
        this.decodeSources = decodeSources;
        this.decodeResources = decodeResources;
        // One BuildOptions shared by Androlib and AndrolibResources, so both read the framework
        // folder from it.
        BuildOptions buildOptions = new BuildOptions();
        buildOptions.frameworkFolderLocation = frameworkFolder;
        androlib = new Androlib(buildOptions);
        androlibResources = new AndrolibResources();
        androlibResources.buildOptions = buildOptions;
        handler = new MyHandler(Looper.getMainLooper());
    }

    /**
     * ResTable.getPackage loads a framework package lazily into a plain map, so the table and the
     * framework are both loaded here, once, under this lock.
     */
    private synchronized ResTable getResTable() throws AndrolibException {
        if (resTable == null) {
            ResTable table = new ResTable(androlibResources);
            ExtFile apk = new ExtFile(fileApk);
            try {
                // The APK is closed as soon as loadMainPkg returns or throws.
                androlibResources.loadMainPkg(table, apk);
            } finally {
                close(apk);
            }
            // 1 is the package id of the Android framework (0x01).
            table.getPackage(1);
            // Assigned only after both loads finish, so a failure leaves resTable null and the
            // next caller tries again.
            resTable = table;
        }
        return resTable;
    }

    private boolean isDecodeResources() {
        return decodeResources == ApkDecoder.DECODE_RESOURCES_FULL;
    }

    /**
     * With full resources the binary manifest is decoded against the table; otherwise it is copied
     * as it is.
     */
    public void decodeManifrest() throws AndrolibException, IOException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            if (isDecodeResources()) {
                androlibResources.decodeManifestWithResources(getResTable(), apk, outDir);
            } else {
                androlib.decodeManifestRaw(apk, outDir);
            }
        } finally {
            // Closed directly rather than through close, so a close failure surfaces as this
            // method's IOException instead of only a log line.
            apk.close();
        }
    }

    /**
     * Writes apktool.yml and the original files. The manifest step runs this after the manifest,
     * which fills the table's sdk and version info; unknown files and uncompressed names are read
     * from the APK here, since the steps that copy them may not have run yet.
     */
    public void decodeOther() throws AndrolibException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            MetaInfo meta = new MetaInfo();
            meta.version = Androlib.getVersion();
            meta.apkFileName = fileApk.getName();
            if (isDecodeResources()) {
                ResTable table = getResTable();
                meta.isFrameworkApk = androlib.isFrameworkApk(table);
                List<Integer> ids = new ArrayList<>();
                // Framework package ids the table loaded, such as [1] once getResTable has fetched
                // package 1.
                for (ResPackage pkg : table.listFramePackages()) {
                    ids.add(pkg.getId());
                }
                meta.usesFramework = new UsesFramework();
                meta.usesFramework.ids = ids;
                meta.sdkInfo = table.getSdkInfo();
                // packageInfo is set only when the table knows the original package; the renamed
                // name is stored only if it differs ignoring case, e.g. original com.a and renamed
                // com.b gives renameManifestPackage com.b.
                if (table.getPackageOriginal() != null) {
                    meta.packageInfo = new PackageInfo();
                    if (!table.getPackageOriginal().equalsIgnoreCase(table.getPackageRenamed())) {
                        meta.packageInfo.renameManifestPackage = table.getPackageRenamed();
                    }
                    // Stored as decimal text, e.g. 127 for package id 0x7f.
                    meta.packageInfo.forcedPackageId = String.valueOf(table.getPackageId());
                }
                meta.versionInfo = table.getVersionInfo();
                meta.sharedLibrary = table.getSharedLibrary();
                meta.sparseResources = table.getSparseResources();
            }
            Directory directory = apk.getDirectory();
            Map<String, String> unknownFiles = new LinkedHashMap<>();
            for (String file : directory.getFiles(true)) {
                // First path segment: res/layout/a.xml gives res, so everything under a standard
                // top folder is known; a name with no slash is its own top.
                String top = file.contains("/") ? file.substring(0, file.indexOf('/')) : file;
                // Dex files outside the list, such as classes2.dex, also count as known.
                if (!APK_STANDARD_NAMES.contains(top) && !file.endsWith(".dex")) {
                    // Maps each unknown path to its zip compression level as text.
                    unknownFiles.put(file, String.valueOf(directory.getCompressionLevel(file)));
                }
            }
            meta.unknownFiles = unknownFiles;
            List<String> doNotCompress = new ArrayList<>();
            androlib.recordUncompressedFiles(apk, doNotCompress);
            // doNotCompress stays unset when no entry is stored uncompressed.
            if (!doNotCompress.isEmpty()) {
                meta.doNotCompress = doNotCompress;
            }
            androlib.writeOriginalFiles(apk, outDir);
            // Written last, once meta holds everything gathered above.
            androlib.writeMetaFile(outDir, meta);
        } catch (DirectoryException e) {
            throw new AndrolibException(e);
        } finally {
            close(apk);
        }
    }

    /**
     * All of res: decoded with the table, or resources.arsc and res copied as they are.
     */
    public void decodeResouce() throws AndrolibException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            if (isDecodeResources()) {
                androlibResources.decode(getResTable(), apk, outDir);
            } else {
                apk.getDirectory().copyToDir(outDir, new String[]{"resources.arsc", "res"});
            }
        } catch (DirectoryException e) {
            throw new AndrolibException(e);
        } finally {
            close(apk);
        }
    }

    /**
     * Each classes*.dex at the top of the APK, to smali_* folders or copied as it is.
     */
    public void decodeSource() throws AndrolibException, DirectoryException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            // getFiles(false) lists only top-level entries, so only dex files at the root are
            // handled.
            for (String file : apk.getDirectory().getFiles(false)) {
                if (file.startsWith("classes") && file.endsWith(".dex")) {
                    if (decodeSources == ApkDecoder.DECODE_SOURCES_SMALI) {
                        // Each dex gets its own folder, e.g. classes.dex to smali and classes2.dex
                        // to smali_classes2.
                        androlib.decodeSourcesSmali(fileApk, outDir, file, false, 0);
                    } else {
                        androlib.decodeSourcesRaw(apk, outDir, file);
                    }
                }
            }
        } finally {
            close(apk);
        }
    }

    public void decodeRawFile() throws AndrolibException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            // Raw folders such as assets are always copied in full, whatever the two modes.
            androlib.decodeRawFiles(apk, outDir, ApkDecoder.DECODE_ASSETS_FULL);
        } finally {
            close(apk);
        }
    }

    public void decodeUnknow() throws AndrolibException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            // decodeOther records these entries' compression levels separately, reading the APK
            // itself.
            androlib.decodeUnknownFiles(apk, outDir);
        } finally {
            close(apk);
        }
    }

    /**
     * The file resources (drawables, layouts, raw...), without the values XMLs.
     */
    public void decodeOnlyResouce() throws AndrolibException {
        ExtFile apk = new ExtFile(fileApk);
        try {
            // m1 decodes each file; m2 is the XML parser it uses, which collects errors instead of
            // throwing them.
            Duo<ResFileDecoder, AXmlResourceParser> duo = androlibResources.getResFileDecoder();
            Directory inApk = apk.getDirectory();
            // Resources may sit under r instead of res; output always goes to res.
            Directory in = inApk.containsDir("res") ? inApk.getDir("res") : inApk.getDir("r");
            Directory out = new FileDirectory(makeDir(new File(outDir, "res")));
            for (ResPackage pkg : getResTable().listMainPackages()) {
                // The attribute decoder must know the current package before that package's files
                // decode, so references resolve against it.
                duo.m2.getAttrDecoder().setCurrentPackage(pkg);
                for (ResResource res : pkg.listFiles()) {
                    duo.m1.decode(res, in, out);
                }
            }
            // Only the first parser error is thrown, after every file has been tried.
            if (duo.m2.getFirstError() != null) {
                throw duo.m2.getFirstError();
            }
        } catch (DirectoryException e) {
            throw new AndrolibException(e);
        } finally {
            close(apk);
        }
    }

    /**
     * Every values XML except values/strings.xml, which decodeOnlyValuesStringDefault writes, so a
     * string edited after that step is not written over.
     */
    public void decodeOnlyValues() throws AndrolibException {
        decodeValues(false);
    }

    public void decodeOnlyValuesStringDefault() throws AndrolibException {
        decodeValues(true);
    }

    private void decodeValues(boolean stringDefault) throws AndrolibException {
        ExtMXSerializer serial = androlibResources.getResXmlSerializer();
        for (ResPackage pkg : getResTable().listMainPackages()) {
            for (ResValuesFile valuesFile : pkg.listValuesFiles()) {
                // true keeps only values/strings.xml, false every other values file;
                // values-fr/strings.xml, for example, is written with false.
                if (valuesFile.getPath().equals("values/strings.xml") == stringDefault) {
                    File file = new File(outDir, "res/" + valuesFile.getPath());
                    // The one serializer is pointed at each new stream in turn, and each stream
                    // closes at the end of its own file.
                    try (OutputStream out = new FileOutputStream(new File(makeDir(file.getParentFile()), file.getName()))) {
                        serial.setOutput(out, null);
                        serial.startDocument(null, null);
                        serial.startTag(null, "resources");
                        for (ResResource res : valuesFile.listResources()) {
                            if (!valuesFile.isSynthesized(res)) {
                                ((ResValuesXmlSerializable) res.getValue()).serializeToResValuesXml(serial, res);
                            }
                        }
                        serial.endTag(null, "resources");
                        serial.newLine();
                        serial.endDocument();
                        serial.flush();
                    } catch (IOException e) {
                        throw new AndrolibException("Could not generate: " + valuesFile.getPath(), e);
                    }
                }
            }
        }
    }

    /**
     * res/values/public.xml: the id of every resource, so a build keeps them.
     */
    public void gengPublicXml() throws AndrolibException {
        ExtMXSerializer serial = androlibResources.getResXmlSerializer();
        for (ResPackage pkg : getResTable().listMainPackages()) {
            File file = new File(makeDir(new File(outDir, "res/values")), "public.xml");
            try (OutputStream out = new FileOutputStream(file)) {
                serial.setOutput(out, null);
                serial.startDocument(null, null);
                serial.startTag(null, "resources");
                for (ResResSpec spec : pkg.listResSpecs()) {
                    serial.startTag(null, "public");
                    serial.attribute(null, "type", spec.getType().getName());
                    serial.attribute(null, "name", spec.getName());
                    // Eight hex digits, e.g. id 2131034112 becomes 0x7f050000.
                    serial.attribute(null, "id", String.format("0x%08x", spec.getId().id));
                    serial.endTag(null, "public");
                }
                serial.endTag(null, "resources");
                serial.endDocument();
                serial.flush();
            } catch (IOException e) {
                throw new AndrolibException("Could not generate public.xml file", e);
            }
        }
    }

    /**
     * mkdirs is false when another step made the folder first, which is fine here.
     */
    private File makeDir(File dir) throws AndrolibException {
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new AndrolibException("Can't create directory: " + dir);
        }
        return dir;
    }

    /**
     * Close failures are only logged, so they never replace a step's own exception or result.
     */
    private void close(ExtFile apk) {
        try {
            apk.close();
        } catch (IOException e) {
            Log.e(TAG, "close:" + e.getMessage());
        }
    }
}
