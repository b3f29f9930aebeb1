/*
 * Carries one event type string, set through the constructor or the setter.
 */
package com.huawei.support.icslite.business.upgrade.message;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SoftUpgradeMessage {
    private String eventType;
}
