/*
 * Parses a comma-separated query string of colon-separated entries into QueryMetaAndFilterDto
 * objects, and filters such lists by their topicFilter flag. qmsHandle decodes and splits the
 * text, then passes each four-part entry to qmAssignment together with a map keyed by nameId. That
 * map is shared across entries, so entries with the same nameId merge into one DTO. qmsFilter then
 * keeps only the DTOs whose topicFilter is "true".
 */
package com.huawei.support.icslite.business.ics.navi.constant;

import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * topicInfo工具类
 */
public class TopicInfoUtils {
    /**
     * These are the positions of the four colon-separated fields in one entry: nameId, valueId,
     * topicFilter and noMetaNamePolicy.
     */
    private static final int INDEXMETANAMEID = 0;
    private static final int INDEXVALUEID = 1;
    private static final int INDEXTOPICFILTER = 2;
    private static final int INDEXNOMETANAMEPOLICY = 3;

    private TopicInfoUtils() {}

    /**
     * 分组查询参数
     * 
     * @param queryMetas 入口参数
     * @return List<QueryMetaAndFilterDto>
     */
    public static List<QueryMetaAndFilterDto> qmsHandle(String queryMetas) {
        List<QueryMetaAndFilterDto> newQueryMetas = new ArrayList<>();
        String tempQuerymetas = queryMetas;
        // Blank input returns an empty, non-null list.
        if (StringUtils.isBlank(tempQuerymetas)) {
            return newQueryMetas;
        }
        Map<String, QueryMetaAndFilterDto> queryMetasMap = new HashMap<>();
        // The string is decoded before splitting, so the comma and colon separators are looked for
        // in the decoded text.
        tempQuerymetas = HttpUtils.decode(tempQuerymetas);
        String[] qmsSet = tempQuerymetas.split(",");
        for (String qms : qmsSet) {
            String[] qmss = qms.split(":");
            // String.split drops trailing empty parts. For example, "m1:v1:true:" yields three
            // parts and is skipped, while "m1::true:p" yields four parts with a blank value id.
            if (qmss.length == 4) {
                Optional<QueryMetaAndFilterDto> queryMetaAndFilterDtoOpt = qmAssignment(qmss, queryMetasMap);
                if (queryMetaAndFilterDtoOpt.isPresent()) {
                    newQueryMetas.add(queryMetaAndFilterDtoOpt.get());
                }
            }
        }
        // When no entry produced a DTO, the result is null. This differs from blank input, which
        // returns an empty list.
        if (newQueryMetas.size() == 0) {
            newQueryMetas = null;
        }
        return newQueryMetas;
    }

    /**
     * qm字符串转换
     * 
     * @param param        拆分后的字符串
     * @param queryMetaMap map,用于存储元素，可以随时判断某字符串是否存在，返回对应的queryMetaAndFilterDto
     * @return Optional<QueryMetaAndFilterDto>
     */
    private static Optional<QueryMetaAndFilterDto> qmAssignment(String[] param,
        Map<String, QueryMetaAndFilterDto> queryMetaMap) {
        QueryMetaAndFilterDto queryMetaAndFilterDto = new QueryMetaAndFilterDto();
        // The flag turns true when the nameId was already seen. The caller then gets an empty
        // Optional, so each merged DTO is added to the result only once.
        boolean isExist = false;
        for (int index = 0; index < param.length; index++) {
            String field = param[index];
            // Processing stops at the first blank field, leaving later fields unset. A blank
            // nameId returns a new DTO with nothing set that is not stored in the map.
            if (StringUtils.isBlank(field)) {
                return isExist ? Optional.empty() : Optional.of(queryMetaAndFilterDto);
            }
            switch (index) {
                case INDEXMETANAMEID:
                    // The first entry with a given nameId registers its DTO. Later entries reuse
                    // that DTO, and their topicFilter and noMetaNamePolicy overwrite the earlier
                    // values.
                    if (queryMetaMap.get(field) == null) {
                        queryMetaMap.put(field, queryMetaAndFilterDto);
                    } else {
                        queryMetaAndFilterDto = queryMetaMap.get(field);
                        isExist = true;
                    }
                    queryMetaAndFilterDto.setNameId(field);
                    break;
                case INDEXVALUEID:
                    // The code creates a list when the DTO has none, appends the value id and
                    // stores the list back, so value ids accumulate. For example,
                    // "m1:v1:true:p,m1:v2:false:q" gives one DTO with value ids [v1, v2],
                    // topicFilter "false" and policy "q".
                    List<String> valueidlist
                        = Optional.ofNullable(queryMetaAndFilterDto.getValueIds()).orElse(new ArrayList<>());
                    valueidlist.add(field);
                    queryMetaAndFilterDto.setValueIds(valueidlist);
                    break;
                case INDEXTOPICFILTER:
                    queryMetaAndFilterDto.setTopicFilter(field);
                    break;
                case INDEXNOMETANAMEPOLICY:
                    queryMetaAndFilterDto.setNoMetaNamePolicy(field);
                    break;
                default:
                    break;
            }
        }
        return isExist ? Optional.empty() : Optional.of(queryMetaAndFilterDto);
    }

    /**
     * 出参分组
     * 
     * @param queryMetaAndFilterDtos partiallyMatchedDtos
     * @return List<QueryMetaAndFilterDto>
     */
    public static List<QueryMetaAndFilterDto> qmsFilter(List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        // Null or empty input returns an immutable empty list.
        if (CollectionUtils.isEmpty(queryMetaAndFilterDtos)) {
            return Collections.emptyList();
        }
        // The code keeps only DTOs whose topicFilter equals "true". With the merged m1 above
        // (topicFilter "false") and m2 ("true"), only m2 remains.
        return queryMetaAndFilterDtos.stream()
            .filter(qms -> StringUtils.equals(qms.getTopicFilter(), "true"))
            .collect(Collectors.toList());
    }
}
