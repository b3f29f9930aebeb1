/*
 * Runs one background worker that repeatedly takes a pending document, reads a signature trailer
 * from the end of its file, hands the CMS bytes and the CRL path to the CMS verifier and stores
 * the result. The trailer is read back to front: the last 5 bytes must match the suffix chosen
 * from the extension, the 16 bytes before them hold the CMS length in hexadecimal, and the CMS
 * data lies directly before those. Each step works on the shared VerifyDto and returns at once
 * when bError is set or stopOneTask raised bStopOneTask. With nothing pending the worker parks on
 * a lock condition until signal sets bSignalled.
 */
package com.huawei.support.icslite.business.verifylib.task;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.libentity.dto.LibVerifyDto;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.verifylib.constant.VerifyLibConstants;
import com.huawei.support.icslite.business.verifylib.dependency.VerifyDependency;
import com.huawei.support.icslite.business.verifylib.dto.VerifyDto;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;

/**
 * VerifyTaskThread
 */
public class VerifyTaskThread extends Thread implements VerifyLibConstants {
    /** 日志 */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(VerifyTaskThread.class);
    /** 任务锁 */
    private final Lock verifyTaskLock = new ReentrantLock();
    /** 任务信号量 */
    private final Condition verifyTaskCondition = verifyTaskLock.newCondition();
    /** 运行中 */
    private volatile boolean bLoop = true;
    /** 待验证的任务 */
    private volatile String taskDocId;
    /** 停止任务 */
    private volatile boolean bStopOneTask;
    /** 待处理信号（由任务锁保护） */
    private boolean bSignalled;

    /**
     * 构造函数
     */
    public VerifyTaskThread() {
        super("VerifyTaskThread");
    }

