/*
 * Reduces dot-format product versions to their first three dot segments and orders them: the first
 * two segments numerically, then the third by its digit runs. getDotPureVersion cuts each version,
 * compareDotVersion splits the results on dots, and handlerDotZ with getSequenceInteger compares
 * the third segments, treating letter differences as equal.
 */
package com.huawei.support.icslite.business.upgradelibcommon.util;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;

/**
 * ICS版本比对工具类
 */
public class IcsLibUpgradeUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(IcsLibUpgradeUtils.class);

    private IcsLibUpgradeUtils(){}

    /**
     * 处理ICS类型的版本,拿到提取前缀版本
     *
     * @param productVersion 产品版本   IT1-B010-RM2000 V2.0.6.9 SPC003
     * @return 提取后的版本   IT1-B010-RM2000 V2.0.6
     */
    public static String getDotPureVersion(String productVersion) {
        // 判断，不存在返回空
        if (!VersionUtils.isDotVersion(productVersion)) {
            // Non-dot input yields an empty string.
            return "";
        }

        int dotCount = 0;
        for (int i = 0; i < productVersion.length(); i++) {
            // 出现了.说明是次版本号
            if (productVersion.charAt(i) == '.') {
                dotCount ++;
            }

            // 说明前面是V2.0.6-xxxx
            if (dotCount == 2 && productVersion.charAt(i) == '-') {
                return productVersion.substring(0, i);
            }

            if (dotCount == 3) {
                return productVersion.substring(0, i);
            }
        }

        // 说明是V2.0格式
        if (dotCount == 1) {
            // Reached only when no cut happened; a single dot gets a zero third segment, e.g. V2.0
            // becomes V2.0.0.
            return productVersion + ".0";
        }

        return productVersion;
    }

    /**
     * 比较点分格式的版本：依次比较前两段数字，再比较第三段版本号
     *
     * @param version         版本
     * @param comparedVersion 被版本
     * @return int
     * @throws VersionCompareException 比对异常
     */
    public static int compareDotVersion(String version, String comparedVersion) throws VersionCompareException {
        CommonLibUpgradeUtils.versionIllegal(version, comparedVersion, VersionUtils.isDotVersion(version),
                VersionUtils.isDotVersion(comparedVersion));

        // 获取去除前后缀的版本
        String pureVersion = IcsLibUpgradeUtils.getDotPureVersion(version);
        String pureComparedVersion = IcsLibUpgradeUtils.getDotPureVersion(comparedVersion);

        String[] pureVersionSplit = pureVersion.split("\\.");
        String[] pureComparedVersionSplit = pureComparedVersion.split("\\.");

        // 1.前两段数字比较
        int compareResult = 0;
        // Segments 0 and 1 go through Integer.parseInt, which throws NumberFormatException for
        // non-digit text.
        for (int i = 0; i < 2; ++ i) {
            compareResult = Integer.compare(Integer.parseInt(pureVersionSplit[i]),
                    Integer.parseInt(pureComparedVersionSplit[i]));

            // 0再继续循环，不为0直接返回结果
            if (compareResult != 0) {
                return compareResult;
            }
        }

        // 2.处理第三个版本号z的比较
        return handlerDotZ(pureVersionSplit[2], pureComparedVersionSplit[2]);
    }

    // 版本号的第三位比较：逐个比较其中的数字，字母不同或字母与数字相对时视为相同
    private static int handlerDotZ(String pureVersionZ, String pureComparedVersionZ) {

        // 转大写
        String pureVersionTemp = StringUtils.toRootUpperCase(pureVersionZ);
        String pureComparedVersionTemp = StringUtils.toRootUpperCase(pureComparedVersionZ);

        // Only the common length is compared, so 6 and 6A are equal.
        int len = Math.min(pureVersionTemp.length(), pureComparedVersionTemp.length());
        for (int i = 0; i < len;) {
            char pureWord = pureVersionTemp.charAt(i);
            char pureComparedWord = pureComparedVersionTemp.charAt(i);

            // 一个是数字一个是字母时视为相同
            if (Character.isDigit(pureWord) && Character.isLetter(pureComparedWord)) {
                return 0;
            } else if (Character.isLetter(pureWord) && Character.isDigit(pureComparedWord)) {
                return 0;
            }

            // 字母
            if (Character.isLetter(pureWord)) {
                // Two different letters end the comparison as equal; equal letters move on by one
                // character.
                int num = pureWord - pureComparedWord;
                if (num != 0) {
                    return 0;
                }
                ++ i;
            } else {
                // 此时是数字
                int num = getSequenceInteger(i, pureVersionTemp);
                int compareNum = getSequenceInteger(i, pureComparedVersionTemp);

                if (num == compareNum) {
                    // The skip is the digit count of the parsed value, so the character after the
                    // run is compared next. Leading zeros shorten the skip.
                    i = i + String.valueOf(num).length();
                    continue;
                }

                return num > compareNum ? 1 : -1;
            }
        }

        // Equal up to the shorter length, or an empty segment, gives 0.
        return 0;
    }

    // 获取序列整体integer,从i到第一个类型不为数字
    private static int getSequenceInteger(int i, String pureVersionTemp) {
        // Reads the decimal digit run starting at i; i is a local copy, so the caller's index does
        // not move, and a run too long for int overflows silently.
        int pureNum = 0;
        int len = pureVersionTemp.length();
        while (i < len && Character.isDigit(pureVersionTemp.charAt(i))) {
            pureNum = pureNum * 10 + pureVersionTemp.charAt(i) - '0';
            ++ i;
        }

        return pureNum;
    }
}
