/*
 * Static helpers for a custom-sort tree: random node IDs, group names made unique with a "(n)"
 * suffix, default group nodes, and locale-aware sorting by name. The methods share no state beyond
 * the constant pattern.
 */
package com.huawei.support.icslite.business.customsort.util;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class CustomSortUtils {
    /**
     * Tested against the text between the last "(" and last ")" of a name; plain integers such as
     * "3" or "-2" match.
     */
    private static final Pattern NUM_PATTERN = Pattern.compile("-?\\d+(\\\\.\\d+)?");

    private CustomSortUtils() {

    }

    /**
     * 生成树节点ID
     *
     * @return 树节点ID
     */
    public static String createNodeId() {
        // Hyphens are stripped, so the ID is "NODE" followed by 32 hex characters.
        return "NODE" + UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * 创建快速分组名称
     *
     * @param nameList   所有节点名称
     * @param newDirName 想要设置的节点名称
     * @param parentId   当前添加的节点是否根节点
     * @return newDirName
     */
    public static String createNodeName(List<String> nameList, String newDirName, String parentId) {
        // Only a root-level node (parent "1") whose name is not yet taken keeps the plain name;
        // every other case gets a suffix.
        if (StringUtils.equals("1", parentId) && !nameList.contains(newDirName)) {
            return newDirName;
        }

        List<Integer> nums = new ArrayList<>();

        // Seeding 0 means 0 is always consumed first, so a returned suffix is at least 1.
        nums.add(0);
        // Removes the first matching entry from the caller's list.
        nameList.remove(newDirName);

        // Numbers are taken from every parenthesised name, not only names starting with
        // newDirName.
        for (String name : nameList) {
            if (StringUtils.containsAny(name, "(", ")")) {
                int leftIndex = name.lastIndexOf("(");
                int rightIndex = name.lastIndexOf(")");

                // 括号不成对或顺序颠倒时无法取出序号
                if (leftIndex >= rightIndex) {
                    continue;
                }
                String numIt = name.substring(leftIndex + 1, rightIndex);

                if (NUM_PATTERN.matcher(numIt).matches()) {
                    nums.add(Integer.parseInt(numIt));
                }
            }
        }

        int start = 0;
        int res = 0;

        Collections.sort(nums);

        // Finds the smallest unused number: "A(1)" and "A(3)" give [0,1,3], start goes 0→1→2, then
        // 3 ≠ 2, so res is 2; duplicates below start are skipped.
        for (Integer num : nums) {
            if (num < start) {
                continue;
            }
            if (start != num) {
                res = start;
                break;
            }
            start++;
        }

        // No gap was found, so the next number after the run is used: [0,1,2] gives 3, and an
        // empty list gives 1.
        if (res == 0) {
            res = start;
        }
        return newDirName + "(" + res + ")";
    }

    /**
     * 创建分组节点Do
     *
     * @return 分组节点Do
     */
    public static CustomSortDo createNodeDo() {
        CustomSortDo customSortDo = new CustomSortDo();

        customSortDo.setExpand(true);
        customSortDo.setType("1");
        customSortDo.setModifyTime(String.valueOf(System.currentTimeMillis()));
        customSortDo.setIsParent(true);
        return customSortDo;
    }

    /**
     * 按名称排序
     *
     * @param customSortDos 待排序的节点列表
     */
    public static void sortByName(List<CustomSortDo> customSortDos) {
        if (CollectionUtils.isEmpty(customSortDos)) {
            return;
        }

        // Names are compared under Locale.CHINA collation rather than raw char codes, and the list
        // is sorted in place.
        Collator sortChina = Collator.getInstance(Locale.CHINA);

        customSortDos.sort((after, before) -> sortChina.compare(after.getName(), before.getName()));
    }
}
