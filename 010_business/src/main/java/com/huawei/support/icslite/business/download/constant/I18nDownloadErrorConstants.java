package com.huawei.support.icslite.business.download.constant;

/**
 * 错误码对应的国际化元素下载信息
 */
public interface I18nDownloadErrorConstants {
    /**
     * 下载失败
     */
    String DOWNLOAD_ERROR = "download.error";

    /**
     * 创建文件失败
     */
    String DOWNLOAD_FILE_CREATE_FAIL = "download.error.file.create";

    /**
     * 连接超时
     */
    String ERROR_NETWORK_CLOSED = "download.error.network.closed";

    /**
     * 连接失败
     */
    String ERROR_CONNECT_FAILED = "download.error.connect.failed";

    /**
     * 创建获取分片链接失败
     */
    String ERROR_DATA_FAILED = "download.error.data.failed";

    /**
     * 无权限
     */
    String ERROR_NO_PERMISSION = "download.error.no.permission";

    /**
     * 授权过期
     */
    String ERROR_PERMISSION_EXPIRED = "download.error.permission.expired";

    /**
     * 未登录
     */
    String ERROR_NO_LOGIN = "download.error.no.login";

    /**
     * 磁盘空间不足
     */
    String ERROR_NO_FREE_DISK = "download.error.no.free.disk";

    /**
     * 主机上已存在与文件名相同的文件夹
     */
    String ERROR_FILE_IS_DIRECTORY = "download.error.file.is.directory";

    /**
     * 文件下载失败,原因：主机上不存在此文件/文件路径
     */
    String ERROR_FILE_NOT_EXISTS = "download.error.file.not.exists";

    /**
     * 文件校验失败！
     */
    String ERROR_FILE_VALIDATE_FAILED = "download.error.file.validate.failed";

    /**
     * 文件下载超过最大限制
     */
    String ERROR_DOWNLOAD_LIMIT_EXCEEDED = "download.error.limit.exceeded";

    /**
     * license未签署
     */
    String NOT_SINGED_LICENSE = "download.not.singed.license";

    /**
     * 未通过审核
     */
    String NOT_PASSED_APPLICATION = "download.not.passed.application";

    /**
     * 网络连接异常或者代理配置错误
     */
    String NETWORK_ERROR_OR_PROXY_ERROR = "download.error.conn.exception";

    /**
     * 下载更新包失败，原因：文件已经存在
     */
    String LIB_LOADED_ERROR_REPEAT = "download.lib.loaded.error.repeat";

    /**
     * 下载更新包失败，原因：更新包下载请求异常
     */
    String LIB_LOADED_ERROR_OTHER = "download.lib.loaded.error.other";

    /**
     * 下载更新包失败，原因：解压文件失败
     */
    String LIB_LOADED_ERROR_FILE_EXCEPTION = "download.lib.loaded.error.file.exception";

    /**
     * 下载更新包失败，原因：解压缩文件总大小超过上限
     */
    String LIB_LOADED_ERROR_FILE_UNZIP_MORE_THAN_MAX_SIZE = "download.lib.loaded.error.file.unzip.more.than.max.size";

    /**
     * 下载更新包失败，原因：剩余硬盘空间不足
     */
    String LIB_LOADED_ERROR_SPACE_NOT_ENOUGH = "download.lib.loaded.error.space.not.enough";

    /**
     * 下载文档失败
     */
    String DOC_LOADED_ERROR = "download.doc.loaded.error";

    /**
     * 文件校验失败
     */
    String FILE_VERIFY_ERROR = "download.file.verify.error";

    /**
     * 删除校验文件失败
     */
    String DELETE_VERIFY_FILE_ERROR = "download.delete.verify.file.error";

    /**
     * 下载校验包失败
     */
    String DOWNLOAD_VERIFY_FILE_ERROR = "download.verify.file.error";

    /**
     * 签发证书失败
     */
    String ISSUING_CERTIFICATE_ERROR = "download.issuing.certificate.error";

    /**
     * 获取证书失败
     */
    String CERTIFICATE_ERROR = "download.get.certificate.error";

    /**
     * 文件验签成功
     */
    String VERIFY_FILE_VERIFY_STATUS_SUCCESS = "download.file.verify.status.success";

    /**
     * 文件验签失败
     */
    String VERIFY_FILE_VERIFY_STATUS_FAILED = "download.file.verify.status.failed";

    /**
     * 等待验签
     */
    String VERIFY_STATUS_WAIT = "download.soft.status.verified.wait";

    /**
     * 任务排队中
     */
    String VERIFY_STATUS_QUEUE = "download.soft.status.verified.queue";

    /**
     * 验签中
     */
    String VERIFY_STATUS_VERIFING = "download.file.status.validate";

    /**
     * 无需要验签文件
     */
    String VERIFY_STATUS_NO_VERIFY_FILE = "download.soft.status.verified.no.sign.files";

    /**
     * 已删除文件
     */
    String VERIFY_STATUS_NO_FILE = "download.soft.status.verified.no.file";

    /**
     * 已验签
     */
    String VERIFY_STATUS_SUCCESS = "download.soft.status.verified";

    /**
     * ,逗号
     */
    String COMMA = "common.symbol.comma";

    /**
     * 参数解析错误
     */
    String WARN_EASY_GET_PARAM = "download.warn.easy.get.param";

    /**
     * 下载地址错误
     */
    String DOWNLOAD_URL_ERROR = "download.url.error";
}
