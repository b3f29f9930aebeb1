/*
 * Lombok data holder for one navigation-linked document entry: id, display name, navigation path,
 * owning and referenced doc ids, intergrationId and projectid.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class PidDo {

    private String id;
    private String name;
    private String navPath;
    private String docId;
    private String refDocId;
    private String intergrationId;
    private String projectid;
}
