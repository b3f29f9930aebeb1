/*
 * Stand-in for the Windows winhttp.dll function that the program calls through JNA (IeProxyUtils,
 * unicode W32API options): WinHttpGetIEProxyConfigForCurrentUser, the current user's proxy settings.
 * On Linux these are the usual environment variables, so it fills the structure from them:
 * lpszProxy is the first non-empty of https_proxy, HTTPS_PROXY, http_proxy, HTTP_PROXY as IE keeps
 * a proxy, "host:port" (scheme, user:password@ and any path dropped, a bracketed IPv6 host kept as it
 * is, and without a port the scheme's default: 443 for https, 1080 for socks, else 80);
 * lpszProxyBypass is no_proxy (else NO_PROXY) with its commas turned into IE's ';' separators. Each
 * is NULL when unset or empty. lpszAutoConfigUrl is NULL and fAutoDetect FALSE: the environment has
 * no such settings. The strings are malloc'd (the caller frees them with GlobalFree) and
 * decoded from UTF-8 to wchar_t whatever the locale (a bad byte becomes U+FFFD).
 * Returns TRUE (1); FALSE (0) only when out of memory (or given no structure), with the strings NULL
 * (the last error is not set: the caller does not read it).
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <wchar.h>

typedef struct {
    int fAutoDetect;
    wchar_t *lpszAutoConfigUrl;
    wchar_t *lpszProxy;
    wchar_t *lpszProxyBypass;
} WINHTTP_CURRENT_USER_IE_PROXY_CONFIG;

/* The value of the first of the names that is set and not empty, or NULL. */
static const char *first_env(const char *const names[])
{
    for (; *names != NULL; names++) {
        const char *value = getenv(*names);
        if (value != NULL && value[0] != '\0') {
            return value;
        }
    }
    return NULL;
}

/*
 * Wide string of len UTF-8 bytes at s, with every byte sep turned into L';' (sep 0: none).
 * A malformed, overlong or surrogate sequence gives U+FFFD for its first byte.
 */
static wchar_t *utf8_to_wide(const char *s, size_t len, char sep)
{
    const unsigned char *p = (const unsigned char *) s;
    const unsigned char *end = p + len;
    wchar_t *out = malloc((len + 1) * sizeof(wchar_t));
    wchar_t *w = out;
    if (out == NULL) {
        return NULL;
    }
    while (p < end) {
        uint32_t c = *p;
        int more = c < 0x80 ? 0 : (c & 0xE0) == 0xC0 ? 1 : (c & 0xF0) == 0xE0 ? 2 : (c & 0xF8) == 0xF0 ? 3 : -1;
        uint32_t min = more == 1 ? 0x80 : more == 2 ? 0x800 : 0x10000;
        int i;
        if (more > 0) {
            c &= 0x3F >> more;
            for (i = 1; i <= more && p + i < end && (p[i] & 0xC0) == 0x80; i++) {
                c = c << 6 | (p[i] & 0x3F);
            }
            if (i <= more || c < min || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF)) {
                more = -1;
            }
        }
        if (more < 0) {
            *w++ = (wchar_t) 0xFFFD;
            p++;
            continue;
        }
        *w++ = sep != '\0' && c == (unsigned char) sep ? L';' : (wchar_t) c;
        p += more + 1;
    }
    *w = L'\0';
    return out;
}

/* The proxy as IE keeps it, "host:port", from a proxy URL; NULL with *oom 0 when it names no host. */
static wchar_t *ie_proxy(const char *url, int *oom)
{
    const char *scheme = strstr(url, "://");
    if (scheme != NULL && (size_t) (scheme - url) >= strcspn(url, "/?#@")) {
        scheme = NULL;
    }
    const char *host = scheme != NULL ? scheme + 3 : url;
    size_t schemeLen = scheme != NULL ? (size_t) (scheme - url) : 0;
    size_t authLen = strcspn(host, "/?#");
    const char *at;
    while ((at = memchr(host, '@', authLen)) != NULL) {
        authLen -= (size_t) (at + 1 - host);
        host = at + 1;
    }
    *oom = 0;
    if (authLen == 0) {
        return NULL;
    }
    const char *close = host[0] == '[' ? memchr(host, ']', authLen) : NULL;
    const char *portStart = close != NULL ? close + 1 : host;
    int hasPort = memchr(portStart, ':', authLen - (size_t) (portStart - host)) != NULL;
    const char *port = "80";
    if (schemeLen == 5 && strncasecmp(url, "https", 5) == 0) {
        port = "443";
    } else if (schemeLen >= 5 && strncasecmp(url, "socks", 5) == 0) {
        port = "1080";
    }
    char *text = malloc(authLen + 6);
    if (text == NULL) {
        *oom = 1;
        return NULL;
    }
    memcpy(text, host, authLen);
    text[authLen] = '\0';
    if (!hasPort) {
        strcat(strcat(text, ":"), port);
    }
    wchar_t *out = utf8_to_wide(text, strlen(text), '\0');
    free(text);
    *oom = out == NULL;
    return out;
}

int WinHttpGetIEProxyConfigForCurrentUser(WINHTTP_CURRENT_USER_IE_PROXY_CONFIG *pProxyConfig)
{
    static const char *const proxyNames[] = {"https_proxy", "HTTPS_PROXY", "http_proxy", "HTTP_PROXY", NULL};
    static const char *const bypassNames[] = {"no_proxy", "NO_PROXY", NULL};
    if (pProxyConfig == NULL) {
        return 0;
    }
    const char *proxy = first_env(proxyNames);
    const char *bypass = first_env(bypassNames);
    int oom = 0;
    pProxyConfig->fAutoDetect = 0;
    pProxyConfig->lpszAutoConfigUrl = NULL;
    pProxyConfig->lpszProxy = proxy != NULL ? ie_proxy(proxy, &oom) : NULL;
    pProxyConfig->lpszProxyBypass = bypass != NULL && !oom ? utf8_to_wide(bypass, strlen(bypass), ',') : NULL;
    if (oom || (bypass != NULL && pProxyConfig->lpszProxyBypass == NULL)) {
        free(pProxyConfig->lpszProxy);
        pProxyConfig->lpszProxy = NULL;
        return 0;
    }
    return 1;
}
