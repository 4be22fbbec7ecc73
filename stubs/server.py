#!/usr/bin/env python3
"""Stand-in for the app's HTTP API server, which cannot be had (a local test fixture, not the service).

HTTPS for every host the app names: /api/app/*.php (AppApi), /api/search_suggest.php, /api/audio_stream.php
(generated WAV), /covers/*.png (generated PNG), /app/version.json and its APK, HTML pages for the rest.
State lives in memory; catalog, config and version feed come from stubs/data/*.json or, when present,
STUB_DIR/<same name> (re-read on mtime change). Requests are logged as JSON lines to STUB_DIR/requests.log.
Env: STUB_DIR (default target/stub), STUB_HOST (127.0.0.1), STUB_PORT (443).
"""
import colorsys, hashlib, html, json, math, os, re, secrets, ssl, struct, sys, threading, time, traceback, zlib
from array import array
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
STUB_DIR = os.path.abspath(os.environ.get("STUB_DIR") or os.path.join(HERE, "..", "target", "stub"))
API = "https://musicapp.example"  # host of the stream URLs in song rows
SITE = "https://tunebox.example"  # host of song/album/artist pages (the only one TrackSharing accepts)
LOCK, LOG_LOCK = threading.RLock(), threading.Lock()

class ApiError(Exception):
    def __init__(self, status, code):
        super().__init__(code)
        self.status, self.code = status, code

def num(v, default=0):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default

def slug(s):
    return re.sub(r"[^a-z0-9]+", "-", s.lower()).strip("-") or "item"

def limit(a, default):
    return max(0, num(a.get("limit"), default))

class DataFile:
    """stubs/data/<name>, or STUB_DIR/<name> when that exists; re-read when its mtime changes."""
    def __init__(self, name):
        self.paths = (os.path.join(STUB_DIR, name), os.path.join(HERE, "data", name))
        self.key, self.value, self.lock = None, {}, threading.Lock()

    def get(self):
        with self.lock:
            for p in self.paths:
                try:
                    key = (p, os.stat(p).st_mtime_ns)
                except OSError:
                    continue
                if key != self.key:
                    try:
                        with open(p, encoding="utf-8") as f:
                            self.value, self.key = json.load(f), key
                    except (OSError, ValueError) as e:  # half-written override: keep the last good one
                        print("cannot read %s: %s" % (p, e), file=sys.stderr)
                break
            return self.value

CONFIG, VERSION, CATALOG = DataFile("config.json"), DataFile("version.json"), DataFile("catalog.json")

class Catalog:
    def __init__(self, d):
        self.artists = {a["id"]: a for a in d.get("artists", [])}
        self.albums = {a["id"]: a for a in d.get("albums", [])}
        self.songs = {s["id"]: s for s in d.get("songs", [])}
        self.stations, self.notifications = d.get("stations", []), d.get("notifications", [])

    def lang(self, s):
        return s.get("language") or self.albums.get(s.get("album_id"), {}).get("language", "")

    def artist_id(self, s):
        return s.get("artist_id", self.albums.get(s.get("album_id"), {}).get("artist_id"))

    def album_url(self, al):
        return "%s/album/%s-%d" % (SITE, slug(al["title"]), al["id"])

    def song(self, sid):
        s = self.songs.get(num(sid))
        if not s:
            return None
        al, ar, i = self.albums.get(s.get("album_id"), {}), self.artists.get(self.artist_id(s), {}), s["id"]
        return {"id": i, "title": s["title"], "artist": ar.get("name", ""), "album": al.get("title", ""), "category": al.get("title", ""),
                "language": self.lang(s), "duration": s.get("duration", 8),
                "cover": "/covers/song-%d.png" % i, "thumb": "/covers/song-%d.png" % i,
                "url": "%s/api/audio_stream.php?id=%d" % (API, i), "page_url": "%s/song/%s-%d" % (SITE, slug(s["title"]), i),
                "album_url": self.album_url(al) if al else ""}

    def album(self, aid):
        al = self.albums.get(num(aid))
        if not al:
            return None
        ar, url, cover = self.artists.get(al.get("artist_id"), {}), self.album_url(al), "/covers/album-%d.png" % al["id"]
        return {"id": al["id"], "title": al["title"], "name": al["title"], "artist": ar.get("name", ""),
                "language": al.get("language", ""), "cover": cover, "thumb": cover, "url": url, "album_url": url,
                "song_count": len(self.album_songs(al["id"]))}

    def artist(self, aid):
        ar = self.artists.get(num(aid))
        if not ar:
            return None
        i, cover = ar["id"], "/covers/artist-%d.png" % ar["id"]
        return {"id": i, "name": ar["name"], "title": ar["name"], "cover": cover, "thumb": cover,
                "url": "%s/artist/%s-%d" % (SITE, slug(ar["name"]), i),
                "song_count": sum(self.artist_id(s) == i for s in self.songs.values())}

    def album_songs(self, aid):
        return [s["id"] for s in self.songs.values() if s.get("album_id") == aid]

    def row(self, kind, id_):
        return {"song": self.song, "album": self.album, "artist": self.artist}[kind](id_)

