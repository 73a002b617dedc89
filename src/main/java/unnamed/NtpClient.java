package unnamed;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    /**
     * 从数据流中读取4个Byte并转化为无符号32位整数
     *
     * @param bytes 数据流
     * @param offs  起始位置
     * @return 读取的值
     */

    private long readUInt32(byte[] bytes, int offs) {
        int b1 = bytes[offs];
        int b2 = bytes[offs + 1];
        int b3 = bytes[offs + 2];
        int b4 = bytes[offs + 3];

        b1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
        b2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
        b3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;
        b4 = ((b4 & 0x80) == 0x80) ? (b4 & 0x7F) + 0x80 : b4;

        return ((long) b1 << 24) + ((long) b2 << 16) + ((long) b3 << 8) + b4;
    }

    /**
     * 写入NTP协议结构中的Timestamp数据
     */

    private void writeTimestamp(byte[] bytes, int offs, long time) {

        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        //长整型变量seconds存储从GMT时间A.D.1900.01.01 00:00:00开始到执行transmit操作时的秒数，相对于GMT时间A.D.1900.01.01 00:00:00的秒数。
        seconds += 0x83aa7e80L;

        //将这个64位时间戳的高32位写到 bytes[offs] -- bytes[offs+3]

        bytes[offs++] = (byte) (seconds >> 24);
        bytes[offs++] = (byte) (seconds >> 16);
        bytes[offs++] = (byte) (seconds >> 8);
        bytes[offs++] = (byte) (seconds >> 0);


        //毫秒部分换算为NTP小数部分（乘以2^32）
        long fraction = milliseconds * 0x100000000L / 1000L;

        //将64位时间戳的低32位写到 bytes[offs+4] -- bytes[offs+7]，最后一个字节为随机值
        bytes[offs++] = (byte) (fraction >> 24);
        bytes[offs++] = (byte) (fraction >> 16);
        bytes[offs++] = (byte) (fraction >> 8);
        bytes[offs++] = (byte) (Math.random() * 255.0);
    }



    private long readNtpTimestamp(byte[] bytes, int offs) {
        // NTP time is since 1900.01.01 UTC
        long seconds = readUInt32(bytes, offs);
        long fraction = readUInt32(bytes, offs + 4);

        // convert seconds to milliseconds
        seconds -= 0x83AA7E80L;

        return seconds * 1000 + (fraction * 1000L / 0x100000000L);
    }

    // 校正后的网络时间
    private long ntpTime;

    public long getNtpTime() {
        return this.ntpTime;
    }

    private long syncElapsed;
    private long roundTripDelay;

    /**
     * 从NTP Server获取并更新时间
     *
     * @param host           地址
     * @param timeoutInMilli 连接超时时间
     * @return 是否更新成功
     */

    public boolean queryServer(String host, int timeoutInMilli) {
        DatagramSocket socket = null;
        InetAddress address;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutInMilli);
            address = InetAddress.getByName(host);

            byte[] buffer = new byte[48];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, 123);

            // Leap Indicator(MSB[7:6]) = 0
            // Version(VN)(bit[5:3]) = 0x3
            // Mode(MODE)(LSB[2:0]) = 0x3 (client)
            buffer[0] = 0x1B;

            Long currenTime = System.currentTimeMillis();
            Long systemTime = SystemClock.elapsedRealtime();

            // 客户端发送时间T1，写入位置40-47
            writeTimestamp(buffer, 40, currenTime);

            // NTP Request
            socket.send(packet);

            // NTP Response
            DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
            socket.receive(receivePacket);
            Long responseElapsed = SystemClock.elapsedRealtime();

            // delta elapsed
            Long deltaElapsed = responseElapsed - systemTime;

            // 收到响应时的本地时间T4 = 发送时间 + 往返耗时
            Long currentTime2 = currenTime + deltaElapsed;

            // 位置24-31：T1（服务器回传的客户端发送时间）
            // 位置32-39：T2（服务器接收时间）
            // 位置40-47：T3（服务器发送时间）
            Long originate = readNtpTimestamp(buffer, 24);
            Long receive = readNtpTimestamp(buffer, 32);
            Long transmit = readNtpTimestamp(buffer, 40);

            Long destination = currentTime2;

            // 校正后的时间 = T4 + ((T2 - T1) + (T3 - T4)) / 2
            ntpTime = currentTime2 + (receive - originate + (transmit - destination)) / 2;
            syncElapsed = responseElapsed;

            roundTripDelay = deltaElapsed - (transmit - receive);
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return true;
    }

    public long getSyncElapsed() {
        return this.syncElapsed;
    }
}
