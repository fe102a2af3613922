#!/usr/bin/env python3
"""Writes the game's data and placeholder art into src/main/resources.

Art is blank: every image is a one-colour PNG (1-bit palette, a colour per file) of the size the
drawing code needs. Archive entries (N.h: 4-byte big-endian length, then the PNG) start at the
byte offsets the code names; GameData's offset tables are read from GameData.java. The world is
two maps: map 0 (one picture) and map 1 (tiled, with random encounters). Run from the project
root: python3 tools/make_resources.py
"""
import os
import re
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
GAMEDATA = open(os.path.join(ROOT, 'src', 'main', 'java', 'GameData.java'), encoding='utf-8').read()


def table(name):
    body = re.search(r'\b%s\s*=\s*\{([^;]*)\};' % name, GAMEDATA).group(1)
    return [int(v) for v in re.findall(r'-?\d+', body)]


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def colour(name):
    h = zlib.crc32(name.encode())
    return bytes([64 + h % 160, 64 + (h >> 8) % 160, 64 + (h >> 16) % 160])


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\0' * (1 + (w + 7) // 8)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', rgb) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def archive(name, entries):
    """entries: {offset: (w, h)}; each entry must end before the next offset."""
    data = b''
    for offset in sorted(entries):
        assert len(data) <= offset, (name, offset)
        image = png(entries[offset][0], entries[offset][1], colour('%s@%d' % (name, offset)))
        data += b'\0' * (offset - len(data)) + struct.pack('>I', len(image)) + image
    write(name, data)


def sprite(path, w, h, frames, subs, x, y):
    """One region (the whole sheet), one part drawn at (x, y), frames x subs sub-frames."""
    data = struct.pack('>IB', 0x53505258, 0)
    data += struct.pack('>i4i', 1, 0, 0, w, h)
    data += struct.pack('>iii4i', 1, 1, 0, 0, x, y, 0)
    data += struct.pack('>i', frames)
    for _ in range(frames):
        data += struct.pack('>ii', subs, 0) + struct.pack('>i', 0) * subs
    write(path, data)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# ---- art ----------------------------------------------------------------------------------------
write('/logo.png', png(120, 60, colour('logo')))
for name in ('yellow', 'red', 'purple'):
    write('/%s.png' % name, png(88, 11, colour(name)))

for n, ground in ((1, 5539), (2, 2809), (3, 2498)):
    archive('%d.h' % n, {0: (120, 120), ground: (120, 200)})
archive('4.h', {0: (60, 21), 417: (60, 21), 843: (60, 10), 1578: (8, 8), 2546: (8, 8),
                2696: (20, 10), 3451: (20, 20)})
archive('5.h', {0: (16, 16), 119: (18, 25), 450: (20, 20), 749: (8, 8), 901: (41, 3),
                1049: (41, 3), 1196: (126, 22), 2440: (8, 8), 2581: (31, 25), 2733: (16, 8)})
# Map pictures and tilesets: map 0 is one 15 x 16 cell picture, the others tilesets of 24-px tiles.
archive('6.h', {0: (360, 384)})
for n in range(7, 18):
    archive('%d.h' % n, {0: (48, 24)})
archive('18.h', {0: (14, 14), 183: (14, 14), 302: (14, 14), 481: (14, 14), 658: (14, 14)})
archive('19.h', {0: (60, 10), 119: (60, 10), 238: (80, 12), 623: (27, 26), 991: (11, 14)})

# GameRenderer.images[i] and smallImages[i]; digit strips are 10 equal cells.
big = {0: (82, 72), 1: (82, 72), 2: (170, 18), 3: (17, 144), 4: (34, 21), 5: (16, 20), 6: (34, 13),
       7: (16, 16), 8: (34, 18), 9: (54, 40), 10: (53, 8), 11: (20, 22), 12: (60, 8), 13: (67, 8),
       14: (64, 5), 15: (64, 5), 16: (16, 9), 17: (16, 9), 18: (60, 8), 19: (8, 8), 20: (60, 8),
       21: (15, 8), 22: (11, 25), 23: (11, 25), 24: (14, 7)}
archive('20.h', {o: big[i] for o, i in zip(table('imageOffsets'), table('imageSlots'))})
small = {0: (47, 110), 1: (145, 130), 2: (35, 44), 3: (60, 8), 4: (47, 77), 5: (23, 22), 6: (23, 44),
         7: (51, 52), 8: (25, 13), 9: (36, 130), 10: (47, 286), 11: (47, 286), 12: (47, 286),
         13: (47, 330), 14: (47, 132), 15: (11, 55), 16: (17, 26), 17: (9, 11), 18: (60, 8),
         19: (240, 13), 20: (145, 13), 21: (37, 13), 22: (9, 13), 23: (133, 13), 24: (61, 13),
         25: (25, 13)}
archive('21.h', {o: small[i] for o, i in zip(table('smallImageOffsets'), table('smallImageSlots'))})
archive('22.h', {6864: (240, 320), 5820: (189, 48), 4979: (135, 66), 4698: (33, 54),
                 2419: (240, 47), 140: (240, 47), 0: (6, 6)})
archive('23.h', {o: (80, 80) for o in table('portraitOffsets')})
archive('24.h', {o: (24, 48) for o in table('npcImageOffsets')})

# Battle sprites: every frame has the same sub-frame count (BattleScreen compares the counter
# with it right after a frame switch).
archive('25.h', {o: (32, 32) for o in table('effectImageOffsets')})
for j in range(13):
    sprite('/effect/%d.sprite' % j, 32, 32, 2 if j == 1 else 1, 8, -16, -32)
