/*
 * Accumulates one peer's raw bytes in a fixed buffer and cuts frames out of it: each frame starts
 * with a start flag and ends with an end flag followed by a two-byte CRC. Every frame is then
 * CRC-checked, unescaped, DES-decrypted in its data section when a key is set, and delivered to
 * the callback as its type byte plus data. Bytes after the last complete frame stay buffered for
 * the next parse. put and parse are called in that order for each chunk; error and connect
 * notifications pass straight to the callback.
 */
package nova.traffic.server;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import nova.traffic.utils.DesUtil;
import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaUtils;

/**
 * 服务器解析消息类
 */
public class MessageParser {
    /**
     * Capacity of the receive buffer; a chunk that does not fit whole is dropped.
     */
    private static final int DEFAULT_BUFFER_SIZE = 196605; //默认字节缓存大小
    private static final int PACKET_MIN_SIZE = 7; //报文最小长度
    /**
     * Frame layout: start flag at 0, two bytes, type byte at 3, data from 4, then end flag and two
     * CRC bytes, so seven bytes lie outside the data and six outside type and data.
     */
    private static final int PACKET_WITHOUT_WHAT_AND_DATA = 6;
    private static final int PACKET_WHAT_OFFSET = 3;
    private static final int PACKET_DATA_OFFSET = 4;
    private static final byte DES_ADD_SIZE = 7;
    private static final int PACKET_WITHOUT_DATA_SIZE = 7;

    private static final byte PACKET_START_FLAG = (byte) 0xaa; //包头
    private static final byte PACKET_END_FLAG = (byte) 0xcc; //包尾
    private static final byte PACKET_TRANSFER_FLAG = (byte) 0xee; //包转义符
    private static final byte WHAT_SECRET_DES_MD5_REQ = 0x71;
    private static final int PACKET_CRC_SIZE = 2; //CRC长度
    /**
     * volatile because the key can be set from another thread while the selector thread decrypts.
     */
    private volatile String mDesSecret = null; //秘钥
    private ByteBuffer buffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
    private MessageParserCallback callback;


    /**
     * Discards any partly received bytes.
     */
    public void init() {
        buffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
    } //初始化缓存

    // 设置加密秘钥
    public void setDesSecret(String mDesSecret) {
        // Setting the same key keeps buffered bytes; any call while no key is set, even with null,
        // resets the buffer.
        if (this.mDesSecret != null) { //已存在秘钥
            if (!this.mDesSecret.equals(mDesSecret)) {
                // 秘钥修改，重置buffer
                this.mDesSecret = mDesSecret;
                init();
            }
        } else {
            this.mDesSecret = mDesSecret;
            init();
        }
    }

    void setCallback(MessageParserCallback callback) {
        this.callback = callback;
    }

    void put(ByteBuffer data, int count) {
        // Drops the whole chunk rather than storing part of it.
        if (buffer.remaining() < count) { //缓存剩余空间不够，丢弃本次数据
            LogUtil.log("数据接收区域已满");
            return;
        }
        // Copies from the chunk's position to its limit, which the caller has set to count.
        buffer.put(data);
    }

    //按包头包尾从buffer解析出所有可能的报文
    void parse() {
        // The buffer is never flipped, so its position is the number of bytes held.
        int size = buffer.position();
        if (size <= 0) {
            LogUtil.log("没有需要解析的数据");
            return;
        }
        byte[] bytes = new byte[size]; // 临时存放读取出的数据
        buffer.position(0);
        buffer.get(bytes);// 从buffer中读取数据
        List<Node> list = getNodeList(bytes);

        // Trims the buffer before the callbacks run, so leftover bytes are in place before any
        // callback code runs.
        compact(size, list); //把解析出的内容从buffer中删除

        postMessage(bytes, list); //解析成功的报文回调给callback
    }

    // 解析出的数据封包
    private void postMessage(byte[] bytes, List<Node> list) {
        for (Node node : list) {
            // endIndex is inclusive and covers both CRC bytes.
            int count = node.endIndex - node.startIndex + 1;
            byte[] msg = new byte[count];
            System.arraycopy(bytes, node.startIndex, msg, 0, count);
            byte[] recvByte = recvPackage(msg);
            if (recvByte != null) {
                notify(recvByte);
            } else {
                LogUtil.log("没有解析出数据");
            }

        }
    }

    private void notify(byte[] recvByte) {
        if (null != callback) {
            callback.onReceive(recvByte);
        }
    }

