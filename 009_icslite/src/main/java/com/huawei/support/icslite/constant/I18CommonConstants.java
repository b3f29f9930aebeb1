/*
 * Declares a constant-only interface of String keys, grouped by the screen or dialog whose text
 * they select: the preferences menu, settings, network options, about, privacy, upgrade, help and
 * FAQ, certificate revocation list, first-run choices, database errors, auto-run and auto-login,
 * double-click errors, permission and upgrade reminders, home page and HDX options. Each value is
 * a dotted key, not display text; the Chinese and English comments next to many fields describe
 * the wording behind a key. Every field in an interface is implicitly public static final, so
 * there is no state and no call order to respect. Because each value is a compile-time constant,
 * javac copies it into every class that reads it, so a changed key only takes effect in classes
 * recompiled against this interface.
 */
package com.huawei.support.icslite.constant;

/**
 * i18n的属性集
 */
public interface I18CommonConstants {
    // 系统设置页面prefix
    String COMMON_PREFERENCE_TITLE = "common.preference.title";
    /**
     * 菜单设置属性
     */
    // 设置菜单
    String COMMON_PREFERENCE_SETTING = "common.preference.setting";

    // 帮助菜单
    String COMMON_PREFERENCE_HELP = "common.preference.help";

    // 升级菜单
    String COMMON_PREFERENCE_UPGRADE = "common.preference.upgrade";

    // 消息菜单
    String COMMON_PREFERENCE_MESSAGE = "common.preference.message";

    // 关于菜单
    String COMMON_PREFERENCE_ABORT = "common.preference.abort";

    // 隐私声明菜单
    String COMMON_PREFERENCE_PRIVACY = "common.preference.privacy";

    // 错误页面
    String COMMON_PREFERENCE_ERROR_PAGE = "common.preference.error.page";

    /**
     * 设置页面属性
     */
    // 固定标签
    String COMMON_SETTINGS_TITLE = "common.settings.title";

    // 文件管理总标签
    String COMMON_SETTINGS_DOCUMENT_MANAGEMENT = "common.settings.document.management";

    // 常规文件夹管理标签
    String COMMON_SETTINGS_VF_MANAGEMENT = "common.settings.vf.management";

    // 默认文件库路径
    String COMMON_SETTINGS_DEFAULT_LIBPATH = "common.settings.default.libpath";

    // 默认常规文件夹路径
    String COMMON_SETTINGS_DEFAULT_VF_PATH = "common.settings.default.vf.path";

    // 其他文件库路径
    String COMMON_SETTINGS_OTHER_LIBPATH = "common.settings.other.libpath";

    // 设置文件库路径
    String COMMON_SETTINGS_LIBPATH = "common.settings.libpath";

    // 输入文件库路径名
    String COMMON_SETTINGS_ENTER_LIBPATH = "common.settings.enter.libpath";

    // 确定按钮
    String COMMON_SETTINGS_CONFIRM_BUTTON = "common.settings.confirm.button";

    // 支持最大目录数
    String COMMON_SETTINGS_MAX_DIR = "common.settings.max.dir";

    // 删除按钮
    String COMMON_SETTINGS_DELETE_BUTTON = "common.settings.delete.button";

    // 警告按钮
    String COMMON_SETTINGS_ALERT_BUTTON = "common.settings.alert.button";

    // 取消按钮
    String COMMON_SETTINGS_CANCEL_BUTTON = "common.settings.cancel.button";

    // 文件最大长度
    String COMMON_SETTINGS_MAX_LENGTH = "common.settings.max.length";

    // 请输入正确的文件路径
    String COMMON_SETTINGS_CORRECT_LIBPATH = "common.settings.correct.libpath";

    // 文件库路径名不能为空
    String COMMON_SETTINGS_LIBPATH_NOTNULL = "common.settings.libpath.notnull";

    // 文件库路径已存在
    String COMMON_SETTINGS_LIBPATH_EXISTED = "common.settings.libpath.existed";

    // 确认要删除此文件库路径吗?
    String COMMON_SETTINGS_ISDELETE_LIBPATH = "common.settings.isdelete.libpath";

    // 文件库路径不合法或不存在，请重新输入!
    String COMMON_SETTINGS_LIB_PATH_WRONG_LOCAL = "common.settings.lib.path.wrong.local";

    // 删除成功!
    String COMMON_SETTINGS_DELETE_SUCCEEDED = "common.settings.delete.succeeded";

    // 是
    String COMMON_SETTINGS_YES_BUTTON = "common.settings.yes.button";

    // 否
    String COMMON_SETTINGS_NO_BUTTON = "common.settings.no.button";

    // 设置成功!
    String COMMON_SETTINGS_SETTING_SUCCEEDED = "common.settings.setting.succeeded";

    // 默认设置为搜索路径!
    String COMMON_SETTINGS_DEFAULT_SETTING_SUCCEEDED = "common.settings.default.setting.succeeded";

    // 默认设置为常规文件夹路径!
    String COMMON_SETTINGS_DEFAULT_VF_PATH_SUCCEEDED = "common.settings.default.vf.path.succeeded";
    // 第一个网络设置
    // 网络设置菜单
    String COMMON_SETTINGS_NETWORK_SETTINGS = "common.settings.network.settings";

    // 网络连接
    String COMMON_SETTINGS_NETWORK_CONNECTION = "common.settings.network.connection";

    // 是否启用以下连接上的代理
    String COMMON_SETTINGS_NETWORK_CONNECTION_DES = "common.settings.network.connection.des";

    // SSL证书校验
    String COMMON_SETTINGS_NETWORK_CERTIFICATE_VERIFY = "common.settings.network.certificate.verify";

    // 是否启用SSL证书有效性校验
    String COMMON_SETTINGS_NETWORK_CERTIFICATE_VERIFY_DES = "common.settings.network.certificate.verify.des";

    // 证书校验失败弹窗标题
    String COMMON_SETTINGS_SSL_CERT_VERIFY_FAIL_MODAL_TITLE = "common.settings.ssl.cert.verify.fail.modal.title";

    // 证书校验未通过，无法获取服务端证书
    String COMMON_SETTINGS_SSL_CERT_VERIFY_FAIL_MODAL_CONTENT = "common.settings.ssl.cert.verify.fail.modal.content";

    // 启用
    String COMMON_SETTINGS_NETWORK_YESNO_DES = "common.settings.network.yesno.des";

    // 提示(网络设置)
    String COMMON_SETTINGS_NETWORK_INFORMATION = "common.settings.network.information";

    // 第二个消息菜单
    // 消息页面
    String COMMON_MESSAGE_TITLE = "common.message.title";

    // 当搜索结果为0时，提示信息一
    String COMMON_MESSAGE_TIPS_FIRST = "common.message.tips.first";

    // 当搜索结果为0时，提示信息二
    String COMMON_MESSAGE_TIPS_SECOND = "common.message.tips.second";

    // 抱歉，找不到您要搜索的结果。
    String COMMON_MESSAGE_NO_RESULT = "common.message.no.result";

    // 第三个关于菜单
    String COMMON_ABORT_TITLE = "common.abort.title";

    // 当前版本
    String COMMON_ABORT_CURRENT_VERSION = "common.abort.current.version";

    // 发行日期
    String COMMON_ABORT_PUBLISH_TIME = "common.abort.publish.time";

