/*
 * Declares MapStruct mappings between favorites records and their DTOs, and from comparison
 * library DTOs to favorites DTOs. INSTANCE comes from Mappers.getMapper, which loads the
 * implementation class.
 */
package com.huawei.support.icslite.business.onlinelib.mapper;

import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * favoriteDto 与FavoriteDo 转换
 *
 */
@Mapper
public interface FavoritesConverter {
    /**
     * favoriteDto 与FavoriteDo 转换
     */
    FavoritesConverter INSTANCE = Mappers.getMapper(FavoritesConverter.class);

    /**
     * FavoritesDto To FavoritesDo
     *
     * @param favoritesDto favoritesDto
     * @return FavoritesDo
     */
    FavoritesDo domainToDo(FavoritesDto favoritesDto);

    FavoritesDto domainToDto(FavoritesDo favoritesDo);

    /**
     * List version of domainToDto.
     */
    List<FavoritesDto> domainToDtoList(List<FavoritesDo> favoritesDo);

    /**
     * Only fields whose names differ are listed: libVersion to libV, fileInZipPath to
     * relativePath, productVersion to productV and libPlatFormType to libType. Fields with the
     * same name map without being listed.
     */
    @Mappings(value = {@Mapping(target = "libV", source = "libVersion"),
            @Mapping(target = "relativePath", source = "fileInZipPath"),
            @Mapping(target = "productV", source = "productVersion"),
            @Mapping(target = "libType", source = "libPlatFormType")})
    FavoritesDto compareLibDtoToFavoritesDto(CompareLibDto compareLibDto);

    /**
     * 在线数据库库dto转化为产品在线库dto
     *
     * @param compareLibDtos 在线库对象列表
     * @return 产品在线库对象列表
     */
    List<FavoritesDto> convertFavoritesDtoList(List<CompareLibDto> compareLibDtos);

}
