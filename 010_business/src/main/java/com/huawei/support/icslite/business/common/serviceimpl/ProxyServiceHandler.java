/*
 * Stores the proxy settings in a properties file under the app data path, one file per system
 * language, and tests them over the network. Saving encrypts the password and normalizes the port.
 * For type "1" it also fills address and port from the detected system proxy, then writes the file
 * and returns a fresh, masked re-read. Reading goes through preGetProxyProperty and then
 * getProxyDo, which trims values, decrypts the password and repairs the port. An incoming "******"
 * is swapped for the saved password by getRealPassword, so a masked DTO can be sent back without
 * losing the secret.
 */
package com.huawei.support.icslite.business.common.serviceimpl;

import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.proxy.IeProxyConfig;
import com.huawei.support.icscbb.util.proxy.IeProxyUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.ProxyDto;
import com.huawei.support.icslite.business.common.exception.ProxyException;
import com.huawei.support.icslite.business.common.service.ProxyService;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.BeanUtils;

/**
 * networkConfig服务类
 */
public class ProxyServiceHandler implements ProxyService {
    private static final CommonLogger LOGGER
        = CommonLoggerFactory.getLogger(ProxyServiceHandler.class);
    private static final String NETWORK_CONFIG = "networkConfig.properties";
    private static final String PROXY_TYPE = "type";
    private static final String PROXY_ADDRESS = "address";
    private static final String PROXY_PORT = "port";
    private static final String PROXY_USERNAME = "username";
    /**
     * Fallback returned by verifyPort for any blank, non-numeric or out-of-range port.
     */
    private static final String PROXY_PORT_NUM = "80";
    /**
     * Shown in place of a stored password; getRealPassword treats an incoming value equal to it as
     * a request to keep the saved password.
     */
    private static final String DUMMY_SECRET = "******";
    /**
     * One or more ASCII digits only; signs, spaces and the empty string do not match.
     */
    private static final Pattern PATTERN = Pattern.compile("^([0-9]{1,})$");
    private static final int ENCRYPTION_DOMAIN_KEY_ID = 3;
    private static final int MAX_PORT_NUM = 65535;
    /**
     * Computed once when the class loads, so a later change of "system.lang" does not change which
     * file this class reads and writes.
     */
    private static final String NETWORK_FILE = IcsCommonServiceHandler.getInstance().getSysAppDataPath()
        + File.separator + ConfigServiceHandler.getInstance().get("system.lang") + File.separator + NETWORK_CONFIG;

    private ProxyServiceHandler() {}

    /**
     * <p>Description: 单例对象获取接口 </p>
     *
     * @return ProxyServiceHandler
     */
    public static ProxyServiceHandler getInstance() {
        // The holder class is initialized on first use, which gives lazy, thread-safe creation of
        // the single instance.
        return ProxyServiceHandlerHolder.INSTANCE;
    }

