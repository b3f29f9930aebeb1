package com.huawei.support.icslite.business.softwaremanage.service;

import com.huawei.support.icslite.business.softwaremanage.dto.DirPathDto;
import com.huawei.support.icslite.business.softwaremanage.vo.SoftwareManageFileVo;

import java.util.List;

/**
 * software management file business
 */
public interface SoftwareManageFileBusiness {
    /**
     * obtain file details by directory
     *
     * @param dirId directory id
     * @return file vo list
     */
    List<SoftwareManageFileVo> getFilesByDirId(int dirId);

    /**
     * to add files
     *
     * @param path folder path
     * @param fileName file name
     * @param fileStatus file status
     * @param dirId folder id
     * @return is add files success
     */
    boolean addFiles(int dirId, String path, String fileName, int fileStatus);

    /**
     * re-fetching directory files by dir id
     *
     * @param dirPathDto dir path dto
     * @return refresh file by dir id status，true refresh success，false refresh failed
     */
    boolean refreshFileByDirId(DirPathDto dirPathDto);

    /**
     * to open the file directory
     *
     * @param fileId file id
     * @return open file dir status，true open success，false open failed
     */
    boolean openFileDir(int fileId);

    /**
     * delete files
     *
     * @param fileIds file id list
     * @param type option
     * @return delete files by id status，true success，false failed
     */
    boolean delFilesByIds(List<Integer> fileIds, String type);

    /**
     * delete files
     *
     * @param dirId directory id
     * @param type option
     * @return delete files by dir status，true success，false failed
     */
    boolean delFilesByDirId(int dirId, String type);

    /**
     * verification file
     *
     * @param fileIds file id list
     * @return verify status，true started success，false started failed
     */
    boolean verify(List<Integer> fileIds);

    /**
     * verifying status
     *
     * @return verifying status，true verifying，false verified
     */
    boolean isVerifying();

    /**
     * to obtain the file id based on the file path
     *
     * @param dirId dir id
     * @param path file path
     * @return file id
     */
    int getIdByPath(int dirId, String path);
}
