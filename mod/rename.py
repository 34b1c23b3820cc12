#!/usr/bin/env python3
"""The renaming step: copies the sources of the three numbered folders that are in the build into
one folder, rewriting every intermediary Minecraft name to the Mojang/SRG name by names.tsv.

Usage: rename.py OUT_DIR
- 37 classes stand in both 001 and 002: the 002 copy is built, except the ones in CHOOSE_001.
- out-of-build.txt lists the first-commit files that do not compile yet (paths under a
  numbered folder's src/main/java, '#' starts a comment).
"""
import os, re, shutil, sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
FOLDERS = ['001_com', '002_theatricalextralights', '003_stam1ocreatetweaks']
CHOOSE_001 = {'com/github/galvatia/theatricalextralights/client/ExtraLightsClientScreens.java'}


def table():
    classes, members = {}, {}
    with open(os.path.join(HERE, 'names.tsv'), encoding='utf-8') as f:
        next(f)
        for line in f:
            cols = line.rstrip('\n').split('\t')
            if len(cols) < 2 or not cols[0]:
                continue
            inter, mojang = cols[0], cols[1]
            if inter.startswith('net.minecraft.'):
                classes[inter.replace('$', '.')] = mojang.replace('$', '.')
            else:
                members[inter] = mojang
    return classes, members


def rewriter():
    classes, members = table()
    simple = {}
    for inter, mojang in classes.items():
        simple[inter.rsplit('.', 1)[1]] = mojang.rsplit('.', 1)[1]
    qualified = re.compile(r'\bnet\.minecraft\.class_\d+(?:\.class_\d+)*\b')
    token = re.compile(r'\b(?:class|method|field)_\d+\b')

    def full(m):
        name = m.group(0)
        if name in classes:
            return classes[name]
        raise SystemExit(f'rename: no entry for {name}')

    def one(m):
        name = m.group(0)
        new = simple.get(name) or members.get(name)
        if new is None:
            raise SystemExit(f'rename: no entry for {name}')
        return new

    def rewrite(text):
        return token.sub(one, qualified.sub(full, text))
    return rewrite


def out_of_build():
    out = set()
    with open(os.path.join(HERE, 'out-of-build.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                out.add(line)
    return out


def sources():
    """(relative path, file) of every source in the build, one copy of each class."""
    chosen = {}
    for folder in FOLDERS:
        base = os.path.join(ROOT, folder, 'src', 'main', 'java')
        for d, _, names in os.walk(base):
            for n in names:
                if n.endswith('.java'):
                    rel = os.path.relpath(os.path.join(d, n), base).replace(os.sep, '/')
                    if rel in chosen and (folder != FOLDERS[1] or rel in CHOOSE_001):
                        continue
                    chosen[rel] = os.path.join(d, n)
    return chosen


def main():
    out_dir = sys.argv[1]
    rewrite = rewriter()
    skip = out_of_build()
    shutil.rmtree(out_dir, ignore_errors=True)
    for rel, path in sorted(sources().items()):
        if rel in skip:
            continue
        with open(path, encoding='utf-8') as f:
            text = f.read()
        target = os.path.join(out_dir, rel)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'w', encoding='utf-8') as f:
            f.write(rewrite(text))


if __name__ == '__main__':
    main()
