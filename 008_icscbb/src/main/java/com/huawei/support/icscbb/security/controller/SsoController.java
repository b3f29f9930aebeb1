package com.huawei.support.icscbb.security.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * SSO helper endpoints
 *
 */
@RestController
public class SsoController {

    /**
     * Endpoint that only refreshes the SSO session time
     *
     * @return fixed success text
     */
    @GetMapping("/v1/only4ssoTimeUpdate")
    public String only4ssoTimeUpdate() {
        // Always returns the same text. No request data is read here.
        return "success";
    }
}