    // 发行：
    String COMMON_ABORT_PUBLISH_MIDDLE = "common.abort.publish.middle";

    // 许可证描述
    String COMMON_ABORT_CONTENT_TITLE = "common.abort.content.title";

    // 第四个安全声明菜单
    String COMMON_ABOUT_TIPTWO_DES = "common.about.tiptwo.des";

    /**
     * Note text for the signing dialog shown under the security-statement heading. Its prefix is
     * common.about, while the about-menu keys above use common.abort, so searching the resource
     * files by one prefix will not find the other.
     */
    String COMMON_ABOUT_SIGN_DIALOG_NOTE = "common.about.sign.dialog.note";

    /**
     * Title of the same signing dialog. The note, title and button keys share the prefix
     * common.about.sign.dialog and differ only in their last segment, so that prefix finds all of
     * them.
     */
    String COMMON_ABOUT_SIGN_DIALOG_TITLE = "common.about.sign.dialog.title";

    /**
     * Confirm button of the signing dialog; this interface declares no matching no or cancel key
     * for this dialog, so only one button label can be looked up through it.
     */
    String COMMON_ABOUT_SIGN_DIALOG_YES_BUTTON = "common.about.sign.dialog.yes.button";

    // 第五个隐私声明菜单
    String COMMON_PRIVACY_TITLE = "common.privacy.title";

    /**
     * Heading key for the body of the privacy statement; it sits beside COMMON_PRIVACY_TITLE,
     * which holds the menu-level title, so the two are distinct entries even though both are
     * titles.
     */
    String COMMON_PRIVACY_CONTENT_TITLE = "common.privacy.content.title";

    /**
     * Label for accepting the privacy terms. It pairs with COMMON_PRIVACY_DISAGREE below, and the
     * two keys differ only in their final segment, agree versus disagree.
     */
    String COMMON_PRIVACY_AGREE = "common.privacy.agree";

    /**
     * Label for declining the privacy terms; the other half of the agree/disagree pair, both under
     * common.privacy so they are found together in the resource files.
     */
    String COMMON_PRIVACY_DISAGREE = "common.privacy.disagree";

    // 是否同意该条款
    String COMMON_PRIVACY_BUTTON_DES = "common.privacy.button.des";

    // 同意条款
    String COMMON_PRIVACY_LOGIN_BUTTON_DES = "common.privacy.login.button";

    // 这是一段隐私声明一
    String COMMON_PRIVACY_TIPONE_DES = "common.privacy.tipone.des";

    // 这是一段隐私声明二
    String COMMON_PRIVACY_TIPTWO_DES = "common.privacy.tiptwo.des";

    // 这是一段隐私声明三
    String COMMON_PRIVACY_TIPTHREE_DES = "common.privacy.tipthree.des";

    // 隐私声明应答
    String COMMON_PRIVACY_ANSWER_DES = "common.privacy.answer.des";

    // 华为IcsLite隐私声明
    String COMMON_PRIVACY_ANSWER_TITLE = "common.privacy.answer.tile";

    // There were some errors during the page's loading
    String COMMON_PRIVACY_ERRORS_TITLE = "common.privacy.errors.title";

    // Please reload the page
    String COMMON_PRIVACY_ERRORS_CONTENT = "common.privacy.errors.content";

    // If this happens again,
    String COMMON_PRIVACY_ERRORS_FOOTER_LEFT = "common.privacy.errors.footer.left";

    // contact support.
    String COMMON_PRIVACY_ERRORS_FOOTER_RIGHT = "common.privacy.errors.footer.right";

    // 错误页帮助链接
    String COMMON_PRIVACY_ERRORS_FOOTER_HELP_URL = "common.privacy.errors.help.url";

    /**
     * 升级菜单属性
     */
    // 当前版本
    String UPGRADE_CURRENTVERSION = "upgrade.page.currentversion";

    // 可升级的最新版本
    String UPGRADE_LATESTVERSION = "upgrade.page.latestversion";

    // 固定标签
    String UPGRADE_TITLE = "upgrade.page.title";

    // 立即升级按钮
    String UPGRADE_BUTTON_DESCRIBE = "upgrade.page.upgrade.button";

    // 重新下载按钮
    String RELOAD_BUTTON_DESCRIBE = "upgrade.page.reload.button";

    // 正在升级
    String UPGRADE_APP_UPGRADING = "upgrade.page.upgrading";

    // 下载状态
    String UPGRADE_DOWNLOAD_STATUS_DESCRIBE = "upgrade.page.download.status";

    // 磁盘空间不足
    String UPGRADE_APP_UNENOUGH = "upgrade.page.disk.unenough";

    // 升级失败
    String UPGRADE_APP_FAILURE = "upgrade.page.failure";

    // 已是最新版本
    String UPGRADE_APP_CHECKED = "upgrade.page.checked";

    // 正在检查
    String UPGRADE_APP_CHECKING = "upgrade.page.checking";

    // 检查失败
    String UPGRADE_APP_CHECK_FAILURE = "upgrade.page.check.failure";

    // 完成
    String UPGRADE_APP_CHECK_DESCRIBE = "upgrade.page.check.describe";

    // 下载
    String UPGRADE_APP_CHECK_DOWNLOAD = "upgrade.page.check.download";

    /**
     * 帮助菜单属性
     */
    String COMMON_HELP_TITLE = "common.help.title";
    // 产品描述
    String COMMON_HELP_LITE_DESCRIBE = "common.help.lite.describe";
    // 固定标签
    String COMMON_HELP_LITE_SEARCH_GRAMMAR = "common.help.lite.search.grammar";
    // 搜索一描述
    String COMMON_HELP_LITE_SEARCH_DESCRIBE = "common.help.third.search.describe";

    // 固定标签
    String COMMON_HELP_LITE_SEARCH_INTRODUCTION = "common.help.third.search.describe.introduction";

    // 在搜索窗口中没有输入搜索关键字
    String COMMON_HELP_LITE_SEARCH_SUMMARY = "common.help.third.search.describe.summary";

    // 搜索结果！
    String COMMON_HELP_LITE_SEARCH_EXPLANATION = "common.help.third.search.describe.explanation";

    // 请尝试以下建议
    String COMMON_HELP_LITE_SEARCH_EXPLANATION_ONE = "common.help.third.search.describe.explanation.one";

    // 如果搜索特定短语，请确保该短语用引号引起来。
    /*
     * 例如:“培训”不搜索“培训课程”。
     */
    String COMMON_HELP_LITE_SEARCH_EXPLANATION_TWO = "common.help.third.search.describe.explanation.two";

    // 如果使用布尔表达式，请确保表达式的语法正确。
    String COMMON_HELP_LITE_SEARCH_EXPLANATION_THREE = "common.help.third.search.describe.explanation.three";

    // 尝试使用其他查询模式
    String COMMON_HELP_LITE_SEARCH_EXPLANATION_FOUR = "common.help.third.search.describe.explanation.four";

    // RECS有以下规则:
    String COMMON_HELP_LITE_SEARCH_RULES = "common.help.third.search.rules";

    // 类型
    String COMMON_HELP_LITE_SEARCH_RULES_TYPE = "common.help.third.search.rules.type";

    // 精确(必选category)
    String COMMON_HELP_LITE_SEARCH_RULES_TYPE_PRECISE = "common.help.third.search.rules.type.precise";

