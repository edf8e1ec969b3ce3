#!/usr/bin/env python3
"""Writes the blank placeholder art and sounds into src/main/resources: for each packed resource
named in GameScreen.loadResourceChunk, one plain one-colour PNG rectangle per image, each padded
with a tEXt chunk to the length loadImages lists; and plain-tone 8-bit WAVs of loadSound's sizes."""
import math, os, re, struct, zlib

here = os.path.dirname(os.path.abspath(__file__))
src = open(os.path.join(here, '../src/main/java/GameScreen.java'), encoding='utf-8').read()
out = os.path.join(here, '../src/main/resources')
chunk_sizes = [int(n) for n in re.search(r'int\[\] sizes = new int\[\]\{([\d, ]+)\};\s+String\[\] names = new String\[\]\{"z1', src).group(1).split(',')]
names = re.findall(r'"(\w+\.c)"', src)
rows = [[int(n) for n in r.split(',')] for r in re.findall(r'\{([\d, ]+)\}', re.search(r'new int\[\]\[\]\{(.*?)\};', src).group(1))]
player = [[23, 23, 28, 28, 29, 23, 28, 24, 44, 24, 23], [23, 21, 29, 29, 26, 25, 29, 24, 44, 24, 23], [23, 21, 31, 26, 29, 24, 29, 27, 46, 25, 23]]
enemy = [[14, 17, 20, 15, 42, 8, 8], [24, 24, 27, 27, 25, 27, 42], [30, 30, 55, 9, 9, 72], [34, 34, 37, 9, 54, 19, 45], [22, 14, 23, 30, 11, 42]]
sizes = [[(2 * w, 20 if p == 8 else 50) for p, w in enumerate(f)] for f in player]
sizes += [[(88, 103), (44, 15), (176, 57), (163, 72)], [(163, 30), (88, 118), (88, 128)], [(44, 90), (44, 90), (44, 80)]]
sizes += [[(7, 9)] * 10 + [(16, 9), (8, 9), (7, 9), (24, 16), (16, 16), (6, 6)]]
sizes += [[(12, 12), (16, 8), (20, 20), (10, 10), (24, 24), (30, 30), (30, 20), (16, 24), (8, 8), (8, 8), (44, 6)]]
sizes += [[(2 * w, 20 if p == len(s) - 1 or w == 8 else 56) for p, w in enumerate(s)] for s in enemy]
sizes += [[(12, 10), (20, 18), (14, 14), (14, 14), (30, 26), (24, 6), (30, 26), (16, 5), (20, 5)]]
sizes += [[(30, 6), (30, 6), (28, 6), (6, 28), (24, 10), (20, 12)]] * 12
colours = [(40, 90, 220), (120, 60, 200), (230, 190, 30), (70, 110, 150), (60, 140, 90), (120, 90, 60), (250, 250, 250),
           (255, 150, 40), (200, 40, 40), (170, 60, 100), (150, 80, 40), (90, 40, 40), (210, 90, 150), (40, 200, 200)]
colours += [(180 - 10 * i, 180 - 10 * i, 200) for i in range(12)]

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

def png(w, h, rgb, length):
    head = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
    body = chunk(b'IDAT', zlib.compress((b'\0' + bytes(rgb) * w) * h, 9)) + chunk(b'IEND', b'')
    pad = length - len(head) - len(body) - 12 - 8
    assert pad >= 0, (w, h, length)
    return head + chunk(b'tEXt', b'Comment\0' + b' ' * pad) + body

for i, name in enumerate(names):
    data = b''.join(png(w, h, colours[i], n) for (w, h), n in zip(sizes[i], rows[i]))
    assert len(data) == chunk_sizes[i], name
    open(os.path.join(out, name), 'wb').write(data)

sound_sizes = [int(n) for n in re.search(r'int\[\] sizes = new int\[\]\{([\d, ]+)\};\s+String\[\] names = new String\[\]\{"snd', src).group(1).split(',')]
for i, size in enumerate(sound_sizes):
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * (440 + 110 * i) * t / 8000)) for t in range(size - 44))
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    wav = b'RIFF' + struct.pack('<I', size - 8) + b'WAVEfmt ' + struct.pack('<I', 16) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
    open(os.path.join(out, 'snd%d.wav' % (i + 1)), 'wb').write(wav)
