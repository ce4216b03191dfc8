/*
 * Adapts one Jedis connection to IRedisCache. String keys are stored as UTF-8 bytes with values
 * run through DefaultSerializable, while byte[] keys and values pass through unchanged. Hash and
 * counter methods use String keys directly. Every method that reaches the connection is
 * synchronized on this object, because a single Jedis is not thread-safe. close ends this object's
 * use of the connection.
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

import redis.clients.jedis.Jedis;

/**
 * Redis 缓存实现
 *
 *
 */
public class JedisCache implements IRedisCache {
    /**
     * A pooled Jedis goes back to its pool on close(), so this object holds one borrowed
     * connection until closed. Threads sharing this object take turns on it.
     */
    private Jedis redisCache;
    private static final ISerializable SERIALIZER = new DefaultSerializable();

    /**
     * 基于Jedis 客户端实现
     * @param jedis jedis
     */
    public JedisCache(Jedis jedis) {
        this.redisCache = jedis;
    }

    @Override
    public synchronized boolean put(Object key, Object value) throws Exception {
        String result = "";
        if (key instanceof String) {
            // String keys are stored as their UTF-8 bytes with the value serialized. A
            // byte[] key needs a byte[] value, stored as is. Any other key type leaves result
            // empty, so put returns false.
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
    public synchronized Object get(Object key) throws Exception {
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
    public synchronized boolean remove(Object key) throws Exception {
        long result = -1;
        if (key instanceof String) {
            // del(String) sends the key as UTF-8, the same bytes put writes for a String key. The
            // result is true only when exactly one key was deleted, so a missing key or an
            // unsupported key type (result stays -1) gives false.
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
    public synchronized boolean keyExists(String cacheKey) {
        // Both exists(String) and put encode String keys as UTF-8, so this sees keys written by
        // put; a null cacheKey throws NullPointerException.
        return redisCache.exists(cacheKey.toString());
    }

    @Override
    public synchronized Long incr(String key) {
        // Redis treats a missing key as 0, so the first incr on a new key returns 1.
        return redisCache.incr(key);
    }

    @Override
    public synchronized Long incrBy(String key, long step) {
        return redisCache.incrBy(key, step);
    }

    @Override
    public synchronized Long expire(String key, int timeoutSeconds) {
        return redisCache.expire(key, timeoutSeconds);
    }

    @Override
    public synchronized Long expireAt(String key, long millisSeconds) {
        // Uses PEXPIREAT, so the argument is an absolute Unix time in milliseconds; for example,
        // System.currentTimeMillis() + 60000 expires the key one minute later.
        return redisCache.pexpireAt(key, millisSeconds);
    }

    @Override
    public synchronized boolean put(Object key, Object value, int timeoutSeconds) throws Exception {
        String result = "";
        if (key instanceof String) {
            // SETEX needs a positive number of seconds; Redis answers zero or a negative timeout
            // with an error.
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
    public synchronized boolean putMap(String key, Map<String, String> map) {
        String result = this.redisCache.hmset(key, map);
        if ("OK".equalsIgnoreCase(result)) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized long getMapLens(String key) {
        return this.redisCache.hlen(key);
    }

    @Override
    public synchronized Set<String> getMapKeys(String key) {
        // Field names come back in reverse string order; for example, fields a, b, c are returned
        // as c, b, a.
        Set<String> result = new TreeSet<>(new DescendingComparator());
        result.addAll(this.redisCache.hkeys(key));
        return result;
    }

    @Override
    public synchronized List<String> getMapVals(String key) {
        return this.redisCache.hvals(key);
    }

    @Override
    public synchronized List<String> takeMapVals(String key, String... fields) {
        // A missing hash gives an empty list. Otherwise the list follows the order of fields, with
        // null for each absent field. The nested keyExists call re-enters this object's lock.
        if (keyExists(key)) {
            return this.redisCache.hmget(key, fields);
        }
        return new ArrayList<>();
    }

    @Override
    public synchronized boolean delMapElement(String key, String... elements) {
        long result = this.redisCache.hdel(key, elements);
        // This is true when at least one field was removed.
        return result > 0;
    }

    @Override
    public synchronized boolean putMapElement(String key, String element, String value) {
        // HSET returns 1 only when the field is new; overwriting an existing field returns 0, so
        // this gives false even though the value was written.
        long result = this.redisCache.hset(key, element, value);
        return result == 1;
    }

    @Override
    public synchronized boolean mapElementExist(String key, String element) {
        return this.redisCache.hexists(key, element);
    }

    /** 按字符串倒序排列 */
    class DescendingComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o2.compareTo(o1);
        }
    }

    public synchronized void close() throws Exception {
        redisCache.close();
    }
}