    // 布尔
    String COMMON_HELP_LITE_SEARCH_RULES_TYPE_BOOLEAN = "common.help.third.search.rules.type.boolean";

    // 通配符(可选category)
    String COMMON_HELP_LITE_SEARCH_RULES_TYPE_WILDCARD = "common.help.third.search.rules.type.wildcard";

    // 模糊(可选category)
    String COMMON_HELP_LITE_SEARCH_RULES_TYPE_FUZZY = "common.help.third.search.rules.type.fuzzy";

    // 字段
    String COMMON_HELP_LITE_SEARCH_RULES_TYPE_FIELD = "common.help.third.search.rules.type.field";

    // 表达式
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION = "common.help.third.search.rules.expression";

    /**
     * 精确的表达式
     */
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_PRECISE = "common.help.third.search.rules.expression.precise";

    /**
     * 布尔的表达式，默认operator=or
     */
    // 默认为OR运算符
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_BOOLEAN_ONE =
            "common.help.third.search.rules.expression.boolean.one";

    // 结果检索具有至少一个文档“机密”
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_BOOLEAN_TWO =
            "common.help.third.search.rules.expression.boolean.two";

    // 功能名称: or会将输入空格分割的关键字
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_BOOLEAN_THREE =
            "common.help.third.search.rules.expression.boolean.three";

    // 将搜索带有符合条件AND的文档
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_BOOLEAN_FOUR =
            "common.help.third.search.rules.expression.boolean.four";

    // 功能名称: and会将输入空格分割的关键字
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_BOOLEAN_FIVE =
            "common.help.third.search.rules.expression.boolean.five";

    // 布尔查询中，用户只需使用NOT运算符。功能名称: 排除查询关键字，默认有结果
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_BOOLEAN_SIX =
            "common.help.third.search.rules.expression.boolean.six";

    /**
     * 通配符的表达式
     */
    // 通配符分为前缀通配符和中缀通配符。功能名称:
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_WILDCARD_ONE =
            "common.help.third.search.rules.expression.wildcard.one";

    // *表示多个字符，例如，指定*.doc命令后将会搜索.doc文档。
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_WILDCARD_TWO =
            "common.help.third.search.rules.expression.wildcard.two";

    // 模糊表达式 (可选关键字，先过滤，冒号后面可以跟多个值) 通配符表达式(可选关键字，先过滤，冒号后面可以跟多个值)
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_FUZZY = "common.help.third.search.rules.expression.fuzzy";

    // 字段：属性：字段， “：”后面只能跟一个字段
    String COMMON_HELP_LITE_SEARCH_RULES_EXPRESSION_FIELD = "common.help.third.search.rules.expression.field";

    // 匹配的文档
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH = "common.help.third.search.rules.match";

    /**
     * 精确的表达式匹配文档
     */
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_PRECISE = "common.help.third.search.rules.match.precise";

    /**
     * 布尔的表达式模拟匹配文档
     */
    // 名称：，哪包括这样的词
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_BOOLEAN_ONE =
            "common.help.third.search.rules.match.boolean.one";

    /*
     * 名称：防
     */
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_BOOLEAN_TWO =
            "common.help.third.search.rules.match.boolean.two";

    /*
     * 布尔查询中，用户只需使用NOT运算符。
     */
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_BOOLEAN_THREE =
            "common.help.third.search.rules.match.boolean.three";

    /**
     * 通配符的表达式模拟匹配文档
     */
    // 文件名：华为取向 | 内容：技术
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_WILDCARD_ONE =
            "common.help.third.search.rules.match.wildcard.one";

    // 文件名：华为OR * .doc
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_WILDCARD_TWO =
            "common.help.third.search.rules.match.wildcard.two";

    // 模糊表达式模拟匹配文档
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_FUZZY = "common.help.third.search.rules.match.fuzzy";

    // 通配符表达式模拟匹配文档
    String COMMON_HELP_LITE_SEARCH_RULES_MATCH_FIELD = "common.help.third.search.rules.match.field";

    /**
     * 对应多个表达式语法
     */
    // 语法
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS = "common.help.third.search.rules.eggs";

    /**
     * 精确表达式，标识场景取值
     */
    // ：更专注于“一致的均匀编码”或
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_PRECISE_ONE =
            "common.help.third.search.rules.eggs.precise.one";

    /**
     * 精确表达式，不标识场景取值
     */
    // “一致一致” 取否定
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_PRECISE_TWO =
            "common.help.third.search.rules.eggs.precise.two";

    /**
     * 布尔表达式
     */
    // “一致的编码”或“技术”取决于否定
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_BOOLEAN_ONE =
            "common.help.third.search.rules.eggs.boolean.one";

    /*
     * 结果 is(file: (接入OR技术)高级搜索)
     */
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_BOOLEAN_TWO =
            "common.help.third.search.rules.eggs.boolean.two";

    /*
     * 结果 is(file: (接入OR技术)+高级搜索)
     */
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_BOOLEAN_THREE =
            "common.help.third.search.rules.eggs.boolean.three";

    /*
     * 结果是(文档:(接入技术)-高级搜索)
     */
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_BOOLEAN_FOUR =
            "common.help.third.search.rules.eggs.boolean.four";

    // “一致编码或技术”带有高级搜索
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_BOOLEAN_FIVE =
            "common.help.third.search.rules.eggs.boolean.five";

    // “一致的编码和技术”不带有高级搜索
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_BOOLEAN_SIX =
            "common.help.third.search.rules.eggs.boolean.six";

    /**
     * 通配符表达式
     */
    // “接入+？主”，？表示一个字符。“一致+ hu *”，包括一致
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_WILDCARD_ONE =
            "common.help.third.search.rules.eggs.wildcard.one";

    // “*技术*”，*表示零个或多个字符
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_WILDCARD_TWO =
            "common.help.third.search.rules.eggs.wildcard.two";

    // 平和或者技术
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_FIELD = "common.help.third.search.rules.eggs.field";

    // 通配符表达式和模糊(解决落点在品牌上面，可选关键字，先过滤，冒号后面可以跟多个值)
    String COMMON_HELP_LITE_SEARCH_RULES_EGGS_FUZZY = "common.help.third.search.rules.eggs.fuzzy";

    // 文档
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT = "common.help.third.search.rules.document";

    /**
     * 精确的表达式格式说明
     */
    // 命令包括一致的编码 结果是 一致的编码
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_PRECISE_ONE =
            "common.help.third.search.rules.document.precise.one";

    // -采购：企业
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_PRECISE_TWO =
            "common.help.third.search.rules.document.precise.two";

    /**
     * 布尔的表达式格式说明,can using Boolean expression quotes quotation mark
     */
    // 结果是具有至少一个文档“一致的编码”
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_BOOLEAN_ONE =
            "common.help.third.search.rules.document.boolean.one";

    // 带有关键字一致的结果+编码
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_BOOLEAN_TWO =
            "common.help.third.search.rules.document.boolean.two";

    // -不带有东侧的结果，关键字
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_BOOLEAN_THREE =
            "common.help.third.search.rules.document.boolean.three";

    // 「一个* .doc “ 和边*是附加关键字
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_WILDCARD_ONE =
            "common.help.third.search.rules.document.wildcard.one";

    // 「* “种子” .doc“ 和边*是附加关键字
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_WILDCARD_TWO =
            "common.help.third.search.rules.document.wildcard.two";

