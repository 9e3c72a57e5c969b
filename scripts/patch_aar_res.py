"""Makes an unpacked AAR's res readable by aapt v1 (build step; never touches the app's own res).

Usage: python3 patch_aar_res.py <res dir>
"""
import os
import re
import shutil
import sys

res = sys.argv[1]

# Resource folders for API 30 and up need attributes that framework-res.apk (API 29) lacks.
for name in os.listdir(res):
    m = re.search(r'-v(\d+)$', name)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, name))

files = []
for folder in sorted(os.listdir(res)):
    for f in sorted(os.listdir(os.path.join(res, folder))):
        if f.endswith('.xml'):
            files.append((folder, os.path.join(res, folder, f)))

text = {}
for _, path in files:
    with open(path, encoding='utf-8') as fh:
        text[path] = fh.read()

macro_re = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
macros = {}
for folder, path in files:
    if folder.startswith('values'):
        macros.update(macro_re.findall(text[path]))

def inline(value, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)',
                  lambda m: inline(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), value)

for folder, path in files:
    t = text[path]
    if folder.startswith('values'):
        t = macro_re.sub('', t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>',
                   lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
        t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    if folder.startswith('layout'):
        t = t.replace('"@id/', '"@+id/')
    if macros:
        t = inline(t)
    if t != text[path]:
        with open(path, 'w', encoding='utf-8') as fh:
            fh.write(t)
