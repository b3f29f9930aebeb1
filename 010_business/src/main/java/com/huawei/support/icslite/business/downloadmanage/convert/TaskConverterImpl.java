/*
 * Implements TaskConverter with explicit field-by-field copies between DownloadSingleTaskDto,
 * TaskDo and DownloadResponseDto. The task-to-record and record-to-task methods copy the same
 * twenty-four properties in both directions. The response mapping copies a different set: it adds
 * nextStatus, lastStatus and speedRate, leaves out isDefaultName and operateTime, and then hands
 * the result to handlerToResponseDto. Each list method keeps order and size and returns null for a
 * null list.
 */
package com.huawei.support.icslite.business.downloadmanage.convert;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;
import com.huawei.support.icslite.download.dto.TaskDo;

import java.util.ArrayList;
import java.util.List;

public class TaskConverterImpl implements TaskConverter {
    @Override
    public TaskDo dtoToDo(DownloadSingleTaskDto downloadSingleTaskDto) {
        // A null input yields null rather than an empty record.
        if ( downloadSingleTaskDto == null ) {
            return null;
        }
        // speedRate, nextStatus and lastStatus are not carried into the record, so a round trip
        // through dtoToDo and doToDto loses them.
        TaskDo taskDo = new TaskDo();
        taskDo.setTaskId( downloadSingleTaskDto.getTaskId() );
        taskDo.setFileName( downloadSingleTaskDto.getFileName() );
        taskDo.setCategory( downloadSingleTaskDto.getCategory() );
        taskDo.setDownloadUrl( downloadSingleTaskDto.getDownloadUrl() );
        taskDo.setDownloadDir( downloadSingleTaskDto.getDownloadDir() );
        taskDo.setOriginalDownloadDir( downloadSingleTaskDto.getOriginalDownloadDir() );
        taskDo.setCreateTime( downloadSingleTaskDto.getCreateTime() );
        taskDo.setFileSize( downloadSingleTaskDto.getFileSize() );
        taskDo.setDownloadSize( downloadSingleTaskDto.getDownloadSize() );
        taskDo.setCurrentStatus( downloadSingleTaskDto.getCurrentStatus() );
        taskDo.setTaskBeginTime( downloadSingleTaskDto.getTaskBeginTime() );
        taskDo.setTaskEndTime( downloadSingleTaskDto.getTaskEndTime() );
        taskDo.setSpendTime( downloadSingleTaskDto.getSpendTime() );
        taskDo.setOperateTime( downloadSingleTaskDto.getOperateTime() );
        taskDo.setBrowseUrl( downloadSingleTaskDto.getBrowseUrl() );
        taskDo.setErrorCode( downloadSingleTaskDto.getErrorCode() );
        taskDo.setErrorMsg( downloadSingleTaskDto.getErrorMsg() );
        taskDo.setIsDefaultName( downloadSingleTaskDto.getIsDefaultName() );
        taskDo.setTaskType( downloadSingleTaskDto.getTaskType() );
        taskDo.setRelativePath( downloadSingleTaskDto.getRelativePath() );
        taskDo.setLoadingStatus( downloadSingleTaskDto.getLoadingStatus() );
        taskDo.setDocId( downloadSingleTaskDto.getDocId() );
        taskDo.setOldDocId( downloadSingleTaskDto.getOldDocId() );
        taskDo.setUnZipFilePath( downloadSingleTaskDto.getUnZipFilePath() );
        return taskDo;
    }

    @Override
    public DownloadSingleTaskDto doToDto(TaskDo taskDo) {
        // Returns null for null input, like dtoToDo.
        if ( taskDo == null ) {
            return null;
        }
        DownloadSingleTaskDto downloadSingleTaskDto = new DownloadSingleTaskDto();
        downloadSingleTaskDto.setTaskId( taskDo.getTaskId() );
        // The lines run in a different order from dtoToDo but cover the same set. Adding a
        // property to one mapping needs the matching line in the other, or round trips drop it.
        downloadSingleTaskDto.setFileSize( taskDo.getFileSize() );
        downloadSingleTaskDto.setDownloadSize( taskDo.getDownloadSize() );
        downloadSingleTaskDto.setFileName( taskDo.getFileName() );
        downloadSingleTaskDto.setDownloadDir( taskDo.getDownloadDir() );
        downloadSingleTaskDto.setCurrentStatus( taskDo.getCurrentStatus() );
        downloadSingleTaskDto.setErrorCode( taskDo.getErrorCode() );
        downloadSingleTaskDto.setErrorMsg( taskDo.getErrorMsg() );
        downloadSingleTaskDto.setIsDefaultName( taskDo.getIsDefaultName() );
        downloadSingleTaskDto.setDownloadUrl( taskDo.getDownloadUrl() );
        downloadSingleTaskDto.setCreateTime( taskDo.getCreateTime() );
        downloadSingleTaskDto.setOperateTime( taskDo.getOperateTime() );
        downloadSingleTaskDto.setTaskBeginTime( taskDo.getTaskBeginTime() );
        downloadSingleTaskDto.setTaskEndTime( taskDo.getTaskEndTime() );
        downloadSingleTaskDto.setSpendTime( taskDo.getSpendTime() );
        downloadSingleTaskDto.setCategory( taskDo.getCategory() );
        downloadSingleTaskDto.setRelativePath( taskDo.getRelativePath() );
        downloadSingleTaskDto.setOldDocId( taskDo.getOldDocId() );
        downloadSingleTaskDto.setBrowseUrl( taskDo.getBrowseUrl() );
        downloadSingleTaskDto.setOriginalDownloadDir( taskDo.getOriginalDownloadDir() );
        downloadSingleTaskDto.setDocId( taskDo.getDocId() );
        downloadSingleTaskDto.setTaskType( taskDo.getTaskType() );
        downloadSingleTaskDto.setLoadingStatus( taskDo.getLoadingStatus() );
        downloadSingleTaskDto.setUnZipFilePath( taskDo.getUnZipFilePath() );
        return downloadSingleTaskDto;
    }