_cat = [None, None]

def cat():
    d = CATALOG.get()
    with LOCK:
        if _cat[0] is not d:
            _cat[:] = d, Catalog(d)
        return _cat[1]

# ---------------------------------------------------------------- in-memory state, guarded by LOCK
USERS, TOKENS, FAVS, PLAYLISTS, HISTORY, NOTIFS = {}, {}, {}, {}, {}, {}
SEQ = {"user": 0, "playlist": 0, "notif": 0}

def next_id(kind):
    SEQ[kind] += 1
    return SEQ[kind]

def pw_hash(salt, pw):
    return hashlib.sha256((salt + pw).encode()).hexdigest()

def public(u):
    return {k: u[k] for k in ("id", "username", "display_name", "email", "created_at")}

def create_user(username, email, password, display_name):
    uid, salt, now = next_id("user"), secrets.token_hex(8), int(time.time())
    USERS[uid] = {"id": uid, "username": username, "email": email, "display_name": display_name,
                  "salt": salt, "hash": pw_hash(salt, password), "created_at": now}
    FAVS[uid], HISTORY[uid] = {"song": [], "album": [], "artist": []}, []
    NOTIFS[uid] = [{"id": next_id("notif"), "title": n.get("title", ""), "body": n.get("body", ""), "url": n.get("url", ""),
                    "image": n.get("image", ""), "read": False, "created_at": now - 60 * i}
                   for i, n in enumerate(cat().notifications)]  # the first template is the newest
    return USERS[uid]

def new_token(uid):
    t = secrets.token_hex(24)
    TOKENS[t] = uid
    return t

def new_playlist(uid, name):
    pid = next_id("playlist")
    PLAYLISTS[pid] = {"id": pid, "user_id": uid, "name": name, "songs": [], "created_at": int(time.time())}
    return PLAYLISTS[pid]

# ---------------------------------------------------------------- endpoints: fn(req) -> dict; "ok" is added
def need_user(r):
    if not r.user:
        raise ApiError(401, "unauthorized")
    return r.user

def need_method(r, *methods):
    if r.method not in methods:
        raise ApiError(405, "method_not_allowed")

