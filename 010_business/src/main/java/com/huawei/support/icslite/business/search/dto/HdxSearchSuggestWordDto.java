/*
 * Suggested word with a usage count; its natural order puts higher counts first, and equality and
 * hashing use both the word and the count.
 */
package com.huawei.support.icslite.business.search.dto;

import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@ToString
@NoArgsConstructor
public class HdxSearchSuggestWordDto extends SearchSuggestWordDto implements Comparable<HdxSearchSuggestWordDto>{
	
	public HdxSearchSuggestWordDto(String word, int times) {
		super(word, times);
		
	}

	/**
	 * Sorts in descending order of count: if this is 5 and the other is 9, Integer.compare(9, 5)
	 * gives 1, so this goes after. A null argument gives -1, and equal counts give 0 whatever the
	 * words.
	 */
	@Override
	public int compareTo(HdxSearchSuggestWordDto obj) {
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
	    HdxSearchSuggestWordDto that = (HdxSearchSuggestWordDto) obj;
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
