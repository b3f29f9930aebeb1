/*
 * Stand-in for the Windows Kernel32.dll functions that the program calls through JNA
 * (WinKernel32): LocalFree, GlobalFree and GetLastError, plus SetLastError for libCrypt32.so.
 * Buffers handed out by libCrypt32.so and libwinhttp.so come from malloc, so both frees are free.
 */
#include <stdlib.h>

static __thread unsigned int last_error;

unsigned int GetLastError(void)
{
    return last_error;
}

void SetLastError(unsigned int code)
{
    last_error = code;
}

void *LocalFree(void *mem)
{
    free(mem);
    return NULL;
}

void *GlobalFree(void *mem)
{
    free(mem);
    return NULL;
}
