/*
 * Builds the singleton factory that reads ruleengineconfig.xml from the classpath. From that file
 * it sets where rule files are loaded from and creates the bad-input and file-content engines with
 * the check types the config enables. getInstance creates the factory and runs init once. init
 * finds and parses the XML and hands the document to parseConfigXMLAndCreateInstance, which
 * records the rule-file location on AbstractEngine and then builds each engine whose element is
 * present. Engines the config does not create are built on first request by the getters, with no
 * default check types.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.filecontent.EngineSaxRead;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.checkengine.util.EmptyUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * init工厂类
 *
 */
public class EngineFactory {

    /** 设定ruleengineconfig.xml文件路径，默认放置在classpath中 **/
    public static final String CONFIG_FILE_PATH = "ruleengineconfig.xml";

    /**日志*/
    private static final Logger LOG = LoggerFactory.getLogger(EngineFactory.class);

    // 工厂的单例模式
    private static final Object ENGINE_LOCK = new Object();

    /**
     * Each engine has its own lock, so building one engine never waits on the other engine or on
     * the factory lock.
     */
    private static final Object BAD_INPUT_LOCK = new Object();
    private static final Object FILE_CONTENT_LOCK = new Object();

    private volatile BadInputCheckAttack badInputCheckAttack = null;
    private volatile FileContentCheckAttack fileContentCheckAttack = null;
    private static volatile EngineFactory singletonInstance = null;

    /**
     * 获取工厂的单例对象
     *
     * @return EngineFactory
     * @throws RuleLoadingException 规则加载失败
     *
     */
    public static EngineFactory getInstance() throws RuleLoadingException {
        // Double-checked locking: the factory is fully initialized before it is published to the
        // volatile field, so other threads never see it half-built. If init throws, the field
        // stays null and the next call tries again.
        if (singletonInstance == null) {
            synchronized (ENGINE_LOCK) {
                if (singletonInstance == null) {
                    EngineFactory instance = new EngineFactory();
                    instance.init();
                    singletonInstance = instance;
                }
            }
        }
        return singletonInstance;
    }

    /**
     * 获取BadInputCheckAttack引擎
     *
     * @return BadInputCheckAttack
     * @throws RuleLoadingException 规则加载失败
     *
     */
    public BadInputCheckAttack getBadInputCheckInstance() throws RuleLoadingException {
        // This path is used only when the config did not create this engine. init(null) gives the
        // engine no default check types, so callers must pass types on each check. A failed init
        // leaves the field null so a later call can retry.
        if (badInputCheckAttack == null) {
            synchronized (BAD_INPUT_LOCK) {
                if (badInputCheckAttack == null) {
                    BadInputCheckAttack engine = new BadInputCheckAttack();
                    engine.init(null);
                    badInputCheckAttack = engine;
                }
            }
        }
        return badInputCheckAttack;
    }

    /**
     * 获取FileContentCheckAttack引擎
     *
     * @return FileContentCheckAttack
     * @throws RuleLoadingException 规则加载失败
     *
     */
    public FileContentCheckAttack getFileContentCheckInstance() throws RuleLoadingException {
        // Same lazy build as the bad-input getter, for the file-content engine.
        if (fileContentCheckAttack == null) {
            synchronized (FILE_CONTENT_LOCK) {
                if (fileContentCheckAttack == null) {
                    FileContentCheckAttack engine = new FileContentCheckAttack();
                    engine.init(null);
                    fileContentCheckAttack = engine;
                }
            }
        }
        return fileContentCheckAttack;
    }

    /**
     * 无参数的初始化方法
     *
     * @throws RuleLoadingException 规则加载失败
     *
     */
    public void init() throws RuleLoadingException {
        // The system class loader is tried first. The factory's own loader is tried only when that
        // lookup finds nothing and the loader is not null.
        URL ruleEngineConfigUrlIns = ClassLoader.getSystemResource(CONFIG_FILE_PATH);
        if (ruleEngineConfigUrlIns == null && this.getClass().getClassLoader() != null) {
            ruleEngineConfigUrlIns = this.getClass().getClassLoader().getResource(CONFIG_FILE_PATH);
        }
        // With no config file, nothing is created and no rule-file location is set. The engine
        // getters then build engines on demand.
        if(ruleEngineConfigUrlIns != null) {
            try {
                EngineSaxRead engineSaxReadIns = new EngineSaxRead();
                Document document = engineSaxReadIns.read(ruleEngineConfigUrlIns);
                parseConfigXMLAndCreateInstance(document);
            } catch(DocumentException dex) {
                LOG.error("[WSF-CheckEngine] Parse ruleengineconfig.xml file fail.");
                throw new RuleLoadingException(dex);
            }
        } else {
            LOG.info("[WSF-CheckEngine] Ruleengineconfig.xml file is not exist, can't load.");
        }
    }

    /**
     * 添加check type
     *
     * @param element 元素
     *
     * @param dataList 数据列表
     *
     * @param type check类型
     *
     */
    private void addCheckType(Element element, List<CheckTypeEnum> dataList, CheckTypeEnum type) {
        if(element != null) {
            Attribute attr = element.attribute("enabled");
            // Only an enabled attribute that trims to "true", in any letter case, enables the
            // type. " TRUE " adds it, while "yes", an empty value or a missing attribute leave it
            // out.
            if (attr != null && attr.getValue() != null && ("true".equalsIgnoreCase(attr.getValue().trim()))) {
                dataList.add(type);
            }
        }
    }

