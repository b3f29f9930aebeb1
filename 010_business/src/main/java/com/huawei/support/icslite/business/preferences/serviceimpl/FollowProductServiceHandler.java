/*
 * Stores the user's followed product list in configuration and keeps a local resource pack for
 * each followed product line up to date. updateFollowProductResource maps document node IDs to
 * product IDs from scene-specific URL data and queries node info for those IDs. For each returned
 * node whose last update time differs from the stored publish time, it downloads a zip and checks
 * that it holds the named document. It then unzips the pack under userdata/productlines and
 * records the new time. getFollowProducts trims the saved '#'-separated list to products whose
 * localized index page exists. processDocumentUpdate and getFollowProductPublishTime share the
 * publish-time config key.
 */
package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.preferences.constant.PreferenceConstants;
import com.huawei.support.icslite.business.preferences.dto.DocNodeDto;
import com.huawei.support.icslite.business.preferences.service.FollowProductService;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Follow product service handler.
 */
public class FollowProductServiceHandler implements FollowProductService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(FollowProductServiceHandler.class);

    /**
     * Product IDs have underscores turned into dots before formatting, so "cloud_core" gives the
     * key "product.cloud.core.publish.time".
     */
    private static final String PRODUCT_PUBLISH_TIME_TEMPLATE = "product.%s.publish.time";

    /**
     * Passed as the second argument when the download URL template is filled in.
     */
    private static final String PRODUCT_RES_PART_NO = "3001";

    /**
     * Private, so the only instance is the one held by FollowProductServiceHandlerHolder.
     */
    private FollowProductServiceHandler() {
    }

    @Override
    public void saveFollowProduct(String followProducts) {
        // A blank value returns without writing, so this method can never clear a stored list.
        if (StringUtils.isBlank(followProducts)) {
            CodeCCUtils.INSTANCE.warnLog(log, "not any followProducts.");
            return;
        }
        ConfigServiceHandler.getInstance().set("follow.product.list", followProducts);
    }

    @Override
    public String getFollowProducts(String filterFlag) {
        String followProducts = ConfigServiceHandler.getInstance().get("follow.product.list");

        if (StringUtils.isBlank(followProducts)) {
            return "";
        }

        // With the NO flag, the stored string is returned exactly as saved, including products
        // with no installed resources.
        if (PreferenceConstants.FOLLOW_PRODUCTS_FILTER_FLAG_NO.equals(filterFlag)) {
            return followProducts;
        }

        // Keeps only entries whose localized index page exists and rejoins them with '#' before,
        // between and after. If only wireless of "wireless" and "computing" is installed, the
        // result is "#wireless#". If none remain, it is "##".
        return Arrays.stream(StringUtils.split(followProducts, "#"))
                .filter(this::isProductLineValid)
                .collect(Collectors.joining("#", "#", "#"));
    }

    @Override
    public void updateFollowProductResource() {
        // 根据产品线-文档ID组更新列表获取获取相关内容
        Map<String, String> nodeIdToProductIdMap = buildNodeIdMapping();
        // An empty map means no product has a node ID under the current scene's key, so no query
        // is sent.
        if (nodeIdToProductIdMap.isEmpty()) {
            CodeCCUtils.INSTANCE.infoLog(log, "not exist any follow product config.");
            return;
        }

        // The list is empty when the query URL is blank, the request gives no response or the
        // response carries the ERROR code.
        List<DocNodeDto> docNodes = getDocNodeList(nodeIdToProductIdMap);
        if (CollectionUtils.isEmpty(docNodes)) {
            return;
        }

        // Used as a format template that processDocumentUpdate fills with node ID, part number and
        // the node's mid.
        String downloadBaseUrl = UrlDataServiceHandler.getInstance().getDomainByScene("DOWNLOAD.NGINX") + UrlDataServiceHandler.getInstance().getUrlFromKey("icslite.support.download.url");
        String savePath = ConfigServiceHandler.getInstance().get("download.file.savepath");
        // The pages are downloaded into the save folder, which a fresh install does not have yet.
        FileUtils.getFile(savePath).mkdirs();

        // Each node is handled on its own, and a failed download or unzip for one product only
        // logs before the next is tried.
        docNodes.forEach(docNode -> processDocumentUpdate(docNode, nodeIdToProductIdMap, downloadBaseUrl, savePath));
    }

    /**
     * Build the mapping between document nodes and product IDs based on scene configuration.
     *
     * @return Map of document node IDs to product IDs
     */
    private Map<String, String> buildNodeIdMapping() {
        // 场景模式
        String scene = ConfigServiceHandler.getInstance().get("system.ics.scene");
        // The scene value picks which URL-data key holds the product-to-node IDs, e.g. scene "x"
        // reads "icslite.x.follow.product.ids".
        String productIdKey = String.format("icslite.%s.follow.product.ids", scene);
        List<String> productIds = Arrays.asList("wireless", "cloud_core", "carrier_soft", "optical_transmission", "optical_access",
            "imaster_network", "data_communication", "data_communication_solution", "digital_power", "carrier_services",
            "computing", "data_storage", "huawei_cloud");

        Map<String, String> nodeIdMap = new HashMap<>();
        productIds.forEach(productId -> {
            String nodeId = UrlDataServiceHandler.getInstance().getValueBySubKey(productIdKey, productId);
            if (StringUtils.isNotBlank(nodeId)) {
                // The map is keyed by node ID, so each ID is queried once. If two products share a
                // node ID, the one earlier in the list keeps it.
                nodeIdMap.putIfAbsent(nodeId, productId);
            }
        });
        return nodeIdMap;
    }

    /**
     * Retrieve document node information by query API.
     *
     * @param nodeIdToProductIdMap Map of document node IDs to product IDs
     * @return List of DocNodeDto objects
     */
    private List<DocNodeDto> getDocNodeList(Map<String, String> nodeIdToProductIdMap) {
        String docQueryUrl = UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.SUPPORT_DOMAIN_KEY)
            + UrlDataServiceHandler.getInstance().getUrlFromKey("icslite.doc.node.info.query.url");

        // This only catches a blank result of the whole concatenation.
        if (StringUtils.isBlank(docQueryUrl)) {
            CodeCCUtils.INSTANCE.infoLog(log, "not find query 'icslite.doc.node.info.query.url' config in urlData.json.");
            return Collections.emptyList();
        }

        // The request body is a JSON array of the node IDs from the map's keys.
        Optional<ServiceResponse<Object>> response = NetworkServiceHandler.getInstance()
            .sendRequestBody(docQueryUrl, JSON.toJSONString(new ArrayList<>(nodeIdToProductIdMap.keySet())), true);

        // An empty Optional and an ERROR result code are both treated as failure; any other code
        // goes on to parse the data.
        if (response.isEmpty() || response.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(log, "query doc info[{0}] fail.", JSON.toJSONString(new ArrayList<>(nodeIdToProductIdMap.keySet())));
            return Collections.emptyList();
        }
        // The response data is serialized back to JSON and parsed again to turn it into DocNodeDto
        // objects.
        return JSON.parseArray(JSON.toJSONString(response.get().getData()), DocNodeDto.class);
    }

    /**
     * Process document update by comparing publishTime and downloading resources if needed.
     *
     * @param docNode Document node information
     * @param nodeIdToProductId Map of document node IDs to product IDs
     * @param downloadBaseUrl Base URL for downloading resources
     * @param savePath Path to save downloaded files
     */
    private void processDocumentUpdate(DocNodeDto docNode, Map<String, String> nodeIdToProductId, String downloadBaseUrl, String savePath) {
        String nodeId = docNode.getNid();
        String productId = nodeIdToProductId.get(nodeId);
        // Nodes returned by the query but missing from the map are skipped.
        if (StringUtils.isBlank(productId)) {
            return;
        }

        String publishTimeKey = String.format(PRODUCT_PUBLISH_TIME_TEMPLATE, StringUtils.replace(productId, "_", "."));
        String localPublishTime = ConfigServiceHandler.getInstance().get(publishTimeKey);
        // The strings are compared null-safely, and any difference, not only a later time,
        // triggers a download. Two null values count as equal and skip the update.
        if (StringUtils.equals(localPublishTime, docNode.getLastUpdateTime())) {
            CodeCCUtils.INSTANCE.infoLog(log, "publishTime of product[{0}] is same, no need to update.", productId);
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(log, "publishTime of product[{0}] is changed, start to update.", productId);
        // For node "n1" and mid "m1", the template gets ("n1", "3001", "m1") in that order.
        String downloadUrl = String.format(downloadBaseUrl, nodeId, PRODUCT_RES_PART_NO, docNode.getMid());
        // The zip is named after the product, so each product reuses one download path in the save
        // folder.
        String zipFilePath = savePath + File.separator + productId + ".zip";
        String extractPath = getFollowProductResourcePath(productId);
        // 下载失败时 directDownload 方法返回 false
        if (DownloadSingleServiceHandler.getInstance().directDownload(downloadUrl, zipFilePath)) {
            // 校验zip包内是否包含文档列表返回中定义的资源文档
            if (!hasZipTargetResource(zipFilePath, docNode.getName())) {
                // The stored publish time is left unchanged, so the next run downloads this
                // product again.
                return;
            }

            boolean isUnzipped = ZipFileUtils.unZipForExpectDir(zipFilePath, extractPath, docNode.getName());
            File file = FileUtils.getFile(extractPath);
            // The new publish time is saved only when unzip reports success and the extract folder
            // holds at least one entry. Otherwise the old time stays and the next run retries.
            if (isUnzipped && file != null && ArrayUtils.isNotEmpty(file.listFiles())) {
                ConfigServiceHandler.getInstance().set(publishTimeKey, docNode.getLastUpdateTime());
                CodeCCUtils.INSTANCE.infoLog(log, "product[{0}] resource update completed.", productId);
            } else {
                CodeCCUtils.INSTANCE.warnLog(log, "product[{0}] resource unzip fail. please check zip format.", productId);
            }
            // The zip is deleted after every unzip attempt, whether it succeeded or not.
            FileUtils.deleteQuietly(FileUtils.getFile(zipFilePath));
        } else {
            CodeCCUtils.INSTANCE.warnLog(log, "product[{0}] resource download fail, can't update.", productId);
        }
    }

    /**
     * Check if the zip file contains the target documentation resource.
     *
     * @param zipFilePath Path to the zip file
     * @param docPath Path to the documentation resource
     * @return true if the zip file contains the resource, false otherwise
     */
    private boolean hasZipTargetResource(String zipFilePath, String docPath) {
        // try-with-resources closes the stream; a non-null stream is taken to mean the entry
        // exists in the zip.
        try (InputStream inputStream = ZipFilePool.getInputStream(zipFilePath, docPath)) {
            if (inputStream != null) {
                return true;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "hasZipTargetResource error. zipFilePath[{0}] not find resource[{1}].", e, zipFilePath, docPath);
        }
        // Reached both when the stream is null and after an IOException, so either case returns
        // false.
        CodeCCUtils.INSTANCE.errorLog(log, "zipFilePath[{0}] not exist resource[{1}].", zipFilePath, docPath);
        return false;
    }

    /**
     * Get the path where product line resources are stored.
     *
     * @param productId Product ID
     * @return Path to product line resources
     */
    @Override
    public String getFollowProductResourcePath(String productId) {
        // Gives <appRoot>/userdata/productlines/<productId>, which is also the unzip target in
        // processDocumentUpdate.
        return StringUtils.joinWith(File.separator, IcsCommonServiceHandler.getInstance().getAppRootDir(),
            "userdata", "productlines", productId);
    }

    /**
     * Get the locally recorded publish time of a followed product.
     *
     * @param productId Product ID
     * @return publish time
     */
    @Override
    public String getFollowProductPublishTime(String productId) {
        String publishTimeKey = String.format(PRODUCT_PUBLISH_TIME_TEMPLATE, StringUtils.replace(productId, "_", "."));
        return ConfigServiceHandler.getInstance().get(publishTimeKey);
    }

    /**
     * The index file name depends on the "system.lang" setting, e.g. "index_en.html" for "en".
     */
    private boolean isProductLineValid(String productLine) {
        String indexPath = String.join(File.separator,
            IcsCommonServiceHandler.getInstance().getAppRootDir(), "userdata",
            "productlines", productLine, "index_" + ConfigServiceHandler.getInstance().get("system.lang") + ".html");
        return FileUtils.getFile(indexPath).exists();
    }

    /**
     * The holder class creates the single instance lazily on first use, with thread safety from
     * class initialization.
     */
    public static FollowProductServiceHandler getInstance() {
        return FollowProductServiceHandlerHolder.INSTANCE;
    }

    private static class FollowProductServiceHandlerHolder {
        private static final FollowProductServiceHandler INSTANCE = new FollowProductServiceHandler();
    }
}
