/*
 * Flattens a JSON tree into a map from dotted key paths to lists of string values, and checks that
 * required keys appear in the objects that must hold them. jsonTraverse walks the tree depth-first
 * on a deque that holds one JsonIterator per open non-empty object or array. reduce either pushes
 * an iterator or records a leaf, and composeKey rebuilds the path from the deque. A shared set of
 * missing keys is refilled as objects open, drained as leaves are recorded, and checked as objects
 * close.
 */
package com.huawei.security.validator.util.jsonflattener;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * Json数据预处理工具类实现
 */
public final class JsonProcessUtils {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Entries have the form path#@#level. Returns the level of the first entry whose text begins
     * with completeKey, where an empty completeKey matches the first entry. If no entry matches,
     * it returns Integer.MAX_VALUE, which equals no deque size.
     */
    private static int getJsonKeyLevel(String completeKey, List<String> needCheckParamList) {
        int length = "#@#".length();
        for (String needCheckParam : needCheckParamList) {
            if (needCheckParam.startsWith(completeKey)) {
                return Integer.parseInt(needCheckParam.substring(needCheckParam.lastIndexOf(
                        "#@#") + length));
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Turns a.x#@#3 into a.x; every entry must contain #@#.
     */
    private static List<String> convertParamListFromCurrentKey(List<String> needCheckParamList) {
        List<String> needCheckParamListFromCurrentKey = new ArrayList<>();
        for (String xmlParam : needCheckParamList) {
            String xmlParamSub = xmlParam.substring(0, xmlParam.indexOf("#@#"));
            needCheckParamListFromCurrentKey.add(xmlParamSub);
        }
        return needCheckParamListFromCurrentKey;
    }

    /**
     * JSON数据预处理方法（根据不同框架解析器适配），提前处理成Map结构为校验框架接口大类做准备
     *
     * @param dataMap  存放待校验参数列表及扁平化结果的Map
     * @param source 框架适配器的根：JsonObjectCore的子类
     * @throws ParseRequestDataException JSON数据一致性校验失败时抛出
     */
    public static void jsonTraverse(Map<String, List<String>> dataMap, JsonBaseCore<?> source)
            throws ParseRequestDataException {
        List<String> listKeyResp = dataMap.get("needCheckParam#@#");
        ArrayDeque<JsonIterator<?>> elementIter = new ArrayDeque<>();
        List<String> convertedNeedCheckParamList =
                JsonProcessUtils.convertParamListFromCurrentKey(listKeyResp);
        HashSet<String> listKey = new HashSet<>(convertedNeedCheckParamList);
        // A scalar or empty root is recorded under the empty path and leaves the deque empty, so
        // the loop never runs.
        reduce(source, listKey, elementIter, dataMap);
        while (!elementIter.isEmpty()) {
            JsonIterator<?> deepestIter = elementIter.getLast();
            if (!deepestIter.hasNext()) {
                checkJsonKeyComplete(listKeyResp, elementIter, convertedNeedCheckParamList, listKey);
                continue;
            }
            // Object iterators yield Map.Entry items and array iterators yield plain values.
            // Peeking tells them apart without consuming, and next makes the entry the current
            // node that composeKey reads.
            if (deepestIter.peekNode() instanceof Map.Entry) {
                Map.Entry<String, ? extends JsonBaseCore<?>> mem = (Map.Entry<String, ? extends JsonBaseCore<?>>)
                        deepestIter.next();
                reduce(mem.getValue(), listKey, elementIter, dataMap);
                continue;
            }
            Object next = deepestIter.next();
            if (next instanceof JsonBaseCore<?>) {
                JsonBaseCore<?> val = (JsonBaseCore<?>) next;
                reduce(val, listKey, elementIter, dataMap);
            }
        }
    }

    /**
     * size is the depth of the closed iterator, read before the pop; after the pop, composeKey
     * gives the closed container's path. For required a.x#@#3 and {"a":[{"x":1},{"y":2}]}, each
     * element object closes at depth 3 with path a. The first had x recorded. The second had a.x
     * restored on opening but recorded only a.y, so closing it throws. The array closes at depth
     * 2, not 3, and is skipped.
     */
    private static void checkJsonKeyComplete(
            List<String> listKeyResp, ArrayDeque<JsonIterator<?>> elementIter,
            List<String> convertedNeedCheckParamList, HashSet<String> listKey) throws ParseRequestDataException {
        int size = elementIter.size();
        elementIter.removeLast();
        if (convertedNeedCheckParamList.size() != 0) {
            String completeKey = composeKey(elementIter);
            int level = getJsonKeyLevel(completeKey, listKeyResp);
            if (level != size) {
                return;
            }

            List<String> relationKeyList = getListFromDataMapRefKey(completeKey, listKey);

            if (relationKeyList.size() != 0) {
                LOG.error("[WSF-ParamValidate] JSON data consistency check failed, " +
                        "Missing key :{}.", LogUtils.cleanLog(relationKeyList.toString()));
                throw new ParseRequestDataException("JSON data consistency check failed.");
            }
        }
    }

    /**
     * An empty path matches every remaining key; otherwise only the path itself or keys below it
     * after a dot match, so path a matches a and a.x but not ab.
     */
    private static List<String> getListFromDataMapRefKey(String completeKey, HashSet<String> remainNeedCheckParamList) {
        List<String> relationKeyList = new ArrayList<>();
        for (String remainKey : remainNeedCheckParamList) {
            if (completeKey.isEmpty() || remainKey.equals(completeKey) || remainKey.startsWith(completeKey + ".")) {
                relationKeyList.add(remainKey);
            }
        }
        return relationKeyList;
    }

    private static void reduce(JsonBaseCore<?> val, HashSet<String> listKey,
                               ArrayDeque<JsonIterator<?>> elementIter,
                               Map<String, List<String>> flattenedMap) {
        // Empty containers get no iterator and fall through to fillsResultMap, which records their
        // path with no value.
        if (val.isObject() && val.asObject().iterator().hasNext()) {
            // 获取通用迭代器对象
            JsonIterator<? extends Map.Entry<String, ?>> iterator =
                    JsonIterator.getIteratorInstance(val.asObject());
            // 迭代器放入栈中
            elementIter.add(iterator);
            restoreRequiredKeys(listKey, elementIter, flattenedMap.get("needCheckParam#@#"));
            return;
        }
        if (val.isArray() && val.asArray().iterator().hasNext()) {
            // 获取通用迭代器对象
            elementIter.add(JsonIterator.getIteratorInstance(val.asArray()));
            return;
        }
        fillsResultMap(val, listKey, elementIter, flattenedMap);
    }

    /**
     * Restores the required keys of the object just opened, those at its level under its path, so
     * that each object at that path, such as each array element, must carry them again.
     */
    private static void restoreRequiredKeys(HashSet<String> listKey, ArrayDeque<JsonIterator<?>> elementIter,
                                            List<String> listKeyResp) {
        String completeKey = composeKey(elementIter);
        // Runs right after the push, so the deque size is this object's depth and its path ends at
        // the enclosing entry. Only keys declared at that depth under that path are re-added.
        String level = "#@#" + elementIter.size();
        for (String needCheckParam : listKeyResp) {
            String key = needCheckParam.substring(0, needCheckParam.indexOf("#@#"));
            if (needCheckParam.endsWith(level) && (completeKey.isEmpty() || key.startsWith(completeKey + "."))) {
                listKey.add(key);
            }
        }
    }

    private static void fillsResultMap(JsonBaseCore<?> val, HashSet<String> listKey,
                                       ArrayDeque<JsonIterator<?>> elementIter,
                                       Map<String, List<String>> flattenedMap) {
        String key = composeKey(elementIter); //得到某个字段的key
        Object value = getValueType(val).orElse(null); //得到某个字段的值
        // 需要获取的结果字段的字段值
        List<String> valueList = flattenedMap.get(key);
        if (valueList == null) {
            valueList = new ArrayList<>();
        }
        // Container markers add no value but still register the key and clear it from the missing
        // set. A JSON null adds a null entry, and repeated paths, such as a field in each array
        // element, append in document order.
        if (!(value instanceof List) && !(value instanceof Map)) {
            valueList.add(value == null ? null : String.valueOf(value));
        }
        listKey.remove(key);
        flattenedMap.put(key, valueList);
    }

    /**
     * isNull comes first, so asString never runs on a null source; the list and map serve only as
     * type markers.
     */
    private static Optional<Object> getValueType(JsonBaseCore<?> val) {
        if (val.isNull()) {
            return Optional.empty();
        }
        if (val.isArray()) {
            return Optional.of(new ArrayList<>());
        }
        if (val.isObject()) {
            return Optional.of(new HashMap<>());
        }
        return Optional.of(val.asString());
    }

    /**
     * Joins entry keys from the outermost iterator inward. Array iterators hold plain values and
     * add no segment, so indexes never appear in paths.
     */
    private static String composeKey(Deque<JsonIterator<?>> elementIter) {
        if (elementIter.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (JsonIterator<?> iter : elementIter) {
            Object current = iter.getCurrentNode();
            if (current instanceof Map.Entry) {
                String key = ((Map.Entry<String, ?>) current).getKey();
                if (sb.length() != 0) {
                    sb.append(".");
                }
                sb.append(key);
            }
        }
        return sb.toString();
    }
}
