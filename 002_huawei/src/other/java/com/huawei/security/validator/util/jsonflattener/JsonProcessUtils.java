/*
 * Flattens a JSON tree into a map from dotted member paths to lists of leaf strings, and checks
 * that required keys are present. jsonTraverse walks the tree without recursion, using elementIter
 * as a stack of iterators with one iterator per open non-empty object or array and the root at the
 * head. reduce either pushes a new iterator or records a leaf through fillsResultMap. listKey
 * holds the required paths not yet seen: each leaf removes its path, each opened object restores
 * the paths required at its depth, and checkJsonKeyComplete throws when a container closes with
 * paths still missing.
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
 * 遍历JSON数据，提取所有key
 *
 */
public final class JsonProcessUtils {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Returns the depth written after the last "#@#" of the first required entry whose text starts
     * with completeKey, so "user.name#@#2" gives 2 for "user". The match is a plain prefix, so
     * "user" also matches "username#@#1". Returns Integer.MAX_VALUE when nothing matches; no stack
     * size equals that value, so the check is skipped.
     */
    private static int getJsonKeyLevel(String completeKey, List<String> needCheckParamList) {
        int length = "#@#".length();
        for (String needCheckParam : needCheckParamList) {
            if (needCheckParam.startsWith(completeKey)) {
                return Integer.parseInt(needCheckParam.substring(needCheckParam.lastIndexOf("#@#") + length));
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Strips the "#@#depth" suffix from each entry, so "user.name#@#2" becomes "user.name". Every
     * entry must contain "#@#", because indexOf returns -1 otherwise and substring then throws
     * StringIndexOutOfBoundsException.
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
     * 方法的主要功能为：遍历JSON数据，提取所有key并填充dataMap，同时校验必需key是否齐全
     *
     * @param dataMap        结果Map，需包含待校验参数列表
     * @param source         待遍历的JSON数据
     * @throws ParseRequestDataException 必需key缺失时抛出
     */
    public static void jsonTraverse(Map<String, List<String>> dataMap,
                                    JsonBaseCore<?> source) throws ParseRequestDataException {
        // Each entry is a path, then "#@#", then the stack depth at which that path is checked.
        // The map must already hold this list, or the conversion below fails with
        // NullPointerException.
        List<String> listKeyResp = dataMap.get("needCheckParam#@#");
        ArrayDeque<JsonIterator<?>> elementIter = new ArrayDeque<>();
        List<String> convertedNeedCheckParamList = convertParamListFromCurrentKey(listKeyResp);
        // Working set of required paths not yet seen; it shrinks as leaves are recorded and grows
        // again each time an object is opened.
        HashSet<String> listKey = new HashSet<>(convertedNeedCheckParamList);
        // The root goes through reduce first. A non-empty object or array pushes the first
        // iterator; anything else is recorded under the empty path, and the loop below never runs.
        reduce(source, listKey, elementIter, dataMap);
        while (!elementIter.isEmpty()) {
            JsonIterator<?> deepestIter = elementIter.getLast();
            // checkJsonKeyComplete pops the exhausted iterator, so the loop ends only after the
            // root itself has closed.
            if (!deepestIter.hasNext()) {
                checkJsonKeyComplete(listKeyResp, elementIter, convertedNeedCheckParamList, listKey);
                continue;
            }
            // Object members arrive as entries whose values are processed. Array elements arrive
            // as bare values and add no path segment, so the element {"b":1} inside array "a" is
            // recorded as "a.b".
            if (deepestIter.peekNode() instanceof Map.Entry) {
                Map.Entry<String, ? extends JsonBaseCore<?>> mem = (Map.Entry<String, ? extends JsonBaseCore<?>>)
                        deepestIter.next();
                reduce(mem.getValue(), listKey, elementIter, dataMap);
            } else {
                Object next = deepestIter.next();
                if (next instanceof JsonBaseCore) {
                    @SuppressWarnings("unchecked")
                    JsonBaseCore<?> val = (JsonBaseCore<?>) next;
                    reduce(val, listKey, elementIter, dataMap);
                }
            }
        }
    }

    /**
     * size is the depth counted with the exhausted iterator still on the stack; after the pop,
     * composeKey gives the closed container's path. Example: with "user.name#@#2" and
     * {"user":{"age":1}}, the user object closes at size 2 with path "user". The level also reads
     * 2, "user.name" is still in listKey, and the exception is thrown.
     */
    private static void checkJsonKeyComplete(List<String> listKeyResp,
                                             ArrayDeque<JsonIterator<?>> elementIter,
                                             List<String> convertedNeedCheckParamList,
                                             HashSet<String> listKey)
            throws ParseRequestDataException {
        int size = elementIter.size();
        elementIter.removeLast();
        // With no required entries, only the pop happens.
        if (convertedNeedCheckParamList.size() != 0) {
            String completeKey = composeKey(elementIter);
            int level = getJsonKeyLevel(completeKey, listKeyResp);
            // Only a container that closes at exactly the depth declared for its path is checked;
            // at other depths, missing keys wait for a later close.
            if (level != size) {
                return;
            }
            List<String> relationKeyList = getListFromDataMapRefKey(completeKey, listKey);
            if (relationKeyList.size() != 0) {
                LOG.error("[WSF-ParamValidate] JSON data consistency check failed,"
                        + " Missing key :{}.", LogUtils.cleanLog(relationKeyList.toString()));
                throw new ParseRequestDataException("JSON data consistency check failed.");
            }
        }
    }

    /**
     * Collects the remaining paths that equal completeKey or lie under it at a dot boundary; the
     * empty root path selects every remaining path.
     */
    private static List<String> getListFromDataMapRefKey(String completeKey,
                                                         HashSet<String> remainNeedCheckParamList) {
        List<String> relationKeyList = new ArrayList<>();
        for (String remainKey : remainNeedCheckParamList) {
            if (completeKey.isEmpty() || remainKey.equals(completeKey)
                    || remainKey.startsWith(completeKey + ".")) {
                relationKeyList.add(remainKey);
            }
        }
        return relationKeyList;
    }

    /**
     * 处理JsonValue一个元素：非空对象或数组入栈继续遍历，否则填充结果Map
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void reduce(JsonBaseCore<?> val,
                               HashSet<String> listKey,
                               ArrayDeque<JsonIterator<?>> elementIter,
                               Map<String, List<String>> flattenedMap) {
        // Empty objects and arrays fall through to fillsResultMap, so they are recorded as leaves
        // instead of being opened.
        if (val.isObject() && val.asObject().iterator().hasNext()) {
            JsonIterator<? extends Map.Entry<String, ?>> iterator = JsonIterator.getIteratorInstance(
                    val.asObject());
            elementIter.add(iterator);
            // The push must come first so that the depth and path seen by restoreRequiredKeys
            // include the new object.
            restoreRequiredKeys(listKey, elementIter, flattenedMap.get("needCheckParam#@#"));
        } else if (val.isArray() && val.asArray().iterator().hasNext()) {
            // Arrays restore no keys; each element object restores its own keys when it is opened.
            elementIter.add(JsonIterator.getIteratorInstance(val.asArray()));
        } else {
            fillsResultMap(val, listKey, elementIter, flattenedMap);
        }
    }

    /**
     * Restores the required keys of the object just opened, those at its level under its path, so
     * that each object at that path, such as each array element, must carry them again.
     */
    private static void restoreRequiredKeys(HashSet<String> listKey, ArrayDeque<JsonIterator<?>> elementIter,
                                            List<String> listKeyResp) {
        String completeKey = composeKey(elementIter);
        String level = "#@#" + elementIter.size();
        for (String needCheckParam : listKeyResp) {
            String key = needCheckParam.substring(0, needCheckParam.indexOf("#@#"));
            // For example, at depth 2 under path "user", the entry "user.name#@#2" puts
            // "user.name" back into listKey.
            if (needCheckParam.endsWith(level) && (completeKey.isEmpty() || key.startsWith(completeKey + "."))) {
                listKey.add(key);
            }
        }
    }

    /**
     * Records one leaf under the dotted path of the open members. Repeated paths, such as the same
     * member in several array elements, append to one list, so {"a":[1,2]} gives "a" -> ["1","2"].
     */
    private static void fillsResultMap(JsonBaseCore<?> val,
                                       HashSet<String> listKey,
                                       ArrayDeque<JsonIterator<?>> elementIter,
                                       Map<String, List<String>> flattenedMap) {
        String key = composeKey(elementIter);
        Object value = getValueType(val).orElse(null);

        List<String> valueList = flattenedMap.get(key);
        if (valueList == null) {
            valueList = new ArrayList<String>();
        }

        // 已知value是空的JSONObject或者JSONArray时，要过滤掉不处理
        if (!(value instanceof List) && !(value instanceof Map)) {
            // A JSON null is stored as a null element.
            valueList.add(value == null ? null : String.valueOf(value));
        }

        // The path counts as present even when the value is null or an empty container and its
        // list stays empty.
        listKey.remove(key);
        flattenedMap.put(key, valueList);
    }

    /**
     * 探测value类型
     */
    private static Optional<Object> getValueType(JsonBaseCore<?> val) {
        // Returns empty for a JSON null and fresh empty list or map markers for arrays and
        // objects. Any other value gives its asString text, so numbers and booleans become their
        // string form.
        if (val.isNull()) {
            return Optional.empty();
        } else if (val.isArray()) {
            return Optional.of(new ArrayList<Object>());
        } else if (val.isObject()) {
            return Optional.of(new HashMap<Object, Object>());
        } else {
            return Optional.of(val.asString());
        }
    }

    /**
     * Joins, from the root down, the keys of the current entries of object iterators; array
     * iterators add nothing. A stack holding an object on "a", then an array, then an object on
     * "b" gives "a.b".
     */
    private static String composeKey(Deque<JsonIterator<?>> elementIter) {
        if (elementIter.isEmpty()) {
            return "";
        } else {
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

}
