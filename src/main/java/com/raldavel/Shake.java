/*
 * Turns accelerometer readings into shake events for MainActivity. Each processed reading's
 * magnitude is compared with the previous one, and the change feeds a decaying accumulator. When
 * the accumulator passes 12, the activity's counter is incremented. Readings that arrive within 50
 * ms of the last processed one are dropped. The listener is registered in the constructor, and
 * onResume and onPause register and unregister it when the activity calls them from its own
 * lifecycle.
 */
package com.raldavel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;
import java.util.Date;

public class Shake {

    private SensorManager mSensorManager;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    private MainActivity mainActivity;
    Date minimumDateToAllowNextEvent;
    long offsetMillisecondsToAllowNextEvent;


    public Shake (MainActivity mainActivity){
        this.mainActivity = mainActivity;


        // Get a sensor manager to listen for shakes
        mSensorManager = (SensorManager) this.mainActivity.getSystemService(Context.SENSOR_SERVICE);

        // Listen for shakes
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Because of this registration, sensing starts before the activity's first onResume, which
        // registers the same listener again.
        mSensorManager.registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // Initialize fields
        mAccel = 0.00f;
        // Both magnitudes start at gravity, so for a phone at rest the first delta is near zero
        // rather than a jump of about 9.8.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        minimumDateToAllowNextEvent=Calendar.getInstance().getTime();
        // Processed readings are kept at least 50 ms apart.
        offsetMillisecondsToAllowNextEvent=50;


    }

    public SensorManager getSensorManager() {
        return mSensorManager;
    }

    public void onResume() {
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            //To not process events too often
            Date myDate=Calendar.getInstance().getTime();

            if (myDate.compareTo(minimumDateToAllowNextEvent)<0) return;

            // The gate is set from this reading's time, so readings in the next 50 ms return
            // early.
            minimumDateToAllowNextEvent.setTime(myDate.getTime()+offsetMillisecondsToAllowNextEvent);


            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            // The magnitude includes gravity and stays near 9.81 at rest in any orientation.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Example: with mAccel at 0, a delta of 13 gives 13 and fires; a next delta of 0 gives
            // 11.7 and does not.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter

            // Each processed reading while mAccel stays above 12 fires again, so one shake can add
            // more than one count.
            if (mAccel > 12) {
                mainActivity.incrementCounter();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
