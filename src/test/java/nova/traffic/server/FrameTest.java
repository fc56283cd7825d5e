/*
 * Checks MessageParser's framing against packets built by NovaUtils.makeSendPacket: escaping of
 * flag bytes, rejection of a damaged packet, DES key matching, and frames split across reads. put
 * adds bytes and parse cuts out every complete frame, so feed calls both in that order. Each
 * complete frame reaches onReceive as the what byte followed by the data, and lands in the shared
 * received list.
 */
package nova.traffic.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nova.traffic.utils.NovaUtils;

public class FrameTest {
    /**
     * DATA contains 0xaa and 0xcc, so the packet builder has to escape them.
     */
    private static final byte[] DATA = {(byte) 0xaa, 0x01, (byte) 0xcc, (byte) 0xee, 0x0a};
    private final List<byte[]> received = new ArrayList<>();

    /**
     * A null key makes the parser expect no DES.
     */
    private MessageParser parser(String desKey) {
        MessageParser parser = new MessageParser();
        parser.setDesSecret(desKey);
        parser.setCallback(new MessageParser.MessageParserCallback() {
            @Override
            public void onReceive(byte[] bytes) {
                received.add(bytes);
            }

            @Override
            public void onReadMessageError() {
            }

            @Override
            public void onConnect() {
            }
        });
        return parser;
    }

    private static void feed(MessageParser parser, byte[] bytes, int from, int to) {
        // Only bytes from..to of the array are passed, which imitates one read ending anywhere in
        // the stream.
        parser.put(ByteBuffer.wrap(bytes, from, to - from), to - from);
        parser.parse();
    }

    /**
     * Builds the payload onReceive is expected to get: the what byte, then the data.
     */
    private static byte[] whatAndData(byte what, byte[] data) {
        return ByteBuffer.allocate(data.length + 1).put(what).put(data).array();
    }

    @Test
    public void flagBytesAreEscapedAndABadCrcIsDropped() {
        byte[] packet = NovaUtils.makeSendPacket(NovaUtils.WHAT_SET_DEVICE_NAME, DATA, DATA.length);
        // Between the first byte and the last three, no raw 0xaa or 0xcc may remain.
        for (int i = 1; i < packet.length - 3; i++) {
            assertEquals(false, packet[i] == (byte) 0xaa || packet[i] == (byte) 0xcc);
        }
        MessageParser parser = parser(null);
        feed(parser, packet, 0, packet.length);
        assertEquals(1, received.size());
        assertArrayEquals(whatAndData(NovaUtils.WHAT_SET_DEVICE_NAME, DATA), received.get(0));

        // Flipping the lowest bit of the last byte damages the packet, and nothing more may be
        // received.
        packet[packet.length - 1] ^= 1;
        feed(parser, packet, 0, packet.length);
        assertEquals(1, received.size());
    }

    @Test
    public void desDataNeedsTheSameKey() {
        byte[] packet = NovaUtils.makeSendPacket(NovaUtils.WHAT_SET_DEVICE_NAME, DATA, DATA.length, true,
                "12345678".getBytes());
        // A parser holding the other key receives nothing; the matching key yields the exact what
        // and data.
        feed(parser("87654321"), packet, 0, packet.length);
        assertEquals(0, received.size());
        feed(parser("12345678"), packet, 0, packet.length);
        assertArrayEquals(whatAndData(NovaUtils.WHAT_SET_DEVICE_NAME, DATA), received.get(0));
    }

    @Test
    public void framesAreCutFromTheStreamWhereverReadsEnd() {
        // Only the first 2 bytes of DATA go into the first packet.
        byte[] first = NovaUtils.makeSendPacket(NovaUtils.WHAT_HEART_BEAT, DATA, 2);
        byte[] second = NovaUtils.makeSendPacket(NovaUtils.WHAT_GET_MAC, DATA, DATA.length);
        byte[] stream = ByteBuffer.allocate(first.length + second.length * 2).put(first).put(second).put(second).array();
        MessageParser parser = parser(null);
        // The split covers two whole frames plus 4 bytes of the third. The first feed delivers 2,
        // and the parser keeps the 4 bytes until the second feed completes frame 3.
        int split = first.length + second.length + 4;
        feed(parser, stream, 0, split);
        assertEquals(2, received.size());
        feed(parser, stream, split, stream.length);
        assertEquals(3, received.size());
        assertArrayEquals(whatAndData(NovaUtils.WHAT_HEART_BEAT, new byte[]{DATA[0], DATA[1]}), received.get(0));
        assertArrayEquals(received.get(1), received.get(2));
    }
}