    // 文档：属性：。拾取文档属性查询
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_FUZZY =
            "common.help.third.search.rules.document.fuzzy";

    // 字段格式说明
    String COMMON_HELP_LITE_SEARCH_RULES_DOCUMENT_FIELD =
            "common.help.third.search.rules.document.field";
    // 悬浮框鼠标名词解释：精确
    String COMMON_HELP_LITE_SEARCH_HOVER_EXPLAIN_NOUN = "common.help.third.search.hover.explain.noun";

    // 悬浮框鼠标默认关键字
    String COMMON_HELP_LITE_SEARCH_HOVER_EXPLAIN_DEFAULT_FIELD =
            "common.help.third.search.hover.explain.default.field";
    /*
     * 悬浮框鼠标默认关键字解释
     */
    String COMMON_HELP_LITE_SEARCH_HOVER_EXPLAIN_DEFAULT_FIELD_CONTENT =
            "common.help.third.search.hover.explain.default.field.content";

    // 悬浮框鼠标文件库关键字
    String COMMON_HELP_LITE_SEARCH_HOVER_EXPLAIN_LIBRARY_FIELD =
            "common.help.third.search.hover.explain.library.field";
    /*
     * 悬浮框鼠标文件库关键字解释
     */
    String COMMON_HELP_LITE_SEARCH_HOVER_EXPLAIN_LIBRARY_FIELD_CONTENT =
            "common.help.third.search.hover.explain.library.field.content";
    // 一级标题：产品介绍
    String COMMON_HELP_FIRST_INTRODUCTION = "common.help.first.Introduction";
    // 产品介绍描述
    String COMMON_HELP_FIRST_INTRODUCTION_DESCRIBE = "common.help.first.Introduction.describe";
    // 线上支持
    String COMMON_HELP_FIRST_INTRODUCTION_ONLINE = "common.help.first.Introduction.online";
    // 客户端软件
    String COMMON_HELP_FIRST_INTRODUCTION_CLIENT = "common.help.first.Introduction.client";
    // 支持场景：
    String COMMON_HELP_FIRST_SUPPORT = "common.help.first.support";
    // 支持能力：
    String COMMON_HELP_FIRST_SUPPORT_CAPACITY = "common.help.first.support.capacity";
    // 介绍
    String COMMON_HELP_FIRST_SUPPORT_INTRODUCTION = "common.help.first.support.Introduction";
    // 文档
    String COMMON_HELP_FIRST_SUPPORT_DOCUMENT = "common.help.first.support.document";
    // 类型：ICS/HDX
    String COMMON_HELP_FIRST_SUPPORT_TYPE = "common.help.first.support.type";
    // 点击叉叉描述：
    /*
     * 点击文件库右侧的删除图标，文件库会被删除； 第二个贴子：种子
     */
    String COMMON_HELP_FIRST_SUPPORT_DESCRIBE = "common.help.first.support.describe";
    // 介绍
    String COMMON_HELP_FIRST_SUPPORT_DELETE = "common.help.first.support.delete";
    // 删除描述
    /*
     * 启动ICSLite并初始化，如果用户更改了页面，则系统将指示用户是否取消更改。 第三条贴子：接入
     */
    String COMMON_HELP_FIRST_SUPPORT_CLICK_DELETE = "common.help.first.support.click.delete";
    // hwics文档
    String COMMON_HELP_FIRST_SUPPORT_HWICS = "common.help.first.support.hwics";

    /**
     * Help text on what the hwics document type supports. Its value keeps the hwics segment from
     * the name, unlike the upgrade key on the next field.
     */
    String COMMON_HELP_FIRST_SUPPORT_HWICS_SUPPORT = "common.help.first.support.hwics.support";

    /**
     * Heading for the upgrade topic. The value is common.help.first.support.upgrade, with no hwics
     * segment, although the constant name has one, so look this key up by its value rather than by
     * the name.
     */
    String COMMON_HELP_FIRST_SUPPORT_HWICS_SUPPORT_UPGRADE = "common.help.first.support.upgrade";

    /**
     * Instruction text for the upgrade topic. The name drops FIRST_SUPPORT but the value keeps
     * common.help.first.support, with instruction inserted before the topic word; the heading and
     * instruction pairs that follow are built the same way.
     */
    String COMMON_HELP_HWICS_SUPPORT_INSTRUCTION_UPGRADING = "common.help.first.support.instruction.upgrading";

    /**
     * Heading for the installing topic. Its instruction key on the next field has the same tail
     * with .instruction. inserted, e.g. support.installing becomes support.instruction.installing.
     */
    String COMMON_HELP_SUPPORT_INSTALLING = "common.help.first.support.installing";

    /**
     * Instruction text paired with the installing heading above; both keys start with
     * common.help.first.support even though the constant names start only with
     * COMMON_HELP_SUPPORT.
     */
    String COMMON_HELP_SUPPORT_INSTRUCTION_INSTALLING = "common.help.first.support.instruction.installing";

    /**
     * Heading for the historical-library topic, the third heading and instruction pair in this
     * run; its instruction key is declared directly below.
     */
    String COMMON_HELP_SUPPORT_HISTORICAL_LIBRARY = "common.help.first.support.historical.library";

    /**
     * Instruction text for the historical-library topic; the value is the heading key with
     * .instruction. inserted before historical.library.
     */
    String COMMON_HELP_SUPPORT_INSTRUCTION_HISTORICAL_LIBRARY = "common.help.first.support.instruction.historical.library";

    /**
     * Heading for the start-at-power-on topic. The key contains a hyphen, power-on, while the
     * constant name uses an underscore, since a Java identifier cannot contain a hyphen but the
     * key string can.
     */
    String COMMON_HELP_SUPPORT_STARTUP_POWER_ON = "common.help.first.support.startup.power-on";

    /**
     * Instruction text for the power-on topic, keeping the same hyphenated tail as its heading so
     * the two keys differ only by the .instruction. segment.
     */
    String COMMON_HELP_SUPPORT_INSTRUCTION_STARTUP_POWER_ON = "common.help.first.support.instruction.startup.power-on";

    /**
     * Heading for the double-click-a-library topic; like power-on, the key keeps a hyphen that the
     * constant name turns into underscores.
     */
    String COMMON_HELP_SUPPORT_DOUBLE_CLICK_LIBRARY = "common.help.first.support.double-click.library";
    /**
     * Instruction text for the double-click topic, declared with no blank line after its heading;
     * the value follows the same .instruction. pattern as the pairs above.
     */
    String COMMON_HELP_SUPPORT_INSTRUCTION_DOUBLE_CLICK_LIBRARY = "common.help.first.support.instruction.double-click.library";
    // hdx文档
    String COMMON_HELP_FIRST_SUPPORT_HDX = "common.help.first.support.hdx";
    // hdx文档支持的搜索方式
    String COMMON_HELP_FIRST_SUPPORT_HDX_SEARCH = "common.help.first.support.hdx.search";

    /**
     * Heading for the login feature in the help page's support list. It pairs with the describ key
     * below, the same heading and description pattern used by onlinesearch, autoupgrade and
     * cmsverify.
     */
    String COMMON_HELP_FIRST_SUPPORT_LOGIN = "common.help.first.support.login";

    /**
     * Description of the login feature. Both the name and the value end in describ, so a search
     * for describe will not find it.
     */
    String COMMON_HELP_FIRST_SUPPORT_LOGIN_DESCRIB = "common.help.first.support.login.describ";

