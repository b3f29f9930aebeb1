/*
 * Supplies the old-library template with consumers that convert existing HDX or ICS content
 * records into load-process DTOs through the shared converter. Each list is stored with a single
 * batchAdd call. The records themselves are not checked or modified; only process entries are
 * created.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.mapper.LibManageProcessDtoConverter;

import java.util.List;
import java.util.function.Consumer;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok's callSuper includes the superclass fields in equals and hashCode, because this class
 * declares no fields of its own.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OldLibLoadProcessHandler extends OldLibTemplateHandler {

    private OldLibLoadProcessHandler() {
    }

    public static OldLibLoadProcessHandler getInstance() {
        return OldLibLoadProcessHandlerHolder.INSTANCE;
    }

    @Override
    public Consumer<List<HdxContentDo>> consumeHdx() {
        // The whole list is converted and added at once, so one call covers every record given to
        // the consumer.
        return hdxContentDos -> {
            LibManageProcessDtoConverter libManageProcessDtoConverter = LibManageProcessDtoConverter.INSTANCE;
            LibLoadProcessServiceHandler.getInstance().batchAdd(libManageProcessDtoConverter.hdxDosToProcessDtos(hdxContentDos));
        };
    }

    @Override
    public Consumer<List<IcsContentDo>> consumeIcs() {
        // The same flow as the HDX consumer, using the ICS conversion and a single batchAdd for
        // the list.
        return icsContentDos -> {
            LibManageProcessDtoConverter libManageProcessDtoConverter = LibManageProcessDtoConverter.INSTANCE;
            LibLoadProcessServiceHandler.getInstance().batchAdd(libManageProcessDtoConverter.icsDosToProcessDtos(icsContentDos));
        };
    }

    private static class OldLibLoadProcessHandlerHolder {

        private static final OldLibLoadProcessHandler INSTANCE = new OldLibLoadProcessHandler();
    }
}