def ep_register(r):
    need_method(r, "POST")
    a = r.args
    un, em, pw = str(a.get("username", "")).strip(), str(a.get("email", "")).strip().lower(), str(a.get("password", ""))
    for bad, status, code in ((not un or not em or not pw, 400, "missing_fields"), (len(un) < 3, 400, "username_too_short"),
                              (not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", em), 400, "invalid_email"),
                              (len(pw) < 6, 400, "password_too_short"),
                              (any(u["username"].lower() == un.lower() for u in USERS.values()), 409, "username_already_registered"),
                              (any(u["email"] == em for u in USERS.values()), 409, "email_already_registered")):
        if bad:
            raise ApiError(status, code)
    u = create_user(un, em, pw, str(a.get("display_name", "")).strip() or un)
    return {"token": new_token(u["id"]), "user": public(u)}

def ep_login(r):
    need_method(r, "POST")
    a = r.args
    ident, pw = str(a.get("identifier", "")).strip().lower(), str(a.get("password", ""))
    if not ident or not pw:
        raise ApiError(400, "missing_credentials")
    u = next((u for u in USERS.values() if ident in (u["username"].lower(), u["email"].lower())), None)
    if not u or u["hash"] != pw_hash(u["salt"], pw):
        raise ApiError(401, "invalid_credentials")
    return {"token": new_token(u["id"]), "user": public(u)}

def ep_logout(r):
    TOKENS.pop(r.token, None)
    return {}

def ep_me(r):
    return {"user": public(need_user(r))}

def ep_update_profile(r):
    need_method(r, "POST")
    u = need_user(r)
    if "display_name" in r.args:
        dn = str(r.args["display_name"]).strip()
        if not dn or len(dn) > 60:
            raise ApiError(400, "invalid_display_name")
        u["display_name"] = dn
    return {"user": public(u)}

def ep_change_password(r):
    need_method(r, "POST")
    u = need_user(r)
    cur, new = str(r.args.get("current_password", "")), str(r.args.get("new_password", ""))
    if not cur or not new:
        raise ApiError(400, "missing_fields")
    if u["hash"] != pw_hash(u["salt"], cur):
        raise ApiError(400, "invalid_current_password")
    if len(new) < 6:
        raise ApiError(400, "password_too_short")
    u["hash"] = pw_hash(u["salt"], new)
    return {}

def ep_favorites(r):
    u, a, c = need_user(r), r.args, cat()
    kind = str(a.get("type", "song"))
    if kind not in ("song", "album", "artist"):
        raise ApiError(400, "invalid_type")
    fav, fid = FAVS[u["id"]][kind], num(a.get("id"))
    if r.method == "GET" and "check" in a:
        return {"type": kind, "id": fid, "favorited": fid in fav}
    if r.method == "GET":  # newest first
        return {"items": [row for i in reversed(fav) if (row := c.row(kind, i))][:limit(a, 100)]}
    if r.method == "POST":
        if not c.row(kind, fid):
            raise ApiError(404, "not_found")
        added = fid not in fav
        if added:
            fav.append(fid)
        return {"type": kind, "id": fid, "added": added, "favorited": True}
    need_method(r, "DELETE")
    fav[:] = [i for i in fav if i != fid]
    return {"type": kind, "id": fid, "favorited": False}

def pl_row(p):
    first = next(filter(None, map(cat().song, p["songs"])), None)
    return {"id": p["id"], "name": p["name"], "item_count": len(p["songs"]), "song_count": len(p["songs"]),
            "cover": first["cover"] if first else "", "created_at": p["created_at"]}

def own_playlist(u, pid):
    p = PLAYLISTS.get(num(pid))
    if not p or p["user_id"] != u["id"]:
        raise ApiError(404, "not_found")
    return p

def ep_playlists(r):
    u, a, act = need_user(r), r.args, r.query.get("action", "")
    if r.method == "GET" and "id" in a:
        p = own_playlist(u, a["id"])
        return {"playlist": pl_row(p), "songs": list(filter(None, map(cat().song, p["songs"])))}
    if r.method == "GET":  # newest first
        return {"items": [pl_row(p) for p in sorted(PLAYLISTS.values(), key=lambda p: -p["id"]) if p["user_id"] == u["id"]]}
    if r.method == "DELETE":
        return {"id": PLAYLISTS.pop(own_playlist(u, a.get("id"))["id"])["id"]}
    need_method(r, "POST")
    if act in ("add_song", "remove_song"):
        p, sid = own_playlist(u, a.get("playlist_id")), num(a.get("song_id"))
        had = sid in p["songs"]
        if act == "remove_song":
            p["songs"] = [s for s in p["songs"] if s != sid]
            return {"item_count": len(p["songs"])}
        if not cat().song(sid):
            raise ApiError(404, "not_found")
        if not had:
            p["songs"].append(sid)
        return {"added": not had, "item_count": len(p["songs"])}
    if act:
        raise ApiError(400, "unknown_action")
    name = str(a.get("name", "")).strip()
    if not name:
        raise ApiError(400, "missing_name")
    return {"playlist": pl_row(new_playlist(u["id"], name[:100]))}

def ep_history(r):
    u, c = need_user(r), cat()
    h = HISTORY[u["id"]]
    if r.method == "GET":  # one row per song, most recent play first
        return {"items": list(filter(None, map(c.song, dict.fromkeys(reversed(h)))))[:limit(r.args, 50)]}
    need_method(r, "POST")
    sid = num(r.args.get("song_id"))
    if not c.song(sid):
        raise ApiError(404, "not_found")
    h.append(sid)
    return {}

def rate_for(quality):  # "low" or <= 128 kbps streams at 22050 Hz, anything else at 44100 Hz
    q = str(quality or "").strip().lower()
    return 22050 if q == "low" or (q.isdigit() and int(q) <= 128) else 44100

def ep_download(r):
    s = cat().song(r.args.get("id"))
    if not s:
        raise ApiError(404, "not_found")
    q = num(r.args.get("quality"), 128)
    url = "%s/api/audio_stream.php?id=%d&quality=%d&download=1" % (API, s["id"], q)
    return {"id": s["id"], "url": url, "quality": q, "filename": "%s - %s.wav" % (s["artist"], s["title"]),
            **{k: s[k] for k in ("title", "artist", "album", "cover", "page_url", "album_url")}}

def ep_notifications(r):
    u, a, act = need_user(r), r.args, r.query.get("action", "")
    ns = NOTIFS[u["id"]]
    if act == "unread_count":
        return {"count": sum(not n["read"] for n in ns)}
    if r.method == "GET" and not act:
        return {"items": sorted(ns, key=lambda n: (-n["created_at"], -n["id"]))[:limit(a, 50)]}
    need_method(r, "POST")
    if act == "mark_all_read":
        for n in ns:
            n["read"] = True
        return {}
    if act not in ("mark_read", "click"):
        raise ApiError(400, "unknown_action")
    n = next((n for n in ns if n["id"] == num(a.get("id"))), None)
    if not n:
        raise ApiError(404, "not_found")
    n["read"] = True
    return {"id": n["id"]}

def ep_heartbeat(r):
    return {}

def ep_register_device(r):
    return {}

def ep_config(r):  # an override may set "ok": false to make the fetch fail
    return {k: v for k, v in CONFIG.get().items() if not k.startswith("_")}

def ep_recommendations(r):
    c, a = cat(), r.args
    exclude = {num(x) for x in str(a.get("exclude", "")).split(",") if x.strip()}
    seed = c.songs.get(num(a.get("id")))
    if not seed and r.user and HISTORY[r.user["id"]]:  # no id: the user's last play seeds
        seed = c.songs.get(HISTORY[r.user["id"]][-1])
    plays = {}
    for h in HISTORY.values():
        for sid in h:
            plays[sid] = plays.get(sid, 0) + 1
    cands = [s for s in c.songs.values() if s["id"] not in exclude and s is not seed]
    if seed and num(a.get("lang_only")):
        cands = [s for s in cands if c.lang(s) == c.lang(seed)]
    like = lambda s: (3 * (s.get("album_id") == seed.get("album_id")) + 2 * (c.artist_id(s) == c.artist_id(seed))
                      + (c.lang(s) == c.lang(seed))) if seed else 0
    cands.sort(key=lambda s: (like(s), s.get("plays", 0) + 100 * plays.get(s["id"], 0)), reverse=True)
    return {"items": [c.song(s["id"]) for s in cands[:limit(a, 30)]]}

def station_row(st):
    return {k: st.get(k, d) for k, d in (("key", ""), ("name", ""), ("language", ""), ("tagline", ""), ("hue", 200), ("icon", "music"))} \
        | {"song_count": len(st.get("songs", [])), "cover": "/covers/station-%s.png" % st.get("key", "")}

def ep_radio(r):
    c, a = cat(), r.args
    if a.get("station"):
        st = next((s for s in c.stations if s.get("key") == a["station"]), None)
        if not st:
            raise ApiError(404, "unknown_station")
        return {"items": list(filter(None, map(c.song, st.get("songs", []))))[:limit(a, 40)]}
    return {"stations": [station_row(s) for s in c.stations]}

def ep_song_cover(r):
    s = cat().song(r.args.get("id"))
    if not s:
        raise ApiError(404, "not_found")
    return s

def ep_album_songs(r):
    c, aid = cat(), num(r.args.get("id"))
    al = c.album(aid)
    if not al:
        raise ApiError(404, "not_found")
    return {"album": al, "songs": [c.song(i) for i in c.album_songs(aid)]}

def ep_search(r):  # case-insensitive: the whole query, or every word of it, is a substring
    c, a = cat(), r.args
    q, kind, n = str(a.get("q", "")).strip().lower(), str(a.get("type", "all")).lower().rstrip("s"), limit(a, 12)
    out = {"songs": [], "albums": [], "artists": []}

    def hits(rows, title, *fields):
        hay = lambda x: " ".join(x[f] for f in (title,) + fields).lower()
        m = [x for x in rows if q and (q in hay(x) or all(w in hay(x) for w in q.split()))]
        return sorted(m, key=lambda x: (not x[title].lower().startswith(q), q not in x[title].lower()))[:n]
    if kind in ("all", "song"):
        out["songs"] = hits(map(c.song, c.songs), "title", "artist", "album")
    if kind in ("all", "album"):
        out["albums"] = hits(map(c.album, c.albums), "title", "artist")
    if kind in ("all", "artist"):
        out["artists"] = hits(map(c.artist, c.artists), "name")
    return out

ROUTES = {"/api/app/%s.php" % f.__name__[3:]: f for f in (
    ep_register, ep_login, ep_logout, ep_me, ep_update_profile, ep_change_password, ep_favorites, ep_playlists,
    ep_history, ep_download, ep_notifications, ep_heartbeat, ep_register_device, ep_config, ep_recommendations,
    ep_radio, ep_song_cover, ep_album_songs)}
ROUTES["/api/search_suggest.php"] = ep_search

# ---------------------------------------------------------------- generated media and pages
@lru_cache(maxsize=48)
def wav(sid, rate, secs):  # mono 16-bit sine; the pitch depends on the song id
    step = 2 * math.pi * (220 + (sid * 53) % 440) / rate
    pcm = array("h", (int(9800 * math.sin(step * i)) for i in range(rate * secs)))
    if sys.byteorder == "big":
        pcm.byteswap()
    data = pcm.tobytes()
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16)
            + b"data" + struct.pack("<I", len(data)) + data)

