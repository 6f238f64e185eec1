/*
 * Checks the voice recorder against a shadowed MediaRecorder in three cases. A recording that
 * reaches its time limit counts down, stops itself and keeps its file. A recorder error deletes
 * the file and cancels. A failed start or stop reports the failure and releases the recorder. The
 * Mic shadow writes a small file on each start and can be armed to throw once, and each test
 * checks, in order, the status, complete and cancel events heard while it runs. Mic.last and
 * Mic.fault are static, so they outlive a test until they are overwritten or consumed.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import com.app.event.EventCancelRecord;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.util.audio.VoiceFileStore;
import com.app.util.audio.VoiceRecorder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

/** VoiceRecorder records into VoiceFileStore's folder and reports by events. */
@Config(shadows = AudioTest.Mic.class)
public class AudioTest extends AppTestBase {

    /** The microphone: a started recorder writes some sound into its output file. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Set on each start that gets past the fault check, so a test can reach the shadow of the
         * recorder the code created, for example its error listener.
         */
        static Mic last;
        /** When set, the next start or stop throws it (a busy microphone, a stop right after start). */
        static RuntimeException fault;

        /**
         * Takes and clears the pending fault before throwing it, so one armed fault breaks exactly
         * one start or stop and the call after it runs normally.
         */
        private static void fail() {
            RuntimeException e = fault;
            fault = null;
            if (e != null) {
                throw e;
            }
        }

        /**
         * Throws any pending fault before the shadow's own stop runs.
         */
        @Implementation
        @Override
        protected void stop() {
            fail();
            super.stop();
        }

        /**
         * The fault check comes first, so a failed start neither starts the shadow nor replaces
         * last; the file is written only after a real start, once the output path is set.
         */
        @Implementation
        @Override
        protected void start() {
            fail();
            super.start();
            last = this;
            try {
                File f = new File(getOutputPath());
                // FileOutputStream does not create directories, so the recorder's folder is made
                // first if it is not there.
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                // An AMR header followed by ten digits, enough for a non-empty recording file.
                out.write("#!AMR\n0123456789".getBytes());
                out.close();
            } catch (Exception e) {
                // start cannot declare IOException, so a write failure is rethrown unchecked and
                // fails the test.
                throw new RuntimeException(e);
            }
        }
    }

    private Heard heard;

    @Before
    public void listen() {
        heard = hear(EventRecordStatus.class, EventRecordComplete.class, EventCancelRecord.class);
    }

    private static VoiceRecorder recorder() {
        return VoiceRecorder.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordingCountsDownStopsItselfAndIsKept() throws Exception {
        // A 5000 ms limit and no manual stop, so the recording must end by itself.
        recorder().startRecord("u_1", false, 5000);
        VoiceFileStore store = VoiceFileStore.getInstance();
        String path = store.getFilePath("u_1");
        assertTrue(path.endsWith("/yyhlvoice/u_1.amr"));
        // Waits until the completion event is the last one heard; every event before it is
        // countdown status.
        waitFor(() -> !heard.got.isEmpty() && heard.got.get(heard.got.size() - 1) instanceof EventRecordComplete);
        EventRecordComplete done = (EventRecordComplete) heard.got.remove(heard.got.size() - 1);
        // distinct() collapses repeated status texts; a 5 s limit gives remaining 4, 3, 2 and 1
        // seconds, in that order.
        assertEquals(Arrays.asList("剩余4秒", "剩余3秒", "剩余2秒", "剩余1秒"), heard.got.stream()
                .map(e -> ((EventRecordStatus) e).msg).distinct().collect(Collectors.toList()));
        assertTrue(done.auto);
        assertEquals(3, done.timeLength);
        assertEquals(path, done.filePath);
        assertEquals("u_1", done.fileName);
        assertTrue(new File(path).exists());

        // The kept file is transferred under the name u_1_play; findFilePath then finds it by its
        // full name with .amr and returns null for the bare name.
        assertTrue(VoiceRecorder.transferVoiceFile(path, "u_1_play"));
        assertEquals(store.getFilePath("u_1_play"), store.findFilePath("u_1_play.amr"));
        assertNull(store.findFilePath("u_1_play"));
    }

    @Test
    public void recorderErrorDropsTheRecording() throws Exception {
        recorder().startRecord("u_3", false, 30000);
        File file = new File(VoiceFileStore.getInstance().getFilePath("u_3"));
        // Calls the recorder's own error callback, as the platform would on a failure
        // mid-recording.
        Mic.last.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertFalse(file.exists());
        assertEquals(2, heard.got.size());
        assertEquals("录音失败!请重新录音 !", ((EventRecordStatus) heard.got.get(0)).msg);
        assertTrue(heard.got.get(1) instanceof EventCancelRecord);
        // A stop after the error-driven cancel must post nothing more, so the count stays at two.
        recorder().stopRecord(false);
        assertEquals(2, heard.got.size());
    }

    @Test
    public void aStopBeforeAnyStartAndAFailedStartOrStopAreToldAndFreeTheMic() throws Exception {
        set(VoiceRecorder.class, null, "instance", null);
        // Four events arrive in all, two from the failed start and two from the failed stop, so
        // this stop with no recording started posts none.
        recorder().stopRecord(false);
        Mic.fault = new IllegalStateException("microphone busy");
        // This start throws and consumes the fault, so the start of u_5 below runs normally.
        recorder().startRecord("u_4", false, 30000);
        recorder().startRecord("u_5", false, 30000);
        Mic.fault = new RuntimeException("stop right after start");
        // This stop throws, yet the recorder must still end up released, as the state check below
        // shows.
        recorder().stopRecord(false);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Mic.last.getState());
        assertEquals(4, heard.got.size());
        assertEquals("录音失败!请重新录音 !", ((EventRecordStatus) heard.got.get(0)).msg);
        assertTrue(heard.got.get(1) instanceof EventCancelRecord);
        assertEquals("录音失败!请重新录音 !", ((EventRecordStatus) heard.got.get(2)).msg);
        assertTrue(heard.got.get(3) instanceof EventCancelRecord);
    }
}
