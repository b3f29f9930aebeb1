/*
 * Collects host details and helpers for login: a hex string built from the hardware addresses of
 * active physical interfaces, the local IP address with a fallback that scans the interfaces,
 * lenient JSON-to-object parsing, an elapsed-time check and loading properties from a path. Every
 * method is static and keeps no state besides the shared logger. Most failures are logged and
 * turned into a fallback result such as "", "unknown", an empty Properties or null, instead of
 * being thrown.
 */
package com.huawei.support.icslite.business.authorization.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;

public class LoginUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LoginUtils.class);

    private LoginUtils() {
    }

    /**
     * 获取MAC地址
     *
     * @return String mac
     */
    public static String getMacAddress() {
        // Each kept interface adds two upper-case hex digits per address byte, with no separator.
        // Negative bytes print as their unsigned value, so -1 becomes FF, and two six-byte
        // addresses give 24 characters.
        StringBuilder macsBuilder = new StringBuilder();
        try {
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();
            while (allNetInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = allNetInterfaces.nextElement();
                // A true result means the interface is loopback, virtual, point-to-point or down,
                // so it is skipped.
                if (isNormalNetInterface(netInterface)) {
                    continue;
                }
                byte[] macs = netInterface.getHardwareAddress();
                // Interfaces that report no hardware address return null here and are skipped.
                if (macs == null) {
                    continue;
                }
                for (byte mac : macs) {
                    macsBuilder.append(String.format("%02X", mac));
                }
            }
        } catch (SocketException e) {
            // If the scan fails partway, the hex already appended stays and "unknown" is added
            // after it.
            CodeCCUtils.INSTANCE.errorLog(log, "getMacAddress SocketException", e);
            macsBuilder.append("unknown");
        }
        String macsStr = macsBuilder.toString();
        // Results over 128 characters are cut to their first 120, so 132 characters become 120,
        // while exactly 128 is returned unchanged.
        return macsStr.length() > 128 ? macsStr.substring(0, 120) : macsStr;
    }

    /**
     * Any of these four checks can throw SocketException, which reaches getMacAddress's catch and
     * ends the whole scan.
     */
    private static boolean isNormalNetInterface(NetworkInterface netInterface) throws SocketException {
        return BooleanUtils.or(new Boolean[]{netInterface.isLoopback(), netInterface.isVirtual(),
            netInterface.isPointToPoint(), !netInterface.isUp()});
    }

    /**
     * 获取本机IP地址
     *
     * @return String ip
     */
    public static String getIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "getIpAddress UnknownHostException", e);
            // Used only when the host name cannot be resolved.
            return getLocalIpv4AddressWhenHostNameSpecial();
        }
    }

    /**
     * Returns the first IPv4 address, in enumeration order, that is neither link-local nor
     * loopback. It returns "" when no interfaces are listed, the listing fails or no such address
     * exists.
     */
    private static String getLocalIpv4AddressWhenHostNameSpecial() {
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "getLocalIPv4Address SocketException", e);
            return "";
        }
        if (Objects.isNull(networkInterfaces)) {
            return "";
        }
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface ni = networkInterfaces.nextElement();
            Enumeration<InetAddress> addresses = null;
            try {
                addresses = ni.getInetAddresses();
            } catch (SecurityException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "getInetAddresses SecurityException", e);
                continue;
            }
            if (Objects.isNull(addresses)) {
                continue;
            }
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address.isLinkLocalAddress() || address.isLoopbackAddress()) {
                    continue;
                }
                // IPv6 addresses are passed over, so the scan goes on to later addresses and
                // interfaces.
                if (address instanceof Inet4Address) {
                    CodeCCUtils.INSTANCE.errorLog(log, "getLocalIpv4AddressWhenHostNameSpecial success.");
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * 授权响应结果转换
     *
     * @param tokenResponseJson json
     * @param tokenDto T
     * @return tokenDto
     */
    public static <T> T getTokenDto(String tokenResponseJson, Class<T> tokenDto) {
        // Stays null when parsing throws JsonException, so callers receive null and must handle
        // it.
        T oauthTokenDto = null;
        try {
            oauthTokenDto = JsonUtils.fromString(tokenResponseJson, tokenDto);
        } catch (JsonUtils.JsonException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "getOauthTokenDto parse json error", e);
        }
        return oauthTokenDto;
    }

    /**
     * True while fewer than cycleTime milliseconds have passed since timestamp. A timestamp 1000
     * ms old with cycleTime 1000 gives false, and a future timestamp gives a negative difference
     * and so true.
     */
    public static boolean isValidPeriodOk(long timestamp, long cycleTime) {
        long currentTime = System.currentTimeMillis() - timestamp;
        return currentTime < cycleTime;
    }

    /**
     * 获取properties
     *
     * @param filePath 文件路径
     * @return Properties
     */
    public static Properties getPropertiesByFile(String filePath) {
        // A blank path or a missing file returns this empty Properties. A failed load returns
        // PropertiesUtils' null result after logging it.
        Properties properties = new Properties();
        if (StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(log, "getPropertiesByFile filePath is blank.");
            return properties;
        }
        File file = FileUtils.getFile(filePath);
        String name = file.getName();
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, name + " not exists.");
            return properties;
        }
        properties = PropertiesUtils.getPropertiesByFile(file);
        if (properties == null) {
            CodeCCUtils.INSTANCE.errorLog(log, name + " load failed.");
        }
        return properties;
    }
}
