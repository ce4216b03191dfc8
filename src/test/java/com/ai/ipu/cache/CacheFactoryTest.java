/*
 * Checks CacheFactory and IpuCacheConfig against the ipu-cache.xml on the test classpath and the
 * servers it names. The tests cover which client class each name yields, that instances are reused
 * and then replaced after close, that each name talks to its own server, and how bad or partial
 * configuration is reported or defaulted.
 */
package com.ai.ipu.cache;

import static org.junit.Assert.*;

import com.ai.ipu.cache.config.IpuCacheConfig;
import com.ai.ipu.cache.mem.impl.WadeMemCache;
import com.ai.ipu.cache.redis.impl.JedisCache;
import com.ai.ipu.cache.redis.impl.JedisClusterCache;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CacheFactoryTest {

    @Test
    public void getCacheByNameFromConfig() throws Exception {
        assertTrue(CacheFactory.getCache("redis_single") instanceof JedisCache);
        assertTrue(CacheFactory.getCache("redis_cluster") instanceof JedisClusterCache);
        assertTrue(CacheFactory.getCache("wade_mem") instanceof WadeMemCache);
        // untyped has no type attribute and no clientType attr, yet a Jedis client is expected, so
        // both settings are expected to default to single-node Redis.
        assertTrue(CacheFactory.getCache("untyped") instanceof JedisCache);
        // The factory is expected to hand out one shared instance per name until that name is
        // closed.
        assertSame(CacheFactory.getCache("redis_cluster"), CacheFactory.getCache("redis_cluster"));
        assertTrue(CacheFactory.isIpuCache("redis_single"));
        assertFalse(CacheFactory.isIpuCache("not_configured"));
    }

    @Test
    public void closeDropsNameAndNextGetBuildsWorkingClient() throws Exception {
        ICache first = CacheFactory.getCache("redis_single");
        CacheFactory.close("redis_single", first);
        ICache second = CacheFactory.getCache("redis_single");
        // close must drop the name so the next getCache builds a new client, and that new client
        // must still reach the server.
        assertNotSame(first, second);
        assertTrue(second.put("ipu:close", "v"));
        assertEquals("v", second.get("ipu:close"));
    }

    @Test
    public void eachNameUsesItsOwnServer() throws Exception {
        CacheFactory.getCache("redis_single").remove("ipu:y");
        // ipu:y 的槽1485在7000节点上
        CacheFactory.getCache("redis_cluster").put("ipu:y", "on 7000");
        // Reading through node_7000 shows that the cluster client stored the key on that node, and
        // that node_7000 connects to its own server rather than one set up for another name.
        assertEquals("on 7000", CacheFactory.getCache("node_7000").get("ipu:y"));
    }

    @Test
    public void clientTypeInAnyLetterCase() throws Exception {
        // These names spell their client type in lower case; both are expected to work like the
        // mixed-case ones.
        for (String cacheName : new String[] {"lower_single", "lower_cluster"}) {
            ICache cache = CacheFactory.getCache(cacheName);
            assertTrue(cache.put("ipu:case", cacheName));
            assertEquals(cacheName, cache.get("ipu:case"));
        }
    }

    @Test
    public void badConfigurationFails() throws Exception {
        try {
            CacheFactory.getCache("bad_type");
            fail("type Redis names no CacheType");
        } catch (IllegalArgumentException e) {
            // The message must quote the unrecognized type so the faulty setting can be found.
            assertTrue(e.getMessage().contains("Redis"));
        }
        try {
            CacheFactory.getCache("no_servers");
            fail("no servers configured");
        } catch (IllegalArgumentException e) {
            assertEquals("请确认server是否配置正确", e.getMessage());
        }
    }

    @Test
    public void configReadsAttributesDefaultsAndServers() throws Exception {
        assertEquals("redis", IpuCacheConfig.getCacheType("redis_cluster"));
        assertNull(IpuCacheConfig.getCacheType("untyped"));
        assertEquals("3", IpuCacheConfig.getCacheAttr("redis_cluster", "maxAttempts"));
        assertNull(IpuCacheConfig.getCacheAttr("redis_single", "auth"));
        assertEquals("JedisCluster", IpuCacheConfig.getCacheDefaultAttr("redis_cluster", "clientType", "Jedis"));
        assertEquals("Jedis", IpuCacheConfig.getCacheDefaultAttr("untyped", "clientType", "Jedis"));
        List<Map<String, String>> servers = IpuCacheConfig.getCacheServers("redis_cluster");
        assertEquals(3, servers.size());
        // Index 2 is the third server element, since the list follows document order.
        assertEquals("127.0.0.1", servers.get(2).get("ip"));
        assertEquals("7002", servers.get(2).get("port"));
        // wade_mem has no server elements, which gives an empty list, while an unknown name gives
        // null.
        assertTrue(IpuCacheConfig.getCacheServers("wade_mem").isEmpty());
        assertNull(IpuCacheConfig.getCacheServers("not_configured"));
    }
}
