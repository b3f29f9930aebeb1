package com.huawei.support.icslite.business.libmanage.serviceimpl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;
import com.huawei.support.icslite.business.ics.content.dto.mapper.IcsContentDtoConverter;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.mapper.LibResponseConverter;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * ICS, HDX, ICS&HDX库操作的策略类
 */
public enum LibManageStrategyEnum {
    /**
     * Chosen for any docId starting with "HDX"; every operation goes to HdxManageServiceHandler
     * only.
     */
    HDX() {
        /**
         * 删除库
         *
         * @param docId doc id
         * @return boolean
         */
        @Override
        public boolean delLib(String docId) {
            // Pool cleanup resolves the lib's path through getHdx, so it runs while the lib can
            // still be looked up, before del.
            LibManageStrategyEnum.delDoubleClickHdxPool(docId);
            return HdxManageServiceHandler.getInstance().del(docId);
        }

        /**
         * 取消正在加载的库
         *
         * @param docId doc id
         * @return boolean
         */
        @Override
        public boolean cancelLibLoad(final String docId) {
            // Reports true when delHdxLoadedData returns null and false when it returns an object.
            return Objects.isNull(HdxManageServiceHandler.getInstance().delHdxLoadedData(docId));
        }

        /**
         * 删除库
         *
         * @param docId doc id
         * @return 库响应信息
         */
        @Override
        public LibResponseDto delLibReturnFail(final String docId) {
            // false selects the full delete through delReturnFail, whose result is converted to a
            // LibResponseDto.
            return LibManageStrategyEnum.delHdxLib(docId, false);
        }

        /**
         * 设置需增量标志为全量
         *
         * @param docId    doc id
         * @param isUpdate true增量 false全量
         * @return boolean
         */
        @Override
        public boolean setUpdate(final String docId, final boolean isUpdate) {
            return HdxManageServiceHandler.getInstance().setUpdate(docId, isUpdate);
        }

        /**
         * 更新校验结果
         *
         * @param docId        doc id
         * @param verifyResult 校验结果
         */
        @Override
        public void updateVerify(String docId, String verifyResult) {
            HdxManageServiceHandler.getInstance().updateVerify(docId, verifyResult);
        }

        /**
         * 添加自定义排序数据
         *
         * @param docId doc id
         */
        @Override
        public void addCustomSortData(String docId) {
            HdxContentDo hdxContentDo = HdxManageServiceHandler.getInstance().getHdx(docId);
            if (hdxContentDo == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "Hdx is null. docId {0}", docId);
                return;
            }
            // Libs whose state is exactly "Load error" are never added to custom sort data.
            if (StringUtils.equals(hdxContentDo.getState(), "Load error")) {
                return;
            }
            // The third argument is the old docId found by the lib's path.
            CustomSortBusinessHandler.getInstance()
                    .addLibData(hdxContentDo
                            , hdxContentDo.getLibType()
                            , LibManageDependency.getInstance().getOldDocId(hdxContentDo.getPath()));
        }

        /**
         * 更新库的索引进度和校验结果到自定义排序
         *
         * @param docId doc id
         */
        @Override
        public void updateIndexProgressAndVerify(String docId) {
            HdxContentDo hdx = HdxManageServiceHandler.getInstance().getHdx(docId);
            // The docId must resolve through getHdx; the result is read without a null check.
            CustomSortServiceHandler.getInstance().updateIndexProgress(docId, hdx.getIndexProgress());
            CustomSortServiceHandler.getInstance().updateVerify(docId, hdx.getVerify());
        }

