import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.htc.vr.core.server.VRRuntime;
import com.obravio.vridge.MainActivity;
import com.obravio.vridge.StatusOverlay;
import com.obravio.vridge.state.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import vridge.host.PcStreamer;
import vridge.host.RealtimeSystemClock;
import vridge.host.StandInDecoder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the PC stand-in and the streaming client (MainActivity) under Robolectric, points the client's pc_host and
 * pc_port at the stand-in, runs the script -Dscript (default examples/streaming.script) and prints the app's log.
 * Besides the PC's actions the script takes app actions: app pause, app resume, app key CODE (a KeyEvent code),
 * app destroy. -Dtrial.seconds sets the PC's trial length (default 600).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealtimeSystemClock.class)
public class StreamingClientLauncher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        RealtimeSystemClock.start();
        StandInDecoder.register(System.out);
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                System.out.println("audio: played " + data.length + " bytes at " + format.getSampleRate() + " Hz");
            }
        });
        final PcStreamer pc = new PcStreamer(0, Integer.getInteger("trial.seconds", 600), System.out);
        Context app = RuntimeEnvironment.getApplication();
        new VRRuntime().install(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pc_host", "127.0.0.1").putInt("pc_port", pc.getPort()).commit();

        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        pc.addAction("app", new PcStreamer.Action() {
            @Override
            public void run(String[] args) {
                if (args[0].equals("pause"))
                    controller.pause();
                else if (args[0].equals("resume"))
                    controller.resume();
                else if (args[0].equals("key"))
                    controller.get().onKeyDown(Integer.parseInt(args[1]), new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(args[1])));
                else if (args[0].equals("destroy"))
                    controller.pause().stop().destroy();
                idle(controller.get());
            }
        });
        // Waits keep the main thread's queue running.
        pc.setIdle(new Runnable() {
            @Override
            public void run() {
                idle(controller.get());
            }
        });
        try {
            pc.runScript(System.getProperty("script", "examples/streaming.script"));
            System.out.println("app finishing: " + controller.get().isFinishing());
        } finally {
            pc.close();
            RealtimeSystemClock.stop();
        }
    }

    private static ConnectionState shownState;

    /** Runs the main thread's queue and prints the overlay's state when it changes. */
    private static void idle(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StatusOverlay overlay = ReflectionHelpers.getField(activity.getSession().getListener(), "overlay");
        if (overlay != null && overlay.getState() != shownState) {
            shownState = overlay.getState();
            System.out.println("app: state " + shownState);
        }
    }
}
