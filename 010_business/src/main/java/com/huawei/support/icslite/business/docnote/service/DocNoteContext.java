/*
 * Binds each library type to its note strategy singleton, so callers pick HDX or ICS handling by a
 * type string.
 */
package com.huawei.support.icslite.business.docnote.service;

import com.huawei.support.icslite.business.docnote.service.impl.HdxDocNoteStrategyHandler;
import com.huawei.support.icslite.business.docnote.service.impl.IcsDocNoteStrategyHandler;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DocNoteContext {

    HDX(HdxDocNoteStrategyHandler.getInstance()),

    ICS(IcsDocNoteStrategyHandler.getInstance());

    private final DocNoteStrategy strategy;

    public static DocNoteStrategy getStrategy(String strategyKey) {
        // Enum.valueOf needs an exact, case-sensitive constant name, "HDX" or "ICS"; any other
        // text throws IllegalArgumentException and null throws NullPointerException.
        DocNoteContext docNoteContext = DocNoteContext.valueOf(strategyKey);
        return docNoteContext.getStrategy();
    }

}
