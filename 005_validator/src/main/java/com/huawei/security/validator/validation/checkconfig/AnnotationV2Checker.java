/*
 * Audits Spring MVC request handlers for Bean Validation annotations and either throws or warns
 * when coverage is missing. checkAnnotation runs a fixed sequence: it loads the properties file
 * and whitelists, then checks every handler method's controller class and parameters, then drains
 * a work queue of POJO classes to check their fields, then prints and judges the findings.
 * Parameter and field findings collect in four maps keyed by request-mapping string or class name,
 * and whitelists are applied only when printing. The static needValidPojoSet hands classes from
 * the parameter pass to the POJO pass and is shared by all instances and calls. setHandlerMapping
 * must be called before checkAnnotation.
 */
package com.huawei.security.validator.validation.checkconfig;

import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.validation.exception.WSFValidationCheckException;
import com.huawei.security.validator.validation.utils.ValidationUtils;

import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.metadata.BeanDescriptor;
import jakarta.validation.metadata.ContainerElementTypeDescriptor;
import jakarta.validation.metadata.MethodDescriptor;
import jakarta.validation.metadata.ParameterDescriptor;
import jakarta.validation.metadata.PropertyDescriptor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * v2校验注解校验类
 **/
public class AnnotationV2Checker implements AnnotationChecker {
    private static final Logger LOG = LoggerFactory.getLogger(AnnotationV2Checker.class);

    private static final String THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS
            = "[WSF_Validation] **********************************************************************";

    private static final String THE_SEPARATOR_BETWEEN_SAME_ERRORS
            = "[WSF_Validation] ----------------------------------------------------------------------";

    /**
     * Fully qualified names of classes whose fields must be checked. handleParameter and
     * checkJdkParam fill it during the parameter pass, and checkPojo grows it with nested and
     * parent classes. Because it is static and never cleared, a name seen in one run stays seen in
     * later runs and instances.
     */
    private static Set<String> needValidPojoSet = new HashSet<>();

    /**
     * One default validator reused for every metadata lookup; only descriptors are read from it,
     * and no object is validated.
     */
    private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Overwritten by initWhiteList before the request-mapping whitelist is split. String.split
     * treats it as a regular expression.
     */
    private static String separator = ";";

    private RequestMappingHandlerMapping handlerMapping;

    private Properties properties;

    /**
     * Request-mapping string, stored both with and without square brackets, to whitelisted
     * parameter names; an empty set exempts the whole mapping.
     */
    private Map<String, Set<String>> requestMappingWhiteList = new HashMap<>();

    /**
     * Class name to whitelisted field names; an empty set exempts every field of the class.
     */
    private Map<String, Set<String>> pojoWhiteList = new HashMap<>();

    private Set<String> controllerWhiteList = new HashSet<>();

    private Set<String> noValidatedClassSet = new HashSet<>();

    /**
     * Starts true and is only ever set to false, never reset, so a later checkAnnotation on the
     * same instance keeps an earlier failure.
     */
    private boolean isCheckPassed = true;

    /**
     * Each of the four finding maps has an outer key of mapping string or class name and an inner
     * map of parameter or field name to type name; a repeated name overwrites its type.
     */
    private Map<String, Map<String, String>> badAnnotationParamMap = new HashMap<>();

    private Map<String, Map<String, String>> noAnnotationParamMap = new HashMap<>();

    private Map<String, Map<String, String>> badAnnotationFieldMap = new HashMap<>();

    private Map<String, Map<String, String>> noAnnotationFieldMap = new HashMap<>();

