/*
 * Counts empty {} objects in a JSON string and checks that count against the same limits as the
 * default checker; null, empty or too-short input passes unchecked.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.util.EmptyUtils;

/**
 * 空对象Json数据检测器
 *
 */
public class EmptyObjectJsonChecker implements JsonChecker {
    @Override
    public boolean preCheck(String jsonStr, int maxObjSize) {
        if (EmptyUtils.isEmpty(jsonStr) || jsonStr.length() < COMMON_CONFIG_BEAN.getMinJsonCheckLength()) {
            return true;
        }

        // 统计Json中的对象使用
        long jsonObjNums = 0;

        jsonObjNums = countJsonObjSize(jsonStr);

        return maxObjSize == Integer.MIN_VALUE
                ? jsonObjNums <= COMMON_CONFIG_BEAN.getJsonObjMaxSize()
                : jsonObjNums <= maxObjSize;
    }

    /**
     * 统计Json中对象的数量
     *
     * @param jsonStr Json对象字符串
     * @return long
     */
    private long countJsonObjSize(String jsonStr) {
        // 待处理的Json数据

        long count = 0;
        // Whitespace, escaped quotes and then whole quoted strings are removed, so a {} inside a
        // string value is not counted.
        String copyStr = jsonStr.replaceAll("\\s", "")
                .replaceAll("\\\\\"", "")
                .replaceAll("\".*?\"", "");
        int start = 0;
        while (start < copyStr.length() && start + 1 < copyStr.length()) {
            // A matched pair skips both of its characters; for example, [{},{}] gives 2 and {{}}
            // gives 1.
            if (copyStr.charAt(start) == '{' && copyStr.charAt(start + 1) == '}') {
                count++;
                start = start + 2;
            } else {
                start++;
            }
        }
        return count;
    }
}
