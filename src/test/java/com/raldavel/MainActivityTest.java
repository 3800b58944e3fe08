/*
 * Robolectric tests that launch MainActivity as the launcher does, then drive it through button
 * taps, music volume changes, lifecycle steps and fake accelerometer readings. Each check reads
 * back the counter text, the playing state of the activity's mp entries, and the toasts shown. The
 * accelerometer is added to the sensor manager before the activity is set up, and readings go
 * through the activity's own sensor manager.
 */
package com.raldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<? extends Activity> controller;
    MainActivity activity;
    /**
     * One Sensor instance is both added in launch and named as the source of every sent reading.
     */
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /** A reading 15 over gravity: the shake that the filter counts. */
    static final float JUMP = SensorManager.GRAVITY_EARTH + 15;

    /** Starts the app as the launcher does, on a phone with an accelerometer. */
    @Before
    public void launch() throws Exception {
        // The host's MediaPlayer plays only data sources it has been told of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Resolving the class from the launch intent also checks that the manifest makes
        // MainActivity the launcher entry; otherwise the cast on the next lines fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.raldavel");
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        activity = (MainActivity) controller.setup().get();
    }

    String counter() {
        return ((TextView) activity.findViewById(R.id.tvCounter)).getText().toString();
    }

    void tap(int times) {
        // performClick runs the click handler at once, so the counter is up to date when the loop
        // ends.
        for (int i = 0; i < times; i++) activity.findViewById(R.id.ibClin).performClick();
    }

    /**
     * Flags of 0 set the volume without showing any volume UI.
     */
    void setVolume(int volume) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** Sends an accelerometer reading of the given size, pointing straight up. */
    void send(float magnitude) {
        // Unlike shake, there is no wait here, so a reading sent soon after another falls inside
        // the drop window.
        shadowOf(activity.shake.getSensorManager()).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[] {0, 0, magnitude}).build());
    }

    void shake(float magnitude) throws InterruptedException {
        Thread.sleep(60); // past the 50 ms in which a further event is dropped
        send(magnitude);
    }

    @Test
    public void startsAtZeroInPortraitWithMusicVolumeKeys() {
        assertEquals("0", counter());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void eachTapCountsAndStartsTheNextPlayer() {
        tap(2);
        assertEquals("2", counter());
        // Two taps leave entries 1 and 2 playing but not 0. Entry 0 plays again by the thirtieth
        // tap, so the chosen index wraps round.
        assertTrue(activity.mp[1].isPlaying() && activity.mp[2].isPlaying());
        assertFalse(activity.mp[0].isPlaying());
        tap(28);
        assertEquals("30", counter());
        assertTrue(activity.mp[0].isPlaying());
        // After the activity is destroyed, every entry must be in END, the state a released player
        // reaches.
        controller.pause().stop().destroy();
        for (int i = 0; i < activity.numberOfMp; i++) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp[i]).getState());
        }
    }

    @Test
    public void onlyQuietTapWarnsAndOnceInTwoMinutes() {
        // Volume 5 gives no warning, but 4 does, so the warning starts below 5.
        setVolume(5);
        tap(1);
        assertEquals(0, ShadowToast.shownToastCount());
        setVolume(4);
        tap(1);
        assertEquals("Puja el volum! Que s'escolti fort!", ShadowToast.getTextOfLatestToast());
        // This tap comes right after the warning, and it still counts and plays, but no second
        // toast is shown.
        tap(1);
        assertEquals("3", counter());
        assertTrue(activity.mp[3].isPlaying());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shakeCountsWhileTheFilterStaysOverTwelve() throws InterruptedException {
        shake(SensorManager.GRAVITY_EARTH);
        assertEquals("0", counter());
        // Three of the four readings give a filter value over 12, so the fourth, at 10.9, adds
        // nothing.
        for (int i = 0; i < 4; i++) shake(JUMP); // the filter reads 15, 13.5, 12.15, 10.9
        assertEquals("3", counter());
    }

    @Test
    public void eventWithin50MillisecondsIsDropped() throws InterruptedException {
        shake(SensorManager.GRAVITY_EARTH);
        // This reading comes less than 50 ms after the one before, so the counter stays at 0. The
        // next, waited-for shake counts.
        send(JUMP);
        assertEquals("0", counter());
        shake(JUMP);
        assertEquals("1", counter());
    }

    @Test
    public void shakeCountsOnlyWhileResumed() throws InterruptedException {
        // While the activity is paused, a shake leaves the counter alone. After resume, the same
        // shake counts.
        controller.pause();
        shake(JUMP);
        assertEquals("0", counter());
        controller.resume();
        shake(JUMP);
        assertEquals("1", counter());
    }
}
