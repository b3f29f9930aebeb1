/*
 * Stand-in for the Windows Crypt32.dll data protection calls that the program makes through JNA
 * (WinCrypt32): CryptProtectData and CryptUnprotectData. Data is protected for the current user:
 * AES-256-GCM (libcrypto) under a 32-byte key kept in $HOME/.dpapi/masterkey (folder 0700, file
 * 0600, owned by the user), made on first use. The optional entropy is authenticated with the
 * data, so a blob opens only with the same user's key and the same entropy, and a changed blob is
 * refused. Errors are reported through SetLastError (libKernel32.so) with Win32 codes.
 *
 * Blob: "LXDP" | version 1 | 12-byte nonce | ciphertext | 16-byte tag, where the plaintext is
 * the description's length in wchar_t (4 bytes, little-endian), the description, then the data.
 */
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <pwd.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <wchar.h>

#include <openssl/evp.h>
#include <openssl/rand.h>

typedef struct {
    uint32_t cbData;
    unsigned char *pbData;
} DATA_BLOB;

void SetLastError(unsigned int code);

#define ERROR_FILE_NOT_FOUND 2
#define ERROR_ACCESS_DENIED 5
#define ERROR_NOT_ENOUGH_MEMORY 8
#define ERROR_INVALID_DATA 13
#define ERROR_NOT_SUPPORTED 50
#define ERROR_INVALID_PARAMETER 87
#define CRYPTPROTECT_LOCAL_MACHINE 0x4

#define KEY_LEN 32
#define NONCE_LEN 12
#define TAG_LEN 16
#define HEADER_LEN 5
#define OVERHEAD (HEADER_LEN + NONCE_LEN + TAG_LEN)

static const unsigned char MAGIC[HEADER_LEN] = {'L', 'X', 'D', 'P', 1};

static int key_dir(char *out, size_t size)
{
    const char *home = getenv("HOME");
    if (home == NULL || home[0] == '\0') {
        struct passwd *pw = getpwuid(geteuid());
        home = pw != NULL ? pw->pw_dir : NULL;
    }
    if (home == NULL) {
        return ERROR_FILE_NOT_FOUND;
    }
    return snprintf(out, size, "%s/.dpapi", home) < (int) size ? 0 : ERROR_INVALID_PARAMETER;
}

/* Reads the user's key: a regular file of KEY_LEN bytes, owned by the user, no rights for others. */
static int read_key(const char *path, unsigned char *key)
{
    int fd = open(path, O_RDONLY | O_NOFOLLOW | O_CLOEXEC);
    if (fd < 0) {
        return errno == ENOENT ? ERROR_FILE_NOT_FOUND : ERROR_ACCESS_DENIED;
    }
    struct stat st;
    int rc = 0;
    if (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode) || st.st_uid != geteuid() || (st.st_mode & 077) != 0
        || st.st_size != KEY_LEN) {
        rc = ERROR_ACCESS_DENIED;
    } else if (read(fd, key, KEY_LEN) != KEY_LEN) {
        rc = ERROR_INVALID_DATA;
    }
    close(fd);
    return rc;
}

/* Makes the key file once: written in full under a private name, then linked in place. */
static int create_key(const char *dir, const char *path)
{
    if (mkdir(dir, 0700) != 0 && errno != EEXIST) {
        return ERROR_ACCESS_DENIED;
    }
    char tmp[PATH_MAX];
    if (snprintf(tmp, sizeof tmp, "%s/masterkey.%ld.tmp", dir, (long) getpid()) >= (int) sizeof tmp) {
        return ERROR_INVALID_PARAMETER;
    }
    unsigned char key[KEY_LEN];
    if (RAND_bytes(key, KEY_LEN) != 1) {
        return ERROR_NOT_SUPPORTED;
    }
    unlink(tmp);
    int fd = open(tmp, O_WRONLY | O_CREAT | O_EXCL | O_NOFOLLOW | O_CLOEXEC, 0600);
    if (fd < 0) {
        return ERROR_ACCESS_DENIED;
    }
    int ok = write(fd, key, KEY_LEN) == KEY_LEN && fsync(fd) == 0;
    close(fd);
    OPENSSL_cleanse(key, KEY_LEN);
    int linked = ok && (link(tmp, path) == 0 || errno == EEXIST);
    unlink(tmp);
    return linked ? 0 : ERROR_ACCESS_DENIED;
}

