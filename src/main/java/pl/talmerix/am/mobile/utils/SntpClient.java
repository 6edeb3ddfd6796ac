/*
 * Measures the offset between this device's clock and the server host's NTP clock in one SNTP
 * request and reply. getNow returns server-aligned time by adding that offset. requestTime does
 * network I/O and can block up to the timeout, while getNow only adds the last offset, which stays
 * zero until a request succeeds.
 */
package pl.talmerix.am.mobile.utils;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Keeps the offset of this device's clock from the clock of the NTP server on the host of the app's
 * server (UDP port: system property am.ntp.port, 123 by default).
 */
public class SntpClient {
    /**
     * Milliseconds between the NTP era start and the Unix epoch, used to convert between the two
     * time bases.
     */
    private static final long NTP_EPOCH_OFFSET_MS = 2208988800000L;
    private static final int TIMEOUT_MS = 3000;

    /**
     * Volatile, so a value written by requestTime on one thread is seen by getNow on other
     * threads.
     */
    private volatile long offset = 0;

    /**
     * Makes one SNTP exchange and keeps the offset it measures. On a failure the last offset
     * stays.
     */
    public void requestTime() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            InetAddress address = InetAddress.getByName(Uri.parse(ConnectionManager.getCurrentServerAddress()).getHost());
            int port = Integer.parseInt(System.getProperty("am.ntp.port", "123"));
            byte[] buffer = new byte[48];
            // LI 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks for at most TIMEOUT_MS, and a timeout throws and keeps the old offset. The
            // reply overwrites the request in the same buffer.
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Averages the server receive time minus the client send time with the server transmit
            // time minus the client receive time. Sent at 1000, received and transmitted by the
            // server at 1600, and received here at 1200 gives (600 + 400) / 2 = 500, so the server
            // is 500 ms ahead.
            offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
        } catch (IOException | RuntimeException e) {
            Log.w("AM", "SNTP request failed", e);
        }
    }

    public long getNow() {
        return System.currentTimeMillis() + offset;
    }

    private static long readTimestamp(byte[] buffer, int at) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (buffer[at + i] & 0xFF);
            fraction = (fraction << 8) | (buffer[at + 4 + i] & 0xFF);
        }
        // Reads big-endian seconds and a 32-bit binary fraction; a fraction of 0x80000000 gives
        // 500 ms.
        return seconds * 1000 + fraction * 1000 / 0x100000000L - NTP_EPOCH_OFFSET_MS;
    }

    private static void writeTimestamp(byte[] buffer, int at, long time) {
        long ntpTime = time + NTP_EPOCH_OFFSET_MS;
        long seconds = ntpTime / 1000;
        long fraction = (ntpTime % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[at + i] = (byte) seconds;
            buffer[at + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
