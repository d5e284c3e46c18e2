#!/usr/bin/env bash
# Makes the Kuikly bundle the app packages, src/main/assets/TMES/kuikly/kuikly_dynamic.zip, from
# build/kuikly/packaged/: one page's code "<page>.apk" at the top, its resources under assets/.
# The page code is a plain stand-in file: the stand-in renderer only checks that it is there.
set -e
root="$(cd "$(dirname "$0")/../.." && pwd)"
out="$root/src/main/assets/TMES/kuikly/kuikly_dynamic.zip"
rm -f "$out"
cd "$root/build/kuikly/packaged"
# -X: no extra attributes; fixed times keep the zip (and its MD5) the same on every run
find . -exec touch -d 2020-01-01T00:00:00Z {} +
zip -q -X -r -D "$out" $(ls | sort)
md5sum "$out"
