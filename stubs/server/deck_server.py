#!/usr/bin/env python3
"""Stand-in for the game's deck server and consent backend: serves on 127.0.0.1 only,
for local development and tests. Standard library only, no binary files.

At start it builds system.db from decks.sql (next to this file) in a temp dir, sets
PRAGMA user_version=1, and zips it in memory. Endpoints (GET unless noted):
  /config.json            {"version": 1.0, "hash": sha1(decks.sql), "checksum": C, "image": "splash.png"}
                          C = sha1 of system.db bytes[100:], hex without leading zeros
  /system.zip             zip with one entry "system.db"
  /images.json            {"images": [thumb/front/back names from the decks table]}
  /images/<name>          placeholder PNG; "_15x", "_2x", "_3x" before ".png" are ignored
  /gdpr/getConsentSchema  consent ids and whether they are required
  POST /gdpr/notifyLogin  errorCode 206001 + missingConsentList while required consents are missing
  POST /gdpr/setAccountInfo  JSON body; stores each consent's isConsentGranted per uid
  /gdpr/consents?uid=X    what is stored for X
Consent state lives in memory only.

Usage: python3 deck_server.py [--port N]   (default: $HEADSUP_PORT or 8765)
"""
import argparse
import hashlib
import io
import json
import os
import re
import sqlite3
import struct
import sys
import tempfile
import threading
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SQL_PATH = os.path.join(HERE, "decks.sql")
SPLASH = "splash.png"
SCHEMA = [{"consentId": "privacy.terms", "isRequired": True},
          {"consentId": "MarketingOptIn.offers", "isRequired": False}]
MISSING_CONSENT = 206001
PALETTE = [(231, 76, 60), (41, 128, 185), (39, 174, 96), (142, 68, 173), (211, 84, 0),
           (22, 160, 133), (192, 57, 43), (44, 62, 80), (243, 156, 18), (127, 140, 141)]
DENSITY = re.compile(r"_(15x|2x|3x)(?=\.png$)")


def build_data():
    """Build system.db from decks.sql; return (sql_hash, db_checksum, zip_bytes, image_names)."""
    with open(SQL_PATH, "rb") as f:
        sql = f.read()
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "system.db")
        db = sqlite3.connect(path)
        db.executescript(sql.decode("utf-8"))
        db.execute("PRAGMA user_version=1")
        db.commit()
        names = []
        for row in db.execute("SELECT thumb_image, front_image, back_image FROM decks ORDER BY position, id"):
            names += [n for n in row if n and n not in names]
        db.close()
        with open(path, "rb") as f:
            db_bytes = f.read()
    # Same as the client: skip the 100-byte header, sha1 the rest, BigInteger(1, d).toString(16).
    checksum = format(int(hashlib.sha1(db_bytes[100:]).hexdigest(), 16), "x")
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("system.db", db_bytes)
    return hashlib.sha1(sql).hexdigest(), checksum, buf.getvalue(), names


def png(width, height, rgb):
    """Minimal PNG encoder: solid RGB rectangle."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9))
            + chunk(b"IEND", b""))


def placeholder(name):
    """Colour by the deck's order in the decks table (thumb/front/back share it); back is darker."""
    if name == SPLASH:
        return png(320, 480, (40, 44, 52))
    slug = lambda n: re.sub(r"_(thumb|front|back)\.png$", "", n)
    slugs = list(dict.fromkeys(slug(n) for n in State.images))
    r, g, b = PALETTE[slugs.index(slug(name)) % len(PALETTE)]
    if name.endswith("_back.png"):
        r, g, b = r * 7 // 10, g * 7 // 10, b * 7 // 10
    return png(120, 160, (r, g, b))


class State:
    sql_hash = checksum = zip_bytes = None
    images = []
    pngs = {}
    consents = {}  # uid -> {consentId: bool}
    lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    server_version = "DeckStub/1.0"

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def not_found(self):
        self.send(404, {"errorCode": 404, "message": "not found: " + self.path})

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path, parse_qs(url.query)
        if path == "/config.json":
            self.send(200, {"version": 1.0, "hash": State.sql_hash,
                            "checksum": State.checksum, "image": SPLASH})
        elif path == "/system.zip":
            self.send(200, State.zip_bytes, "application/zip")
        elif path == "/images.json":
            self.send(200, {"images": State.images})
        elif path.startswith("/images/"):
            name = DENSITY.sub("", unquote(path[len("/images/"):]))
            if name != SPLASH and name not in State.images:
                return self.not_found()
            with State.lock:
                if name not in State.pngs:
                    State.pngs[name] = placeholder(name)
            self.send(200, State.pngs[name], "image/png")
        elif path == "/gdpr/getConsentSchema":
            self.send(200, {"errorCode": 0, "consents": SCHEMA})
        elif path == "/gdpr/consents":
            uid = (query.get("uid") or [self.headers.get("uid", "")])[0]
            with State.lock:
                stored = dict(State.consents.get(uid, {}))
            self.send(200, {"uid": uid, "consents": stored})
        else:
            self.not_found()

    do_HEAD = do_GET

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if path == "/gdpr/notifyLogin":
            form = parse_qs(body.decode("utf-8", "replace"))
            uid = self.headers.get("uid") or (form.get("uid") or [""])[0]
            with State.lock:
                stored = State.consents.get(uid, {})
                missing = [c["consentId"] for c in SCHEMA if c["isRequired"] and not stored.get(c["consentId"])]
            self.send(200, {"errorCode": MISSING_CONSENT if missing else 0,
                            "message": "Missing required consents" if missing else "OK",
                            "missingConsentList": missing})
        elif path == "/gdpr/setAccountInfo":
            try:
                req = json.loads(body.decode("utf-8"))
                data = req.get("data") or {}
                uid = next((v["IndividualIdentifier"] for v in data.values()
                            if isinstance(v, dict) and v.get("IndividualIdentifier")), None)
                uid = uid or self.headers.get("uid")
                if not uid:
                    raise ValueError("no IndividualIdentifier and no uid header")
                stored = {}
                for c in req.get("consents") or []:
                    if not isinstance(c.get("consentId"), str) or not isinstance(c.get("isConsentGranted"), bool):
                        raise ValueError("each consent needs consentId (string) and isConsentGranted (bool)")
                    stored[c["consentId"]] = c["isConsentGranted"]
            except (ValueError, AttributeError, TypeError, KeyError) as e:
                return self.send(400, {"errorCode": 400, "message": "bad request: %s" % e})
            with State.lock:
                State.consents.setdefault(uid, {}).update(stored)
            self.send(200, {"errorCode": 0, "message": "OK", "stored": stored})
        else:
            self.not_found()


def main():
    ap = argparse.ArgumentParser(description="Stand-in deck server (127.0.0.1 only)")
    ap.add_argument("--port", type=int, default=int(os.environ.get("HEADSUP_PORT") or 8765))
    args = ap.parse_args()
    State.sql_hash, State.checksum, State.zip_bytes, State.images = build_data()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("deck server on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
