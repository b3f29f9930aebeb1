#!/bin/sh
# Builds the Linux stand-ins for Crypt32.dll, Kernel32.dll, Shell32.dll, User32.dll and winhttp.dll into
# the folder given as $1: libKernel32.so, libCrypt32.so, libshell32.so, libuser32.so and libwinhttp.so
# (the names JNA looks for under Native.load("Kernel32"/"Crypt32"/"shell32"/"user32") and
# NativeLibrary.getInstance("winhttp")).
set -e
out=${1:?output folder}
src=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libKernel32.so" -Wl,-soname,libKernel32.so "$src/kernel32.c"
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libCrypt32.so" -Wl,-soname,libCrypt32.so "$src/crypt32.c" \
    -L"$out" -lKernel32 -lcrypto -Wl,-rpath,'$ORIGIN'
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libshell32.so" -Wl,-soname,libshell32.so "$src/shell32.c"
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libuser32.so" -Wl,-soname,libuser32.so "$src/user32.c"
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libwinhttp.so" -Wl,-soname,libwinhttp.so "$src/winhttp.c"