static int user_key(unsigned char *key, int create)
{
    char dir[PATH_MAX];
    char path[PATH_MAX];
    int rc = key_dir(dir, sizeof dir);
    if (rc != 0) {
        return rc;
    }
    if (snprintf(path, sizeof path, "%s/masterkey", dir) >= (int) sizeof path) {
        return ERROR_INVALID_PARAMETER;
    }
    rc = read_key(path, key);
    if (rc == ERROR_FILE_NOT_FOUND && create) {
        rc = create_key(dir, path);
        if (rc == 0) {
            rc = read_key(path, key);
        }
    }
    return rc;
}

/* Additional data: the header, then 0 without entropy or 1 and the entropy bytes. */
static int add_aad(EVP_CIPHER_CTX *ctx, const DATA_BLOB *entropy)
{
    int len;
    unsigned char has = entropy != NULL;
    if (EVP_CipherUpdate(ctx, NULL, &len, MAGIC, HEADER_LEN) != 1 || EVP_CipherUpdate(ctx, NULL, &len, &has, 1) != 1) {
        return 0;
    }
    if (has && entropy->cbData > 0
        && EVP_CipherUpdate(ctx, NULL, &len, entropy->pbData, (int) entropy->cbData) != 1) {
        return 0;
    }
    return 1;
}

int CryptProtectData(const DATA_BLOB *pDataIn, const wchar_t *szDataDescr, const DATA_BLOB *pOptionalEntropy,
    void *pvReserved, void *pPromptStruct, unsigned int dwFlags, DATA_BLOB *pDataOut)
{
    (void) pvReserved;
    (void) pPromptStruct;
    if (pDataIn == NULL || pDataOut == NULL || (pDataIn->cbData > 0 && pDataIn->pbData == NULL)) {
        SetLastError(ERROR_INVALID_PARAMETER);
        return 0;
    }
    if (dwFlags & CRYPTPROTECT_LOCAL_MACHINE) {
        SetLastError(ERROR_NOT_SUPPORTED);
        return 0;
    }
    size_t descrLen = szDataDescr != NULL ? wcslen(szDataDescr) : 0;
    size_t plainLen = 4 + descrLen * sizeof(wchar_t) + pDataIn->cbData;
    if (plainLen > INT32_MAX - OVERHEAD) {
        SetLastError(ERROR_INVALID_PARAMETER);
        return 0;
    }
    unsigned char key[KEY_LEN];
    int rc = user_key(key, 1);
    if (rc != 0) {
        SetLastError(rc);
        return 0;
    }
    unsigned char *plain = malloc(plainLen);
    unsigned char *out = malloc(plainLen + OVERHEAD);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = plain != NULL && out != NULL && ctx != NULL;
    rc = ok ? 0 : ERROR_NOT_ENOUGH_MEMORY;
    if (ok) {
        uint32_t n = (uint32_t) descrLen;
        unsigned char lenBytes[4] = {n & 0xff, (n >> 8) & 0xff, (n >> 16) & 0xff, (n >> 24) & 0xff};
        memcpy(plain, lenBytes, 4);
        if (descrLen > 0) {
            memcpy(plain + 4, szDataDescr, descrLen * sizeof(wchar_t));
        }
        if (pDataIn->cbData > 0) {
            memcpy(plain + 4 + descrLen * sizeof(wchar_t), pDataIn->pbData, pDataIn->cbData);
        }
        memcpy(out, MAGIC, HEADER_LEN);
        unsigned char *nonce = out + HEADER_LEN;
        int len;
        ok = RAND_bytes(nonce, NONCE_LEN) == 1
            && EVP_EncryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, key, nonce) == 1
            && add_aad(ctx, pOptionalEntropy)
            && EVP_EncryptUpdate(ctx, out + HEADER_LEN + NONCE_LEN, &len, plain, (int) plainLen) == 1
            && EVP_EncryptFinal_ex(ctx, out + HEADER_LEN + NONCE_LEN + len, &len) == 1
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, TAG_LEN, out + HEADER_LEN + NONCE_LEN + plainLen) == 1;
        rc = ok ? 0 : ERROR_INVALID_DATA;
    }
    OPENSSL_cleanse(key, KEY_LEN);
    if (plain != NULL) {
        OPENSSL_cleanse(plain, plainLen);
        free(plain);
    }
    EVP_CIPHER_CTX_free(ctx);
    if (!ok) {
        free(out);
        SetLastError(rc);
        return 0;
    }
    pDataOut->cbData = (uint32_t) (plainLen + OVERHEAD);
    pDataOut->pbData = out;
    SetLastError(0);
    return 1;
}

