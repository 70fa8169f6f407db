package com.obledex.app

import android.os.SystemClock
import com.obledex.app.core.utils.EloClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Simple Network Time Protocol client (RFC 4330): asks one server for the time over UDP and then
 * serves that time, carried forward by the monotonic clock, as an [EloClock.Provider].
 */
class SntpClient : EloClock.Provider {
    /**
     * Server time at [ntpTimeReference], in milliseconds since 1970.
     */
    private var ntpTime = 0L

    /**
     * SystemClock.elapsedRealtime() when the answer came in.
     */
    private var ntpTimeReference = 0L

    /**
     * Sends one request to [host] and waits up to [timeout] milliseconds for the answer. True when
     * a valid answer came; the time is kept only then.
     */
    fun requestTime(host: String, timeout: Int): Boolean = try {
        DatagramSocket().use { socket ->
            socket.soTimeout = timeout
            val buffer = ByteArray(PACKET_SIZE)
            // LI 0, version 3, mode 3 (client)
            buffer[0] = (VERSION shl 3 or MODE_CLIENT).toByte()
            val requestTime = System.currentTimeMillis()
            val requestTicks = SystemClock.elapsedRealtime()
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime)
            val sentTimeStamp = buffer.copyOfRange(TRANSMIT_TIME_OFFSET, TRANSMIT_TIME_OFFSET + 8)
            socket.send(DatagramPacket(buffer, buffer.size, InetAddress.getByName(host), PORT))

            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            val responseTicks = SystemClock.elapsedRealtime()
            val responseTime = requestTime + (responseTicks - requestTicks)

            val leap = (buffer[0].toInt() shr 6) and 0x3
            val mode = buffer[0].toInt() and 0x7
            val stratum = buffer[1].toInt() and 0xff
            val receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET)
            val transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET)

            // RFC 4330 section 5: an unsynchronized server (LI 3), a kiss-o'-death (stratum 0), a
            // mode other than server or broadcast, no transmit time or an answer to another
            // request (the originate time stamp echoes the one sent) are not used.
            val valid = response.length >= PACKET_SIZE &&
                leap != 3 &&
                (mode == MODE_SERVER || mode == MODE_BROADCAST) &&
                stratum in 1..15 &&
                transmitTime != 0L &&
                buffer.copyOfRange(ORIGINATE_TIME_OFFSET, ORIGINATE_TIME_OFFSET + 8).contentEquals(sentTimeStamp)
            if (valid) {
                // offset = ((T2 - T1) + (T3 - T4)) / 2
                val clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2
                ntpTime = responseTime + clockOffset
                ntpTimeReference = responseTicks
            }
            valid
        }
    } catch (e: Exception) {
        false
    }

    override fun currentTimeMillis(): Long = ntpTime + (SystemClock.elapsedRealtime() - ntpTimeReference)

    /**
     * NTP time stamp: seconds since 1900 in the first 32 bits, the fraction of a second in the
     * next 32 bits, both unsigned and big-endian.
     */
    private fun readTimeStamp(buffer: ByteArray, offset: Int): Long {
        val seconds = read32(buffer, offset)
        val fraction = read32(buffer, offset + 4)
        if (seconds == 0L && fraction == 0L) return 0L
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
    }

    private fun writeTimeStamp(buffer: ByteArray, offset: Int, time: Long) {
        val seconds = time / 1000 + OFFSET_1900_TO_1970
        val fraction = time % 1000 * 0x100000000L / 1000
        write32(buffer, offset, seconds)
        write32(buffer, offset + 4, fraction)
    }

    private fun read32(buffer: ByteArray, offset: Int): Long =
        (0 until 4).fold(0L) { value, i -> (value shl 8) or (buffer[offset + i].toLong() and 0xff) }

    private fun write32(buffer: ByteArray, offset: Int, value: Long) {
        for (i in 0 until 4) {
            buffer[offset + i] = (value shr (8 * (3 - i))).toByte()
        }
    }

    private companion object {
        const val PORT = 123
        const val PACKET_SIZE = 48
        const val VERSION = 3
        const val MODE_CLIENT = 3
        const val MODE_SERVER = 4
        const val MODE_BROADCAST = 5
        const val ORIGINATE_TIME_OFFSET = 24
        const val RECEIVE_TIME_OFFSET = 32
        const val TRANSMIT_TIME_OFFSET = 40

        /**
         * Seconds from 1900-01-01 to 1970-01-01: 70 years, 17 of them leap years.
         */
        const val OFFSET_1900_TO_1970 = (365L * 70 + 17) * 24 * 60 * 60
    }
}
