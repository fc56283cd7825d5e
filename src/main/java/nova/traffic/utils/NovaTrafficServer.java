/*
 * Turns each device operation into one request-reply exchange over a NovaDevice. Most public
 * methods pass a message type and arguments to set, get or getInt. These serialize the arguments
 * as one JSON array and run a CommandTask that sends the framed request and waits for the reply of
 * the same type. They then return the code, or the reply value parsed with the shared Gson.
 * sendFile, getMac, getDeviceScreenshot, getMediaFile and the download and upload methods take
 * their own paths. The only state is the device handle given at construction, which every command
 * shares.
 */
package nova.traffic.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import nova.traffic.been.BrightnessByTimeParam;
import nova.traffic.been.BrightnessItem;
import nova.traffic.been.DeviceMemorySize;
import nova.traffic.been.DeviceNTPParam;
import nova.traffic.been.DeviceNowPlayItem;
import nova.traffic.been.DeviceNowPlayList;
import nova.traffic.been.DevicePowerByTimeParam;
import nova.traffic.been.DeviceSize;
import nova.traffic.been.DeviceType;
import nova.traffic.been.DownloadFileParam;
import nova.traffic.been.PlayByTimeParam;
import nova.traffic.been.TimeZoneParam;
import nova.traffic.been.UploadFileParam;
import nova.traffic.been.VolumeByTimeParam;
import nova.traffic.fileserver.FileServer;
import nova.traffic.server.NovaDevice;
import nova.traffic.task.FileDownloadTask;
import nova.traffic.task.FileReceiveTask;
import nova.traffic.task.FileUploadHttpTask;
import nova.traffic.task.NovaTask;
import nova.traffic.task.ProgressCallback;

/**
 * 设备业务接口
 * <p>
 * 每个命令发送一个请求，数据为参数组成的 JSON 数组（sendFile 的分片除外），再通过 NovaDevice.receive 等待同类型的应答。
 * 应答数据首字节为状态（0 失败，1 成功），其后为取值：JSON，getMac 与截图为原始字节。
 * 设置类方法成功返回1，否则返回 NovaUtils 的错误码；获取类方法失败时返回 null，返回 int 的返回错误码。
 */
public class NovaTrafficServer implements NovaTrafficImp {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();

    /**
     * Every command of this object goes through this one device; it is set once in the
     * constructor, and NovaTraffic reads it back through getClientDevice.
     */
    private NovaDevice device;

    public NovaTrafficServer(NovaDevice device) {
        this.device = device;
    }

    public NovaDevice getClientDevice() {
        return device;
    }

    /*********************************************************************************
     * 名称与节目
     *********************************************************************************/

    public int setDeviceName(String name) {
        // Sent as a one-element JSON array, so name led gives ["led"]; the result is 1 or a
        // negative NovaUtils code.
        return set(NovaUtils.WHAT_SET_DEVICE_NAME, name);
    }

    public String getDeviceName() {
        return get(NovaUtils.WHAT_GET_DEVICE_NAME, String.class);
    }

    /**
     * 下发节目单并播放
     */
    @Override
    public int sendPlayList(int playId, String content) {
        // Both arguments go into one array in this order, so playId 5 and content x give [5,"x"];
        // swapping them changes what the device receives.
        return set(NovaUtils.WHAT_SEND_PLAY_LIST, playId, content);
    }

    // 播放卡上已有的节目单
    public int playListById(int playId) {
        return set(NovaUtils.WHAT_PLAY_LIST_BY_ID, playId);
    }

