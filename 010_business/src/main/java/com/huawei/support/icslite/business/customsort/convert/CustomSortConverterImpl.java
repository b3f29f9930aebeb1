/*
 * Field-by-field implementation of CustomSortConverter: each single mapper returns null for null
 * input, creates a fresh target and copies the matching getters, and each list mapper maps element
 * by element in order. domainDto recurses through child nodes and finishes each DTO with the
 * doToDtoAfter hook. The other mappers fill only the fields their source has and leave the rest at
 * the target's defaults.
 */
package com.huawei.support.icslite.business.customsort.convert;

import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icslite.business.customsort.dto.CustomSortDto;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.dto.OldDbCustomSortDo;

import java.util.ArrayList;
import java.util.List;

public class CustomSortConverterImpl implements CustomSortConverter {

	@Override
	public CustomSortDto domainDto(CustomSortDo customSortDo) {
		// A null element inside a list therefore becomes a null entry in the mapped list rather
		// than being skipped.
		if (customSortDo == null) {
			return null;
		}

		CustomSortDto customSortDto = new CustomSortDto();

		customSortDto.setDocId(customSortDo.getDocId());
		customSortDto.setProductName(customSortDo.getProductName());
		customSortDto.setProductV(customSortDo.getProductV());
		customSortDto.setLibName(customSortDo.getLibName());
		customSortDto.setLang(customSortDo.getLang());
		customSortDto.setLibV(customSortDo.getLibV());
		customSortDto.setIssueDate(customSortDo.getIssueDate());
		customSortDto.setIndexProgress(customSortDo.getIndexProgress());
		customSortDto.setPath(customSortDo.getPath());
		customSortDto.setFileSize(customSortDo.getFileSize());
		customSortDto.setProjectId(customSortDo.getProjectId());
		customSortDto.setLibId(customSortDo.getLibId());
		customSortDto.setbUpdate(customSortDo.isbUpdate());
		customSortDto.setIsParent(customSortDo.getIsParent());
		customSortDto.setNodeId(customSortDo.getNodeId());
		customSortDto.setModifyTime(customSortDo.getModifyTime());
		customSortDto.setVerify(customSortDo.getVerify());
		customSortDto.setLibType(customSortDo.getLibType());
		customSortDto.setExpand(customSortDo.isExpand());
		// Children go back through domainCustomDos and domainDto, so the whole subtree is
		// converted depth first and every child gets its own doToDtoAfter lookup; a null child
		// list stays null.
		customSortDto.setNodes(domainCustomDos(customSortDo.getNodes()));
		customSortDto.setParentId(customSortDo.getParentId());
		customSortDto.setName(customSortDo.getName());
		customSortDto.setType(customSortDo.getType());
		customSortDto.setFileNums(customSortDo.getFileNums());

		// Runs last because the lookup reads the path and libType set above; libLoadType is never
		// copied from the source, so in this mapping the hook is what sets it.
		doToDtoAfter(customSortDto);
		return customSortDto;
	}

	@Override
	public List<CustomSortDto> domainCustomDos(List<CustomSortDo> customSortDoList) {
		if (customSortDoList == null) {
			return null;
		}

		// Sized up front to the input count, and output order matches input order: three nodes in
		// give three DTOs in the same positions.
		List<CustomSortDto> list = new ArrayList<CustomSortDto>(customSortDoList.size());
		for (CustomSortDo customSortDo : customSortDoList) {
			list.add(domainDto(customSortDo));
		}

		return list;
	}

