/*
 * Shared constants for upload and unzip size limits, unzip result codes, a per-package file count
 * limit, handled HTTP status codes and pool sizing with a retention time in minutes.
 */
package com.huawei.support.icscbb.util.constant;

import java.util.concurrent.TimeUnit;

/**
 * Interface fields are implicitly public static final; LIBRARY_MAX_SIZE is 2^31 bytes and
 * INSIDE_MAX_SIZE is 2^30, matching the 2G and 1G comments.
 */
public interface CommonConstants {
    // 最大库大小2G
    long LIBRARY_MAX_SIZE = 2147483648L;

    // 内部最大文件大小1G
    long INSIDE_MAX_SIZE = 1073741824L;

    // 文件解压成功
    int FILE_UNZIP_SUCCESS = 50100000;

    // 文件解压到的路径为空
    int FILE_UNZIP_FILEPATH_NULL = 50100001;

    // 目标解压路径创建失败
    int FILE_UNZIP_MKDIR_ERROR = 50100002;

    // 压缩包信息为空，请重新上传
    int FILE_UNZIP_ZIPFILE_NULL = 50100003;

    // 上传文件不能超过2G
    int FILE_UNZIP_FILE_OVER_2G = 50100004;

    // 新包文件保存失败，请检查是否存在同名文件
    int FILE_UNZIP_FILE_SAVE_ERROR = 50100005;

    // 升级包单个升级包内文件数量限制
    long FILE_IN_ZIP_MAX_NUM = 10L;

    // http调用响应码-401
    int HTTP_RESPONSE_CODE_401 = 401;

    // http调用响应码-404
    int HTTP_RESPONSE_CODE_404 = 404;

    // http调用响应码-406
    int HTTP_RESPONSE_CODE_406 = 406;

    // 池子大小
    int POOL_DEFAULT_SIZE = 50;

    // 保留时间
    int POOL_RETAIN_TIME = 60;

    // 时间单位
    TimeUnit POOL_RETAIN_TIME_UNIT = TimeUnit.MINUTES;
}
