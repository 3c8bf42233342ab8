// Stand-in for the Google Drive v3 REST server: only the calls that the app's Drive client makes
// (DriveServiceHelper, SaveDrive): files.create with metadata alone or with a resumable media
// upload, files.list, files.get of metadata and of the content (alt=media). Files are kept in a
// local folder: <id>.json holds the metadata, <id>.bin the content. Any bearer token is taken (the
// app's GoogleAuthUtil stand-in gives a fixed local one); a request without one gets 401, as on
// Drive. Plain Node, no packages. Settings: DRIVE_PORT (default 1338), DRIVE_DIR (default
// <tmpdir>/allcoinrus-drive). Listens on 127.0.0.1 only; logs each request.
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const os = require('os');
const path = require('path');
const zlib = require('zlib');

const port = Number(process.env.DRIVE_PORT || 1338);
const dir = process.env.DRIVE_DIR || path.join(os.tmpdir(), 'allcoinrus-drive');
fs.mkdirSync(dir, { recursive: true });

// Resumable uploads begun but not finished: upload id -> { metadata, contentType, chunks, received }.
const uploads = new Map();

function newId() {
  return crypto.randomBytes(16).toString('hex');
}

function send(res, status, body, headers) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(status, Object.assign({ 'Content-Type': 'application/json; charset=UTF-8' }, headers));
  res.end(text);
}

function sendError(res, status, reason, message) {
  send(res, status, { error: { code: status, message, errors: [{ domain: 'global', reason, message }] } });
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const parts = [];
    req.on('data', (part) => parts.push(part));
    // the Google client gzips request bodies
    req.on('end', () => {
      const body = Buffer.concat(parts);
      resolve(req.headers['content-encoding'] === 'gzip' ? zlib.gunzipSync(body) : body);
    });
    req.on('error', reject);
  });
}

function parseJson(buffer) {
  return buffer.length ? JSON.parse(buffer.toString('utf8')) : {};
}

// The fields Drive v3 gives for a file when the request names none.
function view(meta) {
  return { kind: 'drive#file', id: meta.id, name: meta.name, mimeType: meta.mimeType };
}

function metaPath(id) {
  return path.join(dir, id + '.json');
}

function contentPath(id) {
  return path.join(dir, id + '.bin');
}

function readMeta(id) {
  if (!/^[0-9a-f]+$/.test(id) || !fs.existsSync(metaPath(id))) return null;
  return JSON.parse(fs.readFileSync(metaPath(id), 'utf8'));
}

function store(metadata, content, contentType) {
  const meta = {
    id: newId(),
    name: metadata.name || 'Untitled',
    mimeType: metadata.mimeType || contentType || 'application/octet-stream',
    parents: metadata.parents || ['root'],
    createdTime: new Date().toISOString(),
  };
  fs.writeFileSync(contentPath(meta.id), content);
  fs.writeFileSync(metaPath(meta.id), JSON.stringify(meta));
  return meta;
}

function listFiles() {
  return fs.readdirSync(dir)
    .filter((name) => name.endsWith('.json'))
    .map((name) => JSON.parse(fs.readFileSync(path.join(dir, name), 'utf8')))
    .sort((a, b) => a.createdTime.localeCompare(b.createdTime));
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://127.0.0.1:' + port);
  const query = url.searchParams;
  if (!/^Bearer \S+/.test(req.headers.authorization || '')) {
    sendError(res, 401, 'authError', 'Request is missing a bearer token.');
    return;
  }
  const body = await readBody(req);

  // files.create, metadata only
  if (req.method === 'POST' && url.pathname === '/drive/v3/files') {
    send(res, 200, view(store(parseJson(body), Buffer.alloc(0))));
    return;
  }

  // files.create with media: resumable upload, first the metadata, then the content
  if (url.pathname === '/upload/drive/v3/files' && query.get('uploadType') === 'resumable') {
    if (req.method === 'POST' && !query.has('upload_id')) {
      const uploadId = newId();
      uploads.set(uploadId, {
        metadata: parseJson(body),
        contentType: req.headers['x-upload-content-type'],
        chunks: [],
        received: 0,
      });
      const location = 'http://127.0.0.1:' + port + url.pathname + '?uploadType=resumable&upload_id=' + uploadId;
      send(res, 200, '', { Location: location });
      return;
    }
    if (req.method === 'PUT' && uploads.has(query.get('upload_id'))) {
      const uploadId = query.get('upload_id');
      const upload = uploads.get(uploadId);
      upload.chunks.push(body);
      upload.received += body.length;
      // Content-Range: bytes <first>-<last>/<total or *>; the upload ends when total is reached
      const range = /bytes (?:\d+-\d+|\*)\/(\d+|\*)/.exec(req.headers['content-range'] || '');
      const total = range && range[1] !== '*' ? Number(range[1]) : upload.received;
      if (upload.received < total) {
        send(res, 308, '', { Range: 'bytes=0-' + (upload.received - 1) });
        return;
      }
      uploads.delete(uploadId);
      send(res, 200, view(store(upload.metadata, Buffer.concat(upload.chunks), upload.contentType)));
      return;
    }
    sendError(res, 404, 'notFound', 'Upload not found.');
    return;
  }

  // files.list
  if (req.method === 'GET' && url.pathname === '/drive/v3/files') {
    const spaces = (query.get('spaces') || 'drive').split(',');
    const files = spaces.includes('drive') ? listFiles().map(view) : [];
    send(res, 200, { kind: 'drive#fileList', incompleteSearch: false, files });
    return;
  }

  // files.get, metadata or with alt=media the content (the client asks for content under /download)
  const match = /^(?:\/download)?\/drive\/v3\/files\/([^/]+)$/.exec(url.pathname);
  if (req.method === 'GET' && match) {
    const meta = readMeta(match[1]);
    if (!meta) {
      sendError(res, 404, 'notFound', 'File not found: ' + match[1] + '.');
      return;
    }
    if (query.get('alt') === 'media') {
      const content = fs.readFileSync(contentPath(meta.id));
      res.writeHead(200, { 'Content-Type': meta.mimeType, 'Content-Length': content.length });
      res.end(content);
      return;
    }
    send(res, 200, view(meta));
    return;
  }

  sendError(res, 404, 'notFound', 'Not found: ' + req.method + ' ' + url.pathname);
}

http.createServer((req, res) => {
  res.on('finish', () => console.log(req.method + ' ' + req.url + ' ' + res.statusCode));
  handle(req, res).catch((e) => sendError(res, 400, 'badRequest', String(e.message || e)));
}).listen(port, '127.0.0.1', () => {
  console.log('Drive stand-in on http://127.0.0.1:' + port + '/ storing in ' + dir);
});
