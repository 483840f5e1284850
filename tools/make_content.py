#!/usr/bin/env python3
"""Writes the game's binary content under src/main/resources: the blank placeholder art
(one flat colour each) and silent music, the data tables item.dat, equip.dat and prop.dat,
the maps (/mapDat, /deck) and the animation data (/roleDat). Run from the project root:
python3 tools/make_content.py. Its output is committed; the text content (/scene/*.txt,
/tasks.txt, /payPoint.txt) is written by hand."""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def out(path, data):
    path = os.path.join(RES, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- placeholders
def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def midi():
    # One track holding only its end: a silent piece.
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x60\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


UI, BG, FX, ROLE, ENEMY, NPC, TEXT = (0x80, 0x50, 0x28), (0x38, 0x58, 0x78), (0xe0, 0xc0, 0x40), \
    (0xe0, 0x80, 0x20), (0xb0, 0x30, 0x30), (0x30, 0x70, 0xc0), (0xf0, 0xf0, 0xf0)
# image number: (width, height, colour); each at least as large as every region the code cuts from it
IMAGES = {
    0: (14, 22, TEXT), 16: (93, 115, FX), 17: (146, 40, (0xe8, 0xe8, 0xf0)), 18: (8, 8, UI), 19: (20, 20, (0x40, 0x40, 0x40)),
    20: (176, 49, (0x20, 0x90, 0x40)), 21: (70, 68, FX), 22: (100, 14, (0xff, 0x40, 0x40)), 23: (29, 78, TEXT),
    24: (46, 44, TEXT), 25: (25, 39, TEXT), 26: (200, 60, (0x90, 0x90, 0xa0)), 36: (135, 34, FX), 37: (100, 50, UI),
    38: (34, 26, TEXT), 39: (64, 16, (0xf0, 0xd0, 0x20)), 40: (87, 107, FX), 41: (80, 12, (0xff, 0xff, 0x80)),
    42: (33, 33, TEXT), 43: (110, 39, (0xc0, 0x20, 0x20)), 44: (77, 10, TEXT), 45: (360, 34, NPC), 46: (136, 58, FX),
    47: (151, 51, UI), 48: (34, 43, UI), 49: (200, 20, (0x40, 0xa0, 0x90)), 50: (55, 7, TEXT), 51: (234, 320, FX),
    52: (240, 27, FX), 54: (70, 152, TEXT), 55: (176, 204, (0xd0, 0xa0, 0x60)), 56: (104, 48, UI), 57: (94, 66, TEXT),
    58: (12, 12, (0xf0, 0xd0, 0x20)), 59: (120, 60, UI), 77: (18, 18, ENEMY), 89: (58, 116, ENEMY), 90: (60, 35, ENEMY),
    94: (66, 57, FX), 97: (192, 97, FX), 107: (55, 7, TEXT), 108: (55, 7, TEXT), 110: (77, 10, TEXT), 111: (70, 10, TEXT),
    112: (240, 320, BG), 114: (32, 65, TEXT), 115: (66, 9, TEXT), 116: (50, 13, TEXT), 117: (20, 16, UI),
    118: (100, 26, TEXT), 119: (88, 23, (0xc0, 0x20, 0x20)), 180: (9, 19, UI), 181: (48, 30, FX), 182: (85, 59, FX),
    183: (50, 32, FX), 184: (64, 102, FX), 185: (83, 42, FX), 186: (24, 13, FX), 187: (164, 91, FX), 189: (24, 48, FX),
    191: (26, 26, UI), 192: (120, 60, UI), 193: (240, 56, (0x30, 0x30, 0x60)), 194: (22, 27, (0xf0, 0xf0, 0x20)),
    195: (49, 91, TEXT), 196: (111, 181, FX), 197: (16, 10, FX), 198: (155, 70, FX), 199: (131, 109, FX), 200: (99, 74, FX),
    202: (120, 38, FX), 203: (55, 24, FX), 204: (120, 72, (0x50, 0x30, 0x20)), 205: (180, 50, (0xf0, 0xc0, 0x30)),
    206: (190, 100, (0x90, 0x30, 0x20)), 207: (120, 40, (0x60, 0x20, 0x80)), 208: (85, 49, ROLE), 209: (240, 20, UI),
    210: (55, 18, FX), 211: (81, 72, FX), 212: (162, 18, (0xf0, 0xf0, 0x20)), 213: (16, 11, TEXT), 214: (140, 160, UI),
    215: (140, 160, UI), 216: (140, 160, UI), 217: (160, 30, UI), 219: (12, 12, TEXT),
}
IMAGES.update({53: (960, 336, (0x60, 0x90, 0xd0)),  # rank 61's whole sky
               98: (19, 43, NPC), 102: (19, 43, (0xd0, 0x70, 0x90)), 120: (40, 30, ROLE),  # NPCs; the hero on his cloud
               125: (40, 60, (0x20, 0x60, 0x20)), 122: (30, 20, (0x70, 0x70, 0x70)), 153: (32, 40, UI),  # decorations
               161: (17, 30, UI), 201: (72, 58, (0x50, 0x50, 0x70))})
for i in range(27, 35):  # face bubbles
    IMAGES[i] = (84, 23, TEXT)
for i in range(1, 15):  # background layers: far ones fill the screen, near ones a band
    IMAGES[i] = (240, 320, BG) if i in (2, 4, 6, 8, 10, 14) else (240, 100, (0x30 + 8 * i, 0x60, 0x40))

LOGO = {'gameLogo': (200, 120, (0xf0, 0xc0, 0x30)), 'soundAsk': (240, 40, UI), 'bg': (240, 320, BG),
        'logo51': (40, 20, UI), 'logo52': (40, 20, UI), 'last': (240, 320, BG)}
for i in range(6):
    LOGO['logo%d' % i] = (48, 48, (0x40 + 30 * i, 0x80, 0xc0))


def placeholders():
    for n, (w, h, c) in IMAGES.items():
        out('img/%d.png' % n, png(w, h, c))
    for name, (w, h, c) in LOGO.items():
        out('logo/%s.png' % name, png(w, h, c))
    for n in MUSIC:
        out('music/%d.mid' % n, midi())


MUSIC = [0, 8, 1, 2, 3, 4]  # the opening, the logo, and the BGM of ranks 26, 18, 61 and 27



# ---------------------------------------------------------------- tables
def jstr(s):
    b = s.encode('utf-8')
    return struct.pack('>h', len(b)) + b


# id: name, icon, description, hp1, mp1, att_Max, def_Max, hp_Max, exp, price, limit
# limit 0: kept in the pack, 1: used at once, 2: cannot be used
ITEMS = [
    ('小还丹', 0, '恢复100点气血', 100, 0, 0, 0, 0, 0, 20, 1),
    ('大还丹', 1, '恢复300点气血', 300, 0, 0, 0, 0, 0, 60, 1),
    ('九转金丹', 2, '恢复800点气血和50点集气', 800, 50, 0, 0, 0, 0, 150, 1),
    ('回气散', 3, '恢复50点集气', 0, 50, 0, 0, 0, 0, 30, 1),
    ('女娲石', 4, '补天剩下的灵石，用来强化武器和防具', 0, 0, 0, 0, 0, 0, 50, 0),
    ('人参果', 5, '吃了增加200点经验', 0, 0, 0, 0, 0, 200, 100, 1),
    ('兵法残卷', 6, '永久提升5点攻击', 0, 0, 5, 0, 0, 0, 300, 1),
    ('金刚经', 7, '永久提升5点防御', 0, 0, 0, 5, 0, 0, 300, 1),
    ('养生经', 8, '永久提升50点气血上限', 0, 0, 0, 0, 50, 0, 300, 1),
    ('舍利子', 9, '高僧留下的舍利，只能卖钱', 0, 0, 0, 0, 0, 0, 200, 2),
]

WEAPONS = ['木棍', '铁棍', '镔铁棍', '熟铜棍', '精钢棍', '乌金棍', '玄铁棍', '降魔棍', '如意棍', '金箍棒']
ARMOURS = ['布衣', '皮甲', '锁子甲', '鱼鳞甲', '乌金甲', '龙鳞甲', '玄武甲', '金刚甲', '天蚕宝衣', '斗战圣铠']
EXTRAS = ['护身符', '铜铃', '玉佩', '念珠', '风火环', '避水珠', '定风珠', '照妖镜', '紫金铃', '金刚琢']


def equips():
    """Ids 0-29 weapons and 30-59 armour, three upgrade steps each (id%3); 60-69 accessories.
    Rows: name, lev, type, icon, att, def, HP, flash, addMP, price."""
    rows = []
    for t, names in ((0, WEAPONS), (1, ARMOURS)):
        for k, name in enumerate(names):
            for s in range(3):
                n = k + 1
                att, df, hp, fl = (10 * n + 3 * n * s, 0, 0, k // 3) if t == 0 else (0, 6 * n + 2 * n * s, 20 * n + 5 * n * s, 0)
                rows.append((name, 4 * k + 1, t, 10 * t + k, att, df, hp, fl, 0, 40 * n * n * (s + 1)))
    for k, name in enumerate(EXTRAS):
        rows.append((name, 4 * k + 1, 2, 20 + k, 0, 0, 10 * k, 2 + k, 1 + k // 2, 60 * (k + 1) * (k + 1)))
    return rows


# row type-1: level, attack, defend, hp, flash, exp given, money dropped
PROPS = [
    (1, 20, 5, 200, 5, 0, 0),       # 1 the hero
    (1, 12, 2, 60, 0, 12, 20),      # 2 小妖
    (3, 20, 5, 120, 3, 25, 40),     # 3 骷髅
    (6, 35, 10, 250, 5, 60, 80),    # 4 精怪
    (8, 45, 10, 600, 5, 300, 500),  # 5 白骨精, the boss
]


def tables():
    data = struct.pack('>h', len(ITEMS))
    for name, icon, dis, hp1, mp1, att, df, hpm, exp, price, limit in ITEMS:
        data += jstr(name) + struct.pack('>h', icon) + jstr(dis) + struct.pack('>8h', hp1, mp1, att, df, hpm, exp, price, limit)
    out('item.dat', data)
    rows = equips()
    data = struct.pack('>h', len(rows))
    for r in rows:
        data += jstr(r[0]) + struct.pack('>9h', *r[1:])
    out('equip.dat', data)
    data = struct.pack('>h', len(PROPS))
    for lev, att, df, hp, fl, exp, money in PROPS:
        data += struct.pack('>hhhihih', lev, att, df, hp, fl, exp, money)
    out('prop.dat', data)



# ---------------------------------------------------------------- maps
# Tile property bits, as GameMap reads them: a set bit lets a sprite pass that way.
LADDER, SLOPE, UP, FALL, RUN = 1 << 11, 1 << 12, 1 << 13, 1 << 14, 1 << 15
# grid letter: (tile name, properties); '.' is an empty cell
TILES = {'#': ('ground', 0), 'g': ('grass', 0), 'w': ('wall', 0), '=': ('platform', UP | RUN)}
TILE_ART = {'ground': (0x70, 0x48, 0x28), 'grass': (0x40, 0x90, 0x30), 'wall': (0x80, 0x80, 0x80),
            'platform': (0xa0, 0x70, 0x30)}


def grid(w, h, rows):
    """rows: {row: text}; text is w letters, rows not given are empty."""
    return [rows.get(r, '.' * w) for r in range(h)]


def map_file(name, lines):
    h, w = len(lines), len(lines[0])
    used = sorted({c for line in lines for c in line if c != '.'}, key=list(TILES).index)
    cells = bytearray()
    for col in range(w):  # stored column by column
        for row in range(h):
            c = lines[row][col]
            cells.append(0xff if c == '.' else used.index(c))
    data = struct.pack('>BBBB', w, h, 24, 24) + bytes(cells) + struct.pack('>h', len(used))
    for c in used:
        tile, props = TILES[c]
        data += struct.pack('>B', len(tile)) + tile.encode() + struct.pack('>h', props - (1 << 16 if props >= 1 << 15 else 0))
    out('mapDat/' + name, data)


def deck_file(name, rows):
    """rows: (type, x, y, transform); drawn bottom-left at x, y."""
    data = struct.pack('>h', len(rows))
    for r in rows:
        data += struct.pack('>b', len(r)) + struct.pack('>%dh' % len(r), *r)
    out('deck/' + name, data)


FLOOR = 'g' * 40, '#' * 40


def maps():
    # Rank 26: a wall to jump, a plateau where the enemies walk between its drops, a platform
    # over it, a pit that kills, then the way up the mountain.
    map_file('map26.dat', grid(40, 14, {9: '.' * 22 + '====' + '.' * 14,
                                         10: '.' * 8 + 'w' + '.' * 31,
                                         11: '.' * 8 + 'w' + '.' * 6 + 'g' * 13 + '..' + 'g' * 10,
                                         12: 'g' * 15 + '#' * 13 + '..' + '#' * 10,
                                         13: '#' * 28 + '..' + '#' * 10}))
    deck_file('map26.dat', [(0, 100, 288, 0), (32, 300, 264, 0), (40, 420, 264, 0), (59, 560, 264, 0),
                            (1, 800, 264, 1)])
    # Rank 18: a cliff of one-way ledges 48 px apart, left and right in turn.
    rows = {38: 'g' * 10, 39: '#' * 10}
    for r in range(36, 1, -2):
        rows[r] = '======....' if r % 4 == 0 else '....======'
    map_file('map18.dat', grid(10, 40, rows))
    deck_file('map18.dat', [(0, 180, 912, 0), (1, 20, 912, 0)])
    # Rank 61: the flight, drawn as one picture (image 53); no tiles.
    map_file('map61.dat', grid(40, 14, {}))
    deck_file('map61.dat', [(1, 400, 200, 0), (1, 700, 120, 1)])
    # Rank 27: the last ground: a ledge, then the boss's field.
    map_file('map27.dat', grid(40, 14, {9: '.' * 8 + '=====' + '.' * 27, 12: FLOOR[0], 13: FLOOR[1]}))
    deck_file('map27.dat', [(40, 150, 288, 0), (59, 640, 288, 1), (32, 900, 288, 0)])
    for name, colour in TILE_ART.items():
        out('tile/%s.png' % name, png(24, 24, colour))


# ---------------------------------------------------------------- animation data (/roleDat)
# mode: (image, sprite w, sprite h, frame count, {frame: clip name}, colour); every other frame is
# the body. Clips: name -> (width, height, x offset of the unmirrored picture from the sprite).
ROLES = {
    0: (61, 19, 36, 52, {3: 'squat', 14: 'cut', 19: 'cut', 22: 'cut', 27: 'sweep', 31: 'sweep', 33: 'back',
                         43: 'down', 46: 'down'}, ROLE),
    1: (62, 19, 42, 6, {}, NPC),
    2: (73, 19, 34, 14, {}, NPC),
    3: (85, 19, 38, 13, {}, NPC),
    25: (80, 21, 33, 7, {6: 'down'}, ENEMY),
    26: (81, 35, 26, 5, {4: 'down'}, (0x90, 0x40, 0x60)),
    32: (88, 20, 52, 14, {10: 'charge', 11: 'charge', 12: 'charge', 13: 'charge', 9: 'down', 8: 'down'},
         (0x80, 0x20, 0x90)),
}


def clips_of(w, h):
    return {'body': (w, h, 0), 'squat': (w, h // 2, 0), 'down': (h, w * 2 // 3, 0), 'cut': (54, h, 0),
            'sweep': (96, h, 0), 'back': (96, h, w - 96), 'charge': (85, h, 0)}


def role_files():
    for mode, (img, w, h, count, frames, colour) in ROLES.items():
        shapes = clips_of(w, h)
        names = ['body'] + sorted(set(frames.values()))
        # Clips lie side by side on the sheet.
        order, x = [], 0
        for n in names:
            cw, ch, _ = shapes[n]
            order.append((x, cw, ch))
            x += cw
        clip_data = struct.pack('>h', len(order)) + b''.join(struct.pack('>BBBB', px, 0, cw, ch) for px, cw, ch in order)
        frame_data = struct.pack('>b', count)
        for f in range(count):
            n = frames.get(f, 'body')
            cw, ch, ox = shapes[n]
            # clip index, x, y, mirrored x, transform: the mirrored picture reflects about the sprite
            frame_data += struct.pack('>b5b', 1, names.index(n), ox, 0, w - ox - cw, 0)
        # per frame: left and right indent, unused, and dy; dy -5 puts the picture's bottom on y
        indent_data = struct.pack('>h', count) + struct.pack('>4b', 0, 0, 0, -5) * count
        out('roleDat/c%d.dat' % mode, clip_data)
        out('roleDat/f%d.dat' % mode, frame_data)
        out('roleDat/s%d.dat' % mode, indent_data)
        out('img/%d.png' % img, png(x, max(ch for _, _, ch in order), colour))


if __name__ == '__main__':
    placeholders()
    tables()
    maps()
    role_files()
