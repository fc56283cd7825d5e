/*
 * Notified with a task tag and the path its received file was written to.
 */
package nova.traffic.fileserver;

public interface Callback {
    void onReceive(String tag, String fileSavePath);
}
