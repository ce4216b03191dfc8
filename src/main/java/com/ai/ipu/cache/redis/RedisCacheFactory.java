/*
 * Builds Jedis clients for a named cache from IpuCacheConfig: either a pooled single-node Jedis or
 * a JedisCluster seeded with every configured server. Both paths take their pool settings from
 * createPool, which fails fast instead of waiting when the pool is exhausted. Single-node pools
 * are kept per name, so only the first getJedis for a name reads its server, timeout and auth.
 * getJedisCluster builds a new cluster client on every call. Each getter returns null when
 * clientType names the other client.
 */
package com.ai.ipu.cache.redis;

import com.ai.ipu.cache.config.IpuCacheConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.helper.StringUtil;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis 缓存对象工厂
 *
 *
 */
public class RedisCacheFactory {

    /**
     * jedisCluster is overwritten by each create call. Each cache name gets its own pool.
     */
    private static JedisCluster jedisCluster;
    private static Map<String, JedisPool> pools = new ConcurrentHashMap<String, JedisPool>();

    /**
     * 获取JedisCluster缓存对象
     * @param cacheName 缓存名称
     * @return 缓存对象
     * @throws Exception 异常
     */
    public static JedisCluster getJedisCluster(String cacheName) throws Exception {

        // CacheFactory calls this only when clientType is set to something other than Jedis, so
        // any value there besides JedisCluster gets null here.
        String clientType = IpuCacheConfig.getCacheDefaultAttr(cacheName, "clientType", "JedisCluster");

        // Letter case is ignored. When the attribute is absent the default passes, so only an
        // explicit other value returns null.
        if (!"JedisCluster".equalsIgnoreCase(clientType)) {
            return null;
        }
        return createJedisCluster(cacheName);
    }

    /**
     * Each server entry needs an ip and a numeric port, or parseInt throws NumberFormatException.
     * Entries with the same ip and port collapse into one node in the HashSet.
     */
    private static JedisCluster createJedisCluster(String cacheName) throws Exception {
        List<Map<String, String>> clusterList = IpuCacheConfig.getCacheServers(cacheName);
        if (null == clusterList || clusterList.size() == 0) {
            throw new IllegalArgumentException("请确认server是否配置正确");
        }
        Set<HostAndPort> nodes = new HashSet<>();
        for (int i = 0; i < clusterList.size(); i++) {
            Map<String, String> server = clusterList.get(i);
            nodes.add(new HostAndPort(server.get("ip"), Integer.parseInt(server.get("port"))));
        }
        JedisPoolConfig config = createPool(cacheName);
        // Both timeouts default to 5000 ms and attempts to 3. A non-blank attribute overrides each
        // one, and a non-numeric value throws NumberFormatException.
        int soTimeout = 5000, connTimeout = 5000, maxAttempts = 3;

        String strSoTimeout = IpuCacheConfig.getCacheAttr(cacheName, "soTimeout");
        String strConnTimeout = IpuCacheConfig.getCacheAttr(cacheName, "connTimeout");
        String strMaxAttempts = IpuCacheConfig.getCacheAttr(cacheName, "maxAttempts");

        if (!StringUtil.isBlank(strSoTimeout)) {
            soTimeout = Integer.parseInt(strSoTimeout);
        }
        if (!StringUtil.isBlank(strConnTimeout)) {
            connTimeout = Integer.parseInt(strConnTimeout);
        }
        if (!StringUtil.isBlank(strMaxAttempts)) {
            maxAttempts = Integer.parseInt(strMaxAttempts);
        }
        String auth = IpuCacheConfig.getCacheAttr(cacheName, "auth");
        if (StringUtil.isBlank(auth)) {
            // This constructor takes a single timeout, here connTimeout; soTimeout reaches the
            // client only on the password branch.
            jedisCluster = new JedisCluster(nodes, connTimeout, maxAttempts, config);
        } else {
            jedisCluster = new JedisCluster(nodes, connTimeout, soTimeout, maxAttempts, auth, config);
        }
        return jedisCluster;
    }

    /**
     * 获取Jedis缓存对象
     * @param cacheName 缓存名称
     * @return 缓存对象
     * @throws Exception 异常
     */
    public static Jedis getJedis(String cacheName) throws Exception {

        String clientType = IpuCacheConfig.getCacheDefaultAttr(cacheName, "clientType", "Jedis");

        if (!"Jedis".equalsIgnoreCase(clientType)) {
            return null;
        }
        // Once a name's pool exists, later calls for that name borrow from it. That name's
        // servers are not read again.
        JedisPool pool = pools.get(cacheName);
        if (pool == null) {
            return createJedis(cacheName);
        } else {
            return pool.getResource();
        }
    }

    /**
     * Only the first configured server is used, even when several are listed.
     */
    private static Jedis createJedis(String cacheName) throws Exception {
        List<Map<String, String>> clusterList = IpuCacheConfig.getCacheServers(cacheName);
        if (null == clusterList || clusterList.size() == 0) {
            throw new IllegalArgumentException("请确认server是否配置正确");
        }

        Map<String, String> server = clusterList.get(0);
        JedisPoolConfig config = createPool(cacheName);

        int connTimeout = 5000;
        String strConnTimeout = IpuCacheConfig.getCacheAttr(cacheName, "connTimeout");
        if (!StringUtil.isBlank(strConnTimeout)) {
            connTimeout = Integer.parseInt(strConnTimeout);
        }
        String host = server.get("ip");
        int port = Integer.parseInt(server.get("port"));

        String auth = IpuCacheConfig.getCacheAttr(cacheName, "auth");
        JedisPool pool;
        if (StringUtil.isBlank(auth)) {
            pool = new JedisPool(config, host, port, connTimeout);
        } else {
            pool = new JedisPool(config, host, port, connTimeout, auth);
        }
        // Storing the pool before borrowing makes later getJedis calls for this name reuse it. The
        // first connection comes from the pool just like later ones do.
        pools.put(cacheName, pool);

        return pool.getResource();
    }

    /**
     * Builds only the pool settings; createJedis wraps them in a JedisPool, and createJedisCluster
     * passes them to JedisCluster.
     */
    private static JedisPoolConfig createPool(String cacheName) throws Exception {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setBlockWhenExhausted(false);

        // 连接池达到maxTotal后，不排队直接返回异常
        int poolSize = 8, maxIdle = 8, minIdle = 8;
        // All three default to 8. For example, with only poolSize=20 configured, the pool allows
        // 20 connections while maxIdle and minIdle stay at 8.
        String strPoolSize = IpuCacheConfig.getCacheAttr(cacheName, "poolSize");
        String strMaxIdle = IpuCacheConfig.getCacheAttr(cacheName, "maxIdle");
        String strMinIdle = IpuCacheConfig.getCacheAttr(cacheName, "minIdle");

        if (!StringUtil.isBlank(strPoolSize)) {
            poolSize = Integer.parseInt(strPoolSize);
        }
        if (!StringUtil.isBlank(strMaxIdle)) {
            maxIdle = Integer.parseInt(strMaxIdle);
        }
        if (!StringUtil.isBlank(strMinIdle)) {
            minIdle = Integer.parseInt(strMinIdle);
        }
        config.setMaxTotal(poolSize);
        config.setMaxIdle(maxIdle);
        config.setMinIdle(minIdle);
        // Connections are not validated on borrow or return.
        config.setTestOnBorrow(false);
        config.setTestOnReturn(false);

        return config;
    }
}
