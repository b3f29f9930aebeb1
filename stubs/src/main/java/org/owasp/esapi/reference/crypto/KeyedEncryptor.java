// Stand-in for the key-taking Encryptor methods of a modified ESAPI (no published ESAPI has them): hashing, signing and sealing through the JDK, encryption through the served ESAPI encryptor.
package org.owasp.esapi.reference.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.SecretKey;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.EncoderConstants;
import org.owasp.esapi.SecurityConfiguration;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.crypto.HashSpec;
import org.owasp.esapi.crypto.PlainText;
import org.owasp.esapi.crypto.SealSpec;
import org.owasp.esapi.crypto.VerifySignatureSpec;
import org.owasp.esapi.errors.EncryptionException;
import org.owasp.esapi.errors.IntegrityException;

/**
 * The Encryptor forms that take their keys and algorithms from the caller.
 * A seal is the encryption, under the secret key, of "expiry:nonce:base64(data):signature", the signature made
 * with the private key over "expiry:nonce:base64(data)".
 */
public final class KeyedEncryptor {
    private static final KeyedEncryptor INSTANCE = new KeyedEncryptor();

    private static final int NONCE_LENGTH = 10;

    private KeyedEncryptor() {
    }

    public static KeyedEncryptor getInstance() {
        return INSTANCE;
    }

    /**
     * Hash like the served Encryptor (master salt, salt, plaintext, then rehashed iterations times), with the given
     * algorithm.
     */
    public String hash(String plaintext, String salt, String algorithm, int iterations) throws EncryptionException {
        byte[] bytes = digest(plaintext.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8),
                algorithm, iterations);
        return ESAPI.encoder().encodeForBase64(bytes, false);
    }

    public byte[] hash(HashSpec spec) throws EncryptionException {
        return digest(spec.getData(), spec.getSalt(), spec.getAlgorithm(), spec.getIterations());
    }

    private byte[] digest(byte[] data, byte[] salt, String algorithm, int iterations) throws EncryptionException {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(ESAPI.securityConfiguration().getMasterSalt());
            digest.update(salt);
            digest.update(data);
            byte[] bytes = digest.digest();
            for (int i = 0; i < iterations; i++) {
                digest.reset();
                bytes = digest.digest(bytes);
            }
            return bytes;
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Internal error", "Can't find hash algorithm " + algorithm, e);
        }
    }

    /**
     * Encrypts with the served Encryptor under the given cipher transformation instead of the configured one.
     */
    public CipherText encrypt(SecretKey key, PlainText plain, String xform) throws EncryptionException {
        synchronized (KeyedEncryptor.class) {
            SecurityConfiguration conf = ESAPI.securityConfiguration();
            String previous = conf.setCipherTransformation(xform);
            try {
                return ESAPI.encryptor().encrypt(key, plain);
            } finally {
                conf.setCipherTransformation(previous);
            }
        }
    }

    public String sign(String data, PrivateKey prvKey) throws EncryptionException {
        return sign(data, prvKey, null);
    }

    public String sign(String data, PrivateKey prvKey, String signAlgorithm) throws EncryptionException {
        return Base64.getEncoder().encodeToString(sign(data.getBytes(StandardCharsets.UTF_8), prvKey, signAlgorithm));
    }

    public byte[] sign(byte[] data, PrivateKey prvKey) throws EncryptionException {
        return sign(data, prvKey, null);
    }

    public byte[] sign(byte[] data, PrivateKey prvKey, String signAlgorithm) throws EncryptionException {
        try {
            Signature signer = Signature.getInstance(algorithm(signAlgorithm));
            signer.initSign(prvKey);
            signer.update(data);
            return signer.sign();
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Signature failure", "Can't sign the data", e);
        }
    }

    public boolean verifySignature(String signature, String data, PublicKey pubKey) {
        return verifySignature(signature, data, pubKey, null);
    }

    public boolean verifySignature(String signature, String data, PublicKey pubKey, String signAlgorithm) {
        try {
            return verify(Base64.getDecoder().decode(signature), data.getBytes(StandardCharsets.UTF_8), pubKey,
                    signAlgorithm);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean verifySignature(VerifySignatureSpec spec) {
        return verify(spec.getSignature(), spec.getData(), spec.getPubKey(), spec.getSignAlgorithm());
    }

    private boolean verify(byte[] signature, byte[] data, PublicKey pubKey, String signAlgorithm) {
        try {
            Signature verifier = Signature.getInstance(algorithm(signAlgorithm));
            verifier.initVerify(pubKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static String algorithm(String signAlgorithm) {
        return signAlgorithm != null ? signAlgorithm : ESAPI.securityConfiguration().getDigitalSignatureAlgorithm();
    }

    public String seal(String data, long expiration, PrivateKey signPrvKey, SecretKey key) throws IntegrityException {
        byte[] sealed = seal(new SealSpec(data.getBytes(StandardCharsets.UTF_8), expiration, signPrvKey, key));
        return Base64.getEncoder().encodeToString(sealed);
    }

    public byte[] seal(SealSpec spec) throws IntegrityException {
        try {
            String nonce = ESAPI.randomizer().getRandomString(NONCE_LENGTH, EncoderConstants.CHAR_ALPHANUMERICS);
            String plaintext = spec.getExpiration() + ":" + nonce + ":"
                    + Base64.getEncoder().encodeToString(spec.getData());
            String sig = sign(plaintext, spec.getSignPrvKey());
            CipherText ciphertext = ESAPI.encryptor().encrypt(spec.getKey(), new PlainText(plaintext + ":" + sig));
            return ciphertext.asPortableSerializedByteArray();
        } catch (EncryptionException e) {
            throw new IntegrityException(e.getUserMessage(), e.getLogMessage(), e);
        }
    }

    public String unseal(String seal, PublicKey signPubKey, SecretKey key) throws EncryptionException {
        byte[] sealed;
        try {
            sealed = Base64.getDecoder().decode(seal);
        } catch (IllegalArgumentException e) {
            throw new EncryptionException("Invalid seal", "Seal is not Base64", e);
        }
        return new String(unseal(sealed, signPubKey, key), StandardCharsets.UTF_8);
    }

    public byte[] unseal(byte[] seal, PublicKey signPubKey, SecretKey key) throws EncryptionException {
        CipherText ciphertext = CipherText.fromPortableSerializedBytes(seal);
        String plaintext = ESAPI.encryptor().decrypt(key, ciphertext).toString();
        String[] parts = plaintext.split(":");
        if (parts.length != 4) {
            throw new EncryptionException("Invalid seal", "Seal was not formatted properly");
        }
        String signed = parts[0] + ":" + parts[1] + ":" + parts[2];
        if (!verifySignature(parts[3], signed, signPubKey)) {
            throw new EncryptionException("Invalid seal", "Seal integrity check failed");
        }
        long expiration;
        try {
            expiration = Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            throw new EncryptionException("Invalid seal", "Invalid expiration", e);
        }
        if (System.currentTimeMillis() > expiration) {
            throw new EncryptionException("Invalid seal", "Seal expiration date of " + expiration + " has past.");
        }
        return Base64.getDecoder().decode(parts[2]);
    }

    public boolean verifySeal(String seal, PublicKey signPubKey, SecretKey key) {
        try {
            unseal(seal, signPubKey, key);
            return true;
        } catch (EncryptionException e) {
            return false;
        }
    }

    public boolean verifySeal(byte[] seal, PublicKey signPubKey, SecretKey key) {
        try {
            unseal(seal, signPubKey, key);
            return true;
        } catch (EncryptionException e) {
            return false;
        }
    }
}
