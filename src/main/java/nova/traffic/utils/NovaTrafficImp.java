package nova.traffic.utils;

import java.io.File;

/*
 * 文件传输
 */
public interface NovaTrafficImp {
    /**
     * 启动文件传输
     */
    int sendFile(File file, String deviceId);

    /**
     * 下发节目单
     */
    int sendPlayList(int terminalId, String jsonPath);

    /**
     * 下发版本升级包
     */
    int sendLocalUpdate(int terminalId, String upNamePath);
}
