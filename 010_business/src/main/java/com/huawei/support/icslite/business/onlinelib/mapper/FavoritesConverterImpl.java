/*
 * Implements FavoritesConverter by copying fields one at a time. domainToDo and domainToDto copy
 * the same eighteen fields in opposite directions. compareLibDtoToFavoritesDto fills a favorites
 * DTO from a comparison library DTO, and the two list methods apply the single-object conversions
 * to each element in order. Every method returns null for a null argument instead of an empty
 * object or list.
 */
package com.huawei.support.icslite.business.onlinelib.mapper;

import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;

import java.util.ArrayList;
import java.util.List;

/**
 * favoriteDto 与FavoriteDo 转换实现
 *
 */
public class FavoritesConverterImpl implements FavoritesConverter {
    /**
     * 对象转换，DTO转换为DO表对象
     *
     * @param favoritesDto 收藏Dto对象
     * @return 收藏DO对象
     */
    @Override
    public FavoritesDo domainToDo(FavoritesDto favoritesDto) {
        // A null DTO gives null, not an empty record.
        if (favoritesDto == null) {
            return null;
        }
        FavoritesDo favoritesDo = new FavoritesDo();
        // Each field is copied to the field of the same name with no conversion or default, so a
        // null in the DTO stays null in the record; open is read through isOpen because it is a
        // boolean flag.
        favoritesDo.setFavoritesId(favoritesDto.getFavoritesId());
        favoritesDo.setOpen(favoritesDto.isOpen());
        favoritesDo.setCreateTime(favoritesDto.getCreateTime());
        favoritesDo.setLibId(favoritesDto.getLibId());
        favoritesDo.setLibV(favoritesDto.getLibV());
        favoritesDo.setLatestV(favoritesDto.getLatestV());
        favoritesDo.setFavoriteV(favoritesDto.getFavoriteV());
        favoritesDo.setLibName(favoritesDto.getLibName());
        favoritesDo.setBrowseUrl(favoritesDto.getBrowseUrl());
        favoritesDo.setLatestBrowseUrl(favoritesDto.getLatestBrowseUrl());
        favoritesDo.setDownloadUrl(favoritesDto.getDownloadUrl());
        favoritesDo.setRelativePath(favoritesDto.getRelativePath());
        favoritesDo.setProductName(favoritesDto.getProductName());
        favoritesDo.setProductV(favoritesDto.getProductV());
        favoritesDo.setLibType(favoritesDto.getLibType());
        favoritesDo.setProjectId(favoritesDto.getProjectId());
        favoritesDo.setIssueDate(favoritesDto.getIssueDate());
        favoritesDo.setLang(favoritesDto.getLang());
        return favoritesDo;
    }

    /**
     * 对象转换，DO转DTO
     *
     * @param favoritesDo 在线库DO对象
     * @return 在线库Dto对象
     */
    @Override
    public FavoritesDto domainToDto(FavoritesDo favoritesDo) {
        if (favoritesDo == null) {
            return null;
        }
        FavoritesDto favoritesDto = new FavoritesDto();
        // The same eighteen fields as domainToDo, copied in the other direction; a new field needs
        // adding to both methods.
        favoritesDto.setFavoritesId(favoritesDo.getFavoritesId());
        favoritesDto.setOpen(favoritesDo.isOpen());
        favoritesDto.setCreateTime(favoritesDo.getCreateTime());
        favoritesDto.setLibId(favoritesDo.getLibId());
        favoritesDto.setLibV(favoritesDo.getLibV());
        favoritesDto.setLatestV(favoritesDo.getLatestV());
        favoritesDto.setFavoriteV(favoritesDo.getFavoriteV());
        favoritesDto.setLibName(favoritesDo.getLibName());
        favoritesDto.setBrowseUrl(favoritesDo.getBrowseUrl());
        favoritesDto.setLatestBrowseUrl(favoritesDo.getLatestBrowseUrl());
        favoritesDto.setDownloadUrl(favoritesDo.getDownloadUrl());
        favoritesDto.setRelativePath(favoritesDo.getRelativePath());
        favoritesDto.setProductName(favoritesDo.getProductName());
        favoritesDto.setProductV(favoritesDo.getProductV());
        favoritesDto.setLibType(favoritesDo.getLibType());
        favoritesDto.setProjectId(favoritesDo.getProjectId());
        favoritesDto.setIssueDate(favoritesDo.getIssueDate());
        favoritesDto.setLang(favoritesDo.getLang());
        return favoritesDto;
    }

    /**
     * 对象转换，DO转DTO 列表转列表
     *
     * @param favoritesDo 在线库DO对象列表
     * @return 在线库Dto对象列表
     */
    @Override
    public List<FavoritesDto> domainToDtoList(List<FavoritesDo> favoritesDo) {
        if (favoritesDo == null) {
            return null;
        }
        // Sized to the input; a null element becomes a null entry, because domainToDto returns
        // null for it.
        List<FavoritesDto> list = new ArrayList<>(favoritesDo.size());
        for (FavoritesDo favoritesDoDo : favoritesDo) {
            list.add(domainToDto(favoritesDoDo));
        }
        return list;
    }

    /**
     * 在线库Dto对象转 收藏Dto
     *
     * @param compareLibDto 在线库Dto对象
     * @return 收藏Dto对象
     */
    @Override
    public FavoritesDto compareLibDtoToFavoritesDto(CompareLibDto compareLibDto) {
        if (compareLibDto == null) {
            return null;
        }
        FavoritesDto favoritesDto = new FavoritesDto();
        // Four fields change name here: libVersion, fileInZipPath, productVersion and
        // libPlatFormType. This method never sets open, createTime, latestV, favoriteV or
        // latestBrowseUrl, so they keep the new DTO's initial values.
        favoritesDto.setLibV(compareLibDto.getLibVersion());
        favoritesDto.setRelativePath(compareLibDto.getFileInZipPath());
        favoritesDto.setProductV(compareLibDto.getProductVersion());
        favoritesDto.setLibType(compareLibDto.getLibPlatFormType());
        favoritesDto.setFavoritesId(compareLibDto.getFavoritesId());
        favoritesDto.setLibId(compareLibDto.getLibId());
        favoritesDto.setLibName(compareLibDto.getLibName());
        favoritesDto.setBrowseUrl(compareLibDto.getBrowseUrl());
        favoritesDto.setDownloadUrl(compareLibDto.getDownloadUrl());
        favoritesDto.setProductName(compareLibDto.getProductName());
        favoritesDto.setProjectId(compareLibDto.getProjectId());
        favoritesDto.setIssueDate(compareLibDto.getIssueDate());
        favoritesDto.setLang(compareLibDto.getLang());
        return favoritesDto;
    }

    /**
     * 在线数据库库dto转化为产品在线库dto
     *
     * @param compareLibDtos 在线库对象列表
     * @return 产品在线库对象列表
     */
    @Override
    public List<FavoritesDto> convertFavoritesDtoList(List<CompareLibDto> compareLibDtos) {
        if (compareLibDtos == null) {
            return null;
        }
        // Sized to the input, keeping element order; a null element maps to a null entry.
        List<FavoritesDto> list = new ArrayList<>(compareLibDtos.size());
        for (CompareLibDto compareLibDto : compareLibDtos) {
            list.add(compareLibDtoToFavoritesDto(compareLibDto));
        }
        return list;
    }

}