    public List<Integer> getAllPlaylistId() {
        // The anonymous TypeToken subclass keeps the List<Integer> element type, which a plain
        // List.class would lose, so Gson yields Integer elements rather than Doubles.
        return get(NovaUtils.WHAT_GET_ALL_PLAYLIST_ID, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public String getPlayListContent(int playId) {
        // The playId is the only array element, for example [5]; the reply value is parsed as a
        // JSON string.
        return get(NovaUtils.WHAT_GET_PLAY_LIST_CONTENT, String.class, playId);
    }

    public int deletePlaylistById(int playId) {
        return set(NovaUtils.WHAT_DELETE_PLAYLIST_BY_ID, playId);
    }

    public DeviceNowPlayItem getNowPlayContent() {
        return get(NovaUtils.WHAT_GET_NOW_PLAY_CONTENT, DeviceNowPlayItem.class);
    }

    public DeviceNowPlayList getNowPlayAllContent() {
        return get(NovaUtils.WHAT_GET_NOW_PLAY_ALL_CONTENT, DeviceNowPlayList.class);
    }

    @Override
    public int sendLocalUpdate(int playId, String content) {
        return set(NovaUtils.WHAT_SEND_LOCAL_UPDATE, playId, content);
    }

    public int removeLocalUpdate(int playId) {
        return set(NovaUtils.WHAT_REMOVE_LOCAL_UPDATE, playId);
    }

    /*********************************************************************************
     * 文件，文件夹类型：0 媒体，3 log
     *********************************************************************************/

    /**
     * 分片发送文件，每片：2字节文件名长度，文件名，8字节偏移，8字节文件总长，文件内容
     *
     * @param fileName 设备上的文件名（不含路径）
     */
    @Override
    public int sendFile(File file, String fileName) {
        // Directories and missing paths are refused before any piece is sent.
        if (!file.isFile()) {
            return NovaUtils.IO_ERROR;
        }
        // The UTF-8 byte count of the name, not its character count, fills the 2-byte length
        // field, so a non-ASCII name takes more than one byte per character.
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        // One buffer is reused for every piece. A short read leaves stale bytes past count, which
        // is why only count bytes are copied into the packet.
        byte[] piece = new byte[CommandTask.FILE_PIECE_SIZE];
        // The total length is read once and sent unchanged in every piece.
        long total = file.length();
        long offset = 0;
        int count;
        try (FileInputStream in = new FileInputStream(file)) {
            do {
                // read returns -1 at end of file. Clamping it to 0 means an empty file still sends
                // one piece with no content, after which the loop stops.
                count = Math.max(in.read(piece), 0);
                // Room for 2 bytes of name length, the name, two 8-byte longs and the content. For
                // example, name a.mp4 (5 bytes) with 10 content bytes needs 2+5+16+10 = 33 bytes;
                // ByteBuffer writes the short and longs high byte first.
                ByteBuffer data = ByteBuffer.allocate(2 + name.length + 16 + count);
                data.putShort((short) name.length).put(name).putLong(offset).putLong(total).put(piece, 0, count);
                // Each piece is its own request-reply exchange, so pieces go strictly one after
                // another. A failed piece ends the method with that piece's code, and this method
                // does nothing to undo pieces sent before it.
                int code = new CommandTask(device, NovaUtils.WHAT_SEND_FILE, data.array()).execute();
                if (code != 1) {
                    return code;
                }
                // offset counts the bytes actually read, so it stays right even when read returns
                // less than a full buffer. The loop ends once offset reaches total, so a file of
                // exactly two full pieces sends two pieces and no empty third one.
                offset += count;
            } while (count > 0 && offset < total);
        } catch (IOException e) {
            e.printStackTrace();
            return NovaUtils.IO_ERROR;
        }
        return 1;
    }

    public List<String> getAllMediaFileName() {
        return get(NovaUtils.WHAT_GET_ALL_MEDIA_FILE_NAME, new TypeToken<List<String>>() {
        }.getType());
    }

    public int deleteMeidaFile(String fileName) {
        return set(NovaUtils.WHAT_DELETE_MEDIA_FILE, fileName);
    }

    public List<String> getFileNamesByType(int type) {
        // The folder type travels as the only array element, for example [3].
        return get(NovaUtils.WHAT_GET_FILE_NAMES_BY_TYPE, new TypeToken<List<String>>() {
        }.getType(), type);
    }

    // 删除该类型文件夹中的全部文件
    public int cleanUpFiles(int type) {
        return set(NovaUtils.WHAT_CLEAN_UP_FILES, type);
    }

    /**
     * 请求设备把文件推送到已初始化的 FileServer，保存到 savePath
     *
     * @param timeOut 等待推送完成的毫秒数
     */
    public boolean getMediaFile(String savePath, String fileName, int timeOut) {
        // The receive task is built before the request so that its id can go into the request.
        FileReceiveTask task = new FileReceiveTask(savePath, fileName);
        try {
            FileServer server = FileServer.getInstance();
            // && short-circuits: no command is sent if prepare fails, and receive is only waited
            // on after the device answers the request with 1. The request carries the file
            // server's address, its port, this task's id and the file name, in that order.
            return task.prepare()
                    && set(NovaUtils.WHAT_GET_MEDIA_FILE, server.getIp(), server.getPort(), task.getId(), fileName) == 1
                    && task.receive(timeOut);
        } finally {
            // Runs on every path, including when getInstance or the command throws, so the receive
            // task is always released.
            task.release();
        }
    }

    /*********************************************************************************
     * 亮度
     *********************************************************************************/

    public int setBrightness(int brightness) {
        return set(NovaUtils.WHAT_SET_BRIGHTNESS, brightness);
    }

    public int setBrightnessAuto(List<BrightnessItem> items) {
        return set(NovaUtils.WHAT_SET_BRIGHTNESS_AUTO, items);
    }

    public List<BrightnessItem> getBrightnessAuto() {
        return get(NovaUtils.WHAT_GET_BRIGHTNESS_AUTO, new TypeToken<List<BrightnessItem>>() {
        }.getType());
    }

    /**
     * @param params null 清理列表
     */
    public int setBrightnessByTimeList(List<BrightnessByTimeParam> params) {
        // null becomes an empty list, so the request is [[]] and the device gets a list with no
        // entries.
        return set(NovaUtils.WHAT_SET_BRIGHTNESS_BY_TIME, params == null ? Collections.emptyList() : params);
    }

    public List<BrightnessByTimeParam> getBrightnessByTimeList() {
        return get(NovaUtils.WHAT_GET_BRIGHTNESS_BY_TIME, new TypeToken<List<BrightnessByTimeParam>>() {
        }.getType());
    }

    /*********************************************************************************
     * 电源与温度
     *********************************************************************************/

    // 开关屏，getScreenStatus 开屏为1
    public int setPower(boolean isOpen) {
        // Sent as the number 1 or 0, while setBoardPower and the methods near it send JSON true or
        // false; keep each command's encoding as it is.
        return set(NovaUtils.WHAT_SET_POWER, isOpen ? 1 : 0);
    }

    public int setBoardPowerAndScreenPower(boolean isOpen) {
        return set(NovaUtils.WHAT_SET_BOARD_AND_SCREEN_POWER, isOpen);
    }

    public int setBoardPower(boolean isOpen) {
        return set(NovaUtils.WHAT_SET_BOARD_POWER, isOpen);
    }

    public int setMultiFunctionCardPower(int cardIndex, int powerIndex, boolean isOpen) {
        // The arguments keep this order in the array, so card 0, power 2 and on give [0,2,true].
        return set(NovaUtils.WHAT_SET_MULTI_FUNCTION_CARD_POWER, cardIndex, powerIndex, isOpen);
    }

    public int setRelayPowers(boolean relay1, boolean relay2, boolean relay3, boolean relay4) {
        return set(NovaUtils.WHAT_SET_RELAY_POWERS, relay1, relay2, relay3, relay4);
    }

    public int getScreenStatus() {
        return getInt(NovaUtils.WHAT_GET_SCREEN_STATUS);
    }

    public int setDevicePowerByTimeList(List<DevicePowerByTimeParam> params) {
        return set(NovaUtils.WHAT_SET_POWER_BY_TIME, params);
    }

    public List<DevicePowerByTimeParam> getDevicePowerByTimeList() {
        return get(NovaUtils.WHAT_GET_POWER_BY_TIME, new TypeToken<List<DevicePowerByTimeParam>>() {
        }.getType());
    }

    public int setCloseScreenTemperature(int temperature) {
        return set(NovaUtils.WHAT_SET_CLOSE_SCREEN_TEMPERATURE, temperature);
    }

    public int getCloseScreenTemperature() {
        return getInt(NovaUtils.WHAT_GET_CLOSE_SCREEN_TEMPERATURE);
    }

    /*********************************************************************************
     * 时间
     *********************************************************************************/

    public int setTime(Date time) {
        // Only the epoch milliseconds are sent, as a JSON number, so no time zone is part of this
        // request.
        return set(NovaUtils.WHAT_SET_TIME, time.getTime());
    }

    public int setTimeAndTimeZone(TimeZoneParam param) {
        return set(NovaUtils.WHAT_SET_TIME_AND_TIME_ZONE, param);
    }

    public TimeZoneParam getTimeAndTimeZone() {
        return get(NovaUtils.WHAT_GET_TIME_AND_TIME_ZONE, TimeZoneParam.class);
    }

    public int setDeviceNTPParam(DeviceNTPParam param) {
        return set(NovaUtils.WHAT_SET_NTP_PARAM, param);
    }

    public DeviceNTPParam getDeviceNTPParam() {
        return get(NovaUtils.WHAT_GET_NTP_PARAM, DeviceNTPParam.class);
    }

    /*********************************************************************************
     * 设备信息
     *********************************************************************************/

    public DeviceType getDeviceType() {
        return get(NovaUtils.WHAT_GET_DEVICE_TYPE, DeviceType.class);
    }

    public String getDeviceVersion() {
        return get(NovaUtils.WHAT_GET_DEVICE_VERSION, String.class);
    }

    public DeviceSize getDeviceSize() {
        return get(NovaUtils.WHAT_GET_DEVICE_SIZE, DeviceSize.class);
    }

    public DeviceMemorySize getDeviceMemorySize() {
        return get(NovaUtils.WHAT_GET_DEVICE_MEMORY_SIZE, DeviceMemorySize.class);
    }

    public byte[] getMac() {
        CommandTask task = new CommandTask(device, NovaUtils.WHAT_GET_MAC, json());
        // The MAC comes back as raw bytes after the status, not as JSON, so value is returned
        // without parsing; any failure gives null and the code is lost.
        return task.execute() == 1 ? task.value : null;
    }

    public String getSurveil() {
        return get(NovaUtils.WHAT_GET_SURVEIL, String.class);
    }

    public String getSpotCheckBadBlockInfo() {
        return get(NovaUtils.WHAT_GET_SPOT_CHECK_BAD_BLOCK_INFO, String.class);
    }

    public String getRDSRoad() {
        return get(NovaUtils.WHAT_GET_RDS_ROAD, String.class);
    }

    /*********************************************************************************
     * 音量与定时播放
     *********************************************************************************/

    public int setDeviceVolume(int volume) {
        return set(NovaUtils.WHAT_SET_VOLUME, volume);
    }

    public int getDeviceVolume() {
        return getInt(NovaUtils.WHAT_GET_VOLUME);
    }

    public int setTimingVolumeParam(List<VolumeByTimeParam> params) {
        return set(NovaUtils.WHAT_SET_TIMING_VOLUME, params);
    }

    public List<VolumeByTimeParam> getTimingVolumeParam() {
        return get(NovaUtils.WHAT_GET_TIMING_VOLUME, new TypeToken<List<VolumeByTimeParam>>() {
        }.getType());
    }

    /**
     * @param params null 清理列表
     */
    public int setPlayByTimeList(List<PlayByTimeParam> params) {
        return set(NovaUtils.WHAT_SET_PLAY_BY_TIME, params == null ? Collections.emptyList() : params);
    }

    public List<PlayByTimeParam> getPlayByTimeList() {
        return get(NovaUtils.WHAT_GET_PLAY_BY_TIME, new TypeToken<List<PlayByTimeParam>>() {
        }.getType());
    }

    /*********************************************************************************
     * 虚连接、同步播放、截图与下载上传
     *********************************************************************************/

    public int setVirtualConnection(boolean isOpen, int timeOut, int playId) {
        return set(NovaUtils.WHAT_SET_VIRTUAL_CONNECTION, isOpen, timeOut, playId);
    }

    public boolean setSyncPlay(boolean isSync) {
        // Any code other than 1 becomes false, so which error happened is lost.
        return set(NovaUtils.WHAT_SET_SYNC_PLAY, isSync) == 1;
    }

    public boolean getSyncPlay() {
        // A failed command gives null from get, which equals treats as false, so failure and not
        // synced both read as false.
        return Boolean.TRUE.equals(get(NovaUtils.WHAT_GET_SYNC_PLAY, Boolean.class));
    }

    /**
     * @param savePath 截图保存的全路径
     */
    public int getDeviceScreenshot(String savePath) {
        // json() with no arguments sends the empty array [].
        CommandTask task = new CommandTask(device, NovaUtils.WHAT_GET_SCREENSHOT, json());
        int code = task.execute();
        if (code != 1) {
            return code;
        }
        try {
            // Files.write creates the file or truncates an existing one; a missing parent
            // directory raises IOException, which ends in IO_ERROR.
            Files.write(Paths.get(savePath), task.value);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return NovaUtils.IO_ERROR;
        }
    }

    public int sendFtpDownloadaddress(String address) {
        return set(NovaUtils.WHAT_SEND_FTP_DOWNLOAD_ADDRESS, address);
    }

    /**
     * 设备逐个下载文件，每个文件的进度交给 callback
     */
    public int downloadFiles(List<DownloadFileParam> files, ProgressCallback callback) {
        // Goes through FileDownloadTask rather than CommandTask; the callback is attached before
        // execute so it is in place when the task starts.
        FileDownloadTask task = new FileDownloadTask(device, files);
        task.setCallback(callback);
        return task.execute();
    }

    public int uploadFilesByHttp(List<UploadFileParam> files, ProgressCallback callback) {
        FileUploadHttpTask task = new FileUploadHttpTask(device, files);
        task.setCallback(callback);
        return task.execute();
    }

    /*********************************************************************************
     * 内部方法
     *********************************************************************************/

    private int set(byte what, Object... args) {
        // Returns the CommandTask code unchanged: 1 on success, otherwise a negative NovaUtils
        // code. Any reply value is dropped.
        return new CommandTask(device, what, json(args)).execute();
    }

    /**
     * type may be a Class or a TypeToken type, so plain beans and generic lists both come through
     * this one method.
     */
    private <T> T get(byte what, Type type, Object... args) {
        CommandTask task = new CommandTask(device, what, json(args));
        if (task.execute() != 1) {
            return null;
        }
        // The bytes after the status are decoded as UTF-8 JSON. An empty value also makes Gson
        // return null, so null covers both failure and no data.
        return GSON.fromJson(new String(task.value, StandardCharsets.UTF_8), type);
    }

    private int getInt(byte what) {
        CommandTask task = new CommandTask(device, what, json());
        int code = task.execute();
        // Success and failure share one int: the parsed number on success, otherwise the negative
        // code.
        return code == 1 ? GSON.fromJson(new String(task.value, StandardCharsets.UTF_8), int.class) : code;
    }

    private static byte[] json(Object... args) {
        // Gson writes the varargs array as a JSON array, so no arguments give [] and a single list
        // argument gives a nested array.
        return GSON.toJson(args).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 一条命令：发送请求，同步等待同类型的应答
     */
    private static class CommandTask extends NovaTask {
        static final int FILE_PIECE_SIZE = BIG_SIZE - TEMP_SIZE; //为分片头和加密留出余量
        private final byte what;
        private final byte[] data;
        /**
         * Null until execute succeeds. The outer class reads it directly, which Java allows for a
         * private field of a nested class.
         */
        private byte[] value; //应答中状态字节之后的数据

        CommandTask(NovaDevice channel, byte what, byte[] data) {
            super(channel);
            this.what = what;
            this.data = data;
        }

        /**
         * The packet covers all of data. A thrown IOException becomes IO_ERROR, no reply or a
         * reply shorter than two bytes becomes SEND_NOT_RECV_ERROR, and a status other than
         * SUCCESS becomes SEND_RECV_ERROR.
         */
        @Override
        public int execute() {
            byte[] reply;
            try {
                reply = channel.sendAndReceive(makeSendPacket(what, data, data.length), what);
            } catch (IOException e) {
                e.printStackTrace();
                return NovaUtils.IO_ERROR;
            }
            if (reply == null || reply.length < 2) {
                return NovaUtils.SEND_NOT_RECV_ERROR;
            }
            // Byte 0 is skipped and byte 1 is taken as the status.
            if (reply[1] != SUCCESS) {
                return NovaUtils.SEND_RECV_ERROR;
            }
            // Copies from byte 2 onward, so value is empty, not null, when the reply holds only
            // the two leading bytes.
            value = Arrays.copyOfRange(reply, 2, reply.length);
            // Callers compare this return value with 1.
            return SUCCESS;
        }

        /**
         * Nothing to free: the task holds only the request type, its data and the reply copy.
         */
        @Override
        public void release() {
        }
    }
}
