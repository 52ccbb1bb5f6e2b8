#!/usr/bin/env python3
"""Stand-in for the PritaRa project server, for development and tests.

This is NOT the real server. It is a small local replacement that answers the addresses the
program's client code uses, so that every server call can be run against it:

  <base>/db/...        field data and logs (the dbEndpointURL preference points at <base>/db)
    GET  version                        {"version": ...} from data/version.json (no sign-in)
    GET  userAuthenticate               signs in the HTTP basic auth account from data/accounts.json
    POST logInstall, logRun             appends the form (version, email, os) to a log in the state dir
    GET  myProjects                     the signed-in user's field-data projects (data/projects.json)
    GET  project/<id>                   one of those projects
    GET  projectDatasets/<project id>   its datasets (data/datasets.json)
    GET  dataset/<id>                   one dataset
    GET  datasetSpots/<dataset id>      the dataset's spots as a feature collection (data/spots.json)
    GET  instruments, instrument/<id>   the instrument database (data/instruments.json)
    POST logs                           stores an uploaded log file (signed in)
  <base>/microdb/...   uploaded projects, kept in the state dir
    GET  projectCount/<id>              {"count": n}, how many uploads of that id the user has
    POST project                        multipart upload (microProject, overwrite, project_id)
    GET  myProjects                     the user's uploaded projects, with their share codes
    GET  project/<id>                   downloads one of them (.smz)
    GET  shared/<code>                  downloads the project shared under that code (.smz)
  <base>/microLogUpload                 stores an uploaded log file (older form, no sign-in)
  <base>/auto_micro_login, <base>/spotdetails/, <base>/register, <base>/forgotpassword
                                        plain HTML pages

Sign-in is plain HTTP basic auth against the passwords in data/accounts.json. Python 3 standard
library only. Start it with:

    python3 stubs/pritara_server.py --port 8765 [--state-dir DIR] [--data-dir DIR]

and set the program's DB endpoint to http://127.0.0.1:8765/db. --port 0 picks a free port; the
first line printed names the address in use. State (uploads, logs) goes to --state-dir, by
default a new temporary directory, never into the repository.
"""

import argparse
import base64
import binascii
import datetime
import html
import json
import os
import re
import secrets
import sys
import tempfile
import threading
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit


def now_text():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%d %H:%M:%S UTC")


def safe_name(text):
    """A string made safe as a single file or folder name."""
    return re.sub(r"[^A-Za-z0-9._@-]", "_", text)[:120] or "_"


def parse_multipart(body, content_type):
    """Splits a multipart/form-data body into {name: (filename or None, bytes)}."""
    match = re.search(r'boundary="?([^";]+)"?', content_type)
    if not match:
        return {}
    boundary = b"--" + match.group(1).encode("latin-1")
    fields = {}
    for part in body.split(boundary)[1:]:
        if part.startswith(b"--"):
            break
        part = part[2:] if part.startswith(b"\r\n") else part
        head, _, data = part.partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        headers = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', headers)
        if not name:
            continue
        filename = re.search(r'filename="([^"]*)"', headers)
        fields[name.group(1)] = (filename.group(1) if filename else None, data)
    return fields


