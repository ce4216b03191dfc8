/*
 * Adapts a JedisCluster to IRedisCache with the same key and value handling as JedisCache. String
 * keys are stored as UTF-8 bytes with serialized values, and byte[] keys and values pass through
 * unchanged. Each command goes to the cluster node that owns the key's slot. Methods are not
 * synchronized, so every caller shares the one JedisCluster given to the constructor. close shuts
 * that client down.
 */
package com.ai.ipu.cache.redis.impl;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.cache.redis.IRedisCache;
import com.ailk.cache.util.serial.DefaultSerializable;
import com.ailk.cache.util.serial.ISerializable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import redis.clients.jedis.JedisCluster;

/**
 * Redis 缓存实现
 *
 *
 */
public class JedisClusterCache implements IRedisCache {
    private JedisCluster redisCache;
    private static final ISerializable SERIALIZER = new DefaultSerializable();

    /**
     * 基于Jedis 客户端实现
     * @param jedisCluster jedisCluster
     */
    public JedisClusterCache(JedisCluster jedisCluster) {
        this.redisCache = jedisCluster;
    }

    @Override
    public boolean put(Object key, Object value) throws Exception {
        String result = "";
        // String keys are stored as their UTF-8 bytes with the value serialized. A
        // byte[] key needs a byte[] value, stored as is. Any other key type leaves result empty,
        // so put returns false.
        if (key instanceof String) {
            result = this.redisCache.set(key.toString().getBytes(StandardCharsets.UTF_8), SERIALIZER.encode(value));
        } else if (key instanceof byte[]) {
            result = this.redisCache.set((byte[]) key, (byte[]) value);
        }
        if ("OK".equalsIgnoreCase(result)) {
            return true;
        }
        return false;
    }

    @Override
    public Object get(Object key) throws Exception {
        if (key instanceof String) {
            if (StringUtil.isEmpty(key.toString())) {
                return null;
            }
            return SERIALIZER.decode(this.redisCache.get(key.toString().getBytes(StandardCharsets.UTF_8)));
        } else if (key instanceof byte[]) {
            return this.redisCache.get((byte[]) key);
        } else {
            return null;
        }
    }

    @Override
    public boolean remove(Object key) throws Exception {
        // Yields true only for exactly one deletion; a missing key, or a key that is neither
        // String nor byte[] (result stays -1), gives false.
        long result = -1;
        if (key instanceof String) {
            result = this.redisCache.del((String) key);
        } else if (key instanceof byte[]) {
            result = this.redisCache.del((byte[]) key);
        }
        return result == 1;
    }

    @Override
    public void clear() throws Exception {
    }

    @Override
    public boolean keyExists(String cacheKey) {
        // A String key and its UTF-8 bytes map to the same key and slot, so this finds entries
        // written by put; a null cacheKey throws NullPointerException.
        return redisCache.exists(cacheKey.toString());
    }

    @Override
    public Long incr(String key) {
        return redisCache.incr(key);
    }

    @Override
    public Long incrBy(String key, long step) {
        return redisCache.incrBy(key, step);
    }

    @Override
    public Long expire(String key, int timeoutSeconds) {
        return redisCache.expire(key, timeoutSeconds);
    }

    @Override
    public Long expireAt(String key, long millisSeconds) {
        // PEXPIREAT takes an absolute Unix time in milliseconds, not a duration.
        return redisCache.pexpireAt(key, millisSeconds);
    }

    @Override
    public boolean put(Object key, Object value, int timeoutSeconds) throws Exception {
        String result = "";
        if (key instanceof String) {
            // The timeout is in seconds and must be positive, or Redis replies with an error.
            result = this.redisCache.setex(key.toString().getBytes(StandardCharsets.UTF_8), timeoutSeconds, SERIALIZER.encode(value));
        } else if (key instanceof byte[]) {
            result = this.redisCache.setex((byte[]) key, timeoutSeconds, (byte[]) value);
        }
        if ("OK".equalsIgnoreCase(result)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean putMap(String key, Map<String, String> map) {
        String result = this.redisCache.hmset(key, map);
        if ("OK".equalsIgnoreCase(result)) {
            return true;
        }
        return false;
    }

    @Override
    public long getMapLens(String key) {
        return this.redisCache.hlen(key);
    }

    @Override
    public Set<String> getMapKeys(String key) {
        // Collects the fields into a TreeSet in reverse string order; for example, z, m, a.
        Set<String> result = new TreeSet<>(new DescendingComparator());
        result.addAll(this.redisCache.hkeys(key));
        return result;
    }

    @Override
    public List<String> getMapVals(String key) {
        return this.redisCache.hvals(key);
    }

    @Override
    public List<String> takeMapVals(String key, String... fields) {
        // keyExists and hmget are two separate commands. A missing hash yields an empty list, and
        // otherwise each absent field yields null at its position.
        if (keyExists(key)) {
            return this.redisCache.hmget(key, fields);
        }
        return new ArrayList<>();
    }

    @Override
    public boolean delMapElement(String key, String... elements) {
        long result = this.redisCache.hdel(key, elements);
        // This is true when at least one field was removed.
        return result > 0;
    }

    @Override
    public boolean putMapElement(String key, String element, String value) {
        // A field that already existed makes HSET return 0, so an overwrite reports false.
        long result = this.redisCache.hset(key, element, value);
        return result == 1;
    }

    @Override
    public boolean mapElementExist(String key, String element) {
        return this.redisCache.hexists(key, element);
    }

    /** 按字符串倒序排列 */
    class DescendingComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o2.compareTo(o1);
        }
    }

    public void close() throws Exception {
        // Called by CacheFactory.close; it closes the JedisCluster handed to the constructor.
        redisCache.close();
    }
}
