/*
 * Holds the request for creating, querying and paging document notes. Its fields cover the note
 * itself, its location in a topic, search filters and paging. Constraints are spread across
 * several validation groups named by the note classes, so the rules that apply depend on which
 * group the caller validates. Length and pattern checks accept null.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.service.DocNoteBusiness;
import com.huawei.support.icslite.docnote.mapper.DocNoteMapper;
import com.huawei.support.icslite.docnote.service.DocNoteService;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * 文档备注请求体
 */
@Getter
@Setter
public class RequestDocNoteDto {
    /**
     * Only the length is limited, at 100, under DocNoteBusiness; this is looser than the rule on
     * tocDocId.
     */
    @Length(max = 100, groups = DocNoteBusiness.class, message = "The docId length is not standard.")
    private String docId;

    /**
     * Required under DocNoteMapper; it allows 1–100 word, dot, parenthesis, hyphen, comma or space
     * characters.
     */
    @NotBlank(groups = DocNoteMapper.class, message = "tocDocId cannot be blank")
    @Pattern(regexp = "^[\\w\\.\\(\\)\\-\\, ]{1,100}$", groups = DocNoteMapper.class)
    private String tocDocId;

    @Length(max = 200, groups = DocNoteBusiness.class, message = "mainPidId length is not standard.")
    private String mainPidId;

    /**
     * Under DocNoteService, the note ID must be non-blank and exactly 36 characters long.
     */
    @NotBlank(groups = DocNoteService.class, message = "The remarkId is blank.")
    @Length(min = 36, max = 36, groups = DocNoteService.class, message = "The remarkId length is not standard.")
    private String remarkId;

    /**
     * Under DocNoteConverter, the title must be non-blank and must not contain | ` < > \ " or '.
     * The 100-character limit is checked only under DocNoteBusiness.
     */
    @NotBlank(groups = DocNoteConverter.class, message = "The title is blank.")
    @Pattern(regexp = "^[^|`<>\\\\\"']+$", groups = DocNoteConverter.class)
    @Length(max = 100, groups = DocNoteBusiness.class, message = "The title length is not standard.")
    private String title;

    @Length(max = 1000, groups = DocNoteBusiness.class, message = "The content length is not standard.")
    private String content;

    @Length(max = 200, groups = DocNoteBusiness.class,message = "topicId length is not standard.")
    private String topicId;

    @Length(max = 300, groups = DocNoteBusiness.class, message = "The topicUrl length is not standard.")
    private String topicUrl;

    @Length(max = 100, groups = DocNoteBusiness.class, message = "The productName length is not standard.")
    private String productName;

    @Length(max = 100, groups = DocNoteBusiness.class, message = "The productV length is not standard.")
    private String productV;

    @Length(max = 1500, groups = DocNoteBusiness.class, message = "The remarkPosition length is not standard.")
    private String remarkPosition;

    @Length(max = 256, groups = DocNoteBusiness.class, message = "The searchNoteKey length is not standard.")
    private String searchNoteKey;

    /**
     * The start and end times are limited to 20 characters each, with no check on format or on
     * their order.
     */
    @Length(max = 20, groups = DocNoteBusiness.class, message = "The startTime length is not standard.")
    private String startTime;

    @Length(max = 20, groups = DocNoteBusiness.class, message = "The endTime length is not standard.")
    private String endTime;

    /**
     * A primitive int with only an upper bound, so an absent value defaults to 0 and a negative
     * value passes.
     */
    @Max(value = 10000000, groups = DocNoteBusiness.class, message = "The pageNo length is not standrad.")
    private int start;

    /**
     * The maximum is in DocNoteBusiness and the minimum in DocNoteConstants, so validating only
     * DocNoteBusiness accepts a page size of 0.
     */
    @Max(value = 100, groups = DocNoteBusiness.class, message = "The pageSize is not standrad.")
    @Min(value = 1, groups = DocNoteConstants.class, message = "The pageSize is not standrad.")
    private int pageSize;

    @Pattern(regexp = "\\b(ICS|HDX)\\b", groups = DocNoteBusiness.class)
    private String libType;
}
