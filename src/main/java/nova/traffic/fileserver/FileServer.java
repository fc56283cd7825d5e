/*
 * Process-wide entry point for receiving files. receiveFile starts the listening socket on first
 * use, registers a random UUID tag with a save path and returns that tag; when a transfer for the
 * tag completes, onReceive routes it to the callback registered under the same tag with
 * addCallback. init must come before receiveFile because the socket binds to the stored port,
 * while the ip is only stored and returned.
 */
package nova.traffic.fileserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

import nova.traffic.utils.LogUtil;

public class FileServer implements Callback {
    private String ip;

    private int port;

    private FileServerSocket serverSocket;

    private static FileServer instance;

    private HashMap<String, WeakReference<Callback>> callbacks;

    /**
     * Lazily creates the single instance, taking the lock only while it is still null.
     */
    public static FileServer getInstance()
    {
        if (instance == null)
        {
            synchronized (FileServer.class)
            {
                if (instance == null)
                {
                    instance = new FileServer();
                }
            }
        }
        return instance;
    }

    public void init(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    /**
     * True once init has supplied a non-null ip and a non-zero port.
     */
    public boolean isInit() {
        return ip != null && port != 0;
    }

    public String getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Returns null when the server socket cannot be started, so the caller gets no tag to send.
     */
    public synchronized String receiveFile(String savePath, String fileName)
    {
        if (checkSocket())
        {
            String uuid = UUID.randomUUID().toString();
            serverSocket.addTask(uuid, savePath);
            return uuid;
        }
        return null;
    }

    /**
     * The server socket is created on the first call that starts it. Every later call returns true
     * without checking it again; after a failed start the next call tries again.
     */
    private synchronized boolean checkSocket()
    {
        if (serverSocket == null)
        {
            serverSocket = new FileServerSocket(this);
            if (!serverSocket.start(port))
            {
                serverSocket = null;
                return false;
            }
        }
        return true;
    }

    public synchronized String sendFile()
    {
        return null;
    }


    /**
     * Callbacks are held weakly, so the caller must keep its own reference or delivery is logged
     * as having no listener; a second call with the same tag replaces the first.
     */
    public synchronized void addCallback(String tag, Callback callback)
    {
        if (null == callbacks)
        {
            callbacks = new HashMap<>();
        }
        synchronized (callbacks)
        {
            callbacks.put(tag, new WeakReference<Callback>(callback));
        }
    }

    public synchronized void removeCallback(String tag)
    {
        if (null != callbacks)
        {
            synchronized (callbacks)
            {
                callbacks.remove(tag);
            }
        }
    }

    /**
     * Entries stay after delivery; removeCallback is the only way to drop a tag here.
     */
    @Override public void onReceive(String tag, String fileSavePath) {
        if (callbacks != null) {
            synchronized (callbacks) {
                WeakReference<Callback> reference = callbacks.get(tag);
                if (reference == null){
                    LogUtil.log(tag + "   " + fileSavePath + "无监听");
                    return;
                }

                Callback callback = reference.get();
                if (callback != null) {
                    synchronized (callback) {
                        callback.onReceive(tag, fileSavePath);
                    }
                }else {
                    LogUtil.log(tag + "   " + fileSavePath + "无监听");
                }
            }
        }
    }
}
