/*
 * Holds the rule definitions shared by check engines. loadRule picks a loader from the static
 * settings, parses the definitions into definitionMap, and getDefinition looks up a single
 * definition by key. Subclasses implement init and the four-argument check, and the three-argument
 * check forwards to it with no override properties. setRuleFileInfo is static, so it sets the rule
 * source for every engine that loads afterwards, and it must run before loadRule to take effect.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.rulefile.AbstractBasedFileRuleFileLoader;
import com.huawei.security.checkengine.rulefile.ClasspathZipRuleFileLoader;
import com.huawei.security.checkengine.rulefile.FilesystemRuleFileLoader;
import com.huawei.security.checkengine.rulefile.RequestDefinitionContainer;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEngine {
  private static final Logger LOG = LoggerFactory.getLogger(AbstractEngine.class);

  /**
   * Static and volatile, so a value set by setRuleFileInfo on one thread is seen by later loadRule
   * calls on any thread. True selects the classpath zip loader; false selects the filesystem
   * loader.
   */
  private static volatile boolean classLoadRuleFileType = true;

  private static volatile String ruleFilePath;

  protected Map<String, BaseDefinitionClass> definitionMap;

  public static void setRuleFileInfo(boolean classLoadRuleFileType, String ruleFilePath) {
    AbstractEngine.classLoadRuleFileType = classLoadRuleFileType;
    AbstractEngine.ruleFilePath = ruleFilePath;
  }

  public abstract void init(CheckTypeEnum[] checkType) throws RuleLoadingException;

  public void check(Object input, CheckTypeEnum[] checkType, Object object) throws CheckEngineException {
    check(input, checkType, object, null);
  }

  public abstract void check(Object input, CheckTypeEnum[] checkType, Object object, Properties overrideProps) throws CheckEngineException;

  public void loadRule() throws RuleLoadingException {
    AbstractBasedFileRuleFileLoader ruleFileLoader = null;
    if (classLoadRuleFileType) {
      LOG.info("[WSF-CheckEngine] Init ClasspathZipRuleFileLoader.");
      ruleFileLoader = new ClasspathZipRuleFileLoader();
    } else {
      LOG.info("[WSF-CheckEngine] Init FilesystemRuleFileLoader.");
      ruleFileLoader = new FilesystemRuleFileLoader();
    }
    ruleFileLoader.setPath(ruleFilePath);
    RequestDefinitionContainer requestDefinitionContainer =
        new RequestDefinitionContainer(ruleFileLoader);
    requestDefinitionContainer.parseDefinitions();
    Map<String, BaseDefinitionClass> loadedMap = requestDefinitionContainer.getDefinitionMap();
    // A null map means parsing produced nothing usable. Throwing here leaves any definitionMap
    // from an earlier load in place, since the field is assigned only after this check.
    if (loadedMap == null) {
      LOG.error("[WSF-CheckEngine] Failed to init rule file map from the path.");
      throw new RuleLoadingException("Init rule file map failed.");
    }
    definitionMap = loadedMap;
  }

  protected BadRequestDefinition getDefinition(String definitionKey) throws CheckEngineException {
    // A missing key gives null, which fails instanceof just as a definition of another type does,
    // so both end in CheckEngineException. loadRule must have run first, otherwise definitionMap
    // is null.
    BaseDefinitionClass definition = definitionMap.get(definitionKey);
    if (definition instanceof BadRequestDefinition) {
      return (BadRequestDefinition) definition;
    } else {
      LOG.error("[WSF-CheckEngine] Failed to get the check rules: {}", definitionKey);
      throw new CheckEngineException("Failed to get check rules.");
    }
  }
}