    /**
     * Heading for the online search feature; its description key on the next field appends
     * .describ to this value.
     */
    String COMMON_HELP_FIRST_SUPPORT_ONLINESEARCH = "common.help.first.support.onlinesearch";

    /**
     * Description of online search; the value is the heading key plus .describ, matching the login
     * pair above.
     */
    String COMMON_HELP_FIRST_SUPPORT_ONLINESEARCH_DESCRIB = "common.help.first.support.onlinesearch.describ";

    /**
     * Heading for automatic document upgrade. The declaration spans two lines, which changes
     * nothing about the value.
     */
    String COMMON_HELP_FIRST_SUPPORT_DOCUMENT_AUTOUPGRADE =
            "common.help.first.support.document.autoupgrade";

    /**
     * Description of automatic document upgrade; the value is the heading key with .describ
     * appended, also split over two lines.
     */
    String COMMON_HELP_FIRST_SUPPORT_DOCUMENT_AUTOUPGRADE_DESCRIB =
            "common.help.first.support.document.autoupgrade.describ";

    /**
     * Heading for the cmsverify feature, the last heading and describ pair in this run of
     * help-page support features.
     */
    String COMMON_HELP_FIRST_SUPPORT_CMSVERIFY = "common.help.first.support.cmsverify";

    /**
     * Description of the cmsverify feature; the value is common.help.first.support.cmsverify with
     * .describ appended.
     */
    String COMMON_HELP_FIRST_SUPPORT_CMSVERIFY_DESCRIB = "common.help.first.support.cmsverify.describ";
    // 运行环境标签：
    String COMMON_HELP_FIRST_ENV = "common.help.first.env";
    // 项目：
    String COMMON_HELP_FIRST_ENV_PROJECT = "common.help.first.env.project";
    // 描述：
    String COMMON_HELP_FIRST_ENV_DESCRIBE = "common.help.first.env.describe";
    // 操作系统：
    String COMMON_HELP_FIRST_ENV_OS = "common.help.first.env.os";
    // 操作系统-硬件设置：
    String COMMON_HELP_FIRST_OS_HARDWARE_SETTINGS =
            "common.help.first.os.env.hardware.settings";
    // 操作系统：
    String COMMON_HELP_FIRST_ENV_OS_SUPPORT = "common.help.first.env.os.support";
    // Windows 7（64 位）
    String COMMON_HELP_FIRST_ENV_OS_SUPPORT_WIN7 = "common.help.first.env.os.support.win7";
    // Windows 10 Pro 或更高级版本
    String COMMON_HELP_FIRST_ENV_OS_SUPPORT_WIN10 = "common.help.first.env.os.support.win10";

    /**
     * Windows 11 entry in the supported operating system list, declared between the Windows 10 and
     * Windows Server 2012 keys and following their common.help.first.env.os.support prefix.
     */
    String COMMON_HELP_FIRST_ENV_OS_SUPPORT_WIN11 = "common.help.first.env.os.support.win11";
    // Windows Server 2012
    String COMMON_HELP_FIRST_ENV_OS_SUPPORT_WIN_SERVER2012 =
            "common.help.first.env.os.support.win.server2012";
    // 运行环境：
    String COMMON_HELP_FIRST_ENV_SUPPORT_CONFIGURATION =
            "common.help.first.env.support.configuration";
    // CPU
    String COMMON_HELP_FIRST_ENV_SUPPORT_CPU_INFO = "common.help.first.env.support.cpu.info";
    // 内存
    String COMMON_HELP_FIRST_ENV_SUPPORT_MEMORY_INFO = "common.help.first.env.support.memory.info";
    // 硬盘
    String COMMON_HELP_FIRST_ENV_SUPPORT_HARD_DISK_INFO =
            "common.help.first.env.support.hard.disk.info";
    // 其他：
    String COMMON_HELP_FIRST_ENV_OTHERS = "common.help.first.env.others";
    // 网络代理，其他确保建议文件不要损坏。
    String COMMON_HELP_FIRST_ENV_OTHERS_INFO = "common.help.first.env.others.info";
    // 线上支持标题：
    String COMMON_HELP_FIRST_ONLINE_TITLE = "common.help.first.online.title";
    // 一CSS和AP服务器需要通信。
    String COMMON_HELP_FIRST_ONLINE_ONE = "common.help.first.online.one";
    // 二、帮助AP提高数据库性能的服务器
    String COMMON_HELP_FIRST_ONLINE_TWO = "common.help.first.online.two";
    // 如果您需要通过代理连接服务器，请提供代理信息。
    String COMMON_HELP_FIRST_ONLINE_THREE = "common.help.first.online.three";
    // 标准数据库MSSQL 12.1：管理和AP之间的WAN
    String COMMON_HELP_FIRST_DATABASE_TITLE = "common.help.first.database.title";
    // 如果数据库部署在远程，请配置IP为NAT IP。
    String COMMON_HELP_FIRST_DATABASE_DESCRIBE = "common.help.first.database.describe";
    // 默认端口:
    String COMMON_HELP_FIRST_DEFAULTPORT_TITLE = "common.help.first.defaultport.title";
    // 服务器H8080、CMS S8080、外部授权5080。
    String COMMON_HELP_FIRST_DEFAULTPORT_DESCRIBE = "common.help.first.defaultport.describe";
    // 浏览器标签
    String COMMON_HELP_FIRST_ENV_BROWSER = "common.help.first.env.browser";
    // 浏览器：
    String COMMON_HELP_FIRST_ENV_BROWSER_SUPPORT = "common.help.first.env.browser.support";
    // Microsoft Internet Explorer 11
    String COMMON_HELP_FIRST_ENV_BROWSER_SUPPORT_MICROSOFT =
            "common.help.first.env.browser.support.microsoft";
    // Mozilla Firefox v40.0或更高版本
    String COMMON_HELP_FIRST_ENV_BROWSER_SUPPORT_FIREFOX =
            "common.help.first.env.browser.support.firefox";
    // Google Chrome v45.0或更高版本
    String COMMON_HELP_FIRST_ENV_BROWSER_SUPPORT_GOOGLE =
            "common.help.first.env.browser.support.google";

    /**
     * 安装
     */
    String COMMON_HELP_FIRST_INSTALL = "common.help.first.install";

    /**
     * 常见问题
     */
    String COMMON_HELP_LITE_FAQ = "common.help.lite.faq";
    // 如何卸载华为智能客户支持ICS Lite？
    String COMMON_HELP_SECOND_SOFTWARE_UNINSTALL = "common.help.second.software.uninstall";

