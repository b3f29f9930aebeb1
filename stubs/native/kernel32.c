/*
 * Stand-in for the Windows Kernel32.dll functions that the program calls through JNA
 * (WinKernel32): LocalFree and GetLastError, plus SetLastError for libCrypt32.so.
 * Buffers handed out by libCrypt32.so come from malloc, so LocalFree is free.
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
