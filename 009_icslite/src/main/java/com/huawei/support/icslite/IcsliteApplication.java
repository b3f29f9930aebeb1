package com.huawei.support.icslite;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;

/**
 * Starts the program: Spring Boot with its embedded web server on loopback, context path /icslite
 * (application.properties), scanning com.huawei.support.icslite.
 */
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class, SecurityAutoConfiguration.class,
    UserDetailsServiceAutoConfiguration.class})
public class IcsliteApplication {
    public static void main(String[] args) {
        SpringApplication.run(IcsliteApplication.class, args);
    }
}
