/*
 * Parses the profile XML from the package into a ProfileDto and stores it on the shared
 * ContentDto. It then checks that the stored profile has both a project id and a language. A null
 * zip file gives the not-found code at once, and a read or parse failure is logged and gives the
 * SAX error code. Any non-zero code stops the chain before a later handler reads this profile.
 */
package com.huawei.support.icscbb.contentparse.handler;

import com.huawei.support.icscbb.contentparse.constant.ContentConstants;
import com.huawei.support.icscbb.contentparse.constant.StateConstants;
import com.huawei.support.icscbb.contentparse.dto.ContentDto;
import com.huawei.support.icscbb.contentparse.parser.ProfileSaxParser;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * 解析profile.xml文件
 * <p>
 *
 */
public class ProfileHandler extends IcsParseHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ProfileHandler.class);

    @Override
    public int doHandle(ZipFile zipFile, ContentDto contentDto) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFile can not be empty.");
            return StateConstants.CONTENT_PARSE_PROFILE_NOT_FIND;
        }

        int state = 0;
        // The stream from ZipFileUtils.getInput is closed by try-with-resources, and a profile is
        // stored only when parsing finishes without an exception.
        try (InputStream is = ZipFileUtils.getInput(zipFile, ContentConstants.PROFILE_PATH)) {
            ProfileSaxParser profileSaxParser = new ProfileSaxParser();
            SAXParserUtils.parseXml(is, profileSaxParser);
            contentDto.setProfileDto(profileSaxParser.getProfile());
        } catch (SAXException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse file profile.xml error.", e);
            state = StateConstants.CONTENT_PARSE_PROFILE_SAX_ERROR;
        }

        // After a parse failure this check runs only on a profile stored before. A blank project id
        // or language then replaces 21100003 with 21100001.
        if (contentDto.getProfileDto() != null
            && StringUtils.isAnyBlank(contentDto.getProfileDto().getProjectId(), contentDto.getProfileDto().getLang())) {
            // Blank means null, empty or whitespace only, so a project id of "  " also fails this
            // check.
            state = StateConstants.CONTENT_PARSE_PROFILE_NOT_FIND;
        }
        return state;
    }
}
