#!/usr/bin/env python3
"""Builds the game's resources in src/main/resources from the data beside this script.

Run it after changing the data: python3 src/main/data/make_resources.py
- /i and /0 .. /18: the resource index (big-endian) and the packages that ResourceManager reads.
- text/*.txt: the text packs of package 10, one entry a line ("\\n" is a line break, "\\xHH" a byte).
- phrases.txt: the phrases (package 11/13/15), their four wrong answers (12/14/16) and the phrase
  table (17); difficulty and quick-play data (18).
- Sprites (ASprite.Load's little-endian format) are blank placeholders: transparent modules with
  every frame, module and animation index that the code uses.
- MIDI files are the smallest valid ones; /dataIGP holds IGP's strings (igp.txt) and blank images.
"""
import os, re, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'resources')


def text_lines(name):
    with open(os.path.join(HERE, name), encoding='ascii') as f:
        lines = f.read().split('\n')[:-1]
    return [re.sub(r'\\(n|x[0-9A-Fa-f]{2})',
                   lambda m: '\n' if m.group(1) == 'n' else chr(int(m.group(1)[1:], 16)), l) for l in lines]


def pack(strings):
    """Text.LoadPack: one byte a character, every entry ended by '^'."""
    return b''.join(s.encode('latin-1') + b'^' for s in strings)


