package com.ai.ipu.basic.log;

import java.util.logging.Logger;

/**
 * 替身：代替厂商ipu基础库的日志工厂，交给java.util.logging输出
 */
public class IpuLoggerFactory {
    public static ILogger createLogger(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return logger::info;
    }
}