	@Override
	public CustomSortDo domainOldDo(OldDbCustomSortDo oldDbCustomSortDO) {
		if (oldDbCustomSortDO == null) {
			return null;
		}

		CustomSortDo customSortDo = new CustomSortDo();

		// Old records call these fields productVersion, resourceLibName and resourceLibVersion,
		// and they are renamed here as the @Mapping annotations direct.
		customSortDo.setProductV(oldDbCustomSortDO.getProductVersion());
		customSortDo.setLibName(oldDbCustomSortDO.getResourceLibName());
		customSortDo.setLibV(oldDbCustomSortDO.getResourceLibVersion());
		customSortDo.setbUpdate(oldDbCustomSortDO.isbUpdate());
		customSortDo.setIsParent(oldDbCustomSortDO.getIsParent());
		customSortDo.setNodeId(oldDbCustomSortDO.getNodeId());
		customSortDo.setParentId(oldDbCustomSortDO.getParentId());
		customSortDo.setName(oldDbCustomSortDO.getName());
		customSortDo.setType(oldDbCustomSortDO.getType());
		customSortDo.setDocId(oldDbCustomSortDO.getDocId());
		customSortDo.setModifyTime(oldDbCustomSortDO.getModifyTime());
		customSortDo.setExpand(oldDbCustomSortDO.isExpand());
		customSortDo.setIssueDate(oldDbCustomSortDO.getIssueDate());
		customSortDo.setLibType(oldDbCustomSortDO.getLibType());
		// Children are already CustomSortDo, so they are not converted. The list is
		// shallow-copied, so later changes to the new node's list do not alter the old record's
		// list, though both lists share the child objects. With no nodes, setNodes is not called.
		List<CustomSortDo> list = oldDbCustomSortDO.getNodes();
		if (list != null) {
			List<CustomSortDo> list1 = new ArrayList<CustomSortDo>(list);
			customSortDo.setNodes(list1);
		}
		customSortDo.setVerify(oldDbCustomSortDO.getVerify());
		customSortDo.setProductName(oldDbCustomSortDO.getProductName());
		customSortDo.setLang(oldDbCustomSortDO.getLang());
		customSortDo.setIndexProgress(oldDbCustomSortDO.getIndexProgress());
		customSortDo.setPath(oldDbCustomSortDO.getPath());
		customSortDo.setFileSize(oldDbCustomSortDO.getFileSize());
		customSortDo.setProjectId(oldDbCustomSortDO.getProjectId());
		customSortDo.setLibId(oldDbCustomSortDO.getLibId());
		customSortDo.setFileNums(oldDbCustomSortDO.getFileNums());

		return customSortDo;
	}

	@Override
	public List<CustomSortDo> domainOldCustomDos(List<OldDbCustomSortDo> oldDbCustomSortDoList) {
		if (oldDbCustomSortDoList == null) {
			return null;
		}

		List<CustomSortDo> list = new ArrayList<CustomSortDo>(oldDbCustomSortDoList.size());
		for (OldDbCustomSortDo oldDbCustomSortDo : oldDbCustomSortDoList) {
			list.add(domainOldDo(oldDbCustomSortDo));
		}

		return list;
	}

	@Override
	public CustomSortDo domainLibBaseDo(LibBaseDo libBaseDo) {
		if (libBaseDo == null) {
			return null;
		}

		CustomSortDo customSortDo = new CustomSortDo();

		// The library name serves as both display name and libName; tree fields such as nodeId,
		// parentId and type are not set here.
		customSortDo.setName(libBaseDo.getLibName());
		customSortDo.setbUpdate(libBaseDo.isbUpdate());
		customSortDo.setDocId(libBaseDo.getDocId());
		customSortDo.setProductV(libBaseDo.getProductV());
		customSortDo.setLibName(libBaseDo.getLibName());
		customSortDo.setLibV(libBaseDo.getLibV());
		customSortDo.setIssueDate(libBaseDo.getIssueDate());
		customSortDo.setVerify(libBaseDo.getVerify());
		customSortDo.setProductName(libBaseDo.getProductName());
		customSortDo.setLang(libBaseDo.getLang());
		customSortDo.setIndexProgress(libBaseDo.getIndexProgress());
		customSortDo.setPath(libBaseDo.getPath());
		customSortDo.setProjectId(libBaseDo.getProjectId());
		customSortDo.setLibId(libBaseDo.getLibId());

		return customSortDo;
	}

	@Override
	public CustomSortDo domainVirFolderDo(VirtualFolderDto virtualFolderDto) {
		if (virtualFolderDto == null) {
			return null;
		}

		CustomSortDo customSortDo = new CustomSortDo();

		customSortDo.setName(virtualFolderDto.getPath());
		customSortDo.setLibName(virtualFolderDto.getPath());
		// The folder type is turned into text with String.valueOf, so a type of 1 becomes "1", the
		// same text as CustomSortConstants.FOLDER.
		customSortDo.setType(String.valueOf(virtualFolderDto.getType()));
		customSortDo.setDocId(virtualFolderDto.getDocId());
		customSortDo.setPath(virtualFolderDto.getPath());
		customSortDo.setFileNums(virtualFolderDto.getFileNums());

		return customSortDo;
	}
}