# ---- sprites ------------------------------------------------------------------------------
def sprite(modules, frames, anims, palettes=1):
    """modules: [(w, h)], each side under 256; frames: [[(module, ox, oy)]]; anims: [[(frame, time)]]."""
    fmods = [fm for f in frames for fm in f]
    aframes = [af for a in anims for af in a]
    b = struct.pack('<HI', 0x03DF, 0x1000000)                      # header, prepared images
    b += struct.pack('<H', len(modules)) + b''.join(struct.pack('<BB', w, h) for w, h in modules)
    b += struct.pack('<H', len(fmods)) + b''.join(struct.pack('<Bbbb', m, ox, oy, 0) for m, ox, oy in fmods)
    b += struct.pack('<H', len(frames))
    start = 0
    for f in frames:
        b += struct.pack('<BBH', len(f) % 256, 0, start)      # a font's frame 0 holds 256
        start += len(f)
    b += bytes(4 * len(frames))                                    # frame rects, skipped
    b += struct.pack('<H', len(aframes)) + b''.join(struct.pack('<BBbbb', f, t, 0, 0, 0) for f, t in aframes)
    b += struct.pack('<H', len(anims))
    start = 0
    for a in anims:
        b += struct.pack('<BBH', len(a), 0, start)
        start += len(a)
    b += struct.pack('<HBB', 0x8888, palettes, 1) + bytes(4 * palettes)  # one transparent colour each
    b += struct.pack('<H', 0x64F0)                                 # I64 RLE: a byte is a run of n + 1
    for w, h in modules:
        n = w * h
        runs = bytes([255] * (n // 256) + ([n % 256 - 1] if n % 256 else []))
        b += struct.pack('<H', len(runs)) + runs
    return b


def blank(frames=1, anims=0, modules=((8, 8),), aframes=6):
    """Frame f shows module f % len(modules); every animation runs aframes frames of one tick."""
    return sprite(list(modules), [[(f % len(modules), 0, 0)] for f in range(frames)],
                  [[(i % frames, 1) for i in range(aframes)] for _ in range(anims)])


def font(space, glyph):
    """Frame 0 holds frame-module c for byte c: module 0 is the space (and the line height),
    module 1 every glyph; frame-module 0's x offset is the spacing between characters. The six
    palettes are the text colours that the code selects."""
    fms = [(1 if c > 32 else 0, 1 if c == 0 else 0, 0) for c in range(256)]
    return sprite([space, glyph], [fms], [], palettes=6)


# ---- data ---------------------------------------------------------------------------------
def ints(values):
    return b''.join(struct.pack('>i', v) for v in values)


def phrases():
    rows = [l.split('|') for l in text_lines('phrases.txt')]
    texts = [r[1] for r in rows]
    answers = [a for r in rows for a in r[2:6]]
    groups = [int(r[0]) for r in rows]
    # Ranges of phrase ids by difficulty (easy, normal, hard); phrases are listed in that order.
    ranges = []
    for g in range(3):
        ids = [i for i, d in enumerate(groups) if d == g]
        ranges.append((ids[0], ids[-1] + 1))
    table = struct.pack('>iB', len(rows), len(ranges)) + b''.join(struct.pack('>ii', *r) for r in ranges)
    for i in range(len(rows)):
        # sprite file, animation in it, background frame, string id, group
        table += struct.pack('>HHHHH', i % 3, i // 3 % 10, i % 4, i, 0)
    return texts, answers, table


def midi():
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'


def png(w, h):
    """An indexed PNG of w x h pixels of colour 0 (transparent); the palette has two entries."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = b''.join(b'\0' + bytes(w) for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(6)) + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(raw))
            + chunk(b'IEND', b''))


def img(w=1, h=1):
    data = png(w, h)
    return struct.pack('<H', len(data)) + data


def data_igp():
    strings = [s.encode('latin-1') + b'\0' for s in text_lines('igp.txt')]
    packed = b''.join(strings)
    ends, pos = [], 0
    for s in strings[:-1]:
        pos += len(s)
        ends.append(pos)
    chunk_strings = struct.pack('<HH', 0, len(packed)) + packed + struct.pack('<HH', 0, len(strings)) \
        + b''.join(struct.pack('<H', e) for e in ends)
    glyphs = b''.join(struct.pack('<Bbbbb', c, 0, 0, 3 if c == 32 else 5, 8) for c in range(32, 127))
    chunk_font = img(8, 8) + struct.pack('<H', len(glyphs)) + glyphs
    chunks = [chunk_strings, chunk_font, img() * 8, img(), img(), img(), img(), img(),
              img() * 4, img() * 4, img() * 5]
    offsets, pos = [], 0
    for c in chunks:
        offsets.append(pos)
        pos += len(c)
    offsets.append(pos)
    return struct.pack('<H', len(offsets)) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(chunks)


def main():
    texts, answers, table = phrases()
    packages = {p: [] for p in range(19)}
    packages[1] = [font((3, 8), (5, 8)), font((3, 8), (5, 8)), font((4, 10), (6, 10)),
                   font((4, 10), (6, 10)), font((4, 10), (6, 10)), font((4, 10), (6, 10))]
    packages[2] = [blank(frames=4), blank(frames=4, modules=[(20, 20)]), blank(frames=4, modules=[(24, 24)]),
                   blank(anims=2), blank(anims=5), blank(anims=3), blank(frames=4),
                   blank(frames=20, anims=3, modules=[(40, 30), (8, 8)]), blank(anims=1),
                   blank(anims=8), blank(anims=5), blank(), blank(frames=6, modules=[(8, 8)] * 3 + [(120, 12)]),
                   blank(frames=2), blank(anims=1, modules=[(24, 16)])]
    packages[3] = [blank(anims=1) for _ in range(5)]
    packages[4] = [blank(frames=9)]
    packages[5] = [blank(frames=11, modules=[(8, 12)]), blank(), blank(anims=3), blank(anims=2), blank(frames=2),
                   blank(anims=4, modules=[(8, 8)] * 4), blank(anims=1), blank(anims=1), blank(anims=1)]
    packages[9] = [blank(frames=28, anims=1)]
    packages[10] = [pack(text_lines('text/' + n + '.txt'))
                    for n in ('general', 'names', 'help', 'host', 'credits', 'tips')]
    for p, first in ((11, 0), (13, 10), (15, 20)):               # 10, 10 and 9 packs of 10 phrases
        count = 9 if p == 15 else 10
        packages[p] = [pack(texts[(first + r) * 10:(first + r + 1) * 10]) for r in range(count)]
        packages[p + 1] = [pack(answers[(first + r) * 40:(first + r + 1) * 40]) for r in range(count)]
    packages[17] = [table]
    packages[18] = [ints([70, 20, 50, 35, 35, 40, 20, 45, 10, 40]),   # easy %, normal % a level
                    # quick play levels: round, phrases to make, phrase value, money to win, seconds
                    ints([0, 2, 100, 200, 60, 0, 3, 100, 300, 60, 1, 3, 200, 600, 60, 1, 4, 200, 800, 75,
                          2, 4, 300, 1200, 75, 2, 5, 300, 1500, 90, 3, 5, 400, 2000, 90, 3, 6, 500, 3000, 120])]
    index = struct.pack('>i', len(packages))
    for p in range(len(packages)):
        records, offset = packages[p], 0
        index += struct.pack('>i', len(records))
        for r in records:
            assert len(r) <= 12668, (p, len(r))
            index += struct.pack('>ii', offset, len(r))
            offset += len(r)
        write(str(p), b''.join(records))
    write('i', index)

    files = {'gameloft.bsprite': (blank(anims=1), 2676), 'granada_logo.bsprite': (blank(modules=[(60, 30)]), 728),
             'copyright.bsprite': (blank(modules=[(120, 16)]), 817),
             'splash.bsprite': (blank(modules=[(100, 40), (100, 30)]), 12795),
             'mini_awards.bsprite': (blank(frames=5), 2225), 'round1.bsprite': (blank(anims=2), 4168),
             'round2.bsprite': (blank(anims=1), 6588), 'round3.bsprite': (blank(anims=1), 8725),
             'phrases00.bsprite': (blank(frames=10, anims=10, modules=[(64, 48)]), 64199),
             'phrases01.bsprite': (blank(frames=10, anims=10, modules=[(64, 48)]), 90803),
             'phrases02.bsprite': (blank(frames=10, anims=10, modules=[(64, 48)]), 103856)}
    for name, (data, size) in files.items():
        assert len(data) <= size, name
        write(name, data)
    for name in ('m_title', 'm_victory', 'm_gameover', 'm_arpeggio_BGM', 'm_disco_BGM', 'm_flute_BGM',
                 'm_funny_BGM', 'm_jazzy_BGM', 'm_rock_n_roll_BGM', 'm_rock_BGM', 'm_suspense_BGM',
                 'sfx_random_squares', 'm_intro', 'sfx_buzzer'):
        write(name + '.mid', midi())
    write('dataIGP', data_igp())


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    main()
