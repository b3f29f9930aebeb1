package com.huawei.support.icslite.resources;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.huawei.support.icscbb.util.cbb.util.interceptor.SecurityInterceptorUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Field;

import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.ReflectionUtils;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.spring6.view.ThymeleafViewResolver;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

/**
 * Calls a controller through Spring MVC (standalone) against the shipped application root and renders
 * the view it returns with the shipped Thymeleaf templates.
 */
public final class ViewRendering {
    /**
     * Shared template resolver, null until the first page call; a null value also means
     * ShippedAppRoot has not yet been started from here.
     */
    private static ClassLoaderTemplateResolver templates;

    private ViewRendering() {
    }

    /**
     * Sends a plain GET for the URL, query string included.
     */
    public static String page(Object controller, String url) throws Exception {
        return page(controller, get(url));
    }

    /**
     * Synchronized so that the one-time setup runs only once, and so that field injection and the
     * request are not interleaved between threads.
     */
    public static synchronized String page(Object controller, MockHttpServletRequestBuilder request)
        throws Exception {
        if (templates == null) {
            ShippedAppRoot.start();
            templates = new ClassLoaderTemplateResolver();
            templates.setPrefix("templates/");
            templates.setSuffix(".html");
            templates.setCharacterEncoding("UTF-8");
        }
        SpringTemplateEngine engine = new SpringTemplateEngine();
        engine.setTemplateResolver(templates);
        ThymeleafViewResolver viewResolver = new ThymeleafViewResolver();
        viewResolver.setTemplateEngine(engine);
        viewResolver.setCharacterEncoding("UTF-8");
        // the controllers' autowired request and response, where they have them
        HttpServletRequest servletRequest = mock(HttpServletRequest.class);
        MockServletContext context = new MockServletContext();
        // Anything the controller builds from the servlet context path gets "/icslite" as its
        // prefix.
        context.setContextPath("/icslite");
        when(servletRequest.getServletContext()).thenReturn(context);
        inject(controller, "request", servletRequest);
        inject(controller, "response", mock(HttpServletResponse.class));
        // with the model-encoding interceptor the program registers
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).setViewResolvers(viewResolver)
            .addInterceptors(new SecurityInterceptorUtils()).build();
        // The response status is not checked, so the body of an error view is returned like any
        // other page.
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    /**
     * Sets the field only if the controller's class or a superclass declares it and it is still
     * null. A controller reused across calls therefore keeps the mocks from its first call, and a
     * value the test set beforehand is left alone.
     */
    private static void inject(Object controller, String name, Object value) {
        Field field = ReflectionUtils.findField(controller.getClass(), name);
        if (field != null && ReflectionTestUtils.getField(controller, name) == null) {
            ReflectionTestUtils.setField(controller, name, value);
        }
    }
}