    /**
     * 初始化BadInputCheckAttack
     *
     * @param badInputElement xml元素
     *
     * @throws RuleLoadingException 规则加载失败
     *
     */
    private void badInputCheck(Element badInputElement) throws RuleLoadingException{
        if (badInputElement != null) {
            // The field is set here directly, so a later call to the getter returns this
            // configured engine instead of building a default one.
            badInputCheckAttack = new BadInputCheckAttack();
            List<CheckTypeEnum> dataList = new ArrayList<>();

            // SQL-Injection
            Element sqlInjection = badInputElement.element("SQL-Injection");
            addCheckType(sqlInjection, dataList, CheckTypeEnum.SQL_INJECTION);

            // XSS
            Element XSS = badInputElement.element("XSS");
            addCheckType(XSS, dataList, CheckTypeEnum.XSS);

            // Command-Injection
            Element commandInjection = badInputElement.element("Command-Injection");
            addCheckType(commandInjection, dataList, CheckTypeEnum.COMMAND_INJECTION);

            // LDAP-Injection
            Element ldapInjection = badInputElement.element("LDAP-Injection");
            addCheckType(ldapInjection, dataList, CheckTypeEnum.LDAP_INJECTION);

            // DirectoryTraversal
            Element directoryTraversal = badInputElement.element("DirectoryTraversal");
            addCheckType(directoryTraversal, dataList, CheckTypeEnum.DIRECTORY_TRAVERSAL);
            // If every element is missing or disabled, the array is empty rather than null, so the
            // engine still receives an empty default type list.
            badInputCheckAttack.init(dataList.toArray(CheckTypeEnum[]::new));
        }
    }

    /**
     * 初始化FileContentCheckAttack
     *
     * @param fileContentCheckElement xml元素
     *
     * @throws RuleLoadingException 规则加载失败
     *
     */
    private void fileContentCheck(Element fileContentCheckElement) throws RuleLoadingException{
        if (fileContentCheckElement != null) {
            fileContentCheckAttack = new FileContentCheckAttack();
            List<CheckTypeEnum> dataList = new ArrayList<>();

            // Zip
            Element zip = fileContentCheckElement.element("Zip");
            addCheckType(zip, dataList, CheckTypeEnum.ZIP);

            // XXE
            Element xxe = fileContentCheckElement.element("XXE");
            // The XXE element enables the XML check type.
            addCheckType(xxe, dataList, CheckTypeEnum.XML);

            // Rar
            Element rar = fileContentCheckElement.element("Rar");
            addCheckType(rar, dataList, CheckTypeEnum.RAR);

            // Tar
            Element tar = fileContentCheckElement.element("Tar");
            addCheckType(tar, dataList, CheckTypeEnum.TAR);

            // TarGz
            Element targz = fileContentCheckElement.element("Targz");
            addCheckType(targz, dataList, CheckTypeEnum.TARGZ);

            // Gz
            Element gz = fileContentCheckElement.element("Gz");
            addCheckType(gz, dataList, CheckTypeEnum.GZ);

            // TarBz2
            Element tarbz2 = fileContentCheckElement.element("Tarbz2");
            addCheckType(tarbz2, dataList, CheckTypeEnum.TARBZ2);
            // DOCX and XLSX have no element here, so the config can never make them defaults. They
            // can only be passed on each check call.
            fileContentCheckAttack.init(dataList.toArray(CheckTypeEnum[]::new));
        }
    }

    /**
     * ruleengineconfig.xml文件 初始化模块
     *
     * @param document ruleengineconfig.xml文档
     *
     * @throws RuleLoadingException 规则加载失败
     *
     */
    private void parseConfigXMLAndCreateInstance(Document document) throws RuleLoadingException {
        Element rootElement = document.getRootElement();
        if(rootElement == null) {
            return;
        }

        boolean loadRuleUseClassPath = true;

        String ruleFilePath = "";

        // element 1 : RuleFilesClasspathReference
        Element ruleFileClassPath = rootElement.element("RuleFilesClasspathReference");
        Attribute attr = null;
        if(ruleFileClassPath != null) {
            attr = ruleFileClassPath.attribute("path");
            if(attr != null && EmptyUtils.hasText(attr.getValue())) {
                ruleFilePath = attr.getValue();
            }
        }

        // A non-blank classpath reference wins. The base path is read only when the reference is
        // absent or blank, and only then is loading switched off the classpath. For example, with
        // both elements set, the classpath path is used and the base path is ignored; with neither
        // set, an empty path is stored with classpath loading on.
        if(!EmptyUtils.hasText(ruleFilePath)) {
            // element 2 : RuleFilesBasePath
            Element ruleFileBasePath = rootElement.element("RuleFilesBasePath");
            attr = ruleFileBasePath == null ? null : ruleFileBasePath.attribute("path");
            if(attr != null && EmptyUtils.hasText(attr.getValue())) {
                loadRuleUseClassPath = false;
                ruleFilePath = attr.getValue();
            }
        }

        // 加载规则文件使用的路径
        AbstractEngine.setRuleFileInfo(loadRuleUseClassPath, ruleFilePath);


        // element 3 : BadInputCheckAttack
        Element badInputElement = rootElement.element("BadInputCheckAttack");
        // The rule-file location is stored before either engine is created, so both engine init
        // calls run after it is in place.
        badInputCheck(badInputElement);

        // element 4 : FileContentCheckAttack
        Element fileContentCheckElement = rootElement.element("FileContentCheckAttack");
        fileContentCheck(fileContentCheckElement);
    }

}
