package com.huawei.support.icslite.constant;

/**
 * 下载设置国际化资源文件key<br>
 * 
 */
public interface I18nDownloadSettingKeyConstants {
    /* 基本设置框 */
    // --标题
    String COMMON_DL_SETTITLE = "common.dl.basicsetframe.settitle";
    // -- 基本设置
    String COMMON_DL_BASE_SETTITLE = "common.dl.basicsetframe.basicsettitle";
    // -- 同时下载数量
    String COMMON_DL_DOWN_NUM_TITLE = "common.dl.basicsetframe.downnumtitle";
    // -- 下载任务总数
    String COMMON_DL_TASK_NUM_TITLE = "common.dl.basicsetframe.downtasksumtitle";
    // -- 下载重试次数
    String COMMON_DL_DOWN_RETRY_NUM_TITLE = "common.dl.basicsetframe.downretrynumtitle";
    // -- 单任务最大重试次数
    String COMMON_DL_DOWN_MAX_RETRY_NUM_TITLE = "common.dl.basicsetframe.downmaxretrynumtitle";
    // -- 限速控制
    String COMMON_DL_RATE = "common.dl.basicsetframe.ctrldlrate";
    // -- 限速控制-优先级
    String COMMON_DL_PRIOTITY_TEXT = "common.dl.basicsetframe.priotitytext";
    // -- 限速控制-自定义
    String COMMON_DL_SELF_DEFINE = "common.dl.basicsetframe.selfdefinetext";
    // -- 限速控制-范围提示
    String COMMON_DL_HIN_RATE = "common.dl.basicsetframe.hintrate";
    // -- 默认存储路径
    String COMMON_DL_DIR = "common.dl.basicsetframe.commondirtext";
    // -- 上次保存路径
    String COMMON_DL_LAST_DIR = "common.dl.basicsetframe.lastdirtext";
    // -- 指定路径
    String COMMON_DL_SPECIFIED_DIR = "common.dl.basicsetframe.specifieddirtext";
    // -- 路径说明
    String COMMON_DL_DIR_TIPS = "common.dl.basicsetframe.dir.tips";
    // -- 路径非法
    String COMMON_DL_DIR_NO_CORRECT = "common.dl.basicsetframe.dir.no.correct";
    // -- 路径长度超限
    String COMMON_DL_DIR_LENGTH_ERR = "common.dl.basicsetframe.dir.length.error";
    // -- 路径不能为空
    String COMMON_DL_DIR_NOTEMPTY = "common.dl.basicsetframe.dir.notempty";
    
    // -- 端口号超出范围
    String COMMON_PROXY_PORT_ERR = "common.proxy.port.scope.limit";
    
}
