package com.huawei.security.checkengine;

import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.engine.EngineFactory;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry of the check engine for request values.
 */
public final class RuleEngineManager {
    private static final Logger LOG = LoggerFactory.getLogger(RuleEngineManager.class);

    private RuleEngineManager() {
    }

    /**
     * Checks the input for the attacks of the given types (null: the types configured in
     * ruleengineconfig.xml, else every enabled rule).
     *
     * @param input     request values
     * @param checkType attack types
     * @return a passed result when no rule matches
     * @throws RuleLoadingException if the rules cannot be loaded
     */
    public static CheckResult maliciousDataCheck(CheckInputDetail input, CheckTypeEnum[] checkType)
        throws RuleLoadingException {
        EngineFactory factory = EngineFactory.getInstance();
        try {
            factory.getBadInputCheckInstance().check(input, checkType, null);
            return new CheckResult(true);
        } catch (RuleLoadingException e) {
            throw e;
        } catch (CheckEngineException e) {
            LOG.error("[WSF-CheckEngine] Malicious data check fail: {}", e.getMessage());
            return new CheckResult(false);
        }
    }
}
