/* Stand-in for the host's JSON wrapper: hands on to fastjson. */
package com.jd.framework.json;

import com.alibaba.fastjson.JSON;

public class JDJSONObject {
    public static <T> T parseObject(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }
}
