/*
 * Fetches each of three configured caches by name, stores one string under a fixed key, prints
 * what comes back, then hands the cache to CacheFactory.close under the same name. Caches that
 * also implement IRedisCache additionally bump a counter, then write and list a small hash.
 */
package com.ai.ipu.cache.example;

import com.ai.ipu.cache.CacheFactory;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.cache.redis.IRedisCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用示例：按名称取ipu-cache.xml中配置的缓存，存入并读回数据
 *
 *
 */
public class CacheExample {
    public static void main(String[] args) throws Exception {
        for (String cacheName : new String[] {"redis_single", "redis_cluster", "wade_mem"}) {
            ICache cache = CacheFactory.getCache(cacheName);
            cache.put("example:name", "value of " + cacheName);
            System.out.println(cacheName + " get: " + cache.get("example:name"));
            // The wade_mem entry is a WadeMemCache, which implements only ICache, so it skips the
            // counter and hash calls.
            if (cache instanceof IRedisCache) {
                IRedisCache redisCache = (IRedisCache) cache;
                System.out.println(cacheName + " incr: " + redisCache.incr("example:counter"));
                Map<String, String> map = new HashMap<String, String>();
                map.put("a", "1");
                map.put("b", "2");
                redisCache.putMap("example:map", map);
                System.out.println(cacheName + " getMapKeys: " + redisCache.getMapKeys("example:map"));
            }
            CacheFactory.close(cacheName, cache);
        }
    }
}
