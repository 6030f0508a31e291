#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources) in place of the Android Gradle plugin:
# unpacks the library aars, patches their resources for Debian's aapt v1, makes R and the resource apk
# (target/resources.ap_) with aapt, puts the libraries' classes on the class path (target/classes, and
# target/test-classes for test-only aars) and builds the renderer stand-in (stubs/renderer) with gcc.
# Usage: android-build.sh TARGET_DIR JAVA_HOME
set -euo pipefail
target=$1 java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar dir, classes dir
	for aar in "$1"/*.aar; do
		name=$(basename "$aar" .aar) dir="$target/aar/$name"
		[ -e "$dir/.done" ] && continue
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -qo "$aar" 'res/*' classes.jar 'libs/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -qo "$jar" -d "$2"
		done
		if [ -d "$dir/res" ]; then
			rm -rf "$dir"/res/*-v3[1-9]
			find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
				-e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
				-e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
				-e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
			find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
		fi
		touch "$dir/.done"
	done
}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native" "$target/shim/res/values"
unpack "$target/aar-files" "$target/classes"
unpack "$target/aar-test-files" "$target/test-classes"

# androidx.core uses android:lStar, which API 29's framework-res lacks: a one-attribute package adds it.
if [ ! -e "$target/lstar-shim.apk" ]; then
	echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$target/shim/AndroidManifest.xml"
	echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$target/shim/res/values/attrs.xml"
	aapt package -f -x -M "$target/shim/AndroidManifest.xml" -S "$target/shim/res" -I "$framework" -F "$target/lstar-shim.apk" \
		2> >(grep -v "^ResourceType W" >&2)
fi

res=() packages=()
for dir in "$target"/aar/*/; do
	case "$dir" in *test.*) continue ;; esac
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
	-I "$framework" -I "$target/lstar-shim.apk" -S "$base/src/main/res" "${res[@]}" \
	-J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_" \
	2> >(grep -v "^ResourceType W" >&2)

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
	-o "$target/native/libMatrixLiveWallpaper.so" "$base/stubs/renderer/MatrixLiveWallpaper.c"
