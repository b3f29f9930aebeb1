/*
 * Handles managed software directories, using SoftwareManageDirServiceHandler for storage and
 * SoftwareManageFileBusinessHandler for the files inside each directory. A single lazily created
 * instance is reached through the Holder idiom. Adding a directory checks by path first and then
 * re-checks under a shared lock, so concurrent calls in this JVM for the same path insert one
 * record. Deleting either drops directory records only, or first removes the files and the folder
 * on disk and then drops records just for directories that were fully removed.
 */
package com.huawei.support.icslite.business.softwaremanage.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.softwaremanage.converter.SoftwareManageDirConverter;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;
import com.huawei.support.icslite.business.softwaremanage.service.SoftwareManageDirBusiness;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;
import com.huawei.support.icslite.download.service.impl.SoftwareManageDirServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * software management dir business impl
 */
public class SoftwareManageDirBusinessHandler implements SoftwareManageDirBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareManageDirBusinessHandler.class);

    // delete type that removes only the records, leaving the files on disk
    private static final String DELETE_ONLY_FILE = "0";

    /**
     * Serializes the check-then-insert in addDir, so two threads adding the same path cannot both
     * pass the existence check.
     */
    private static final Object LOCK = new Object();

    private SoftwareManageDirBusinessHandler() {
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static SoftwareManageDirBusinessHandler getInstance() {
        // Holder is loaded on the first call, so the JVM's class-initialization rules create the
        // instance lazily and exactly once.
        return Holder.INSTANCE;
    }

    @Override
    public void createTb() {
        SoftwareManageDirServiceHandler.getInstance().createTb();
    }

    @Override
    public SoftwareManageDirDto addDirAndFile(String path, String name) {
        // When the path is already known, addDir returns the existing record, and the folder's
        // files are still added under that existing id.
        SoftwareManageDirDto softwareManageDirDto = addDir(path, name);
        // An empty file name makes addFiles list the folder and register every eligible file found
        // directly inside it.
        SoftwareManageFileBusinessHandler.getInstance()
            .addFiles(softwareManageDirDto.getId(), path, "", VerifyStatusEnum.WAIT_VERIFY.getStatus());
        return softwareManageDirDto;
    }

    @Override
    public SoftwareManageDirDto addDir(String path, String name) {
        // Fast path without the lock for the common case where the directory is already recorded.
        Optional<SoftwareManageDirDto> dirByPath = getDirByPath(path);
        if (dirByPath.isPresent()) {
            return dirByPath.get();
        }
        synchronized (LOCK) {
            // Checks again inside the lock, because another thread may have inserted this path
            // between the first check and acquiring the lock.
            dirByPath = getDirByPath(path);
            if (dirByPath.isPresent()) {
                return dirByPath.get();
            }
            SoftwareManageDirDto softwareManageDirDto = createDirDto(path, name);
            SoftwareManageDirServiceHandler.getInstance()
                .addDir(SoftwareManageDirConverter.INSTANCE.convertDtoToDo(softwareManageDirDto));
            // Reads the record back by path to return it with its stored id. The get() relies on
            // the insert just made being found by path.
            return getDirByPath(path).get();
        }
    }

    /**
     * Derives a display name from how many records already use the same name, and stores that
     * count plus one as times. For example, two earlier "tools" records give the name "tools(2)"
     * with times 3, while a first "tools" keeps its name with times 1.
     */
    private SoftwareManageDirDto createDirDto(String path, String name) {
        int count = SoftwareManageDirServiceHandler.getInstance().getTimesByName(name);
        String recordName = name;
        if (count > 0) {
            recordName = name + "(" + count + ")";
        }
        SoftwareManageDirDto softwareManageDirDto = new SoftwareManageDirDto();
        softwareManageDirDto.setPath(path);
        softwareManageDirDto.setName(recordName);
        softwareManageDirDto.setTimes(++count);
        softwareManageDirDto.setCreateTime(DateUtils.parseLongToString(System.currentTimeMillis()));
        return softwareManageDirDto;
    }

    @Override
    public List<SoftwareManageDirDto> getDirs() {
        // Null entries returned by the store are dropped before conversion, so the result never
        // contains null.
        List<SoftwareManageDirDo> softwareManageDirDoList = SoftwareManageDirServiceHandler.getInstance().getDirs();
        return softwareManageDirDoList.stream()
            .filter(Objects::nonNull)
            .map(SoftwareManageDirConverter.INSTANCE::convertDoToDto)
            .collect(Collectors.toList());
    }

    @Override
    public List<Integer> deleteDirs(List<Integer> dirIds, String type) {
        // Type "0" removes only the directory records through the service and reports no failures.
        // Nothing on disk is touched.
        if (StringUtils.equals(type, DELETE_ONLY_FILE)) {
            SoftwareManageDirServiceHandler.getInstance().deleteDirs(dirIds);
            return Collections.emptyList();
        }
        List<Integer> deleteFailList = new ArrayList<>();
        List<Integer> deleteSuccessList = new ArrayList<>();
        // Each directory is handled on its own. If deleting its files fails, the id is reported as
        // failed and its folder and record are kept.
        for (int dirId : dirIds) {
            if (!SoftwareManageFileBusinessHandler.getInstance().delFilesByDirId(dirId, type)) {
                deleteFailList.add(dirId);
                continue;
            }
            // The folder is looked up by id and deleted recursively. On an IOException, the id is
            // reported as failed even though its file records were already removed by
            // delFilesByDirId.
            File directory = FileUtils.getFile(SoftwareManageDirServiceHandler.getInstance().getPathById(dirId));
            try {
                FileUtils.deleteDirectory(directory);
                deleteSuccessList.add(dirId);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Delete dir error, dirId is {0}", e, dirId);
                deleteFailList.add(dirId);
            }
        }
        // Only directories whose folder was deleted lose their record, so failed directories
        // remain listed.
        if (CollectionUtils.isNotEmpty(deleteSuccessList)) {
            SoftwareManageDirServiceHandler.getInstance().deleteDirs(deleteSuccessList);
        }
        if (CollectionUtils.isNotEmpty(deleteFailList)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Delete dir error, dir ids is {0}", deleteFailList.toString());
        }
        // An empty list means every requested directory was removed.
        return deleteFailList;
    }

    @Override
    public Optional<SoftwareManageDirDto> getDirByPath(String path) {
        // A null result from the store becomes an empty Optional.
        SoftwareManageDirDo dirByPath = SoftwareManageDirServiceHandler.getInstance().getDirByPath(path);
        if (Objects.isNull(dirByPath)) {
            return Optional.empty();
        }
        return Optional.of(SoftwareManageDirConverter.INSTANCE.convertDoToDto(dirByPath));
    }

    private static class Holder {
        private static final SoftwareManageDirBusinessHandler INSTANCE = new SoftwareManageDirBusinessHandler();
    }
}
