#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run in generate-sources (pom.xml).

- Each AAR that maven-dependency-plugin copied into target/aars/ gives its classes.jar (and
  libs/*.jar) to target/classes, so they are on the compile and test class paths.
- Debian's aapt links src/main/res with every AAR's res/ (rewritten for aapt1 by
  aar_res_for_aapt1.py) against framework-res.apk, writes target/resources.ap_ and the libraries'
  R classes. The app's own R is src/main/java/com/zaltedor/app/R.java, so aapt's is dropped.
- target/build-src links src/main/java less the excludes given in argv[1] (glob patterns,
  comma-separated), plus the libraries' R sources: it is the pom's source directory.
- target/test-classes/com/android/tools/test_config.properties tells Robolectric where the
  resource APK and manifest are.
"""
import fnmatch
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(TOP, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(TOP, 'src/main/AndroidManifest.xml')
APP_R = os.path.join('com', 'zaltedor', 'app', 'R.java')


def aar_dirs():
    """Unpacks each AAR that maven-dependency-plugin copied into target/aars/ beside it."""
    dirs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        d = aar[:-4]
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        dirs.append(d)
    return dirs


def unpack_classes(aars):
    out = os.path.join(TARGET, 'classes')
    os.makedirs(out, exist_ok=True)
    for d in aars:
        for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out, [n for n in z.namelist() if not n.startswith('META-INF/')
                                       or n.endswith('.kotlin_module')])


def public_ids():
    """res/values/public.xml from R.java, so aapt gives each resource R.java's number. An id
    declared public must be declared too; a style's dots are underscores in R."""
    src = open(os.path.join(TOP, 'src/main/java', APP_R)).read()
    defined = set()
    for path in glob.glob(os.path.join(TOP, 'src/main/res', '*', '*')):
        kind = os.path.basename(os.path.dirname(path)).split('-')[0]
        if kind == 'values':
            for k, n in re.findall(r'<(\w+)[^>]*?\bname="([^"]+)"', open(path).read()):
                defined.add((k, n))
        else:
            defined.add((kind, os.path.basename(path).split('.')[0]))
    lines = []
    for kind, body in re.findall(r'static final class (\w+) \{(.*?)\n        private', src, re.S):
        for name, value in re.findall(r'int (\w+) = (\d+);', body):
            if kind == 'id':
                lines.append(f'<item type="id" name="{name}"/>')
            if kind == 'style':
                name = name.replace('_', '.')
            if kind != 'id' and (kind, name) not in defined:
                continue  # R.java names more than the code uses; aapt refuses an undefined public
            lines.append(f'<public type="{kind}" name="{name}" id="0x{int(value):08x}"/>')
    res = os.path.join(TARGET, 'public-res')
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    with open(os.path.join(res, 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    return res


def link_resources(aars):
    work = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(work, ignore_errors=True)
    copies, packages = [], []
    for d in aars:
        m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read())
        if m:
            packages.append(m.group(1))
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            copy = os.path.join(work, os.path.basename(d))
            shutil.copytree(os.path.join(d, 'res'), os.path.join(copy, 'res'))
            copies.append(copy)
    subprocess.run([sys.executable, os.path.join(TOP, 'build', 'aar_res_for_aapt1.py')] + copies, check=True)
    gen = os.path.join(TARGET, 'r-gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
           '-S', public_ids(), '-S', os.path.join(TOP, 'src/main/res')]
    for c in copies:
        cmd += ['-S', os.path.join(c, 'res')]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'),
            '--extra-packages', ':'.join(p for p in packages if p != 'com.zaltedor.app')]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, APP_R))
    return gen


def link_sources(excludes, gen):
    out = os.path.join(TARGET, 'build-src')
    shutil.rmtree(out, ignore_errors=True)
    src = os.path.join(TOP, 'src/main/java')
    for base, root in ((src, src), (gen, gen)):
        for path in glob.glob(os.path.join(root, '**', '*.*'), recursive=True):
            rel = os.path.relpath(path, base)
            if any(fnmatch.fnmatch(rel, e) for e in excludes):
                continue
            os.makedirs(os.path.dirname(os.path.join(out, rel)), exist_ok=True)
            os.symlink(path, os.path.join(out, rel))


def test_config():
    d = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n'
                f'android_merged_manifest={MANIFEST}\n'
                'android_custom_package=com.zaltedor.app\n')


def main():
    excludes = [e.strip() for e in sys.argv[1].split(',') if e.strip()] if len(sys.argv) > 1 else []
    aars = aar_dirs()
    unpack_classes(aars)
    gen = link_resources(aars)
    link_sources(excludes, gen)
    test_config()


if __name__ == '__main__':
    main()
