#!/usr/bin/env python3
"""Stand-in for the app's servers (outside code, not to be had here).

Serves over HTTPS, under the fixed host names the app's code uses, what those servers answer,
from the data files in data/ beside this file:
  calendar-data.example   /prayer/cal_get.php?lang=L[&dm=STAMP]  calendar blocks newer than dm
  calendar.example        /prayer/msg.php?l=L&a=cal[&d=STAMP]    server messages newer than d
  calendar-app.example    /prayer/msg.php?l=L&a=cal3[&d=STAMP]   the same, for the notification
  calendar-app.example    /prayer/help.php?t=1&a=LAT&b=LON&lang=L  forecast for those coordinates
  ads-server.example      /prayer/help.php?t=2                   location of the caller's address
  calendar.example        /img/list.php?a=cal&t=STAMP, /img/F    images of the day newer than t
  ads-server.example      /ads/ads_L.txt, /ads/F                 house ads and their images
  calendar-config.example /config/config.php                     remote ad settings
  codes.example           /code/use.php?a=cal&c=CODE             always refuses (204)
Start: python3 stubs/server/server.py [--port 443]; the app's JVM takes -Djdk.net.hosts.file=stubs/hosts
and -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 (cert.pem/key.pem are its certificate).
"""
import argparse
import datetime
import hashlib
import json
import math
import os
import re
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')


def lines(name):
    """The data file's lines, without comments; [] when the file is missing."""
    path = os.path.join(DATA, name)
    if not os.path.isfile(path):
        return []
    with open(path, encoding='utf-8') as f:
        return [l.rstrip('\n') for l in f if not l.startswith('#')]


def blocks(name, head):
    """Blocks of a data file: (stamp, wire head line, text lines); the head line's last field is the stamp."""
    out, cur = [], None
    for l in lines(name):
        if l.startswith(head):
            h, stamp = l.rsplit('@', 1) if head == 'DATE@' else (l, l.split('@', 1)[1])
            cur = (stamp, h, [])
        elif l.startswith('END@') and cur:
            out.append(cur)
            cur = None
        elif cur:
            cur[2].append(l)
    return out


def cal_get(q):
    """SIZE@count@stamp, then the blocks newer than dm (list files first), each ending END@."""
    dm = q.get('dm', '')
    if dm and not re.fullmatch(r'0|\d{4}-\d\d-\d\d \d\d:\d\d:\d\d', dm):
        raise ValueError('dm is no stamp: ' + dm)
    bl = blocks('cal_%s.txt' % os.path.basename(q.get('lang', '')), 'DATE@')
    # a later block of a day's kind or of a "_" file replaces the earlier one; cyt blocks add up
    last = {b[1]: b for b in bl}
    new = [b for b in bl if b[0] > dm and (b[1].endswith('@cyt') or last[b[1]] is b)]
    new.sort(key=lambda b: b[1].split('@')[1] != '0000')
    stamp = max([b[0] for b in bl] + [dm or '0'])
    out = ['SIZE@%d@%s' % (len(new), stamp)]
    for stamp_, h, text in new:
        out += [h] + text + ['END@']
    return out


def msg(q):
    d = q.get('d', '')
    out = []
    for stamp, h, text in blocks('msg_%s.txt' % os.path.basename(q.get('l', '')), 'MSG@'):
        if stamp > d:
            out += [h] + text + ['END@']
    return out


def img_list(q):
    t = q.get('t', '0')
    rows = [l.split('@') for l in lines('img/list.txt') if l.strip()]
    out = ['DATE' + max([r[0] for r in rows] + [t])]
    out += ['IMG@%s@https://calendar.example/img/%s' % (r[1], r[2]) for r in rows if r[0] > t]
    return out


