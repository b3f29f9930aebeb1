/*
 * Represents one navigation tree node that adds identity fields and an IcsPidDo to the path bean,
 * and gathers nested nodes in icsPidSet through addIcsPid.
 */
package com.huawei.support.icslite.business.docnav.dto;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 导航树节点
 *
 */
@Getter
@Setter
@Accessors(chain=true)
public class IcsDocnavTreeDto  extends IcsDocnavPathDto{
    private String type;
    private String name;
    private String pidId;
    private String intergrationId;
    private String projectid;
    private IcsPidDo icsPidDo;
    /**
     * The LinkedHashSet keeps insertion order; with no equals override, only the same node object
     * added twice is dropped.
     */
    private Set<IcsDocnavTreeDto> icsPidSet = new LinkedHashSet<>();
    private String id;
    private String parentId;

    /**
     * Hides the parent's topicNum, so this class's accessors use this field, which starts null
     * rather than empty.
     */
    private String topicNum;

    public void addIcsPid(IcsDocnavTreeDto icsDocnavTreeDto) {
        icsPidSet.add(icsDocnavTreeDto);
    }
}
