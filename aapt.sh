#!/usr/bin/env bash
# Unpacks each AAR under $1 (Maven puts none on a class path): its classes go to $3, and Debian's
# aapt builds the resource package and the R classes from the project's manifest and res, with
# each AAR's res and an R class for each AAR that has one.
# Usage: aapt.sh AAR_DIR OUT_DIR CLASSES_DIR (writes OUT_DIR/resources.ap_, R sources in OUT_DIR/r)
set -euo pipefail
mkdir -p "$3"
aars=$(realpath "$1") out=$2 classes=$(realpath "$3")
res=(-S src/main/res) packages=()
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar" && cd "$classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.wd.base \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r" -F "$out/resources.ap_"