class Store:
    """The data files (read at start) and the state directory (uploads and logs)."""

    def __init__(self, data_dir, state_dir):
        self.data_dir = data_dir
        self.state_dir = state_dir
        self.lock = threading.Lock()
        self.accounts = {a["email"]: a for a in self.load("accounts.json")}
        self.projects = self.load("projects.json")
        self.datasets = self.load("datasets.json")
        self.spots = self.load("spots.json")
        self.instruments = self.load("instruments.json")
        os.makedirs(os.path.join(state_dir, "projects"), exist_ok=True)
        os.makedirs(os.path.join(state_dir, "logs"), exist_ok=True)
        self.index_file = os.path.join(state_dir, "projects.json")
        if not os.path.exists(self.index_file):
            self.save_index([])

    def load(self, name):
        with open(os.path.join(self.data_dir, name), encoding="utf-8") as f:
            return json.load(f)

    def version(self):
        return self.load("version.json")

    def check_login(self, email, password):
        account = self.accounts.get(email)
        return account is not None and account["password"] == password

    # field data

    def user_project(self, email, project_id):
        for project in self.projects:
            if project["id"] == project_id and project["owner"] == email:
                return project
        return None

    def user_dataset(self, email, dataset_id):
        for dataset in self.datasets:
            if dataset["id"] == dataset_id and self.user_project(email, dataset["project_id"]):
                return dataset
        return None

    def find_sample(self, sample_id):
        for dataset_id, features in self.spots.items():
            for feature in features:
                for sample in feature.get("properties", {}).get("samples", []):
                    if sample.get("id") == sample_id:
                        return dataset_id, feature, sample
        return None

    @staticmethod
    def instrument_name(inst):
        name = " ".join(p for p in (inst.get("instrumentbrand"), inst.get("instrumentmodel")) if p)
        place = ", ".join(p for p in (inst.get("laboratory"), inst.get("university")) if p)
        name = name or inst.get("instrumenttype", inst["id"])
        return name + (" (" + place + ")" if place else "")

    # uploaded projects

    def load_index(self):
        with open(self.index_file, encoding="utf-8") as f:
            return json.load(f)

    def save_index(self, index):
        tmp = self.index_file + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(index, f, indent=1)
        os.replace(tmp, self.index_file)

    def upload_path(self, owner, project_id):
        folder = os.path.join(self.state_dir, "projects", safe_name(owner))
        os.makedirs(folder, exist_ok=True)
        return os.path.join(folder, safe_name(project_id) + ".smz")

    def append_log(self, name, record):
        with self.lock:
            with open(os.path.join(self.state_dir, name), "a", encoding="utf-8") as f:
                f.write(json.dumps(record) + "\n")

    def store_log_upload(self, kind, email, notes, filename, data, signed_in_as):
        with self.lock:
            stamp = datetime.datetime.now(datetime.timezone.utc).strftime("%Y%m%dT%H%M%S%f")
            folder = os.path.join(self.state_dir, "logs", stamp + "-" + safe_name(email or "unknown"))
            os.makedirs(folder)
            stored = safe_name(os.path.basename((filename or "log").replace("\\", "/")))
            with open(os.path.join(folder, stored), "wb") as f:
                f.write(data)
            meta = {"received": now_text(), "via": kind, "email": email, "signed_in_as": signed_in_as,
                    "notes": notes, "file": stored, "bytes": len(data)}
            with open(os.path.join(folder, "meta.json"), "w", encoding="utf-8") as f:
                json.dump(meta, f, indent=1)
            return folder


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "PritaRaStandIn/1.0"
    store = None  # set in main

    # plumbing

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def send(self, status, body, content_type, extra=None):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for key, value in (extra or {}).items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, status=200, extra=None):
        self.send(status, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8", extra)

    def send_html(self, title, body_html, status=200):
        page = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head>"
                "<body><p><i>PritaRa server stand-in</i></p><h1>%s</h1>%s</body></html>"
                % (html.escape(title), html.escape(title), body_html))
        self.send(status, page.encode("utf-8"), "text/html; charset=utf-8")

    def send_error_json(self, status, message):
        self.send_json({"status": "error", "message": message}, status)

    def base_url(self):
        return "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])

    def basic_user(self):
        """The email of a valid basic auth login, or None."""
        header = self.headers.get("Authorization") or ""
        if not header.startswith("Basic "):
            return None
        try:
            email, _, password = base64.b64decode(header[6:]).decode("utf-8").partition(":")
        except (binascii.Error, UnicodeDecodeError):
            return None
        return email if self.store.check_login(email, password) else None

    def require_user(self):
        user = self.basic_user()
        if user is None:
            self.send_json({"status": "error", "valid": "false", "message": "Invalid username or password."},
                           401, {"WWW-Authenticate": 'Basic realm="PritaRa stand-in"'})
        return user

    # dispatch

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        self.body = self.read_body()
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        query = parse_qs(url.query)
        route = {
            ("db", "version"): self.get_version,
            ("db", "userAuthenticate"): self.get_authenticate,
            ("db", "myProjects"): self.get_projects,
            ("db", "project"): self.get_project,
            ("db", "projectDatasets"): self.get_datasets,
            ("db", "dataset"): self.get_dataset,
            ("db", "datasetSpots"): self.get_spots,
            ("db", "instruments"): self.get_instruments,
            ("db", "instrument"): self.get_instrument,
            ("microdb", "projectCount"): self.get_project_count,
            ("microdb", "myProjects"): self.get_micro_projects,
            ("microdb", "project"): self.get_micro_project,
            ("microdb", "shared"): self.get_shared_project,
        }.get(tuple(parts[:2]))
        if route:
            return route(parts[2:])
        if parts[:1] == ["auto_micro_login"]:
            return self.get_my_data(query)
        if parts[:1] == ["spotdetails"]:
            return self.get_spot_details(query)
        if parts[:1] == ["register"]:
            return self.send_html("Register", "<p>This stand-in has no registration. Its accounts are "
                                  "listed in its data file, data/accounts.json.</p>")
        if parts[:1] == ["forgotpassword"]:
            return self.send_html("Reset password", "<p>This stand-in cannot reset passwords. The "
                                  "passwords are in its data file, data/accounts.json.</p>")
        self.send_error_json(404, "No such address: " + url.path)

    def do_POST(self):
        self.body = self.read_body()
        parts = [unquote(p) for p in urlsplit(self.path).path.split("/") if p]
        if parts == ["db", "logInstall"]:
            return self.post_usage_log("install_log.jsonl")
        if parts == ["db", "logRun"]:
            return self.post_usage_log("run_log.jsonl")
        if parts == ["db", "logs"]:
            return self.post_log_upload(signed_in=True)
        if parts == ["microLogUpload"]:
            return self.post_log_upload(signed_in=False)
        if parts == ["microdb", "project"]:
            return self.post_micro_project()
        self.send_error_json(404, "No such address: " + self.path)

    # /db

    def get_version(self, rest):
        self.send_json(self.store.version())

    def get_authenticate(self, rest):
        user = self.require_user()
        if user:
            self.send_json({"valid": "true", "email": user, "name": self.store.accounts[user].get("name", "")})

    def get_projects(self, rest):
        user = self.require_user()
        if user:
            mine = [{"id": p["id"], "name": p["description"].get("project_name", p["id"])}
                    for p in self.store.projects if p["owner"] == user]
            self.send_json({"projects": sorted(mine, key=lambda p: p["name"].lower())})

    def get_project(self, rest):
        user = self.require_user()
        if user:
            project = self.store.user_project(user, rest[0] if rest else "")
            if project is None:
                return self.send_error_json(404, "Project not found.")
            self.send_json({k: v for k, v in project.items() if k != "owner"})

    def get_datasets(self, rest):
        user = self.require_user()
        if user:
            project_id = rest[0] if rest else ""
            if self.store.user_project(user, project_id) is None:
                return self.send_error_json(404, "Project not found.")
            found = [{"id": d["id"], "name": d["name"]} for d in self.store.datasets if d["project_id"] == project_id]
            self.send_json({"datasets": sorted(found, key=lambda d: d["name"].lower())})

    def get_dataset(self, rest):
        user = self.require_user()
        if user:
            dataset = self.store.user_dataset(user, rest[0] if rest else "")
            if dataset is None:
                return self.send_error_json(404, "Dataset not found.")
            self.send_json(dataset)

    def get_spots(self, rest):
        user = self.require_user()
        if user:
            dataset_id = rest[0] if rest else ""
            if self.store.user_dataset(user, dataset_id) is None:
                return self.send_error_json(404, "Dataset not found.")
            self.send_json({"type": "FeatureCollection", "features": self.store.spots.get(dataset_id, [])})

    def get_instruments(self, rest):
        user = self.require_user()
        if user:
            found = [{"id": i["id"], "name": self.store.instrument_name(i)} for i in self.store.instruments]
            self.send_json({"instruments": sorted(found, key=lambda i: i["name"].lower())})

    def get_instrument(self, rest):
        user = self.require_user()
        if user:
            for inst in self.store.instruments:
                if rest and inst["id"] == rest[0]:
                    return self.send_json(inst)
            self.send_error_json(404, "Instrument not found.")

    def post_usage_log(self, file_name):
        form = parse_qs(self.body.decode("utf-8", "replace"))
        record = {"time": now_text(), "client": self.client_address[0]}
        for key in ("version", "email", "os"):
            record[key] = form.get(key, [""])[0]
        self.store.append_log(file_name, record)
        self.send_json({"status": "success", "message": "Logged."})

    def post_log_upload(self, signed_in):
        user = None
        if signed_in:
            user = self.require_user()
            if not user:
                return
        fields = parse_multipart(self.body, self.headers.get("Content-Type", ""))
        if "log_file" not in fields:
            return self.send_error_json(400, "No log_file in the upload.")
        filename, data = fields["log_file"]
        email = fields.get("email", (None, b""))[1].decode("utf-8", "replace")
        notes = fields.get("notes", (None, b""))[1].decode("utf-8", "replace")
        self.store.store_log_upload("db/logs" if signed_in else "microLogUpload", email, notes, filename, data, user)
        self.send_json({"status": "success", "message": "Log file received (%d bytes). Thank you." % len(data)})

    # /microdb

    def get_project_count(self, rest):
        user = self.require_user()
        if user:
            project_id = rest[0] if rest else ""
            with self.store.lock:
                count = sum(1 for e in self.store.load_index() if e["owner"] == user and e["id"] == project_id)
            self.send_json({"count": count})

    def post_micro_project(self):
        user = self.require_user()
        if not user:
            return
        fields = parse_multipart(self.body, self.headers.get("Content-Type", ""))
        if "microProject" not in fields or "project_id" not in fields:
            return self.send_error_json(400, "The upload needs microProject and project_id.")
        data = fields["microProject"][1]
        project_id = fields["project_id"][1].decode("utf-8", "replace").strip()
        overwrite = fields.get("overwrite", (None, b"no"))[1].decode("utf-8", "replace").strip()
        tmp = os.path.join(self.store.state_dir, "upload-%s.tmp" % secrets.token_hex(6))
        with open(tmp, "wb") as f:
            f.write(data)
        try:
            with zipfile.ZipFile(tmp) as archive:
                project = json.loads(archive.read(project_id + "/project.json").decode("utf-8"))
        except (zipfile.BadZipFile, KeyError, ValueError):
            os.remove(tmp)
            return self.send_error_json(400, "The upload is not a project archive with %s/project.json." % project_id)
        if project.get("id", project_id) != project_id:
            os.remove(tmp)
            return self.send_error_json(400, "project.json names project %s, not %s." % (project.get("id"), project_id))
        with self.store.lock:
            index = self.store.load_index()
            entry = next((e for e in index if e["owner"] == user and e["id"] == project_id), None)
            if entry is not None and overwrite != "yes":
                os.remove(tmp)
                return self.send_error_json(409, "Project already exists on the server. Choose overwrite to replace it.")
            if entry is None:
                entry = {"owner": user, "id": project_id, "uploaded": now_text(), "share_code": secrets.token_hex(4).upper()}
                index.append(entry)
            entry["name"] = project.get("name") or project_id
            entry["modified"] = now_text()
            entry["bytes"] = len(data)
            os.replace(tmp, self.store.upload_path(user, project_id))
            self.store.save_index(index)
        link = "%s/microdb/shared/%s" % (self.base_url(), entry["share_code"])
        self.send_json({"status": "success",
                        "message": "Project \"%s\" stored (%d bytes). Share code: %s (link: %s)"
                                   % (entry["name"], len(data), entry["share_code"], link)})

    def get_micro_projects(self, rest):
        user = self.require_user()
        if user:
            with self.store.lock:
                mine = [{k: e[k] for k in ("id", "name", "modified", "share_code", "bytes")}
                        for e in self.store.load_index() if e["owner"] == user]
            self.send_json({"projects": sorted(mine, key=lambda e: e["modified"], reverse=True)})

    def send_project_file(self, entry):
        if entry is None:
            return self.send_error_json(404, "Project not found.")
        with open(self.store.upload_path(entry["owner"], entry["id"]), "rb") as f:
            data = f.read()
        self.send(200, data, "application/zip",
                  {"Content-Disposition": 'attachment; filename="%s.smz"' % safe_name(entry["id"])})

    def get_micro_project(self, rest):
        user = self.require_user()
        if user:
            with self.store.lock:
                entry = next((e for e in self.store.load_index() if e["owner"] == user and rest and e["id"] == rest[0]), None)
            self.send_project_file(entry)

    def get_shared_project(self, rest):
        code = (rest[0] if rest else "").strip().upper()
        with self.store.lock:
            entry = next((e for e in self.store.load_index() if e["share_code"] == code), None)
        self.send_project_file(entry)

    # plain pages

    def get_my_data(self, query):
        email = query.get("email", [""])[0]
        try:
            password = base64.b64decode(query.get("password", [""])[0]).decode("utf-8")
        except (binascii.Error, UnicodeDecodeError):
            password = ""
        if not self.store.check_login(email, password):
            return self.send_html("My data", "<p>Incorrect username or password.</p>", 401)
        with self.store.lock:
            uploads = [e for e in self.store.load_index() if e["owner"] == email]
        rows = "".join("<li>%s (%s), share code <b>%s</b>: <a href='%s/microdb/shared/%s'>share link</a></li>"
                       % (html.escape(e["name"]), html.escape(e["modified"]), e["share_code"],
                          self.base_url(), e["share_code"]) for e in uploads) or "<li>none</li>"
        field = "".join("<li>%s</li>" % html.escape(p["description"].get("project_name", p["id"]))
                        for p in self.store.projects if p["owner"] == email) or "<li>none</li>"
        self.send_html("My data: " + email,
                       "<h2>Uploaded micro projects</h2><ul>%s</ul><h2>Field data projects</h2><ul>%s</ul>" % (rows, field))

    def get_spot_details(self, query):
        sample_id = query.get("s", [""])[0]
        found = self.store.find_sample(sample_id)
        if found is None:
            return self.send_html("Sample not found", "<p>No sample has the id %s.</p>" % html.escape(sample_id), 404)
        dataset_id, feature, sample = found
        rows = "".join("<tr><th>%s</th><td>%s</td></tr>" % (html.escape(k), html.escape(str(v))) for k, v in sample.items())
        where = "<p>Spot %s in dataset %s, at %s</p>" % (
            html.escape(feature["properties"].get("name", "")), html.escape(dataset_id),
            html.escape(json.dumps(feature.get("geometry", {}).get("coordinates"))))
        self.send_html("Sample " + sample.get("label", sample.get("sample_id_name", sample_id)), where + "<table>%s</table>" % rows)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the PritaRa project server.")
    parser.add_argument("--port", type=int, default=8765, help="port to listen on (0 picks a free one)")
    parser.add_argument("--host", default="127.0.0.1", help="address to listen on (default 127.0.0.1)")
    parser.add_argument("--data-dir", default=os.path.join(here, "data"), help="the data files (default stubs/data)")
    parser.add_argument("--state-dir", default=None, help="where uploads and logs are kept (default: a new temp dir)")
    args = parser.parse_args()

    state_dir = args.state_dir or tempfile.mkdtemp(prefix="pritara-stand-in-")
    os.makedirs(state_dir, exist_ok=True)
    Handler.store = Store(args.data_dir, state_dir)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    host, port = server.server_address[:2]
    print("PritaRa stand-in listening on http://%s:%d/db (state dir %s)" % (host, port, state_dir), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
