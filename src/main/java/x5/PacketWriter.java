package x5;

/**
 * Fills a sync command packet: byte 0 is the command, bytes 1..8 a big-endian long argument.
 */
public class PacketWriter {
    public static void writeByte(byte value, byte[] packet) {
        packet[0] = value;
    }

    public static void writeLong(long value, byte[] packet) {
        for (int i = 8; i >= 1; i--) {
            packet[i] = (byte) value;
            value >>= 8;
        }
    }
}
