/*
 * Lists the message keys for the software repository management screens: directory status, adding
 * and deleting folders and files, signature verification, search boxes and selection prompts.
 * Every value begins with software.management., which keeps these keys apart from those of the
 * other constant interfaces. The trailing comments give the displayed text, and placeholders such
 * as {0} and {1} in that text need arguments when the message is formatted.
 */
package com.huawei.support.icslite.constant;

/**
 * The fields carry no modifiers, but as interface fields they are still public, static and final.
 */
public interface I18nSoftwareManagementConstants {
    String NAVI_TITLE = "software.management.navi.title"; // 仓库管理
    String NAVI_TITLE_HELP = "software.management.navi.title.help"; // 已升级友好提示,用{}代表可以添加关联地址

    String DIR_EXIST = "software.management.dir.exist"; // 目录存在
    String DIR_NOT_EXIST = "software.management.dir.not.exist"; // 目录不存在
    String DIR_DELETED = "software.management.dir.deleted"; // 目录已被删除
    String DIR_INVALID = "software.management.dir.invalid"; // 充血失败

    String ADD_DIR = "software.management.add.dir"; // 添加目录
    String DOWNLOAD_DIR = "software.management.download.path"; // 添加到下载目录<br/>(仅支持添加文件)

    String CREATE_TIME = "software.management.create.time"; // 创建时间
    String ADD_DIR_TIPS = "software.management.add.dir.tips"; // 仓库被{0}了，请查明原因<br/>[点击浏览仓库](providerUrl)[{1}](helpUrl)。

    /**
     * Despite its name this key holds the folder-name rules text, and its value differs from
     * CREATE_TIME's only by the .tips suffix, so the two are easy to swap by mistake.
     */
    String DIR_CREATE_TIME = "software.management.create.time.tips"; // 文件夹名称，支持1-255个字符，以下特殊字符除外<br/>\ / : * ? " | ~ ! ~ @ $ ^ . { } = #
    String DELETE_FILE_TIPS = "software.management.delete.file.tips"; // 确定删除“{0}”文件么？
    String DELETE_FOLDER_TIPS = "software.management.delete.folder.tips"; // 确定删除“{0}”文件夹么？
    String DELETE_ORIGIN_FOLDER = "software.management.delete.origin.tips"; // 若文件夹复制自其他仓库，请确认该文件夹存在。
    String DELETE_ORIGIN_FILE = "software.management.delete.origin.file.tips"; // 若文件复制自其他仓库，请确认该文件存在。

    String ADD_FILE_LOADING = "software.management.add.loading"; // 文件正在添加中
    String VERIFY_SIGNATURE = "software.management.verify.signature"; // 验证签名
    String LAST_VERIFY_TIME = "software.management.last.verify.signature.time"; // 最近验证签名时间
    String STATUS = "software.management.status"; // 状态
    String OPERATION = "software.management.column.operation"; // 操作列


    String ADD_DIR_FAILED_TIPS = "software.management.add.dir.failed"; // 目标目录已存在，请重新选择
    /**
     * Names and values diverge here and below: DELETE_INVALID_DIR_TIPS holds delete.empty.dir and
     * LOADING_TIPS holds refresh.loading, so trace keys by their values.
     */
    String DELETE_INVALID_DIR_TIPS = "software.management.delete.empty.dir"; // 删除所有充血目录
    String LOADING_TIPS = "software.management.refresh.loading"; // 已刷新完毕
    String DELETE_FILE_FAILED_BY_USED_TIPS = "software.management.delete.dir.failed.tips"; // 文件夹已关联仓库或帮助中心，删除请至对应功能界面进行，请将关联的仓库目录或帮助中心分类删除。
    /**
     *  仓库或已关联帮助中心目录不允许删除，如需删除，请到已关联仓库或帮助中心进行删除添加。<br/>
     *  [点击浏览仓库](repositoryUrl)<br/>
     *  [点击浏览帮助中心](helpCenterUrl)
     */
    String DELETE_FILE_FAILED_TIPS = "software.management.delete.file.failed.tips";
    String DELETE_TIPS = "software.management.delete.tips"; // 刪除以下充血记录？

    String SEARCH_FOR_FOLDER_NAME = "software.management.search.folder"; // 输入文件夹名称搜索
    String SEARCH_SOFTWARE = "software.management.search.software"; // 输入软件名称搜索
    String FOLDER_NAME_OVER_LONG = "software.management.folder.length.over"; // 文件夹名称不能超过255个字符。
    String SELECT_FOLDER_TIPS = "software.management.select.folder.tips"; // “请选择仓库目录。”
    String SELECT_FILE_TIPS = "software.management.select.file.tips"; // “请选择充血文件。”
    String SELECT_VERIFY_TIPS = "software.management.select.verify.tips"; // “请选择验证签名方式。”
    /**
     * Shares the delete.empty.dir stem with DELETE_INVALID_DIR_TIPS but adds confirm., so the two
     * are distinct entries.
     */
    String IMMEDIATE_DELETE_FOLDER = "software.management.confirm.delete.empty.dir"; // 以下空目录相关充血记录已删除，<br/>是否立即删除文件？
    String SOFT_TYPE = "software.management.soft.type";
}