    /**
     * 线程异常捕获
     */
    private static class VerifyThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Reached only for throwables that escape run; exceptions inside a task are already
            // caught by the loop.
            CodeCCUtils.INSTANCE.errorLog(LOG, t.getName(), e);
        }
    }

    /**
     * getInstance
     *
     * @return VerifyTaskThread
     */
    public static VerifyTaskThread getInstance() {
        VerifyTaskThread myThread = VerifyTaskThreadHolder.INSTANCE;
        // Every call installs a new handler object on the same shared thread, replacing the
        // previous one.
        myThread.setUncaughtExceptionHandler(new VerifyThreadExceptionHandler());
        return myThread;
    }

    /**
     * 线程启动
     */
    public void toStart() {
        // bLoop is set before signalling so a worker leaving await sees it as true when the loop
        // condition is checked.
        bLoop = true;
        signal();
    }

    /**
     * await
     */
    private void await() {
        verifyTaskLock.lock();
        try {
            // Blocks until signal(). A signal sent while the worker is not waiting is kept for the
            // next await. Work already stored is found by the next getOneTaskData call.
            while (!bSignalled) {
                // Looping on the flag covers spurious wakeups and a signal sent before the worker
                // began waiting, which is therefore not lost.
                verifyTaskCondition.await();
            }
            // Clearing the flag consumes the signal, so several signals before one wait produce a
            // single extra pass.
            bSignalled = false;
        } catch (InterruptedException e) {
            // On interrupt the method just returns, and the run loop queries for work again.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Await: ", e);
        } finally {
            verifyTaskLock.unlock();
        }
    }

    /**
     * 停止线程
     */
    public void toStop() {
        // The signal wakes a parked worker so it can observe bLoop as false and leave run; a task
        // already in progress still finishes first.
        bLoop = false;
        signal();
    }

    private void signal() {
        verifyTaskLock.lock();
        try {
            // The flag is set under the same lock that await checks it with, so the wakeup cannot
            // slip between the check and the wait.
            bSignalled = true;
            verifyTaskCondition.signal();
        } finally {
            verifyTaskLock.unlock();
        }
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "VerifyTaskThread Thread run start");
        // Each pass handles at most one document or one wait.
        while (bLoop) {
            try {
                verifyTask();
            } catch (Exception e) {
                // Logging here keeps an exception from one document from ending the thread.
                CodeCCUtils.INSTANCE.errorLog(LOG, "VerifyTaskThread Thread error", e);
            }
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "VerifyTaskThread Thread run end");
    }

    /**
     * 验证CMS的任务
     */
    private void verifyTask() {
        Optional<VerifyDto> verifyDtoOpt = VerifyDependency.getInstance().getOneTaskData();
        if (!verifyDtoOpt.isPresent()) {
            // The reset runs on every empty poll, just before sleeping.
            VerifyDependency.getInstance().updateStateIoExceptionToInit();
            await();
            return;
        }
        VerifyDto verifyDto = verifyDtoOpt.get();
        // The stop flag is cleared before taskDocId changes, so a stopOneTask call for the new
        // document arriving after taskDocId is set is not wiped out.
        bStopOneTask = false;
        taskDocId = verifyDto.getDocId();
        verify(verifyDto);
        // Written even when a step failed or a stop was requested; then the stored value is the
        // "None" a step set, or null when nothing set it.
        VerifyDependency.getInstance().setVerifyResult(taskDocId, verifyDto.getVerifyResult());
        CodeCCUtils.INSTANCE.infoLog(LOG, "VerifyTask, docId:{0}, result:{1}",
            new Object[] {taskDocId, verifyDto.getVerifyResult()});
    }

    /**
     * CMS验证
     *
     * @param verifyDto verifyDto
     */
    private void verify(VerifyDto verifyDto) {
        // A stop that arrived before verification started skips all steps.
        if (this.bStopOneTask) {
            return;
        }
        LibVerifyDto libVerifyDto = new LibVerifyDto();
        //第一步：获取CrlFilePath
        String crlPath = VerifyDependency.getInstance().getCrlAbsolutePath();
        //第二步：获取校验后缀hedex/hwics
        setFileSuffix(verifyDto);
        //第三步：检查文件尾是否有后缀
        checkEndCharacter(verifyDto);
        //第四步：获取cms数据（cms长度，cms）
        getAndSetCmsData(verifyDto);
        //第五步：获取libFileEndIndex
        getFileEndIndex(verifyDto);
        // The verifier runs only if no step set bError.
        if (!verifyDto.isbError()) {
            libVerifyDto.setCrlFilePath(crlPath);
            //文件path
            libVerifyDto.setFilePath(verifyDto.getPath());
            //cms
            libVerifyDto.setSigDataBytes(verifyDto.getSigDataBytes());
            //文件内容结束位置
            libVerifyDto.setLibFileEndIndex(verifyDto.getLibFileEndIndex());
            //第六步：进行验证
            String result = VerifyDependency.getInstance().verify(libVerifyDto);
            //组装校验结果
            verifyDto.setVerifyResult(result);
        }
    }

    /**
     * 获取校验后缀hedex/hwics
     *
     * @param verifyDto verifyDto
     */
    private void setFileSuffix(VerifyDto verifyDto) {
        if (bStopOneTask || verifyDto.isbError()) {
            return;
        }
        String filePath = verifyDto.getPath();
        if (StringUtils.isEmpty(filePath)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "FilePath is Empty. docId: {0}", new Object[] {verifyDto.getDocId()});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
            return;
        }
        // Paths are lowercased with the English locale, so "X.HDX" gets the suffix "hedex" and
        // "x.HWICS" gets "hwics"; any other extension ends the task with "None".
        if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".hdx")) {
            verifyDto.setZipSuffix("hedex");
        } else if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".hwics")) {
            verifyDto.setZipSuffix("hwics");
        } else {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Unable to find information related to cms authentication." +
                    "docId: {0}", new Object[] {verifyDto.getDocId()});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
        }
    }

    /**
     * 文件末尾是否为后缀hwics或hedex
     *
     * @param verifyDto verifyDto
     */
    private void checkEndCharacter(VerifyDto verifyDto) {
        if (bStopOneTask) {
            return;
        }
        if (verifyDto.isbError()) {
            return;
        }
        String filePath = verifyDto.getPath();
        //获取文件大小
        File file = FileUtils.getFile(filePath);
        // The size is stored on the DTO because every later offset is counted back from it.
        long fileLength = file.length();
        verifyDto.setFileLength(fileLength);
        String docId = verifyDto.getDocId();
        //获取文件末尾后缀
        byte[] endCharacterBytes = IcsFileUtils.getFileBytes(filePath,
                verifyDto.getFileLength() - FILE_SUFFIX_LENGTH, FILE_SUFFIX_LENGTH);
        // The suffix is the last FILE_SUFFIX_LENGTH bytes: for a 1000-byte file, 5 bytes starting
        // at offset 995; a null read ends the task with "None".
        if (endCharacterBytes == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Unable to get endCharacterBytes. docId: {0}",
                    new Object[] {verifyDto.getDocId()});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
            return;
        }

        // Bytes are decoded with the platform default charset; a trailer that does not match the
        // chosen suffix ends the task with "None".
        String endCharacter = new String(endCharacterBytes, Charset.defaultCharset());
        //文件尾是否为后缀
        if (!StringUtils.startsWithIgnoreCase(endCharacter, verifyDto.getZipSuffix())) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "The suffix appended to the end of the file does " +
                "not match the file suffix.docId:{0}", new Object[] {docId});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
        }
    }

    /**
     * 获取cms数据（长度和签名）
     *
     * @param verifyDto verifyDto
     */
    private void getAndSetCmsData(VerifyDto verifyDto) {
        if (this.bStopOneTask || verifyDto.isbError()) {
            return;
        }
        // The length must be read first, because sigDataBytes locates the CMS data from cmsLength.
        getAndSetCmsLen(verifyDto);
        sigDataBytes(verifyDto);
    }

    /**
     * 获取cms的长度
     *
     * @param verifyDto verifyDto
     */
    private void getAndSetCmsLen(VerifyDto verifyDto) {
        if (this.bStopOneTask || verifyDto.isbError()) {
            return;
        }
        // The length field sits just before the suffix: for a 1000-byte file, 16 bytes from offset
        // 1000 - 21 = 979, ending at 994.
        String filePath = verifyDto.getPath();
        //读取后缀前16位的长度信息
        byte[] cmsLenBytes = IcsFileUtils.getFileBytes(filePath,
                verifyDto.getFileLength() - LIB_SUFFIX_LENGTH, LIB_RADIX);
        if (cmsLenBytes == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Unable to get cms hexadecimal information. " +
                "docId:{0}", new Object[] {verifyDto.getDocId()});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
            return;
        }

        String cmsLenS = new String(cmsLenBytes, Charset.defaultCharset());
        try {
            // The 16 characters are parsed as base-16, so "0000000000000064" gives a cmsLength of
            // 100; text that is not hexadecimal sets bError.
            long cmsLen = Long.parseLong(cmsLenS, LIB_RADIX);
            verifyDto.setCmsLength(cmsLen);
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "CMS length conversion exception. docId:{0}", e,
                new Object[] {verifyDto.getDocId()});
            verifyDto.setbError(true);
        }
    }

    /**
     * 读取cms二进制的签名
     *
     * @param verifyDto verifyDto
     */
    private void sigDataBytes(VerifyDto verifyDto) {
        if (this.bStopOneTask || verifyDto.isbError()) {
            return;
        }
        String filePath = verifyDto.getPath();
        long cmsLen = verifyDto.getCmsLength();
        // The CMS data ends right before the length field, so a 1000-byte file with cmsLength 100
        // gives cmsIndex 1000 - 100 - 21 = 879, covering offsets 879 to 978; zero or less ends the
        // task with "None".
        long cmsIndex = verifyDto.getFileLength() - cmsLen - LIB_SUFFIX_LENGTH;
        // 签名起始位置不在文件内时视为无效
        if (cmsIndex <= 0) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "The recorded cmsLength exceeds the length of the file." +
                " docId: {0}", new Object[] {verifyDto.getDocId()});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
            return;
        }
        byte[] sigDataBytes = IcsFileUtils.getFileBytes(filePath, cmsIndex, (int) cmsLen);
        // A null read ends the task with "None"; otherwise the DTO keeps its own copy of the
        // bytes.
        if (sigDataBytes == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Unable to get cms sigDataBytes. docId: {0}",
                    new Object[] {verifyDto.getDocId()});
            verifyDto.setVerifyResult("None");
            verifyDto.setbError(true);
            return;
        }
        verifyDto.setSigDataBytes(sigDataBytes);
    }

    /**
     * 获取验证文件内容结束的index
     *
     * @param verifyDto verifyDto
     */
    private void getFileEndIndex(VerifyDto verifyDto) {
        if (this.bStopOneTask || verifyDto.isbError()) {
            return;
        }
        long cmsLen = verifyDto.getCmsLength();
        long fileLenInt = verifyDto.getFileLength();
        // subtractExact throws ArithmeticException on overflow, which the run loop logs. With
        // fileLength 1000 and cmsLength 100 this gives 900, and the stored end index is 900 - 21 -
        // 1 - 2 = 876.
        long fileEndIndex = Math.subtractExact(fileLenInt, cmsLen);
        verifyDto.setLibFileEndIndex(fileEndIndex - LIB_SUFFIX_LENGTH - FILE_FIRST_CHAR - FILE_MID_CHAR);
    }

    /**
     * stopOneTask
     *
     * @param docId docId
     */
    public void stopOneTask(String docId) {
        // Only the document currently held in taskDocId can be stopped; other ids are ignored, and
        // the raised flag makes the remaining steps of that task return early.
        if (StringUtils.equals(docId,taskDocId)) {
            this.bStopOneTask = true;
        }
    }

    private static class VerifyTaskThreadHolder {
        /**
         * Created on the first getInstance call through the holder class.
         */
        private static final VerifyTaskThread INSTANCE = new VerifyTaskThread();
    }
}
