package com.huawei.support.icslite.business.onlinelib.service;

import com.huawei.support.icslite.business.onlinelib.dto.DocOfflineInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeOnlineQueryDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeQueryResultDto;

import java.util.List;
import java.util.Map;

/**
 * Online query related operation service interface
 */
public interface OnlineQueryBusiness {
    /**
     * Get product name list
     *
     * @param queryKey <String> queryKey
     * @return product names
     */
    List<String> getProdNames(String queryKey);

    /**
     * Get prod versions
     *
     * @param queryKey    <String>
     * @param productName <String>
     * @return product versions
     */
    List<String> getProdVersions(String queryKey, String productName);

    /**
     * Get product documents when upgrade
     *
     * @param queryKey       <String>
     * @param productVersion <String>
     * @param lang           <String>
     * @param defaultDocId     <String>
     * @return documents result
     */
    Map<String, Object> getDocumentsWhenUpgrade(
            String queryKey, String productVersion, String lang, String defaultDocId);

    /**
     * Get documents
     *
     * @param queryKey       <String>
     * @param productVersion <String>
     * @param lang           <String>
     * @param defaultDocId     <String>
     * @return documents result
     */
    Map<String, Object> getDocuments(
            String queryKey, String productVersion, String lang, String defaultDocId);

    /**
     * Get documents from office
     *
     * @param officeOnlineQueryDto <Dto>
     * @return office query result
     */
    OfficeQueryResultDto getOfficeDocuments(OfficeOnlineQueryDto officeOnlineQueryDto);

    /**
     * Init ICS online
     *
     */
    void init();

    /**
     * Update doc offline cache
     *
     */
    void updateDocOfflineCache();

    /**
     * Get doc offline info
     *
     * @param infoQuerys queries
     * @return doc offline infos
     */
    List<DocOfflineInfoDto> getDocOfflineInfos(List<String> infoQuerys);
}
