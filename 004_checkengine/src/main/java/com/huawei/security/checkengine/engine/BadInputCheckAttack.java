/*
 * Checks one CheckInputDetail against the loaded rule definitions and signals a detected attack by
 * throwing BadRequestCheckException rather than returning a result. init copies the default check
 * types and loads the rules. check then uses the types passed on the call, else those defaults,
 * else every enabled definition in definitionMap. Each check type maps to fixed rule-file names
 * whose definitions are fetched through getDefinition. Each request part (query string,
 * parameters, headers, cookies, servlet path) goes through checkValueProcess, which hands its
 * values, prefilter and pattern to ServerUtil.isVariantMatching and then tries the supplemental
 * patterns.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.WordDictionaryClass;
import com.huawei.security.checkengine.exception.BadRequestCheckException;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.checkengine.util.EmptyUtils;
import com.huawei.security.checkengine.util.ServerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BadInputCheckAttack extends AbstractEngine {

  private static final Logger LOG = LoggerFactory.getLogger(BadInputCheckAttack.class);

  /**
   * Default types copied by init. The field stays null when init gets null, which makes check fall
   * back to all rules when no per-call list is given.
   */
  private CheckTypeEnum[] checkType;

  @Override
  public void init(CheckTypeEnum[] checkType) throws RuleLoadingException {
    checkHandle(checkType);
    loadRule();
  }

  /**
   * Copies the array so later changes to the caller's array do not alter the defaults. A null
   * argument leaves the field as it was.
   */
  private void checkHandle(CheckTypeEnum[] checkType) {
    if (checkType != null) {
      this.checkType = new CheckTypeEnum[checkType.length];
      System.arraycopy(checkType, 0, this.checkType, 0, checkType.length);
    }
  }

  @Override
  public void check(Object input, CheckTypeEnum[] checkTypeList, Object object, Properties overrideProps)
      throws CheckEngineException {
    // The pattern-matching instanceof binds badInput. Any other type, including null, is rejected
    // before any rule runs.
    if (!(input instanceof CheckInputDetail badInput)) {
      throw new BadRequestCheckException("Input is not the exactly type: CheckInputDetail.");
    }
    // A non-null per-call list wins over the defaults even when it is empty, and an empty list
    // runs no check at all, so the request passes.
    if (checkTypeList != null) {
      checkBadRequest(checkTypeList, badInput);
    } else if (checkType != null) {
      checkBadRequest(checkType, badInput);
    } else {
      // When no types are given anywhere, every definition in the map is run across all five
      // request parts.
      checkBadRequestByAllRules(badInput);
    }
  }

  private void checkBadRequestByAllRules(CheckInputDetail badInput) throws BadRequestCheckException {
    // Definitions run in the map's own iteration order. The first part that matches throws and
    // stops the remaining definitions.
    for (Map.Entry<String, BaseDefinitionClass> requestEntry : definitionMap.entrySet()) {
      String definitionName = requestEntry.getKey();
      BaseDefinitionClass definitionClass = requestEntry.getValue();
      if (definitionClass instanceof BadRequestDefinition requestDefinition) {
        // The enabled flag is consulted only on this path. The typed checks below fetch
        // definitions by name and run them without looking at it.
        if (!requestDefinition.isEnabled()) {
          continue;
        }
        LOG.info("[WSF-CheckEngine] {} begin check.", definitionName);
        checkQueryString(requestDefinition, badInput, definitionName);
        checkParamValues(requestDefinition, badInput, definitionName);
        checkHeadValues(requestDefinition, badInput, definitionName);
        checkCookieValues(requestDefinition, badInput, definitionName);
        checkServletValues(requestDefinition, badInput, definitionName);
        LOG.info("[WSF-CheckEngine] {} end check.", definitionName);
      } else {
        throw new BadRequestCheckException(
            "[WSF-CheckEngine] Request definition is null, rule file name:" + definitionName);
      }
    }
  }

  private void checkBadRequest(CheckTypeEnum[] badRequestCheckType, CheckInputDetail badInput)
      throws CheckEngineException {
    for (CheckTypeEnum checkTypeEnum : badRequestCheckType) {
      // Types run in array order and null entries are skipped. An unsupported type throws
      // NotCheckContentException, as does any detected attack, so later types in the array do not
      // run.
      if (checkTypeEnum != null) {
        switch (checkTypeEnum) {
          case SQL_INJECTION:
            sqlInjectionCheck(badInput);
            break;
          case XSS:
            xssCheck(badInput);
            break;
          case COMMAND_INJECTION:
            commandInjectionCheck(badInput);
            break;
          case LDAP_INJECTION:
            ldapInjectionCheck(badInput);
            break;
          case DIRECTORY_TRAVERSAL:
            directoryTraversal(badInput);
            break;
          default:
            LOG.error("[WSF-CheckEngine] Do not support check type, check type is {}.", checkTypeEnum.getCheckTypeName());
            throw new NotCheckContentException(
                "[WSF-CheckEngine] Can't check inputStream content, please set correct check type.");
        }
      }
    }
  }

  /**
   * The five part helpers differ only in which input map and which pattern and prefilter getters
   * they pair. Pairing the wrong getter would check one part against another part's rules.
   */
  private void checkQueryString(
      BadRequestDefinition requestDefinition, CheckInputDetail badInput, String ruleName)
      throws BadRequestCheckException {
    Map<String, String[]> queryStringMap = badInput.getQueryStringMap();
    Pattern queryStringPattern = requestDefinition.getQueryStringPattern();
    WordDictionaryClass queryStringFilter = requestDefinition.getQueryStringPrefilter();
    checkValueProcess(queryStringMap, queryStringFilter, queryStringPattern, ruleName, requestDefinition);
  }

  private void checkParamValues(
      BadRequestDefinition requestDefinition, CheckInputDetail badInput, String ruleName)
      throws BadRequestCheckException {
    Map<String, String[]> parameterMap = badInput.getParameterMap();
    Pattern parameterValuePattern = requestDefinition.getRequestParamValuePattern();
    WordDictionaryClass paramValueFilter = requestDefinition.getRequestParamValuePrefilter();
    checkValueProcess(parameterMap, paramValueFilter, parameterValuePattern, ruleName, requestDefinition);
  }

  private void checkHeadValues(
      BadRequestDefinition requestDefinition, CheckInputDetail badInput, String ruleName)
      throws BadRequestCheckException {
    Map<String, String[]> headerMap = badInput.getHeaderMap();
    Pattern headValuePattern = requestDefinition.getHeaderValuePattern();
    WordDictionaryClass headValueFilter = requestDefinition.getHeaderValuePrefilter();
    checkValueProcess(headerMap, headValueFilter, headValuePattern, ruleName, requestDefinition);
  }

  private void checkCookieValues(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String ruleName)
      throws BadRequestCheckException {
    Map<String, String[]> cookieMap = badInput.getCookieMap();
    Pattern cookiePattern = requestDefinition.getCookieValuePattern();
    WordDictionaryClass cookieFilter = requestDefinition.getCookieValuePrefilter();
    checkValueProcess(cookieMap, cookieFilter, cookiePattern, ruleName, requestDefinition);
  }

  private void checkServletValues(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String ruleName)
      throws BadRequestCheckException {
    Pattern servletPathPattern = requestDefinition.getServletPathPattern();
    WordDictionaryClass servletPathFilter = requestDefinition.getServletPathPrefilter();

    // The servlet path is checked as a single value under an empty key.
    Map<String, String[]> serverPathMap = new HashMap<>(1);
    // A null servlet path still becomes a one-element array holding null. The typed checks call
    // this only after EmptyUtils.isEmpty reports a non-empty path, while the all-rules path calls
    // it unconditionally.
    serverPathMap.put("", new String[]{badInput.getServletPath()});
    checkValueProcess(serverPathMap, servletPathFilter, servletPathPattern, ruleName, requestDefinition);
  }

  /**
   * The main pattern is tried first, together with the prefilter. If it does not match, each
   * supplemental pattern is tried in map order, and the first match throws. When the supplemental
   * map is empty, the method returns right after the main check, which means the values passed.
   */
  private void checkValueProcess(Map<String, String[]> map, WordDictionaryClass preFilter, Pattern pattern, String ruleName,
                                 BadRequestDefinition definition) throws BadRequestCheckException {
    // The rule description and file name go only to the log. The thrown exception carries a fixed
    // message, so callers cannot tell from the exception which rule matched.
    if (ServerUtil.isVariantMatching(map, preFilter, pattern)) {
      LOG.error("[WSF-CheckEngine] {}, check rule file name: {}.", definition.getDescription(), ruleName);
      throw new BadRequestCheckException("Input exists attack risk");
    } else {
      LOG.debug("[WSF-CheckEngine] Supplemental rules check.");
      Map<String, Pattern> supplementalRulesMap = definition.getSupplementalRulesMap();
      if (EmptyUtils.isEmpty(supplementalRulesMap)) {
        LOG.debug("[WSF-CheckEngine] Supplemental rules is not need.");
        return;
      }

      for (Map.Entry<String, Pattern> entry : supplementalRulesMap.entrySet()) {
        // Supplemental patterns are passed no prefilter, only the values and their own pattern.
        if (ServerUtil.isVariantMatching(map, null, entry.getValue())) {
          LOG.error("[WSF-CheckEngine] {} rule check, exist attack risk.", entry.getKey());
          throw new BadRequestCheckException("Input exists attack risk");
        }
      }
    }
  }

  /**
   * Each non-empty part runs two rule files in fixed order, 0 then 1. An empty query-string map
   * skips both URL rules. A missing definition name throws CheckEngineException through
   * getDefinition, even when the input is harmless.
   */
  private void sqlInjectionCheck(CheckInputDetail badInput) throws CheckEngineException {
    String checkDefinitionName = null;
    if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
      LOG.debug("[WSF-CheckEngine] 1A0_SQL-Injection-URL.ce rule begin check.");
      checkDefinitionName = "1A0_SQL-Injection-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);

      LOG.debug("[WSF-CheckEngine] 1A1_SQL-Injection-URL.ce rule begin check.");
      checkDefinitionName = "1A1_SQL-Injection-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
    if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
      LOG.debug("[WSF-CheckEngine] 1B0_SQL-Injection-Param.ce rule begin check.");
      checkDefinitionName = "1B0_SQL-Injection-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);

      LOG.debug("[WSF-CheckEngine] 1B1_SQL-Injection-Param.ce rule begin check.");
      checkDefinitionName = "1B1_SQL-Injection-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
  }

  /**
   * Covers the query string, parameters, headers and cookies, each with a 0 and a 1 rule file. No
   * servlet-path rule is used for this type.
   */
  private void xssCheck(CheckInputDetail badInput) throws CheckEngineException {
    String checkDefinitionName = null;
    if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
      LOG.debug("[WSF-CheckEngine] 2A0_XSS-URL.ce rule begin check.");
      checkDefinitionName = "2A0_XSS-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);

      LOG.debug("[WSF-CheckEngine] 2A1_XSS-URL.ce rule begin check.");
      checkDefinitionName = "2A1_XSS-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
      LOG.debug("[WSF-CheckEngine] 2B0_XSS-Param.ce rule begin check.");
      checkDefinitionName = "2B0_XSS-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);

      LOG.debug("[WSF-CheckEngine] 2B1_XSS-Param.ce rule begin check.");
      checkDefinitionName = "2B1_XSS-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getHeaderMap())) {
      LOG.debug("[WSF-CheckEngine] 2C0_XSS-Header.ce rule begin check.");
      checkDefinitionName = "2C0_XSS-Header.ce";
      checkHeadValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);

      LOG.debug("[WSF-CheckEngine] 2C1_XSS-Header.ce rule begin check.");
      checkDefinitionName = "2C1_XSS-Header.ce";
      checkHeadValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
    if (!EmptyUtils.isEmpty(badInput.getCookieMap())) {
      LOG.debug("[WSF-CheckEngine] 2D0_XSS-Cookie.ce rule begin check.");
      checkDefinitionName = "2D0_XSS-Cookie.ce";
      checkCookieValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);

      LOG.debug("[WSF-CheckEngine] 2D1_XSS-Cookie.ce rule begin check.");
      checkDefinitionName = "2D1_XSS-Cookie.ce";
      checkCookieValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
  }

  /**
   * Unlike the SQL and XSS checks, this one also examines the servlet path, and it uses a single
   * rule file per part.
   */
  private void commandInjectionCheck(CheckInputDetail badInput) throws CheckEngineException {
    String checkDefinitionName = null;
    // An empty servlet path skips the direct rule entirely, so 3A_Command-Direct.ce is never
    // looked up and its absence from the map goes unnoticed.
    if (!EmptyUtils.isEmpty(badInput.getServletPath())) {
      LOG.debug("[WSF-CheckEngine] 3A_Command-Direct.ce rule begin check.");
      checkDefinitionName = "3A_Command-Direct.ce";
      checkServletValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
      LOG.debug("[WSF-CheckEngine] 3B_Command-URL.ce rule begin check.");
      checkDefinitionName = "3B_Command-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
      LOG.debug("[WSF-CheckEngine] 3C_Command-Param.ce rule begin check.");
      checkDefinitionName = "3C_Command-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
    if (!EmptyUtils.isEmpty(badInput.getHeaderMap())) {
      LOG.debug("[WSF-CheckEngine] 3D_Command-Header.ce rule begin check.");
      checkDefinitionName = "3D_Command-Header.ce";
      checkHeadValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
    if (!EmptyUtils.isEmpty(badInput.getCookieMap())) {
      LOG.debug("[WSF-CheckEngine] 3E_Command-Cookie.ce rule begin check.");
      checkDefinitionName = "3E_Command-Cookie.ce";
      checkCookieValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
  }

  /**
   * Only the query string and parameters are checked, with one rule file each.
   */
  private void ldapInjectionCheck(CheckInputDetail badInput) throws CheckEngineException {
    String checkDefinitionName = null;
    if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
      LOG.debug("[WSF-CheckEngine] 4A_LDAP-Injection-URL.ce rule begin check.");
      checkDefinitionName = "4A_LDAP-Injection-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
      LOG.debug("[WSF-CheckEngine] 4B_LDAP-Injection-Param.ce rule begin check.");
      checkDefinitionName = "4B_LDAP-Injection-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
  }

  /**
   * Checks the servlet path, query string and parameters. Headers and cookies are not examined for
   * this type.
   */
  private void directoryTraversal(CheckInputDetail badInput) throws CheckEngineException {
    String checkDefinitionName = null;
    if (!EmptyUtils.isEmpty(badInput.getServletPath())) {
      LOG.debug("[WSF-CheckEngine] 5A_DirectoryTraversal-Direct.ce rule begin check.");
      checkDefinitionName = "5A_DirectoryTraversal-Direct.ce";
      checkServletValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
      LOG.debug("[WSF-CheckEngine] 5B_DirectoryTraversal-URL.ce rule begin check.");
      checkDefinitionName = "5B_DirectoryTraversal-URL.ce";
      checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }

    if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
      LOG.debug("[WSF-CheckEngine] 5C_DirectoryTraversal-Param.ce rule begin check.");
      checkDefinitionName = "5C_DirectoryTraversal-Param.ce";
      checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
    }
  }
}
