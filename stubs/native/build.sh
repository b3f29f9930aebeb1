#!/bin/sh
# Builds the Linux stand-ins for Crypt32.dll and Kernel32.dll into the folder given as $1:
# libKernel32.so and libCrypt32.so (the names JNA looks for under Native.load("Kernel32"/"Crypt32")).
set -e
out=${1:?output folder}
src=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libKernel32.so" -Wl,-soname,libKernel32.so "$src/kernel32.c"
gcc -shared -fPIC -O2 -Wall -Wextra -o "$out/libCrypt32.so" -Wl,-soname,libCrypt32.so "$src/crypt32.c" \
    -L"$out" -lKernel32 -lcrypto -Wl,-rpath,'$ORIGIN'
