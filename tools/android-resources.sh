#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars-main and
# target/aars-test, puts their classes on the main and test class paths, compiles the app's and the
# libraries' resources with Debian's aapt into the table Robolectric loads, writes one R class per
# library package (androidx.fragment's R is in src/main/java) and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/aapt"

res_dirs=()
for scope in main test; do
    out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
    for aar in "$T/aars-$scope"/*.aar; do
        name=$(basename "$aar" .aar); dir="$T/aar/$name"
        [ "$scope" = test ] && [ -f "$T/aars-main/$name.aar" ] && continue
        if [ ! -d "$dir" ]; then
            unzip -q -o "$aar" -d "$dir"
            if [ -d "$dir/res" ]; then
                # aapt 10 reads an older resource syntax than these libraries were written in.
                find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
                    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                    -e '/<attr[^>]*name="android:/ s/ format="[^"]*"//g' \
                    -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
                find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
            fi
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
        [ "$scope" = main ] && [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    done
done

# Attributes that a library only names in a styleable: aapt2 makes them, aapt 10 needs them defined.
mkdir -p "$T/aapt/implicit/values"
cat "$T"/aar/*/res/values/*.xml > "$T/aapt/all-values.xml"
{
    echo '<resources>'
    comm -23 <(grep -o '<attr name="[A-Za-z_]*"/>' "$T/aapt/all-values.xml" | sort -u | sed 's/.*name="\([^"]*\)".*/\1/') \
             <(grep -o '^\s*<attr [^>]*name="[A-Za-z_]*"' "$T/aapt/all-values.xml" | sed 's/.*name="\([^"]*\)".*/\1/' | sort -u) \
        | sed 's#.*#<attr name="&" format="reference|string|integer|boolean|color|float|dimension|fraction"/>#'
    echo '</resources>'
} > "$T/aapt/implicit/values/attrs.xml"

aapt package -f --auto-add-overlay --max-res-version 30 -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_dirs[@]}" -S "$T/aapt/implicit" -I "$FRAMEWORK" -F "$T/aapt/resources.ap_" -J "$T/aapt" --output-text-symbols "$T/aapt"

# One R per library package: the library's names, with the values of the app's table.
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
for dir in "$T"/aar/*/; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -z "$pkg" ] || [ "$pkg" = androidx.fragment ] && continue
    file="$T/generated-sources/r/${pkg//.//}/R.java"
    [ -f "$file" ] && continue
    mkdir -p "$(dirname "$file")"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; line[key] = $0; next }
        { key = $2 " " $3; if (key in line && !(key in seen)) { seen[key] = 1; n[$2]++; items[$2, n[$2]] = line[key] } }
        END {
            print "package " pkg ";\npublic final class R {"
            for (type in n) {
                print "  public static final class " type " {"
                for (i = 1; i <= n[type]; i++) {
                    split(items[type, i], f, " ")
                    value = substr(items[type, i], index(items[type, i], f[3] " ") + length(f[3]) + 1)
                    if (f[1] == "int[]") { gsub(/[{}]/, "", value); print "    public static final int[] " f[3] " = {" value "};" }
                    else print "    public static final int " f[3] " = " value ";"
                }
                print "  }"
            }
            print "}"
        }' "$T/aapt/R.txt" "$dir/R.txt" > "$file"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=tellalio.me.flashstoragegames
EOF
