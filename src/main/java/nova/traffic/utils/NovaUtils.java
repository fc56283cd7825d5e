/*
 * Builds the framed bytes for one request and holds the codes both sides share: the error codes
 * returned by the command methods, the message type byte of each command, and the frame flags.
 * makeSendPacket copies the body and optionally encrypts it. It then writes the start flag,
 * length, type and body through writeEscaped, adds the end flag, and appends the CRC of everything
 * written so far. pubCalcCRC, bytesToShort and bytesToInt compute and read the same big-endian
 * values.
 */
package nova.traffic.utils;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * 协议常量与封包工具
 * <p>
 * 帧格式：0xAA，2字节长度（what+数据），what，数据，0xCC，2字节CRC。
 * 0xAA 与 0xCC 之间的 0xAA、0xCC、0xEE 转义为 0xEE 加 0x0A、0x0C、0x0E；
 * CRC 为从 0xAA 到 0xCC 所有发送字节的 CRC16（CCITT），高字节在前，不转义。
 * 设置秘钥时数据先做 DES 加密再转义。
 */
public class NovaUtils {
    private static final byte PACKET_START_FLAG = (byte) 0xaa; //包头
    private static final byte PACKET_END_FLAG = (byte) 0xcc; //包尾
    private static final byte PACKET_TRANSFER_FLAG = (byte) 0xee; //包转义符

    //错误码
    public static final int SEND_RECV_ERROR = -1;     //设备应答失败
    /**
     * All four codes are negative, so none can equal the success value 1 that callers test for.
     */
    public static final int SEND_NOT_RECV_ERROR = -2; //设备无应答
    public static final int UNKNOWN_HOST = -3;        //未知主机
    public static final int IO_ERROR = -4;            //发送或读写文件失败

    //消息类型
    public static final byte WHAT_HEART_BEAT = 0x01;                     //心跳，数据为设备名称
    public static final byte WHAT_SET_DEVICE_NAME = 0x10;
    public static final byte WHAT_GET_DEVICE_NAME = 0x11;
    public static final byte WHAT_SEND_PLAY_LIST = 0x12;
    public static final byte WHAT_PLAY_LIST_BY_ID = 0x13;
    public static final byte WHAT_GET_ALL_PLAYLIST_ID = 0x14;
    public static final byte WHAT_GET_PLAY_LIST_CONTENT = 0x15;
    public static final byte WHAT_DELETE_PLAYLIST_BY_ID = 0x16;
    public static final byte WHAT_GET_NOW_PLAY_CONTENT = 0x17;
    public static final byte WHAT_GET_NOW_PLAY_ALL_CONTENT = 0x18;
    public static final byte WHAT_SEND_LOCAL_UPDATE = 0x19;
    public static final byte WHAT_REMOVE_LOCAL_UPDATE = 0x1a;
    public static final byte WHAT_SEND_FILE = 0x1b;
    public static final byte WHAT_GET_ALL_MEDIA_FILE_NAME = 0x1c;
    public static final byte WHAT_DELETE_MEDIA_FILE = 0x1d;
    public static final byte WHAT_GET_FILE_NAMES_BY_TYPE = 0x1e;
    public static final byte WHAT_CLEAN_UP_FILES = 0x1f;
    public static final byte WHAT_GET_MEDIA_FILE = 0x20;
    public static final byte WHAT_SET_BRIGHTNESS = 0x21;
    public static final byte WHAT_SET_BRIGHTNESS_AUTO = 0x22;
    public static final byte WHAT_GET_BRIGHTNESS_AUTO = 0x23;
    public static final byte WHAT_SET_BRIGHTNESS_BY_TIME = 0x24;
    public static final byte WHAT_GET_BRIGHTNESS_BY_TIME = 0x25;
    public static final byte WHAT_SET_POWER = 0x26;
    public static final byte WHAT_SET_BOARD_AND_SCREEN_POWER = 0x27;
    public static final byte WHAT_SET_BOARD_POWER = 0x28;
    public static final byte WHAT_SET_MULTI_FUNCTION_CARD_POWER = 0x29;
    public static final byte WHAT_SET_RELAY_POWERS = 0x2a;
    public static final byte WHAT_GET_SCREEN_STATUS = 0x2b;
    public static final byte WHAT_SET_POWER_BY_TIME = 0x2c;
    public static final byte WHAT_GET_POWER_BY_TIME = 0x2d;
    public static final byte WHAT_SET_CLOSE_SCREEN_TEMPERATURE = 0x2e;
    public static final byte WHAT_GET_CLOSE_SCREEN_TEMPERATURE = 0x2f;
    public static final byte WHAT_SET_TIME = 0x30;
    public static final byte WHAT_SET_TIME_AND_TIME_ZONE = 0x31;
    public static final byte WHAT_GET_TIME_AND_TIME_ZONE = 0x32;
    public static final byte WHAT_SET_NTP_PARAM = 0x33;
    public static final byte WHAT_GET_NTP_PARAM = 0x34;
    public static final byte WHAT_GET_DEVICE_TYPE = 0x35;
    public static final byte WHAT_GET_DEVICE_VERSION = 0x36;
    public static final byte WHAT_GET_DEVICE_SIZE = 0x37;
    public static final byte WHAT_GET_DEVICE_MEMORY_SIZE = 0x38;
    public static final byte WHAT_GET_MAC = 0x39;
    public static final byte WHAT_GET_SURVEIL = 0x3a;
    public static final byte WHAT_GET_SPOT_CHECK_BAD_BLOCK_INFO = 0x3b;
    public static final byte WHAT_GET_RDS_ROAD = 0x3c;
    public static final byte WHAT_SET_VOLUME = 0x3d;
    public static final byte WHAT_GET_VOLUME = 0x3e;
    public static final byte WHAT_SET_TIMING_VOLUME = 0x3f;
    public static final byte WHAT_GET_TIMING_VOLUME = 0x40;
    public static final byte WHAT_SET_PLAY_BY_TIME = 0x41;
    public static final byte WHAT_GET_PLAY_BY_TIME = 0x42;
    public static final byte WHAT_SET_VIRTUAL_CONNECTION = 0x43;
    public static final byte WHAT_SET_SYNC_PLAY = 0x44;
    public static final byte WHAT_GET_SYNC_PLAY = 0x45;
    public static final byte WHAT_GET_SCREENSHOT = 0x46;
    public static final byte WHAT_SEND_FTP_DOWNLOAD_ADDRESS = 0x47;
    public static final byte WHAT_DOWNLOAD_FILES = 0x48;
    public static final byte WHAT_UPLOAD_FILES_BY_HTTP = 0x49;
    public static final byte WHAT_SECRET_DES_MD5_REQ = 0x71;             //秘钥请求，不加密

