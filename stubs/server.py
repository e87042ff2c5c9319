# Stand-in for the apps' backends (video API, media, update, old player API, member, ads), written from the apps' callers.
import hashlib, io, json, os, re, secrets, ssl, struct, sys, threading, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
D = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
SAMPLE = open(os.path.join(HERE, 'media', 'sample.mp4'), 'rb').read()
MEDIA = 'https://media.example/media/sample.mp4'
HLS = 'http://media.example/media/sample.m3u8'  # the movies' play addresses: one TS segment of the sample
TS = open(os.path.join(HERE, 'media', 'sample.ts'), 'rb').read()
PORTAL = 'http://www.media-portal.example/uploadfile/'
GROUP = {h: g for g, hs in {
    'app': 'video.example media.example movie-server.example app.example media-updates.example',
    'p': 'api.player-service.example api.vendor.example',
    'portal': 'www.vendor.example www.media-portal.example v.media-portal.example update.example www.player-service.example',
    'ads': 'ads.example adhost.example'}.items() for h in hs.split()}
LOCK = threading.RLock()
TOKENS = {}
USERS = {u['userId']: u for u in D['users']}
REC = {}  # (userId, kind) -> [movieId, newest first]; kinds: play, view, fav
RATINGS = {}
for m in D['movies']:
    m.setdefault('localImg', '/static/poster/%d.png' % m['id'])
    m['img'] = 'https://video.example' + m['localImg']
    n = m.pop('episodes', 0)
    m['originalHref'] = '#'.join('第%d集$%s?e=%d' % (i + 1, HLS, i + 1) for i in range(n)) if n else '正片$' + HLS
for r in D['reels']:
    r.setdefault('localImg', '/static/reel/%d.png' % r['id'])
MOVIES = {m['id']: m for m in D['movies']}
for c in D['clips']:
    q = c.pop('q', 'hnl')
    c.update(picaddr='pic/%d.png' % c['id'], size=str(len(SAMPLE)),
             address='|'.join('video/%d_%s.3dv' % (c['id'], k) if k[0] in q else '' for k in ('high', 'normal', 'low')))
    for k in ('director', 'playactor', 'caption', 'captionen', 'track'):
        c.setdefault(k, '')
CLIPS = {str(c['id']): c for c in D['clips']}
IMAGES = {m['localImg'] for m in D['movies'] + D['reels']} | {u['avater'] for u in D['users']}
IMAGES |= {b['url'] for b in D['banners'] if b['type'] == 'image'} | {'/static/star/%d-%d.png' % (m['id'], i) for m in D['movies'] for i in range(len(m['star'].split(',')))}
IMAGES |= {'/static/category/%d.png' % c['id'] for c in D['categories']} | {'/uploadfile/' + c['picaddr'] for c in D['clips']}
PAGES = set(re.findall(r'https://media\.example(/play/[\w-]+\.html)', json.dumps(D)))


def png(path):
    w, h = (320, 160) if 'banner' in path else (120, 160) if 'poster' in path or 'pic/' in path else (64, 64)
    rgb = bytes(60 + b % 160 for b in hashlib.md5(path.encode()).digest()[:3])
    chunk = lambda t, b: struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b))
    raw = zlib.compress((b'\0' + rgb * w) * h)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', raw) + chunk(b'IEND', b'')


def apk():
    b = io.BytesIO()
    with zipfile.ZipFile(b, 'w') as z:
        z.writestr(zipfile.ZipInfo('assets/version.txt', (2024, 1, 1, 0, 0, 0)), D['apk']['versionName'])
    return b.getvalue()


def page(items, num, size):
    num, size = max(int(num or 1), 1), max(int(size or 1), 1)
    return items[(num - 1) * size:num * size]


def public(u):
    return {k: v for k, v in u.items() if k != 'password'}


def matches(m, f):
    for k, v in f.items():
        if not v:
            continue
        if k == 'classify' and v not in (m['classify'], m['category']) and v not in m['label'].split(','):
            return False
        if k == 'category' and m['category'] != v:
            return False
        if k == 'year' and not m['releaseTime'].startswith(str(v)):
            return False
        if k in ('area', 'lang') and v not in m['countryLanguage']:
            return False
        if k == 'keyword' and not any(v.lower() in m[f2].lower() for f2 in ('movieName', 'star', 'director', 'label')):
            return False
    return True


