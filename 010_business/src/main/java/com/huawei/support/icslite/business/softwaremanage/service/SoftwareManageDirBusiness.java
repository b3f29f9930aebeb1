package com.huawei.support.icslite.business.softwaremanage.service;

import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;

import java.util.List;
import java.util.Optional;

/**
 * software management dir business
 */
public interface SoftwareManageDirBusiness {
    /**
     * create dir tb and orm
     */
    void createTb();

    /**
     * add dir and files, default status wait verify
     *
     * @param path dir path
     * @param name dir name
     * @return dir dto
     */
    SoftwareManageDirDto addDirAndFile(String path, String name);

    /**
     * add dir
     *
     * @param path dir path
     * @param name dir name
     * @return dir dto
     */
    SoftwareManageDirDto addDir(String path, String name);

    /**
     * to obtain dirs that have been added
     *
     * @return dir dto list
     */
    List<SoftwareManageDirDto> getDirs();

    /**
     * delete dirs
     *
     * @param ids directory record id
     * @param type option
     * @return delete failed id list
     */
    List<Integer> deleteDirs(List<Integer> ids, String type);

    /**
     * to obtain the directory where files exist
     *
     * @param path file path
     * @return software manage dir dto
     */
    Optional<SoftwareManageDirDto> getDirByPath(String path);
}
