#!/usr/bin/env python3
"""Stand-in for Amazon S3 as the app's S3 client (aws-android-sdk-s3) uses it (README.md, "Servers on loopback (stubs/)").

HTTP on 127.0.0.1 only, objects in memory under their bucket and key. Path-style and virtual-host
addressing; PUT (plain or aws-chunked, Content-MD5 checked), GET (with Range), HEAD, DELETE,
multipart uploads (initiate, upload part, complete, abort) and bucket listing, each answered from
what is stored, with S3's headers (ETag = MD5, multipart ETag = MD5 of the part MD5s + "-N") and
S3's XML errors. Requests must be signed (AWS Signature Version 4, in the header or a presigned
URL) with the secret of an access key issued here, and carry its session token; presigned URLs are
refused after they expire.

Started by stubs/backend/backend.py, whose login answers carry session credentials made by
aws_token() in the encrypted AWSToken info that AwsExtra.getAwsCredentials reads; or alone:
python3 stubs/s3/s3.py [--port 18070] --key ACCESSKEY:SECRET:TOKEN ...
App setting: R.string.sc_s3_endpoint = http://127.0.0.1:18070
"""
import argparse, base64, calendar, hashlib, hmac, http.server, json, re, secrets, subprocess, sys, threading, time, urllib.parse
import xml.etree.ElementTree as ET

NS = 'http://s3.amazonaws.com/doc/2006-03-01/'
lock = threading.RLock()
objects = {}      # (bucket, key) -> dict(data, etag, type, modified, meta)
uploads = {}      # upload id -> dict(bucket, key, type, meta, parts: number -> (data, etag))
keys = {}         # access key -> (secret, session token ('' for none))
issued = {}       # backend session id -> (access key, secret, token)
# AwsBucket: message type -> bucket of the app's S3 client
BUCKETS = {'image': 'com.belmevia.friendcaller.message.images', 'video': 'com.belmevia.friendcaller.message.videos',
           'audio': 'com.belmevia.friendcaller.message.audio', 'vcard': 'com.belmevia.friendcaller.message.files',
           'file': 'com.belmevia.friendcaller.message.files'}


def signature(secret, stamp, scope, canonical):
    """AWS Signature Version 4 of a canonical request: the secret's signing key for the scope (day/region/service/
    aws4_request), applied to the string to sign."""
    signing = ('AWS4' + secret).encode()
    for part in scope.split('/'):
        signing = hmac.new(signing, part.encode(), hashlib.sha256).digest()
    text = '\n'.join(['AWS4-HMAC-SHA256', stamp, scope, hashlib.sha256(canonical.encode()).hexdigest()])
    return hmac.new(signing, text.encode(), hashlib.sha256).hexdigest()


def http_date(t):
    return time.strftime('%a, %d %b %Y %H:%M:%S GMT', time.gmtime(t))


def iso(t):
    return time.strftime('%Y-%m-%dT%H:%M:%S.000Z', time.gmtime(t))


def dechunk(body):
    """aws-chunked: '<hex size>;chunk-signature=<sig>\\r\\n<data>\\r\\n' ... up to a zero-size chunk."""
    out, i = bytearray(), 0
    while True:
        j = body.index(b'\r\n', i)
        size = int(body[i:j].split(b';')[0], 16)
        if size == 0:
            return bytes(out)
        out += body[j + 2:j + 2 + size]
        i = j + 4 + size


