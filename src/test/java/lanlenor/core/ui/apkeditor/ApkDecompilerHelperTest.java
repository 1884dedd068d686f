package lanlenor.core.ui.apkeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telritra.apkedittor.SelectApkFromAppActivityTest.waitFor;

import android.content.Context;
import android.os.Looper;

import com.android.apksig.ApkVerifier;

import brut.androlib.res.AndrolibResources;
import brut.androlib.res.data.value.ResStringValue;
import brut.directory.ExtFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import telritra.apkedittor.SampleApk;

@RunWith(RobolectricTestRunner.class)
public class ApkDecompilerHelperTest {
    /**
     * The Robolectric application context, handed to every helper and builder the tests create.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records every callback as text. */
    static class Events implements ApkDecompilerHelper.OnListenerDecompiler {
        /**
         * Synchronized because the test thread polls and reads this list while the helper adds
         * callbacks to it.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        public void onStart(TaskDecodeName task) { list.add("start " + task); }
        public void onSuccess(TaskDecodeName task) { list.add("success " + task); }
        /**
         * The message is dropped so the entry compares only by task, for example "error
         * TASK_RUN_MANIFREST".
         */
        public void onError(TaskDecodeName task, String msg) { list.add("error " + task); }
        public void onFinish() { list.add("finish"); }
        /**
         * An error without a task still adds one entry, so it breaks the exact count in
         * `assertAll`.
         */
        public void onError(String msg) { list.add("error " + msg); }

        /** Waits for finish, then lets any late message through. */
        Events await() throws Exception {
            waitFor(() -> list.contains("finish"));
            // After finish, the test waits briefly and then drains the main looper, so callbacks
            // posted late are recorded. The frequency check then rejects a second finish.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, Collections.frequency(list, "finish"));
            return this;
        }

        void assertAll(String result, EnumSet<TaskDecodeName> tasks) {
            for (TaskDecodeName task : tasks) {
                assertTrue(list.toString(), list.contains("start " + task));
                assertTrue(list.toString(), list.contains(result + " " + task));
            }
            // Expects one start entry and one result entry per task, plus finish. For the five
            // tasks in the skip-res test, that is 2 * 5 + 1 = 11 entries.
            assertEquals(list.toString(), 2 * tasks.size() + 1, list.size());
        }
    }

    private ApkDecompilerHelper helper(File apk, Events events) {
        ApkDecompilerHelper helper = new ApkDecompilerHelper(context, apk);
        helper.setOnListenerDecompiler(events);
        return helper;
    }