    /**
     * Example: 100 bytes held, last frame ending at 79: position 80, compact moves the bytes from
     * 80 up to capacity to the front, then position 20 leaves exactly the 20 leftover bytes
     * counted as held. With no frame, all bytes, including any before a start flag, are kept.
     */
    private void compact(int size, List<Node> list) {
        int length = 0;
        if (!list.isEmpty()) {
            // 最后一帧的endIndex位置
            Node lastNode = list.get(list.size() - 1);
            length = size - (lastNode.endIndex + 1);
            buffer.position(lastNode.endIndex + 1);
            buffer.compact();
        } else {
            length = size; //没有完整的帧，保留全部数据
        }
        buffer.position(length); //移到剩余数据末尾
    }

    // 获取所有的帧节点
    private List<Node> getNodeList(byte[] bytes) {
        // A start flag opens a new node, so of several starts only the last before an end is used.
        // An end flag needs two more bytes for the CRC; when they have not arrived it is skipped
        // and those bytes remain for a later parse. After a match the scan jumps past the CRC, so
        // CRC bytes equal to a flag are not read as flags.
        int index = -1;
        List<Node> list = new ArrayList<>();
        Node node = null;
        int remain = bytes.length;
        while (++index < remain) {
            byte b = bytes[index];
            if (PACKET_START_FLAG == b) {
                node = new Node();
                node.startIndex = index;
            } else if (PACKET_END_FLAG == b) {
                int end = index + 2; //包尾后还有crc
                if (end < remain) {
                    if (node != null) {
                        node.endIndex = end;
                        index = end;
                        list.add(node);
                    }
                }
            }
        }
        return list;
    }

    private byte[] recvPackage(byte[] buffer) {
        int count = buffer.length; //原始报文长度
        int tempSize = 0; //原始报文中的读取位置
        int copySize = 0;  //解析后的有效长度
        if (count < PACKET_MIN_SIZE) {
            LogUtil.log("收到的数据长度小于通信数据包最小长度！");
            return null;
        }
        // The CRC covers every byte before the last two, flags included, in their escaped form.
        short mCrc = NovaUtils.pubCalcCRC(buffer, count - PACKET_CRC_SIZE); //计算CRC，与解析的CRC比对
        short mCrcCode = NovaUtils.bytesToShort(buffer, count - PACKET_CRC_SIZE);
        if (mCrc != mCrcCode) {
            LogUtil.log("CRC校验失败！");
            return null;
        }

        byte[] mRecvBuffer = new byte[count];
        //解析转义
        while (tempSize < count - PACKET_CRC_SIZE) {
            if (buffer[tempSize] != PACKET_TRANSFER_FLAG) {
                mRecvBuffer[copySize] = buffer[tempSize];
            } else { //是转义符
                tempSize++;
                mRecvBuffer[copySize] = buffer[tempSize];
                if (mRecvBuffer[copySize] == 0x0A) {
                    mRecvBuffer[copySize] = PACKET_START_FLAG;
                } else if (mRecvBuffer[copySize] == 0x0C) {
                    mRecvBuffer[copySize] = PACKET_END_FLAG;
                } else if (mRecvBuffer[copySize] == 0x0E) {
                    mRecvBuffer[copySize] = PACKET_TRANSFER_FLAG;
                } else {
                    return null;
                }
            }
            tempSize++;
            copySize++;
        }
        //拷贝两个字节的CRC
        mRecvBuffer[copySize++] = buffer[tempSize++];
        mRecvBuffer[copySize++] = buffer[tempSize++];

        //DES解密
        if (mDesSecret != null && copySize > PACKET_WITHOUT_DATA_SIZE) {
            if (buffer[PACKET_WHAT_OFFSET] != WHAT_SECRET_DES_MD5_REQ) {
                try {
                    byte[] tempOutData = DesUtil.decrypt(mRecvBuffer, PACKET_DATA_OFFSET,
                            copySize - PACKET_WITHOUT_DATA_SIZE,
                            mDesSecret.getBytes());
                    System.arraycopy(tempOutData, 0, mRecvBuffer, PACKET_DATA_OFFSET, tempOutData.length);
                    copySize = tempOutData.length + PACKET_WITHOUT_DATA_SIZE;
                } catch (Exception e) {
                    return null;
                }

            }
        }
        // 去除消息头
        int outSize = copySize - PACKET_WITHOUT_WHAT_AND_DATA;
        byte[] mBuffer = new byte[outSize];
        System.arraycopy(mRecvBuffer, PACKET_WHAT_OFFSET, mBuffer, 0, outSize);
        return mBuffer;

    }

    public void onReadError() {
        if (callback != null) {
            callback.onReadMessageError();
        }
    }

    public void notifyConnect() {
        if (callback != null) {
            callback.onConnect();
        }
    }

    /**
     * Inclusive start and end indexes of one frame in the array built by a single parse.
     */
    private static class Node {
        int startIndex;
        int endIndex;
    }

    interface MessageParserCallback {

        void onReceive(byte[] bytes); //接收解析出的消息

        void onReadMessageError(); //读取出错

        void onConnect(); //连接建立

    }

}
