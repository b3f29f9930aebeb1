/*
 * Document metadata record of id, product version and name, library name, libV and issue date;
 * chained Lombok accessors make each setter return the instance.
 */
package com.huawei.support.icslite.business.search.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain=true)
public class IcsSearchContentDto{    	
	private String docId;
    private String productVersion;    
	private String productName;
	private String libName;
	private String libV;
    private String issueDate;
}
