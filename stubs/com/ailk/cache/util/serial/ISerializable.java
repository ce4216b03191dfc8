package com.ailk.cache.util.serial;

/**
 * 替身：代替厂商wade缓存库的序列化接口，只含本项目调用的成员
 */
public interface ISerializable {
    byte[] encode(Object value) throws Exception;

    Object decode(byte[] bytes) throws Exception;
}
