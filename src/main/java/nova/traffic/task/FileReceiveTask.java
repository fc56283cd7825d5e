/*
 * Waits for one file to arrive through the FileServer singleton. prepare asks the server to
 * receive into savePath under fileName, keeps the returned id and registers this object as the
 * callback for that id. receive then blocks on lock until onReceive sees a matching tag or the
 * timeout passes, and release removes the callback.
 */
package nova.traffic.task;

import nova.traffic.fileserver.Callback;
import nova.traffic.fileserver.FileServer;

public class FileReceiveTask implements Callback {

    private String id;
    private String savePath;
    private String fileName;
    private Object lock = new Object();
    private boolean isSuccess = false;


    public FileReceiveTask(String savePath, String fileName) {
        this.savePath = savePath;
        this.fileName = fileName;
    }

    public boolean prepare() {

        if (!FileServer.getInstance().isInit()) {
            return false;
        }
        id = FileServer.getInstance().receiveFile(savePath, fileName);

        if (null != id) {
            FileServer.getInstance().addCallback(id, this);
            return true;
        } else {
            return false;
        }

    }

    public String getId() {
        return id;
    }


    public void release() {
        if (id != null) {
            FileServer.getInstance().removeCallback(id);
        }
    }

    public boolean receive(long timeOut) {

        synchronized (lock) {
            try {
                if (!isSuccess) { //文件可能在等待前已收到
                    lock.wait(timeOut);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }


    @Override
    public void onReceive(String tag, String filePath) {

        // Notifications for other ids, or any that arrive before prepare set an id, are ignored.
        if (id == null || !id.equals(tag)) return;
        // Set before notifying, so receive returns true whether it was woken or found the flag
        // already set before waiting.
        this.isSuccess = true;

        synchronized (lock) {
            lock.notify();
        }
    }
}
