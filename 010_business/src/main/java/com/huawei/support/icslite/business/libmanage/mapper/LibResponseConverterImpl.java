/*
 * Fills a new LibResponseDto from either an ICS or an HDX content record by copying matching
 * properties. The collection methods call the matching single-record overload for every element
 * and collect the results into an ArrayList.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;

import java.util.ArrayList;
import java.util.Collection;

public class LibResponseConverterImpl implements LibResponseConverter {

    @Override
    public LibResponseDto domainDto(IcsContentDo contentDo) {
        // A null record gives null.
        if (contentDo == null) {
            return null;
        }

        LibResponseDto libResponseDto = new LibResponseDto();

        // On the ICS record the property is named projectid, so this line carries the interface's
        // rename to projectId.
        libResponseDto.setProjectId(contentDo.getProjectid());
        libResponseDto.setDocId(contentDo.getDocId());
        libResponseDto.setProductName(contentDo.getProductName());
        libResponseDto.setProductV(contentDo.getProductV());
        libResponseDto.setLibName(contentDo.getLibName());
        libResponseDto.setLang(contentDo.getLang());
        libResponseDto.setLibV(contentDo.getLibV());
        libResponseDto.setIssueDate(contentDo.getIssueDate());
        libResponseDto.setIndexProgress(contentDo.getIndexProgress());
        libResponseDto.setPath(contentDo.getPath());
        libResponseDto.setLibType(contentDo.getLibType());
        // hdx is set only from ICS records. A DTO built from an HDX record leaves it as the
        // constructor sets it.
        libResponseDto.setHdx(contentDo.getHdx());
        libResponseDto.setbUpdate(contentDo.isbUpdate());
        libResponseDto.setType(contentDo.getType());
        libResponseDto.setVerify(contentDo.getVerify());
        libResponseDto.setLibId(contentDo.getLibId());

        return libResponseDto;
    }

    @Override
    public LibResponseDto domainDto(HdxContentDo contentDo) {
        if (contentDo == null) {
            // A null record gives null.
            return null;
        }

        LibResponseDto libResponseDto = new LibResponseDto();

        libResponseDto.setDocId(contentDo.getDocId());
        libResponseDto.setProductName(contentDo.getProductName());
        libResponseDto.setProductV(contentDo.getProductV());
        libResponseDto.setLibName(contentDo.getLibName());
        libResponseDto.setLang(contentDo.getLang());
        libResponseDto.setLibV(contentDo.getLibV());
        libResponseDto.setIssueDate(contentDo.getIssueDate());
        libResponseDto.setIndexProgress(contentDo.getIndexProgress());
        libResponseDto.setPath(contentDo.getPath());
        // The HDX record already names the property projectId, so it is copied directly.
        libResponseDto.setProjectId(contentDo.getProjectId());
        libResponseDto.setLibType(contentDo.getLibType());
        libResponseDto.setbUpdate(contentDo.isbUpdate());
        libResponseDto.setType(contentDo.getType());
        libResponseDto.setVerify(contentDo.getVerify());
        libResponseDto.setLibId(contentDo.getLibId());

        return libResponseDto;
    }

    @Override
    public Collection<LibResponseDto> domainIcs(Collection<IcsContentDo> icsContentDoList) {
        // A null collection gives null, while an empty collection gives an empty list.
        if (icsContentDoList == null) {
            return null;
        }

        // The result is always an ArrayList sized to the input, so it keeps the input's iteration
        // order.
        Collection<LibResponseDto> collection = new ArrayList<LibResponseDto>(icsContentDoList.size());
        for (IcsContentDo icsContentDo : icsContentDoList) {
            // A null element gives a null entry in the result.
            collection.add(domainDto(icsContentDo));
        }

        return collection;
    }

    @Override
    public Collection<LibResponseDto> domainHdx(Collection<HdxContentDo> hdxContentDoList) {
        // A null collection gives null, while an empty collection gives an empty list.
        if (hdxContentDoList == null) {
            return null;
        }

        Collection<LibResponseDto> collection = new ArrayList<LibResponseDto>(hdxContentDoList.size());
        for (HdxContentDo hdxContentDo : hdxContentDoList) {
            // A null element is kept as a null entry, at the same position as in the input's
            // iteration order.
            collection.add(domainDto(hdxContentDo));
        }

        return collection;
    }
}
