/*
 * Listens on a port and hands each accepted connection to a FileClient from a background accept
 * loop. Tasks added with addTask are copied into each client at accept time. When a client
 * finishes, onReceive forwards the result to the owning callback only if the tag is still
 * registered and then removes it, so a task yields at most one notification.
 */
package nova.traffic.fileserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

public class FileServerSocket implements Callback {
    private ServerSocket serverSocket;

    private HashMap<String, String> taskMap = new HashMap<>();

    private Callback callback;

    FileServerSocket(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read timeout in milliseconds applied to each accepted socket, here 10 seconds.
     */
    private final static int TIME_OUT = 10 * 1000;

    /**
     * Returns false only when binding the port fails; the loop it starts never ends, and an accept
     * error is printed before the loop continues.
     */
    public boolean start(int port)
    {
        try
        {
            serverSocket = new ServerSocket(port);
            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    while (true)
                    {
                        Socket socket = null;
                        try
                        {
                            socket = serverSocket.accept();
                            socket.setKeepAlive(true);
                            socket.setSoTimeout(TIME_OUT);
                            // Each client gets a snapshot of the tasks taken at accept time, under
                            // the map's lock. A task added after this point is unknown to the
                            // connection.
                            HashMap<String, String> tasks;
                            synchronized (taskMap) {
                                tasks = new HashMap<>(taskMap);
                            }
                            new FileClient(socket, tasks, FileServerSocket.this).recive();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            return true;

        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

    }


    public synchronized void addTask(String uuid, String savePath)
    {
        if (taskMap == null)
        {
            taskMap = new HashMap<>();
        }
        else if (taskMap.size() > 1000)
        {
            synchronized (taskMap)
            {
                taskMap.clear();
            }
        }
        synchronized (taskMap)
        {
            taskMap.put(uuid, savePath);
        }
    }

    @Override public void onReceive(String tag, String fileSavePath) {
        if (taskMap != null) {
            synchronized (taskMap) {
                if (taskMap.keySet().contains(tag)) {
                    if (callback != null) {
                        synchronized (callback) {
                            callback.onReceive(tag, fileSavePath);
                        }
                    }
                }
                // Removing the tag is what makes it one-shot, since later connections get
                // snapshots without it and earlier ones fail the check above.
                taskMap.remove(tag);
            }
        }
    }
}
