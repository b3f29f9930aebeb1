/*
 * Suggested word with a count and a pid list, built through a Lombok builder over word, times and
 * pidList. Natural order is descending by count, and null sorts last. Equality and hashing use
 * only word and count, so two entries that differ only in pidList are equal.
 */
package com.huawei.support.icslite.business.search.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class IcsSearchSuggestWordDto extends SearchSuggestWordDto implements Comparable<IcsSearchSuggestWordDto>{
	
	private List<String> pidList;
	
	/**
	 * The generated builder calls this constructor, so a built instance passes word and times to
	 * the parent and stores pidList as given.
	 */
	@Builder
	public IcsSearchSuggestWordDto(String word, int times, List<String> pidList) {
		super(word, times);
		this.pidList = pidList;
		
	}

	public int compareTo(IcsSearchSuggestWordDto obj) {
		if(null==obj) {
			return -1;
		}
		return Integer.compare(obj.getTimes()
	    		, this.getTimes());		
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj) return true;
	    if ((obj == null) || (getClass() != obj.getClass())) return false;
	    IcsSearchSuggestWordDto that = (IcsSearchSuggestWordDto) obj;
	    return new EqualsBuilder()
	      .append(this.getTimes(), that.getTimes())
	      .append(this.getWord(), that.getWord())
	      .isEquals();
	 }
	@Override
	public int hashCode() {
	    return new HashCodeBuilder(17, 37)
	      .append(this.getWord())
	      .append(this.getTimes())
	      .toHashCode();
	  }
}
