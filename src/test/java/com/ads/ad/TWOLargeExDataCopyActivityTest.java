/*
 * Runs TWOLargeExDataCopyActivity under Robolectric and checks that it leaves main and patch OBB
 * files under external storage, each equal to the asset pieces under data/main or data/patch
 * joined in order, and then opens TestActivity. startAndWait idles the main looper while a
 * separate thread copies, and joinedAssets builds the expected bytes.
 */
package com.ads.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TWOLargeExDataCopyActivityTest {

    // The manifest's versionCode is 2.
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.ads.ad");
    /**
     * These follow the OBB name form of main or patch, then versionCode, then package, then .obb;
     * the activity must write exactly these names.
     */
    private final File main = new File(dir, "main.2.com.ads.ad.obb");
    private final File patch = new File(dir, "patch.2.com.ads.ad.obb");

    private static byte[] joinedAssets(String folder) throws IOException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Pieces are joined in the order AssetManager.list gives, so the expected bytes match only
        // if the activity joins them in that same order.
        for (String name : assets.list(folder)) {
            try (InputStream in = assets.open(folder + "/" + name)) {
                out.write(in.readAllBytes());
            }
        }
        return out.toByteArray();
    }

    /** Starts the screen and waits, bounded, for it to open the next one; returns its text views. */
    private static ViewGroup startAndWait() throws InterruptedException {
        TWOLargeExDataCopyActivity activity =
                Robolectric.buildActivity(TWOLargeExDataCopyActivity.class).setup().get();
        // Messages from the copy thread reach the activity only when the main looper is idled,
        // hence the loop; if 10 s pass without finishing, getNextStartedActivity gives null and
        // the check below throws.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(ViewGroup views, int index) {
        return ((TextView) views.getChildAt(index)).getText().toString();
    }

    @Test
    public void firstStartJoinsPiecesIntoBothObbFilesThenOpensTestActivity() throws Exception {
        ViewGroup views = startAndWait();

        // The spaces around 3 keep values such as 13 or 30 from passing.
        assertTrue(text(views, 0).contains(" 3 "));
        assertTrue(text(views, 1).contains(" 3 "));
        assertTrue(text(views, 2).contains("100"));
        assertArrayEquals(joinedAssets("data/main"), Files.readAllBytes(main.toPath()));
        assertArrayEquals(joinedAssets("data/patch"), Files.readAllBytes(patch.toPath()));

        // The finished copy is taken as data on the next start.
        Files.write(main.toPath(), "kept".getBytes());
        // Had this start copied again, main would hold the asset bytes and the check below would
        // fail.
        startAndWait();
        assertEquals("kept", new String(Files.readAllBytes(main.toPath())));
    }

    @Test
    public void currentObbOpensTestActivityWithoutCopying() throws Exception {
        // Contents unlike the assets make any copy show in the checks below.
        dir.mkdirs();
        Files.write(main.toPath(), "kept".getBytes());
        Files.write(patch.toPath(), "kept".getBytes());

        startAndWait();

        assertEquals("kept", new String(Files.readAllBytes(main.toPath())));
        assertEquals("kept", new String(Files.readAllBytes(patch.toPath())));
    }

    @Test
    public void olderPatchObbListedFirstIsReplacedByCurrentData() throws Exception {
        File old = new File(dir, "patch.1.com.ads.ad.obb");
        dir.mkdirs();
        Files.write(old.toPath(), "old".getBytes());

        startAndWait();

        assertFalse(old.exists());
        assertArrayEquals(joinedAssets("data/main"), Files.readAllBytes(main.toPath()));
        assertArrayEquals(joinedAssets("data/patch"), Files.readAllBytes(patch.toPath()));
    }

    @Test
    public void filesLeftByACopyKilledMidwayAreCopiedAgainOnTheNextStart() throws Exception {
        ActivityController<TWOLargeExDataCopyActivity> killed =
                Robolectric.buildActivity(TWOLargeExDataCopyActivity.class);
        AtomicReference<Thread> copier = new AtomicReference<>();
        // The copy thread ends at its first message, as if the app were killed there.
        killed.get().handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Every send and post of a Handler ends in sendMessageAtTime, so the copy thread's
                // first message records that thread and throws in it, ending it.
                copier.set(Thread.currentThread());
                throw new IllegalStateException("killed");
            }
        };
        killed.setup();
        // Waits up to 1000 × 10 ms, that is 10 s, for that first message; if it never comes,
        // copier is null and join throws NullPointerException.
        for (int i = 0; i < 1000 && copier.get() == null; i++) {
            Thread.sleep(10);
        }
        // Joining makes sure the stopped thread has ended before the next start looks at the files
        // it left.
        copier.get().join(10_000);

        // This start must treat the partial output as unfinished and copy both files again.
        startAndWait();

        assertArrayEquals(joinedAssets("data/main"), Files.readAllBytes(main.toPath()));
        assertArrayEquals(joinedAssets("data/patch"), Files.readAllBytes(patch.toPath()));
    }
}
