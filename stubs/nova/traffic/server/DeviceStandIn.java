/*
 * 设备替身（stand-in）：不是控制卡，只是一个按本 SDK 的帧（NovaUtils 封包，MessageParser 解析）应答的简单设备程序，
 * 供没有真实设备时运行示例与测试。它只按自己的状态应答：设置的值被保存，对应的获取返回它；
 * 节目单与局部更新按 id 保存；文件存放在自己的文件夹下（子文件夹为文件夹类型，0 媒体，3 log）。
 * 它不下载、不上传，只连接 SDK 服务端或请求中给出的 FileServer。
 *
 * 用法：DeviceStandIn server|client HOST PORT NAME DIR [DES_KEY]
 *   server：连接 HOST:PORT 上的 SDK 服务端（ServerChannel）
 *   client：在 HOST:PORT 上等待 SDK 客户端（ClientChannel、NovaTraffic）连接
 */
package nova.traffic.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import nova.traffic.been.DeviceMemorySize;
import nova.traffic.been.DeviceNowPlayItem;
import nova.traffic.been.DeviceNowPlayList;
import nova.traffic.been.DeviceSize;
import nova.traffic.been.DeviceType;
import nova.traffic.been.TimeZoneParam;
import nova.traffic.task.ProgressBean;
import nova.traffic.utils.NovaUtils;

public class DeviceStandIn {
    private static final int HEARTBEAT_INTERVAL = 5 * 1000;
    //设备自身的设置
    private static final int WIDTH = 256;
    private static final int HEIGHT = 128;
    private static final byte[] MAC = {0x02, 0x00, 0x00, 0x12, 0x34, 0x56};
    private static final Gson GSON = new Gson();
    /**
     * 设置命令 -> 保存其值的获取命令；没有获取命令的设置按自己的类型保存
     */
    private static final Map<Byte, Byte> KEPT_AS = new HashMap<>();

    static {
        byte[][] pairs = {
                {NovaUtils.WHAT_SET_DEVICE_NAME, NovaUtils.WHAT_GET_DEVICE_NAME},
                {NovaUtils.WHAT_SET_BRIGHTNESS_AUTO, NovaUtils.WHAT_GET_BRIGHTNESS_AUTO},
                {NovaUtils.WHAT_SET_BRIGHTNESS_BY_TIME, NovaUtils.WHAT_GET_BRIGHTNESS_BY_TIME},
                {NovaUtils.WHAT_SET_POWER, NovaUtils.WHAT_GET_SCREEN_STATUS},
                {NovaUtils.WHAT_SET_POWER_BY_TIME, NovaUtils.WHAT_GET_POWER_BY_TIME},
                {NovaUtils.WHAT_SET_CLOSE_SCREEN_TEMPERATURE, NovaUtils.WHAT_GET_CLOSE_SCREEN_TEMPERATURE},
                {NovaUtils.WHAT_SET_NTP_PARAM, NovaUtils.WHAT_GET_NTP_PARAM},
                {NovaUtils.WHAT_SET_VOLUME, NovaUtils.WHAT_GET_VOLUME},
                {NovaUtils.WHAT_SET_TIMING_VOLUME, NovaUtils.WHAT_GET_TIMING_VOLUME},
                {NovaUtils.WHAT_SET_PLAY_BY_TIME, NovaUtils.WHAT_GET_PLAY_BY_TIME},
                {NovaUtils.WHAT_SET_SYNC_PLAY, NovaUtils.WHAT_GET_SYNC_PLAY}};
        for (byte[] pair : pairs) {
            KEPT_AS.put(pair[0], pair[1]);
        }
        for (byte what : new byte[]{NovaUtils.WHAT_SET_BRIGHTNESS, NovaUtils.WHAT_SET_BOARD_AND_SCREEN_POWER,
                NovaUtils.WHAT_SET_BOARD_POWER, NovaUtils.WHAT_SET_MULTI_FUNCTION_CARD_POWER,
                NovaUtils.WHAT_SET_RELAY_POWERS, NovaUtils.WHAT_SET_VIRTUAL_CONNECTION,
                NovaUtils.WHAT_SEND_FTP_DOWNLOAD_ADDRESS}) {
            KEPT_AS.put(what, what);
        }
    }

