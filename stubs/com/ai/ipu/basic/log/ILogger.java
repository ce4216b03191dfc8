package com.ai.ipu.basic.log;

/**
 * 替身：代替厂商ipu基础库的日志接口，只含本项目调用的成员
 */
public interface ILogger {
    void info(String message);
}
