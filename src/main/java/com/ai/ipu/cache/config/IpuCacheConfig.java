/*
 * Reads every ipu-cache.xml the class loader can find and turns each cache element into a map
 * keyed by that element's name, then answers lookups by cache name from that map. Each entry holds
 * the cache element's own XML attributes (such as name and type), a servers list built from the
 * attributes of each nested server element, and an attrs map built from nested attr elements.
 * Every public getter goes through loadCaches, which parses once and keeps the result. A name that
 * is not configured makes the getters return null, or the given default in getCacheDefaultAttr.
 */
package com.ai.ipu.cache.config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 缓存配置读取，配置文件为classpath下的ipu-cache.xml，classpath下有多份时合并读取
 *
 *
 */
public class IpuCacheConfig {
    private static final String CONFIG_FILE = "ipu-cache.xml";
    /** 缓存名称到缓存配置的映射，首次使用时加载 */
    private static Map<String, Map<String, Object>> caches;

    /**
     * 获取缓存配置
     * @param cacheName 缓存名称
     * @return 缓存配置，含name、type、servers和attrs；未配置时为null
     * @throws Exception 异常
     */
    public static Map<String, Object> getCacheEntity(String cacheName) throws Exception {
        return loadCaches().get(cacheName);
    }

    /**
     * 获取缓存类型
     * @param cacheName 缓存名称
     * @return 缓存类型，未配置时为null
     * @throws Exception 异常
     */
    public static String getCacheType(String cacheName) throws Exception {
        Map<String, Object> cacheEntity = getCacheEntity(cacheName);
        return cacheEntity == null ? null : (String) cacheEntity.get("type");
    }

    /**
     * 获取缓存属性
     * @param cacheName 缓存名称
     * @param attr 属性名
     * @return 属性值，未配置时为null
     * @throws Exception 异常
     */
    @SuppressWarnings("unchecked")
    public static String getCacheAttr(String cacheName, String attr) throws Exception {
        Map<String, Object> cacheEntity = getCacheEntity(cacheName);
        // Null both for an unknown cache and for a configured cache that lacks that attr; values
        // come from the value attribute of attr elements as strings, so callers parse numbers
        // themselves.
        return cacheEntity == null ? null : ((Map<String, String>) cacheEntity.get("attrs")).get(attr);
    }

    /**
     * 获取缓存属性，未配置时取默认值
     * @param cacheName 缓存名称
     * @param attr 属性名
     * @param defaultValue 默认值
     * @return 属性值
     * @throws Exception 异常
     */
    public static String getCacheDefaultAttr(String cacheName, String attr, String defaultValue) throws Exception {
        String value = getCacheAttr(cacheName, attr);
        return value == null ? defaultValue : value;
    }

    /**
     * 获取缓存服务器列表
     * @param cacheName 缓存名称
     * @return 服务器列表，每项含ip和port；未配置时为null
     * @throws Exception 异常
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> getCacheServers(String cacheName) throws Exception {
        Map<String, Object> cacheEntity = getCacheEntity(cacheName);
        // A configured cache with no server elements gives an empty list, not null, so null here
        // means the name itself is unknown.
        return cacheEntity == null ? null : (List<Map<String, String>>) cacheEntity.get("servers");
    }

    /**
     * Synchronized on the class so concurrent first calls parse only once; caches is assigned only
     * after every file is parsed, so a parse or IO exception leaves it null and the next call
     * tries again. Once set it is never reloaded, so later changes to the files are not seen; with
     * no ipu-cache.xml on the classpath an empty map is cached.
     */
    private static synchronized Map<String, Map<String, Object>> loadCaches() throws Exception {
        if (caches != null) {
            return caches;
        }
        Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // getResources returns every copy on the classpath, one per jar or directory, in the class
        // loader's order, and that order decides which definition wins when names repeat.
        Enumeration<URL> urls = IpuCacheConfig.class.getClassLoader().getResources(CONFIG_FILE);
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                // Cache elements are found at any depth in each document.
                NodeList cacheNodes = builder.parse(in).getElementsByTagName("cache");
                for (int i = 0; i < cacheNodes.getLength(); i++) {
                    Element cache = (Element) cacheNodes.item(i);
                    // toMap yields a Map<String, String>; copying it into a Map<String, Object>
                    // lets the servers list and attrs map sit beside the string attributes.
                    Map<String, Object> cacheEntity = new HashMap<String, Object>(toMap(cache));
                    List<Map<String, String>> servers = new ArrayList<Map<String, String>>();
                    // getElementsByTagName walks descendants in document order, so the list keeps
                    // the XML order of the server elements; each server map holds that element's
                    // attributes, such as ip and port.
                    NodeList serverNodes = cache.getElementsByTagName("server");
                    for (int j = 0; j < serverNodes.getLength(); j++) {
                        servers.add(toMap((Element) serverNodes.item(j)));
                    }
                    Map<String, String> attrs = new HashMap<String, String>();
                    NodeList attrNodes = cache.getElementsByTagName("attr");
                    for (int j = 0; j < attrNodes.getLength(); j++) {
                        Element attr = (Element) attrNodes.item(j);
                        // A repeated attr name inside one cache keeps the later value.
                        attrs.put(attr.getAttribute("name"), attr.getAttribute("value"));
                    }
                    // These are put after the XML attributes, so they replace any cache attribute
                    // that happens to be named servers or attrs.
                    cacheEntity.put("servers", servers);
                    cacheEntity.put("attrs", attrs);
                    // A cache name seen again, in the same file or a later one, replaces the whole
                    // earlier entry instead of merging with it.
                    result.put(cache.getAttribute("name"), cacheEntity);
                }
            }
        }
        caches = result;
        return caches;
    }

    /** 元素的全部XML属性 */
    private static Map<String, String> toMap(Element element) {
        Map<String, String> map = new HashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return map;
    }
}
