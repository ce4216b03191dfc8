package com.ailk.cache.memcache;

import net.spy.memcached.MemcachedClient;

/**
 * 替身：代替厂商wade缓存库的memcached客户端，交给spymemcached访问真实的memcached服务
 */
public class MemCache {
    private MemcachedClient client;

    public MemCache(MemcachedClient client) {
        this.client = client;
    }

    public boolean set(String key, Object value) throws Exception {
        return set(key, value, 0);
    }

    /** secs为0时不过期 */
    public boolean set(String key, Object value, int secs) throws Exception {
        return client.set(key, secs, value).get();
    }

    public Object get(String key) {
        return client.get(key);
    }

    public boolean keyExists(String key) {
        return client.get(key) != null;
    }

    public boolean delete(String key) throws Exception {
        return client.delete(key).get();
    }
}