        /**
         * 是否为集成路径的库
         *
         * @param docId doc id
         * @return 存在该setting路径:true 不存在：false
         */
        @Override
        public boolean isContainMultiLibPath(String docId) {
            // Reads the HDX content pool directly, not HdxManageServiceHandler.
            HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
            if (Objects.isNull(hdxContentDo)) {
                CodeCCUtils.INSTANCE.errorLog(
                        log, "IsContainMultiLibPath hdxContentDo is null. docId {0}", docId);
                // A lib missing from the pool counts as lying under a configured path.
                return true;
            }
            return LibManageStrategyEnum.isContainLibPath(hdxContentDo.getPath());
        }
    },
    /**
     * Chosen for "ICS" docIds that have no entry in the HDX content pool.
     */
    ICS() {
        /**
         * 删除库
         *
         * @param docId doc id
         * @return boolean
         */
        @Override
        public boolean delLib(String docId) {
            // Same order as HDX: the pool lookup via getIcs needs the lib still present.
            LibManageStrategyEnum.delDoubleClickIcsPool(docId);
            return IcsManageServiceHandler.getInstance().del(docId);
        }

        /**
         * 取消正在加载的库
         *
         * @param docId doc id
         * @return boolean
         */
        @Override
        public boolean cancelLibLoad(final String docId) {
            return Objects.isNull(IcsManageServiceHandler.getInstance().delIcsLoadedData(docId));
        }

        /**
         * 删除库
         *
         * @param docId doc id
         * @return 库响应信息
         */
        @Override
        public LibResponseDto delLibReturnFail(final String docId) {
            // delReturnFail yields an IcsContentDto, so it is turned back into a domain object
            // before building the response.
            return LibResponseConverter.INSTANCE
                    .domainDto(IcsContentDtoConverter.INSTANCE.dtoToDo(
                            IcsManageServiceHandler.getInstance().delReturnFail(docId)));
        }

        /**
         * 设置需增量标志为全量
         *
         * @param docId    doc id
         * @param isUpdate true增量 false全量
         * @return boolean
         */
        @Override
        public boolean setUpdate(final String docId, final boolean isUpdate) {
            return IcsManageServiceHandler.getInstance().setUpdate(docId, isUpdate);
        }

        /**
         * 更新校验结果
         *
         * @param docId        doc id
         * @param verifyResult 校验结果
         */
        @Override
        public void updateVerify(String docId, String verifyResult) {
            IcsManageServiceHandler.getInstance().updateVerify(docId, verifyResult);
        }

        /**
         * 添加自定义排序数据
         *
         * @param docId doc id
         */
        @Override
        public void addCustomSortData(String docId) {
            IcsContentDo icsContentDo = IcsManageServiceHandler.getInstance().getIcsDo(docId);
            if (icsContentDo == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "Ics is null. docId {0}", docId);
                return;
            }
            if (StringUtils.equals(icsContentDo.getState(), "Load error")) {
                return;
            }
            CustomSortBusinessHandler.getInstance()
                    .addLibData(icsContentDo
                            , icsContentDo.getLibType()
                            , LibManageDependency.getInstance().getOldDocId(icsContentDo.getPath()));
        }

        /**
         * 更新库的索引进度和校验结果到自定义排序
         *
         * @param docId doc id
         */
        @Override
        public void updateIndexProgressAndVerify(String docId) {
            IcsContentDo ics = IcsManageServiceHandler.getInstance().getIcsDo(docId);
            CustomSortServiceHandler.getInstance().updateIndexProgress(docId, ics.getIndexProgress());
            CustomSortServiceHandler.getInstance().updateVerify(docId, ics.getVerify());
        }

        /**
         * 是否为集成路径的库
         *
         * @param docId doc id
         * @return 存在该setting路径:true 不存在：false
         */
        @Override
        public boolean isContainMultiLibPath(String docId) {
            return LibManageStrategyEnum.isContainMultiIcsLibPath(docId);
        }
    },
    /**
     * An ICS lib with an HDX pool entry under the same docId. Most operations only delegate to
     * ICS; the HDX side is touched just for delete, cancel and verify.
     */
    ICS_HDX() {
        /**
         * 删除库
         *
         * @param docId doc id
         * @return boolean
         */
        @Override
        public boolean delLib(String docId) {
            // Only the HDX loaded data and its double-click entry go here; ICS.delLib then deletes
            // the lib itself.
            LibManageStrategyEnum.delHdxLib(docId, true);
            return ICS.delLib(docId);
        }

        /**
         * 取消正在加载的库
         *
         * @param docId doc id
         * @return boolean
         */
        @Override
        public boolean cancelLibLoad(final String docId) {
            // Both removals always run; the result is true when either of them returns null.
            return Objects.isNull(IcsManageServiceHandler.getInstance().delIcsLoadedData(docId))
                    | Objects.isNull(HdxManageServiceHandler.getInstance().delHdxLoadedData(docId));
        }

        /**
         * 删除库
         *
         * @param docId doc id
         * @return 库响应信息
         */
        @Override
        public LibResponseDto delLibReturnFail(final String docId) {
            // delHdxLib with true always returns null, so the response comes from the ICS delete
            // alone.
            LibManageStrategyEnum.delHdxLib(docId, true);
            return ICS.delLibReturnFail(docId);
        }

        /**
         * 设置需增量标志为全量
         *
         * @param docId    doc id
         * @param isUpdate true增量 false全量
         * @return boolean
         */
        @Override
        public boolean setUpdate(final String docId, final boolean isUpdate) {
            // Only the ICS incremental flag is changed; the HDX side keeps its flag.
            return ICS.setUpdate(docId, isUpdate);
        }

        /**
         * 更新校验结果
         *
         * @param docId        doc id
         * @param verifyResult 校验结果
         */
        @Override
        public void updateVerify(String docId, String verifyResult) {
            // The verify result is written to both sides, HDX first.
            HDX.updateVerify(docId, verifyResult);
            ICS.updateVerify(docId, verifyResult);
        }

        /**
         * 添加自定义排序数据
         *
         * @param docId doc id
         */
        @Override
        public void addCustomSortData(String docId) {
            // Custom sort holds only the ICS entry for this combined lib.
            ICS.addCustomSortData(docId);
        }

        /**
         * 更新库的索引进度和校验结果到自定义排序
         *
         * @param docId doc id
         */
        @Override
        public void updateIndexProgressAndVerify(String docId) {
            ICS.updateIndexProgressAndVerify(docId);
        }

        /**
         * 是否为集成路径的库
         *
         * @param docId doc id
         * @return 存在该setting路径:true 不存在：false
         */
        @Override
        public boolean isContainMultiLibPath(String docId) {
            return LibManageStrategyEnum.isContainMultiIcsLibPath(docId);
        }
    };

    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibManageStrategyEnum.class);

    /**
     * 删除双击加载库池数据 HDX中的库
     *
     * @param docId doc id
     */
    private static void delDoubleClickHdxPool(String docId) {
        // The pool maps a lib path to a docId, so the entry is removed by the lib's path. Example:
        // with {"/libs/a" -> "HDX1"}, deleting HDX1 removes that entry and logs "HDX1".
        HdxContentDo hdx = HdxManageServiceHandler.getInstance().getHdx(docId);
        Map<String, String> doubleClickLibPathPool =
                IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool();
        if (doubleClickLibPathPool.containsValue(docId)) {
            // The current double-click path is reset to empty whenever this docId is in the pool.
            IcsCommonServiceHandler.getInstance().setDoubleClickLibPath("");
            String removeDocId = IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool()
                    .remove(hdx.getPath());
            CodeCCUtils.INSTANCE.infoLog(log, "{0} docId lib remove from doubleClickLibPathPool", removeDocId);
        }
    }

    /**
     * 删除双击加载库池数据 ICS中的库
     *
     * @param docId doc id
     */
    private static void delDoubleClickIcsPool(String docId) {
        // Same pool rule as the HDX variant, with the path taken from the ICS DTO.
        IcsContentDto ics = IcsManageServiceHandler.getInstance().getIcs(docId);
        Map<String, String> doubleClickLibPathPool =
                IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool();
        if (doubleClickLibPathPool.containsValue(docId)) {
            IcsCommonServiceHandler.getInstance().setDoubleClickLibPath("");
            String removeDocId = IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool()
                    .remove(ics.getPath());
            CodeCCUtils.INSTANCE.infoLog(log, "{0} docId lib remove from doubleClickLibPathPool", removeDocId);
        }
    }

    /**
     * 删除Lib库
     *
     * @param docId  docId String
     * @param isHdxAndIcsLib boolean
     * @return LibResponseDto
     */
    private static LibResponseDto delHdxLib(String docId, boolean isHdxAndIcsLib) {
        // The double-click entry is cleared in both modes.
        LibManageStrategyEnum.delDoubleClickHdxPool(docId);
        // Combined libs drop only the HDX loaded data here; the ICS delete does the rest.
        if (isHdxAndIcsLib) {
            HdxManageServiceHandler.getInstance().delHdxLoadedData(docId);
            return null;
        }
        return LibResponseConverter.INSTANCE
                .domainDto(HdxManageServiceHandler.getInstance().delReturnFail(docId));
    }

    /**
     * path是否是setting里的路径
     *
     * @param path 路径
     * @return 存在该setting路径:true 不存在：false
     */
    private static boolean isContainLibPath(String path) {
        List<String> libFilesMultiPath = DocumentSettingServiceHandler.getInstance().getIcsLiteMultiPath();
        // The default lib path is matched along with the configured multi paths.
        libFilesMultiPath.add(DocumentSettingServiceHandler.getInstance().getDefaultLibPath());

        // The path must be a configured path or lie under it. Example: "/libs" matches
        // "/libs/a.hdx" but not "/libs2/a.hdx".
        return StringUtils.isNotEmpty(path) && libFilesMultiPath.stream().filter(StringUtils::isNotEmpty)
                .anyMatch(multiPath -> Paths.get(path).startsWith(Paths.get(multiPath)));
    }

    /**
     * 是否为集成路径的lib
     *
     * @param docId doc id
     * @return 存在该setting路径:true 不存在：false
     */
    private static boolean isContainMultiIcsLibPath(String docId) {
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (Objects.isNull(icsContentDo)) {
            CodeCCUtils.INSTANCE.errorLog(
                    log, "IsContainMultiLibPath icsContentDo is null. docId {0}", docId);
            // Same rule as HDX: a lib missing from the pool counts as under a configured path.
            return true;
        }
        return isContainLibPath(icsContentDo.getPath());
    }

    /**
     * 获取库操作策略
     *
     * @param docId doc Id
     * @return Optional
     */
    public static Optional<LibManageStrategyEnum> getStrategy(String docId) {
        // Blank docIds get no strategy, and callers must handle the empty result.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(log, "GetStrategy docId is blank.");
            return Optional.empty();
        }

        if (StringUtils.startsWith(docId, "HDX")) {
            return Optional.of(HDX);
        }

        if (StringUtils.startsWith(docId, "ICS")) {
            // The choice depends on HDX pool contents at call time, so the same ICS docId can map
            // to ICS or ICS_HDX.
            if (Objects.nonNull(HdxContentPoolServiceHandler.getInstance().get(docId))) {
                return Optional.of(ICS_HDX);
            }
            return Optional.of(ICS);
        }

        // Any other prefix gets no strategy.
        CodeCCUtils.INSTANCE.infoLog(log, "{0} docId lib don\u2018t have strategy.", docId);
        return Optional.empty();
    }

    /**
     * 删除库
     *
     * @param docId doc id
     * @return boolean
     */
    public abstract boolean delLib(String docId);

    /**
     * 取消正在加载的库
     *
     * @param docId doc id
     * @return boolean
     */
    public abstract boolean cancelLibLoad(String docId);

    /**
     * 删除库
     *
     * @param docId doc id
     * @return 库响应信息
     */
    public abstract LibResponseDto delLibReturnFail(String docId);

    /**
     * 设置需增量标志为全量
     *
     * @param docId    doc id
     * @param isUpdate true增量 false全量
     * @return boolean
     */
    public abstract boolean setUpdate(String docId, boolean isUpdate);

    /**
     * 更新校验结果
     *
     * @param docId        doc id
     * @param verifyResult 校验结果
     */
    public abstract void updateVerify(String docId, String verifyResult);

    /**
     * 添加自定义排序数据
     *
     * @param docId doc id
     */
    public abstract void addCustomSortData(String docId);

    /**
     * 更新库的索引进度和校验结果到自定义排序
     *
     * @param docId doc id
     */
    public abstract void updateIndexProgressAndVerify(String docId);

    /**
     * 是否为集成路径的库
     *
     * @param docId doc id
     * @return 存在该setting路径:true 不存在：false
     */
    public abstract boolean isContainMultiLibPath(String docId);
}
