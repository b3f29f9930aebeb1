/*
 * Implements the search converter by copying fields between the search library's result and index
 * types and this module's DTOs. domain2dto copies paging data through hdxPageInfoToPageInfoDto and
 * copies topics through the list helper, which calls the per-topic helper for each element.
 * domainToHdxIndexDo copies a virtual folder's index fields. Every method returns null for null
 * input, so nulls are passed along rather than raising exceptions.
 */
package com.huawei.support.icslite.business.search.convert;

import com.huawei.support.icscbb.commonsearch.search.entity.HdxPageInfo;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchResult;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchTopicDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.PageInfoDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 全文检索转换类
 *
 */
public class HdxSearchResultConverterImpl implements HdxSearchResultConverter {
    @Override
    public SearchResultDto<HdxSearchTopicDto> domain2dto(HdxSearchResult hdxSearchResult) {
        if ( hdxSearchResult == null ) {
            return null;
        }

        SearchResultDto<HdxSearchTopicDto> searchResultDto = new SearchResultDto<>();

        searchResultDto.setPageInfo( hdxPageInfoToPageInfoDto( hdxSearchResult.getHdxPageInfo() ) );
        // Topics are appended to the result list that the new DTO already holds. When that list is
        // null, nothing is copied, whatever the source contains.
        if ( searchResultDto.getResultSet() != null ) {
            List<HdxSearchTopicDto> list = hdxSearchTopicDoListToHdxSearchTopicDtoList( hdxSearchResult.getResultSet() );
            if ( list != null ) {
                // addAll keeps the source order, so topics appear in the same sequence the search
                // result returned them.
                searchResultDto.getResultSet().addAll( list );
            }
        }

        return searchResultDto;
    }

    @Override
    public HdxIndexDo domainToHdxIndexDo(VirtualFolderDto vfd) {
        if (vfd == null) {
            return null;
        }

        HdxIndexDo hdxIndexDo = new HdxIndexDo();

        // indexStatus becomes state and indexProcess becomes rate, matching the interface's
        // explicit mappings; the remaining fields share names on both sides.
        hdxIndexDo.setState( vfd.getIndexStatus() );
        hdxIndexDo.setRate( vfd.getIndexProcess() );
        hdxIndexDo.setDocId( vfd.getDocId() );
        // The folder id is turned into text with String.valueOf; for example, 42 becomes "42".
        hdxIndexDo.setId( String.valueOf( vfd.getId() ) );
        hdxIndexDo.setPath( vfd.getPath() );
        hdxIndexDo.setIndexDir( vfd.getIndexDir() );
        hdxIndexDo.setCreateTime( vfd.getCreateTime() );

        return hdxIndexDo;
    }

    /**
     * Returns null for a null page, in which case domain2dto leaves pageInfo null.
     */
    protected PageInfoDto hdxPageInfoToPageInfoDto(HdxPageInfo hdxPageInfo) {
        if ( hdxPageInfo == null ) {
            return null;
        }

        PageInfoDto pageInfoDto = new PageInfoDto();

        pageInfoDto.setTotal( hdxPageInfo.getTotal() );
        pageInfoDto.setPageIndex( hdxPageInfo.getPageIndex() );
        pageInfoDto.setTotalPage( hdxPageInfo.getTotalPage() );
        pageInfoDto.setPageSize( hdxPageInfo.getPageSize() );

        return pageInfoDto;
    }

    protected HdxSearchTopicDto hdxSearchTopicDoToHdxSearchTopicDto(HdxSearchTopicDo hdxSearchTopicDo) {
        if ( hdxSearchTopicDo == null ) {
            return null;
        }

        // Each topic field is copied by reference, so any mutable values such as lists are shared
        // between the source object and the DTO.
        HdxSearchTopicDto hdxSearchTopicDto = new HdxSearchTopicDto();

        hdxSearchTopicDto.setDocId( hdxSearchTopicDo.getDocId() );
        hdxSearchTopicDto.setTopicId( hdxSearchTopicDo.getTopicId() );
        hdxSearchTopicDto.setTitle( hdxSearchTopicDo.getTitle() );
        hdxSearchTopicDto.setTopicUrl( hdxSearchTopicDo.getTopicUrl() );
        hdxSearchTopicDto.setContents( hdxSearchTopicDo.getContents() );
        hdxSearchTopicDto.setTopicPath( hdxSearchTopicDo.getTopicPath() );
        hdxSearchTopicDto.setKeywords( hdxSearchTopicDo.getKeywords() );
        hdxSearchTopicDto.setScore( hdxSearchTopicDo.getScore() );
        hdxSearchTopicDto.setAnchorPoints( hdxSearchTopicDo.getAnchorPoints() );

        return hdxSearchTopicDto;
    }

    protected List<HdxSearchTopicDto> hdxSearchTopicDoListToHdxSearchTopicDtoList(List<HdxSearchTopicDo> list) {
        if ( list == null ) {
            return null;
        }

        // The list is sized to the source and filled in order. A null element yields a null entry,
        // so [a, null] maps to [dtoA, null] with the same size.
        List<HdxSearchTopicDto> list1 = new ArrayList<>( list.size() );
        for ( HdxSearchTopicDo hdxSearchTopicDo : list ) {
            list1.add( hdxSearchTopicDoToHdxSearchTopicDto( hdxSearchTopicDo ) );
        }

        return list1;
    }
}
