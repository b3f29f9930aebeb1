/*
 * Exposes the business service handlers to Spring as beans, with each factory method returning
 * whatever the handler's static getInstance() gives back instead of constructing a new object.
 * @DependsOn makes Spring create the bean named icsSpringContextUtil before this configuration and
 * its beans. The first five beans are created eagerly when the context starts. The rest are marked
 * @Lazy and are built only on first lookup or injection.
 */
package com.huawei.support.icslite.business.config;

import com.huawei.support.icslite.business.authorization.service.UniportalAuthorizationBusiness;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.service.NetworkConnService;
import com.huawei.support.icslite.business.common.service.ProxyService;
import com.huawei.support.icslite.business.common.service.UrlDataService;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.ProxyServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.docnav.service.IcsDocnavBusinessService;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.index.service.HdxIndexBusiness;
import com.huawei.support.icslite.business.index.service.IcsIndexBusiness;
import com.huawei.support.icslite.business.index.service.VfIndexBusiness;
import com.huawei.support.icslite.business.index.serviceimpl.HdxIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.IcsIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.VfIndexBusinessHandler;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.libmanage.serviceimpl.HdxManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.onlinelib.service.OnlineQueryBusiness;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;
import com.huawei.support.icslite.business.upgrade.service.UpgradeBusiness;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;

/**
 * 实例化bean
 */
@Configuration
@DependsOn("icsSpringContextUtil")
public class BeanInstance {

    /**
     * Eager bean: getInstance() runs during context startup, so an exception thrown by the handler
     * here stops the context from starting.
     */
    @Bean
    public UrlDataService urlDataService() {
        // Bean names come from the method names, so this one is registered as urlDataService;
        // renaming a method changes the name that by-name lookups must use.
        return UrlDataServiceHandler.getInstance();
    }

    @Bean
    public LibManageService libManageService() {
        return LibManageServiceHandler.getInstance();
    }

    @Bean
    public IcsDocnavBusinessService icsDocnavBusinessService() {
        return IcsDocnavBusinessServiceHandler.getInstance();
    }

    @Bean
    public OnlineQueryBusiness onlineQueryBusiness() {
        return OnlineQueryBusinessHandler.getInstance();
    }

    @Bean
    public NetworkConnService networkConnService() {
        return NetworkConnServiceHandler.getInstance();
    }

    @Bean
    @Lazy
    public ProxyService proxyService() {
        return ProxyServiceHandler.getInstance();
    }

    @Bean
    @Lazy
    public HdxIndexBusiness hdxIndexBusiness() {
        return HdxIndexBusinessHandler.getInstance();
    }

    @Bean
    @Lazy
    public IcsIndexBusiness icsIndexBusiness() {
        return IcsIndexBusinessHandler.getInstance();
    }

    @Bean
    @Lazy
    public VfIndexBusiness vfIndexBusiness() {
        return VfIndexBusinessHandler.getInstance();
    }

    @Bean
    @Lazy
    public HdxManageService hdxManageService() {
        return HdxManageServiceHandler.getInstance();
    }

    @Bean
    @Lazy
    public IcsManageService icsManageService() {
        return IcsManageServiceHandler.getInstance();
    }
    @Bean
    @Lazy
    public UpgradeBusiness upgradeBusiness() {
        return UpgradeBusinessHandler.getInstance();
    }

    @Bean
    @Lazy
    public UniportalAuthorizationBusiness uniportalAuthorizationBusiness() {
        return UniportalAuthorizationBusinessHandler.getInstance();
    }

}
