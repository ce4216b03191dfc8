package com.ai.ipu.cache.redis;

import com.ai.ipu.cache.ICache;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * redis 缓存接口
 *
 *
 */
public interface IRedisCache extends ICache {
    /**
     * 对Redis所存储信息取自增1
     * @param key 键名
     * @return 自增后的值
     */
    Long incr(String key);

    /**
     * 对Redis所存储信息取自增step
     * @param key 键名
     * @param step 自增步骤
     * @return 自增后的值
     */
    Long incrBy(String key, long step);

    /**
     * 为Redis里存储的key设置过期时间，单位秒
     * @param key 键名
     * @param timeoutSeconds 超时时间
     * @return 0或1
     */
    Long expire(String key, int timeoutSeconds);

    /**
     * 为Redis里存储的key设置过期时间戳
     * @param key 键名
     * @param millisSeconds 过期的时间戳
     * @return 0或1
     */
    Long expireAt(String key, long millisSeconds);

    /**
     * 设置缓存数据有效期单位秒
     * @param key 键名
     * @param value 值
     * @param timeout 有效时间
     * @return 是或否
     * @throws Exception 异常
     */
    @Override
    boolean put(Object key, Object value, int timeout) throws Exception;

    /**
     * 用来同时将多个 元素存入Redis里的Map对象中
     * @param key Map对象命名
     * @param map Map对象内容
     * @return 是或否
     */
    boolean putMap(String key, Map<String, String> map);

    /**
     * 将一个元素存入Redis里的Map对象中
     * @param key Map对象命名
     * @param element 元素名称
     * @param value 元素内容
     * @return 是或否
     */
    boolean putMapElement(String key, String element, String value);

    /**
     * 获取Redis对象里的元素个数
     * @param key Map对象命名
     * @return 个数
     */
    long getMapLens(String key);

    /**
     * 获取Redis对象里的所有keys
     * @param key Map对象命名
     * @return 所有keys集合
     */
    Set<String> getMapKeys(String key);

    /**
     * 获取Redis对象里的所有value
     * @param key Map对象命名
     * @return 所有Value集合
     */
    List<String> getMapVals(String key);

    /**
     * 获取Redis对象里所选的value
     * @param key Map对象命名
     * @param fields 需要获取屬性集合
     * @return 所需的Values集合
     */
    List<String> takeMapVals(String key, String... fields);

    /**
     * 删除Redis对象里的元素
     * @param key Map对象命名
     * @param elements 元素集合
     * @return 是或否
     */
    boolean delMapElement(String key, String... elements);

    /**
     * 判断Redis对象里的元素是否存在
     * @param key Map对象命名
     * @param element 属性名
     * @return 是或否
     */
    boolean mapElementExist(String key, String element);
}
