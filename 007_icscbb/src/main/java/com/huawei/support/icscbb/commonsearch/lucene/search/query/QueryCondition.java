/*
 * Holds filter values grouped under field keys, with each key mapping to a set of values.
 * PhraseQueryUtils.buildExtraQuery reads these groups through entrySet to build filter clauses.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.query;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@Data
public class QueryCondition {

    /**
     * 同类过滤条件组合关系为OR，不同类过滤条件组合关系为AND ;
     */
    private Map<String, Set<String>> conditions = new HashMap<>();

    /**
     * A blank key or an empty list leaves the map empty, and the key gets an entry only once a
     * non-blank value arrives. Duplicates collapse in the set, so key "k" with ["a", " ", "a"]
     * yields {k=[a]}.
     */
    public QueryCondition(String editTypeKey, List<String> smallTypeList) {
        if (StringUtils.isBlank(editTypeKey) || CollectionUtils.isEmpty(smallTypeList)) {
            return;
        }
        for (String smallType : smallTypeList) {
            if (StringUtils.isBlank(smallType)) {
                continue;
            }
            Set<String> values = conditions.get(editTypeKey);
            if (values == null) {
                values = new HashSet<>();
                conditions.put(editTypeKey, values);
            }
            values.add(smallType);
        }
    }

    /**
     * Returns a new array of the values, in HashSet iteration order. A null or unknown name gives
     * an empty array rather than null.
     */
    public String[] getValue(String name) {
        String[] result = new String[0];
        if (name == null) {
            return result;//NOSONAR 正常抛出的结果
        }
        Set<String> values = conditions.get(name);
        return values == null ? result : values.toArray(new String[0]);
    }

    public Set<Map.Entry<String, Set<String>>> entrySet() {
        return conditions.entrySet();
    }
}
