/*
 * A counter screen: each tap on the image button, or each shake reported by Shake, goes through
 * incrementCounter, which raises the count, shows it and plays a sound on one player from a pool.
 * When the music stream volume is below a threshold, a long toast is shown, at most once every two
 * minutes. The Shake object is built last in onCreate and is paused and resumed along with the
 * activity, and the players are released on destroy.
 */
package com.raldavel;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    Integer count;
    ImageButton ibClin;
    TextView tvCount;
    MediaPlayer[] mp;
    Shake shake;
    /**
     * A pool of players lets quick repeated taps each start a sound without restarting one that is
     * still playing.
     */
    final int numberOfMp=30;
    AudioManager am;
    final int minVolumeToShowMessage=5;
    Date minimumDateToAllowNextVolumeWarning;
    /**
     * 2*60*1000 = 120000 ms, the minimum gap between two volume warnings.
     */
    long offsetMillisecondsToAllowNextEvent=2*60*1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        count = 0;

        // The gate starts at the current time, so the first low-volume tap can show the toast at
        // once.
        minimumDateToAllowNextVolumeWarning=Calendar.getInstance().getTime();

        mp = new MediaPlayer[numberOfMp];
        for (int i = 0; i < numberOfMp; i++) {
            mp[i] = MediaPlayer.create(this, R.raw.large_metal_pan_2);
        }

        am=(AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ibClin = findViewById(R.id.ibClin);
        tvCount = findViewById(R.id.tvCounter);

        tvCount.setText(count.toString());

        ibClin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementCounter();
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Shake registers for sensor events in its constructor and calls incrementCounter, so it
        // is built only after the views and players exist.
        shake=new Shake(this);

    }


    public void incrementCounter(){

        // The count rises before it picks a player: count 1 uses mp[1], count 29 uses mp[29] and
        // count 30 wraps to mp[0].
        count += 1;
        tvCount.setText(count.toString());

        // start the next available media player
        mp[count%numberOfMp].start();

        // The check runs after the sound has already started, so a low volume only adds the
        // warning.
        if (am.getStreamVolume(AudioManager.STREAM_MUSIC)<minVolumeToShowMessage)
        {
            Date myDate =Calendar.getInstance().getTime();

            // Inside the two-minute window, the method returns early, so no toast is shown.
            if (myDate.compareTo(minimumDateToAllowNextVolumeWarning)<0) return;
            // The shared Date is changed in place, moving the gate 120000 ms past now.
            minimumDateToAllowNextVolumeWarning.setTime(myDate.getTime()+offsetMillisecondsToAllowNextEvent);

            Context context = getApplicationContext();
            CharSequence text = "Puja el volum! Que s'escolti fort!";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        shake.onResume();

    }

    @Override
    protected void onPause() {
        shake.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each player is released here, and none may be started afterwards.
        for (int i = 0; i < numberOfMp; i++) {
            mp[i].release();
        }
        super.onDestroy();
    }


}
