"""Writes src/main/res/values/public.xml at build time: every resource that the res folders define gets the id
that the given com/pelralia/sanxing/activity/R.java pins for it, and every id of that R is declared."""
import os, re, sys
import xml.etree.ElementTree as ET

base = sys.argv[1]
r_java = open(os.path.join(base, 'src/main/java/com/pelralia/sanxing/activity/R.java'), encoding='utf-8').read()
pinned = {}
for section in re.finditer(r'class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-fA-F]+);', section.group(2)):
        pinned[(section.group(1), name)] = value

VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer', 'array': 'array',
               'string-array': 'array', 'integer-array': 'array', 'style': 'style', 'attr': 'attr', 'bool': 'bool',
               'drawable': 'drawable', 'plurals': 'plurals'}
defined = {}
for res in (os.path.join(base, 'src/main/res'), os.path.join(base, 'target/ptr/res')):
    if not os.path.isdir(res):
        continue
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, folder))):
            if kind != 'values':
                defined[(kind, f.split('.')[0])] = f.split('.')[0]
                continue
            if f == 'public.xml':
                continue
            for el in ET.parse(os.path.join(res, folder, f)).getroot().iter():
                kind2 = el.get('type') if el.tag == 'item' else VALUE_TYPES.get(el.tag)
                if kind2 and el.get('name'):
                    name = el.get('name')
                    if name.startswith('android:'):
                        continue
                    defined[(kind2, name.replace('.', '_'))] = name

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by src/main/public_ids.py at build time. -->', '<resources>']
for (kind, name), value in sorted(pinned.items()):
    if kind == 'id' and (kind, name) not in defined:
        lines.append('    <item type="id" name="%s"/>' % name)
for (kind, name), value in sorted(pinned.items()):
    if (kind, name) in defined or kind == 'id':
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, defined.get((kind, name), name), value))
lines.append('</resources>')
os.makedirs(os.path.join(base, 'src/main/res/values'), exist_ok=True)
with open(os.path.join(base, 'src/main/res/values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('\n'.join(lines) + '\n')