    /**
     * 注解配置校验v2方法
     */
    @Override
    public void checkAnnotation() {
        LOG.info("[WSF_Validation] The value of wsf.validation.switch is true. Begin to check the configuration.");
        LOG.info("[WSF_Validation] Start to initialize the white list.");
        try {
            // Must come first because printCheckResult reads the exception switch from properties
            // and the separator is set here. A missing file stops the check before the handler
            // mapping is even examined.
            initWhiteList();
        } catch (IOException ex) {
            LOG.error("[WSF_Validation] Can not find the file : {}.", "wsf-validation.properties");
            throw new WSFValidationCheckException("Can not find the file :" + "wsf-validation.properties", ex);
        }
        LOG.info("[WSF_Validation] Start to check annotations for parameter.");
        if (handlerMapping == null) {
            LOG.error("[WSF_Validation] HandlerMapping is null.");
            throw new WSFValidationCheckException("HandlerMapping is null");
        }
        // 1. 检查对外的参数统一注解,并且收集需要校验的pojo
        Map<RequestMappingInfo, HandlerMethod> handlerMethodMap = handlerMapping.getHandlerMethods();
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMethodMap.entrySet()) {
            HandlerMethod handlerMethod = entry.getValue();
            // This toString form becomes the key that printParamCheckResult later matches against
            // the whitelist after stripping brackets.
            String url = entry.getKey().toString();
            Class<?> beanType = handlerMethod.getBeanType();
            //检查controller上的@Validated注解
            checkController(beanType);
            Parameter[] parameters = handlerMethod.getMethod().getParameters();
            // The position is passed on because handleParameter selects the validator's parameter
            // descriptor by index.
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];
                //检查接口的每个参数
                checkParameter(parameter, url, handlerMethod, i);
            }
        }
        LOG.info("[WSF_Validation] Start to check annotations for field.");
        // 2. 检查pojo类里面的字段
        checkPojo();
        // 3. 取消白名单字段，打印校验结果
        LOG.info("[WSF_Validation] Start to print the check result.");
        // Whitelists take effect only here, after all findings are collected.
        printCheckResult();
    }

    @Override
    public void setHandlerMapping(RequestMappingHandlerMapping handlerMapping) {
        this.handlerMapping = handlerMapping;
    }

    /**
     * 打印检查结果
     */
    private void printCheckResult() {
        LOG.info(THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS);
        LOG.info("[WSF_Validation] The following controller classes do not have @Validated.");
        // 去除白名单
        noValidatedClassSet.removeAll(controllerWhiteList);
        if (noValidatedClassSet.size() > 0) {
            isCheckPassed = false;
        }
        // 去除白名单后，如果还有未@Validated的类，则打印告警日志
        for (String clazz : noValidatedClassSet) {
            LOG.info(THE_SEPARATOR_BETWEEN_SAME_ERRORS);
            LOG.warn("[WSF_Validation] Class path is: {}.", clazz);
        }
        LOG.info(THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS);
        LOG.info("[WSF_Validation] The following parameter of requestMapping haven't a constraint annotation.");
        // 打印每个requestMapping没有约束注解的入参
        printParamCheckResult(this.noAnnotationParamMap);
        LOG.info(THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS);
        LOG.info("[WSF_Validation] The following parameter of requestMapping have bad annotation.");
        // 打印注解配置错误的入参
        printParamCheckResult(this.badAnnotationParamMap);
        LOG.info(THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS);
        LOG.info("[WSF_Validation] The following field of Class haven't a constraint annotation.");
        // 打印Class没有字段注解的字段
        printFieldCheckResult(this.noAnnotationFieldMap);
        LOG.info(THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS);
        LOG.info("[WSF_Validation] The following field of Class have bad annotation.");
        // 打印Class有字段注解的字段，同时没有@Valid
        printFieldCheckResult(this.badAnnotationFieldMap);
        LOG.info(THE_SEPARATOR_BETWEEN_DIFFERENT_ERRORS);
        // 配置异常抛出
        if (!isCheckPassed) {
            String errorMessage = "[WSF_Validation] Some annotations are incorrectly configured.";
            String modifyMessage = "[WSF_Validation] Please read the preceding logs carefully and modify them.";
            // Throwing is the default; only a present value other than true (ignoring case) turns
            // the failure into warnings.
            if ("true".equalsIgnoreCase(properties.getProperty("wsf.validation.exception.switch", "true"))) {
                LOG.error(errorMessage);
                LOG.error(modifyMessage);
                throw new WSFValidationCheckException("Some annotation configurations are missing or invalid.");
            } else {
                LOG.warn(errorMessage);
                LOG.warn(modifyMessage);
            }
        }
        LOG.info("[WSF_Validation] End to print check result.");
    }

    /**
     * A class absent from pojoWhiteList fails outright with every field logged. A class whose set
     * is empty is skipped. Otherwise only fields outside the set fail. Example: whitelist entry
     * Foo#id with findings {id, name} warns for name only and marks the check failed.
     */
    private void printFieldCheckResult(Map<String, Map<String, String>> fieldMap) {
        for (Map.Entry<String, Map<String, String>> entry : fieldMap.entrySet()) {
            LOG.info(THE_SEPARATOR_BETWEEN_SAME_ERRORS);
            String className = entry.getKey();
            LOG.info("[WSF_Validation] Classname is: {}.", className);
            if (pojoWhiteList.containsKey(className)) {
                Set<String> fieldWhiteList = pojoWhiteList.get(className);
                // 白名单为空表示整个类都在白名单中
                if (fieldWhiteList.isEmpty()) {
                    LOG.info("[WSF_Validation] All fields in the class are in the whitelist.");
                    continue;
                }
                checkParamOrField(entry, fieldWhiteList, "[WSF_Validation] Field name is: {}, type is: {}.");
            } else {
                this.isCheckPassed = false;
                entry.getValue().forEach((key, value) -> LOG.warn("[WSF_Validation] Field name is: {}, type is: {}.", key, value));
            }
        }
    }

    private void printParamCheckResult(Map<String, Map<String, String>> paramMap) {
        for (Map.Entry<String, Map<String, String>> entry : paramMap.entrySet()) {
            LOG.info(THE_SEPARATOR_BETWEEN_SAME_ERRORS);
            String requestMapping = entry.getKey();
            LOG.info("[WSF_Validation] RequestMapping is: {}.", requestMapping);
            // Lookup always uses the bracket-free form. initRequestMappingWhiteList also stores
            // each entry bracket-free, so an entry written with or without brackets matches.
            // Example: "[/a]" is looked up as "/a".
            String realUrl = requestMapping.replace("[", "").replace("]", "");
            if (this.requestMappingWhiteList.containsKey(realUrl)) {
                Set<String> paramWhiteList = this.requestMappingWhiteList.get(realUrl);
                if (paramWhiteList.isEmpty()) {
                    LOG.info("[WSF_Validation] All parameters in requestMapping are in the whitelist.");
                    continue;
                }
                checkParamOrField(entry, paramWhiteList, "[WSF_Validation] Param name is: {}, type is: {}.");
            } else {
                this.isCheckPassed = false;
                entry.getValue()
                        .forEach((key, value) -> LOG.warn("[WSF_Validation] Param name is: {}, type is: {}.", key, value));
            }
        }
    }

    /**
     * The caller has already found the entry's whitelist. Every name missing from paramWhiteList
     * fails the check and is logged with the given message pattern.
     */
    private void checkParamOrField(Map.Entry<String, Map<String, String>> entry, Set<String> paramWhiteList,
                                          String logInfo) {
        // 打印每个requestMapping或者类中的失败参数或字段
        for (Map.Entry<String, String> param : entry.getValue().entrySet()) {
            String paramName = param.getKey();
            String paramType = param.getValue();
            // 不在白名单中的参数或字段视为校验失败
            if (!paramWhiteList.contains(paramName)) {
                this.isCheckPassed = false;
                LOG.warn(logInfo, paramName, paramType);
            }
        }
    }

    private void checkPojo() {
        // The queue is seeded from a snapshot of needValidPojoSet. poll takes from the head and
        // push also inserts at the head, so newly found classes are handled before the remaining
        // seeds. The loop ends because each push follows a first-time add to needValidPojoSet, so
        // no name is queued twice.
        LinkedList<String> needValidPojoList = new LinkedList<>(needValidPojoSet);
        while (needValidPojoList.size() > 0) {
            String className = needValidPojoList.poll();
            try {
                // Class.forName(String) uses this class's loader and initializes the class. A name
                // it cannot resolve is logged and skipped without failing the run.
                Class<?> clazz = Class.forName(className);
                Class<?> superclass = clazz.getSuperclass();
                //将pojo的父类全部遍历取出并放入待校验队列中
                findSuperClassAndAdd(needValidPojoList, superclass);
                BeanDescriptor bd = validator.getConstraintsForClass(clazz);
                Set<PropertyDescriptor> pdSet = bd.getConstrainedProperties();
                // Besides returning the constrained names, this queues nested classes, so it needs
                // the live queue.
                HashSet<String> fieldNames = getFiledNames(needValidPojoList, pdSet);
                checkField(className, clazz, fieldNames);
            } catch (ClassNotFoundException ex) {
                LOG.error("Class can not found by className : {}", className);
            }
        }
    }

    private void checkField(String className, Class<?> clazz, HashSet<String> fieldNames) {
        for (Field field : clazz.getDeclaredFields()) {
            //添加jsonIgnore注解，直接跳过
            if (ValidationUtils.hasJsonIgnore(field)) {
                continue;
            }
            if (!fieldNames.contains(field.getName())) {
                //没有约束的字段收集
                addFieldToMap(className, field, this.noAnnotationFieldMap);
            } else {
                if (!ValidationUtils.hasValidAnnotation(field.getAnnotations())
                    && field.getType().getClassLoader() != null) {
                    //带有约束注解但没有@Valid的字段列表
                    addFieldToMap(className, field, this.badAnnotationFieldMap);
                }
            }
        }
    }

    private void findSuperClassAndAdd(LinkedList<String> needValidPojoList, Class<?> clazz) {
        Class<?> superclass = clazz;
        // Walks up until null or java.lang.Object, so null input, as from an interface's
        // getSuperclass, is accepted. Each ancestor is recorded and queued at most once, and the
        // walk continues past ancestors already seen.
        while (superclass != null && !Object.class.getName().equalsIgnoreCase(superclass.getName())) {
            if (!needValidPojoSet.contains(superclass.getName())) {
                needValidPojoSet.add(superclass.getName());
                needValidPojoList.push(superclass.getName());
            }
            superclass = superclass.getSuperclass();
        }
    }

    /**
     * 将类的字段收集进入集合中
     *
     * @param className 类名
     * @param field 字段
     * @param map 收集字段的集合
     */
    private void addFieldToMap(String className, Field field, Map<String, Map<String, String>> map) {
        // A field for which hasWsfNoConstraintParam holds is never recorded, so it needs no
        // whitelist entry.
        if (!ValidationUtils.hasWsfNoConstraintParam(field.getAnnotations())) {
            String fieldName = field.getName();
            String fieldType = field.getType().getName();
            // getOrDefault followed by put creates the inner map on first use and reuses it
            // afterwards.
            Map<String, String> fieldInfo = map.getOrDefault(className, new HashMap<>());
            fieldInfo.put(fieldName, fieldType);
            map.put(className, fieldInfo);
        }
    }

    /**
     * Returns the property names the validator reports that also pass handlePropertyDescriptor's
     * rules; any declared field missing from this set is later reported as unannotated.
     */
    private HashSet<String> getFiledNames(LinkedList<String> needValidPojoList, Set<PropertyDescriptor> pdSet) {
        HashSet<String> fieldNames = new HashSet<>();
        for (PropertyDescriptor pd : pdSet) {
            handlePropertyDescriptor(needValidPojoList, fieldNames, pd);
        }
        return fieldNames;
    }

    private void handlePropertyDescriptor(LinkedList<String> needValidPojoList, HashSet<String> fieldNames,
                                          PropertyDescriptor pd) {
        //级联字段需要特殊处理，例如list等容器类型以及子对象
        if (pd.isCascaded()) {
            // For container properties, the snapshot lets this method find names that
            // checkContainerAnnotation added to needValidPojoSet and push them onto the queue,
            // because that static method cannot reach the queue. The property counts as
            // constrained only if the container check passes.
            if (pd.getConstrainedContainerElementTypes().size() > 0) {
                Set<String> knownPojoSet = new HashSet<>(needValidPojoSet);
                //递归校验list等
                if (checkContainerAnnotation(pd.getConstrainedContainerElementTypes())) {
                    // 类型、注解、@Valid均符合条件，则该pd为正常校验字段，收集
                    fieldNames.add(pd.getPropertyName());
                }
                needValidPojoSet.stream().filter(name -> !knownPojoSet.contains(name))
                    .forEach(needValidPojoList::push);
            } else {
                //非jdk类的级联字段，收集
                if (pd.getElementClass().getClassLoader() != null) {
                    // A cascaded property counts only when its type has a non-null class loader; a
                    // cascaded JDK type is left out and later reported as unannotated. The type is
                    // queued whatever its loader, and so are its parents.
                    fieldNames.add(pd.getPropertyName());
                }
                //子对象，放入校验队列
                String fieldClass = pd.getElementClass().getName();
                if (!needValidPojoSet.contains(fieldClass)) {
                    needValidPojoSet.add(fieldClass);
                    needValidPojoList.push(fieldClass);
                }
                //将pojo的父类全部遍历取出并放入待校验队列中
                Class<?> superclass = pd.getElementClass().getSuperclass();
                findSuperClassAndAdd(needValidPojoList, superclass);
            }
        } else {
            // A non-cascaded property is listed by the validator only because it carries a
            // constraint, so it counts as covered.
            fieldNames.add(pd.getPropertyName());
        }
    }

    private void checkParameter(Parameter parameter, String url, HandlerMethod handlerMethod, int index) {
        //入参带有约束注解
        if (ValidationUtils.hasConstraintAnnotation(parameter.getAnnotations())) {
            //约束注解但是没有@Valid注解，非jdk类型的参数放入坏注解集合中
            if (!ValidationUtils.hasValidOrValidatedAnnotation(parameter.getAnnotations())) {
                if (!ValidationUtils.isJdkParameter(parameter)) {
                    this.addParamToMap(parameter, url, this.badAnnotationParamMap);
                }
            } else {
                // 收集该入参需要继续校验的pojo
                handleParameter(handlerMethod, index, parameter);
            }
        } else {
            //既没有约束注解也没有@Valid，放入无注解集合中
            if (!ValidationUtils.hasValidOrValidatedAnnotation(parameter.getAnnotations())) {
                this.addParamToMap(parameter, url, this.noAnnotationParamMap);
            } else {
                //没有约束注解但带有@Valid，校验不通过时放入坏注解集合中
                if (!handleParameter(handlerMethod, index, parameter)) {
                    this.addParamToMap(parameter, url, this.badAnnotationParamMap);
                }
            }
        }
    }

    private void addParamToMap(Parameter parameter, String url, Map<String, Map<String, String>> map) {
        // As with fields, a parameter for which hasWsfNoConstraintParam holds is never recorded.
        if (!ValidationUtils.hasWsfNoConstraintParam(parameter.getAnnotations())) {
            Map<String, String> paramInfo = map.getOrDefault(url, new HashMap<>());
            // The type is recorded via Class.toString, for example "class java.lang.String". The
            // name is the reflective parameter name, which is arg0, arg1 and so on unless the code
            // is compiled with -parameters, so whitelist entries must use the form that appears in
            // the log.
            paramInfo.put(parameter.getName(), parameter.getType().toString());
            map.put(url, paramInfo);
        }
    }

    private boolean handleParameter(HandlerMethod handlerMethod, int index, Parameter parameter) {
        Class<?> beanType = handlerMethod.getBeanType();
        BeanDescriptor bd = validator.getConstraintsForClass(beanType);
        if (bd != null) {
            MethodDescriptor md = bd.getConstraintsForMethod(handlerMethod.getMethod().getName(),
                    handlerMethod.getMethod().getParameterTypes());
            // A null method descriptor means the validator found no constraints or cascades on the
            // method. Then only Collection and Map parameters fail. Example: a List parameter
            // returns false, while a custom class returns true without being queued.
            if (md == null) {
                //方法没有约束描述时，集合和Map类型的入参视为失败
                Class<?> parameterType = parameter.getType();
                return !Collection.class.isAssignableFrom(parameterType)
                    && !Map.class.isAssignableFrom(parameterType);
            }
            // Descriptors follow declaration order, so the reflective index selects the matching
            // parameter.
            ParameterDescriptor pd = md.getParameterDescriptors().get(index);
            //集合校验的特殊情况，进行递归校验
            if (pd != null && pd.getConstrainedContainerElementTypes().size() > 0) {
                return checkContainerAnnotation(pd.getConstrainedContainerElementTypes());
            } else {
                // A cascaded JDK type such as String fails; a type with a non-null class loader is
                // queued and passes.
                if (pd != null && pd.getElementClass().getClassLoader() == null) {
                    //jdk类
                    return false;
                } else if (pd != null && pd.getElementClass().getClassLoader() != null) {
                    //非jdk类，放入待校验集合中
                    needValidPojoSet.add(pd.getElementClass().getName());
                    return true;
                }
            }
        }
        // Also reached when the parameter descriptor is null.
        return false;
    }

    /**
     * 校验集合类型的入参是否存在问题
     *
     * @param tdSet 容器元素类型描述
     * @return 是否校验通过
     */
    private static boolean checkContainerAnnotation(Set<ContainerElementTypeDescriptor> tdSet) {
        // Starts true, so an empty set passes. Example: List<@Valid Foo> has one cascaded leaf
        // element of application type, which queues Foo and keeps true; List<@Valid String> has
        // one JDK leaf without a constraint, which gives false because the set holds a single
        // descriptor.
        boolean isRight = true;
        for (ContainerElementTypeDescriptor td : tdSet) {
            //级联且没有嵌套的容器元素
            if (td.isCascaded() && td.getConstrainedContainerElementTypes().size() == 0) {
                // Cascaded leaves are decided by checkJdkParam, which keeps the incoming result
                // for application types.
                isRight = checkJdkParam(tdSet, isRight, td);
            }
            //级联且存在嵌套的容器元素
            if (td.isCascaded() && td.getConstrainedContainerElementTypes().size() > 0) {
                //递归校验
                isRight = isRight && checkContainerAnnotation(td.getConstrainedContainerElementTypes());
            }
            //既没有级联也没有约束注解的容器元素
            if (!td.isCascaded() && td.getConstraintDescriptors().size() == 0) {
                // An element with neither cascade nor constraint passes only as type argument 0 in
                // a set of more than one descriptor, such as a map key next to a validated value;
                // a lone such element fails.
                isRight = tdSet.size() > 1 && td.getTypeArgumentIndex() == 0;
            }
        }
        return isRight;
    }

    /**
     * Decides a cascaded leaf element. A JDK type without constraints passes only as argument 0 in
     * a multi-element set, and a JDK type with constraints passes. An application type is added to
     * needValidPojoSet and the incoming result is kept. Only the set is updated, not the queue, so
     * callers in the POJO pass compare the set against a snapshot to queue new names.
     */
    private static boolean checkJdkParam(Set<ContainerElementTypeDescriptor> tdSet, boolean isRight,
                                         ContainerElementTypeDescriptor td) {
        boolean isSucceed = isRight;
        //jdk类且没有约束注解
        if (td.getElementClass().getClassLoader() == null && td.getConstraintDescriptors().size() == 0) {
            isSucceed = tdSet.size() > 1 && td.getTypeArgumentIndex() == 0;
        } else if (td.getElementClass().getClassLoader() == null && td.getConstraintDescriptors().size() > 0) {
            //jdk类且带有约束注解，视为通过
            isSucceed = true;
        } else {
            //不是jdk类，放入待校验集合中
            needValidPojoSet.add(td.getElementClass().getName());
        }
        return isSucceed;
    }

    private void checkController(Class<?> beanType) {
        //检查@Validated注解
        if (!ValidationUtils.hasValidatedOnClass(beanType)) {
            // Recorded by fully qualified name, the form the controller whitelist must use.
            noValidatedClassSet.add(beanType.getName());
        }
    }

    private void initWhiteList() throws IOException {
        // An IOException here propagates to checkAnnotation, which rethrows it as
        // WSFValidationCheckException.
        this.properties = Resources.getResourceAsProperties("wsf-validation.properties");
        String requestMappingWhiteListStr
            = properties.getProperty("wsf.validation.request.mapping.whitelist");
        String pojoWhiteListStr = properties.getProperty("wsf.validation.pojo.whitelist");
        String controllerWhiteListStr
            = properties.getProperty("wsf.validation.controller.whitelist");
        // Must be read before initRequestMappingWhiteList splits with it. A missing whitelist key
        // leaves that whitelist as it was.
        separator = properties.getProperty("wsf.validation.whitelist.separator", ";");
        //初始化白名单
        initRequestMappingWhiteList(requestMappingWhiteListStr);
        initPojoWhiteList(pojoWhiteListStr);
        initControllerWhiteList(controllerWhiteListStr);
    }

    private void initControllerWhiteList(String controllerWhiteListStr) {
        // Comma-separated and trimmed; a null value keeps the current set.
        this.controllerWhiteList = controllerWhiteListStr == null ? this.controllerWhiteList
            : Arrays.stream(controllerWhiteListStr.split(","))
            .map(String::trim)
            .collect(Collectors.toSet());
    }

    private void initPojoWhiteList(String pojoWhiteListStr) {
        if (pojoWhiteListStr == null) {
            return;
        }
        // Entries are comma-separated. "a.B" or "a.B#" exempts the whole class, and "a.B#x#y"
        // exempts fields x and y. Only the whole entry is trimmed, so spaces after a # stay part
        // of a field name.
        for (String next : pojoWhiteListStr.split(",")) {
            String entry = next.trim();
            if (!entry.contains("#")) {
                this.pojoWhiteList.put(entry, new HashSet<>());
            } else {
                int firstIndex = entry.indexOf("#");
                Set<String> paramSet = firstIndex == entry.length() - 1 ? new HashSet<>()
                    : Arrays.stream(entry.substring(firstIndex + 1).split("#"))
                    .collect(Collectors.toSet());
                this.pojoWhiteList.put(entry.substring(0, firstIndex), paramSet);
            }
        }
    }

    private void initRequestMappingWhiteList(String requestMappingWhiteListStr) {
        if (requestMappingWhiteListStr == null) {
            return;
        }
        // Each entry is stored twice, under its raw text and with square brackets removed, and
        // both keys share one parameter set. Example: "[/a]#id" yields keys "[/a]" and "/a", each
        // mapping to {id}; "[/a]" alone yields both keys with an empty set, which exempts the
        // mapping entirely.
        for (String next : requestMappingWhiteListStr.split(AnnotationV2Checker.separator)) {
            String url = next.trim();
            String replaceUrl = url.replace("[", "").replace("]", "");
            if (!url.contains("#")) {
                this.requestMappingWhiteList.put(url, new HashSet<>());
                this.requestMappingWhiteList.put(replaceUrl, new HashSet<>());
            } else {
                int firstIndex = url.indexOf("#");
                // Searched separately because removing brackets shifts the position of #.
                int secodeIndex = replaceUrl.indexOf("#");
                // # 号后为参数白名单
                Set<String> paramSet
                    = firstIndex == url.length() - 1 ? new HashSet<>()
                    : Arrays.stream(url.substring(firstIndex + 1).split("#"))
                    .collect(Collectors.toSet());
                this.requestMappingWhiteList.put(url.substring(0, firstIndex), paramSet);
                this.requestMappingWhiteList.put(replaceUrl.substring(0, secodeIndex), paramSet);
            }
        }
    }

    /**
     * v2校验注解校验handlerMapping
     */
    public RequestMappingHandlerMapping getHandlerMapping() {
        return handlerMapping;
    }

    /**
     * v2校验注解校验properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * v2校验注解校验requestMappingWhiteList
     */
    public Map<String, Set<String>> getRequestMappingWhiteList() {
        // Like the other getters, this returns the live collection, so callers see and can change
        // the checker's state.
        return requestMappingWhiteList;
    }

    /**
     * v2校验注解校验pojoWhiteList
     */
    public Map<String, Set<String>> getPojoWhiteList() {
        return pojoWhiteList;
    }

    /**
     * v2校验注解校验controllerWhiteList
     */
    public Set<String> getControllerWhiteList() {
        return controllerWhiteList;
    }

    /**
     * v2校验注解校验noValidatedClassSet
     */
    public Set<String> getNoValidatedClassSet() {
        return noValidatedClassSet;
    }

    /**
     * v2校验注解校验isCheckPassed
     */
    public boolean isCheckPassed() {
        // Meaningful only after checkAnnotation has run; before that it reports true.
        return isCheckPassed;
    }

    /**
     * v2校验注解校验badAnnotationParamMap
     */
    public Map<String, Map<String, String>> getBadAnnotationParamMap() {
        return badAnnotationParamMap;
    }

    /**
     * v2校验注解校验noAnnotationParamMap
     */
    public Map<String, Map<String, String>> getNoAnnotationParamMap() {
        return noAnnotationParamMap;
    }

    /**
     * v2校验注解校验badAnnotationFieldMap
     */
    public Map<String, Map<String, String>> getBadAnnotationFieldMap() {
        return badAnnotationFieldMap;
    }

    /**
     * v2校验注解校验noAnnotationFieldMap
     */
    public Map<String, Map<String, String>> getNoAnnotationFieldMap() {
        return noAnnotationFieldMap;
    }
}
