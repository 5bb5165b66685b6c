/*
 * Detects shakes from accelerometer events and reports them to the listener with an axis code, the
 * scaled movement and the threshold crossed. After each reset the first reading only primes the
 * stored values. Later readings are taken at most every 50 ms, turned into per-axis movement and
 * kept as a short magnitude history. An axis fires only when it is enabled, its movement exceeds
 * its threshold and the last three magnitudes are all high, and after firing no reading is
 * processed for intervalMillis. The axes start disabled, so callers must enable at least one
 * through the public flags.
 */
package com.tapsdk.tapad;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public final class ShakeDetector implements SensorEventListener, Resettable {
    public ShakeListener listener;
    public float filteredX;
    public float filteredY;
    public float filteredZ;
    /**
     * Thresholds are in the scaled units used below, where raw movement is multiplied by 10, so 30
     * means a change above 3.0 in sensor units.
     */
    public float xThreshold = 30.0F;
    public float yThreshold = 30.0F;
    public float zThreshold = 30.0F;
    public boolean xEnabled = false;
    public boolean yEnabled = false;
    public boolean zEnabled = false;
    /**
     * Time of the last shake; readings that arrive within intervalMillis after it are dropped.
     */
    public long lastTriggerTime;
    /**
     * Scaled magnitudes of recent samples, capped at 8 entries and cleared on each shake and on
     * reset.
     */
    public final ArrayList shakeHistory = new ArrayList();
    public final int windowSize = 3;
    /**
     * True means the next reading only seeds lastX/Y/Z and the filter values.
     */
    public boolean isStabilized = true;
    public int accuracy = 2;
    public int intervalMillis = 1500;
    public long lastSampleTime;
    public float lastX;
    public float lastY;
    public float lastZ;

    public ShakeDetector() {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        if (this.listener != null) {
            // Type 1 is Sensor.TYPE_ACCELEROMETER; events from other sensors are ignored.
            if (sensorEvent.sensor.getType() == 1) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - this.lastTriggerTime >= (long) this.intervalMillis) {
                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];
                    if (this.isStabilized) {
                        this.lastX = x;
                        this.lastY = y;
                        this.lastZ = z;
                        this.filteredX = x;
                        this.filteredY = y;
                        this.filteredZ = z;
                        this.lastSampleTime = currentTimeMillis;
                        this.isStabilized = false;
                        return;
                    } else if (currentTimeMillis - this.lastSampleTime >= 50) {
                        this.lastSampleTime = currentTimeMillis;
                        // Low-pass filter of the readings; the movement is what the raw value adds beyond that drift.
                        this.filteredX = (this.filteredX * 0.8f) + (0.19999999F * x);
                        this.filteredY = (this.filteredY * 0.8f) + (0.19999999F * y);
                        this.filteredZ = (this.filteredZ * 0.8f) + (0.19999999F * z);
                        float driftX = this.lastX - this.filteredX;
                        float driftY = this.lastY - this.filteredY;
                        float driftZ = this.lastZ - this.filteredZ;
                        // Both terms use the updated filter value, which cancels out, so each
                        // delta equals the raw change since the previous sample. For example, x
                        // going from 2.0 to 6.5 gives 4.5, which scales to 45, above the default
                        // 30.
                        float deltaX = Math.abs((x - this.filteredX) - driftX);
                        float deltaY = Math.abs((y - this.filteredY) - driftY);
                        float deltaZ = Math.abs((z - this.filteredZ) - driftZ);
                        float magnitude = (float) Math.sqrt(((deltaX * deltaX) + (deltaY * deltaY)) + (deltaZ * deltaZ));
                        // The history holds the combined magnitude, while the axis checks below
                        // use each axis's own delta.
                        this.shakeHistory.add(Float.valueOf(magnitude * 10.0f));
                        if (this.shakeHistory.size() > 8) {
                            this.shakeHistory.remove(0);
                        }
                        this.lastX = x;
                        this.lastY = y;
                        this.lastZ = z;
                        float pDeltaX = deltaX * 10.0f;
                        float pDeltaY = deltaY * 10.0f;
                        float pDeltaZ = deltaZ * 10.0f;
                        // isSustainedMotion runs only when the earlier conditions hold, because &&
                        // short-circuits.
                        boolean isXShake = this.xEnabled && pDeltaX > this.xThreshold && this.isSustainedMotion();
                        boolean isYShake = this.yEnabled && pDeltaY > this.yThreshold && this.isSustainedMotion();
                        // When several axes qualify, z wins over y and y over x, so one reading
                        // sends at most one event, with code 9, 8 or 7 for z, y or x.
                        if (this.zEnabled && pDeltaZ > this.zThreshold && this.isSustainedMotion()) {
                            float threshold = this.zThreshold;
                            // Setting the trigger time and clearing the history means the next
                            // shake needs a full interval and three new strong samples.
                            this.lastTriggerTime = currentTimeMillis;
                            this.shakeHistory.clear();
                            if (this.listener != null) {
                                ((ShakeEventHandler) this.listener).onShake(9, pDeltaZ, threshold);
                                return;
                            }
                            return;
                        } else if (isYShake) {
                            float threshold = this.yThreshold;
                            this.lastTriggerTime = currentTimeMillis;
                            this.shakeHistory.clear();
                            if (this.listener != null) {
                                ((ShakeEventHandler) this.listener).onShake(8, pDeltaY, threshold);
                                return;
                            }
                            return;
                        } else if (isXShake) {
                            float threshold = this.xThreshold;
                            this.lastTriggerTime = currentTimeMillis;
                            this.shakeHistory.clear();
                            if (this.listener != null) {
                                ((ShakeEventHandler) this.listener).onShake(7, pDeltaX, threshold);
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public final void setListener(ShakeEventHandler handler) {
        this.listener = handler;
    }

    @Override
    public final void reset() {
        // Reset re-primes on the next reading and lets a shake fire at once, since a
        // lastTriggerTime of 0 is far in the past. It also restores the 1500 ms interval.
        this.isStabilized = true;
        this.lastTriggerTime = 0;
        this.shakeHistory.clear();
        this.intervalMillis = 1500;
    }

    /**
     * True when the three newest magnitudes all exceed half the smallest threshold. With all
     * thresholds at 30 the bar is 15, so a history ending [20, 16, 40] passes and one ending [20,
     * 14, 40] fails. Fewer than three entries always fail.
     */
    public final boolean isSustainedMotion() {
        if (this.shakeHistory.size() < this.windowSize) {
            return false;
        }
        float minLevel = Math.min(Math.min(this.xThreshold, this.yThreshold), this.zThreshold) * 0.5f;

        int effectiveCount = 0;
        for (int i = this.shakeHistory.size() - this.windowSize; i < this.shakeHistory.size(); i++) {
            if (((Float) this.shakeHistory.get(i)) > minLevel) {
                effectiveCount++;
            }
        }

        return effectiveCount >= this.windowSize;
    }
}
