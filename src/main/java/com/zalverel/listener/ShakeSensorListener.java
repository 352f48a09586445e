/*
 * Process-wide shake detector that opens a dialog fragment on the current activity.
 * startShakeListener is gated by a demo-mode boolean resource and registers an accelerometer
 * listener on the singleton. Each reading feeds a filtered acceleration, and values beyond 15
 * trigger the shake callback. That callback shows the dialog unless Utils.restartedRegistered is
 * set. setActivity must supply a live activity for the dialog to appear, and stopShakeListner
 * unregisters the sensor.
 */
package com.zalverel.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import com.zalverel.application.BaseApplication;
import com.zalverel.dialog.ShakeSensorDialogFragment;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public class ShakeSensorListener {
    /**
     * The static singleton keeps mActivity reachable for the whole process, which is what the lint
     * suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    private static ShakeSensorListener gShakeListener;
    private SensorManager mSensorManager;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    private onShakeListener mListener = null;
    private Activity mActivity;
    /**
     * Guards startListen against registering the sensor listener twice.
     */
    private boolean bRegistered = false;

    /**
     * Milliseconds of the last reported shake; zero until the first one.
     */
    private long lastAccelTime = 0;
    private static final String SHAKE_SENSOR_DIALOG = "ShakeSensorDialog";

    public interface onShakeListener {
        public void onShaked();
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;

            // Magnitude of the acceleration vector; about 9.81 for a device at rest.
            mAccelCurrent = (float) Math.sqrt((x * x + y * y + z * z));
            float delta = mAccelCurrent - mAccelLast;
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter

            // At rest delta is near 0, so mAccel decays by 10% per reading. A jump from 9.8 to 30
            // adds about 20.2 and crosses the threshold in either direction because of abs.
            if (Math.abs(mAccel) > 15.0f) {
                int minInterval = 5;
                long now = System.currentTimeMillis();

                // Over-threshold readings within 5 ms of the last reported shake are dropped.
                if (now - lastAccelTime < minInterval) {
                    return;
                }

                if (mListener != null)
                    mListener.onShaked();

                // Updated even when no listener is set, so the interval still counts from this
                // reading.
                lastAccelTime = now;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Uses the application context so the sensor manager does not depend on any activity.
     */
    private ShakeSensorListener() {
        mSensorManager = (SensorManager) BaseApplication.getContext()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Creates the single instance lazily on first call.
     */
    public static ShakeSensorListener getShakeListener() {
        if (gShakeListener == null) {
            gShakeListener = new ShakeSensorListener();
        }

        return gShakeListener;
    }

    /**
     * Does nothing before the singleton exists, so the instance must be created first.
     */
    public static void setActivity(Activity activity) {
        if (gShakeListener != null)
            gShakeListener.setLocalActivity(activity);
    }

    public static void stopShakeListner() {
            if (gShakeListener != null)
                gShakeListener.stopListsen();
    }

    public static void startShakeListener() {
        boolean demoModeAllowed = BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow);
        // When the resource is false, no instance is created and no sensor is registered.
        if (!demoModeAllowed) return;

        if (gShakeListener == null)
            gShakeListener = new ShakeSensorListener();

        gShakeListener.startListen(new onShakeListener() {
            @Override
            public void onShaked() {
                if (Utils.restartedRegistered)
                    return;

                // A null idStr ends up as a null "address" argument in the dialog.
                gShakeListener.showDialog(null);
            }
        });
    }

    public void showDialog(String idStr) {
        if (mActivity == null) return;

        // isDestroyed exists from API 17 on; older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                mActivity.isDestroyed())
            return;

        android.app.FragmentManager fragmentManager = mActivity.getFragmentManager();

        // Only show the dialog if it is not already displayed
        if (fragmentManager.findFragmentByTag(SHAKE_SENSOR_DIALOG) == null) {
            DialogFragment dialog = new ShakeSensorDialogFragment();

            Bundle args = new Bundle();
            args.putString("address", idStr);
            dialog.setArguments(args);
            dialog.show(mActivity.getFragmentManager(), SHAKE_SENSOR_DIALOG);
        }
    }

    private void setLocalActivity(Activity activity) {
        mActivity = activity;
    }

    private void startListen(onShakeListener listener) {
        mSensorManager = (SensorManager) BaseApplication.getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        // A repeated start keeps the first listener and ignores the new one.
        if (bRegistered) return;

        boolean success = mSensorManager.registerListener(
                mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        // State is reset only when registration succeeds. Starting at gravity makes the first
        // reading at rest give a delta near zero instead of about 9.8.
        if (success) {
            mAccel = 0.00f;
            mAccelCurrent = SensorManager.GRAVITY_EARTH;
            mAccelLast = SensorManager.GRAVITY_EARTH;

            mListener = listener;
            bRegistered = true;
        }
    }

    private void stopListsen() {
        // Clearing the listener first means any late reading before unregistering reports nothing.
        mListener = null;
        mSensorManager.unregisterListener(mSensorListener);
        bRegistered = false;
    }

}
