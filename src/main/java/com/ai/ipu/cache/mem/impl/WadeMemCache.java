/*
 * Adapts the wade MemCache client to ICache: every Object key is turned into its toString form
 * before it reaches the client, and results are passed back unchanged. keyExists already takes a
 * String, so its key goes through as is.
 */
package com.ai.ipu.cache.mem.impl;

import com.ai.ipu.cache.ICache;
import com.ailk.cache.memcache.MemCache;

/**
 * wade包下的memcached缓存实现
 *
 *
 */
public class WadeMemCache implements ICache {
    private MemCache memCache;

    /**
     * 基于wade包下的memcached客户端实现
     * @param memCache memcached客户端
     */
    public WadeMemCache(MemCache memCache) {
        this.memCache = memCache;
    }

    @Override
    public boolean put(Object key, Object value) throws Exception {
        return memCache.set(key.toString(), value);
    }

    @Override
    public boolean put(Object key, Object value, int timeoutSeconds) throws Exception {
        // The timeout is handed to the client as seconds, matching the ICache contract.
        return memCache.set(key.toString(), value, timeoutSeconds);
    }

    @Override
    public Object get(Object key) throws Exception {
        return memCache.get(key.toString());
    }

    @Override
    public boolean remove(Object key) throws Exception {
        return memCache.delete(key.toString());
    }

    @Override
    public void clear() throws Exception {
    }

    @Override
    public boolean keyExists(String cacheKey) {
        return memCache.keyExists(cacheKey);
    }
}
