/*
 * Stand-in for the Windows Shell32.dll function that the program calls through JNA (Shell32, unicode
 * W32API options; off Windows the C calling convention): ShellExecuteW, as WindowsFolderOpener opens
 * a folder in Explorer.
 * It starts the explorer.exe stand-in found on PATH (stubs/bin) and does not wait for it: for the
 * file "explorer" with the parameters as its one argument, otherwise with the file and, when not
 * empty, the parameters. The verb, folder and show command are not used. The strings arrive as
 * wchar_t (UTF-32, or UTF-16 units one to a wchar_t) and are handed on as UTF-8, whatever the locale.
 * A child starts the stand-in, reports whether it started and exits at once, so the stand-in is
 * reaped by init and leaves no zombie; like ShellExecute, it gets none of the caller's handles.
 * Returns 42 (above 32) when started, else a Windows error code: 2 when no explorer.exe is on
 * PATH, 5 when it cannot be run, 8 when out of memory or processes.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>
#include <wchar.h>

#define SE_STARTED 42
#define ERROR_FILE_NOT_FOUND 2
#define SE_ERR_ACCESSDENIED 5
#define SE_ERR_OOM 8

/* UTF-8 of a wide string; a surrogate pair is joined, a lone surrogate becomes U+FFFD. */
static char *to_utf8(const wchar_t *w)
{
    char *out = malloc(wcslen(w) * 4 + 1);
    char *p = out;
    if (out == NULL) {
        return NULL;
    }
    for (; *w != L'\0'; w++) {
        uint32_t c = (uint32_t) *w;
        if (c >= 0xD800 && c <= 0xDBFF && (uint32_t) w[1] >= 0xDC00 && (uint32_t) w[1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + ((uint32_t) *++w - 0xDC00);
        } else if ((c >= 0xD800 && c <= 0xDFFF) || c > 0x10FFFF) {
            c = 0xFFFD;
        }
        if (c < 0x80) {
            *p++ = (char) c;
        } else if (c < 0x800) {
            *p++ = (char) (0xC0 | c >> 6);
            *p++ = (char) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            *p++ = (char) (0xE0 | c >> 12);
            *p++ = (char) (0x80 | ((c >> 6) & 0x3F));
            *p++ = (char) (0x80 | (c & 0x3F));
        } else {
            *p++ = (char) (0xF0 | c >> 18);
            *p++ = (char) (0x80 | ((c >> 12) & 0x3F));
            *p++ = (char) (0x80 | ((c >> 6) & 0x3F));
            *p++ = (char) (0x80 | (c & 0x3F));
        }
    }
    *p = '\0';
    return out;
}

/* The first executable regular file called name in a PATH folder (an empty entry is "."), or NULL. */
static char *find_on_path(const char *name)
{
    const char *dir = getenv("PATH");
    while (dir != NULL) {
        int len = (int) strcspn(dir, ":");
        char *full = malloc((size_t) len + strlen(name) + 3);
        struct stat st;
        if (full == NULL) {
            return NULL;
        }
        sprintf(full, "%.*s/%s", len > 0 ? len : 1, len > 0 ? dir : ".", name);
        if (stat(full, &st) == 0 && S_ISREG(st.st_mode) && access(full, X_OK) == 0) {
            return full;
        }
        free(full);
        dir = dir[len] == ':' ? dir + len + 1 : NULL;
    }
    return NULL;
}

/* Runs argv[0] detached: the middle child exits 0 once the program runs, or a Windows error code. */
static int spawn_detached(char *const argv[])
{
    int fds[2];
    if (pipe2(fds, O_CLOEXEC) != 0) {
        return SE_ERR_OOM;
    }
    pid_t middle = fork();
    if (middle == 0) {
        pid_t pid = fork();
        if (pid == 0) {
            close_range(3, ~0U, CLOSE_RANGE_CLOEXEC);
            execv(argv[0], argv);
            int err = errno;
            (void) !write(fds[1], &err, sizeof err);
            _exit(127);
        }
        close(fds[1]);
        int err = 0;
        ssize_t n;
        while ((n = read(fds[0], &err, sizeof err)) < 0 && errno == EINTR) {
        }
        _exit(pid < 0 ? SE_ERR_OOM : n == 0 ? 0 : err == ENOENT ? ERROR_FILE_NOT_FOUND : SE_ERR_ACCESSDENIED);
    }
    close(fds[1]);
    close(fds[0]);
    int status = 0;
    if (middle < 0) {
        return SE_ERR_OOM;
    }
    while (waitpid(middle, &status, 0) < 0) {
        if (errno != EINTR) {
            return SE_ERR_OOM;
        }
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : SE_ERR_OOM;
}

intptr_t ShellExecuteW(void *hwnd, const wchar_t *lpOperation, const wchar_t *lpFile, const wchar_t *lpParameters,
    const wchar_t *lpDirectory, int nShowCmd)
{
    (void) hwnd;
    (void) lpOperation;
    (void) lpDirectory;
    (void) nShowCmd;
    if (lpFile == NULL) {
        return ERROR_FILE_NOT_FOUND;
    }
    int hasParams = lpParameters != NULL && lpParameters[0] != L'\0';
    char *file = to_utf8(lpFile);
    char *params = hasParams ? to_utf8(lpParameters) : NULL;
    char *explorer = find_on_path("explorer.exe");
    int rc = ERROR_FILE_NOT_FOUND;
    if (file == NULL || (hasParams && params == NULL)) {
        rc = SE_ERR_OOM;
    } else if (explorer != NULL) {
        int isExplorer = strcasecmp(file, "explorer") == 0 || strcasecmp(file, "explorer.exe") == 0;
        char *argv[] = {explorer, isExplorer ? params : file, isExplorer ? NULL : params, NULL};
        rc = spawn_detached(argv);
    }
    free(explorer);
    free(params);
    free(file);
    return rc == 0 ? SE_STARTED : rc;
}
