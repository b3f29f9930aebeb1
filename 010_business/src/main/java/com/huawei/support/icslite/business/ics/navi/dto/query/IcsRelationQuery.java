/*
 * Lombok-generated getters, setters and constructors carry the context path, doc, topic-doc, pid
 * and topic ids for a relation lookup.
 */
package com.huawei.support.icslite.business.ics.navi.dto.query;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class IcsRelationQuery {
   private String contextPath;
   private String docId;
   private String topicDocId;
   private String pidId;
   private String topicId;
}
