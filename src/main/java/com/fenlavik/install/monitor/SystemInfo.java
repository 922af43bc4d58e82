/*
 * Snapshot of OS, Java, JVM memory and disk figures. The fields stay null or zero until copyTo
 * fills them from system properties, Runtime and the volume that holds the working directory.
 */
package com.fenlavik.install.monitor;

import cn.hutool.core.io.FileUtil;

import java.io.File;

import lombok.Getter;

/**
 * @Description 服务器环境
 * @FileName: SystemInfo
 */
@Getter
public class SystemInfo {

    private String osName;

    private String osArch;

    private String javaVersion;

    private int cpuNum;

    private String jvmTotal;

    private String jvmMax;

    private String jvmFree;

    private String diskTotal;

    private String diskFree;

    public void copyTo() {
        Runtime runtime = Runtime.getRuntime();
        File dir = new File(System.getProperty("user.dir"));
        osName = System.getProperty("os.name");
        osArch = System.getProperty("os.arch");
        javaVersion = System.getProperty("java.version");
        cpuNum = runtime.availableProcessors();
        // Sizes are stored as Hutool's human-readable text with a unit, not as raw byte counts.
        jvmTotal = FileUtil.readableFileSize(runtime.totalMemory());
        jvmMax = FileUtil.readableFileSize(runtime.maxMemory());
        jvmFree = FileUtil.readableFileSize(runtime.freeMemory());
        diskTotal = FileUtil.readableFileSize(dir.getTotalSpace());
        // Usable space is what this JVM may write, which can be less than the volume's raw free
        // space.
        diskFree = FileUtil.readableFileSize(dir.getUsableSpace());
    }
}