    /**
     * Software resource text placed between the uninstall question and its answer. Its key starts
     * with common.help.use, not common.help.second like its neighbours, so it is not found by that
     * FAQ section's prefix.
     */
    String COMMON_HELP_USE_SOFTWARE_RESOURCE = "common.help.use.software.resource";
    // 1、按win + R或点击开始=》运行；当键入对话框中控制并单击ok。
    // 2、当控制面板打开后，选择程序和功能并点击下一个文件->卸载程序，当程序和文件打开时，选择华为智能客户支持ICS Lite并点击卸载/更改，点击ok确定要从电脑中删除程序。
    String COMMON_HELP_SECOND_SOFTWARE_UNINSTALL_INFO = "common.help.second.software.uninstall.info";
    // 问题：
    String COMMON_HELP_SECOND_SOFTWARE = "common.help.second.software";
    // 如何在华为智能客户支持ICS Lite中使用快捷键？
    String COMMON_HELP_SECOND_SOFTWARE_DESCRIBE_ONE =
            "common.help.second.software.describe.one";
    // 1、启动搜索框：Ctrl+Alt+S
    String COMMON_HELP_SECOND_SOFTWARE_DESCRIBE_TWO =
            "common.help.second.software.describe.two";
    // 2、开启ICS Lite主界面：Ctrl+Alt+L
    String COMMON_HELP_SECOND_SOFTWARE_DESCRIBE_THREE =
            "common.help.second.software.describe.three";
    // 2B：
    String COMMON_HELP_SECOND_LIB = "common.help.second.lib";
    // 华为智能客户支持ICS Lite上是否支持两个hdx文档？
    String COMMON_HELP_SECOND_LIB_HDX = "common.help.second.lib.libHdxDescribe";

    /**
     * FAQ answer about hwics libraries. Its sibling COMMON_HELP_SECOND_LIB_HDX ends in
     * libHdxDescribe rather than hdx, so the two keys do not share a pattern and neither can be
     * built from the other.
     */
    String COMMON_HELP_SECOND_LIB_HWICS = "common.help.second.lib.hwics";
    // 如何在华为智能客户支持ICS Lite上添加新文档？
    String COMMON_HELP_SECOND_ADDLIB = "common.help.second.addlib";

    /**
     * Answer to the question of how to add a new document library; the value is the question key
     * common.help.second.addlib with .describe appended.
     */
    String COMMON_HELP_SECOND_ADDLIB_DESCRIBE = "common.help.second.addlib.describe";
    // 问题：
    String COMMON_HELP_SECOND_DIFF = "common.help.second.diff";
    // 华为智能客户支持ICS Lite、华为智能客户支持ICS与热点Windows客户支持服务器2013有什么区别？
    String COMMON_HELP_SECOND_DIFF_MAIN = "common.help.second.diff.main";

    /**
     * hwics part of the comparison answer; this key and the four after it all extend
     * common.help.second.diff.main with one more segment.
     */
    String COMMON_HELP_SECOND_DIFF_MAIN_HWICS = "common.help.second.diff.main.hwics";

    /**
     * hdx part of the same comparison answer, under the common.help.second.diff.main prefix like
     * the hwics key above.
     */
    String COMMON_HELP_SECOND_DIFF_MAIN_HDX = "common.help.second.diff.main.hdx";

    /**
     * Document part of the comparison answer, the third of five keys under
     * common.help.second.diff.main.
     */
    String COMMON_HELP_SECOND_DIFF_MAIN_DOCUMENT = "common.help.second.diff.main.document";

    /**
     * Enterprise part of the comparison answer; its value ends in main.more.enterprise, one
     * segment deeper than the hwics, hdx and document keys.
     */
    String COMMON_HELP_SECOND_DIFF_MAIN_MORE_ENTERPRISE = "common.help.second.diff.main.more.enterprise";

    /**
     * Carrier counterpart of the enterprise key. The constant name drops MAIN, but the value keeps
     * it as common.help.second.diff.main.more.carrier.
     */
    String COMMON_HELP_SECOND_DIFF_MORE_CARRIER = "common.help.second.diff.main.more.carrier";

    /**
     * Software download guide text. Its key sits under common.help.download, outside the
     * common.help.second FAQ prefix of the surrounding fields.
     */
    String COMMON_HELP_DOWNLOAD_SOFTWARE_GUIDE = "common.help.download.software.guide";

    // 支持的源文档格式是什么，在华为智能客户支持ICS Lite中可以显示哪些格式？
    String COMMON_HELP_SECOND_DIFF_DOC_PROJECT = "common.help.second.diff.doc.project";
    // hwics文档支持的格式：
    String COMMON_HELP_SECOND_DIFF_DOC_HWICS = "common.help.second.diff.doc.hwics";
    // hdx文档支持的格式：
    String COMMON_HELP_SECOND_DIFF_DOC_HDX = "common.help.second.diff.doc.hdx";
    // 支持的后缀：
    String COMMON_HELP_SECOND_DIFF_DOC_SUFFIX = "common.help.second.diff.doc.suffix";
    // 包含word 2003、Word 2007、Excel 2003、Excel 2007、PPT 2003、PPT 2007、PDF和TXT文档。
    String COMMON_HELP_SECOND_DIFF_DOC_SUFFIX_HWICS = "common.help.second.diff.doc.suffix.hwics";
    // 包含Word 2003、Word 2007、Excel 2003、Excel 2007、PPT 2003、PPT 2007、PDF和TXT文档。
    String COMMON_HELP_SECOND_DIFF_DOC_SUFFIX_HDX = "common.help.second.diff.doc.suffix.hdx";
    // ICS Lite目前可以显示的图片格式
    String COMMON_HELP_SECOND_DIFF_DOC_PIC = "common.help.second.diff.doc.pic";
    /*
     * JPEG, JPG, TIFF, GIF, PNG, BMP和CR2
     */
    String COMMON_HELP_SECOND_DIFF_DOC_PAGE = "common.help.second.diff.doc.page";
    // 每页文档内容可在24周内回应。
    String COMMON_HELP_SECOND_DIFF_DOC_QUERY = "common.help.second.diff.doc.query";
    // PPT内容;
    String COMMON_HELP_SECOND_DIFF_DOC_QUERY_CONGENERICAL =
            "common.help.second.diff.doc.query.congenerical";
    // ICS Lite支持的操作系统是什么版本?
    String COMMON_HELP_SECOND_DIFF_DOC_SUPPORT = "common.help.second.diff.doc.support";
    // 当前可在以下版本的Microsoft操作系统运行Lite：
    String COMMON_HELP_SECOND_DIFF_DOC_UNSUPPORT = "common.help.second.diff.doc.unsupport";
    // Microsoft Windows 7 SP1（64位）
    String COMMON_HELP_SECOND_DIFF_DOC_UNSUPPORT_CURRENT =
            "common.help.second.diff.doc.unsupport.current";
    // Microsoft Windows 10
    String COMMON_HELP_SECOND_DIFF_DOC_UNSUPPORT_DISCRIBE =
            "common.help.second.diff.doc.unsupport.discribe";

    /**
     * Navigation text for the help page, under the short prefix common.help with no first or
     * second section segment.
     */
    String COMMON_HELP_NAVI = "common.help.navi";

    /**
     * Label for the hwics document type. It pairs with COMMON_HELP_HDX_TYPE below; the two keys
     * differ only in hwics versus hdx.
     */
    String COMMON_HELP_HWICS_TYPE = "common.help.hwics.type";

    /**
     * Label for the hdx document type, the second of the two type keys directly under common.help.
     */
    String COMMON_HELP_HDX_TYPE = "common.help.hdx.type";
    // 华为智能客户支持ICS Lite是如何工作的，我如何使用它来找到我正在寻找的帮助？
    String COMMON_HELP_USAGE_ONE = "common.help.usage.one";
    // 只需在Lite搜索框中键入描述您正在尝试操作的文本，然后单击搜索。一鳞半爪的海洋可以保证您的信息，请尽量使用终端信息说的一鳞半爪。一几鳞半爪，您可以跳转到文件链接细节页面的帮助下对此事有更多的一几鳞半爪事。
    String COMMON_HELP_USAGE_TWO = "common.help.usage.two";

