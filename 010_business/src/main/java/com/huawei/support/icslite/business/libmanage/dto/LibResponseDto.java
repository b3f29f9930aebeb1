/*
 * Describes one entry of the library list returned to the page. It adds a type, a verification
 * result, an update flag that defaults to false and a list of child entries to the common library
 * fields. The child list starts empty, so new entries can be iterated without setup.
 */
package com.huawei.support.icslite.business.libmanage.dto;

import com.huawei.support.icslite.business.common.dto.LibCommonDto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 资料库列表返回对象
 *
 */
@Getter
@Setter
public class LibResponseDto extends LibCommonDto {
    /**
     * 库文档对象类型（ICS / HDX）
     */
    private String type;

    /**
     * 校验结果
     */
    private String verify;

    /**
     * 标记需要更新
     */
    private boolean bUpdate = false;

    /**
     * 关联的子Lib
     */
    private List<LibResponseDto> nodes = new ArrayList<>();

    /**
     * Hand-named accessors keep the bean property as "bUpdate".
     */
    public boolean isbUpdate() {
        return bUpdate;
    }

    public void setbUpdate(boolean bUpdate) {
        this.bUpdate = bUpdate;
    }
}
