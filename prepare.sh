#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aars, puts their classes on the class path, makes R and the resource package with aapt,
# tells Robolectric where they are, and makes the game-server stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        classes=$t/classes
        case $(basename "$dir") in androidx.test.*) classes=$t/test-classes ;; esac
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The project keeps its own com.selsavo.hardlife.Manifest for the permission aapt writes out.
rm -f $t/generated-sources/r/com/selsavo/hardlife/Manifest.java

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.selsavo.hardlife
EOF

if [ ! -f $t/stub-server.p12 ]; then
    names=www.studio.example,www.game-server.example,www.gameserver.example,www.hardlife-server.example,game.example
    keytool -genkeypair -keystore $t/stub-server.p12 -storetype PKCS12 -storepass changeit \
        -keypass changeit -alias stub -keyalg RSA -dname CN=www.studio.example \
        -ext "SAN=dns:${names//,/,dns:}" -validity 3650 2>/dev/null
fi
