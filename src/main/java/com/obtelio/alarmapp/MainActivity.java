/*
 * Runs a stopwatch that counts hundredths of a second and records laps. One button starts and
 * stops it. The other records a lap while it runs and, once it is stopped, clears the laps and the
 * time. A java.util.Timer task increments the static minute, second and milli fields every 10 ms
 * and hands the formatted time to the main thread. The static ctnChrono and lap fields tie the two
 * buttons together, and startChrono and stopChrono create and cancel the timer. The exit image
 * leads to CountDownActivity after confirmation, through an interstitial ad when one is loaded.
 */
package com.obtelio.alarmapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity{

    //Déclaration des variables
    ImageView imvSong;
    /**
     * When false, the start, stop, lap and reset sounds are skipped, but the click of the sound
     * toggle still plays.
     */
    boolean song = true;
    TextView txvChrono;
    TextView txvChronoTexte;
    ImageView txvCompteArTexte;
    ImageView imvStart, imvReset;
    Timer timer;
    private static final long START_TIME_IN_MILLIS = 10000;
    /**
     * Elapsed time: milli counts hundredths of a second from 0 to 99, second counts from 0 to 59,
     * and minute grows without a limit. Being static, they outlive this instance.
     */
    public static int milli = 0;
    public static int second = 0;
    public static int minute = 0;
    /**
     * The first tick comes after 1 ms, then one every 10 ms, which is one hundredth of a second
     * per tick.
     */
    public static int delay = 1;
    public static int period = 10;
    String chronoFormated;
    private InterstitialAd interstitialAd;

    /**
     * Number given to the next lap. It starts at 1 and Reset sets it back to 1.
     */
    static int tour = 1;
    /**
     * True while the stopwatch runs. It decides whether the second button records a lap or resets.
     */
    static boolean lap;
    static int ctn = 0;
    /**
     * Start/Stop press counter: 1 means running, and the second press stops the stopwatch and sets
     * it back to 0.
     */
    static int ctnChrono = 0;

    MediaPlayer mediaClick;
    MediaPlayer mediaReset;
    MediaPlayer mediaStart;
    MediaPlayer mediaStop;
    MediaPlayer mediaSaveLap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Conteneur des tours enregistrés
        final LinearLayout mLayout = findViewById(R.id.mLayout);

        viewByID();

        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        mediaClick = MediaPlayer.create(getApplicationContext(), R.raw.clicktouch);
        mediaReset = MediaPlayer.create(getApplicationContext(), R.raw.refresh);
        mediaStart = MediaPlayer.create(getApplicationContext(), R.raw.start);
        mediaStop = MediaPlayer.create(getApplicationContext(), R.raw.stop);
        mediaSaveLap = MediaPlayer.create(getApplicationContext(), R.raw.savelap);

        // When the ad was shown, closing it is the route to CountDownActivity, and a new ad is
        // requested for the next time.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getApplicationContext(), CountDownActivity.class);
                startActivity(intent);
                finish();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //Pour changer l'image du son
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

        //Pour le bouton Démarrer
        imvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping keeps minute, second and milli, so the next start resumes counting from
                // them rather than from zero.
                ctnChrono++;

                if(ctnChrono == 1) {
                    if(song) {
                        mediaStart.start();
                    }
                    imvStart.setImageResource(R.drawable.stop);
                    // While the stopwatch runs, the second button shows the lap image; stopping
                    // restores the reset image.
                    imvReset.setImageResource(R.drawable.tour);
                    startChrono();
                    lap = true;
                }

                if(ctnChrono == 2) {
                    if(song) {
                        mediaStop.start();
                    }
                    imvStart.setImageResource(R.drawable.start);
                    imvReset.setImageResource(R.drawable.reset);
                    stopChrono();
                    ctnChrono = 0;
                    lap = false;

                }}}); //Les accolades sont fermées ici pour le bouton start

        //Pour le bouton Tour / Reset
        imvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Création du TextView
                TextView view = new TextView(MainActivity.this);

                if(lap == true) {

                    if(song){
                        mediaSaveLap.start();
                    }

                    // The lap time reads minutes, seconds and hundredths. For example, minute 1,
                    // second 5 and milli 7 give 01:05:07.
                    chronoFormated = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            minute, second, milli);
                    // The padding is shorter once the lap number has two digits.
                    if(tour < 10){
                        view.setText("Tour "+tour + ":                                                         " + chronoFormated);
                    }else{
                        view.setText("Tour "+tour + ":                                                       " + chronoFormated);
                    }
                    //add your TextView to your layout
                    mLayout.addView(view);
                    tour++;

                    // tour has already been advanced, so lap 1 (tour now 2) is green and lap 2
                    // (tour now 3) is white, alternating from there.
                    if(tour % 2 != 0){
                        view.setTextColor(Color.WHITE);}
                    else{
                        view.setTextColor(Color.GREEN);
                    }
                }

                else {
                    // This branch runs only while the stopwatch is stopped: the laps are cleared
                    // and numbering starts again at 1.
                    tour = 1;
                    mLayout.removeAllViews();

                    if(song){
                        mediaReset.start();
                    }

                    imvReset.setImageResource(R.drawable.resetpressed);
                    Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            imvReset.setImageResource(R.drawable.reset);
                        }
                    };
                    handler.postDelayed(r, 300);
                    // stopChrono copes with a timer that was never made or is already cancelled,
                    // and the counters are zeroed after it.
                    stopChrono();
                    minute = 0;
                    second = 0;
                    milli = 0;
                    chronoFormated = String.format(Locale.getDefault(), "%02d:%02d:%02d", minute,second, milli);
                    txvChrono.setText(chronoFormated);

                }

            }});

        txvCompteArTexte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
                alertDialog.setMessage("Voulez-vous vraiment quitter cette page ?")
                        .setCancelable(false)
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The stopwatch is stopped and zeroed before leaving, because
                                // minute, second and milli, like ctnChrono and lap, are static and
                                // would otherwise carry over.
                                stopChrono();
                                ctnChrono = 0;
                                lap = false;
                                minute = 0;
                                second = 0;
                                milli = 0;
                                chronoFormated = String.format(Locale.getDefault(), "%02d:%02d:%02d", minute, second, milli);
                                txvChrono.setText(chronoFormated);

                                // With no loaded ad the dialog opens CountDownActivity at once;
                                // otherwise onAdClosed does it.
                                if(interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                                else {
                                    Intent intent = new Intent(getApplicationContext(), CountDownActivity.class);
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
    }

    /**
     * Looks up the views that the listeners use. It must run after setContentView.
     */
    public void viewByID(){
        txvChrono = findViewById(R.id.txvChrono);
        txvCompteArTexte = findViewById(R.id.txvCompteArTexte);
        imvStart = findViewById(R.id.imvStart);
        imvReset = findViewById(R.id.imvReset);
        imvSong = findViewById(R.id.imvSong);
    }

    /**
     * Each start makes a new Timer, because a cancelled one cannot schedule again. The task runs
     * on the timer's background thread.
     */
    public void startChrono() {

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The value is formatted before the increment, so the first tick shows where the
                // count stood when Start was pressed.
                chronoFormated = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        minute, second, milli);
                // Views are only touched on the main thread, so the text is set there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txvChrono.setText(chronoFormated);
                    }
                });

                milli++;
                // Carry example: 00:59:99 is followed by 01:00:00, as milli rolls into second and
                // second into minute.
                if(milli == 100){
                    milli = 0;
                    second++;
                    if(second == 60){
                        minute++;
                        second = 0;
                    }
                }
            }
        }, delay, period);
    }

    public void stopChrono() {
        //Le chrono n'a peut-être jamais été démarré
        if (timer == null) {
            return;
        }
        // cancel stops further ticks, and calling it on a timer that is already cancelled has no
        // effect. purge clears cancelled tasks from its queue.
        timer.cancel();
        timer.purge();
    }

    /**
     * The back button does nothing here, so the exit dialog is the way to CountDownActivity.
     */
    @Override
    public void onBackPressed(){}
}
