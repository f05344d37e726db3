#!/usr/bin/env python3
"""A second user that sends pictures and files to the app's user over S3 and SIP, and fetches those it gets.

Not app code: a small client for runs on loopback, on top of stubs/sip/sip_user.py (sign-in at the
backend stand-in, SIP registration, messages, calls). It reads the S3 session credentials from the
backend's session answer (AWSToken, decrypted as AwsExtra does), puts a file into the S3 stand-in
(stubs/s3/s3.py, SigV4-signed) under the bucket and key the app's AwsUploadWorker uses, then sends
the key (image://KEY, file://KEY) as the message, as the app does. Beside a picture it puts the
picture again as its thumbnail ("thumb-" key); beside a file, the meta object ("meta-" key, a plist
with name and size). A message it gets that names such a key is fetched from S3 into --save.

  python3 stubs/s3/media_user.py --email bob@mail.example --password Secret1 [--s3 http://127.0.0.1:18070]
          [--save DIR] [sip_user options] [picture NUMBER FILE] [file NUMBER FILE] [message NUMBER TEXT]
          [call NUMBER] [listen SECONDS] ...
"""
import argparse, datetime, hashlib, json, os, re, secrets, subprocess, sys
import urllib.parse, urllib.request, xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'sip'))
import sip_user
from s3 import BUCKETS, signature
creds = {}
fetched = set()
sip_handle = sip_user.handle


def credentials():
    """The session's S3 credentials: AWSToken of the session answer, AES-CBC under MD5(lower(sid:SALT)), first 16 bytes dropped."""
    answer = ET.fromstring(sip_user.api('CMD_SESSIONINFO'))
    token = next(i.findtext('value') for i in answer.iter('Info') if i.findtext('name') == 'AWSToken')
    key = hashlib.md5((sip_user.me['sid'] + ':SALT_PLACEHOLDER').lower().encode()).hexdigest()
    plain = subprocess.run(['openssl', 'enc', '-d', '-aes-128-cbc', '-K', key, '-iv', '0' * 32, '-base64', '-A'],
                           input=token.encode(), capture_output=True, check=True).stdout
    creds.update(json.loads(plain[16:]))


def s3(method, bucket, key, body=b''):
    """One S3 request, signed with AWS Signature Version 4 as the S3 client signs it; returns the body."""
    url = urllib.parse.urlsplit(a.s3)
    path = '/%s/%s' % (bucket, urllib.parse.quote(key, safe='/~'))
    now = datetime.datetime.now(datetime.timezone.utc)
    stamp, day = now.strftime('%Y%m%dT%H%M%SZ'), now.strftime('%Y%m%d')
    headers = {'host': url.netloc, 'x-amz-content-sha256': hashlib.sha256(body).hexdigest(), 'x-amz-date': stamp,
               'x-amz-security-token': creds['securityToken']}
    names = ';'.join(sorted(headers))
    canonical = '\n'.join([method, path, '', ''.join('%s:%s\n' % (k, headers[k]) for k in sorted(headers)), names,
                           headers['x-amz-content-sha256']])
    scope = '%s/us-east-1/s3/aws4_request' % day
    headers['Authorization'] = 'AWS4-HMAC-SHA256 Credential=%s/%s, SignedHeaders=%s, Signature=%s' % (
        creds['accessKey'], scope, names, signature(creds['secretkey'], stamp, scope, canonical))
    req = urllib.request.Request(a.s3 + path, body if method == 'PUT' else None, headers, method=method)
    with urllib.request.urlopen(req, timeout=30) as r:
        return r.read()


def send(kind, number, filename):
    """Puts the file (and its thumbnail or meta object) as AwsUploadWorker does, then messages the key."""
    data = open(filename, 'rb').read()
    ext = os.path.splitext(filename)[1].lstrip('.').lower()
    key = secrets.token_hex(16) + ('.' + ext if ext else '')
    bucket = BUCKETS[kind]
    if kind == 'image':
        s3('PUT', bucket, 'thumb-' + key, data)
    if kind == 'file':
        meta = ('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0">\n    <dict>\n<key>name</key>\n'
                '<string>%s</string>\n<key>size</key>\n<integer>%d</integer>\n    </dict>\n</plist>'
                % (escape(os.path.basename(filename)), len(data)))
        s3('PUT', bucket, 'meta-' + key, meta.encode())
    s3('PUT', bucket, key, data)
    print('%s %s put into S3 as %s://%s (%d bytes, md5 %s)' % (kind, filename, kind, key, len(data),
                                                              hashlib.md5(data).hexdigest()), flush=True)
    sip_user.message(number, '%s://%s' % (kind, key))


def handle(first, headers, body):
    """sip_user's handling, then a rich message's media fetched from S3 into --save."""
    sip_handle(first, headers, body)
    key = sip_user.get(headers, 'X-RMKey') or body
    m = re.match(r'(%s)://([^?\s]+)' % '|'.join(BUCKETS), key or '') if first.startswith('MESSAGE') else None
    if m and m.group(0) not in fetched:         # a message sent again (its 200 was lost) is fetched once
        fetched.add(m.group(0))
        data = s3('GET', BUCKETS[m.group(1)], m.group(2))
        path = os.path.join(a.save, m.group(2))
        open(path, 'wb').write(data)
        print('fetched %s from S3 into %s (%d bytes, md5 %s)' % (m.group(0), path, len(data), hashlib.md5(data).hexdigest()),
              flush=True)
    return True


def media(act, acts):
    """The actions of this user: picture NUMBER FILE, file NUMBER FILE."""
    if act not in ('picture', 'file'):
        return False
    send('image' if act == 'picture' else 'file', acts.pop(0), acts.pop(0))
    return True


def main():
    global a
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    for name, default in (('--backend', 'http://127.0.0.1:18080/app-api/APIRequest'), ('--sip', '127.0.0.1:15060'),
                          ('--s3', 'http://127.0.0.1:18070'), ('--save', '.')):
        ap.add_argument(name, default=default)
    ap.add_argument('--email', required=True)
    ap.add_argument('--password', required=True)
    for name, default in (('--talk', 5), ('--answer-after', 2), ('--wait', 90)):
        ap.add_argument(name, type=float, default=default)
    ap.add_argument('--refuse', action='store_true')
    ap.add_argument('--voucher')
    ap.add_argument('actions', nargs='*')
    a = sip_user.a = ap.parse_args()
    a.host, a.port = a.sip.rsplit(':', 1)[0], int(a.sip.rsplit(':', 1)[1])
    sip_user.handle = handle          # also for what arrives while a message or call of sip_user waits
    sip_user.sign_in()
    if not a.actions:
        return
    credentials()
    sip_user.connect()
    sip_user.run(list(a.actions), media)


if __name__ == '__main__':
    main()
