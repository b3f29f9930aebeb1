/*
 * Plugs favorite products into the shared online-library filter chain by turning CompareLibDto
 * input into FavoritesDto, either one at a time or as a list. Both conversions go through the
 * FavoritesConverter singleton; the inherited chain decides when each one is called.
 */
package com.huawei.support.icslite.business.onlinelib.upgradefilter;

import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.onlinelib.mapper.FavoritesConverter;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineLibFilterChain;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 收藏产品条件过滤链
 */
public class FavoriteFilterChain extends OnlineLibFilterChain<FavoritesDto> {
    @Override
    protected FavoritesDto convertSourceDto(CompareLibDto compareLibDto) {
        return FavoritesConverter.INSTANCE.compareLibDtoToFavoritesDto(compareLibDto);
    }

    @Override
    protected List<FavoritesDto> convertList(List<CompareLibDto> getConvertDtoList) {
        // Null or empty input returns an immutable empty list and never reaches the converter.
        if (CollectionUtils.isEmpty(getConvertDtoList)) {
            return Collections.emptyList();
        }
        // Every entry in the input list is converted.
        return FavoritesConverter.INSTANCE.convertFavoritesDtoList(getConvertDtoList);
    }
}
