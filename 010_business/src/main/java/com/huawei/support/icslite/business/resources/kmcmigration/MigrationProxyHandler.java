/*
 * Re-encrypts the stored proxy password. readOldData reads the property named by the proxy
 * identity key and, when it is not blank, decrypts it with the KMC handler into oldData.
 * migrationOldData encrypts that plaintext with the DPAPI handler, Base64-encodes it and writes it
 * back through ProxyServiceHandler. It then checks the result by reading the password back.
 * doMigration runs readOldData first because migrationOldData works only on what readOldData left
 * in oldData.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icscbb.adapter.encryption.util.EncryptionUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.common.serviceimpl.ProxyServiceHandler;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class MigrationProxyHandler extends KmcMigrationService<String> {
	private static final CommonLogger log = CommonLoggerFactory
			.getLogger(MigrationProxyHandler.class);

	private static final int ENCRYPTION_DOMAIN_KEY_ID = 3;

	@Override
	protected void readOldData() {
		ProxyServiceHandler proxy = ProxyServiceHandler.getInstance();
		String passWord = proxy.preGetProxyProperty().getProperty(proxy.getIdentityKey());
		if (StringUtils.isNotBlank(passWord)) {
			oldData = decryKmcPassword(passWord);
			return;
		}
		// A blank or missing value is stored as is, and migrationOldData treats it as nothing to
		// migrate.
		oldData = passWord;
	}

	@Override
	protected boolean migrationOldData() {
		if (StringUtils.isBlank(oldData)) {
			return true;
		}
		// The plaintext length for the read-back check is taken from this reference after oldData
		// has been passed to clearString.
		String oldDataStr = oldData;
		byte[] encryptData = DataSecurityHandlerFactory.getInstance("DPAPI")
				.encrypt(ENCRYPTION_DOMAIN_KEY_ID, oldDataStr);
		boolean isUpdate = ProxyServiceHandler.getInstance()
				.updatePassWordProperties(Base64.encodeBase64String(encryptData));
		try {
			EncryptionUtils.clearString(oldData);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			CodeCCUtils.INSTANCE.errorLog(log,"migrationOldData.EncryptionUtils.clearString Fail", e);
		}
		if (!isUpdate) {
			CodeCCUtils.INSTANCE.errorLog(log,"Migration updatePassWordProperties Fail");
		}
		// Succeeds only if the property update reported success and the read-back password has the
		// same length as the plaintext.
		return isUpdate && checkMigrationData(oldDataStr.length());
	}

	@Override
	protected void doMigration() {
		this.readOldData();
		this.migrationOldData();
	}

	private boolean checkMigrationData(int oldDataLength) {
		String password = ProxyServiceHandler.getInstance().getProxyProperty(true).getPassword();
		if (StringUtils.isBlank(password)) {
			return false;
		}
		// Only lengths are compared: an 8-character plaintext passes when the read-back password
		// is also 8 characters.
		boolean isCheckRight = oldDataLength == password.length();
		if (isCheckRight) {
			CodeCCUtils.INSTANCE.infoLog(log,"Migration ProxyEncryptData Success");
		} else {
			CodeCCUtils.INSTANCE.errorLog(log,"Migration ProxyEncryptData Fail");
		}
		return isCheckRight;
	}

	private String decryKmcPassword(String enPwd) {
		// This KMC decryption and the DPAPI encryption both use key id 3 from
		// ENCRYPTION_DOMAIN_KEY_ID.
		byte[] encrypt = enPwd.getBytes(StandardCharsets.UTF_8);
		return DataSecurityHandlerFactory.getInstance("KMC")
				.decrpy(ENCRYPTION_DOMAIN_KEY_ID, encrypt);
	}
}