def movies(**f):
    cl = f.get('classify') or ''
    if cl.startswith('{'):
        f.update({'classify': '', **json.loads(cl)})
    return [m for m in D['movies'] if matches(m, f)]


def category(c):
    return dict(c, extend=dict({'star': '', 'director': '', 'state': '', 'version': ''}, **D['extend'][c['classify']]),
                image='/static/category/%d.png' % c['id'], status=1)


def records(uid, kind):
    return REC.setdefault((uid, kind), [])


def push(uid, kind, mid):
    r = records(uid, kind)
    if mid in r:
        r.remove(mid)
    r.insert(0, mid)


def service(h, name, q, body):
    """Compose app's API: answers (status, data) or (status, data, token)."""
    tok = (h.headers.get('Authorization') or '').replace('Bearer ', '')
    uid = TOKENS.get(tok)
    user = USERS.get(uid)
    mid = int(name.split('/')[1]) if '/' in name else int(q.get('movieId') or q.get('relationId') or 0)
    name = name.split('/')[0]
    if name == 'login':
        u = next((u for u in USERS.values() if (body.get('username') or body.get('userId')) in (u['username'], u['userId']) and u['password'] == body.get('password')), None)
        if not u:
            return 200, None
        tok = secrets.token_hex(16)
        TOKENS[tok] = u['userId']
        return 200, public(u), tok
    if name in ('getUserData', 'updateUser', 'getUserMsg', 'getPlayRecord', 'savePlayRecord', 'saveViewRecord',
                'isFavorite', 'getFavorite', 'saveFavorite', 'deleteFavorite') and not user:
        return 401, None
    if name == 'getUserData':
        return 200, public(user), tok
    if name == 'updateUser':
        for k in ('username', 'telephone', 'email', 'avater', 'birthday', 'sex', 'sign', 'region', 'password'):
            if body.get(k) not in (None, ''):
                user[k] = body[k]
        user['updateDate'] = time.strftime('%Y-%m-%d %H:%M:%S')
        return 200, public(user), tok
    if name == 'getUserMsg':
        age = str(int(time.strftime('%Y')) - int(user['birthday'][:4])) if user.get('birthday') else ''
        return 200, {'userAge': age, 'viewRecordCount': str(len(records(uid, 'view'))),
                     'playRecordCount': str(len(records(uid, 'play'))), 'favoriteCount': str(len(records(uid, 'fav')))}
    if name in ('savePlayRecord', 'saveViewRecord', 'saveFavorite'):
        if body.get('id'):
            mid = int(body['id'])
        if mid not in MOVIES:
            return 404, None
        push(uid, {'savePlayRecord': 'play', 'saveViewRecord': 'view'}.get(name, 'fav'), mid)
        return 200, True
    if name == 'deleteFavorite':
        r = records(uid, 'fav')
        if mid in r:
            r.remove(mid)
        return 200, True
    if name == 'isFavorite':
        return 200, mid in records(uid, 'fav')
    if name in ('getPlayRecord', 'getFavorite'):
        r = records(uid, 'play' if name == 'getPlayRecord' else 'fav')
        return 200, page([MOVIES[i] for i in r], q.get('pageNum'), q.get('pageSize'))
    if name == 'getBanners':
        return 200, D['banners']
    if name == 'getVersion':
        return 200, D['base']
    if name == 'getYourLikes':
        labels = set(filter(None, (q.get('labels') or '').split(',')))
        return 200, [m for m in movies(classify=q.get('classify')) if not labels or labels & set(m['label'].split(','))][:10]
    if name == 'getReels':
        rs = [r for r in D['reels'] if not q.get('classify') or r['classify'] == q['classify']]
        return 200, page(rs, q.get('currentPage'), 3)
    if name == 'getCategoryList':
        cat = q.get('category') if q.get('category') != '推荐' else None  # 推荐: the classify's movies
        return 200, page(movies(category=cat, classify=q.get('classify')), q.get('currentPage'), 15)
    if name == 'getKeyWord':
        ms = sorted(movies(classify=q.get('classify')), key=lambda m: -m['score'])
        D['keyword'] = D.get('keyword', -1) + 1
        return 200, ms[D['keyword'] % len(ms)] if ms else None
    if name in ('getTopMovieList', 'getRecommend'):
        ms = sorted(movies(classify=q.get('classify'), category=q.get('category')), key=lambda m: -m['score'])
        return 200, ms[:10 if name == 'getTopMovieList' else 6]
    if name in ('getMovie', 'getStar', 'getMovieUrl') and mid not in MOVIES:
        return 404, None
    if name == 'getMovie':
        return 200, MOVIES[mid]
    if name == 'getStar':
        return 200, [{'id': i + 1, 'movieId': mid, 'starName': s, 'localImg': '/static/star/%d-%d.png' % (mid, i), 'role': '主演'}
                     for i, s in enumerate(MOVIES[mid]['star'].split(','))]
    if name == 'getMovieUrl':
        eps = MOVIES[mid]['originalHref'].split('#')
        return 200, [{'id': mid * 100 + i, 'movieId': mid, 'label': e.split('$')[0], 'url': e.split('$')[1], 'playGroup': 1}
                     for i, e in enumerate(eps)]
    if name == 'getCommentCount':
        return 200, sum(1 for c in D['comments'] if str(c['relationId']) == str(mid) and c['type'] == (q.get('type') or 'MOVIE'))
    if name == 'search':
        size = q.get('pageSize') or 20
        return 200, page(movies(keyword=q.get('keyword'), category=q.get('category'), year=q.get('year')), q.get('pageNum') or q.get('page'), size)
    if name == 'getAllCategoryListByPageName':
        return 200, [category(c) for c in D['categories'] if not q.get('pageName') or c['classify'] == q['pageName']]
    return 404, None


