package com.dalrira.stub.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Stand-in for the public NTP servers that {@code NtpTask} asks (point it here with the setting
 * {@code debug.cardmanager.ntp_servers=127.0.0.1}). Answers NTP v3 client requests on loopback with
 * this machine's clock moved by {@link #setOffsetMillis}, so a run can stand at another date.
 * Start: {@code java -cp target/classes com.dalrira.stub.ntp.NtpResponder [port]} (default 123, needs root)
 * or {@code new NtpResponder(port).start()}.
 */
public class NtpResponder implements Runnable, AutoCloseable {

    private static final long SECONDS_1900_TO_1970 = 0x83AA7E80L;

    private final DatagramSocket socket;
    private volatile long offsetMillis;
    private volatile int requests;

    public NtpResponder(int port) throws SocketException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public NtpResponder start() {
        Thread thread = new Thread(this, "ntp-responder");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void setOffsetMillis(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    public int getRequests() {
        return requests;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long now = System.currentTimeMillis() + offsetMillis;
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // leap 0, version 3, mode 4 (server)
                reply[1] = 1;    // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit time
                writeTimestamp(reply, 32, now);
                writeTimestamp(reply, 40, now);
                requests++;
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static void writeTimestamp(byte[] bytes, int offset, long timeMillis) {
        long seconds = timeMillis / 1000L + SECONDS_1900_TO_1970;
        long fraction = (timeMillis % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (seconds >> (24 - 8 * i));
            bytes[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 123;
        NtpResponder responder = new NtpResponder(port);
        System.out.println("NTP responder on 127.0.0.1:" + port);
        responder.run();
    }
}
