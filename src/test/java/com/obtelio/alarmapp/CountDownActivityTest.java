/*
 * Drives the countdown screen under Robolectric through its pickers, Start, Reset, sound icon and
 * leave-page dialog, while the activity's timer ticks in real time, so tests sleep and poll
 * instead of moving a fake clock. Each test starts from open() and ends in stop(), which cancels
 * any timer left running. Times are set with pick(), and the display is read through shown() and
 * waitForChrono(), which first run whatever the timer posted to the main thread.
 */
package com.obtelio.alarmapp;

import static com.obtelio.alarmapp.MainActivityTest.answer;
import static com.obtelio.alarmapp.MainActivityTest.drawn;
import static com.obtelio.alarmapp.MainActivityTest.mainThreadOnly;
import static com.obtelio.alarmapp.MainActivityTest.played;
import static com.obtelio.alarmapp.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The countdown screen, with real timer ticks one second apart. */
@RunWith(RobolectricTestRunner.class)
public class CountDownActivityTest {
    private CountDownActivity activity;
    private NumberPicker hours, minutes, seconds;

    @Before
    public void open() {
        // A new process: the activity's static state starts from its declared values.
        CountDownActivity.strt = CountDownActivity.ctn = 0;
        CountDownActivity.h = CountDownActivity.m = CountDownActivity.s = 0;
        CountDownActivity.val = CountDownActivity.valM = CountDownActivity.valS = 0;
        // Gives every data source a 100 ms duration and no preparation delay, so the activity's
        // MediaPlayers can load and start in the shadow and played() can check them.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        hours = activity.findViewById(R.id.numberPicker);
        minutes = activity.findViewById(R.id.numberPickerM);
        seconds = activity.findViewById(R.id.numberPickerS);
        // The timer's ticks must reach the chronometer through the main thread; this guard aborts
        // any setText from another thread before the text changes.
        mainThreadOnly(activity.txvChrono);
    }

    @After
    public void stop() {
        // Cancelling keeps the timer's thread from ticking on into later tests; the null check
        // covers a timer that was never made.
        if (activity.timerCountDown != null) {
            activity.timerCountDown.cancel();
        }
    }

    /** Picks as a user's scroll does: the value changes and the picker tells its listener. */
    private void pick(int h, int m, int s) {
        for (NumberPicker picker : new NumberPicker[] {hours, minutes, seconds}) {
            int old = picker.getValue();
            // NumberPicker.setValue does not call the change listener, so pick calls the one the
            // activity registered itself, with old and new value, in the order hours, minutes,
            // seconds; a picker with no listener would give null here.
            picker.setValue(picker == hours ? h : picker == minutes ? m : s);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
        }
    }

    private void waitForChrono(String text) throws InterruptedException {
        // Polls up to 40 times 50 ms apart, about two seconds, enough for one tick a second; each
        // poll goes through shown(), so posted updates run first.
        for (int i = 0; i < 40 && !text.equals(shown(activity.txvChrono)); i++) {
            Thread.sleep(50);
        }
        // Asserting after the loop makes a timeout fail with the expected and the last shown text.
        assertEquals(text, shown(activity.txvChrono));
    }

    @Test
    public void pickersOfferHoursToTwentyFourAndMinutesAndSecondsToFiftyNine() {
        assertEquals(24, hours.getMaxValue());
        assertEquals(59, minutes.getMaxValue());
        assertEquals(59, seconds.getMaxValue());
        // NumberPicker refuses a negative minimum, so a sum of 0 means each minimum is 0.
        assertEquals(0, hours.getMinValue() + minutes.getMinValue() + seconds.getMinValue());
    }

    @Test
    public void startHidesThePickersAndCountsDown() throws Exception {
        assertFalse(activity.btnReset.isEnabled());
        pick(0, 0, 5);
        activity.btnStart.performClick();

        assertTrue(played(activity.mediaStart));
        assertTrue(activity.btnReset.isEnabled());
        assertEquals(View.INVISIBLE, hours.getVisibility());
        assertEquals(View.INVISIBLE, activity.textView.getVisibility());
        assertEquals(View.VISIBLE, activity.txvChrono.getVisibility());
        // The first value shown is the picked time itself, 00:00:05, before the first tick takes
        // it to 00:00:04.
        waitForChrono("00:00:05");
        waitForChrono("00:00:04");
    }

