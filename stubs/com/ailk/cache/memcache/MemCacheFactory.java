package com.ailk.cache.memcache;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

/**
 * 替身：代替厂商wade缓存库的memcached客户端工厂。服务器地址取系统属性memcache.servers
 * （如"host:port host:port"），默认为本机的127.0.0.1:11211；所有缓存名称共用一个客户端，其IO线程为守护线程。
 */
public class MemCacheFactory {
    private static MemCache cache;

    public static synchronized MemCache getCache(String cacheName) throws Exception {
        if (cache == null) {
            String servers = System.getProperty("memcache.servers", "127.0.0.1:11211");
            cache = new MemCache(new MemcachedClient(new ConnectionFactoryBuilder().setDaemon(true).build(),
                    AddrUtil.getAddresses(servers)));
        }
        return cache;
    }
}
