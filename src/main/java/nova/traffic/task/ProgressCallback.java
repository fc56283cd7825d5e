/*
 * Receives progress parsed from device replies, and the bean passed in may be null.
 */
package nova.traffic.task;

public interface ProgressCallback {
    void onProgress(ProgressBean bean);
}
