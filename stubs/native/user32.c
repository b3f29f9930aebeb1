/*
 * Stand-in for the Windows User32.dll function that the program calls through JNA (User32):
 * EnumWindows, the list of the Windows desktop's top-level windows. This machine has no Windows
 * desktop windows, so the callback is called for none and EnumWindows returns TRUE (1).
 */
int EnumWindows(int (*lpEnumFunc)(void *hwnd, void *lParam), void *lParam)
{
    (void) lpEnumFunc;
    (void) lParam;
    return 1;
}
