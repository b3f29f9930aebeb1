package com.huawei.support.icslite.upgrade.service;

import com.alibaba.fastjson.JSONObject;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;

import java.util.Map;

/**
 * UpgradeFileService
 *
 */
public interface UpgradeFileService {
    /**
     * getJsonData
     * 
     * @param jsonPath jsonPath
     * @return JSONObject
     */
    JSONObject getLocalJsonData(String jsonPath);

    /**
     * downloadUpgradeFile
     * 
     * @param serverFileUrl serverFileUrl
     * @param httpClientDto httpClientDto
     * @return String
     */
    String downloadUpgradeFile(String serverFileUrl, HttpClientDto httpClientDto);

    /**
     * downloadFile
     * 
     * @param httpClientDto httpClientDto
     * @param downloadUrl downloadUrl
     * @param fileDir fileDir
     * @param fileName fileName
     * @return boolean
     */
    boolean downloadFile(HttpClientDto httpClientDto, String downloadUrl, String fileDir, String fileName);

    /**
     * icsliteIsChanged
     * 
     * @param lowVersionStr lowVersionStr
     * @return Map<String, Object>
     */
    Map<String, Object> icsliteIsChanged(String lowVersionStr);

    /**
     * downloadLiteUpgraderFile
     * 
     * @param httpClientDto httpClientDto
     * @param liteUpgraderUrl liteUpgraderUrl
     * @return String
     */
    String downloadLiteUpgraderFile(HttpClientDto httpClientDto, String liteUpgraderUrl);


}