def items(lst, pg=1, size=None):
    size = size or max(len(lst), 1)
    return {'total': len(lst), 'pagesize': size, 'page': int(pg or 1),
            'items': [{k: str(v) for k, v in i.items()} for i in page(lst, pg, size)]}


def grade(c):
    r = RATINGS.get(c['id'], [])
    g = (float(c['moviegrade']) + sum(x[0] for x in r)) / (1 + len(r))
    e = (float(c['moviecuble']) + sum(x[1] for x in r)) / (1 + len(r))
    return dict(c, moviegrade='%.1f' % g, moviecuble='%.1f' % e)


def old_api(q, form):
    """Older app's API (API_ROOT_PATH): GetJson lists, or plain-text replies."""
    mod, P, size = q.get('mod'), D['portal'], D['portal']['pagesize']
    pg, mark = q.get('page') or 1, q.get('mark') or 'video'
    clips = [grade(c) for c in D['clips']]
    if not mod:
        if 'sign' in q:
            return items([] if q['sign'] != P['version'] else [{'maintain': P['maintain'], 'picPath': PORTAL, 'thumbPath': PORTAL,
                                                                'subtitlePath': PORTAL + 'subtitle/', 'limitspeed': P['limitspeed']}])
        return items([{'server': 'http://v.media-portal.example/', 'version': P['version']}])
    if mod == 'movielist':
        order = {'hits': 'playtimes', 'rating': 'moviegrade', 'time': 'dateline', 'effect': 'moviecuble'}.get(q.get('order'))
        lst = [c for c in clips if c['mark'] == mark]
        if order:
            lst.sort(key=lambda c: c[order] if order == 'dateline' else float(c[order]), reverse=True)
        return items(lst, pg, size)
    if mod == 'info':
        return items([c for c in clips if str(c['id']) == q.get('mid') and c['mark'] == mark])
    if mod == 'search':
        key = (q.get('key') or '').lower()
        return items([c for c in clips if c['mark'] == mark and (key in c['name'].lower() or key in c['playactor'].lower())], pg, size)
    if mod == 'recommend':
        return items(sorted(clips, key=lambda c: -float(c['moviegrade']))[:8], pg, size)
    if mod == 'subtitle':
        c = next((c for c in D['clips'] if c['caption'] and c['name'] in (q.get('subject') or '')), None)
        return dict(items([{'srt_zh': c['caption']}] if c else []), srt_zh=c['caption'] if c else '')
    if mod == 'commentlist':
        lst = [dict(c, listid=i + 1) for i, c in enumerate(c for c in D['comments'] if str(c['relationId']) == q.get('id') and c['type'] == mark)]
        return items(lst[::-1], pg, size)
    c = CLIPS.get(q.get('mid') or form.get('mid') or '')
    if mod == 'mark':
        try:
            s, e = int(q['mscore']), int(q['effect'])
        except (KeyError, ValueError):
            return '0'
        if not c or not (1 <= s <= 10 and 1 <= e <= 5):
            return '0'
        RATINGS.setdefault(c['id'], []).append((s, e))
        return '1'
    if mod == 'click':
        if not c:
            return '0'
        c['playtimes'] = str(int(c['playtimes']) + 1)
        return '1'
    if mod == 'comment':
        if not c or not form.get('content', '').strip():
            return '0'
        D['comments'].append({'relationId': c['id'], 'type': form.get('mark') or 'video', 'username': form.get('username', ''),
                              'uid': form.get('uid', '0'), 'model': form.get('model', ''), 'content': form['content'],
                              'dateline': time.strftime('%Y-%m-%d %H:%M')})
        return '1'
    if mod == 'feedback':
        if not form.get('content', '').strip():
            return '0'
        D.setdefault('feedback', []).append(form)
        return '1'
    if mod == 'movie' and c:
        return '<html><body><h1>%s</h1><p>%s</p></body></html>' % (c['name'], c['synopsis'])
    return None