def aws_token(session_id, lifetime=12 * 3600):
    """The AWSToken info for a backend session: the session's credentials as JSON (json.Credentials),
    16 bytes ahead, AES-128-CBC under MD5(lower(session id + ':SALT_PLACEHOLDER')) (MD5Crypt.cryptAWSKey), Base64."""
    with lock:
        if session_id not in issued:
            issued[session_id] = ('AK' + secrets.token_hex(9).upper(), secrets.token_urlsafe(30), secrets.token_urlsafe(60))
            keys[issued[session_id][0]] = issued[session_id][1:]
        access, secret, token = issued[session_id]
    plain = secrets.token_bytes(16) + json.dumps(dict(accessKey=access, secretkey=secret, securityToken=token,
                                                      expirationDate=int(time.time()) + lifetime)).encode()
    key = hashlib.md5((session_id + ':SALT_PLACEHOLDER').lower().encode()).hexdigest()
    return subprocess.run(['openssl', 'enc', '-aes-128-cbc', '-K', key, '-iv', secrets.token_hex(16), '-base64', '-A'],
                          input=plain, capture_output=True, check=True).stdout.decode()


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, code, body=b'', headers=()):
        self.send_response(code)
        self.send_header('x-amz-request-id', secrets.token_hex(8).upper())
        for k, v in headers:
            self.send_header(k, v)
        if not any(k.lower() == 'content-length' for k, _ in headers):
            self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def error(self, code, err, message, resource=''):
        e = ET.Element('Error')
        for tag, text in (('Code', err), ('Message', message), ('Resource', resource),
                          ('RequestId', secrets.token_hex(8).upper())):
            ET.SubElement(e, tag).text = text
        self.send(code, ET.tostring(e), [('Content-Type', 'application/xml')])

    def xml(self, root):
        self.send(200, b'<?xml version="1.0" encoding="UTF-8"?>' + ET.tostring(root), [('Content-Type', 'application/xml')])

    def target(self):
        """(bucket, key, query) from a virtual-host or path-style request."""
        url = urllib.parse.urlsplit(self.path)
        q = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        path = urllib.parse.unquote(url.path)
        host = (self.headers.get('Host') or '').split(':')[0]
        m = re.match(r'(.+)\.s3[.-]', host) or re.match(r'(.+)\.127\.0\.0\.1$', host)
        if m:
            return m.group(1), path[1:], q
        bucket, _, key = path[1:].partition('/')
        return bucket, key, q

    def allowed(self, q):
        """None, or why the request is refused: its AWS Signature Version 4 (header or presigned query) is checked
        with the secret of the access key issued here; a presigned URL also by its expiry."""
        auth = self.headers.get('Authorization') or ''
        f = dict(re.findall(r'(Credential|SignedHeaders|Signature)=([^,\s]+)', auth)) if auth.startswith('AWS4-HMAC-SHA256 ') else \
            dict(Credential=q.get('X-Amz-Credential', ''), SignedHeaders=q.get('X-Amz-SignedHeaders', ''), Signature=q.get('X-Amz-Signature', ''))
        key, _, scope = f.get('Credential', '').partition('/')
        token = self.headers.get('x-amz-security-token') or q.get('X-Amz-Security-Token') or ''
        if key not in keys:
            return 'InvalidAccessKeyId', 'The access key is not known to this server.'
        secret, issued_token = keys[key]
        if issued_token != token:
            return 'InvalidToken', 'The session token does not belong to the access key.'
        stamp = self.headers.get('x-amz-date') or q.get('X-Amz-Date', '')
        url = urllib.parse.urlsplit(self.path)
        query = sorted(tuple(x.split('=', 1) + [''])[:2] for x in url.query.split('&') if x and not x.startswith('X-Amz-Signature='))
        names = f.get('SignedHeaders', '').split(';')
        canonical = '\n'.join([self.command, url.path, '&'.join('%s=%s' % kv for kv in query),
                               ''.join('%s:%s\n' % (n, ' '.join((self.headers.get(n) or '').split())) for n in names),
                               ';'.join(names), self.headers.get('x-amz-content-sha256') or 'UNSIGNED-PAYLOAD'])
        if not hmac.compare_digest(signature(secret, stamp, scope, canonical), f.get('Signature', '')):
            return 'SignatureDoesNotMatch', 'The request signature we calculated does not match the signature you provided.'
        if 'X-Amz-Expires' in q and time.time() > calendar.timegm(time.strptime(stamp, '%Y%m%dT%H%M%SZ')) + int(q['X-Amz-Expires']):
            return 'AccessDenied', 'Request has expired.'
        return None

    def body(self):
        data = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if 'aws-chunked' in (self.headers.get('Content-Encoding') or '') or \
                (self.headers.get('x-amz-content-sha256') or '').startswith('STREAMING-'):
            data = dechunk(data)
        return data

    def handle_one(self):
        bucket, key, q = self.target()
        refused = self.allowed(q)
        if refused:
            self.body()
            return self.error(403, refused[0], refused[1], self.path)
        with lock:
            getattr(self, 'on_' + self.command.lower())(bucket, key, q)

    do_GET = do_HEAD = do_PUT = do_POST = do_DELETE = handle_one

    def on_put(self, bucket, key, q):
        data = self.body()
        md5 = self.headers.get('Content-MD5')
        if md5 and base64.b64decode(md5) != hashlib.md5(data).digest():
            return self.error(400, 'BadDigest', 'The Content-MD5 you specified did not match what we received.', key)
        etag = '"%s"' % hashlib.md5(data).hexdigest()
        if 'uploadId' in q:
            up = uploads.get(q['uploadId'])
            if up is None:
                return self.error(404, 'NoSuchUpload', 'The specified upload does not exist.', key)
            up['parts'][int(q['partNumber'])] = (data, etag)
            return self.send(200, headers=[('ETag', etag)])
        objects[(bucket, key)] = dict(data=data, etag=etag, modified=time.time(),
                                      type=self.headers.get('Content-Type') or 'binary/octet-stream',
                                      meta=[(k, v) for k, v in self.headers.items() if k.lower().startswith('x-amz-meta-')])
        self.send(200, headers=[('ETag', etag)])

    def on_post(self, bucket, key, q):
        data = self.body()
        if 'uploads' in q:
            uid = secrets.token_hex(16)
            uploads[uid] = dict(bucket=bucket, key=key, parts={}, type=self.headers.get('Content-Type') or 'binary/octet-stream',
                                meta=[(k, v) for k, v in self.headers.items() if k.lower().startswith('x-amz-meta-')])
            r = ET.Element('InitiateMultipartUploadResult', xmlns=NS)
            for tag, text in (('Bucket', bucket), ('Key', key), ('UploadId', uid)):
                ET.SubElement(r, tag).text = text
            return self.xml(r)
        up = uploads.get(q.get('uploadId'))
        if up is None:
            return self.error(404, 'NoSuchUpload', 'The specified upload does not exist.', key)
        listed = [(int(p.findtext('{*}PartNumber')), p.findtext('{*}ETag')) for p in ET.fromstring(data).iter('{*}Part')]
        if not listed or any(n not in up['parts'] or up['parts'][n][1] != e for n, e in listed):
            return self.error(400, 'InvalidPart', 'One or more of the specified parts could not be found.', key)
        joined = b''.join(up['parts'][n][0] for n, _ in listed)
        etag = '"%s-%d"' % (hashlib.md5(b''.join(bytes.fromhex(e.strip('"')) for _, e in listed)).hexdigest(), len(listed))
        objects[(bucket, key)] = dict(data=joined, etag=etag, type=up['type'], meta=up['meta'], modified=time.time())
        del uploads[q['uploadId']]
        r = ET.Element('CompleteMultipartUploadResult', xmlns=NS)
        for tag, text in (('Location', 'http://%s/%s/%s' % (self.headers.get('Host'), bucket, key)),
                          ('Bucket', bucket), ('Key', key), ('ETag', etag)):
            ET.SubElement(r, tag).text = text
        self.xml(r)

    def on_delete(self, bucket, key, q):
        if 'uploadId' in q:
            if uploads.pop(q['uploadId'], None) is None:
                return self.error(404, 'NoSuchUpload', 'The specified upload does not exist.', key)
        else:
            objects.pop((bucket, key), None)
        self.send(204)

    def on_get(self, bucket, key, q):
        if not key:
            return self.listing(bucket, q)
        o = objects.get((bucket, key))
        if o is None:
            return self.error(404, 'NoSuchKey', 'The specified key does not exist.', key)
        data, code, extra = o['data'], 200, []
        m = re.fullmatch(r'bytes=(\d*)-(\d*)', self.headers.get('Range') or '')
        if m and data:
            first = int(m.group(1)) if m.group(1) else max(0, len(data) - int(m.group(2)))
            last = min(int(m.group(2)), len(data) - 1) if m.group(1) and m.group(2) else len(data) - 1
            if first >= len(data):
                return self.error(416, 'InvalidRange', 'The requested range is not satisfiable.', key)
            extra = [('Content-Range', 'bytes %d-%d/%d' % (first, last, len(data)))]
            data, code = data[first:last + 1], 206
        headers = [('ETag', o['etag']), ('Content-Type', q.get('response-content-type', o['type'])),
                   ('Last-Modified', http_date(o['modified'])), ('Accept-Ranges', 'bytes'),
                   ('Content-Length', str(len(data)))] + o['meta'] + extra
        self.send(code, data, headers)

    on_head = on_get

    def listing(self, bucket, q):
        prefix = q.get('prefix', '')
        r = ET.Element('ListBucketResult', xmlns=NS)
        for tag, text in (('Name', bucket), ('Prefix', prefix), ('MaxKeys', '1000'), ('IsTruncated', 'false')):
            ET.SubElement(r, tag).text = text
        for (b, k), o in sorted(objects.items()):
            if b == bucket and k.startswith(prefix):
                c = ET.SubElement(r, 'Contents')
                for tag, text in (('Key', k), ('LastModified', iso(o['modified'])), ('ETag', o['etag']),
                                  ('Size', str(len(o['data']))), ('StorageClass', 'STANDARD')):
                    ET.SubElement(c, tag).text = text
        self.xml(r)


def start(port):
    """Serves on its own thread; a port in use (another run's stand-in) leaves the caller running without it."""
    try:
        server = http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler)
    except OSError as e:
        print('S3 stand-in not started on port %d: %s' % (port, e), flush=True)
        return None
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


if __name__ == '__main__':
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--port', type=int, default=18070)
    ap.add_argument('--key', action='append', default=[], help='ACCESSKEY:SECRET:TOKEN of a client allowed in (TOKEN may be empty)')
    a = ap.parse_args()
    keys.update((k.split(':')[0], tuple(k.split(':', 2)[1:])) for k in a.key)
    if start(a.port) is None:
        sys.exit(1)
    print('S3 on http://127.0.0.1:%d' % a.port, flush=True)
    threading.Event().wait()