    @Test
    public void pauseKeepsTheTimeLeftAndResumeGoesOn() throws Exception {
        pick(0, 0, 9);
        activity.btnStart.performClick();
        waitForChrono("00:00:08");
        activity.btnStart.performClick();
        assertTrue(played(activity.mediaStop));
        // 1.2 s is longer than a tick period, so an unchanged 00:00:08 shows that no tick landed
        // while paused.
        Thread.sleep(1200);
        assertEquals("00:00:08", shown(activity.txvChrono));

        activity.btnStart.performClick();
        waitForChrono("00:00:07");
    }

    @Test
    public void resetRestoresThePickedTimeAndThePickers() throws Exception {
        pick(0, 1, 30);
        activity.btnStart.performClick();
        waitForChrono("00:01:29");
        activity.btnReset.performClick();

        assertTrue(played(activity.mediaReset));
        // Read without running the main looper, so reset writes the picked time during the click:
        // 0 h 1 min 30 s reads 00:01:30 again after the tick to 00:01:29.
        assertEquals("00:01:30", activity.txvChrono.getText().toString());
        assertEquals(View.INVISIBLE, activity.txvChrono.getVisibility());
        assertEquals(View.VISIBLE, seconds.getVisibility());
        assertEquals(View.VISIBLE, activity.textView.getVisibility());
        assertEquals(R.drawable.resetpressed, drawn(activity.btnReset));
        // Advancing the paused main looper 300 ms runs the delayed swap back to the normal reset
        // image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.reset, drawn(activity.btnReset));

        // Reset ends the run, so the next press of Start starts the countdown again.
        assertEquals(R.drawable.start, drawn(activity.btnStart));
        activity.btnStart.performClick();
        assertEquals(View.VISIBLE, activity.txvChrono.getVisibility());
    }

    @Test
    public void countdownStopsAtZeroAndRingsTheAlarm() throws Exception {
        pick(0, 0, 2);
        activity.btnStart.performClick();
        // 3.5 s covers the two ticks from 00:00:02 to 00:00:00 with margin, and the display must
        // then stay at 00:00:00.
        Thread.sleep(3500);
        assertEquals("00:00:00", shown(activity.txvChrono));
        assertTrue(played(activity.mediaAlarme));
    }

    @Test
    public void anHourIsBorrowedWhenMinutesAndSecondsAreZero() throws Exception {
        pick(1, 0, 0);
        activity.btnStart.performClick();
        waitForChrono("01:00:00");
        // With minutes and seconds at zero, the tick takes one hour off and shows 59 minutes and
        // 59 seconds.
        waitForChrono("00:59:59");
    }

    @Test
    public void muteSilencesStartPauseResetAndAlarm() throws Exception {
        activity.imvSong.performClick();
        assertTrue(played(activity.mediaClick));
        assertEquals(R.drawable.soninactif, drawn(activity.imvSong));
        pick(0, 0, 1);
        activity.btnStart.performClick();
        waitForChrono("00:00:01");
        waitForChrono("00:00:00");
        // Lets the zero moment pass before Start and Reset, so all four sounds have had their
        // chance to play while muted.
        Thread.sleep(100);
        activity.btnStart.performClick();
        activity.btnReset.performClick();
        assertFalse(played(activity.mediaStart) || played(activity.mediaAlarme)
                || played(activity.mediaStop) || played(activity.mediaReset));

        activity.imvSong.performClick();
        assertEquals(R.drawable.sonactif, drawn(activity.imvSong));
    }

    @Test
    public void ouiStopsTheCountdownAndOpensTheStopwatch() throws Exception {
        pick(0, 0, 9);
        activity.btnStart.performClick();
        waitForChrono("00:00:09");
        activity.imageView6.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.imageView6.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 1.1 s holds more than one tick, so 00:00:09 still shown means confirming stopped the
        // countdown.
        Thread.sleep(1100);
        assertEquals("00:00:09", shown(activity.txvChrono));

        // Back on a new countdown screen, the first press of Start starts its countdown.
        activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        // The statics were not cleared before this second screen as open() does, so what the first
        // screen left in them must still let this first press start a countdown.
        activity.btnStart.performClick();
        assertTrue(played(activity.mediaStart));
        assertEquals(View.VISIBLE, activity.txvChrono.getVisibility());
    }

    @Test
    public void backKeyStays() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
