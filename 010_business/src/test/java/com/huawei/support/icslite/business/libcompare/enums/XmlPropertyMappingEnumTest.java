/*
 * Checks that the two parent-position attributes of a compare node are read from the DTO's
 * position fields, with the status set to a value that differs from both.
 */
package com.huawei.support.icslite.business.libcompare.enums;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.libcompare.dto.LibCompareDto;

import org.junit.jupiter.api.Test;

/**
 * The attribute values a compare node is built with.
 */
class XmlPropertyMappingEnumTest {
    @Test
    void parentPositionsAreWrittenFromThePositionsNotTheStatus() {
        // Status "2" matches neither position, so an attribute that read the status would fail its
        // equality check.
        LibCompareDto dto = new LibCompareDto();
        dto.setStatus("2");
        dto.setPPosition("1.3");
        dto.setPTargetPosition("1.4");

        assertThat(XmlPropertyMappingEnum.XML_ATTRIBUTE_PPOSITION.getAttributeValue(dto)).isEqualTo("1.3");
        assertThat(XmlPropertyMappingEnum.XML_ATTRIBUTE_PARENT_TARGET_POSITION.getAttributeValue(dto))
            .isEqualTo("1.4");
    }
}
