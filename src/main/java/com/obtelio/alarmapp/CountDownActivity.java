/*
 * Runs a countdown timer on screen. Three number pickers set hours, minutes and seconds, one
 * button both starts and stops, and Reset restores the last picked values. The live time is kept
 * in the static fields h, m and s. The picker listeners write them on the main thread, and a
 * java.util.Timer task decrements them once a second and hands each formatted value back to the
 * main thread for display. The exit image asks for confirmation, then shows an interstitial ad if
 * one is loaded, and opens MainActivity either at once or when the ad is closed.
 */
package com.obtelio.alarmapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownActivity extends AppCompatActivity {
    ImageView imageView6, txvCompteArTexte;
    /**
     * When false, the start, stop, reset and alarm sounds are skipped, but the click of the sound
     * toggle itself still plays.
     */
    boolean song = true;
    ImageView btnReset, btnStart, imvSong;
    Timer timerCountDown;
    /**
     * Last values chosen on the hour, minute and second pickers. They are kept apart from h, m and
     * s so that Reset can bring the countdown back to them after h, m and s have been counted
     * down.
     */
    static int val, valM, valS;
    /**
     * Remaining time that the timer task formats and decrements. Being static, it outlives this
     * activity instance.
     */
    public static int h = 0, m = 0, s = 0;
    public static int milli = 0;
    public static int second = 0;
    public static int minute = 0;
    String countFormated;
    TextView txvChrono, textView;

    /**
     * Timer settings for startCountDown: the first tick comes after 1 ms, then one tick every 1000
     * ms, so each tick is one second.
     */
    public static int delay = 1;
    public static int period = 1000;
    /**
     * Press counter for the Start/Stop button: 1 means running, and the second press stops the
     * countdown and sets it back to 0. Being static, it keeps its value across instances of this
     * activity.
     */
    static int strt = 0;
    /**
     * Press counter for the sound toggle. It goes to 1 (muted), then to 2, which unmutes and sets
     * it back to 0.
     */
    static int ctn = 0;
    private InterstitialAd interstitialAd;
    MediaPlayer mediaClick;
    MediaPlayer mediaReset;
    MediaPlayer mediaStart;
    /**
     * A separate player for the alarm, loaded from the same sound as mediaStart.
     */
    MediaPlayer mediaAlarme;
    MediaPlayer mediaStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);

        // Views can only be looked up after setContentView, and the listeners set below use them.
        viewByID();

        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The ad is requested now so it can load before the user leaves, because the exit dialog
        // only shows it when isLoaded() is true.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        mediaClick = MediaPlayer.create(getApplicationContext(), R.raw.clicktouch);
        mediaReset = MediaPlayer.create(getApplicationContext(), R.raw.refresh);
        mediaStart = MediaPlayer.create(getApplicationContext(), R.raw.start);
        mediaAlarme = MediaPlayer.create(getApplicationContext(), R.raw.start);
        mediaStop = MediaPlayer.create(getApplicationContext(), R.raw.stop);


        // When the ad was shown, closing it is the route to MainActivity, and a new ad is
        // requested for the next time.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        imvSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctn++;
                mediaClick.start();

                if(ctn == 1){
                    imvSong.setImageResource(R.drawable.soninactif);
                    song = false;
                }
                if(ctn == 2){
                    imvSong.setImageResource(R.drawable.sonactif);
                    ctn = 0;
                    song = true;
                }
            }
        });

        // Each picker listener copies its value into both the saved value for Reset and the live
        // field that the countdown uses. Hours range from 0 to 24, minutes and seconds from 0 to
        // 59.
        final NumberPicker np = findViewById(R.id.numberPicker);
        np.setMinValue(0);
        np.setMaxValue(24);
        np.setOnValueChangedListener(onHourChangeListener);


        final NumberPicker npM = findViewById(R.id.numberPickerM);
        npM.setMinValue(0);
        npM.setMaxValue(59);
        npM.setOnValueChangedListener(onMinuteChangeListener);

        final NumberPicker npS=findViewById(R.id.numberPickerS);
        npS.setMinValue(0);
        npS.setMaxValue(59);
        npS.setOnValueChangedListener(onSecondChangeListener);

        // The countdown text stays hidden until Start is pressed, and the pickers are shown in its
        // place.
        txvChrono.setVisibility(View.INVISIBLE);

        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CountDownActivity.this, R.style.AlertDialogStyle);
                alertDialog.setMessage("Voulez-vous vraiment quitter cette page ?")
                        .setCancelable(false)
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A running countdown is stopped before leaving, because strt is
                                // static and the next screen would otherwise take its first Start
                                // for a pause.
                                if (timerCountDown != null) {
                                    timerCountDown.cancel();
                                }
                                strt = 0;

                                // With no loaded ad the dialog goes straight to MainActivity;
                                // otherwise onAdClosed does it.
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                alertDialog.create().show();

            }
        });

        // Reset is only enabled by the first Start, which also creates timerCountDown, so the
        // Reset handler cancels the timer without a null check.
        btnReset.setEnabled(false);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses alternate. The first starts the countdown from the current h, m and s.
                // The second stops it and leaves those values as they are, so the next Start
                // resumes where it stopped.
                strt++;
                if(strt == 1) {
                    btnStart.setImageResource(R.drawable.stop);
                    textView.setVisibility(View.INVISIBLE);
                    if(song) {
                        mediaStart.start();
                    }
                    btnReset.setEnabled(true);
                    txvChrono.setVisibility(View.VISIBLE);
                    // A new Timer is made on every start because a cancelled java.util.Timer
                    // cannot schedule new tasks.
                    startCountDown();
                    np.setVisibility(View.INVISIBLE);
                    npM.setVisibility(View.INVISIBLE);
                    npS.setVisibility(View.INVISIBLE);
                }
                if(strt == 2) {
                    btnStart.setImageResource(R.drawable.start);
                    if(song) {
                        mediaStop.start();
                    }
                    // cancel ends the timer and its thread, and purge removes cancelled tasks from
                    // its queue.
                    timerCountDown.cancel();
                    timerCountDown.purge();
                    strt = 0;
                }
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setVisibility(View.VISIBLE);
                btnStart.setEnabled(true);
                if(song) {
                    mediaReset.start();
                }
                txvChrono.setVisibility(View.INVISIBLE);
                btnReset.setImageResource(R.drawable.resetpressed);
                // The pressed image is swapped back after 300 ms on the main thread, which gives a
                // short pressed effect.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        btnReset.setImageResource(R.drawable.reset);
                    }
                };
                handler.postDelayed(r, 300);
                np.setVisibility(View.VISIBLE);
                npM.setVisibility(View.VISIBLE);
                npS.setVisibility(View.VISIBLE);
                // This stops a countdown that is still running before the values are restored, so
                // the next press of Start starts it again.
                timerCountDown.cancel();
                timerCountDown.purge();
                strt = 0;
                btnStart.setImageResource(R.drawable.start);
                // Example: pickers at 0, 1 and 30 give val 0, valM 1 and valS 30, so Reset puts
                // 00:01:30 back after a partial run.
                h = val;
                m = valM;
                s = valS;
                countFormated = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
                txvChrono.setText(countFormated);
            }
        });
    }

    //******************** NumberPicker ***************************
    NumberPicker.OnValueChangeListener onHourChangeListener =
            new NumberPicker.OnValueChangeListener(){

                @Override
                public void onValueChange(NumberPicker picker,
                                          int oldVal, int newVal){

                    // The toast reports the new value. val keeps it for Reset, and h makes it the
                    // starting hour of the next countdown.
                    Toast.makeText(CountDownActivity.this, "selected number " + picker.getValue(), Toast.LENGTH_SHORT).show();
                    val = picker.getValue();
                    h = val;
                }

            };

    NumberPicker.OnValueChangeListener onMinuteChangeListener =
            new NumberPicker.OnValueChangeListener(){

                @Override
                public void onValueChange(NumberPicker picker,
                                          int oldVal, int newVal){

                    Toast.makeText(CountDownActivity.this, "selected number " + picker.getValue(), Toast.LENGTH_SHORT).show();
                    valM = picker.getValue();
                    m = valM;
                }

            };

    NumberPicker.OnValueChangeListener onSecondChangeListener =
            new NumberPicker.OnValueChangeListener(){

                @Override
                public void onValueChange(NumberPicker picker,
                                          int oldVal, int newVal){

                    Toast.makeText(CountDownActivity.this, "selected number " + picker.getValue(), Toast.LENGTH_SHORT).show();
                    valS = picker.getValue();
                    s = valS;
                }

            };

    //***************** Countdown ************************

    public void startCountDown() {
        // The TimerTask runs on the timer's own background thread, not on the main thread.
        timerCountDown = new Timer();

        timerCountDown.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The time is shown before it is decremented, so the first tick displays the full
                // chosen value. For example, 00:01:05 is shown, then s becomes 4. Views are only
                // touched on the main thread, so the text is set there.
                countFormated = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txvChrono.setText(countFormated);
                    }
                });

                // When the countdown has reached 00:00:00 the timer is cancelled and the alarm
                // rings. The run that is in progress still finishes.
                if (h == 0 && m == 0 && s == 0) {

                    // The zero check comes before any decrement. So with 00:00:02, the first tick
                    // shows 00:00:02, the second shows 00:00:01, and the third shows 00:00:00 and
                    // stops. A countdown of n seconds therefore ends about n seconds after Start.
                    h = 0;
                    m = 0;
                    s = 0;

                    timerCountDown.cancel();
                    timerCountDown.purge();
                    if (song) {
                        mediaAlarme.start();
                    }
                }

                else if (s > 0)
                    s--;

                // When the seconds are at zero they wrap to 59 and a minute is taken, or, when the
                // minutes are also zero, an hour, the minutes wrapping to 59 too.
                else {

                    s = 59;

                    if (m != 0) {
                        m--;
                    }

                    else {
                        m = 59;
                        // Example: 01:00:00 becomes 00:59:59. h is not 0 here, because the case
                        // where all three are zero is caught first.
                        h--;
                    }
                }
            }
        }, delay, period);
    }

    /**
     * Looks up the views that the listeners use. It must run after setContentView.
     */
    public void viewByID() {
        imageView6 = findViewById(R.id.imageView6);
        txvCompteArTexte = findViewById(R.id.txvCompteArTexte);
        btnReset = findViewById(R.id.btnReset);
        btnStart = findViewById(R.id.btnStart);
        txvChrono = findViewById(R.id.txvChrono);
        textView = findViewById(R.id.textView);
        imvSong = findViewById(R.id.imvSong);

    }

    /**
     * The back button does nothing here, so the exit dialog is the way back to MainActivity.
     */
    @Override
    public void onBackPressed() {
    }
}
