package com.ai.ipu.cache;

/**
 * 缓存接口
 *
 *
 */
public interface ICache {
    /**
     * 存入缓存数据
     * @param key 键名
     * @param value 值
     * @return 是或否
     * @throws Exception 异常
     */
    boolean put(Object key, Object value) throws Exception;

    /**
     * 存入缓存数据并设置有效期，单位秒
     * @param key 键名
     * @param value 值
     * @param timeout 有效时间
     * @return 是或否
     * @throws Exception 异常
     */
    boolean put(Object key, Object value, int timeout) throws Exception;

    /**
     * 获取缓存数据
     * @param key 键名
     * @return 值，不存在时为null
     * @throws Exception 异常
     */
    Object get(Object key) throws Exception;

    /**
     * 删除缓存数据
     * @param key 键名
     * @return 是或否
     * @throws Exception 异常
     */
    boolean remove(Object key) throws Exception;

    /**
     * 清空缓存
     * @throws Exception 异常
     */
    void clear() throws Exception;

    /**
     * 判断键是否存在
     * @param cacheKey 键名
     * @return 是或否
     */
    boolean keyExists(String cacheKey);
}
