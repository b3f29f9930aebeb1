package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * json util
 */
public class JsonUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final int SUB_STRING_INDEX = 2;

    /**
     * Nesting levels in a key template must be one or two decimal digits, so 0 to 99; anything
     * else fails the key config.
     */
    private static Pattern pattern = Pattern.compile("\\d{1,2}");

    private JsonUtil() {
    }

    /**
     * set the value of empty string type item
     *
     * @param completeKey the complete key
     * @param dataMap     data map
     */
    public static void handleEmpty(String completeKey, Map<String, List<String>> dataMap) {
        // hit and store the situation of empty string
        String completeKeyTmp = completeKey.replace("@#9#%*@", ".");
        // After the separator becomes ".", a key built from the root starts with "."; dropping it
        // turns "@#9#%*@a@#9#%*@b" into "a.b", the same form processJsonValue stores.
        if (completeKeyTmp.startsWith(".")) {
            completeKeyTmp = completeKeyTmp.substring(1);
        }
        // An empty value only registers the key with an empty list; values already stored for the
        // key are left untouched.
        if (!dataMap.containsKey(completeKeyTmp)) {
            List<String> valueList = new ArrayList<>(10);
            dataMap.put(completeKeyTmp, valueList);
        } else {
            // if
            // {"VoucherCategory":[{"description":"en_test","labelTypeM":null,"name":""}]}"
            // name key when name="/"nike" ,then there is illegal.
            // but if name=null, name="" or name not existed, then there is ok.
            LOG.warn("[WSF-ParamValidate] Traverse json data about {} have exist, but this is empty. it will skip.",
                completeKeyTmp);
        }
    }

    /**
     * The processing of JSON value may have six situations: 1- insert new data, and the last parameter is [] 2-
     * insert new data, the last parameter is {} 3-insert new data, the last parameter is "x" 4-add data to the
     * existing list 5-replace value 6- the key exists, but the value does not exist
     *
     * @param json        json
     * @param dataMap     data map
     * @param completeKey complete key
     * @param <T>         type
     */
    public static <T> void processJsonValue(T json, Map<String, List<String>> dataMap, String completeKey) {
        // The first separator length is cut off rather than searched for, so the key is expected
        // to start with the separator.
        String completeKeyReplaced = convertToOriginalKey(completeKey);
        if (dataMap.containsKey(completeKeyReplaced)) {
            // 5 and 6
            if (json == null) {
                // A JSON null is stored as a null element, not the text "null" that String.valueOf
                // would give, so later checks can tell the two apart.
                dataMap.get(completeKeyReplaced).add(null);
            } else {
                dataMap.get(completeKeyReplaced).add(String.valueOf(json));
            }
        } else {
            // 1 2 3 4
            List<String> valueList = new ArrayList<>(10);
            // If json is null, null will be added to the List aggregate instead of "".
            if (json == null) {
                valueList.add(null);
            } else {
                valueList.add(String.valueOf(json));
            }
            dataMap.put(completeKeyReplaced, valueList);
        }

        // Bookkeeping runs only after the value is stored, and it needs the reserved entries set
        // up by initCheckParamList.
        handleParamListRefJsonKey(dataMap, completeKeyReplaced);
    }


    /**
     * migrate the processed key to another collection
     *
     * @param dataMap           the map of final checking data
     * @param completeKeyReplaced json key replacing '.' for '@#9#%*@'
     */
    public static void handleParamListRefJsonKey(Map<String, List<String>> dataMap, String completeKeyReplaced) {
        // Requires initCheckParamList to have put the "needCheckParam#@#" list; without it this
        // get returns null and the call fails.
        if (dataMap.get("needCheckParam#@#").size() > 0) {
            // migrate the processed key to another collection
            List<String> paramList = dataMap.get("needCheckParamFormObj#@#");
            if (paramList != null) {
                // Keys still pending after traversal are the ones handleDataMapOutOfJsonArray
                // reports as missing.
                paramList.remove(completeKeyReplaced);
            }

            boolean isCheck = checkKeyInDataMap(completeKeyReplaced, dataMap);
            // The "needCheckParamFormValue#@#" entry acts as a flag: it is present with an empty
            // list when the key is configured for checking or ignoring, and absent otherwise.
            if (!isCheck) {
                // remove these json key which no need to check
                dataMap.remove("needCheckParamFormValue#@#");
            } else {
                dataMap.put("needCheckParamFormValue#@#", new ArrayList<String>());
            }
        }
    }

    /**
     * checkKeyInDataMap
     *
     * @param completeKeyReplaced originkey
     * @param dataMap             data map
     * @return isCheck
     */
    public static boolean checkKeyInDataMap(String completeKeyReplaced, Map<String, List<String>> dataMap) {
        boolean needCheckFlag = false;
        // check config param at key
        List<String> needCheckParamList = dataMap.get("needCheckParam#@#");
        for (String jsonKey : needCheckParamList) {
            // The "#@#" suffix makes this a whole-key match on entries shaped "name#@#level", so
            // "a.b" matches "a.b#@#2" but not "a.bc#@#2".
            if (jsonKey.startsWith(completeKeyReplaced + "#@#")) {
                needCheckFlag = true;
                break;
            }
        }

        boolean noNeedCheckFlag = false;
        // check no need param at key,checks whether the key is the key to be ignored.
        List<String> noNeedCheckParamList = dataMap.get("noNeedCheckParam#@#");
        // Ignored keys are stored without a level, so they must equal the key exactly.
        for (String jsonKey : noNeedCheckParamList) {
            if (jsonKey.equals(completeKeyReplaced)) {
                noNeedCheckFlag = true;
                break;
            }
        }

        return (needCheckFlag || noNeedCheckFlag);
    }

    /**
     * initialize the verification configuration information of list format
     *
     * @param jsonNoteList         json note list
     * @param needCheckParamList   need check param list
     * @param noNeedCheckParamList no need check param list
     */
    public static void handleCheckParamList(List<BasicParamConfigBean> jsonNoteList,
                                            List<String> needCheckParamList, List<String> noNeedCheckParamList) {
        for (BasicParamConfigBean basicParamConfigBean : jsonNoteList) {
            // Entries without a level go into neither list.
            if (!EmptyUtils.isEmpty(basicParamConfigBean.getLevel())) {
                if (basicParamConfigBean.isRequired() && basicParamConfigBean.isListObjectCheck()) {
                    // Stored as "name#@#level", the form that checkKeyInDataMap, getJsonKeyLevel
                    // and convertParamListFromCurrentKey split on.
                    needCheckParamList.add(basicParamConfigBean.getName() + "#@#" + basicParamConfigBean
                        .getLevel());
                }

                if (!basicParamConfigBean.isListObjectCheck()) {
                    // Every entry with a level and no list object check is ignored, whether or not
                    // it is required.
                    noNeedCheckParamList.add(basicParamConfigBean.getName());
                }
            } else {
                if (basicParamConfigBean.isListObjectCheck()) {
                    LOG.warn("[WSF-ParamValidate] ListObjectCheck and level may be illegal.");
                }
                continue;
            }
        }
    }

    /**
     * Initialize the configuration information checkparamlist of params into the datamap parameter of parsing list
     *
     * @param needCheckParamList   need check param list
     * @param noNeedCheckParamList no need check param list
     * @param dataMap              data map
     */
    public static void initCheckParamList(List<String> needCheckParamList, List<String> noNeedCheckParamList,
                                          Map<String, List<String>> dataMap) {
        // set check result For default error
        JsonConstant.setCheckRes(false);
        // The caller's lists are put in as they are, so the caller and the map share them.
        dataMap.put("needCheckParam#@#", needCheckParamList);
        dataMap.put("noNeedCheckParam#@#", noNeedCheckParamList);
        // set dep index For nested processing list data,especially list empty data,is initial to zero
        dataMap.put("deepIndex#@#", Collections.singletonList("0"));
        // set check result initial to zero,because one item of data in list,if illegal,is illegal
        dataMap.put("checkResult#@#", Collections.singletonList("0"));
    }

    // move unwanted data out of Map
    public static void cleanCheckParamList(Map<String, List<String>> dataMap) {
        // Only the reserved "#@#" entries are removed, so the map is left with parsed JSON keys
        // alone.
        dataMap.remove("needCheckParam#@#");
        dataMap.remove("noNeedCheckParam#@#");
        dataMap.remove("needCheckParamFormObj#@#");
        dataMap.remove("needCheckParamFormValue#@#");
        dataMap.remove("deepIndex#@#");
        dataMap.remove("checkResult#@#");
    }

    /**
     * get json ket level
     *
     * @param completeKey        complete key
     * @param needCheckParamList need check param list
     * @return level
     */
    public static int getJsonKeyLevel(String completeKey, List<String> needCheckParamList) {
        String completeKeyReplaced = convertToOriginalKey(completeKey);
        if (needCheckParamList.size() > 0) {
            for (String needCheckParam : needCheckParamList) {
                // Unlike checkKeyInDataMap, this is a plain prefix test, and the first matching
                // entry decides.
                if (needCheckParam.startsWith(completeKeyReplaced)) {
                    int index = needCheckParam.lastIndexOf("#@#")
                        + "#@#".length();
                    // For example, "a.b#@#3" yields 3; a non-numeric level makes parseInt throw
                    // NumberFormatException.
                    return Integer.parseInt(needCheckParam.substring(index));
                }
            }
        }

        // -1 means no configured entry matched, which includes an empty list.
        return -1;
    }

    /**
     * convert to original key
     *
     * @param completeKey json complete key,may include '@#9#%*@'
     * @return the original json key using '.'
     */
    private static String convertToOriginalKey(String completeKey) {
        // For example, "@#9#%*@a@#9#%*@b" becomes "a.b"; a key shorter than the separator becomes
        // "".
        String completeKeySub = completeKey.length() < "@#9#%*@".length() ? ""
            : completeKey.substring("@#9#%*@".length());
        return completeKeySub.replace("@#9#%*@", ".");
    }

    /**
     * data that is not found after traversing
     *
     * @param dataMap     data map
     * @param completeKey complete key
     */
    public static void handleDataMapOutOfJsonArray(Map<String, List<String>> dataMap, String completeKey) {
        List<String> needCheckParamFormObjList = dataMap.get("needCheckParamFormObj#@#");
        if (!EmptyUtils.isEmpty(needCheckParamFormObjList)) {
            List<String> relationKeyList = getListFromDataMapRefKey(completeKey, needCheckParamFormObjList);
            if (!EmptyUtils.isEmpty(relationKeyList)) {
                LOG.error("[WSF-ParamValidate] JSON data consistency check failed, Missing key :{}.",
                    LogUtils.cleanLog(relationKeyList.toString()));
                // Pending keys under this node never appeared in the data, so the result is marked
                // "1". The list is replaced because the stored one is immutable.
                dataMap.put("checkResult#@#", Collections.singletonList("1"));
            }
        }

        // Both per-array pending entries are dropped whether or not anything was missing.
        dataMap.remove("needCheckParamFormObj#@#");
        dataMap.remove("needCheckParamFormValue#@#");
    }

    /**
     * get list from datamap by key
     *
     * @param completeKey           the original key
     * @param remainNeedCheckParams params
     * @return results
     */
    private static List<String> getListFromDataMapRefKey(String completeKey, List<String> remainNeedCheckParams) {
        String completeKeyReplaced = convertToOriginalKey(completeKey);
        List<String> relationKeyList = new ArrayList<>();
        for (String remainKey : remainNeedCheckParams) {
            if (completeKeyReplaced.isEmpty() || remainKey.equals(completeKeyReplaced)
                || remainKey.startsWith(completeKeyReplaced + ".")) {
                relationKeyList.add(remainKey);
            }
        }

        return relationKeyList;
    }

    /**
     * obtain the configuration items that need to be checked under the current node according to the complete json key
     *
     * @param needCheckParamList the whole list of the parameters that need to be checked
     * @return the parameters that remain to be checked under the current node
     */
    public static List<String> convertParamListFromCurrentKey(List<String> needCheckParamList) {
        List<String> needCheckParamListFromCurrentKey = new ArrayList<>();
        for (String xmlParam : needCheckParamList) {
            // Each entry must contain "#@#"; without it indexOf returns -1 and substring throws.
            // For example, "a.b#@#2" becomes "a.b".
            String xmlParamSub = xmlParam.substring(0, xmlParam.indexOf("#@#"));
            needCheckParamListFromCurrentKey.add(xmlParamSub);
        }

        return needCheckParamListFromCurrentKey;
    }

    /**
     * get the jsonvalule list
     *
     * @param jsonInfoMap json info
     * @param key         key
     * @return temp list
     * @throws ValidateException ValidateException
     */
    public static Map<String, List<String>> getJsonValueList(Map<String, List<String>> jsonInfoMap, String key)
        throws ValidateException {
        // save the element from jsoninfromap
        Map<String, List<String>> jsonNodeMap = new HashMap<>(jsonInfoMap.size());
        // if there is no "{" or "}" in the key, it is processed according to the original logic
        if (!key.contains("{") || !key.contains("}")) {
            // A key without a template is copied as it is, with a null value when jsonInfoMap
            // lacks it.
            jsonNodeMap.put(key, jsonInfoMap.get(key));
            return jsonNodeMap;
        }

        DetailInfo info = new DetailInfo();
        // A malformed template throws ValidateException to the caller here, unlike in
        // removeContainKey.
        info = getJsonKey(key, info);
        StringBuilder nestingKeyBuilder = info.getNestingKeyBuffer();
        // For example, "a.{c}{1,2}.v" gives keyPart1 "a.", name "c", keyPart3 "v" and buffer "c.";
        // levels 1 and 2 try "a.c.v" and "a.c.c.v". Only keys present in jsonInfoMap are returned.
        for (int i = info.getMinNestingLevel(); i <= info.getMaxNestingLevel(); i++) {
            StringBuilder paramKeyBuilder = new StringBuilder(16);
            paramKeyBuilder.append(info.getKeyPart1());
            paramKeyBuilder.append(nestingKeyBuilder);
            paramKeyBuilder.append(info.getKeyPart3());
            String paramKeyStr = paramKeyBuilder.toString();

            if (jsonInfoMap.containsKey(paramKeyStr)) {
                LOG.info("[WSF-ParamValidate] Config original jsonKey is {}, parse jsonKey is {}.",
                    LogUtils.cleanLog(key), LogUtils.cleanLog(paramKeyStr));
                jsonNodeMap.put(paramKeyStr, jsonInfoMap.get(paramKeyStr));
            }

            // The buffer grows by one "name." per level, so the next pass looks one level deeper.
            nestingKeyBuilder.append(info.getNestingKeyName());
            nestingKeyBuilder.append('.');
        }

        return jsonNodeMap;
    }

    /**
     * if there is an item that needs to be removed, remove it from list immediately
     *
     * @param jsonInfoMap json json
     * @param key         key
     */
    public static void removeContainKey(Map<String, List<String>> jsonInfoMap, String key) {
        // if there is no "{" or "}" in the key, it is processed according to the original logic
        if (!key.contains("{") || !key.contains("}")) {
            jsonInfoMap.remove(key);
            return;
        }

        DetailInfo info = new DetailInfo();
        try {
            getJsonKey(key, info);
        } catch (ValidateException e) {
            // A malformed template removes nothing and is not reported.
            return;
        }
        StringBuilder nestingKeyBuffer = info.getNestingKeyBuffer();
        for (int i = info.getMinNestingLevel(); i <= info.getMaxNestingLevel(); i++) {
            StringBuilder paramKeyBuilder = new StringBuilder(16);
            paramKeyBuilder.append(info.getKeyPart1());
            paramKeyBuilder.append(nestingKeyBuffer);
            paramKeyBuilder.append(info.getKeyPart3());

            String paramKeyStr = paramKeyBuilder.toString();
            if (jsonInfoMap.containsKey(paramKeyStr)) {
                LOG.info("[WSF-ParamValidate] Config original json key is {}, parse json key is {}.", key, paramKeyStr);
                jsonInfoMap.remove(paramKeyStr);
            }

            nestingKeyBuffer.append(info.getNestingKeyName());
            nestingKeyBuffer.append('.');
        }
    }

    /**
     * remove whether the keik containing star items is present in the abandoned collection
     *
     * @param jsonInfoMap json json
     * @param jsonUrlSet  set
     */
    public static void removeStarContainKey(Map<String, List<String>> jsonInfoMap, Set<String> jsonUrlSet) {
        // all elements in the filter, if they contain "*", check whether the elements have been
        // contained in the removal collection in turn

        // the collection that needs to be removed
        Set<String> keys = jsonInfoMap.keySet();
        // Keys are collected first because keySet is a live view of the map; removing entries
        // while iterating it would throw ConcurrentModificationException.
        List<String> willRemoveKey = new ArrayList<>(10);
        for (String filter : jsonUrlSet) {
            if (filter.contains("*")) {
                addWillRemoveKey(keys, willRemoveKey, filter);
            }
        }

        for (String string : willRemoveKey) {
            jsonInfoMap.remove(string);
        }
    }

    /**
     * add wikkremovekey
     *
     * @param keys           keys
     * @param willRemoveKey  will remove key
     * @param filter         filter
     */
    private static void addWillRemoveKey(Set<String> keys, List<String> willRemoveKey, String filter) {
        String[] filterArrays = filter.split("\\.");
        for (String key : keys) {
            if (isMatch(filterArrays, key.split("\\."))) {
                willRemoveKey.add(key);
            }
        }
    }

    /**
     * only two arrays of the same length are compared in turn. if all the elements are equal or present in the filter jsonkey in the
     * filter he can all be represented, you can intercept the return true
     *
     * @param filterArrays filter array
     * @param keyArrays key arrays
     * @return is match
     */
    private static boolean isMatch(String[] filterArrays, String[] keyArrays) {
        // "*" stands for exactly one non-empty segment, so "a.*.c" matches "a.b.c" but not
        // "a.b.d.c" or "a..c".
        if (filterArrays.length != keyArrays.length) {
            return false;
        }
        boolean returnResult = true;
        int len = keyArrays.length;
        for (int i = 0; i < len; i++) {
            if (keyArrays[i].isEmpty() || filterArrays[i].isEmpty()
                || !keyArrays[i].equals(filterArrays[i]) && !"*".equals(filterArrays[i])) {
                returnResult = false;
                break;
            }
        }

        return returnResult;
    }

    /**
     * parsing xmlkey
     *
     * @param key  key
     * @param info detail Info
     * @return string
     * @throws ValidateException ValidateException
     */
    // keyPart1 + "." + nestingKeyName + ".xxx.yyy." + keyPart3 nestingKeyName.nestingKeyName.xxx.yyy
    private static DetailInfo getJsonKey(String key, DetailInfo info) throws ValidateException {
        // The expected template is a prefix, then "{name}", then an optional "{min}" or
        // "{min,max}" right after the first "}", then "." and the rest.
        int openBracketIndex = key.indexOf('{');
        int closeBracketIndex = key.indexOf('}');
        int lastCloseBracketIndex = 0;
        String[] arrayLevel = null;

        String nestingKeyName = key.substring(openBracketIndex + 1, closeBracketIndex);
        if (key.indexOf('{', closeBracketIndex) != -1) {
            lastCloseBracketIndex = key.lastIndexOf('}');
            // closeBracketIndex + 2 skips "}{", so the level group must follow the name with no
            // gap.
            String nestingLevel = key.substring(closeBracketIndex + 2, lastCloseBracketIndex);
            arrayLevel = nestingLevel.split(",");
        } else {
            lastCloseBracketIndex = closeBracketIndex;
        }

        int minNestingLevel = 0;
        int maxNestingLevel = 0;
        int configMaxNestingLevel = FileCache.getInstance().getCommonConfigsBean().getJsonKeyMaxNesting();
        // Without a level group the range runs from 1 to the configured maximum nesting.
        if (arrayLevel == null) {
            minNestingLevel = 1;
            maxNestingLevel = configMaxNestingLevel;
        } else if (arrayLevel.length == 1) {
            invalidLevelCheck(key, arrayLevel);

            minNestingLevel = Integer.parseInt(arrayLevel[0]);
            maxNestingLevel = configMaxNestingLevel;
        } else if (arrayLevel.length == 2) {
            invalidLevelCheck(key, arrayLevel);

            minNestingLevel = Integer.parseInt(arrayLevel[0]);
            maxNestingLevel = Integer.parseInt(arrayLevel[1]);
        } else {
            // More than two level values is a config error; processJsonKeyParsingFail always
            // throws.
            processJsonKeyParsingFail(key);
        }

        // A level of 0 passes this check and makes the first candidate keyPart1 + keyPart3 with no
        // nesting segment.
        boolean isErrorLevel = minNestingLevel > maxNestingLevel || maxNestingLevel > configMaxNestingLevel;
        if (isErrorLevel) {
            processJsonKeyParsingFail(key);
        }

        StringBuilder nestingKeyBuffer = new StringBuilder(16);
        // The buffer starts at the minimum depth, and callers append one segment per further
        // level.
        for (int i = 0; i < minNestingLevel; i++) {
            nestingKeyBuffer.append(nestingKeyName);
            nestingKeyBuffer.append('.');
        }

        info.setKeyPart1(key.substring(0, openBracketIndex));
        // The +2 skips the closing "}" and the "." after it.
        info.setKeyPart3(key.substring(lastCloseBracketIndex + 2));
        info.setMaxNestingLevel(maxNestingLevel);
        info.setMinNestingLevel(minNestingLevel);
        info.setNestingKeyBuffer(nestingKeyBuffer);
        info.setNestingKeyName(nestingKeyName);

        return info;
    }

    /**
     * invalidLevelCheck
     *
     * @param key key
     * @param arrayLevel array level
     * @throws ValidateException ValidateException
     */
    private static void invalidLevelCheck(String key, String[] arrayLevel) throws ValidateException {
        if (!pattern.matcher(arrayLevel[0]).matches()) {
            processJsonKeyParsingFail(key);
        }

        if (arrayLevel.length > 1 && !pattern.matcher(arrayLevel[1]).matches()) {
            processJsonKeyParsingFail(key);
        }
    }

    /**
     * process Json Key Parsing Fail
     *
     * @param key key
     * @throws ValidateException ValidateException
     */
    private static void processJsonKeyParsingFail(String key) throws ValidateException {
        // This always throws, so callers stop at the failing check.
        LOG.error("[WSF-ParamValidate] Json key config error, key is {}.", LogUtils.cleanLog(key));
        throw new ValidateException("Json key config error, key is " + LogUtils.cleanLog(key));
    }

    /**
     * a tool class that stores field information of xmlkey, such as mini maxi
     */
    public static class DetailInfo {
        /**
         * The fields hold the parsed template; callers extend nestingKeyBuffer in place while
         * walking the levels.
         */
        private int minNestingLevel;
        private int maxNestingLevel;
        private String keyPart1;
        private String keyPart3;
        private StringBuilder nestingKeyBuffer;
        private String nestingKeyName;

        public int getMinNestingLevel() {
            return minNestingLevel;
        }

        public void setMinNestingLevel(int minNestingLevel) {
            this.minNestingLevel = minNestingLevel;
        }

        public int getMaxNestingLevel() {
            return maxNestingLevel;
        }

        public void setMaxNestingLevel(int maxNestingLevel) {
            this.maxNestingLevel = maxNestingLevel;
        }

        public String getKeyPart1() {
            return keyPart1;
        }

        public void setKeyPart1(String keyPart1) {
            this.keyPart1 = keyPart1;
        }

        public String getKeyPart3() {
            return keyPart3;
        }

        public void setKeyPart3(String keyPart3) {
            this.keyPart3 = keyPart3;
        }

        public StringBuilder getNestingKeyBuffer() {
            return nestingKeyBuffer;
        }

        public void setNestingKeyBuffer(StringBuilder nestingKeyBuffer) {
            this.nestingKeyBuffer = nestingKeyBuffer;
        }

        public String getNestingKeyName() {
            return nestingKeyName;
        }

        public void setNestingKeyName(String nestingKeyName) {
            this.nestingKeyName = nestingKeyName;
        }
    }

}
