package com.huawei.support.icscbb.util.cbb.util.interceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

class SecurityInterceptorUtilsTest {
    static class Item {
        private final String name;

        Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Test
    void includedValueThatCannotBeReadBackIsKept() throws Exception {
        SecurityInterceptorUtils interceptor = new SecurityInterceptorUtils();
        interceptor.setInclusionClass(List.of(Item.class.getName()));
        Item item = new Item("tom");
        ModelAndView view = new ModelAndView("page", "item", item);

        interceptor.postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, view);

        assertThat(view.getModel().get("item")).isSameAs(item);
    }
}
