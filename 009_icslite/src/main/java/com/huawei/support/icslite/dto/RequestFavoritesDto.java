/*
 * Carries a favorites entry for a document library, with checks split across validation groups
 * named after favorites classes. Presence checks differ per group: FavoritesService requires
 * favoritesId; FavoritesConstants requires libId, libV and lang; FavoritesConverter requires
 * projectId, issueDate and lang. The Default group requires productName, libType and lang. Every
 * length limit sits only in the FavoritesBusiness group, so a caller that validates just Default
 * skips all of them. A length check counts characters and lets null through.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.onlinelib.constant.FavoritesConstants;
import com.huawei.support.icslite.business.onlinelib.mapper.FavoritesConverter;
import com.huawei.support.icslite.business.onlinelib.service.FavoritesBusiness;
import com.huawei.support.icslite.favorites.service.FavoritesService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class RequestFavoritesDto {

    /**
     * Required only in the FavoritesService group, while the 100-character cap applies only in
     * FavoritesBusiness, so a 101-character id still passes a check run with FavoritesService
     * alone.
     */
    @NotBlank(groups = FavoritesService.class, message = "The favoritesId is blank.")
    @Length(max = 100, groups = FavoritesBusiness.class, message = "The favoritesId length is not standard.")
    private String favoritesId;

    @NotBlank(groups = FavoritesConstants.class, message = "The libId is blank.")
    @Length(max = 200, groups = FavoritesBusiness.class, message = "The libId length is not standard.")
    private String libId;

    @NotBlank(groups = FavoritesConstants.class, message = "The libV is blank.")
    @Length(max = 100, groups = FavoritesBusiness.class, message = "The libV length is not standard.")
    private String libV;

    @Length(max = 100, groups = FavoritesBusiness.class, message = "The latestV length is not standard.")
    private String latestV;

    @Length(max = 100, groups = FavoritesBusiness.class, message = "The favoriteV length is not standard.")
    private String favoriteV;

    @Length(max = 1000, groups = FavoritesBusiness.class, message = "The libName length is not standard.")
    private String libName;

    @Length(max = 500, groups = FavoritesBusiness.class, message = "The browseUrl length is not standard.")
    private String browseUrl;

    @Length(max = 500, groups = FavoritesBusiness.class, message = "The latestBrowseUrl length is not standard.")
    private String latestBrowseUrl;

    @Length(max = 500, groups = FavoritesBusiness.class, message = "The downloadUrl length is not standard.")
    private String downloadUrl;

    @Length(max = 200, groups = FavoritesBusiness.class, message = "The relativePath length is not standard.")
    private String relativePath;

    /**
     * The blank check has no groups attribute, so it belongs to Default and runs whenever
     * validation uses the Default group.
     */
    @NotBlank(message = "The productName is blank.")
    @Length(max = 100, groups = FavoritesBusiness.class, message = "The productName length is not standard.")
    private String productName;

    @Length(max = 100, groups = FavoritesBusiness.class, message = "The productV length is not standard.")
    private String productV;

    /**
     * Both constraints belong to Default, so a null, empty or whitespace-only value fails the
     * blank check whatever the pattern reports.
     */
    @NotBlank
    @Pattern(regexp = "^HDX|ICS$")
    private String libType;

    @NotBlank(groups = FavoritesConverter.class, message = "The projectId is blank.")
    @Length(max = 200, groups = FavoritesBusiness.class, message = "The projectId length is not standard.")
    private String projectId;

    @NotBlank(groups = FavoritesConverter.class, message = "The issueDate is blank.")
    @Length(max = 20, groups = FavoritesBusiness.class, message = "The issueDate length is not standard.")
    private String issueDate;

    /**
     * Listed in three groups including Default, so a blank language fails under any of them, while
     * the five-character cap applies only under FavoritesBusiness.
     */
    @NotBlank(groups = { FavoritesConverter.class, FavoritesConstants.class, Default.class }, message = "The lang is blank.")
    @Length(max = 5, groups = FavoritesBusiness.class, message = "The language length is not standard.")
    private String lang;
}
