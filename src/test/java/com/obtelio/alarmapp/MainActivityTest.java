/*
 * Drives the stopwatch screen under Robolectric through its start, lap-or-reset and sound icons
 * and the dialog leading to the countdown screen, with real time passing between ticks. launch()
 * clears the activity's statics and opens the activity named by the package's launcher intent. The
 * static helpers drawn, played, mainThreadOnly, shown and answer are also imported by
 * CountDownActivityTest, so a change to them affects both test classes.
 */
package com.obtelio.alarmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The stopwatch screen, opened as the launcher opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // A new process: the activity's static state starts from its declared values.
        MainActivity.ctnChrono = 0;
        MainActivity.ctn = 0;
        MainActivity.tour = 1;
        MainActivity.lap = false;
        MainActivity.minute = MainActivity.second = MainActivity.milli = 0;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obtelio.alarmapp");
        // The package manager's launch intent names the manifest's launcher activity; the cast
        // fails unless that is MainActivity, and the intent is handed to the activity as a
        // launcher would.
        activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();
        mainThreadOnly(activity.txvChrono);
    }

    @After
    public void stop() {
        activity.stopChrono();
    }

    static int drawn(ImageView view) {
        // The resource id the view's current drawable was made from, to compare with R.drawable
        // values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static boolean played(android.media.MediaPlayer player) {
        // True only while the shadow player is in STARTED, so a check must come before anything
        // pauses, stops or resets that player.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Fails a change of the view's text made off the main thread, as a device does. */
    static void mainThreadOnly(TextView view) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An AssertionError here escapes setText before the text changes; on another
                // thread it does not fail the test by itself but leaves the text stale, so a later
                // check through shown() fails.
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /** The view's text once the main thread has run what was posted to it. */
    static String shown(TextView view) {
        // Runs the tasks already due on the paused main looper, such as text updates posted by the
        // timer, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
        return view.getText().toString();
    }

    @Test
    public void startCountsAndStopKeepsTheTime() throws Exception {
        activity.imvStart.performClick();
        assertTrue(played(activity.mediaStart));
        assertEquals(R.drawable.stop, drawn(activity.imvStart));
        assertEquals(R.drawable.tour, drawn(activity.imvReset));
        Thread.sleep(1300);
        // After 1.3 s of running, the middle field reads 01.
        assertTrue(shown(activity.txvChrono).matches("00:01:\\d\\d"));

        activity.imvStart.performClick();
        assertTrue(played(activity.mediaStop));
        assertEquals(R.drawable.start, drawn(activity.imvStart));
        assertEquals(R.drawable.reset, drawn(activity.imvReset));
        // Lets a tick already under way land before the first read, so the two reads compare only
        // what happens after stop.
        Thread.sleep(50);
        String stopped = shown(activity.txvChrono);
        Thread.sleep(300);
        assertEquals(stopped, shown(activity.txvChrono));
    }

    @Test
    public void lapsAreListedInAlternatingColours() {
        LinearLayout laps = activity.findViewById(R.id.mLayout);
        activity.imvStart.performClick();
        // While the stopwatch runs, the reset icon shows the lap image and each press adds a line
        // to mLayout.
        activity.imvReset.performClick();
        activity.imvReset.performClick();

        assertTrue(played(activity.mediaSaveLap));
        assertEquals(2, laps.getChildCount());
        TextView first = (TextView) laps.getChildAt(0);
        TextView second = (TextView) laps.getChildAt(1);
        assertTrue(first.getText().toString().matches("Tour 1: +\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(second.getText().toString().startsWith("Tour 2:"));
        // Lap lines alternate colours: the first is green, the second white.
        assertEquals(Color.GREEN, first.getCurrentTextColor());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
    }

    @Test
    public void resetWhileStoppedClearsLapsAndTime() {
        LinearLayout laps = activity.findViewById(R.id.mLayout);
        activity.imvStart.performClick();
        activity.imvReset.performClick();
        activity.imvStart.performClick();
        activity.imvReset.performClick();

        assertTrue(played(activity.mediaReset));
        assertEquals(0, laps.getChildCount());
        // Read without idling, so reset writes the zero time during the click.
        assertEquals("00:00:00", activity.txvChrono.getText().toString());
        assertEquals(R.drawable.resetpressed, drawn(activity.imvReset));
        // 300 ms of looper time runs the delayed swap back to the normal reset image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.reset, drawn(activity.imvReset));

        activity.imvStart.performClick();
        activity.imvReset.performClick();
        // Lap numbering restarts: the first lap after a reset is numbered 1 again.
        assertTrue(((TextView) laps.getChildAt(0)).getText().toString().startsWith("Tour 1:"));
    }

    @Test
    public void soundIconMutesAndUnmutes() {
        activity.imvSong.performClick();
        // The click sound plays on the very press that mutes.
        assertTrue(played(activity.mediaClick));
        assertEquals(R.drawable.soninactif, drawn(activity.imvSong));
        activity.imvStart.performClick();
        activity.imvReset.performClick();
        activity.imvStart.performClick();
        activity.imvReset.performClick();
        assertFalse(played(activity.mediaStart) || played(activity.mediaSaveLap)
                || played(activity.mediaStop) || played(activity.mediaReset));

        activity.imvSong.performClick();
        assertEquals(R.drawable.sonactif, drawn(activity.imvSong));
        activity.imvStart.performClick();
        assertTrue(played(activity.mediaStart));
    }

    static void answer(int button) {
        // Takes the latest dialog, which must be a support AlertDialog, and checks its question
        // text before pressing the button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous vraiment quitter cette page ?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Running the main looper lets the button's handler, and any activity start it makes,
        // happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ouiStopsTheStopwatchAndOpensTheCountdown() throws Exception {
        activity.imvStart.performClick();
        Thread.sleep(100);
        activity.txvCompteArTexte.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.txvCompteArTexte.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CountDownActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(100);
        assertEquals("00:00:00", shown(activity.txvChrono));

        // Back on a new stopwatch screen, the first press of Start starts it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The statics were not cleared before this screen as launch() does, so what the first
        // screen left in them must still let this first press start the stopwatch.
        activity.imvStart.performClick();
        assertTrue(played(activity.mediaStart));
    }

    @Test
    public void backKeyStays() {
        activity.onBackPressed();
        // The back key leaves the activity running instead of finishing it.
        assertFalse(activity.isFinishing());
    }
}
