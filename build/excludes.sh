#!/bin/bash
# Compiles the whole tree (src/main/java, stubs/, R) with javac, takes each file that has an
# error out, and compiles again until what is left compiles. Prints the files left out and,
# with --write, writes them into pom.xml between the EXCLUDES markers.
#   bash build/excludes.sh            count what still fails, rewrite nothing
#   bash build/excludes.sh --write    also rewrite the pom's excludes
# Run `mvn -q generate-sources` first (R and the AAR classes). target/javac-all.log keeps every
# error of the first, whole-tree pass.
set -e
cd "$(dirname "$0")/.."
mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
CP="$(cat target/cp.txt):target/classes"
OUT=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null | sort > target/all-sources.txt
: > target/excluded.txt
while true; do
  grep -vxF -f target/excluded.txt target/all-sources.txt > target/sources.txt || true
  rm -rf "$OUT"/*
  javac -nowarn -source 1.8 -target 1.8 -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$OUT" -cp "$CP" @target/sources.txt \
    > target/javac.log 2>&1 && break
  [ -s target/excluded.txt ] || cp target/javac.log target/javac-all.log
  grep -oE '^[^ :]+\.java:[0-9]+: error' target/javac.log | cut -d: -f1 | sort -u > target/failing.txt
  [ -s target/failing.txt ] || { cat target/javac.log; exit 1; }
  cat target/failing.txt >> target/excluded.txt
done
rm -rf "$OUT"
sort -u -o target/excluded.txt target/excluded.txt
echo "compiles: $(wc -l < target/sources.txt) files; out of the build: $(wc -l < target/excluded.txt) files (target/excluded.txt)"
if [ "$1" = "--write" ]; then
  python3 - <<'PY'
import re
files=[l.strip() for l in open('target/excluded.txt') if l.strip()]
rel=[f.split("src/main/java/",1)[1].replace("$$","??") for f in files if f.startswith("src/main/java/")]
other=[f for f in files if not f.startswith('src/main/java/')]
if other: print("not excluded (outside src/main/java):", *other, sep="\n  ")
p=open('pom.xml').read()
body="".join("            <exclude>%s</exclude>\n" % f for f in rel)
p=re.sub(r'(<!-- EXCLUDES:[^\n]*\n)(.*?)(\s*<!-- END EXCLUDES -->)', lambda m: m.group(1)+body+m.group(3).lstrip('\n').rjust(len(m.group(3).lstrip('\n'))), p, flags=re.S)
open('pom.xml','w').write(p)
PY
fi