@lru_cache(maxsize=256)
def png(name, size=64):  # solid colour, hue from the name
    rgb = bytes(int(v * 255) for v in colorsys.hsv_to_rgb((zlib.crc32(name.encode()) % 360) / 360, 0.55, 0.85))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\x00" + rgb * size) * size)) + chunk(b"IEND", b""))

APK = b"PK\x05\x06" + bytes(18)  # an empty zip archive: the stand-in update package

def page(path):  # the home page and any other HTML path: the catalog's songs, linked to their pages
    li = "".join('<li data-id="%d"><a href="%s">%s</a> - %s</li>' % (s["id"], s["page_url"], html.escape(s["title"]),
                                                                     html.escape(s["artist"])) for s in map(cat().song, cat().songs))
    return ('<!doctype html><html><head><meta charset="utf-8"><title>Tunebox</title></head><body><h1>Tunebox - %s</h1>'
            '<ul>%s</ul><p><a href="/app/">Get the app</a></p></body></html>' % (html.escape(path), li)).encode()

# ---------------------------------------------------------------- HTTP plumbing
class Req:
    pass

class Handler(BaseHTTPRequestHandler):
    protocol_version, server_version, timeout = "HTTP/1.1", "StubMusicServer/1.0", 60

    def do_GET(self):
        self.serve()
    do_HEAD = do_POST = do_DELETE = do_GET

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % args))

    def serve(self):
        u = urlsplit(self.path)
        n = num(self.headers.get("Content-Length"))
        raw = self.rfile.read(n) if n > 0 else b""
        query, status = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}, 500
        try:
            status = self.route(u.path, query, raw)
        except Exception:  # a bug in the stub: 500, traceback in server.log
            traceback.print_exc()
            status = self.json(500, {"ok": False, "error": "server_error"})
        finally:
            entry = {"ts": round(time.time(), 3), "method": self.command, "host": self.headers.get("Host", ""),
                     "path": u.path, "query": u.query, "params": query, "headers": dict(self.headers.items()),
                     "body": raw.decode("utf-8", "replace"), "status": status}
            with LOG_LOCK, open(os.path.join(STUB_DIR, "requests.log"), "a", encoding="utf-8") as f:
                f.write(json.dumps(entry, ensure_ascii=False) + "\n")

    def route(self, path, query, raw):
        if path in ROUTES:
            try:  # JSON, as AppApi sends it
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                return self.json(400, {"ok": False, "error": "invalid_json"})
            r = Req()
            r.method, r.query, r.token = "GET" if self.command == "HEAD" else self.command, query, self.headers.get("X-App-Token", "")
            r.args = {**query, **(body if isinstance(body, dict) else {})}
            try:
                with LOCK:
                    r.user = USERS.get(TOKENS.get(r.token))
                    return self.json(200, {"ok": True, **ROUTES[path](r)})
            except ApiError as e:
                return self.json(e.status, {"ok": False, "error": e.code})
        if path == "/api/audio_stream.php":
            s = cat().song(query.get("id"))
            if not s:
                return self.send(404, b"unknown song\n", "text/plain")
            extra = {"Content-Disposition": 'attachment; filename="song-%d.wav"' % s["id"]} if query.get("download") else {}
            return self.send(200, wav(s["id"], rate_for(query.get("quality")), max(1, num(s["duration"], 8))), "audio/wav", extra)
        if path.startswith("/covers/") and path.endswith(".png"):
            return self.send(200, png(path[8:-4]), "image/png", {"Cache-Control": "max-age=3600"})
        if path == "/app/version.json":
            return self.json(200, {k: v for k, v in VERSION.get().items() if not k.startswith("_")})
        if path.startswith("/app/") and path.endswith(".apk"):
            return self.send(200, APK, "application/vnd.android.package-archive",
                             {"Content-Disposition": 'attachment; filename="%s"' % path[5:]})
        if path.startswith("/api/"):
            return self.json(404, {"ok": False, "error": "not_found"})
        if self.command not in ("GET", "HEAD"):
            return self.json(405, {"ok": False, "error": "method_not_allowed"})
        return self.send(200, page(path), "text/html; charset=utf-8")

    def json(self, status, obj):
        return self.send(status, json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=utf-8",
                         {"Cache-Control": "no-store"})

    def send(self, status, data, ctype, extra=None):  # honours a single Range: bytes=a-b, a- or -n
        headers, total = dict(extra or {}, **{"Accept-Ranges": "bytes"}), len(data)
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", (self.headers.get("Range") or "").strip())
        if status == 200 and m and (m.group(1) or m.group(2)):
            if m.group(1):
                start, end = int(m.group(1)), min(int(m.group(2) or total - 1), total - 1)
            else:
                start, end = max(0, total - int(m.group(2))), total - 1
            if start >= total or start > end:
                status, data, headers["Content-Range"] = 416, b"", "bytes */%d" % total
            else:
                status, data, headers["Content-Range"] = 206, data[start:end + 1], "bytes %d-%d/%d" % (start, end, total)
        self.send_response(status)
        for k, v in {"Content-Type": ctype, "Content-Length": str(len(data)), **headers}.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)
        return status

class Server(ThreadingHTTPServer):
    daemon_threads = allow_reuse_address = True

    def finish_request(self, request, client_address):  # TLS handshake in the worker thread, not in accept()
        try:
            request.settimeout(30)
            request = self.ctx.wrap_socket(request, server_side=True)
        except OSError as e:
            sys.stderr.write("TLS handshake from %s failed: %s\n" % (client_address[0], e))
            return
        try:
            self.RequestHandlerClass(request, client_address, self)
        finally:
            request.close()

def main():
    os.makedirs(STUB_DIR, exist_ok=True)
    srv = Server((os.environ.get("STUB_HOST", "127.0.0.1"), num(os.environ.get("STUB_PORT"), 443)), Handler)
    srv.ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    srv.ctx.load_cert_chain(os.path.join(STUB_DIR, "cert.pem"), os.path.join(STUB_DIR, "key.pem"))
    print("stub API server on https://%s:%d (STUB_DIR=%s)" % (*srv.server_address, STUB_DIR), flush=True)
    srv.serve_forever()

if __name__ == "__main__":
    main()