archive('26.h', {0: (40, 56), 6383: (40, 56)})
sprite('/flash/0.sprite', 40, 56, 17, 20, -20, -56)
sprite('/flash/1.sprite', 40, 56, 17, 20, -20, -56)
codes = table('monsterSprites')
for st, code in enumerate(codes):
    archive('%d.h' % (27 + st), {0: (48, 48)})
    sprite('/monster/%d.sprite' % code, 48, 48, 9, 20, -24, -48)
# The hero: frames 0 up, 1 right (left mirrored), 2 down; the figure stands on its tile.
archive('56.h', {0: (24, 48), 2839: (24, 48)})
sprite('/zhaoyun.sprite', 24, 48, 3, 2, 0, -24)
sprite('/npcSpx/0.sprite', 24, 48, 3, 2, 0, -24)

# Silent MIDI for every track the code plays.
for n in range(12):
    write('/sound/%d.mid' % n, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
          + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')

# ---- world --------------------------------------------------------------------------------------
ALL = 32767


def code(point):
    """Map cell event code for a pointIndex below 100."""
    return (point // 10) * 20 + point % 10 + 1


def grid(w, h, walls, events, tile):
    cells = []
    for i in range(w * h):
        x, y = i % w, i // w
        wall = x in (0, w - 1) or y in (0, h - 1) or (x, y) in walls
        cells.append(events.get(i, 0) * 10000 + (100 if wall else 0) + tile(wall))
    return struct.pack('>ii', w, h) + b''.join(struct.pack('>i', c) for c in cells)


# Map 0, 15 x 16 cells, one picture; the new game starts on tile 107 (column 2, row 7).
# Cell -> point: 16 opening (first in scan order), 36 door to map 1, 49 teacher, 53 chest,
# 64 shop, 124 story scene, 127 the soldier it moves.
write('/map/0.tmx.ff', grid(15, 16, set(), {16: code(1), 36: code(2), 49: code(3), 53: code(4),
                                             64: code(5), 124: code(6), 127: code(7)}, lambda w: 0))
# Map 1, 15 x 16 cells, tile 1 floor and tile 2 wall; random encounters (monsters 7 and 9).
write('/map/1.tmx.ff', grid(15, 16, {(7, 5), (8, 5)}, {16: code(21), 100: code(22), 208: code(23)},
                            lambda w: 2 if w else 1))

# Events per point: (type, rangeMin, rangeMax, p1, p2, p3).
events = {
    0: [(9, 0, ALL, 0, 0, 0)],                                   # the hero's stand-in
    1: [(16, 0, 0, 1, 0, 0), (6, 0, 0, 1, 0, 0)],               # opening narration
    2: [(8, 0, ALL, 1, 2, 46)],                                  # door to map 1
    3: [(0, 0, ALL, 3, 0, 0)],                                   # the teacher speaks
    4: [(17, 0, ALL, 26, 2, 0), (17, 0, ALL, 29, 1, 0), (17, 0, ALL, 1, 1, 0), (3, 0, ALL, 4, 0, 0)],
    5: [(18, 0, ALL, 0, 0, 0)],                                  # shop list 0
    6: [(10, 1, 1, 6, 0, 0),                                     # caption
        (2, 1, 1, 7, 142, 0),                                    # the soldier steps onto tile 142
        (12, 1, 1, 3, 1, 7),                                     # ... and walks one tile left
        (15, 1, 1, 0, 0, 0), (14, 1, 1, 0, 0, 0),                # the hero's stand-in, hero hidden
        (5, 1, 1, 1, 4, 10), (13, 1, 1, 0, 0, 0),                # camera pans right, hero shown
        (1, 1, 1, 0, 1, 0),                                      # the hero walks one tile up
        (7, 1, 1, 0, 0, 0), (9, 1, 1, 0, 0, 0),
        (6, 1, 1, 2, 0, 0)],                                     # story progress 2
    7: [(0, 0, ALL, 7, 0, 0)],                                   # the soldier speaks
    21: [(8, 0, ALL, 0, 2, 51)],                                 # door back to map 0
    22: [(4, 0, ALL, 0, 1, 0), (3, 0, ALL, 22, 0, 0), (6, 0, ALL, 3, 0, 0)],   # scripted battle
    23: [(11, 0, ALL, 0, 0, 0)],                                 # the ending
}
points = max(events) + 1
totals, blocks, running = [], b'', 0
for p in range(points):
    recs = events.get(p, [])
    running += len(recs)
    totals.append(running)
    blocks += bytes([len(recs)]) + b''.join(struct.pack('>bhhhhh', *r) for r in recs)
write('/event.bin', struct.pack('>h', points) + b''.join(struct.pack('>h', t) for t in totals) + blocks)

# Dialogs per point: {id: pages}; type 0 pages are [speaker, text].
dialogs = {
    1: {1: [['天下大亂，群雄並起。'], ['常山少年辭別師門，', '踏上尋找明主之路。']]},
    3: {3: [['童淵', '徒兒，此去一路小心。'], ['趙雲', '師父保重，弟子去了！']]},
    6: {6: [['村外傳來一陣喧嘩。']]},
    7: {7: [['士兵', '北邊的山路有妖怪出沒。']]},
}
data, ends = b'', []
for p in range(points):
    block = dialogs.get(p, {})
    data += bytes([len(block)])
    for ident, pages in block.items():
        data += bytes([ident, len(pages)])
        for page in pages:
            data += bytes([len(page)]) + b''.join(utf(line) for line in page)
    ends.append(len(data))
write('/dialog.bin', struct.pack('>h', 4 * points) + b''.join(struct.pack('>i', e) for e in ends) + data)
write('/over.bin', bytes([1]) + utf('全劇終'))
