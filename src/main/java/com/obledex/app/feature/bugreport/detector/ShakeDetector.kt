/*
 * Turns accelerometer readings into shake callbacks. start registers the detector with a sensor
 * manager, each reading is measured against gravity and timed into a sliding window, and stop
 * unregisters it and forgets the window.
 */
package com.obledex.app.feature.bugreport.detector

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Hears a shake from the accelerometer: several strong accelerations (beyond gravity) within a short
 * window tell the listener once, then the count starts again.
 */
class ShakeDetector(private val listener: Listener) : SensorEventListener {

    interface Listener {
        fun hearShake()
    }

    private var sensorManager: SensorManager? = null
    private val strongSamples = ArrayDeque<Long>()

    /** Starts listening; false when the device has no accelerometer. */
    fun start(sensorManager: SensorManager): Boolean {
        // A second start while registered keeps the first registration and reports success without
        // registering again.
        if (this.sensorManager != null) return true
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        this.sensorManager = sensorManager
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        return true
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        strongSamples.clear()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // This is the length of the acceleration vector less gravity, in m/s²; a phone lying still
        // gives about 0.
        val acceleration = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        val now = event.timestamp
        // Event timestamps are in nanoseconds; strong samples more than 0.5 s older than this
        // reading leave the window first.
        while (strongSamples.isNotEmpty() && now - strongSamples.first() > WINDOW_NANOS) {
            strongSamples.removeFirst()
        }
        if (acceleration > THRESHOLD) {
            strongSamples.addLast(now)
            if (strongSamples.size >= MIN_STRONG_SAMPLES) {
                // Clearing makes one shake call hearShake only once: strong readings at 0, 0.1,
                // 0.2 and 0.3 s fire at the fourth, and a fifth at 0.4 s starts a new count.
                strongSamples.clear()
                listener.hearShake()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    private companion object {
        const val THRESHOLD = 11f
        const val WINDOW_NANOS = 500_000_000L
        const val MIN_STRONG_SAMPLES = 4
    }
}
