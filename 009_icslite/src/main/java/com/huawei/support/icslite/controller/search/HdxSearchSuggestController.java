/*
 * Provides hdx search suggestions under search/suggest/hdx through the
 * HdxSearchSuggestBusinessHander singleton. The GET endpoint returns suggestion words for a
 * document id and typed query key, while the POST endpoint passes a document id to getCacheSuggest
 * and reports success. Both validate the DTO against the HdxSearchSuggestBusiness group; the class
 * has no @Validated of its own, so only those DTO checks apply.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.business.search.service.HdxSearchSuggestBusiness;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchSuggestBusinessHander;
import com.huawei.support.icslite.dto.RequestHdxSearchSuggestDto;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * hdx搜索建议.
 *
 */
@Controller
@RequestMapping("search/suggest/hdx")
public class HdxSearchSuggestController {
  /**
   * 根据用户输入的内容获取搜索建议词.
   *
   * @param searchSuggestDto 搜索建议dto
   * @return hdx搜索建议词
   */
  @GetMapping(value = "/getsuggest.do",
          consumes = "application/json",
          produces = "application/json; charset=UTF-8")
  @ResponseBody
  public ServiceResponse<List<String>> getResult(
          @Validated(HdxSearchSuggestBusiness.class) RequestHdxSearchSuggestDto searchSuggestDto) {
    // The DTO is bound from request parameters, not a body, because this GET has no @RequestBody;
    // docid and querykey pass straight to the handler.
    List<String> searchRsult = HdxSearchSuggestBusinessHander.getInstance().getSearchSuggestWords(searchSuggestDto.getDocid(),
            searchSuggestDto.getQuerykey());
    return ServiceResponse.getSuccResponse(searchRsult);
  }

  /**
   * 寄存hdx建议词至缓存中.
   *
   * @param searchSuggestDto 搜索建议Dto
   * @return 请求状态
   */
  @PostMapping(value = "/cachesuggest.do",
          consumes = "application/json",
          produces = "application/json; charset=UTF-8")
  @ResponseBody
  public ServiceResponse<String> cacheSuggest(
          @RequestBody @Validated(HdxSearchSuggestBusiness.class) RequestHdxSearchSuggestDto searchSuggestDto) {
    // The handler's return value is not used, so the caller gets a plain success reply once
    // getCacheSuggest returns.
    HdxSearchSuggestBusinessHander.getInstance().getCacheSuggest(searchSuggestDto.getDocid());
    return ServiceResponse.getSuccess();
  }
}
