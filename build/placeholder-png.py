import sys, zlib, struct
def png(path, w, h, rgb):
    r,g,b = int(rgb[0:2],16), int(rgb[2:4],16), int(rgb[4:6],16)
    raw = b''.join(b'\x00' + bytes([r,g,b])*w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t+d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
for spec in sys.argv[1:]:
    name, w, h, col = spec.split(':')
    png('src/main/res/drawable/%s.png' % name, int(w), int(h), col)