    /**
     * The common path uses no encryption, so no key is needed.
     */
    public static byte[] makeSendPacket(byte what, byte[] data, int size) {
        return makeSendPacket(what, data, size, false, null);
    }

    /**
     * 封包：isDes 为 true 时用 key 对数据做 DES 加密
     */
    public static byte[] makeSendPacket(byte what, byte[] data, int size, boolean isDes, byte[] key) {
        // Copies the first size bytes, so the caller's array is not changed; a size past the end
        // of data pads the copy with zeros.
        byte[] body = Arrays.copyOf(data, size);
        if (isDes) {
            try {
                // Encryption replaces the body, so the length field below counts cipher bytes, a
                // multiple of 8; for example, 10 plain bytes become 16.
                body = DesUtil.encrypt(body, 0, size, key);
            } catch (GeneralSecurityException e) {
                // Rethrown unchecked because this method declares no checked exception.
                throw new IllegalArgumentException("DES加密失败", e);
            }
        }
        // The length covers the type byte plus the unescaped body, so a 7-byte body gives 8, sent
        // as 0x00 0x08; escaping does not change this value.
        int length = body.length + 1;
        // Sized for every body byte being escaped plus the fixed bytes; the stream grows on its
        // own if this is too small.
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length * 2 + 8);
        // The flags are written raw; only the bytes between them pass through writeEscaped.
        out.write(PACKET_START_FLAG);
        // The length bytes are escaped too. For example, a 169-byte body gives length 170 =
        // 0x00AA, sent as 0x00 0xEE 0x0A.
        writeEscaped(out, (byte) (length >> 8));
        writeEscaped(out, (byte) length);
        writeEscaped(out, what);
        for (byte b : body) {
            writeEscaped(out, b);
        }
        out.write(PACKET_END_FLAG);
        // Must run after the end flag is written and before the CRC bytes, so the CRC covers
        // exactly the bytes up to and including 0xCC.
        short crc = pubCalcCRC(out.toByteArray(), out.size());
        // write(int) keeps only the low 8 bits, so crc >> 8 yields the high byte even though the
        // short sign-extends; the next line writes the low byte.
        out.write(crc >> 8);
        out.write(crc);
        return out.toByteArray();
    }

    private static void writeEscaped(ByteArrayOutputStream out, byte b) {
        if (b == PACKET_START_FLAG || b == PACKET_END_FLAG || b == PACKET_TRANSFER_FLAG) {
            out.write(PACKET_TRANSFER_FLAG);
            // The low nibble A, C or E keeps the three cases apart after the escape byte.
            out.write(b & 0x0f); //0xAA->0x0A, 0xCC->0x0C, 0xEE->0x0E
        } else {
            out.write(b);
        }
    }

    /**
     * CRC16-CCITT（多项式 0x1021，初值 0xFFFF），计算 buffer 的前 size 个字节
     */
    public static short pubCalcCRC(byte[] buffer, int size) {
        // crc is never masked inside the loop. Bits above 16 pile up, but left shifts and XORs
        // never move them down, and the final short cast keeps only the low 16 bits; the 0x8000
        // test reads bit 15 alone.
        int crc = 0xffff;
        for (int i = 0; i < size; i++) {
            // & 0xff stops a negative byte from sign-extending before it is moved into bits 8 to
            // 15.
            crc ^= (buffer[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // For the ASCII bytes 123456789 this returns 0x29B1.
        return (short) crc;
    }

    // 高字节在前
    public static short bytesToShort(byte[] bytes, int offset) {
        // Masking each byte keeps sign extension out, so bytes 0x01, 0x02 give 0x0102 = 258, and
        // 0xFF, 0xFF give -1 only through the short cast.
        return (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
    }

    // 高字节在前
    public static int bytesToInt(byte[] bytes, int offset) {
        // For example, 0x00 0x00 0x01 0x00 gives 256. The first byte's top bit becomes the int's
        // sign, so 0x80 in the first byte gives a negative value.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }
}