    /**
     * Third usage text. COMMON_HELP_USAGE_FOUR is declared much later in this interface, so the
     * numbering in the names does not follow declaration order.
     */
    String COMMON_HELP_USAGE_THREE = "common.help.usage.three";
    // s1 B：
    String COMMON_HELP_INSTRUCTION_SECTION_TWO = "common.help.instruction.section.two";

    /**
     * 升级重启描述
     */
    String UPGRADE_RESTART_DESCRIPTION = "upgrade.restart.description";

    /**
     * 升级重启描述
     */
    String UPGRADE_RESTART_NO = "upgrade.restart.no";

    /**
     * 升级重启描述
     */
    String UPGRADE_RESTART_YES = "upgrade.restart.yes";

    /*
     * 证书吊销列表
     */
    String COMMON_CRL_TITLE = "common.crl.title";

    /*
     * 最后更新日期
     */
    String COMMON_CRL_UPDATE_DATE = "common.crl.update.date";

    /**
     * 自动升级
     */
    String COMMON_CRL_AUTO_UPDATE_TITLE = "common.crl.auto.update.title";

    /**
     * 手动升级
     */
    String COMMON_CRL_MANUAL_UPDATE_TITLE = "common.crl.manual.update.title";

    /**
     * 手动升级描述
     */
    String COMMON_CRL_MANUAL_UPDATE_DESCRIBE = "common.crl.manual.update.describe";

    /**
     * 初始化页面，基础版和高级版
     */
    String BASIC_LITE_SETTINGS_TITLE = "basic.lite.settings.title";

    // 请选择要使用的icslite版本 !
    String BASIC_LITE_SETTINGS_SELECTED = "basic.lite.settings.selected";

    // 提示(华为智能客户支持ICS Lite )
    String BASIC_LITE_SETTINGS_TIPS_TITLE = "basic.lite.settings.tips.title";

    // 请先选择禁用自启动后再退出该对话框。在禁用自启动后，华为智能客户支持ICS Lite不会自动运行。
    String BASIC_LITE_SETTINGS_TIPS_DESCRIBE = "basic.lite.settings.tips.describe";

    /**
     * 数据库连接错误提醒框
     */
    // 数据库连接不可用
    String DB_CONNECT_ERROR_TITLE = "db.connect.error.title";

    // 您的数据库连接可能不可用或丢失了客户支持的会话。请检查网络连接，如果仍有问题，请与管理员联系。
    String DB_CONNECT_ERROR_CONTENT_DES = "db.connect.error.content.des";

    /**
     * Label for the button that tries to correct a database connection error in the dialog whose
     * title and content keys are above.
     */
    String DB_CONNECT_ERROR_RECTIFY_BUTTON = "db.connect.error.rectify.button";

    /**
     * Cancel button of the database connection error dialog. Both the name and the value are
     * spelled botton, so the key must be looked up with that spelling.
     */
    String DB_CONNECT_ERROR_CANCEL_BOTTON = "db.connect.error.cancel.botton";

    /**
     * 自启动和自动登录设置
     */
    String BASIC_LITE_SETTINGS_ALLOWED_AUTO_RUN = "basic.lite.settings.allowed.auto.run";

    /**
     * Option to allow auto-login on the basic setup page. It shares the
     * basic.lite.settings.allowed prefix with the auto-run key above it.
     */
    String BASIC_LITE_SETTINGS_ALLOWED_AUTO_LOGIN = "basic.lite.settings.allowed.auto.login";

    /**
     * Auto-run label under common.settings. It is a different key from
     * BASIC_LITE_SETTINGS_ALLOWED_AUTO_RUN, so the settings page and the setup page can show
     * different text for the same option.
     */
    String COMMON_SETTINGS_AUTO_RUN = "common.settings.auto.run";

    /**
     * Error text shown when opening an ICS item by double-click fails. This and the next four
     * fields share the double.click.open prefix.
     */
    String DOUBLE_CLICK_OPEN_ICS_ERROR = "double.click.open.ics.error";

    /**
     * Error text for a patch package that cannot be opened by double-click, one of the four error
     * keys under double.click.open.
     */
    String DOUBLE_CLICK_OPEN_PATCH_PACKAGE_ERROR = "double.click.open.patch.package.error";
    /**
     * Error text for a hedex item that cannot be opened by double-click; the key spells hedex as
     * its constant name does.
     */
    String DOUBLE_CLICK_OPEN_HEDEX_ERROR = "double.click.open.hedex.error";
    /**
     * Error text for a path that cannot be opened by double-click, the last of the four error keys
     * in this group.
     */
    String DOUBLE_CLICK_OPEN_PATH_ERROR = "double.click.open.path.error";
    /**
     * Button label for the double-click error messages above; it ends in button.val, not an error
     * name, so it is shared by those messages rather than tied to one.
     */
    String DOUBLE_CLICK_OPEN_BUTTON_VAL = "double.click.open.button.val";

    /**
     *服务器域名
     */
    String COMMON_PREFERENCE_SETTINGS_SERVER_DOMAIN_TITLE = "common.settings.server.domain.title";

    /**
     * 下载方式设置
     */
    String COMMON_PREFERENCE_SETTINGS_SOFTWARE_DOWNLOAD_SETTING = "common.settings.software.download.setting";

    /**
     * 业务场景
     */
    String COMMON_PREFERENCE_SETTINGS_SERVICE_SCENARIOS = "common.settings.software.download.service.scenarios";

    /**
     * 服务器域名/下载方式设置
     */
    String COMMON_PREFERENCE_SETTINGS_SERVER_DOMAIN = "common.settings.server.domain";

    /**
     * 自动登录弹窗框
     */
    String AUTO_LOGIN_DIALOG_TITLE = "authorization.auto.login.dialog.title";

    // 华为智能客户支持ICS Lite即将在启动时自动登录到华为支持网关系统，是否同意设置华为智能客户支持ICS Lite自动登录？
    String AUTO_LOGIN_DIALOG_CONTENT_DES = "authorization.auto.login.dialog.content.des";

    // 同意
    String AUTO_LOGIN_DIALOG_YES_BUTTON = "authorization.auto.login.dialog.yes.button";
    // 否
    String AUTO_LOGIN_DIALOG_NO_BUTTON = "authorization.auto.login.dialog.no.button";
    // 记住我的选择，有新版本需要下载时不再提醒。
    String AUTO_LOGIN_DIALOG_NO_REMIND_CHECKBOX = "authorization.auto.login.dialog.no.remind.checkbox";

    /**
     * 如何使用
     */
    String COMMON_HELP_USAGE_FOUR = "common.help.usage.four";

    /**
     * 权限提示窗口
     */
    //您暂无权限，请联系华为客户经理邮件申请使用权限。
    String PERMISSION_REMINDER_DIALOG_TITLE = "permission.reminder.dialog.title";

    /**
     * User content text of the permission reminder dialog, declared between the dialog title and
     * the common-user content and sharing their permission.reminder.dialog prefix.
     */
    String PERMISSION_REMINDER_DIALOG_USER_CONTENT = "permission.reminder.dialog.user.content";

    //您的公司网络不能直连售后网站，我们不支持使用华为智能客户支持ICS Lite来访问和下载文档。
    String PERMISSION_REMINDER_DIALOG_COMMON_USER_CONTENT = "permission.reminder.dialog.common.user.content";

