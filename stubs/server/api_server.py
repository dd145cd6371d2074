# Stand-in for the app's API server, for local runs and tests. Not the real server: it serves the
# routes app.data.ApiClient builds, the static JSON read at CustomApp.staticBaseUrl and placeholder
# media, all computed from data.json plus in-memory state (data.json is never written back).
#
# Usage: python3 api_server.py [PORT] [DATA_JSON]   (PORT 0 picks a free port; prints "listening on PORT")
# Layout: /api/<route> (GET or POST, form-urlencoded or multipart), /static/explore.json,
# /static/settings.json, /media/<name>.png|.jpg|.mp4. Set STUB_LOG=1 to log requests to stderr.
import email.parser
import email.policy
import json
import os
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = {ext: open(os.path.join(HERE, "media", "placeholder" + src), "rb").read()
         for ext, src in ((".png", ".png"), (".jpg", ".png"), (".mp4", ".mp4"))}
MEDIA_TYPES = {".png": "image/png", ".jpg": "image/png", ".mp4": "video/mp4"}
LOCK = threading.Lock()
DB = {}


class Fail(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def load(path):
    DB.update(json.load(open(path, encoding="utf-8")))
    DB["users"] = {u["id"]: u for u in DB["users"]}
    DB["videos"] = {v["id"]: v for v in DB["videos"]}
    DB["comments"] = {c["id"]: c for c in DB["comments"]}
    DB["follows"] = {tuple(f) for f in DB["follows"]}  # (follower, followed)
    DB["reports"], DB["next"] = [], {}


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def next_id(table):
    """Ids are never reused, even after the highest one is deleted."""
    n = DB["next"].get(table) or max(DB[table], default=0) + 1
    DB["next"][table] = n + 1
    return n


def num(p, key):
    try:
        return int(p.get(key, ""))
    except ValueError:
        raise Fail(400, "missing or bad '%s'" % key)


def find(table, key, what):
    if key not in DB[table]:
        raise Fail(404, "no such " + what)
    return DB[table][key]


def auth(p, key="user"):
    """The user named by p[key] whose token equals p['key']."""
    user = find("users", num(p, key), "user")
    if p.get("key") != user["token"]:
        raise Fail(403, "bad key")
    return user


# ---- answer shapes -------------------------------------------------------------------------------

def media_url(base, name):
    if not name or name.startswith("http"):
        return name or ""
    return base + "/media/" + name.lstrip("/").removeprefix("media/")


def avatar(base, u):
    """Never empty: an empty URL makes the app's image loader throw."""
    return media_url(base, u["image"] or "avatar_default.png")


def video_json(base, v):
    owner = DB["users"].get(v["user"], {"name": "", "image": ""})
    return {"id": v["id"], "media_id": v["id"], "title": v["title"], "description": v["description"],
            "love": v["love"], "haha": v["haha"], "like": v["like"],
            "comments": sum(c["video"] == v["id"] for c in DB["comments"].values()),
            "thumbnail_original": media_url(base, "thumb_%d.png" % v["id"]),
            "original": media_url(base, "video_%d.mp4" % v["id"]),
            "userid": v["user"], "user": owner["name"], "userimage": avatar(base, owner),
            "review": v["review"], "displayMode": v["displayMode"], "language": v["language"],
            "category": v["category"], "tags": v["tags"], "created": v["created"]}


def user_json(base, u):
    return {"id": u["id"], "name": u["name"], "image": avatar(base, u)}


def login_values(base, u):
    pairs = (("id", u["id"]), ("name", u["name"]), ("type", u["type"]), ("token", u["token"]),
             ("url", avatar(base, u)))
    return {"code": 200, "values": [{"name": k, "value": v} for k, v in pairs]}


def comment_json(base, c):
    u = DB["users"].get(c["user"], {"name": "", "image": ""})
    return {"id": c["id"], "user": u["name"], "user_id": c["user"], "image": avatar(base, u),
            "content": c["content"], "created": c["created"]}


# ---- video lists: the app sends the page first and the id (language, user, category) last ---------

def newest(v):
    return (v["created"], v["id"])


def page_of(base, videos, page, key=newest):
    size = DB["page_size"]
    videos = sorted(videos, key=key, reverse=True)[page * size:(page + 1) * size]
    return [video_json(base, v) for v in videos]


def public(lang=0):
    """Reviewed videos, in one language unless lang is 0."""
    return [v for v in DB["videos"].values() if not v["review"] and lang in (0, v["language"])]


def matches(v, q):
    return any(q in s.lower() for s in [v["title"], v["description"] or ""] + v["tags"])


ROUTES = []


def route(pattern):
    def add(fn):
        ROUTES.append((re.compile(pattern + "$"), fn))
        return fn
    return add


@route(r"status/by/random/video/(\d+)")
def feed_random(b, p, page):
    lang = num(p, "languageId") if p.get("languageId") else 0
    return page_of(b, public(lang), int(page), key=lambda v: (v["id"] * 2654435761) % 2 ** 32)


@route(r"status/all/(\d+)/(created|downloads)/(\d+)")
def feed_all(b, p, lang, order, page):
    key = newest if order == "created" else (lambda v: (v["love"], v["id"]))
    return page_of(b, public(int(lang)), int(page), key=key)


@route(r"status/by/me/(\d+)/(\d+)")
def feed_me(b, p, uid, page):
    return page_of(b, [v for v in DB["videos"].values() if v["user"] == int(uid)], int(page))


@route(r"status/by/user/(\d+)/created/\d+/(\d+)")
def feed_user(b, p, uid, page):
    return page_of(b, [v for v in public() if v["user"] == int(uid)], int(page))


@route(r"status/by/follow/(\d+)/\d+/(\d+)")
def feed_follow(b, p, uid, page):
    followed = {f for (r, f) in DB["follows"] if r == int(uid)}
    return page_of(b, [v for v in public() if v["user"] in followed], int(page))


@route(r"status/by/category/(\d+)/created/\d+/(\d+)")
def feed_category(b, p, cat, page):
    return page_of(b, [v for v in public() if v["category"] == int(cat)], int(page))


@route(r"status/by/query/created/\d+/(\d+)/(.+)")
def feed_query(b, p, page, query):
    q = query.strip().lstrip("#").lower()
    return page_of(b, [v for v in public() if matches(v, q)], int(page))


# ---- comments ------------------------------------------------------------------------------------

@route(r"comment/list/(\d+)")
def comment_list(b, p, vid):
    found = [c for c in DB["comments"].values() if c["video"] == int(vid)]
    return [comment_json(b, c) for c in sorted(found, key=lambda c: (c["created"], c["id"]))]


def comment_text(p):
    text = (p.get("comment") or p.get("content") or "").strip()
    if not text:
        raise Fail(400, "empty comment")
    return text


@route(r"comment/add")
def comment_add(b, p):
    user, video = auth(p), find("videos", num(p, "id"), "video")
    c = {"id": next_id("comments"), "video": video["id"], "user": user["id"],
         "content": comment_text(p), "created": now()}
    DB["comments"][c["id"]] = c
    return {"code": 200, "message": "Comment added", "comment": comment_json(b, c)}


def own_comment(p):
    user, c = auth(p), find("comments", num(p, "id"), "comment")
    if c["user"] != user["id"]:
        raise Fail(403, "not your comment")
    return c


@route(r"comment/update")
def comment_update(b, p):
    c = own_comment(p)
    c["content"] = comment_text(p)
    return {"code": 200, "message": "Comment updated", "comment": comment_json(b, c)}


@route(r"comment/delete")
def comment_delete(b, p):
    del DB["comments"][own_comment(p)["id"]]
    return {"code": 200, "message": "Comment deleted"}


# ---- users ---------------------------------------------------------------------------------------

@route(r"user/get/(\d+)/(\d+)")
def user_get(b, p, uid, viewer):
    u, uid, viewer = find("users", int(uid), "user"), int(uid), int(viewer)
    videos = [v for v in DB["videos"].values() if v["user"] == uid and (viewer == uid or not v["review"])]
    values = (("id", uid), ("name", u["name"]), ("image", avatar(b, u)),
              ("follow", (viewer, uid) in DB["follows"]),
              ("followers", sum(f == uid for (_, f) in DB["follows"])),
              ("followings", sum(r == uid for (r, _) in DB["follows"])), ("status", len(videos)))
    return {"code": 200, "values": [{"name": k, "value": v} for k, v in values]}


@route(r"user/follow/(\d+)/(\d+)/([^/]*)")
def user_follow(b, p, uid, follower, token):
    auth({"user": follower, "key": token})
    pair = (int(follower), find("users", int(uid), "user")["id"])
    if pair[0] == pair[1]:
        raise Fail(400, "cannot follow yourself")
    following = pair not in DB["follows"]
    (DB["follows"].add if following else DB["follows"].discard)(pair)
    return {"code": 200, "message": "Followed" if following else "Unfollowed", "follow": following}


@route(r"user/(followings|followers)/(\d+)")
def user_follow_list(b, p, which, uid):
    uid = find("users", int(uid), "user")["id"]
    ids = [f if which == "followings" else r for (r, f) in sorted(DB["follows"])
           if (r if which == "followings" else f) == uid]
    return [user_json(b, DB["users"][i]) for i in ids if i in DB["users"]]


@route(r"user/register")
def user_register(b, p):
    username = (p.get("username") or p.get("name") or "").strip()
    name = (p.get("name") or username).strip()
    if not username or not name:
        raise Fail(400, "name and username are required")
    kind = p.get("type") or "email"
    u = next((u for u in DB["users"].values() if u["username"] == username and u["type"] == kind), None)
    if u is None:  # a known username and type logs that user in again
        u = {"id": next_id("users"), "name": name, "username": username, "type": kind,
             "token": p.get("token") or os.urandom(8).hex(), "image": p.get("image") or ""}
        DB["users"][u["id"]] = u
    return login_values(b, u)


@route(r"user/edit")
def user_edit(b, p):
    u = auth(p, "id")
    name = (p.get("name") or "").strip()
    if not name:
        raise Fail(400, "name is required")
    u["name"] = name
    if p.get("image") is not None:
        u["image"] = p["image"]
    return login_values(b, u)


# ---- lookups, videos, support ---------------------------------------------------------------------

@route(r"language/all")
def language_all(b, p):
    return [{"id": 0, "language": "All"}] + [{"id": l["id"], "language": "%s*%s" % (l["name"], l["code"])}
                                             for l in DB["languages"]]


@route(r"category/all")
def category_all(b, p):
    return [{"id": c["id"], "title": c["title"], "image": media_url(b, c["image"])} for c in DB["categories"]]


@route(r"video/add/(love|haha|like)")
def video_count(b, p, field):
    v = find("videos", num(p, "id"), "video")
    v[field] += 1
    return {"code": 200, "id": v["id"], "love": v["love"], "haha": v["haha"], "like": v["like"]}


@route(r"video/delete")
def video_delete(b, p):
    user, v = auth(p), find("videos", num(p, "id"), "video")
    if v["user"] != user["id"]:
        raise Fail(403, "not your video")
    del DB["videos"][v["id"]]
    for cid in [c["id"] for c in DB["comments"].values() if c["video"] == v["id"]]:
        del DB["comments"][cid]
    return {"code": 200, "message": "Video deleted"}


@route(r"video/upload")
def video_upload(b, p):
    user = auth(p, "id")
    title = (p.get("title") or "").strip()
    if not title or not p.get("uploaded_file"):
        raise Fail(400, "title and uploaded_file are required")
    lang, cat = num(p, "language"), num(p, "category")
    if lang not in {l["id"] for l in DB["languages"]} or cat not in {c["id"] for c in DB["categories"]}:
        raise Fail(400, "unknown language or category")
    desc = p.get("description") or None
    tags = [t.lower() for t in re.findall(r"#(\w+)", title + " " + (desc or ""))]
    v = {"id": next_id("videos"), "user": user["id"], "language": lang, "category": cat, "title": title,
         "description": desc, "tags": tags, "love": 0, "haha": 0, "like": 0, "displayMode": "portrait",
         "review": DB["upload_review"], "created": now()}
    DB["videos"][v["id"]] = v
    return {"code": 200, "message": "Video uploaded" + (", waiting for review" if v["review"] else "")}


@route(r"support/add")
def support_add(b, p):
    if not all((p.get(k) or "").strip() for k in ("email", "name", "message")):
        raise Fail(400, "email, name and message are required")
    DB["reports"].append({k: p[k] for k in ("email", "name", "message")})
    return {"code": 200, "message": "Report received", "id": len(DB["reports"])}


# ---- static JSON -----------------------------------------------------------------------------------

def explore(b, p):
    groups = []
    for c in DB["categories"]:
        videos = [v for v in public() if v["category"] == c["id"]]
        if videos:
            groups.append({"categoryId": c["id"], "categoryName": c["title"],
                           "categoryImage": media_url(b, c["image"]), "data": page_of(b, videos, 0)})
    tags = DB["popular_tags"]
    return {"category": groups, "popular_tags": ["#" + t for t in tags], "popular_tags_search": tags}


def absolute(b, o):
    if isinstance(o, dict):
        return {k: absolute(b, v) for k, v in o.items()}
    return media_url(b, o) if isinstance(o, str) and o.startswith("/media/") else o


STATIC = {"explore.json": explore, "settings.json": lambda b, p: absolute(b, DB["settings"])}


# ---- HTTP ------------------------------------------------------------------------------------------

def read_params(handler, query):
    p = dict(parse_qsl(query, keep_blank_values=True))
    body = handler.rfile.read(int(handler.headers.get("Content-Length") or 0))
    ctype = handler.headers.get("Content-Type", "")
    if ctype.startswith("multipart/form-data"):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
            p[name] = data if part.get_filename() is not None else data.decode("utf-8", "replace")
    elif body:
        p.update(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
    return p


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def handle_any(self):
        url = urlsplit(self.path)
        path = "/".join(unquote(s) for s in url.path.split("/") if s)
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        try:
            p = read_params(self, url.query)
            section, _, rest = path.partition("/")
            ext = os.path.splitext(rest)[1]
            if section == "media" and ext in MEDIA and "/" not in rest:
                return self.send(200, MEDIA[ext], MEDIA_TYPES[ext])
            fn, args = STATIC.get(rest) if section == "static" else None, ()
            for pattern, route_fn in ROUTES if section == "api" else ():
                m = pattern.match(rest)
                if m:
                    fn, args = route_fn, m.groups()
                    if fn is not video_upload and not p.get("oklol"):
                        raise Fail(403, "missing oklol")
                    break
            if fn is None:
                raise Fail(404, "not found")
            with LOCK:
                answer = fn(base, p, *args)
            self.send(200, answer)
        except Fail as e:
            self.send(e.status, {"code": e.status, "message": e.message})
        except Exception as e:  # a bug here should not leave the client hanging
            self.send(500, {"code": 500, "message": repr(e)})

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_LOG"):
            super().log_message(fmt, *args)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    load(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "data.json"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
