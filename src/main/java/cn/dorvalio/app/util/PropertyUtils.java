/*
 * Reads values from nested maps by a dot-separated key path and can convert the found value to a
 * requested type, returning a default when nothing is found.
 */
package cn.dorvalio.app.util;

import com.elvishew.xlog.XLog;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * map 数据读取工具类<br>
 *
 */
public class PropertyUtils {

    /**
     * 获取 Map 的值
     *
     * @param map      数据
     * @param jsonPath 路径
     * @return 读取的值
     */
    public static Object getProperty(Object map, String jsonPath) {
        // The split drops empty segments, so "a..b" reads the same as "a.b".
        String[] parts = StringUtils.split(jsonPath, ".");
        Object current = map;
        // Walks one key per segment. With {a:{b:1}}, "a.b" gives 1 and "a.c" gives null from the
        // missing key. "a.b.c" reaches the non-map 1 and returns null with a warning.
        for (String part : parts) {
            if (current == null) {
                break;
            }
            try {
                if (current instanceof Map) {
                    current = ((Map<?, ?>) current).get(part);
                } else {
                    XLog.w("非 Map 对象不支持读取, propertyPath=%s", jsonPath);
                    return null;
                }
            } catch (Exception e) {
                XLog.w("获取属性出错, propertyPath=%s, path=%s", jsonPath, part);
                XLog.e("获取属性出错", e);
                return null;
            }
        }
        return current;
    }

    /**
     * 获取 Map 的值
     *
     * @param map          数据
     * @param jsonPath     路径
     * @param defaultValue 默认值
     * @return 读取的值
     */
    public static <T> T getPropertyAs(Object map, String jsonPath, Class<T> targetClass, T defaultValue) {
        Object value = getProperty(map, jsonPath);
        if (value == null) {
            return defaultValue;
        } else {
            // Strings use String.valueOf. Long and Integer convert any Number, so 3.7 becomes 3 as
            // an Integer. Boolean and all other types are cast without checking.
            if (targetClass.equals(String.class)) {
                return (T) String.valueOf(value);
            } else if (targetClass.equals(Boolean.class)) {
                return (T) value;
            } else if (targetClass.equals(Long.class)) {
                return (T) Long.valueOf(((Number) value).longValue());
            } else if (targetClass.equals(Integer.class)) {
                return (T) Integer.valueOf(((Number) value).intValue());
            } else {
                return (T) value;
            }
        }
    }

}
