/*
 * Fetches data-masking strategies from a remote master service and builds a local fallback
 * strategy when fetching keeps failing. getDMStrategyByStrategyId is the entry point. It either
 * returns the locally built default, or calls processDataMaskStrategy, which builds the URL from
 * the static host, project and environment fields, sends an authenticated GET, parses the strategy
 * and precompiles each rule's regular expression. Those static fields are set through the setters
 * and must be in place before any fetch, because every URL and the parsing branch read them. An
 * optional weak-password strategy can be fetched, and its rules are appended to the main one.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.DMClientConfig;
import com.huawei.his.xarmor.dm.sdk.common.StaticRule;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DMResponse;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.OpDataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.OpStrategyRule;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.enums.SysEnvEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;
import com.huawei.his.xarmor.dm.sdk.util.DMJsonUtils;
import com.huawei.his.xarmor.dm.sdk.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class DMService {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DMService.class);
    private static String dmMasterHost = null;
    private static String projectId; 
    private static String sysEnv;
    /**
     * Comma-separated names of StaticRule constants to leave out of the default strategy; names
     * are matched ignoring case but are not trimmed, so a space after a comma becomes part of the
     * name.
     */
    private static String staticRuleOffSwitches; 
    /**
     * When false, the default strategy holds only the custom rules and no StaticRule entries.
     */
    private static boolean globalStaticRuleSwitches;
    private static String customRegularRule;
    private static String customFieldRule;
    /**
     * Failure budget shared by every strategy id and thread; it is decremented on each failed
     * fetch, reset to 10 only when the fallback is used, and not reset by a successful fetch.
     */
    private static int failTimes = 10;

    /**
     * Starting from 10, failures one to ten only decrement the counter to 0, and the method
     * returns null; the eleventh failure logs the config, returns the default strategy and
     * restores the counter to 10.
     */
    public static DataMaskStrategy getDMStrategyByStrategyId(String strategyId) {
        // This early return skips both the remote call and the weak-password rules.
        if (Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_IGNORE_DEFAULT_RULE,
                Constant.DEFAULT_FALSE))) {
            return getDefaultDataMaskStrategy();
        }

        DataMaskStrategy dataMaskStrategy = null;

        try {
            dataMaskStrategy = getDataMaskStrategy(strategyId);
        } catch (Exception exception) {
            LOGGER.error("get strategy error !", exception);
            if (failTimes > 0) {
                failTimes = failTimes - 1;
            } else {
                printSDKConfig(strategyId);
                dataMaskStrategy = getDefaultDataMaskStrategy();
                failTimes = 10;
            }
        }
        // Runs after both the success path and the fallback path, so the weak-password rules join
        // whichever strategy was chosen.
        loadWeakPasswordLibRules(dataMaskStrategy);
        return dataMaskStrategy;
    }

    /**
     * Fetches the strategy named by its own property, with module DM_SDK, and appends its rules in
     * place to the given list. Any failure, including a null strategy passed in, is logged and
     * swallowed.
     */
    private static void loadWeakPasswordLibRules(DataMaskStrategy dataMaskStrategy) {
        if (!Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_SWITCH,
                Constant.DEFAULT_FALSE))) {
            return;
        }
        try {
            DataMaskStrategy newStrategy = getDataMaskStrategy(CommonUtils.getSystemPropertyOrEnvVar(
                    Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_STRATEGY, Constant.WEAK_PASSWORD_STRATEGY), Constant.DM_SDK);
            if (newStrategy != null) {
                dataMaskStrategy.getStrategyRules().addAll(newStrategy.getStrategyRules());
            }
        } catch (Exception exception) {
            LOGGER.error("loadWeakPasswordLibRules error", exception);
        }
    }

    /**
     * Shows the global-mask flag, system environment and environment in effect when repeated
     * failures forced the fallback.
     */
    private static void printSDKConfig(String strategyId) {
        DMClientConfig config = DMCacheUtils.getConfig();
        StringBuilder builder = new StringBuilder();
        builder.append("多次获取 ").append(strategyId).append(" 策略失败，现用【默认策略】脱敏, ")
                .append("要让策略生效，请配置正确的参数! 当前参数如下所示").append("\n")
                .append("=====================  [dm-sdk] parameters start  =====================").append("\n")
                .append("GlobalMask").append(" \t===> ").append(DMClientConfig.isGlobalMask()).append("\n")
                .append("SysEnv").append(" \t\t===> ").append(config.getSysEnv()).append("\n")
                .append("Env").append(" \t\t===> ").append(config.getEnv()).append("\n");
        builder.append("=====================  [dm-sdk] parameters end  =====================").append("\n");
        LOGGER.error(builder.toString());
    }

    /**
     * Builds the fallback without any network call. It first adds the custom regex rule (type "1")
     * and the custom field rule (type "0") when they are set. If the global switch is on, it then
     * adds one regex rule per StaticRule constant that the off switches do not name. For example,
     * with the switch on and off switches "X,y", every constant except those named X or Y in any
     * case is added.
     */
    private static DataMaskStrategy getDefaultDataMaskStrategy() {
        DataMaskStrategy dataMaskStrategy = new DataMaskStrategy();
        List<StrategyRule> strategyRules = dataMaskStrategy.getStrategyRules();
        if (StringUtils.isNotBlank(customRegularRule)) {
            assembleStrategyRule(strategyRules, "customRegularRule", customRegularRule, "1");
        }
        if (StringUtils.isNotBlank(customFieldRule)) {
            assembleStrategyRule(strategyRules, "customFieldRule", customFieldRule, "0");
        }
        if (!globalStaticRuleSwitches) {
            compileStrategyPattern(dataMaskStrategy);
            return dataMaskStrategy;
        }
        StaticRule[] staticRules = StaticRule.values();
        for (StaticRule value : staticRules) {
            // A blank switch string turns no constant off.
            boolean flag = StringUtils.isNotBlank(staticRuleOffSwitches) && Stream.of(staticRuleOffSwitches.split(","))
                    .anyMatch(val -> val.equalsIgnoreCase(value.name()));
            if (!flag) {
                assembleStrategyRule(strategyRules, value.name(), value.getRegex(), "1");
            }
        }
        compileStrategyPattern(dataMaskStrategy);
        return dataMaskStrategy;
    }

    /**
     * Appends one rule whose name and strategy id are both Constant.SYSTEM_DEFAULT and whose
     * algorithm is a fixed MASK spec with placeholder "-" and m and n of 1. The type string fills
     * both match type and identify type; compileStrategyPattern compiles the pattern later.
     */
    private static void assembleStrategyRule(List<StrategyRule> strategyRules, String name, String regex,
                                             String type) {
        StrategyRule strategyRule = new StrategyRule();
        strategyRule.setName(Constant.SYSTEM_DEFAULT);
        strategyRule.setStrategyId(strategyRule.getName());
        strategyRule.setAlgorithm(
                "{\"category\":\"MASK\",\"placeholder\":\"-\",\"algorithm"
                        + "\":\"RetainBeforeMAfterN\",\"n\":\"1\",\"m\":\"1\"}");

        MatchingRule matchingRule = new MatchingRule();
        matchingRule.setMatchType(type);
        matchingRule.setExpression(regex);
        matchingRule.setName(name);
        matchingRule.setIdentifyType(type);
        strategyRule.setMatchingRule(matchingRule);
        strategyRules.add(strategyRule);
    }

    /**
     * Outside HIS_OP, host h, project p, id s and module m give
     * h/v1/projects/p/strategys/strategyids/s?strategyModule=m; in HIS_OP the strategyids segment
     * is dropped.
     */
    private static String getUrlWithParam(String strategyId, String strategyModule) {
        String url = dmMasterHost + "/v1/projects/" + projectId + "/strategys/strategyids/" + strategyId
                + "?strategyModule=" + strategyModule;
        if (SysEnvEnum.HIS_OP.getEnvType().equalsIgnoreCase(sysEnv)) {
            url = dmMasterHost + "/v1/projects/" + projectId + "/strategys/" + strategyId + "?strategyModule="
                    + strategyModule;
        }
        return url;
    }

    public static DataMaskStrategy getDataMaskStrategy(String strategyId, String strategyModule) {
        return processDataMaskStrategy(strategyId, getUrlWithParam(strategyId, strategyModule));
    }

    /**
     * Transport or JSON errors, a status other than 200, and parse failures are each reported
     * through LogService.uploadErrorLog and rethrown as DmSdkRuntimeException. An empty body
     * throws without that report. A regular expression rejected by Pattern.compile propagates as
     * PatternSyntaxException.
     */
    public static DataMaskStrategy processDataMaskStrategy(String strategyId, String url) {
        DMResponse result;
        try {
            result = HttpUtils.sendGet(url, DMIAMService.getIamHeaders());
        } catch (DmSdkRuntimeException | JsonProcessingException exception) {
            LogService.uploadErrorLog(strategyId, "getDMStrategyByStrategyId", exception.getMessage());
            throw new DmSdkRuntimeException("dm sdk get " + strategyId + " strategy is error!");
        }

        if (result.getStatusCode() != 200) {
            LogService.uploadErrorLog(strategyId, "getDMStrategyByStrategyId", "StatusCode error");
            throw new DmSdkRuntimeException(
                    "dm sdk get " + strategyId + " strategy status code is fail! "
                            + "Caused by: " + result.getBody());
        }
        String resultBody = result.getBody();
        if (StringUtils.isEmpty(resultBody)) {
            throw new DmSdkRuntimeException("dm sdk get " + strategyId + " strategy result is null!");
        }
        try {
            DataMaskStrategy strategy = getMaskStrategy(resultBody);
            compileStrategyPattern(strategy);
            return strategy;
        } catch (JsonProcessingException exc) {
            LogService.uploadErrorLog(strategyId, "getDMStrategyByStrategyId", exc.getMessage());
            throw new DmSdkRuntimeException("Failed to parse dataMaskStrategy", exc);
        }
    }

    public static DataMaskStrategy getDataMaskStrategy(String strategyId) {
        return processDataMaskStrategy(strategyId, getUrl(strategyId));
    }

    /**
     * Compares sysEnv with the literal "his-op"; a null sysEnv selects the strategyids form.
     */
    private static String getUrl(String strategyId) {
        String url = dmMasterHost + "/v1/projects/" + projectId + "/strategys/strategyids/" + strategyId;
        if ("his-op".equalsIgnoreCase(sysEnv)) {
            url = dmMasterHost + "/v1/projects/" + projectId + "/strategys/" + strategyId;
        }
        return url;
    }

    /**
     * The strategy sits under data.attributes; in "his-op" that node has the OP layout and is
     * mapped by convertTOStrategy, otherwise it binds directly to DataMaskStrategy.
     */
    private static DataMaskStrategy getMaskStrategy(String resultBody) throws JsonProcessingException {
        ObjectMapper mapper = DMJsonUtils.mapper();
        JsonNode attributes = mapper.readTree(resultBody).at("/data/attributes");

        DataMaskStrategy strategy;
        if ("his-op".equalsIgnoreCase(sysEnv)) {
            OpDataMaskStrategy opStrategy = mapper.treeToValue(attributes, OpDataMaskStrategy.class);
            strategy = convertTOStrategy(opStrategy);
        } else {
            strategy = mapper.treeToValue(attributes, DataMaskStrategy.class);
        }
        return strategy;
    }

    /**
     * The OP strategy code becomes strategyId and the OP strategyId becomes uuid. Each OP rule
     * becomes one StrategyRule whose algorithm is the OP action; its matching rule takes the match
     * condition as expression and the identify type as both match type and identify type.
     */
    private static DataMaskStrategy convertTOStrategy(OpDataMaskStrategy opStrategy) {
        DataMaskStrategy strategy = new DataMaskStrategy();
        strategy.setStrategyId(opStrategy.getStrategyCode());
        strategy.setName(opStrategy.getStrategyName());
        strategy.setProjectId(opStrategy.getProjectId());
        strategy.setCount(opStrategy.getRuleCount());
        strategy.setStatus(opStrategy.getStatus());
        strategy.setDescription(opStrategy.getStrategyDescription());
        strategy.setType(opStrategy.getType());
        strategy.setUuid(opStrategy.getStrategyId());
        strategy.setCreateBy(opStrategy.getCreateBy());
        strategy.setCreateTime(opStrategy.getCreateTime());
        strategy.setUpdateBy(opStrategy.getUpdateBy());
        strategy.setUpdateTime(opStrategy.getUpdateTime());

        List<StrategyRule> ruleList = new ArrayList<>();
        for (OpStrategyRule opStrategyRule : opStrategy.getStrategyRules()) {
            StrategyRule strategyRule = new StrategyRule();
            strategyRule.setId(opStrategyRule.getId());
            strategyRule.setStrategyId(opStrategy.getStrategyCode());
            strategyRule.setName(opStrategyRule.getRuleName());
            strategyRule.setAlgorithm(opStrategyRule.getAction());

            MatchingRule matchingRule = new MatchingRule();
            matchingRule.setRuleId(strategyRule.getId());
            matchingRule.setMatchType(opStrategyRule.getIdentifyType());
            matchingRule.setExpression(opStrategyRule.getMatchCondition());
            matchingRule.setIdentifyType(opStrategyRule.getIdentifyType());
            matchingRule.setName(opStrategyRule.getRuleName());

            strategyRule.setMatchingRule(matchingRule);
            ruleList.add(strategyRule);
        }
        strategy.setStrategyRules(ruleList);
        return strategy;
    }

    /**
     * Compiles each non-blank expression once and stores the Pattern on its matching rule, so
     * matching does not recompile; rules with no matching rule or a blank expression are left
     * untouched.
     */
    private static void compileStrategyPattern(DataMaskStrategy dataMaskStrategy) {
        List<StrategyRule> strategyRules = dataMaskStrategy.getStrategyRules();
        for (StrategyRule strategyRule : strategyRules) {
            MatchingRule matchingRule = strategyRule.getMatchingRule();
            if (matchingRule != null && !StringUtils.isBlank(matchingRule.getExpression())) {
                Pattern pattern = Pattern.compile(matchingRule.getExpression());
                matchingRule.setPattern(pattern);
            }
        }
    }

    public static void setStaticRuleOffSwitches(String staticRuleOffSwitches) {
        DMService.staticRuleOffSwitches = staticRuleOffSwitches;
    }

    public static void setGlobalStaticRuleSwitches(boolean globalStaticRuleSwitches) {
        DMService.globalStaticRuleSwitches = globalStaticRuleSwitches;
    }

    public static String getDmMasterHost() {
        return dmMasterHost;
    }

    /**
     * Host prefix for every strategy and statistic URL; DMStatisticService reads it through
     * getDmMasterHost.
     */
    public static void setDmMasterHost(String dmMasterHost) {
        DMService.dmMasterHost = dmMasterHost;
    }

    public static String getProjectId() {
        return projectId;
    }

    public static void setProjectId(String projectId) {
        DMService.projectId = projectId;
    }

    public static String getSysEnv() {
        return sysEnv;
    }

    public static void setSysEnv(String sysEnv) {
        DMService.sysEnv = sysEnv;
    }

    public static void setCustomRegularRule(String customRegularRule) {
        DMService.customRegularRule = customRegularRule;
    }

    public static void setCustomFieldRule(String customFieldRule) {
        DMService.customFieldRule = customFieldRule;
    }
}
