#!/usr/bin/env python3
"""Stand-in for the help widget's REST APIs (README.md, "Servers on loopback (stubs/)": the help desk API `https://api.support.example/v1/`
and the docs API `https://docs-cdn.example/v1/`), JSON as com.melvinia.beacon's Moshi models read it.

Loopback only, state in memory. Both APIs answer under one base URL http://127.0.0.1:<port>/v1/ :
  GET  {beaconId}                                  beacon config        GET {beaconId}/agents
  GET  {beaconId}/fields/contact-form              GET {beaconId}/docs/suggestions
  GET  {beaconId}/docs/search?query=&page=         GET {beaconId}/docs/articles/{id}
  PUT  {beaconId}/customers                        POST {beaconId}/attachments (multipart)
  GET|DELETE {beaconId}/attachments/{id}           POST {beaconId}/conversations
  GET  {beaconId}/conversations?page= | /count | /{id} | /{id}/threads?page= | /{id}/attachments/{aid}
  POST {beaconId}/conversations/{id}/reply         PUT .../{id}/mobile-subscriber, .../mobile-apps/{v}/push-tokens/{d}
Conversations belong to the Authorization header value that created them. Articles are the text
files of --docs (first line = title, the rest = text); views order the suggestions.

Start: python3 stubs/beacon/beacon_api.py [--port 18090] [--docs stubs/beacon/docs]
App setting: R.string.beacon_api_url and beacon_docs_url (res/values/strings_servers.xml) = http://127.0.0.1:18090/v1/
"""
import argparse, email, email.policy, http.server, json, os, re, secrets, threading, time, urllib.parse

PAGE = 10
lock = threading.Lock()
articles = {}       # id -> dict(id, name, text, updatedAt, views)
customers = {}      # (beacon id, e-mail) -> name
conversations = {}  # id -> dict(id, beacon, owner, subject, threads)
attachments = {}    # id -> dict(id, beacon, owner, filename, type, data)
args = None


def now():
    return time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime())


