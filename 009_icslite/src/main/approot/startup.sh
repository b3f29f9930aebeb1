#!/bin/sh
# Starts the program on Linux from its <appRoot>, the folder of this script. The program reads the
# Windows folders ProgramData (machine data), appdata (user data, under the user's home) and
# IcsLogDir (logs) from the environment: here they are folders of <appRoot> and of the user's home.
# Windows' reg, taskkill and explorer are the stand-ins in stand-ins/bin, DPAPI the libraries in
# native/. The outside hosts it calls (support website, downloads, sign-in) are the stand-in in
# supportsite/, on 127.0.0.1 under host names that the file hosts resolves (port 8443, and 443 for the
# connection checks where this user may bind it).
cd "$(dirname "$0")" || exit 1
export SystemDrive="$PWD" ProgramData="$PWD/ProgramData" IcsLogDir="$PWD"
export appdata="${XDG_CONFIG_HOME:-$HOME/.config}"
export PATH="$PWD/stand-ins/bin:$PATH"
export LD_LIBRARY_PATH="$PWD/native${LD_LIBRARY_PATH:+:$LD_LIBRARY_PATH}"
# EncryptionUtils.clearString wipes a String's own bytes; also taken by the sub-processes
export JDK_JAVA_OPTIONS="--add-opens=java.base/java.lang=ALL-UNNAMED"
mkdir -p "$ProgramData" "$appdata" supportsite/libraries
# the client id that the installer writes, sent with the url data refresh and named by the client certificate
id=$(cat /proc/sys/kernel/random/uuid)
for lang in en zh; do
    mark="$ProgramData/ICSLite/$lang/clientMark.txt"
    [ -s "$mark" ] || { mkdir -p "${mark%/*}" && printf '%s' "$id" > "$mark"; }
done
CP="tomcat/webapps/icslite/WEB-INF/classes:tomcat/webapps/icslite/WEB-INF/lib/*"
[ -f supportsite/urlData.json ] || cp upgrade/urlData.json supportsite/urlData.json
echo "127.0.0.1 localhost support.site.test forum.site.test download.site.test houp.site.test houp-download.site.test houp-issue.site.test uniportal.site.test" > hosts
java -cp "$CP" stubs.supportsite.SupportSiteStub supportsite 8443,443 .site.test > supportsite.log 2>&1 &
site=$!
jre/bin/icslite_tomcat.exe -Djdk.net.hosts.file="$PWD/hosts" -cp "$CP" com.huawei.support.icslite.IcsliteApplication "$@" &
program=$!
trap 'kill $program $site 2>/dev/null' EXIT INT TERM
wait $program