    private final String name;
    private final File dir;
    private final String desKey;
    private final Map<Byte, String> kept = new HashMap<>(); //类型 -> JSON 值
    private final Map<Integer, String> playLists = new TreeMap<>();
    private final Map<Integer, String> localUpdates = new HashMap<>();
    private Integer playingId;
    private long clockOffset; //设备时间减本机时间
    private TimeZoneParam timeZone;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public DeviceStandIn(String name, File dir, String desKey) {
        this.name = name;
        this.dir = dir;
        this.desKey = desKey;
        folder(0).mkdirs();
        kept.put(NovaUtils.WHAT_GET_DEVICE_NAME, GSON.toJson(name));
        kept.put(NovaUtils.WHAT_GET_DEVICE_TYPE, GSON.toJson(new DeviceType("stand-in")));
        kept.put(NovaUtils.WHAT_GET_DEVICE_VERSION, GSON.toJson("stand-in 1.0"));
        kept.put(NovaUtils.WHAT_GET_DEVICE_SIZE, GSON.toJson(new DeviceSize(WIDTH, HEIGHT)));
        kept.put(NovaUtils.WHAT_GET_SCREEN_STATUS, "1");
        kept.put(NovaUtils.WHAT_GET_VOLUME, "50");
        kept.put(NovaUtils.WHAT_GET_SPOT_CHECK_BAD_BLOCK_INFO, GSON.toJson("none"));
        kept.put(NovaUtils.WHAT_GET_RDS_ROAD, GSON.toJson(""));
        TimeZone zone = TimeZone.getDefault();
        int minutes = zone.getOffset(System.currentTimeMillis()) / 60000;
        timeZone = new TimeZoneParam(0, zone.getID(), String.format("GMT%+03d:%02d", minutes / 60, Math.abs(minutes % 60)));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 5) {
            System.out.println("用法：DeviceStandIn server|client HOST PORT NAME DIR [DES_KEY]");
            return;
        }
        DeviceStandIn device = new DeviceStandIn(args[3], new File(args[4]), args.length > 5 ? args[5] : null);
        if ("server".equals(args[0])) {
            device.connect(args[1], Integer.parseInt(args[2]));
        } else {
            device.listen(args[1], Integer.parseInt(args[2]));
        }
    }

    // 连接 SDK 服务端
    public void connect(String host, int port) throws IOException {
        serve(new Socket(host, port));
        System.out.println(name + " 已连接 " + host + ":" + port);
    }

    // 等待 SDK 客户端连接，返回监听的端口
    public int listen(String host, int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        new Thread(() -> {
            try {
                while (true) {
                    serve(serverSocket.accept());
                }
            } catch (IOException e) {
                System.out.println(name + " 停止监听");
            }
        }).start();
        System.out.println(name + " 监听 " + host + ":" + serverSocket.getLocalPort());
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        sockets.add(socket);
        MessageParser parser = new MessageParser();
        parser.setDesSecret(desKey);
        parser.setCallback(new MessageParser.MessageParserCallback() {
            @Override
            public void onReceive(byte[] bytes) {
                try {
                    handle(socket, bytes[0], Arrays.copyOfRange(bytes, 1, bytes.length));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReadMessageError() {
            }

            @Override
            public void onConnect() {
            }
        });
        new Thread(() -> { //心跳，数据为名称
            try {
                while (!socket.isClosed()) {
                    send(socket, NovaUtils.WHAT_HEART_BEAT, name.getBytes(StandardCharsets.UTF_8));
                    Thread.sleep(HEARTBEAT_INTERVAL);
                }
            } catch (IOException | InterruptedException e) {
                System.out.println(name + " 心跳停止");
            }
        }).start();
        new Thread(() -> {
            byte[] buffer = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                int count;
                while ((count = in.read(buffer)) > 0) {
                    parser.put(ByteBuffer.wrap(buffer, 0, count), count);
                    parser.parse();
                }
            } catch (IOException e) {
                System.out.println(name + " 连接异常 " + e);
            }
            System.out.println(name + " 连接断开");
            sockets.remove(socket);
        }).start();
    }

    private void send(Socket socket, byte what, byte[] data) throws IOException {
        byte[] packet = desKey == null ? NovaUtils.makeSendPacket(what, data, data.length)
                : NovaUtils.makeSendPacket(what, data, data.length, true, desKey.getBytes());
        synchronized (socket) {
            socket.getOutputStream().write(packet);
        }
    }

    private void reply(Socket socket, byte what, int status, byte[] value) throws IOException {
        byte[] data = new byte[value.length + 1];
        data[0] = (byte) status;
        System.arraycopy(value, 0, data, 1, value.length);
        send(socket, what, data);
    }

    private void reply(Socket socket, byte what, boolean ok, String json) throws IOException {
        reply(socket, what, ok ? 1 : 0, json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void handle(Socket socket, byte what, byte[] data) throws IOException {
        if (what == NovaUtils.WHAT_SEND_FILE) {
            receivePiece(socket, data);
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        System.out.println(name + " 收到 " + whatName(what) + " " + text);
        JsonArray args = text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
        if (KEPT_AS.containsKey(what)) {
            kept.put(KEPT_AS.get(what), args.size() == 1 ? args.get(0).toString() : args.toString());
            reply(socket, what, true, null);
            return;
        }
        switch (what) {
            case NovaUtils.WHAT_SET_TIME:
                clockOffset = args.get(0).getAsLong() - System.currentTimeMillis();
                reply(socket, what, true, null);
                break;
            case NovaUtils.WHAT_SET_TIME_AND_TIME_ZONE:
                timeZone = GSON.fromJson(args.get(0), TimeZoneParam.class);
                clockOffset = timeZone.getUtcTime() - System.currentTimeMillis();
                reply(socket, what, true, null);
                break;
            case NovaUtils.WHAT_GET_TIME_AND_TIME_ZONE:
                reply(socket, what, true, GSON.toJson(new TimeZoneParam(System.currentTimeMillis() + clockOffset,
                        timeZone.getTimeZoneId(), timeZone.getGmt())));
                break;
            case NovaUtils.WHAT_SEND_PLAY_LIST:
                playingId = args.get(0).getAsInt();
                playLists.put(playingId, args.get(1).getAsString());
                reply(socket, what, true, null);
                break;
            case NovaUtils.WHAT_PLAY_LIST_BY_ID:
                boolean found = playLists.containsKey(args.get(0).getAsInt());
                if (found) {
                    playingId = args.get(0).getAsInt();
                }
                reply(socket, what, found, null);
                break;
            case NovaUtils.WHAT_GET_ALL_PLAYLIST_ID:
                reply(socket, what, true, GSON.toJson(playLists.keySet()));
                break;
            case NovaUtils.WHAT_GET_PLAY_LIST_CONTENT:
                String content = playLists.get(args.get(0).getAsInt());
                reply(socket, what, content != null, GSON.toJson(content));
                break;
            case NovaUtils.WHAT_DELETE_PLAYLIST_BY_ID:
                int id = args.get(0).getAsInt();
                if (Integer.valueOf(id).equals(playingId)) {
                    playingId = null;
                }
                reply(socket, what, playLists.remove(id) != null, null);
                break;
            case NovaUtils.WHAT_GET_NOW_PLAY_CONTENT:
                List<DeviceNowPlayItem> items = nowPlayItems();
                reply(socket, what, !items.isEmpty(), items.isEmpty() ? null : GSON.toJson(items.get(0)));
                break;
            case NovaUtils.WHAT_GET_NOW_PLAY_ALL_CONTENT:
                reply(socket, what, playingId != null, GSON.toJson(new DeviceNowPlayList(playingId == null ? 0 : playingId, nowPlayItems())));
                break;
            case NovaUtils.WHAT_SEND_LOCAL_UPDATE:
                localUpdates.put(args.get(0).getAsInt(), args.get(1).getAsString());
                reply(socket, what, true, null);
                break;
            case NovaUtils.WHAT_REMOVE_LOCAL_UPDATE:
                reply(socket, what, localUpdates.remove(args.get(0).getAsInt()) != null, null);
                break;
            case NovaUtils.WHAT_GET_ALL_MEDIA_FILE_NAME:
                reply(socket, what, true, GSON.toJson(fileNames(0)));
                break;
            case NovaUtils.WHAT_GET_FILE_NAMES_BY_TYPE:
                reply(socket, what, true, GSON.toJson(fileNames(args.get(0).getAsInt())));
                break;
            case NovaUtils.WHAT_DELETE_MEDIA_FILE:
                reply(socket, what, new File(folder(0), args.get(0).getAsString()).delete(), null);
                break;
            case NovaUtils.WHAT_CLEAN_UP_FILES:
                for (String fileName : fileNames(args.get(0).getAsInt())) {
                    new File(folder(args.get(0).getAsInt()), fileName).delete();
                }
                reply(socket, what, true, null);
                break;
            case NovaUtils.WHAT_GET_MEDIA_FILE:
                File file = new File(folder(0), args.get(3).getAsString());
                reply(socket, what, file.isFile(), null);
                if (file.isFile()) {
                    push(file, args.get(0).getAsString(), args.get(1).getAsInt(), args.get(2).getAsString());
                }
                break;
            case NovaUtils.WHAT_DOWNLOAD_FILES:
            case NovaUtils.WHAT_UPLOAD_FILES_BY_HTTP:
                transfer(socket, what, args);
                break;
            case NovaUtils.WHAT_GET_SCREENSHOT:
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB), "jpg", image);
                reply(socket, what, 1, image.toByteArray());
                break;
            case NovaUtils.WHAT_GET_MAC:
                reply(socket, what, 1, MAC);
                break;
            case NovaUtils.WHAT_GET_DEVICE_MEMORY_SIZE:
                reply(socket, what, true, GSON.toJson(new DeviceMemorySize((int) (dir.getTotalSpace() >> 20),
                        (int) (dir.getUsableSpace() >> 20))));
                break;
            case NovaUtils.WHAT_GET_SURVEIL:
                Map<String, String> surveil = new LinkedHashMap<>();
                surveil.put("screen", kept.get(NovaUtils.WHAT_GET_SCREEN_STATUS));
                surveil.put("brightness", kept.get(NovaUtils.WHAT_SET_BRIGHTNESS));
                surveil.put("volume", kept.get(NovaUtils.WHAT_GET_VOLUME));
                surveil.put("playId", String.valueOf(playingId));
                reply(socket, what, true, GSON.toJson(GSON.toJson(surveil)));
                break;
            default: //其余获取命令返回保存的值，没有则失败
                reply(socket, what, kept.containsKey(what), kept.get(what));
        }
    }

    // 分片：2字节文件名长度，文件名，8字节偏移，8字节总长，内容
    private void receivePiece(Socket socket, byte[] data) throws IOException {
        ByteBuffer piece = ByteBuffer.wrap(data);
        byte[] fileName = new byte[piece.getShort()];
        piece.get(fileName);
        long offset = piece.getLong();
        long total = piece.getLong();
        File file = new File(folder(0), new String(fileName, StandardCharsets.UTF_8));
        System.out.println(name + " 收到 " + whatName(NovaUtils.WHAT_SEND_FILE) + " " + file.getName() + " "
                + (offset + piece.remaining()) + "/" + total);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if (offset == 0) {
                out.setLength(0);
            }
            out.seek(offset);
            out.write(data, piece.position(), piece.remaining());
        }
        reply(socket, NovaUtils.WHAT_SEND_FILE, true, null);
    }

    // 推送到 FileServer：50字节标签头（首字节为长度），4字节文件长度，文件内容
    private void push(File file, String ip, int port, String tag) throws IOException {
        byte[] head = new byte[54];
        byte[] tagBytes = tag.getBytes(StandardCharsets.UTF_8);
        head[0] = (byte) tagBytes.length;
        System.arraycopy(tagBytes, 0, head, 1, tagBytes.length);
        ByteBuffer.wrap(head, 50, 4).putInt((int) file.length());
        try (Socket socket = new Socket(ip, port); OutputStream out = socket.getOutputStream()) {
            out.write(head);
            Files.copy(file.toPath(), out);
        }
    }

    // 每个文件一条进度（状态2），再一条结果；上传的文件须在对应文件夹中，下载不访问网络
    private void transfer(Socket socket, byte what, JsonArray files) throws IOException {
        boolean ok = true;
        String progress = null;
        for (JsonElement element : files) {
            String fileName = element.getAsJsonObject().get("fileName").getAsString();
            boolean done = what == NovaUtils.WHAT_DOWNLOAD_FILES
                    || new File(folder(element.getAsJsonObject().get("fileType").getAsInt()), fileName).isFile();
            ok &= done;
            progress = GSON.toJson(new ProgressBean(fileName, done ? 100 : 0));
            reply(socket, what, 2, progress.getBytes(StandardCharsets.UTF_8));
        }
        reply(socket, what, ok, progress);
    }

    private List<DeviceNowPlayItem> nowPlayItems() {
        List<DeviceNowPlayItem> items = new ArrayList<>();
        if (playingId != null) {
            for (String part : playLists.get(playingId).split("(?=\\[item)")) {
                if (part.startsWith("[item")) {
                    int end = part.indexOf(']');
                    items.add(new DeviceNowPlayItem(playingId, Integer.parseInt(part.substring(5, end)), part.substring(end + 1).trim()));
                }
            }
        }
        return items;
    }

    private File folder(int type) {
        return new File(dir, String.valueOf(type));
    }

    private List<String> fileNames(int type) {
        String[] names = folder(type).list();
        List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    private static String whatName(byte what) {
        for (Field field : NovaUtils.class.getFields()) {
            try {
                if (field.getName().startsWith("WHAT_") && field.getByte(null) == what) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                break;
            }
        }
        return "0x" + Integer.toHexString(what & 0xff);
    }
}
