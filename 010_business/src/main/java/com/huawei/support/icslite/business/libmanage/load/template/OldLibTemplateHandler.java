/*
 * Migrates old library records by walking the old ICS store first and then the old HDX store,
 * fetching each in pages of 100 through the injected services and passing every page to a consumer
 * that a subclass supplies. handler() is final, so subclasses only decide how a page is converted
 * and consumed. Both service fields must be set (Lombok @Data provides setters) before handler()
 * runs. consumeIcs() and consumeHdx() are called again for every page.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;

import java.util.List;
import java.util.function.Consumer;

import lombok.Data;

/**
 * 老资源库处理模板。
 *          新增老资源库种类
 * 1. 新增一个处理类，继承OldLibTemplateHandler
 * 2. 实现OldLibTemplateHandler的抽象方法。
 *      1）数据转换
 *      2）消费每一批老数据。
 */
@Data
public abstract class OldLibTemplateHandler {

    /**
     * ics 资源库访问服务。
     */
    protected IcsManageService icsManageService;

    /**
     * hdx 资源库访问服务。
     */
    protected HdxManageService hdxManageService;

    /**
     * 处理老资源库的模板
     */
    public final void handler() {
        // 处理旧的ICS库
        handlerOldIcsLib();
        // 处理旧的HDX库
        handlerOldHdxLib();
    }

    /**
     * 抽象方法，数据转换，消费hdx旧资源库数据。
     *
     * @return 消费者
     */
    public abstract Consumer<List<HdxContentDo>> consumeHdx();

    /**
     * 抽象方法，数据转换，消费ics旧资源库数据
     *
     * @return 消费者
     */
    public abstract Consumer<List<IcsContentDo>> consumeIcs();

    /**
     * The size is read once before the loop, so records added while pages are consumed are not
     * fetched. For example, a size of 250 gives offsets 0, 100 and 200, which is three pages. A
     * size of 0 or less fetches nothing.
     */
    private void handlerOldHdxLib() {
        // 旧hdx库列表长度
        int hdxSize = hdxManageService.oldSize();
        // 分批处理，每批最多100条数据
        for (int hdxMinIndex = 0; (hdxSize - hdxMinIndex) > 0; hdxMinIndex += 100) {
            // 获取一批并消费
            consumeHdx().accept(hdxManageService.getHdxOldAll(hdxMinIndex, 100));
        }
    }

    /**
     * This follows the same paging as the HDX walk: a size of 101 gives offsets 0 and 100, so the
     * second page asks for 100 rows and receives whatever the service returns past offset 100.
     */
    private void handlerOldIcsLib() {
        // 旧ics库列表长度
        int icsSize = icsManageService.icsOldSize();
        // 分批处理，每批最多100条数据
        for (int icsMinIndex = 0; (icsSize - icsMinIndex) > 0; icsMinIndex += 100) {
            // 获取一批并消费
            consumeIcs().accept(icsManageService.getIcsOldAll(icsMinIndex, 100));
        }
    }
}