int CryptUnprotectData(const DATA_BLOB *pDataIn, wchar_t **ppszDataDescr, const DATA_BLOB *pOptionalEntropy,
    void *pvReserved, void *pPromptStruct, unsigned int dwFlags, DATA_BLOB *pDataOut)
{
    (void) pvReserved;
    (void) pPromptStruct;
    (void) dwFlags;
    if (ppszDataDescr != NULL) {
        *ppszDataDescr = NULL;
    }
    if (pDataIn == NULL || pDataOut == NULL || pDataIn->pbData == NULL) {
        SetLastError(ERROR_INVALID_PARAMETER);
        return 0;
    }
    if (pDataIn->cbData < OVERHEAD + 4 || memcmp(pDataIn->pbData, MAGIC, HEADER_LEN) != 0) {
        SetLastError(ERROR_INVALID_DATA);
        return 0;
    }
    unsigned char key[KEY_LEN];
    int rc = user_key(key, 0);
    if (rc != 0) {
        SetLastError(rc == ERROR_FILE_NOT_FOUND ? ERROR_INVALID_DATA : rc);
        return 0;
    }
    const unsigned char *nonce = pDataIn->pbData + HEADER_LEN;
    const unsigned char *cipher = nonce + NONCE_LEN;
    size_t cipherLen = pDataIn->cbData - OVERHEAD;
    unsigned char *plain = malloc(cipherLen);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len;
    int ok = plain != NULL && ctx != NULL
        && EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, key, nonce) == 1
        && add_aad(ctx, pOptionalEntropy)
        && EVP_DecryptUpdate(ctx, plain, &len, cipher, (int) cipherLen) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, TAG_LEN, (void *) (cipher + cipherLen)) == 1
        && EVP_DecryptFinal_ex(ctx, plain + len, &len) == 1;
    OPENSSL_cleanse(key, KEY_LEN);
    EVP_CIPHER_CTX_free(ctx);
    size_t descrLen = 0;
    if (ok) {
        descrLen = (size_t) plain[0] | (size_t) plain[1] << 8 | (size_t) plain[2] << 16 | (size_t) plain[3] << 24;
        ok = descrLen <= (cipherLen - 4) / sizeof(wchar_t);
    }
    size_t descrBytes = descrLen * sizeof(wchar_t);
    size_t dataLen = ok ? cipherLen - 4 - descrBytes : 0;
    unsigned char *data = ok ? malloc(dataLen > 0 ? dataLen : 1) : NULL;
    wchar_t *descr = ok && ppszDataDescr != NULL ? malloc(descrBytes + sizeof(wchar_t)) : NULL;
    if (ok && (data == NULL || (ppszDataDescr != NULL && descr == NULL))) {
        ok = 0;
        rc = ERROR_NOT_ENOUGH_MEMORY;
    } else if (!ok) {
        rc = plain == NULL ? ERROR_NOT_ENOUGH_MEMORY : ERROR_INVALID_DATA;
    }
    if (ok) {
        memcpy(data, plain + 4 + descrBytes, dataLen);
        if (descr != NULL) {
            memcpy(descr, plain + 4, descrBytes);
            descr[descrLen] = L'\0';
            *ppszDataDescr = descr;
        }
        pDataOut->cbData = (uint32_t) dataLen;
        pDataOut->pbData = data;
    } else {
        free(data);
        free(descr);
    }
    if (plain != NULL) {
        OPENSSL_cleanse(plain, cipherLen);
        free(plain);
    }
    SetLastError(ok ? 0 : rc);
    return ok;
}
