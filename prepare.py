# Build step that Maven has no plugin for, run by pom.xml before the compile: puts the AARs' classes in
# target/classes, makes R and the resource apk with Debian's aapt, writes Robolectric's test config, and
# relinks the kotlin-android-extensions compiler plugin from the embeddable compiler's
# org/jetbrains/kotlin/com/intellij to the com/intellij of the compiler that kotlin-maven-plugin runs.
import glob, os, re, struct, subprocess, zipfile

res, packages = ['-S', 'src/main/res'], []
for aar in sorted(glob.glob('target/aar/*.aar')):
    folder = aar[:-4]
    zipfile.ZipFile(aar).extractall(folder)
    for jar in glob.glob(folder + '/classes.jar') + glob.glob(folder + '/libs/*.jar'):
        zipfile.ZipFile(jar).extractall('target/classes')
    if os.path.isdir(folder + '/res'):
        res += ['-S', folder + '/res']
    packages.append(re.search('package="([^"]+)"', open(folder + '/AndroidManifest.xml').read()).group(1))
os.makedirs('target/generated-sources/r', exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                '-I', '/usr/share/android-framework-res/framework-res.apk', *res, '-J', 'target/generated-sources/r',
                '--extra-packages', ':'.join(packages), '-F', 'target/resources.ap_'], check=True)

os.makedirs('target/test-classes/com/android/tools', exist_ok=True)
with open('target/test-classes/com/android/tools/test_config.properties', 'w') as config:
    config.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quadetec.yoho.barcode\n'
                 % (os.path.abspath('src/main/AndroidManifest.xml'), os.path.abspath('target/resources.ap_')))

# Sizes of the constant pool entries after their tag, but for Utf8 (1), whose length is read.
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def relink(code):
    count, at, out, index = struct.unpack('>H', code[8:10])[0], 10, [code[:10]], 1
    while index < count:
        tag = code[at]
        if tag == 1:
            length = struct.unpack('>H', code[at + 1:at + 3])[0]
            text = code[at + 3:at + 3 + length].replace(b'org/jetbrains/kotlin/com/intellij', b'com/intellij')
            out.append(struct.pack('>BH', 1, len(text)) + text)
            at += 3 + length
        else:
            out.append(code[at:at + 1 + SIZES[tag]])
            at += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    return b''.join(out) + code[at:]


with zipfile.ZipFile('target/kotlin-android-extensions-1.7.21.jar') as plugin, \
        zipfile.ZipFile('target/android-extensions.jar', 'w') as relinked:
    for entry in plugin.namelist():
        data = plugin.read(entry)
        relinked.writestr(entry, relink(data) if entry.endswith('.class') else data)
