#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (exec-maven-plugin).

Maven puts no AAR on a class path, so this unpacks every AAR that maven-dependency-plugin copied to
target/aars: its classes.jar (and libs/*.jar) into target/classes, which is on the compile and test class
paths. Then Debian's aapt compiles src/main/res with each AAR's res into R.java (for the app and for every
library package) and into the resource APK that Robolectric reads through test_config.properties; the
app's and the AARs' assets are merged into target/merged-assets.
"""
import os
import shutil
import subprocess
import sys
import zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res = os.path.join(base, "src", "main", "res")
app_assets = os.path.join(base, "src", "main", "assets")
assets = os.path.join(target, "merged-assets")
framework = "/usr/share/android-framework-res/framework-res.apk"
apk = os.path.join(target, "nyzj-resources.apk")


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                jar.extract(name, dest)


def package_of(manifest_xml):
    import re
    return re.search(r'package="([^"]+)"', manifest_xml).group(1)


os.makedirs(classes, exist_ok=True)
packages, res_dirs = [], []
for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not aar.endswith(".aar"):
        continue
    out = os.path.join(aars, aar[:-4])
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        if not os.path.isdir(out):
            z.extractall(out)
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(z.read(name), classes)
    packages.append(package_of(open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()))
    lib_assets = os.path.join(out, "assets")
    if os.path.isdir(lib_assets):
        shutil.copytree(lib_assets, assets, dirs_exist_ok=True)
    lib_res = os.path.join(out, "res")
    if os.path.isdir(lib_res) and os.listdir(lib_res):
        res_dirs.append(lib_res)

if os.path.isdir(app_assets):
    shutil.copytree(app_assets, assets, dirs_exist_ok=True)
os.makedirs(gen, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-J", gen, "-F", apk, "-S", res]
for lib_res in res_dirs:
    command += ["-S", lib_res]
if os.path.isdir(assets):
    command += ["-A", assets]
extra = sorted(set(p for p in packages if p != "com.telmefen.nyzj"))
if extra:
    command += ["--extra-packages", ":".join(extra)]
result = subprocess.run(command)
if result.returncode != 0:
    sys.exit(result.returncode)

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_merged_assets=%s\n" % assets)
    f.write("android_custom_package=com.telmefen.nyzj\n")
