package com.huawei.support.icslite.business.docexport.service;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPortalDto;
import com.huawei.support.icslite.business.docexport.dto.ExportResultDto;

import java.util.List;
import java.util.Map;

/**
 * 导出服务
 *
 **/
public interface ExportService {
    /**
     * 检测是否还有存储任务没执行完
     *
     * @return boolean 是否存储完成
     */
    boolean hasSaveTask();

    /**
     * 拉取许可证文件接口
     *
     * @return 是否拉取成功
     */
    boolean pullLicense();

    /**
     * 选择保存路径
     *
     * @param saveFileName 存储文件名称
     * @param type         文件格式
     * @return Map
     */
    Map<String, String> openSavePath(String saveFileName, String type);

    /**
     * 存储页面
     *
     * @param exportDocDto 前端传递的数据集合
     * @param type         文件格式
     * @param docList      导出文档个数
     * @return 导出结果对象
     */
    ExportResultDto savePage(ExportDocDto exportDocDto, String type, List<ExportNodeDto> docList);

    /**
     * 数据门户存储接口
     *
     * @param exportPortalDto 数据门户传递的数据集合
     * @return 导出结果对象
     */
    ExportResultDto savePortal(ExportPortalDto exportPortalDto);

    /**
     * 获取进度
     *
     * @return 进度保存结果
     */
    Map<String, Object> getProgress();

    /**
     * 是否利用自带阅读软件打开当前保存文档
     *
     * @param openPath 打开路径
     * @return 打开当前保存文档
     */
    String openFile(String openPath);

    /**
     * 取消文档保存
     */
    void cancelSave();

    /**
     * 将数据门户传递的数据转换成key是资料包资料Id，value是pid节点列表的map集合
     *
     * @param dpPidJson 数据门户IDS参数
     * @return dpPidMap 对应AioBookName对应的pid
     */
    Map<String, List<String>> parseDpPidMap(String dpPidJson);

    /**
     * 获取pid列表
     *
     * @param dpNameMap     数据门户传过来的包的id和name
     * @param dpPidJson     pid参数
     * @param userSelectLan 用户选择是语言
     * @return pidDoList
     */
    List<IcsPidDo> getpidDoList(String dpNameMap, String dpPidJson, String userSelectLan);

    /**
     * 根据数据门户传递的IcsBook的topic的id以及id对应的shortDesc的map集合，获取IcsTopicDo的list
     *
     * @param dpNameMap     数据门户传过来的包的id和name的map
     * @param dpPidMap      dpPidMap
     * @param userSelectLan 用户选择是语言
     * @return icsTopicDoList
     */
    List<IcsTopicDo> getTopicDoList(Map<String, String> dpNameMap, Map<String, List<String>> dpPidMap,
                                    String userSelectLan);
}
