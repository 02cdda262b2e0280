#!/usr/bin/env python3
"""Build step run by Maven (see pom.xml): usage aapt.py <project dir> <target dir>.

Maven puts no AAR on a class path, so this unpacks the classes.jar of each AAR that the
dependency plugin copied to target/aar: the app's into target/classes, the tests' own
(androidx.test:monitor) into target/aar/test-classes. Debian's aapt then links the app's
resources with the AARs' into R.java for the app and each library, and into target/app.ap_
with the assets, which Robolectric reads through com/android/tools/test_config.properties.
"""
import io
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_classes(aar, into):
    if 'classes.jar' in aar.namelist():
        with zipfile.ZipFile(io.BytesIO(aar.read('classes.jar'))) as jar:
            jar.extractall(into, [n for n in jar.namelist() if not n.startswith('META-INF')])


def main(project, target):
    aars = os.path.join(target, 'aar')
    app_aars = sorted(os.listdir(os.path.join(aars, 'app')))
    res_dirs, packages = [], []
    for name in app_aars:
        with zipfile.ZipFile(os.path.join(aars, 'app', name)) as z:
            unpack_classes(z, os.path.join(target, 'classes'))
            packages.append(re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode())
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            if res:
                res_dir = os.path.join(aars, 'res', name)
                z.extractall(res_dir, res)
                res_dirs.append(os.path.join(res_dir, 'res'))
    for name in sorted(os.listdir(os.path.join(aars, 'all'))):
        if name not in app_aars:
            with zipfile.ZipFile(os.path.join(aars, 'all', name)) as z:
                unpack_classes(z, os.path.join(aars, 'test-classes'))

    main_dir = os.path.join(project, 'src', 'main')
    r_dir = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(r_dir, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-I', FRAMEWORK,
               '-M', os.path.join(main_dir, 'AndroidManifest.xml'), '-J', r_dir,
               '-A', os.path.join(main_dir, 'assets'), '-F', os.path.join(target, 'app.ap_'),
               '--extra-packages', ':'.join(sorted(set(packages))), '-S', os.path.join(main_dir, 'res')]
    for res_dir in res_dirs:
        command += ['-S', res_dir]
    subprocess.run(command, check=True)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'app.ap_'))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
