#!/usr/bin/env bash
# Build step (process-resources): compiles the Kotlin sources into target/classes before javac runs,
# with the parcelize compiler plugin. The embeddable compiler runs as a plain Java program, since
# the published parcelize plugin is built against it. Files that pom.xml's <excludes> leaves out
# are left out here too, so that one list decides what is built.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
python3 - > "$out/kotlin.args" <<'PY'
import os, re
pom = open("pom.xml").read()
block = re.search(r"<excludes>(.*?)</excludes>", pom, re.S).group(1)
patterns = []
for glob in re.findall(r"<exclude>(.*?)</exclude>", block):
    rx = re.escape(glob).replace(r"\*\*", "\0").replace(r"\*", "[^/]*").replace("\0", ".*")
    patterns.append(re.compile(rx + "$"))
files = []
for root in ("src/main/java", "stubs", "target/generated-sources/r"):
    for d, _, names in os.walk(root):
        for n in names:
            if n.endswith((".kt", ".java")):
                rel = os.path.relpath(os.path.join(d, n), root)
                if root == "target/generated-sources/r" or not any(p.match(rel) for p in patterns):
                    files.append(os.path.join(d, n))
if any(f.endswith(".kt") for f in files):
    print("\n".join(sorted(files)))
PY
[ -s "$out/kotlin.args" ] || exit 0
classpath=$(tr ':' '\n' < "$out/compile.classpath" | grep -v '\.aar$' | paste -sd: -)
java -cp "$out/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn \
  -classpath "$classpath:$out/classes" -Xplugin="$(ls $out/kotlin-plugins/kotlin-parcelize-compiler-*.jar)" \
  -Xnullability-annotations=@android.annotation:warn -jvm-target 17 -d "$out/classes" @"$out/kotlin.args"
