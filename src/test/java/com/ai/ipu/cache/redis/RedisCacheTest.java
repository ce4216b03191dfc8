/*
 * Runs every test once per cache name, so the same expectations hold for both the single-node
 * client and the cluster client. setUp fetches the cache, casts it to IRedisCache and deletes the
 * keys the tests write, so leftovers from an earlier run or from the other parameter cannot change
 * a result.
 */
package com.ai.ipu.cache.redis;

import static org.junit.Assert.*;

import com.ai.ipu.cache.CacheFactory;
import com.ai.ipu.cache.ICache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * 单节点(JedisCache)和集群(JedisClusterCache)各跑一遍；集群上的键分布在三个节点
 */
@RunWith(Parameterized.class)
public class RedisCacheTest {
    /**
     * name {0} labels each run with its cache name in test reports.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Object[] cacheNames() {
        return new Object[] {"redis_single", "redis_cluster"};
    }

    @Parameterized.Parameter
    public String cacheName;
    private IRedisCache cache;

    @Before
    public void setUp() throws Exception {
        cache = (IRedisCache) CacheFactory.getCache(cacheName);
        // ipu:a is never written; removing it makes sure it is absent, as the expire and
        // takeMapVals checks need.
        for (String key : new String[] {"ipu:obj", "ipu:bytes", "ipu:t", "ipu:counter", "ipu:d", "ipu:h", "ipu:a"}) {
            cache.remove(key);
        }
    }

    @Test
    public void keyValue() throws Exception {
        Map<String, Integer> value = new HashMap<String, Integer>();
        value.put("n", 1);
        assertTrue(cache.put("ipu:obj", value));
        assertEquals(value, cache.get("ipu:obj"));
        assertTrue(cache.put("ipu:bytes".getBytes(), "raw".getBytes()));
        // byte[] keys and values are expected to pass through raw, with get returning the same
        // bytes.
        assertArrayEquals("raw".getBytes(), (byte[]) cache.get("ipu:bytes".getBytes()));
        // The String key finds the entry stored under its bytes, so both forms name one Redis key.
        assertTrue(cache.keyExists("ipu:bytes"));
        assertTrue(cache.remove("ipu:bytes"));
        assertFalse(cache.keyExists("ipu:bytes"));
        assertFalse(cache.remove("ipu:bytes"));
        assertTrue(cache.put("ipu:t", "v", 1));
        assertEquals("v", cache.get("ipu:t"));
        Thread.sleep(1500);
        assertNull(cache.get("ipu:t"));
    }

    @Test
    public void keysOfOtherTypes() throws Exception {
        // An Integer key is expected to be refused quietly, giving false or null rather than an
        // exception.
        assertFalse(cache.put(1, "v"));
        assertFalse(cache.put(1, "v", 10));
        assertNull(cache.get(1));
        assertFalse(cache.remove(1));
        assertNull(cache.get(""));
    }

    @Test
    public void countersAndExpiry() throws Exception {
        // A missing counter counts from 0, so incr gives 1 and incrBy 5 then gives 6.
        assertEquals(Long.valueOf(1), cache.incr("ipu:counter"));
        assertEquals(Long.valueOf(6), cache.incrBy("ipu:counter", 5));
        assertEquals(Long.valueOf(1), cache.expire("ipu:counter", 1));
        cache.put("ipu:d", "v");
        // expireAt is given an absolute time in milliseconds, one second ahead; the later
        // keyExists check expects the key to be gone after the sleep.
        assertEquals(Long.valueOf(1), cache.expireAt("ipu:d", System.currentTimeMillis() + 1000));
        // expire on an absent key returns 0 and creates nothing.
        assertEquals(Long.valueOf(0), cache.expire("ipu:a", 1));
        Thread.sleep(2100);
        assertFalse(cache.keyExists("ipu:counter"));
        assertFalse(cache.keyExists("ipu:d"));
    }

    @Test
    public void hashes() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("a", "1");
        map.put("b", "2");
        assertTrue(cache.putMap("ipu:h", map));
        assertTrue(cache.putMapElement("ipu:h", "c", "3"));
        // Setting a field that already exists returns false but still overwrites it, which is why
        // 4 rather than 3 is among the values below.
        assertFalse(cache.putMapElement("ipu:h", "c", "4"));
        assertEquals(3, cache.getMapLens("ipu:h"));
        // The exact order of the keys is asserted, not just the set of keys.
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<String>(cache.getMapKeys("ipu:h")));
        assertTrue(cache.getMapVals("ipu:h").containsAll(Arrays.asList("1", "2", "4")));
        // Values come back in the order of the requested fields, with null for a missing field,
        // while a missing hash gives an empty list.
        assertEquals(Arrays.asList("1", null), cache.takeMapVals("ipu:h", "a", "x"));
        assertTrue(cache.takeMapVals("ipu:a", "a").isEmpty());
        assertTrue(cache.mapElementExist("ipu:h", "a"));
        assertTrue(cache.delMapElement("ipu:h", "a"));
        assertFalse(cache.mapElementExist("ipu:h", "a"));
        // Several fields can be deleted in one call; removing the last ones leaves a length of 0.
        assertTrue(cache.delMapElement("ipu:h", "b", "c"));
        assertEquals(0, cache.getMapLens("ipu:h"));
    }

    @Test
    public void threadsShareOneCache() throws Exception {
        // Eight threads append to this list, so it must be synchronized.
        final List<Object> faults = Collections.synchronizedList(new ArrayList<Object>());
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            // Each thread owns its key, so any mismatch means a reply reached the wrong caller,
            // not that another thread overwrote the value.
            final String key = "ipu:thread" + t;
            threads[t] = new Thread(() -> {
                try {
                    ICache shared = CacheFactory.getCache(cacheName);
                    for (int i = 0; i < 300; i++) {
                        shared.put(key, i);
                        if (!Integer.valueOf(i).equals(shared.get(key))) {
                            faults.add(key + " " + i);
                        }
                    }
                    shared.remove(key);
                } catch (Throwable e) {
                    // Catching Throwable records assertion errors and exceptions that would
                    // otherwise end only the worker thread and go unseen by the test.
                    faults.add(e);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Comparing with an empty list makes a failure print every recorded fault.
        assertEquals(Collections.emptyList(), faults);
    }
}
