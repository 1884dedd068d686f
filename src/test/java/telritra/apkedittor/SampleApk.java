/*
 * Builds the APK that the tests share, at most once for each state of its sources. The source tree
 * is hashed, and a cached sample.apk for that hash is returned if one exists. Otherwise aapt
 * packages the manifest, res and assets, the smali folder is assembled into classes.dex, and
 * aapt's entries plus the dex are written into a new zip. The finished zip is then moved into the
 * cache. The method is synchronized, so two callers in one JVM never build at the same time.
 */
package telritra.apkedittor;

import brut.androlib.src.SmaliBuilder;
import brut.directory.ExtFile;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The sample APK of the tests, built from src/test/resources/sample with Debian's aapt and smali.
 * Cached under java.io.tmpdir by a hash of its sources, so Robolectric's sandboxes share one build.
 */
public final class SampleApk {

    public static synchronized File get() {
        try {
            // The source root is located through the manifest's classpath copy, so the build reads
            // the sample as it was copied into the test resources.
            Path src = Paths.get(SampleApk.class.getResource("/sample/AndroidManifest.xml").toURI()).getParent();
            List<Path> files;
            try (Stream<Path> walk = Files.walk(src)) {
                // Sorting fixes the file order, so the same sources always give the same digest.
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (Path p : files) {
                // The relative path is hashed along with the contents, so renaming or moving a
                // file also changes the key.
                md.update(src.relativize(p).toString().getBytes("UTF-8"));
                md.update(Files.readAllBytes(p));
            }
            // %040x pads the SHA-1 to 40 hex digits, and the first 12 name the cache folder, for
            // example apkeditor-sample-<12 hex>/sample.apk.
            String key = String.format("%040x", new BigInteger(1, md.digest())).substring(0, 12);
            File apk = new File(System.getProperty("java.io.tmpdir"), "apkeditor-sample-" + key + "/sample.apk");
            if (apk.isFile()) {
                return apk;
            }
            // Building happens in a fresh temp folder, so a partly written build never sits at the
            // cached path.
            File dir = Files.createTempDirectory("apkeditor-sample").toFile();
            File aaptApk = new File(dir, "aapt.apk");
            // The aapt binary and the framework APK can be overridden with the system properties
            // apkeditor.aapt and sample.framework. inheritIO sends aapt's output to the test log.
            Process p = new ProcessBuilder(System.getProperty("apkeditor.aapt", "/usr/bin/aapt"), "package", "-f",
                    "-M", src.resolve("AndroidManifest.xml").toString(), "-S", src.resolve("res").toString(),
                    "-A", src.resolve("assets").toString(), "-I",
                    System.getProperty("sample.framework", "/usr/share/android-framework-res/framework-res.apk"),
                    "-F", aaptApk.getPath()).inheritIO().start();
            // A non-zero exit code stops the build before any dex or zip work is done.
            if (p.waitFor() != 0) {
                throw new IllegalStateException("aapt failed");
            }
            File dex = new File(dir, "classes.dex");
            SmaliBuilder.build(new ExtFile(src.resolve("smali").toFile()), dex, 15);
            File out = new File(dir, "sample.apk");
            try (ZipFile in = new ZipFile(aaptApk); ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
                for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                    // The copy keeps the name, method and time. setCompressedSize(-1) clears the
                    // old compressed size, so ZipOutputStream computes it afresh when it deflates
                    // the entry instead of rejecting a size mismatch.
                    ZipEntry entry = new ZipEntry(e.nextElement());
                    entry.setCompressedSize(-1);
                    zos.putNextEntry(entry);
                    zos.write(in.getInputStream(entry).readAllBytes());
                    zos.closeEntry();
                }
                // classes.dex is added after all of aapt's entries, since aapt's output holds no
                // dex.
                zos.putNextEntry(new ZipEntry("classes.dex"));
                zos.write(Files.readAllBytes(dex.toPath()));
                zos.closeEntry();
            }
            apk.getParentFile().mkdirs();
            // The atomic move publishes the complete file in one step, so an isFile check
            // elsewhere never sees half a zip. REPLACE_EXISTING covers another process that
            // finished first.
            Files.move(out.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return apk;
        } catch (Exception e) {
            // Every failure becomes an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException("cannot build the sample APK", e);
        }
    }
}