def weather(q):
    """Seven days from the request day (UTC), a deterministic function of lat, lon and date."""
    lat, lon = float(q['a']), float(q['b'])
    kinds = [l.split(' ', 2) for l in lines('weather.txt') if l.strip()]
    en = q.get('lang') != 'pl'
    today = datetime.datetime.now(datetime.timezone.utc).date()
    days = []
    for i in range(7):
        day = today + datetime.timedelta(days=i)
        h = hashlib.md5(('%.2f,%.2f,%s' % (lat, lon, day)).encode()).digest()
        # mean by latitude and season (opposite seasons south of the equator), then the day's scatter
        season = math.cos(2 * math.pi * (day.timetuple().tm_yday - 200) / 365.0) * (1 if lat >= 0 else -1)
        mean = 30 - 0.4 * abs(lat) + 0.18 * abs(lat) * season + (h[0] % 7 - 3)
        tmax, tmin = mean + 3 + h[1] % 4, mean - 3 - h[2] % 4
        kind = kinds[h[3] % len(kinds)]
        if tmax < 1 and kind[0][0] in '25':
            kind = next(k for k in kinds if k[0] == '600')
        elif tmin > 2 and kind[0] == '600':
            kind = next(k for k in kinds if k[0] == '500')
        noon = datetime.datetime(day.year, day.month, day.day, 12, tzinfo=datetime.timezone.utc)
        days.append({'dt': int(noon.timestamp()),
                     'temp': {'min': round(tmin, 2), 'max': round(tmax, 2)},
                     'pressure': 995 + h[4] % 36, 'humidity': 40 + h[5] % 55,
                     'weather': [{'id': int(kind[0]), 'description': kind[2].split('|')[en], 'icon': kind[1]}]})
    return json.dumps({'cod': '200', 'city': {'coord': {'lat': lat, 'lon': lon}}, 'cnt': len(days), 'list': days})


def location(addr):
    for l in lines('loc.txt'):
        t = l.split()
        if t and t[0] == addr:
            return json.dumps({'status': 'success', 'lat': t[1], 'lon': t[2], 'city': t[3]})
    return json.dumps({'status': 'fail', 'message': 'unknown address'})


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 16

    def handle_error(self, request, client_address):
        print('connection from %s dropped: %s' % (client_address[0], sys.exc_info()[1]), file=sys.stderr)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 30

    def setup(self):
        self.request.do_handshake()
        super().setup()

    def send(self, code, body=b'', ctype='text/plain; charset=utf-8'):
        if isinstance(body, list):
            body = ''.join(l + '\n' for l in body)
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        if code != 204:
            self.send_header('Content-Type', ctype)
            self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if code != 204:
            self.wfile.write(body)

    def file(self, path):
        path = os.path.join(DATA, path)
        if not os.path.isfile(path):
            return self.send(404, 'not found')
        with open(path, 'rb') as f:
            self.send(200, f.read(), 'image/png' if path.endswith('.png') else 'text/plain; charset=utf-8')

    def do_GET(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        name = os.path.basename(u.path)
        try:
            if host == 'calendar-data.example' and u.path == '/prayer/cal_get.php':
                self.send(200, cal_get(q))
            elif host in ('calendar.example', 'calendar-app.example') and u.path == '/prayer/msg.php':
                self.send(200, msg(q))
            elif host == 'calendar-app.example' and u.path == '/prayer/help.php' and q.get('t') == '1':
                self.send(200, weather(q), 'application/json')
            elif host == 'ads-server.example' and u.path == '/prayer/help.php' and q.get('t') == '2':
                self.send(200, location(self.client_address[0]), 'application/json')
            elif host == 'calendar.example' and u.path == '/img/list.php':
                self.send(200, img_list(q))
            elif host == 'calendar.example' and u.path == '/img/' + name:
                self.file('img/' + name)
            elif host == 'ads-server.example' and u.path == '/ads/' + name:
                self.file('ads/' + name)
            elif host == 'calendar-config.example' and u.path == '/config/config.php':
                self.file('config.json')
            elif host == 'codes.example' and u.path == '/code/use.php':
                self.send(204)  # no code is granted here
            else:
                self.send(404, 'not found')
        except (KeyError, ValueError) as e:
            self.send(400, 'bad request: %s' % e)


def main():
    ap = argparse.ArgumentParser(description='HTTPS stand-in for the app\'s servers')
    ap.add_argument('--port', type=int, default=443)
    ap.add_argument('--bind', default='127.0.0.1')
    a = ap.parse_args()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
    httpd = Server((a.bind, a.port), Handler)
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True, do_handshake_on_connect=False)
    print('serving on https://%s:%d' % (a.bind, a.port), file=sys.stderr, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