    @Override
    public ProxyDto saveNetworkConfig(ProxyDto proxyDto) {
        // The file is written first and the HTTP client is rebuilt afterwards; if that rebuild
        // rejects the port, only a failed operation is logged and the saved result is still
        // returned.
        ProxyDto resultDto = preSaveNetworkConfig(proxyDto);
        try {
            NetworkServiceHandler.getInstance().updateHttpClientForProxy();
            OperationLogUtils.INSTANCE.successOperationLog("icslite-business-common", "SAVE",
                "The proxy config save is change.");
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Proxy port is not number when save.", e);
            OperationLogUtils.INSTANCE.failOperationLog("icslite-business-common", "SAVE",
                "The proxy config save has exception.");
        }
        // The type is read from the caller's DTO; preSaveNetworkConfig never changes the type, so
        // it matches what was saved. Nothing is logged for type "0".
        if (StringUtils.equalsAny(proxyDto.getType(), "1", "2")) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Proxy type is {0},the address is {1}.", resultDto.getType(),
                resultDto.getAddress());
        }
        return resultDto;
    }

    @Override
    public boolean checkNetworkProxy(ProxyDto proxyDto) throws ProxyException {
        // 无代理时直接返回检测成功
        if (StringUtils.equals("0", proxyDto.getType())) {
            return true;
        }
        // The support domain is the test target; a blank domain is rejected in
        // preCheckNetworkProxy.
        String domain = UrlDataServiceHandler.getInstance().getDomain();
        HttpClientDto httpClientDto;
        try {
            // A failure to build the client becomes a ProxyException, whereas connection failures
            // in validProxy only yield false.
            httpClientDto = NetworkServiceHandler.getInstance().getHttpClientForProxyTest();
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to get the httpClient.", e);
            throw new ProxyException("Not get test address");
        }
        return preCheckNetworkProxy(proxyDto, domain, httpClientDto);
    }

    /**
     * <p>Description: 检测代理完整处理接口 </p>
     *
     * @param proxyDo 网络代理配置类
     * @param domain 域名
     * @param httpClientDto httpclient对象
     * @return 是否验证成功
     * @throws ProxyException 配置检查异常
     */
    public boolean preCheckNetworkProxy(ProxyDto proxyDo, String domain, HttpClientDto httpClientDto)
        throws ProxyException {
        // 复制一份
        ProxyDto networkProxyDo = new ProxyDto();
        // Works on a copy, so stripping the scheme and replacing the mask never change the
        // caller's DTO.
        BeanUtils.copyProperties(proxyDo, networkProxyDo);
        if (StringUtils.isBlank(domain)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not get test address when check network proxy");
            throw new ProxyException("Not get test address");
        }
        String address = networkProxyDo.getAddress();
        if (StringUtils.startsWithAny(address, "http://", "https://")) {
            int index = address.indexOf("://");
            if (index < 0) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "IE proxy not conforming standard of address:port");
                return false;
            }
            networkProxyDo.setAddress(address.substring(index + "://".length()));
        }
        // A masked "******" becomes the decrypted saved password, so the test runs with real
        // credentials.
        networkProxyDo.setPassword(getRealPassword(networkProxyDo.getPassword()));
        return validProxy(httpClientDto, domain, networkProxyDo);
    }

    private boolean validProxy(HttpClientDto httpClientDto, String url, ProxyDto proxyDto) {
        try {
            // Derives a one-off client from the given one, carrying the target URL and every proxy
            // field of the DTO.
            HttpClientDto newClientDto = httpClientDto.newBuilder().url(url).mediaType(proxyDto.getType())
                .proxyHost(proxyDto.getAddress())
                .proxyPort(proxyDto.getPort())
                .proxyUserName(proxyDto.getUsername())
                .proxyPassword(proxyDto.getPassword())
                .build();
            String requestResult = NetWorkUtil.get(newClientDto);
            // Any non-blank response body counts as a working proxy; an empty body, a download
            // failure or a rejected port all give false.
            return StringUtils.isNotBlank(requestResult);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Connect network is failed.", e);
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Port is illegal.", e);
        }
        return false;
    }

    @Override
    public ProxyDto getProxyProperty(boolean isRealPwd) {
        Properties networkProperty = preGetProxyProperty();
        ProxyDto proxyDo = this.getProxyDo(networkProperty);
        // Masks the password unless the real one is requested; an empty stored password stays
        // empty.
        if (!isRealPwd && StringUtils.isNotBlank(proxyDo.getPassword())) {
            proxyDo.setPassword(DUMMY_SECRET);
        }
        String address = proxyDo.getAddress();
        // The scheme is stripped only when the real password is requested, so the masked view
        // shows the address exactly as stored.
        if (StringUtils.startsWithAny(address, "http://", "https://") && isRealPwd) {
            int index = address.indexOf("://");
            if (index >= 0) {
                proxyDo.setAddress(address.substring(index + "://".length()));
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "IE proxy not conforming standard of address:port");
            }
        }
        return proxyDo;
    }

    /**
     * <p>Description: 保存处理接口 </p>
     *
     * @param proxyInfo 网络代理配置类
     * @return 返回修改后网络代理配置类
     */
    public ProxyDto preSaveNetworkConfig(ProxyDto proxyInfo) {
        ProxyDto proxyDo = proxyInfo;
        // A blank password is not encrypted; updateProperties later writes it as "", which clears
        // the saved one.
        if (StringUtils.isNotBlank(proxyDo.getPassword())) {
            // 接收到的密码可能是掩码，先还原为真实密码
            String realPassword = getRealPassword(proxyDo.getPassword());
            // 需要在保存网络配置之前对密码进行加密
            proxyDo.setPassword(encryptPassword(realPassword));
        }
        String port = proxyDo.getPort();
        // A null port stays null; any other value is normalized, e.g. "70000" or "abc" becomes
        // "80".
        if (port != null) {
            proxyDo.setPort(verifyPort(port));
        }
        String type = proxyDo.getType();
        // Types "0" and "2" are saved as given, and "1" first takes its address and port from the
        // detected system proxy. Any other type writes nothing but is still logged as changed and
        // returns the file contents.
        if (StringUtils.equalsAny(type, "0", "2")) {
            updateProperties(proxyDo);
        }
        // 存储信息
        if (StringUtils.equals("1", type)) {
            proxyDo = getIeProxy(proxyDo);
            updateProperties(proxyDo);
        }
        OperationLogUtils.INSTANCE.successOperationLog("NetworkingService", "CHANGED", "The proxyInfo is changed.");
        // Returns what is on disk after the save, re-read and with the password masked, not the
        // input object.
        return getProxyFile();
    }

    /**
     * <p>Description: 代理配置文件获取接口 </p>
     *
     * @return 代理对象
     */
    public ProxyDto getProxyFile() {
        Properties networkProperty = preGetProxyProperty();
        ProxyDto proxyDo = this.getProxyDo(networkProperty);
        String password = proxyDo.getPassword();
        if (StringUtils.isNotBlank(password)) {
            proxyDo.setPassword(DUMMY_SECRET);
        }
        return proxyDo;
    }

    /**
     * <p>Description: 获取真实密码 </p>
     *
     * @param sourcePassword 传入的密码，可能为掩码
     * @return 输出真实密码
     */
    public String getRealPassword(String sourcePassword) {
        // 传入的是掩码时使用已保存的密码
        String webPassword = sourcePassword;
        // Reads the file on every call; when nothing is stored, the input is returned unchanged,
        // even if it is the mask.
        Properties proxyProperty = preGetProxyProperty();
        String oldPassword = proxyProperty.getProperty(this.getIdentityKey());
        // 如果有值就解密一下
        if (StringUtils.isNotBlank(oldPassword)) {
            // The decrypted value is used only when the input equals the mask.
            String realPassword = decryPassword(oldPassword);
            if (StringUtils.equals(webPassword, DUMMY_SECRET)) {
                webPassword = realPassword;
            }
        }
        return webPassword;
    }

    /**
     * <p>Description: IE代理配置获取 </p>
     *
     * @param proxyDo 网络代理配置类
     * @return 返回代理DO对象
     */
    public ProxyDto getIeProxy(ProxyDto proxyDo) {
        IeProxyConfig ieProxyConfig = IeProxyUtils.detectIeProxyConfig();
        // When no proxy is detected, returns a new DTO holding only type "1". The caller's
        // username and password are then dropped, and the save clears them.
        if (ieProxyConfig == null || StringUtils.isBlank(ieProxyConfig.getProxy())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Ie get proxy is null");
            ProxyDto networkDo = new ProxyDto();
            networkDo.setType("1");
            return networkDo;
        }
        String proxy = ieProxyConfig.getProxy();
        // Splits at the last colon, e.g. "proxy.local:8080" gives address "proxy.local" and port
        // "8080". The port is not checked here.
        int index = proxy.lastIndexOf(":");
        if (index < 0) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Proxy not conforming standard of address");
            ProxyDto networkDo = new ProxyDto();
            networkDo.setType("1");
            return networkDo;
        }
        // 只修改了地址跟端口
        proxyDo.setAddress(proxy.substring(0, index));
        proxyDo.setPort(proxy.substring(index + 1));
        return proxyDo;
    }

    /**
     * <p>Description: 代理属性获取入口 </p>
     *
     * @return 代理属性
     */
    public Properties preGetProxyProperty() {
        // A missing file or a failed load both give empty Properties, so every field reads as
        // unset. Unlike getNetworkProperty, this never creates the file.
        File file = FileUtils.getFile(NETWORK_FILE);
        // 先看文件是不是存在
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Proxy networkConfig not exists.");
            return new Properties();
        }
        Properties networkProperty = PropertiesUtils.getPropertiesByFile(file);
        if (networkProperty == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "NetworkProperty load failed.");
            return new Properties();
        }
        return networkProperty;
    }

    /**
     * <p>Description: 属性转换 </p>
     *
     * @param networkProperty 输入属性对象
     * @return 网络代理配置类
     */
    public ProxyDto getProxyDo(Properties networkProperty) {
        ProxyDto proxyDo = new ProxyDto();
        // Blank values leave the matching DTO field unset.
        String type = StringUtils.trim(networkProperty.getProperty(PROXY_TYPE));
        if (StringUtils.isNotBlank(type)) {
            proxyDo.setType(type);
        }
        String address = StringUtils.trim(networkProperty.getProperty(PROXY_ADDRESS));
        if (StringUtils.isNotBlank(address)) {
            proxyDo.setAddress(address);
        }
        String port = StringUtils.trim(networkProperty.getProperty(PROXY_PORT));
        // Runs only when the port key exists. Leading zeros are removed first, e.g. "0080" becomes
        // "80", while "000" becomes "", which verifyPort turns into "80".
        if (port != null) {
            port = port.replaceAll("^(0+)", "");
            // The repaired port is also put back into the in-memory Properties; this method does
            // not store them to disk.
            proxyDo.setPort(this.verifyPort(port));
            // 将校验后的端口写回属性对象
            updateProxyField(networkProperty, PROXY_PORT, this.verifyPort(port));
        }
        String username = StringUtils.trim(networkProperty.getProperty(PROXY_USERNAME));
        if (StringUtils.isNotBlank(username)) {
            proxyDo.setUsername(username);
        }
        String password = StringUtils.trim(networkProperty.getProperty(this.getIdentityKey()));
        if (StringUtils.isNotBlank(password)) {
            // The stored value is Base64 of encrypted bytes, and decryPassword reverses
            // encryptPassword.
            proxyDo.setPassword(decryPassword(password));
        }
        return proxyDo;
    }

    /**
     * <p>Description: 验证端口 </p>
     *
     * @param port 端口字符串
     * @return 端口字符串
     */
    public String verifyPort(String port) {
        // Examples: "8080" stays "8080"; "0", "65536" and "8a" each return "80".
        Matcher isNum = PATTERN.matcher(port);
        if (!StringUtils.isBlank(port) && isNum.matches()) {
            try {
                // Parsing as long lets values above the int range still be compared with the
                // 1..65535 bounds.
                if (Long.parseLong(port) > MAX_PORT_NUM || Long.parseLong(port) < 1) {
                    return PROXY_PORT_NUM;
                }
            } catch (NumberFormatException e) {
                // Too many digits for a long, so it is out of range as well.
                return PROXY_PORT_NUM;
            }
            return port;
        }
        return PROXY_PORT_NUM;
    }

    /**
     * <p>Description: 密码加密 </p>
     *
     * @param sourcePwd 源密码
     * @return 加密后字符串
     */
    public String encryptPassword(String sourcePwd) {
        // Encrypts with ENCRYPTION_DOMAIN_KEY_ID through the "DPAPI" handler, then Base64-encodes
        // the bytes so they fit in a text properties file.
        byte[] encrypt = DataSecurityHandlerFactory.getInstance("DPAPI")
            .encrypt(ENCRYPTION_DOMAIN_KEY_ID, sourcePwd);
        return Base64.encodeBase64String(encrypt);
    }

    /**
     * <p>Description: 密码解密 </p>
     *
     * @param encodePwd 待解密字符串
     * @return 解密后字符串
     */
    public String decryPassword(String encodePwd) {
        // Mirrors encryptPassword: Base64-decodes, then decrypts with the same handler and key id.
        return DataSecurityHandlerFactory.getInstance("DPAPI")
            .decrpy(ENCRYPTION_DOMAIN_KEY_ID, Base64.decodeBase64(encodePwd));
    }

    /**
     * <p>Description: 网络配置更新 </p>
     *
     * @param proxyDo 代理对象
     * @return 是否更新成功
     */
    public boolean updateProperties(ProxyDto proxyDo) {
        // Unlike the read path, a missing file is created first; returns false if it can be
        // neither created nor loaded.
        Optional<Properties> networkPropertyOpt = getNetworkProperty();
        if (!networkPropertyOpt.isPresent()) {
            return false;
        }
        Properties networkProperty = networkPropertyOpt.get();
        // All five keys are always rewritten, and a null or blank field is stored as "". A save
        // with no password therefore erases the saved one.
        updateProxyField(networkProperty, PROXY_TYPE, proxyDo.getType());
        updateProxyField(networkProperty, PROXY_ADDRESS, proxyDo.getAddress());
        updateProxyField(networkProperty, PROXY_PORT, proxyDo.getPort());
        updateProxyField(networkProperty, PROXY_USERNAME, proxyDo.getUsername());
        updateProxyField(networkProperty, this.getIdentityKey(), proxyDo.getPassword());
        return PropertiesUtils.storeProperties(networkProperty, NETWORK_FILE);
    }

    /**
     * <p>Description:保存新密码 </p>
     *
     * @param passWord 新密码
     * @return 是否更新成功
     */
    public boolean updatePassWordProperties(String passWord) {
        Optional<Properties> networkPropertyOpt = getNetworkProperty();
        if (!networkPropertyOpt.isPresent()) {
            return false;
        }
        Properties networkProperty = networkPropertyOpt.get();
        // The value is stored as given, with no encryption here, while getProxyDo decrypts
        // whatever is under this key.
        updateProxyField(networkProperty, this.getIdentityKey(), passWord);
        return PropertiesUtils.storeProperties(networkProperty, NETWORK_FILE);
    }

    /**
     * <p>Description: 获取网络配置属性 </p>
     *
     * @return 网络配置属性
     */
    private Optional<Properties> getNetworkProperty() {
        File file = FileUtils.getFile(NETWORK_FILE);
        if (!existProxyConfigFile(file)) {
            return Optional.empty();
        }
        Properties networkProperty = PropertiesUtils.getPropertiesByFile(file);
        if (networkProperty == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "NetworkProperty load failed.");
            return Optional.empty();
        }
        return Optional.of(networkProperty);
    }

    /**
     * <p>Description: 配置文件是否存在，不存在时尝试创建 </p>
     *
     * @param file 网络配置文件对象
     * @return 文件是否存在或创建成功
     */
    private boolean existProxyConfigFile(File file) {
        // 拿到networkConfig
        if (file.exists()) {
            return true;
        }
        try {
            // Creates missing parent directories and then an empty file; failure at either step
            // returns false.
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                return false;
            }
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "ICSLite dir create failed.");
                return false;
            }
            if (file.createNewFile()) {
                return true;
            }
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Proxy networkConfig create failed.");
            return false;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Proxy networkConfig not exists, but create error.", e);
            return false;
        }
    }

    /**
     * <p>Description: 代理值修改写文件处理 </p>
     *
     * @param properties 属性
     * @param proxyKey 需要修改的属性key值
     * @param proxyValue 需要修改的属性value值
     */
    public void updateProxyField(Properties properties, String proxyKey, String proxyValue) {
        // Never removes a key; null or blank values are stored as "", so the key stays present.
        if (StringUtils.isNotBlank(proxyValue)) {
            properties.setProperty(proxyKey, proxyValue);
        } else {
            properties.setProperty(proxyKey, "");
        }
    }

    /**
     * <p>Description: 密码在配置文件中的key </p>
     *
     * @return 密码key
     */
    public String getIdentityKey() {
        // The single key used by every read and write of the stored password.
        return "password";
    }

    private static class ProxyServiceHandlerHolder {
        private static final ProxyServiceHandler INSTANCE = new ProxyServiceHandler();
    }
}