    private static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }

    @Test
    public void skipSrcDecodesResourcesAndKeepsDex() throws Exception {
        Events events = new Events();
        ApkDecompilerHelper helper = helper(SampleApk.get(), events);
        File out = helper.getDistFileDecomplier();
        // A stale file is placed in the output folder before decoding. The check further down
        // requires that the decode removes it.
        new File(out, "res/values").mkdirs();
        new File(out, "res/values/stale.xml").createNewFile();
        helper.decomplierSkipSRC();
        // Every task except TASK_RUN_DECODE_RESOURE must report start and success, and no other
        // callback may appear.
        events.await().assertAll("success", EnumSet.complementOf(EnumSet.of(TaskDecodeName.TASK_RUN_DECODE_RESOURE)));
        assertTrue(read(out, "res/values/strings.xml").contains("<string name=\"title\">Hello sample</string>"));
        assertTrue(read(out, "res/values-vi/strings.xml").contains("Xin chào"));
        assertTrue(read(out, "res/values/colors.xml").contains("#ff3366cc"));
        assertTrue(read(out, "res/values/public.xml").contains("name=\"app_name\" id=\"0x7f070000\""));
        assertTrue(read(out, "res/layout/main.xml").contains("@string/title"));
        assertTrue(read(out, "AndroidManifest.xml").contains("package=\"com.example.sample\""));
        assertTrue(read(out, "apktool.yml").contains("minSdkVersion: '16'"));
        for (String path : new String[]{"res/drawable/icon.png", "res/raw/beep.wav", "classes.dex",
                "assets/readme.txt", "original/AndroidManifest.xml"}) {
            assertTrue(path, new File(out, path).isFile());
        }
        // The stale file must be gone. No smali folder may exist, which shows the dex was kept
        // rather than disassembled.
        assertTrue(!new File(out, "res/values/stale.xml").exists() && !new File(out, "smali").exists());
    }

    @Test
    public void skipResDecodesSourcesAndKeepsResources() throws Exception {
        Events events = new Events();
        ApkDecompilerHelper helper = helper(SampleApk.get(), events);
        helper.decomplierSkipRes();
        events.await().assertAll("success", EnumSet.of(TaskDecodeName.TASK_RUN_MANIFREST, TaskDecodeName.TASK_RUN_DECODE_RESOURE,
                TaskDecodeName.TASK_RUN_DECODE_SOURCE, TaskDecodeName.TASK_RUN_DECODE_RAW, TaskDecodeName.TASK_RUN_DECODE_UNKNOW));
        File out = helper.getDistFileDecomplier();
        assertTrue(read(out, "smali/com/example/sample/Main.smali").contains("Landroid/app/Activity;"));
        // The manifest must stay in compiled binary form. A decoded text manifest would begin with
        // '<'.
        assertEquals(3, Files.readAllBytes(new File(out, "AndroidManifest.xml").toPath())[0]);
        assertTrue(new File(out, "resources.arsc").isFile() && new File(out, "res/layout/main.xml").isFile());
        // No classes.dex may remain, because the sources were disassembled into smali.
        assertTrue(!new File(out, "classes.dex").exists() && new File(out, "apktool.yml").isFile());
    }

    @Test
    public void skipAllCopiesOnTheCallingThread() throws Exception {
        Events events = new Events();
        ApkDecompilerHelper helper = helper(SampleApk.get(), events);
        // The files are checked right after the call, before any waiting, so this mode must finish
        // copying before it returns.
        helper.decodeSkipAll();
        File out = helper.getDistFileDecomplier();
        for (String path : new String[]{"AndroidManifest.xml", "resources.arsc", "classes.dex", "assets/readme.txt", "apktool.yml"}) {
            assertTrue(path, new File(out, path).isFile());
        }
        events.await().assertAll("success", EnumSet.of(TaskDecodeName.TASK_RUN_MANIFREST, TaskDecodeName.TASK_RUN_DECODE_RESOURE,
                TaskDecodeName.TASK_RUN_DECODE_SOURCE, TaskDecodeName.TASK_RUN_DECODE_RAW, TaskDecodeName.TASK_RUN_DECODE_UNKNOW));
    }

    @Test
    public void notAnApkReportsErrorsAndFinishes() throws Exception {
        File text = File.createTempFile("notapk", ".apk");
        // The file has an .apk name but plain-text content, so it cannot be opened as a zip.
        Files.write(text.toPath(), "not a zip".getBytes("UTF-8"));
        Events events = new Events();
        helper(text, events).decomplierSkipSRC();
        // The same tasks as in the skip-source test must each report start and error.
        events.await().assertAll("error", EnumSet.complementOf(EnumSet.of(TaskDecodeName.TASK_RUN_DECODE_RESOURE)));
    }

    @Test
    public void editedStringBuildsIntoSignedApk() throws Exception {
        Events events = new Events();
        ApkDecompilerHelper helper = helper(SampleApk.get(), events);
        helper.decomplierSkipSRC();
        // Only waits for finish. The decode result is checked through the build below.
        events.await();
        File strings = new File(helper.getDistFileDecomplier(), "res/values/strings.xml");
        // Changes the title text in the decoded strings.xml before building.
        Files.write(strings.toPath(), read(strings, "").replace("Hello sample", "Hello edited").getBytes("UTF-8"));

        final List<String> build = Collections.synchronizedList(new ArrayList<String>());
        ApkBuildHelper builder = new ApkBuildHelper(context, helper.getDistFileDecomplier());
        builder.setPkgNameInputApk("com.example.sample");
        builder.setOnListenApkBuilder(new ApkBuildHelper.OnListenApkBuilder() {
            public void onStart() { build.add("start"); }
            // Progress messages must be integers, or `parseInt` throws inside the callback.
            public void onProcess(String msg) { build.add(String.valueOf(Integer.parseInt(msg))); }
            public void onSuccess() { build.add("success"); }
            public void onError(String msg) { build.add("error " + msg); }
        });
        builder.buildAndSignApk();
        // Stops on success or on any error, so a failed build ends the wait instead of hanging.
        waitFor(() -> build.contains("success") || build.toString().contains("error"));
        assertEquals("start", build.get(0));
        // The last progress report before success must be "100".
        assertEquals(build.toString(), "100", build.get(build.size() - 2));
        assertEquals("success", build.get(build.size() - 1));

        File signed = builder.getFileApkSigned();
        // The signed file is named after the package set with `setPkgNameInputApk` and placed in
        // `getDirSigned`.
        assertEquals(new File(ApkBuildHelper.getDirSigned(), "com.example.sample.apk"), signed);
        ApkVerifier.Result result = new ApkVerifier.Builder(signed).build().verify();
        assertTrue(result.getErrors().toString(), result.isVerifiedUsingV1Scheme() && result.isVerifiedUsingV2Scheme());
        // Reads the built APK's resource table back, proving that the edited text was compiled in.
        ResStringValue title = (ResStringValue) new AndrolibResources().getResTable(new ExtFile(signed), true)
                .getValue("com.example.sample", "string", "title");
        assertEquals("Hello edited", title.encodeAsResXmlValue());
    }

    @Test
    public void buildOfAFolderNotDecodedReportsError() throws Exception {
        final List<String> build = Collections.synchronizedList(new ArrayList<String>());
        // Points the builder at a cache subfolder that is never created.
        ApkBuildHelper builder = new ApkBuildHelper(context, new File(context.getCacheDir(), "missing"));
        builder.setOnListenApkBuilder(new ApkBuildHelper.OnListenApkBuilder() {
            public void onStart() { }
            public void onProcess(String msg) { }
            public void onSuccess() { build.add("success"); }
            public void onError(String msg) { build.add("error"); }
        });
        builder.buildAndSignApk();
        waitFor(() -> !build.isEmpty());
        // Exactly one error and no success.
        assertEquals("[error]", build.toString());
        // A failed build must leave no signed file behind.
        assertTrue(!builder.getFileApkSigned().exists());
    }
}
