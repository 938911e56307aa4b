#!/usr/bin/env python3
"""Android side of the Maven build (generate-sources), run from the project's root.

Unpacks the AARs that maven-dependency-plugin copied into target/aars (classes into
target/classes) and target/test-aars (into target/test-classes), mends the AAR resources that
Debian's aapt v1 rejects, and runs aapt over the app's res/ and theirs. That gives the app's R
(target/generated-sources/r), an R for each library package whose nested classes extend the
app's, and target/resources.ap_, which Robolectric reads through test_config.properties.

Usage: python3 build/android.py /usr/share/android-framework-res/framework-res.apk
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP = "rs.tellera.dsadocuments"
FRAMEWORK = sys.argv[1]
T = "target"
GEN = T + "/generated-sources/r"


def aapt(*args):
    return subprocess.run(["aapt", *args], capture_output=True, text=True, check=True).stdout


def unpack_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = T + "/aar/jar.tmp"
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(dest, [n for n in j.namelist() if not n.startswith("META-INF/")])


# The framework's API level and attribute names decide what the AAR resources may use.
api = int(re.search(r"sdkVersion:'(\d+)'", aapt("dump", "badging", FRAMEWORK)).group(1))
framework_attrs = set(re.findall(r"android:attr/(\w+)", aapt("dump", "resources", FRAMEWORK)))


def fix_values(text):
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>\s*", "", text)
    text = re.sub(r"<id name=", "<item type=\"id\" name=", text)
    text = re.sub(r"(<attr) format=\"[^\"]*\" (name=\"android:)", r"\1 \2", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable_attr(m):
        name = m.group(1)
        if name in framework_attrs:
            return m.group(0)
        return '<attr name="android_%s" format="reference|string|color|dimension|float|integer|boolean"/>' % name
    text = re.sub(r"<attr name=\"android:(\w+)\"\s*/>", styleable_attr, text)
    text = re.sub(r"<item name=\"android:(\w+)\"[^>]*>[^<]*</item>",
                  lambda m: m.group(0) if m.group(1) in framework_attrs else "", text)
    return text


def fix_res(src, dest):
    """Copies one AAR's res/ to dest, mended for aapt v1 and this framework."""
    macros = {}
    for f in glob.glob(src + "/values*/*.xml"):
        for name, value in re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    for folder in os.listdir(src):
        level = re.search(r"-v(\d+)$", folder)
        if level and int(level.group(1)) > api:
            continue
        os.makedirs(os.path.join(dest, folder))
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            if not name.endswith(".xml"):
                shutil.copy(path, os.path.join(dest, folder))
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                text = fix_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                              lambda m: m.group(0) if m.group(1) in framework_attrs else "", text)
            with open(os.path.join(dest, folder, name), "w", encoding="utf-8") as out:
                out.write(text)


def pinned_ids():
    """values/public.xml keeping the fixed dimen and id values of src/main/java/androidx/recyclerview/R.java."""
    source = open("src/main/java/androidx/recyclerview/R.java", encoding="utf-8").read()
    lines = []
    for kind in ("dimen", "id"):
        block = re.search(r"class %s \{(.*?)\n    \}" % kind, source, re.S).group(1)
        for name, value in re.findall(r"int (\w+) = (\d+);", block):
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(value)))
    os.makedirs(T + "/pinned-res/values")
    with open(T + "/pinned-res/values/public.xml", "w") as out:
        out.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))


for folder in (T + "/aar", T + "/aar-res", T + "/pinned-res", GEN):
    shutil.rmtree(folder, ignore_errors=True)
os.makedirs(T + "/aar")
os.makedirs(GEN)

res_dirs, packages = [], set()
for aar in sorted(glob.glob(T + "/test-aars/*.aar")):
    unpack_jars(aar, T + "/test-classes")
for aar in sorted(glob.glob(T + "/aars/*.aar")):
    name = os.path.basename(aar)[:-4]
    unpack_jars(aar, T + "/classes")
    with zipfile.ZipFile(aar) as z:
        packages.add(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
        if any(n.startswith("res/") for n in z.namelist()):
            z.extractall(T + "/aar/" + name, [n for n in z.namelist() if n.startswith("res/")])
            fix_res(T + "/aar/" + name + "/res", T + "/aar-res/" + name)
            res_dirs.append(T + "/aar-res/" + name)

pinned_ids()
args = ["package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
        "-S", "src/main/res", "-S", T + "/pinned-res"]
for d in res_dirs:
    args += ["-S", d]
if os.path.isdir("src/main/assets"):
    args += ["-A", "src/main/assets"]
aapt(*args, "-J", GEN, "-F", T + "/resources.ap_")

# Library code reads its own R: give each library package one whose nested classes extend the app's.
app_r = GEN + "/" + APP.replace(".", "/") + "/R.java"
source = open(app_r, encoding="utf-8").read().replace("public static final class", "public static class")
with open(app_r, "w", encoding="utf-8") as out:
    out.write(source)
kinds = re.findall(r"public static class (\w+)", source)
for package in sorted(packages - {APP, "androidx.recyclerview"}):
    path = GEN + "/" + package.replace(".", "/")
    os.makedirs(path, exist_ok=True)
    with open(path + "/R.java", "w", encoding="utf-8") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for kind in kinds:
            out.write("    public static final class %s extends %s.R.%s {}\n" % (kind, APP, kind))
        out.write("}\n")

os.makedirs(T + "/test-classes/com/android/tools", exist_ok=True)
with open(T + "/test-classes/com/android/tools/test_config.properties", "w") as out:
    out.write("android_resource_apk=%s\n" % os.path.abspath(T + "/resources.ap_"))