    @Override
    public List<DownloadSingleTaskDto> toDtoList(List<TaskDo> taskDos) {
        if ( taskDos == null ) {
            return null;
        }
        // The list is presized to the input. A null element becomes a null entry, because doToDto
        // returns null for it.
        List<DownloadSingleTaskDto> list = new ArrayList<DownloadSingleTaskDto>( taskDos.size() );
        for ( TaskDo taskDo : taskDos ) {
            list.add( doToDto( taskDo ) );
        }

        return list;
    }

    @Override
    public List<TaskDo> toDoList(List<DownloadSingleTaskDto> downloadSingleTaskDtos) {
        if ( downloadSingleTaskDtos == null ) {
            return null;
        }
        // Same shape as toDtoList, with each element passed through dtoToDo.
        List<TaskDo> list = new ArrayList<TaskDo>( downloadSingleTaskDtos.size() );
        for ( DownloadSingleTaskDto downloadSingleTaskDto : downloadSingleTaskDtos ) {
            list.add( dtoToDo( downloadSingleTaskDto ) );
        }

        return list;
    }

    @Override
    public DownloadResponseDto singleTaskDtoToResponseTaskDto(DownloadSingleTaskDto downloadSingleTaskDto) {
        if ( downloadSingleTaskDto == null ) {
            return null;
        }
        // isDefaultName and operateTime are not carried into the response. downloadType, signUrl,
        // permissionUrl and remainTime are set only by the after-mapping hook, never copied here.
        DownloadResponseDto downloadResponseDto = new DownloadResponseDto();
        downloadResponseDto.setFileName( downloadSingleTaskDto.getFileName() );
        downloadResponseDto.setDownloadDir( downloadSingleTaskDto.getDownloadDir() );
        downloadResponseDto.setRelativePath( downloadSingleTaskDto.getRelativePath() );
        downloadResponseDto.setOldDocId( downloadSingleTaskDto.getOldDocId() );
        downloadResponseDto.setBrowseUrl( downloadSingleTaskDto.getBrowseUrl() );
        downloadResponseDto.setUnZipFilePath( downloadSingleTaskDto.getUnZipFilePath() );
        downloadResponseDto.setTaskId( downloadSingleTaskDto.getTaskId() );
        // fileSize and downloadSize feed handleSpeedTime, which takes their difference as the
        // remaining amount for the time estimate.
        downloadResponseDto.setFileSize( downloadSingleTaskDto.getFileSize() );
        downloadResponseDto.setDownloadSize( downloadSingleTaskDto.getDownloadSize() );
        downloadResponseDto.setCurrentStatus( downloadSingleTaskDto.getCurrentStatus() );
        downloadResponseDto.setNextStatus( downloadSingleTaskDto.getNextStatus() );
        downloadResponseDto.setLastStatus( downloadSingleTaskDto.getLastStatus() );
        downloadResponseDto.setErrorCode( downloadSingleTaskDto.getErrorCode() );
        downloadResponseDto.setErrorMsg( downloadSingleTaskDto.getErrorMsg() );
        // Copied raw; handleTypeAndUrl later runs the houp prefix test on this value and then
        // replaces it with the encoded form.
        downloadResponseDto.setDownloadUrl( downloadSingleTaskDto.getDownloadUrl() );
        downloadResponseDto.setCreateTime( downloadSingleTaskDto.getCreateTime() );
        downloadResponseDto.setTaskBeginTime( downloadSingleTaskDto.getTaskBeginTime() );
        downloadResponseDto.setTaskEndTime( downloadSingleTaskDto.getTaskEndTime() );
        downloadResponseDto.setSpendTime( downloadSingleTaskDto.getSpendTime() );
        downloadResponseDto.setCategory( downloadSingleTaskDto.getCategory() );
        downloadResponseDto.setOriginalDownloadDir( downloadSingleTaskDto.getOriginalDownloadDir() );
        downloadResponseDto.setDocId( downloadSingleTaskDto.getDocId() );
        downloadResponseDto.setTaskType( downloadSingleTaskDto.getTaskType() );
        downloadResponseDto.setLoadingStatus( downloadSingleTaskDto.getLoadingStatus() );
        // Copied raw here; handleSpeedTime formats it afterwards unless it equals "0.00B" or the
        // URL is blank.
        downloadResponseDto.setSpeedRate( downloadSingleTaskDto.getSpeedRate() );

        // Called last because the hook reads downloadUrl, speedRate, currentStatus, fileSize and
        // downloadSize, and rewrites downloadUrl and speedRate. If it ran earlier, the copies
        // above would overwrite its results.
        handlerToResponseDto( downloadResponseDto );

        return downloadResponseDto;
    }

    @Override
    public List<DownloadResponseDto> taskDtosToResponseTaskDtos(List<DownloadSingleTaskDto> downloadSingleTaskDtos) {
        if ( downloadSingleTaskDtos == null ) {
            return null;
        }

        List<DownloadResponseDto> list = new ArrayList<DownloadResponseDto>( downloadSingleTaskDtos.size() );
        for ( DownloadSingleTaskDto downloadSingleTaskDto : downloadSingleTaskDtos ) {
            // Each element goes through singleTaskDtoToResponseTaskDto, so the hook runs once per
            // task and repeats its domain and configuration lookups for every element.
            list.add( singleTaskDtoToResponseTaskDto( downloadSingleTaskDto ) );
        }

        return list;
    }
}
