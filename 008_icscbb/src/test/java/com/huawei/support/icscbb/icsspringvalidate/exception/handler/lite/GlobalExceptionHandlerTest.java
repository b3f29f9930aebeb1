package com.huawei.support.icscbb.icsspringvalidate.exception.handler.lite;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.huawei.support.icscbb.util.http.exception.CustomSslException;

import jakarta.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The error answers of the advice, for requests that Spring refuses before it picks a controller method,
 * and for a certificate check that fails.
 */
class GlobalExceptionHandlerTest {
    private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new PingController())
        .setControllerAdvice(new GlobalExceptionHandler()).build();

    @Test
    void refusedMethodAndContentTypeGetTheJsonAnswer() throws Exception {
        mvc.perform(post("/ping")).andExpect(status().isMethodNotAllowed())
            .andExpect(content().json("{\"code\":10005,\"msg\":\"METHOD_ERROR\"}"));
        mvc.perform(get("/ping").contentType(MediaType.TEXT_PLAIN)).andExpect(status().isUnsupportedMediaType())
            .andExpect(content().json("{\"code\":10006,\"msg\":\"CONTENT_ERROR\"}"));
    }

    @Test
    void sslFailureWithVerifyOnGetsAValidStatus() throws Exception {
        mvc.perform(get("/ssl")).andExpect(status().isForbidden())
            .andExpect(content().json("{\"code\":40316}"));
    }

    @RestController
    static class PingController {
        @GetMapping("/ssl")
        public String ssl(HttpServletResponse response) {
            response.addHeader("SSL-Verify", "yes");
            throw new CustomSslException("HTTPS Certificate verification failed.");
        }

        @GetMapping(path = "/ping", consumes = MediaType.APPLICATION_JSON_VALUE)
        public String ping() {
            return "pong";
        }
    }
}
