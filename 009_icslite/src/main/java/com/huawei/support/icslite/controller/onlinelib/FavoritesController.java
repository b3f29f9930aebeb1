/*
 * Handles a document favorites list over JSON: adding with a count limit and a duplicate check,
 * deleting one or many entries, listing all entries or those for one product name, listing product
 * names, and reading or setting an auto-upgrade flag. Add and single delete copy the request DTO
 * into a FavoritesDto by matching property names before calling the singleton
 * FavoritesBusinessHandler. The add path reads the current count and runs the duplicate check
 * through FavoritesServiceHandler, then writes through FavoritesBusinessHandler.
 */
package com.huawei.support.icslite.controller.onlinelib;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.onlinelib.mapper.FavoritesConverter;
import com.huawei.support.icslite.business.onlinelib.service.FavoritesBusiness;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.FavoritesBusinessHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.dto.RequestFavoritesDto;
import com.huawei.support.icslite.favorites.mapper.FavoritesMapper;
import com.huawei.support.icslite.favorites.service.impl.FavoritesServiceHandler;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import java.util.List;

import org.hibernate.validator.constraints.Length;
import org.springframework.beans.BeanUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档收藏夹
 */
@RestController
@RequestMapping("/favorites")
@GranulationTag("ICS Lite")
public class FavoritesController {

    /**
     * 添加文档收藏夹
     *
     * @param rstDto 文档收藏夹信息
     * @return 添加结果
     */
    @PostMapping(value = "/add",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<Boolean> addFavorites(@RequestBody
    @Validated({Default.class, FavoritesBusiness.class, FavoritesMapper.class}) RequestFavoritesDto rstDto) {
        // The limit check adds one for the entry about to be inserted. Math.addExact throws
        // ArithmeticException instead of wrapping if the count is already Integer.MAX_VALUE.
        final int currentCount =
            FavoritesServiceHandler.getInstance().getFavoritesTotalCount();
        int totalCount = Math.addExact(currentCount, 1);
        // The limit is read from configuration on every call; a missing or non-numeric value makes
        // parseInt throw NumberFormatException.
        final int maxCount = Integer.parseInt(
            ConfigServiceHandler.getInstance().get("online.favorites.max.count"));
        // The comparison is strictly greater. With a limit of 500, a current count of 499 gives
        // 500 and proceeds, while 500 gives 501 and is rejected with code 1 and an empty message.
        if (totalCount > maxCount) {
            return ServiceResponse.getServiceResponse("", Integer.parseInt("1"));
        }

        FavoritesDto favoritesDto = new FavoritesDto();
        // Properties are copied by matching names and compatible types; fields without a
        // counterpart in FavoritesDto are left unset.
        BeanUtils.copyProperties(rstDto, favoritesDto);

        // The DTO is converted to its storage form for the existence check; an existing match
        // returns code 2 and nothing is added.
        if (FavoritesServiceHandler.getInstance().hasFavoriteLibs(FavoritesConverter.INSTANCE.domainToDo(favoritesDto))) {
            return ServiceResponse.getServiceResponse("", Integer.parseInt("2"));
        }

        final boolean flag = FavoritesBusinessHandler.getInstance().addFavorites(favoritesDto);
        // The handler's boolean decides between the generic success and error responses.
        return flag ? ServiceResponse.getSuccess() : ServiceResponse.getError();
    }

    /**
     * 删除单个文档收藏夹
     *
     * @param rstDto 文档收藏夹信息
     * @return 删除结果，true成功，false失败
     */
    @PostMapping(value = "/delete",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<Boolean> delFavorites(@RequestBody
    @Validated({FavoritesBusiness.class, FavoritesMapper.class}) RequestFavoritesDto rstDto) {
        // Unlike add, this validates only the two business groups and not the Default group, so
        // default-group constraints on the DTO are not checked here.
        FavoritesDto favoritesDto = new FavoritesDto();
        BeanUtils.copyProperties(rstDto, favoritesDto);
        return ServiceResponse.getSuccResponse(FavoritesBusinessHandler.getInstance().delFavorites(favoritesDto));
    }

    /**
     * 删除文档收藏夹
     *
     * @param favoritesIds 需要删除的数据id
     * @return 删除结果
     */
    @PostMapping(value = "/deletelist",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<Integer> delFavoriteList(@RequestBody
    @Validated @NotEmpty List<@NotBlank String> favoritesIds) {
        // The constraints require a non-empty list with every id non-blank; the handler's integer
        // result is returned as the data.
        return ServiceResponse.getSuccResponse(
            FavoritesBusinessHandler.getInstance().delFavoritesList(favoritesIds));
    }

    /**
     * 获取收藏夹的产品名列表
     *
     * @return 产品名列表
     */
    @GetMapping(value = "/getproductnamelist",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<String>> getProdNameList() {
        final List<String> productNameList =
            FavoritesBusinessHandler.getInstance().getProdNameList();
        return ServiceResponse.getSuccResponse(productNameList);
    }

    /**
     * 获取所有收藏夹信息
     *
     * @return 所有收藏夹信息
     */
    @GetMapping(value = "/getall",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<FavoritesDto>> getAllFavorites() {
        final List<FavoritesDto> allFavorites = FavoritesBusinessHandler.getInstance().getAllFavorites();
        return ServiceResponse.getSuccResponse(allFavorites);
    }

    /**
     * 根据产品名获取文档
     *
     * @param productName 产品名
     * @return 根据产品名的列表
     */
    @GetMapping(value = "/getfavoritesbyprodname",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<FavoritesDto>> getFavoritesByProdName(
        @Length(max = 100) String productName) {
        // The @Length bound allows at most 100 characters and, like other Bean Validation
        // constraints, treats null as valid.
        final List<FavoritesDto> favoritesDtos =
            FavoritesBusinessHandler.getInstance().getFavoritesByProdName(productName);
        return ServiceResponse.getSuccResponse(favoritesDtos);
    }

    /**
     * 刷新收藏夹自动升级状态
     *
     * @param autoUpgrade 自动升级状态
     * @return 刷新状态
     */
    @PostMapping(value = "/refreshautoupgrade",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<Boolean> refreshAutoUpgrade(@RequestBody
    @NotBlank @Pattern(regexp = "^[01]$") String autoUpgrade) {
        // The pattern accepts exactly one character, "0" or "1"; anything else, including empty
        // text, fails the constraints.
        return ServiceResponse.getSuccResponse(FavoritesBusinessHandler.getInstance().refreshAutoUpgrade(autoUpgrade));
    }

    /**
     * 获取收藏夹自动升级状态
     *
     * @return 升级状态
     */
    @GetMapping(value = "/getautoupgrade",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<String> getAutoUpgrade() {
        return ServiceResponse.getSuccResponse(FavoritesBusinessHandler.getInstance().getAutoUpgrade());
    }

}