def member(q, form):
    """member.php: login answers the uid or -1/-2; register answers the new uid or -1/-2/-3/-8."""
    name, pwd = form.get('username', ''), form.get('password', '')
    u = next((u for u in USERS.values() if u['username'] == name), None)
    if q.get('mod') == 'login':
        return '-1' if not u else '-2' if u['password'] != pwd else u['userId']
    if q.get('mod') == 'register':
        if len(name) < 3:
            return '-8'
        if not re.fullmatch(r'\w+', name):
            return '-1'
        if not pwd:
            return '-2'
        if u:
            return '-3'
        uid = str(max(int(i) for i in USERS) + 1)
        USERS[uid] = {'userId': uid, 'username': name, 'password': pwd, 'createDate': time.strftime('%Y-%m-%d %H:%M:%S')}
        return uid
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, code, body, ctype='application/json; charset=utf-8', extra=()):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def media(self, data, ctype, pace=0):
        rng = re.match(r'bytes=(\d*)-(\d*)$', self.headers.get('Range') or '')
        start, end, code = 0, len(data) - 1, 200
        if rng:
            start = int(rng[1]) if rng[1] else len(data) - int(rng[2])
            end = min(int(rng[2]), end) if rng[1] and rng[2] else end
            if start > end or start < 0:
                return self.send(416, b'', ctype, [('Content-Range', 'bytes */%d' % len(data))])
            code = 206
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Accept-Ranges', 'bytes')
        self.send_header('Content-Length', str(end - start + 1))
        if code == 206:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, end, len(data)))
        self.end_headers()
        if self.command == 'HEAD':
            return
        try:
            for i in range(start, end + 1, 1024):
                self.wfile.write(data[i:min(i + 1024, end + 1)])
                time.sleep(1024 / pace if pace else 0)
        except ConnectionError:
            self.close_connection = True

    def route(self):
        url = urlsplit(self.path)
        path, q = url.path, {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        n = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(n).decode('utf-8', 'replace') if n else ''
        g = GROUP.get((self.headers.get('Host') or '').split(':')[0])
        if unquote(path) in IMAGES:
            return self.media(png(path), 'image/png')
        if g == 'app':
            if path == '/service/apk':
                if self.command == 'PUT':
                    D['apk'].update(json.loads(raw))
                a = apk()
                return self.send(200, json.dumps(dict(D['apk'], apkUrl='https://media-updates.example/media/update.apk',
                                                      fileSize=len(a), md5=D['apk'].get('md5') or hashlib.md5(a).hexdigest())))
            if path == '/media/update.apk':
                return self.media(apk(), 'application/vnd.android.package-archive')
            if path == '/media/sample.mp4':
                return self.media(SAMPLE, 'video/mp4')
            if path == '/media/sample.m3u8':
                return self.send(200, '#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:2.1,\nsample.ts\n#EXT-X-ENDLIST\n', 'application/vnd.apple.mpegurl')
            if path == '/media/sample.ts':
                return self.media(TS, 'video/mp2t')
            if path in PAGES:
                return self.send(200, '<html><body><video src="%s" controls></video></body></html>' % MEDIA, 'text/html; charset=utf-8')
            m = re.match(r'/service/(\w+(?:/\d+)?)$', path)
            verbs = {'login': 'POST', 'savePlayRecord': 'POST', 'saveViewRecord': 'POST', 'updateUser': 'PUT',
                     'saveFavorite': 'POST', 'deleteFavorite': 'DELETE'}
            if m:
                if verbs.get(m[1].split('/')[0], 'GET') != self.command:
                    return self.send(405, json.dumps({'data': None, 'token': None, 'msg': 'method'}))
                r = service(self, m[1], q, json.loads(raw) if raw.strip() else {})
                return self.send(r[0], json.dumps({'data': r[1], 'token': r[2] if len(r) > 2 else None,
                                                   'msg': 'ok' if r[0] == 200 and r[1] is not None else 'fail'}, ensure_ascii=False))
        if g == 'p' and path.startswith('/p/'):
            q.update({k: v[0] for k, v in parse_qs(path[3:], keep_blank_values=True).items()})
            r = old_api(q, {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()})
            if r is not None:
                return self.send(200, r if isinstance(r, str) else json.dumps(r, ensure_ascii=False),
                                 'text/html; charset=utf-8' if isinstance(r, str) else 'application/json; charset=utf-8')
        if g == 'portal':
            if path == '/api/member.php':
                r = member(q, {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()})
                if r is not None:
                    return self.send(200, r, 'text/plain; charset=utf-8')
            if path == '/attachment/ver.js':
                if self.command == 'PUT':
                    D['ver'].update(json.loads(raw))
                return self.send(200, json.dumps(items([D['ver']]), ensure_ascii=False).encode('gb2312'),
                                 'application/javascript; charset=GB2312')
            if path in ('/attachment/player.apk', '/attachment/3dvplayer.apk'):
                return self.media(apk(), 'application/vnd.android.package-archive')
            m = re.match(r'/uploadfile/subtitle/(\d+)\.srt$', path)
            if m and m[1] in CLIPS and CLIPS[m[1]]['caption']:
                return self.send(200, '1\n00:00:00,000 --> 00:00:02,000\n%s\n' % CLIPS[m[1]]['name'], 'text/plain; charset=utf-8')
            m = re.match(r'/video/(\d+)_(high|normal|low)\.3dv$', path)
            if m and m[1] in CLIPS and path[1:] in CLIPS[m[1]]['address'].split('|'):
                return self.media(SAMPLE, 'video/mp4', int(D['portal']['limitspeed']) * 1024)
        if g == 'ads' and re.match(r'/banner_\d+x\d+\.html$', path):
            return self.send(200, '<html><body style="margin:0;background:#ccc;text-align:center">AD</body></html>', 'text/html')
        self.send(404, json.dumps({'data': None, 'token': None, 'msg': 'not found'}))

    def handle_one(self):
        with LOCK if not re.search(r'\.(3dv|mp4|ts|apk)$', self.path) else threading.Lock():
            try:
                self.route()
            except (ValueError, KeyError, TypeError):
                self.send(400, json.dumps({'data': None, 'token': None, 'msg': 'bad request'}))

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_one

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (getattr(self, 'headers', {}).get('Host'), fmt % args))


def main(rundir):
    http = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    https = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(rundir, 'server.pem'), os.path.join(rundir, 'server.key'))
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    http.serve_forever()


if __name__ == '__main__':
    main(sys.argv[1])
