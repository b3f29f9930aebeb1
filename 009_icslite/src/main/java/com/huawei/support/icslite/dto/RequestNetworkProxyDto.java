/*
 * Carries proxy settings: a type, an address, a port and credentials. The type check and every
 * length limit run in the default group. Address and port become mandatory only when validation
 * uses the PreferencesService group.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.preferences.service.PreferencesService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Length;

public class RequestNetworkProxyDto {

    /**
     * Exactly one character, "0", "1" or "2"; "3" or "01" fail.
     */
    @NotBlank(message = "type cannot be blank")
    @Pattern(regexp = "^[012]$", message = "仅允许输入0或1或2")
    private String type;

    @NotBlank(groups = PreferencesService.class, message = "address cannot be blank")
    @Length(max = 260, message = "address length is not standard.")
    private String address;

    /**
     * Five characters fit the largest port, "65535", but digits are not enforced, so "abcde" also
     * passes.
     */
    @NotBlank(groups = PreferencesService.class, message = "port cannot be blank")
    @Length(max = 5, message = "port length is not standard.")
    private String port;

    @Length(max = 260, message = "username length is not standard.")
    private String username;

    @Length(max = 260, message = "password length is not standard.")
    private String password;

    /**
     * Leaves every field null so the setters can fill it.
     */
    public RequestNetworkProxyDto() {
    }

    /**
     * Arguments come in the order type, address, port, username, password and are stored
     * unchanged.
     */
    public RequestNetworkProxyDto(String type, String address, String port, String username, String password) {
        this.port = port;
        this.password = password;
        this.address = address;
        this.type = type;
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getType() {
        return type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
