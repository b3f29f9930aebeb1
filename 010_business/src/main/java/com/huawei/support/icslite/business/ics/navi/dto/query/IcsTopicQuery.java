/*
 * Chainable Lombok-accessor query for a topic, holding doc, related-doc, pid, topic, URL, qms and
 * position values, with two derived doc ids that fall back to docId.
 */
package com.huawei.support.icslite.business.ics.navi.dto.query;

import com.huawei.support.icscbb.util.string.StringUtils;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class IcsTopicQuery {
   private String docId;
   private String reDocId;
   private String pidId;
   private String topicId;
   private String topicUrl;
   private String qms;

   private String position;

   /**
    * Example: docId "a" and reDocId "b" give "a_b"; a blank reDocId, or one equal to docId,
    * returns docId unchanged.
    */
   public String getStatusDocId() {
      String statusDocId = docId;
      if(StringUtils.isNotBlank(reDocId) && !StringUtils.equals(docId,  reDocId)){
         statusDocId = String.format(Locale.ENGLISH, "%s_%s", docId, reDocId);
      }

      return statusDocId;
   }

   public String getRealRelationDocId(){
      return StringUtils.isNotBlank(reDocId) ? reDocId : docId;
   }
}
