/* Stand-in for the host's JSON wrapper: hands on to fastjson. */
package com.jd.framework.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JDJSONArray {
    public static <T> List<T> parseArray(String text, Class<T> type) {
        return JSON.parseArray(text, type);
    }
}