def page_of(items, q):
    page = max(1, int(q.get('page', '1')))
    return items[(page - 1) * PAGE:page * PAGE], dict(page=page, pages=max(1, -(-len(items) // PAGE)))


def article_json(a, base):
    return dict(id=a['id'], name=a['name'], url='%sarticles/%s' % (base, a['id']), text=a['text'], updatedAt=a['updatedAt'])


def thread_preview(t):
    return dict(preview=t['body'][:120], createdAt=t['createdAt'], createdBy=t['createdBy'])


def add_thread(c, text, ids, owner):
    files = [dict(id=i, filename=attachments[i]['filename'], size=len(attachments[i]['data']))
             for i in ids if i in attachments and attachments[i]['owner'] == owner]
    if len(files) != len(ids):
        return False
    c['threads'].append(dict(id=secrets.token_hex(6), body=text, createdAt=now(),
                             createdBy=dict(name=c['name'], isSelf=True), attachments=files))
    return True


def route(method, parts, q, auth, body, ctype, base):
    """Returns (status, JSON-able answer or bytes, extra headers) for one request."""
    bid, rest = parts[0], parts[1:]
    if method == 'GET' and not rest:
        return 200, dict(id=bid, name='Help', display=dict(color='#1292ee', showPoweredBy=False),
                         docsEnabled=bool(articles), messagingEnabled=True,
                         messaging=dict(authType='basic', chatEnabled=False, contactForm=dict(
                             name='', showName=True, showSubject=True, allowAttachments=True,
                             customFieldsEnabled=False, showGetInTouch=True)), labels={}), {}
    if method == 'GET' and rest in (['agents'], ['fields', 'contact-form']):
        return 200, dict(items=[]), {}
    if rest[:1] == ['docs']:
        if rest[1:] == ['suggestions']:
            ranked = sorted(articles.values(), key=lambda a: (-a['views'], a['name']))[:5]
            return 200, dict(items=[dict(type='article', suggestion=article_json(a, base)) for a in ranked]), {}
        if rest[1:] == ['search']:
            words = q.get('query', '').lower().split()
            hits = [a for a in sorted(articles.values(), key=lambda a: a['name'])
                    if words and all(w in (a['name'] + ' ' + a['text']).lower() for w in words)]
            items, paging = page_of(hits, q)
            return 200, dict(items=[dict(id=a['id'], name=a['name'], preview=a['text'][:120],
                                         url='%sarticles/%s' % (base, a['id'])) for a in items], **paging), {}
        a = articles.get(rest[2]) if rest[1:2] == ['articles'] and len(rest) == 3 else None
        if a is None:
            return 404, dict(error='no such article'), {}
        a['views'] += 1
        title = set(re.findall(r'\w{4,}', a['name'].lower()))
        related = [article_json(o, base) for o in articles.values()
                   if o is not a and title & set(re.findall(r'\w{4,}', o['name'].lower()))]
        return 200, dict(article_json(a, base), related=related), {}
    if not auth:
        return 401, dict(error='Authorization missing'), {}
    if method == 'PUT' and rest == ['customers']:
        new = (bid, body.get('email', '').lower()) not in customers
        customers[(bid, body.get('email', '').lower())] = body.get('name', '')
        return 200, dict(status='CREATED' if new else 'NOT_CREATED'), {}
    if rest[:1] == ['attachments']:
        if method == 'POST' and len(rest) == 1:
            msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body, policy=email.policy.HTTP)
            part = next((p for p in msg.iter_parts() if p.get_filename()), None) if msg.is_multipart() else None
            if part is None:
                return 400, dict(error='multipart file part missing'), {}
            aid = secrets.token_hex(6)
            attachments[aid] = dict(id=aid, beacon=bid, owner=auth, filename=part.get_filename(),
                                    type=part.get_content_type(), data=part.get_payload(decode=True))
            return 201, dict(id=aid, filename=part.get_filename(), size=len(attachments[aid]['data'])), {}
        a = attachments.get(rest[1]) if len(rest) == 2 else None
        if a is None or a['owner'] != auth:
            return 404, dict(error='no such attachment'), {}
        if method == 'DELETE':
            del attachments[a['id']]
            return 204, None, {}
        return 200, a['data'], {'Content-Type': a['type']}
    mine = [c for c in conversations.values() if c['beacon'] == bid and c['owner'] == auth][::-1]
    if rest == ['conversations'] and method == 'POST':
        cid = secrets.token_hex(6)
        c = dict(id=cid, beacon=bid, owner=auth, subject=body.get('subject'), name=body.get('name'), threads=[])
        if not body.get('email') or not body.get('text') or not add_thread(c, body['text'], body.get('attachments', []), auth):
            return 422, dict(error='e-mail, text or attachments invalid'), {}
        conversations[cid] = c
        return 201, dict(id=cid), {'Location': '/v1/%s/conversations/%s' % (bid, cid)}
    if rest == ['conversations']:
        items, paging = page_of(mine, q)
        return 200, dict(items=[dict(id=c['id'], subject=c['subject'], firstThread=thread_preview(c['threads'][0]),
                                     lastThread=thread_preview(c['threads'][-1]), threadCount=len(c['threads']),
                                     agents=[]) for c in items], paging=paging), {}
    if rest == ['conversations', 'count']:
        return 200, dict(count=len(mine)), {}
    c = next((c for c in mine if rest[:2] == ['conversations', c['id']]), None)
    if c is None:
        return 404, dict(error='no such conversation'), {}
    if len(rest) == 2:
        return 200, dict(id=c['id'], subject=c['subject'], threadCount=len(c['threads'])), {}
    if rest[2:] == ['threads']:
        items, paging = page_of(c['threads'][::-1], q)
        return 200, dict(items=items, paging=paging), {}
    if rest[2:] == ['reply'] and method == 'POST':
        ok = body.get('text') and add_thread(c, body['text'], body.get('attachments', []), auth)
        return (201, dict(id=c['threads'][-1]['id']), {}) if ok else (422, dict(error='text or attachments invalid'), {})
    if rest[2:] == ['mobile-subscriber'] and method == 'PUT':
        c['subscriber'] = body.get('deviceId')
        return 200, {}, {}
    if rest[2:3] == ['attachments'] and len(rest) == 4:
        a = next((a for t in c['threads'] for a in t['attachments'] if a['id'] == rest[3]), None)
        return (200, attachments[a['id']]['data'], {}) if a and a['id'] in attachments else (404, dict(error='no such attachment'), {})
    return 404, dict(error='not found'), {}


def push_token(method, parts, body):
    return method == 'PUT' and len(parts) == 5 and parts[1] == 'mobile-apps' and parts[3] == 'push-tokens' and 'token' in body


class Handler(http.server.BaseHTTPRequestHandler):
    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        q = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        parts = [urllib.parse.unquote(p) for p in url.path.split('/') if p]
        code, out, extra = 404, dict(error='not found'), {}
        if parts[:1] == ['v1'] and len(parts) > 1:
            base = 'http://127.0.0.1:%d/v1/%s/docs/' % (args.port, parts[1])
            try:
                body = raw if ctype.startswith('multipart/') else json.loads(raw or b'{}')
                with lock:
                    code, out, extra = (200, {}, {}) if push_token(self.command, parts[1:], body) else \
                        route(self.command, parts[1:], q, self.headers.get('Authorization'), body, ctype, base)
            except ValueError:
                code, out = 400, dict(error='body is not JSON')
        data = out if isinstance(out, bytes) else b'' if out is None else json.dumps(out).encode()
        self.send_response(code)
        if not isinstance(out, bytes):
            self.send_header('Content-Type', 'application/json')
        for k, v in extra.items():
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


def main():
    global args
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--port', type=int, default=18090)
    ap.add_argument('--docs', default=os.path.join(here, 'docs'), help='folder of article text files')
    args = ap.parse_args()
    for n in sorted(os.listdir(args.docs)) if os.path.isdir(args.docs) else []:
        with open(os.path.join(args.docs, n), encoding='utf-8') as f:
            name, _, text = f.read().partition('\n')
        aid = os.path.splitext(n)[0]
        articles[aid] = dict(id=aid, name=name.strip(), text=text.strip(), views=0,
                             updatedAt=time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(os.path.getmtime(f.name))))
    server = http.server.ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('help widget API on http://127.0.0.1:%d/v1/ with %d articles' % (args.port, len(articles)), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
