/*
 * Hands out one ICache per cache name and keeps it in a static map. getCache(String) reads the
 * type from IpuCacheConfig, defaulting to redis. getCache(CacheType, String) then looks the name
 * up and, on a miss, builds the cache under a class-wide lock. For redis, clientType chooses a
 * pooled single-node client or a cluster client. close releases that client and drops the name, so
 * the next getCache for the name builds a fresh cache.
 */
package com.ai.ipu.cache;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.cache.config.IpuCacheConfig;
import com.ai.ipu.cache.mem.impl.WadeMemCache;
import com.ai.ipu.cache.redis.RedisCacheFactory;
import com.ai.ipu.cache.redis.impl.JedisCache;
import com.ai.ipu.cache.redis.impl.JedisClusterCache;
import com.ailk.cache.memcache.MemCacheFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存工厂
 *
 *
 */
public class CacheFactory {
    protected final static transient ILogger log = IpuLoggerFactory.createLogger(CacheFactory.class);
    /**
     * Keyed by cache name only, so the type passed to getCache matters just on the first call for
     * a name; later calls return that first cache whatever type they pass.
     */
    private static Map<String, ICache> caches = new ConcurrentHashMap<String, ICache>();

    /**
     * 缓存对象
     *
     *
     */
    public enum CacheType {
        /** 使用mem中的memcached客户端 */
        mem,
        /** 使用redis客户端 */
        redis,
        /** 使用jvm客户端*/
        jvm,
        /** 使用wade包下的memcached客户端*/
        wadeMem
    }

    /**
     * 通过类型获取缓存类
     * @param type 缓存对象类型
     * @param cacheName 缓存名称
     * @return 缓存对象
     * @throws Exception 异常
     */
    public static ICache getCache(CacheType type, String cacheName) throws Exception {
        ICache cache = caches.get(cacheName);
        if (null == cache) {
            synchronized (CacheFactory.class) {
                // The unlocked read above serves the common hit; this second read under the lock
                // stops two threads that both missed from building two clients for one name.
                cache = caches.get(cacheName);
                if (null != cache) {
                    return cache;
                }
                cache = createCache(type, cacheName);
                caches.put(cacheName, cache);
                log.info("初始化缓存" + cacheName + "成功");
                return cache;
            }
        }
        return cache;
    }

    /**
     * 获取缓存对象
     * @param cacheName 缓存名称
     * @return 缓存对象
     * @throws Exception 异常
     */
    public static ICache getCache(String cacheName) throws Exception {
        String cacheType = IpuCacheConfig.getCacheType(cacheName);
        cacheType = cacheType == null ? "redis" : cacheType;
        // valueOf matches the enum constant names exactly, so a configured type such as "Redis" or
        // an unknown word throws IllegalArgumentException.
        return getCache(CacheType.valueOf(cacheType), cacheName);
    }

    /**
     * 创建缓存对象
     * @param type 缓存类型
     * @param cacheName 缓存名称
     * @return 缓存对象
     * @throws Exception 异常
     */
    private static ICache createCache(CacheType type, String cacheName) throws Exception {
        switch (type) {
            case redis:
                // With no clientType configured the default picks the single-node JedisCache; any
                // other value takes the cluster path.
                String clientType = IpuCacheConfig.getCacheDefaultAttr(cacheName, "clientType", "Jedis");
                if ("Jedis".equalsIgnoreCase(clientType)) {
                    return new JedisCache(RedisCacheFactory.getJedis(cacheName));
                } else {
                    return new JedisClusterCache(RedisCacheFactory.getJedisCluster(cacheName));
                }
            case wadeMem:
                return new WadeMemCache(MemCacheFactory.getCache(cacheName));
            default:
                return null;
        }
    }

    /**
     * 判断缓存名称是否配置到了ipu中
     * @param cacheName 缓存名称
     * @return 是或否
     * @throws Exception 异常
     */
    public static boolean isIpuCache(String cacheName) throws Exception {
        Map<String, Object> cacheEntity = IpuCacheConfig.getCacheEntity(cacheName);
        return cacheEntity != null;
    }

    /**
     * Removal goes by name alone and does not check that the passed cache is the one mapped to
     * that name; a null cache returns early and leaves the map entry in place.
     */
    public static void close(String cacheName, ICache cache) throws Exception {
        if (cache == null) {
            return;
        }
        if (cache instanceof JedisClusterCache) {
            ((JedisClusterCache) cache).close();
        } else if (cache instanceof JedisCache) {
            ((JedisCache) cache).close();
        }
        if (caches != null && caches.size() > 0) {
            caches.remove(cacheName);
        }
    }
}
