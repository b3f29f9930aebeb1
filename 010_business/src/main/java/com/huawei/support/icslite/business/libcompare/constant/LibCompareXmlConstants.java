package com.huawei.support.icslite.business.libcompare.constant;

/**
 * Only the string values matter at runtime, and several are mixed case (pId, pPosition,
 * pTargetPosition), so match them exactly. Look-alike keys such as TARGET and TARGET_URL, or URL
 * and TOPIC_URL, hold different values and cannot stand in for each other.
 */
public interface LibCompareXmlConstants {

    /***差异面*/
    String DIFF_SURFACE = "diffSurface";

    /***差异个数*/
    String DIFF_NUMS = "diffNums";

    /***目标地址*/
    String TARGET_URL = "targetUrl";

    /***目标ID*/
    String TARGET_TOPIC_DOC_ID = "targetTopicDocId";

    /***目标节点位置*/
    String TARGET_POSITION = "targetPosition";


    /***目标文字*/
    String TARGET_TXT = "targetTxt";

    /***文档ID*/
    String DOC_ID = "docId";

    /***基准文档ID*/
    String BASE_LIB_ID = "baseLibId";

    /***基准文档版本*/
    String BASE_LIB_VERSION = "baseLibVersion";

    /***目标ID*/
    String LIB_ID = "libId";

    /***目标版本*/
    String LIB_VERSION = "libVersion";

    /***文档目标ID*/
    String ID = "id";

    /***文档目标导航ID*/
    String DOC_NAVI_ID = "docNaviId";

    /**文档导航类型*/
    String DOC_NAVI_TYPE = "docnav";

    /**目录类型*/
    String CATALOG_TYPE = "catalog";

    /**一级节点个数*/
    String TOPIC_NUM = "topicNum";

    /**临时文档名称前缀*/
    String PRE_NAME = "preName";

    /**目标地址*/
    String TARGET = "target";

    /**页码*/
    String PAGE_NUM = "pageNum";

    /**大标签页签*/
    String IS_LARGE_PAGE = "isLargePage";

    /**预置主题总数*/
    String TOPIC_TOTAL = "topicTotal";


    /**文档MD5*/
    String MD5 = "md5";

    /**名称MD5*/
    String HREF_MD5 = "hrefMd5";

    /**附件差异列表*/
    String ATTACHMENT_DIFF_MAP = "attachmentDiffMap";

    /**附件路径*/
    String URL = "url";

    /**附件内容*/
    String TXT = "txt";

    /**文档topicDocId*/
    String TOPIC_DOC_ID = "topicDocId";

    /**位置*/
    String POSITION = "position";

    /**名称*/
    String NAME = "name";

    /**基准文档路径*/
    String TOPIC_URL = "topicUrl";

    /**类型*/
    String TYPE = "type";

    /**状态*/
    String STATUS = "status";

    /**主题*/
    String TOPIC = "topic";

    /**目录ID*/
    String PID = "pId";

    /**父节点基准文档位置*/
    String PARENT_TARGET_POSITION = "pTargetPosition";

    /**父节点位置*/
    String PARENT_POSITION = "pPosition";

    /**目录ID路径*/
    String PID_PATH = "pidPath";
}
