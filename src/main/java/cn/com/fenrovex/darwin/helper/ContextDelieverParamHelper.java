/*
 * Holds values in a static, process-wide WeakHashMap keyed by strings; an entry can vanish once
 * its key object is no longer strongly referenced elsewhere.
 */
package cn.com.fenrovex.darwin.helper;

import java.util.WeakHashMap;

/**
 * @Description:上下文传递参数
 */

public class ContextDelieverParamHelper {

    private static WeakHashMap<String, Object> param = new WeakHashMap<>();

    public static void clearKey(String key) {
        param.remove(key);
    }

    public static <T> T getParam(String key) {
        return (T) param.get(key);
    }

    public static void putParam(String key,Object value){
        param.put(key,value);
    }
}