    //您的公司为设备合作公司，如需使用华为智能客户支持ICS Lite访问文档，建议申请账号下载使用JDTool小工具。
    String PERMISSION_REMINDER_DIALOG_EQUIPMENT_USER_NAME = "permission.reminder.dialog.equipment.user.name";

    //您的公司为渠道合作公司，建议使用华为智能客户支持ICS Lite获取文档。
    //获取授权请按照如下操作步骤：
    //1、发邮件申请，输入收件人收件邮箱。
    //2、并提供个人公司邮箱、手机和（或）IP。
    String PERMISSION_REMINDER_DIALOG_PARTNER_USER_NAME = "permission.reminder.dialog.partner.user.name";

    //发邮件
    String PERMISSION_REMINDER_DIALOG_BUTTON_EXTENSION_DESC = "permission.reminder.dialog.button.extension.desc";

    //不再提示
    String PERMISSION_REMINDER_DIALOG_BUTTON_NOT_REMIND_DESC = "permission.reminder.dialog.button.not.remind.desc";

    //反馈
    String PERMISSION_REMINDER_DIALOG_BUTTON_FEEDBACK_DESC = "permission.reminder.dialog.button.feedback.desc";

    /**
     * 邮件发送成功弹窗
     */
    //我要使用
    String PERMISSION_EMAIL_SUCCESS_DIALOG_CONFIRM_BUTTON_DESC = "permission.email.success.dialog.confirm.button.desc";

    //发送成功
    String PERMISSION_EMAIL_SUCCESS_DIALOG_CONTENT = "permission.email.success.dialog.content";

    /**
     * 运营商用户升级提示弹窗
     */
    //新版本提示
    String CARRIER_COMMON_USER_UPGRADE_DIALOG_CONTENT = "carrier.common.user.upgrade.dialog.content";

    //去升级
    String CARRIER_COMMON_USER_UPGRADE_DIALOG_BUTTON_UPGRADE = "carrier.common.user.upgrade.dialog.button.upgrade";

    //不再提示
    String CARRIER_COMMON_USER_UPGRADE_DIALOG_BUTTON_NEVER_PROMPT = "carrier.common.user.upgrade.dialog.button.never.prompt";

    /**
     * 收藏夹
     */
    String COMMON_HELP_FIRST_SUPPORT_FAVORITE = "common.help.first.support.favorite";
    /**
     * Description for the favorites feature; as with the comment, advanced search, print, save and
     * virtual folder pairs that follow, the value is the feature key plus .describe.
     */
    String COMMON_HELP_FIRST_SUPPORT_FAVORITE_DESCRIBE = "common.help.first.support.favorite.describe";

    /**
     * 评论
     */
    String COMMON_HELP_FIRST_SUPPORT_COMMENT = "common.help.first.support.comment";
    /**
     * Description for the comment feature, formed as common.help.first.support.comment plus
     * .describe.
     */
    String COMMON_HELP_FIRST_SUPPORT_COMMENT_DESCRIBE = "common.help.first.support.comment.describe";

    /**
     * 高级搜索
     */
    String COMMON_HELP_FIRST_SUPPORT_ADVANCED_SEARCH = "common.help.first.support.advanced.search";
    /**
     * Description for advanced search, formed as common.help.first.support.advanced.search plus
     * .describe.
     */
    String COMMON_HELP_FIRST_SUPPORT_ADVANCED_SEARCH_DESCRIBE = "common.help.first.support.advanced.search.describe";

    /**
     * 打印
     */
    String COMMON_HELP_FIRST_SUPPORT_PRINT_PAGE = "common.help.first.support.print.page";
    /**
     * Description for printing a page, formed as common.help.first.support.print.page plus
     * .describe.
     */
    String COMMON_HELP_FIRST_SUPPORT_PRINT_PAGE_DESCRIBE = "common.help.first.support.print.page.describe";

    /**
     * 保存
     */
    String COMMON_HELP_FIRST_SUPPORT_SAVE_PAGE = "common.help.first.support.save.page";
    /**
     * Description for saving a page, formed as common.help.first.support.save.page plus .describe.
     */
    String COMMON_HELP_FIRST_SUPPORT_SAVE_PAGE_DESCRIBE = "common.help.first.support.save.page.describe";


    /**
     * 虚拟文件夹
     */
    String COMMON_HELP_FIRST_SUPPORT_VIR_FOLDER = "common.help.first.support.vir.folder";
    /**
     * Description for the virtual folder feature; the key uses vir.folder as the constant name
     * does, plus .describe.
     */
    String COMMON_HELP_FIRST_SUPPORT_VIR_FOLDER_DESCRIBE = "common.help.first.support.vir.folder.describe";

    /**
     * 用户权限列表
     */
    String COMMON_HOUP_ENTERPRISE_BUSINESS = "common.houp.enterprise.business";
    /**
     * Carrier entry of the user permission list; it pairs with the enterprise key above and both
     * keep houp as written in their names.
     */
    String COMMON_HOUP_CARRIER_BUSINESS = "common.houp.carrier.business";

    /**
     * 首页启用与禁用
     */
    String HOME_PAGE_SETTING_TITLE = "common.home.page.title";
    /**
     * Description for the home page enable or disable setting, paired with
     * HOME_PAGE_SETTING_TITLE; both keys sit under common.home.page.
     */
    String HOME_PAGE_SETTING_DESCRIBE = "common.home.page.describe";
    /**
     * A separate title key for the home page, common.home.page.first.title, distinct from
     * HOME_PAGE_SETTING_TITLE even though both names end in SETTING_TITLE.
     */
    String FIRST_HOME_PAGE_SETTING_TITLE = "common.home.page.first.title";

    /**
     * Certificate key under the common.home.page prefix. CERT_ISSUE maps to cert.issue and
     * ISSUE_CERT on the next field maps to issue.cert, so the two are easy to swap by mistake.
     */
    String CERT_ISSUE = "common.home.page.cert.issue";
    /**
     * The reverse-order twin of CERT_ISSUE; its value ends issue.cert, so the word order in the
     * name matches the word order in the key.
     */
    String ISSUE_CERT = "common.home.page.issue.cert";
    /**
     * Certificate information key, the third certificate entry under common.home.page rather than
     * under a certificate-specific prefix.
     */
    String CERTIFICATE_INFORMATION = "common.home.page.certificate.information";

    /**
     * 默认打开文档
     */
    //默认打开文档
    String HDX_LIB_DEFAULT_OPEN_REMINDER_TITLE = "hdx.lib.default.open.reminder.title";
    //将所有文档设置为”Edge“默认打开
    String HDX_LIB_DEFAULT_OPEN_REMINDER_CONTENT_TITLE = "hdx.lib.default.open.reminder.content.title";
    //打开文档时没有可视化效果，打开文档的速度更快。有些格式的文档在 Edge 中不可以打开，请使用HDX本地工具打开，确定后创建桌面快捷方式。
    String HDX_LIB_DEFAULT_OPEN_REMINDER_CONTENT = "hdx.lib.default.open.reminder.content";
    //是
    String HDX_LIB_DEFAULT_OPEN_REMINDER_BUTTON_YES = "hdx.lib.default.open.reminder.button.yes";


    // 通过阅信伴侣打开
    String HDX_MENU_READING_PARTNER_TITLE = "hdx.menu.readingPartner.title";
}
