/*
 * Exercises the wade_mem cache through ICache: store, read, existence check, removal and a
 * one-second timeout.
 */
package com.ai.ipu.cache.mem;

import static org.junit.Assert.*;

import com.ai.ipu.cache.CacheFactory;
import com.ai.ipu.cache.ICache;

import org.junit.Test;

public class WadeMemCacheTest {

    @Test
    public void putGetTimeoutRemove() throws Exception {
        ICache cache = CacheFactory.getCache("wade_mem");
        assertTrue(cache.put("ipu:mem", 42));
        assertEquals(42, cache.get("ipu:mem"));
        assertTrue(cache.keyExists("ipu:mem"));
        assertTrue(cache.remove("ipu:mem"));
        assertFalse(cache.keyExists("ipu:mem"));
        // A second remove of the same key reports false.
        assertFalse(cache.remove("ipu:mem"));
        assertTrue(cache.put("ipu:mem:t", "v", 1));
        assertEquals("v", cache.get("ipu:mem:t"));
        // Sleeps for more than twice the timeout so the entry has surely expired.
        Thread.sleep(2100);
        assertNull(cache.get("ipu:mem:t"));
    }
}
