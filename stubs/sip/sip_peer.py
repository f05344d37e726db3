#!/usr/bin/env python3
"""Stand-in for the SIP proxy and port-map server of the app's backend (README.md, "Servers on loopback (stubs/)").

UDP on 127.0.0.1 only, state in memory. REGISTER is checked with an MD5 digest (user = backend
user id, password = one of the user's backend session keys) and binds the user to the address
the request came from. MESSAGE, INVITE, ACK, BYE and CANCEL to a registered user, or to a number
of a registered user's line, are relayed (stateless proxy, own Via on top; to a line: Request-URI
and To name the user, To's display name the line, as the app reads them); an INVITE to anyone else
is answered here with an SDP answer built from the offer and an RTP echo, ended by BYE (a user, or
a line, whose user is not registered gets 480 instead). OPTIONS, SUBSCRIBE, NOTIFY, PUBLISH get
200. Each request is printed as it arrives. The port-map probe on UDP 19269 is answered with the
sender's address (4 bytes IPv4 + 4 bytes port).

Started by stubs/backend/backend.py (passwords = backend sessions, calls and messages go into the
backend's histories), or alone: python3 stubs/sip/sip_peer.py [--port 15060] --user ID:PASSWORD ...
[--line NUMBER=ID ...]. A second user on the command line: stubs/sip/sip_user.py.
"""
import argparse, hashlib, re, secrets, socket, struct, threading, time, urllib.parse

REALM = 'loopback'
PORTMAP_PORT = 19269          # fixed in com.telnevex.sip.SipHandler
bindings = {}                 # user id -> (host, port) the REGISTER came from
calls = {}                    # Call-ID -> dict(caller, callee, start, answered, echo socket or None)
nonces = set()
sock = None
hooks = dict(passwords=lambda user: [], record=lambda user, **ev: None, owner=lambda number: None, status=lambda user, eid, st: None)


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def parse(data):
    head, _, body = data.decode('utf-8', 'replace').partition('\r\n\r\n')
    lines = head.split('\r\n')
    headers = [tuple(x.strip() for x in l.split(':', 1)) for l in lines[1:] if ':' in l]
    # one Via a line: a list of them in one line (as JAIN-SIP writes a response's Vias) is split
    headers = [(k, x.strip()) for k, v in headers for x in (v.split(',') if k.lower() == 'via' else [v])]
    return lines[0], headers, body


def get(headers, name):
    return next((v for k, v in headers if k.lower() == name.lower()), '')


def user_of(value):
    m = re.search(r'sips?:([^@;>]+)@', value)
    return urllib.parse.unquote(m.group(1)) if m else ''


def build(first, headers, body=''):
    headers = [(k, v) for k, v in headers if k.lower() != 'content-length'] + [('Content-Length', str(len(body.encode())))]
    return ('%s\r\n%s\r\n\r\n%s' % (first, '\r\n'.join('%s: %s' % h for h in headers), body)).encode()


def reply(headers, addr, code, reason, extra=(), body=''):
    keep = [(k, v) for k, v in headers if k.lower() in ('via', 'from', 'to', 'call-id', 'cseq')]
    if code > 100 and ';tag=' not in get(headers, 'To'):
        keep = [(k, v + ';tag=' + md5(get(headers, 'Call-ID'))[:8]) if k.lower() == 'to' else (k, v) for k, v in keep]
    sock.sendto(build('SIP/2.0 %d %s' % (code, reason), keep + list(extra), body), addr)


def authorized(method, headers, user):
    auth = get(headers, 'Authorization')
    f = dict(re.findall(r'(\w+)="?([^",]*)"?', auth))
    if not auth or f.get('username') != user or f.get('nonce') not in nonces:
        return False
    for password in hooks['passwords'](user):
        ha1, ha2 = md5('%s:%s:%s' % (user, f.get('realm'), password)), md5('%s:%s' % (method, f.get('uri')))
        parts = [ha1, f['nonce'], f.get('nc'), f.get('cnonce'), f.get('qop'), ha2] if f.get('qop') else [ha1, f['nonce'], ha2]
        if f.get('response') == md5(':'.join(parts)):
            return True
    return False


def answer_sdp(offer, port):
    """SDP answer: the first offered payload of PCMU/PCMA, plus telephone-event when offered."""
    m = re.search(r'^m=audio \d+ \S+ ([\d ]+)', offer, re.M)
    offered = m.group(1).split() if m else []
    codec = next((pt for pt in offered if pt in ('0', '8')), None)
    if codec is None:
        return None
    dtmf = next((pt for pt in offered if re.search(r'^a=rtpmap:%s telephone-event' % pt, offer, re.M)), None)
    pts = [codec] + ([dtmf] if dtmf else [])
    sid = str(int(time.time()))
    return ('v=0\r\no=peer %s %s IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n'
            'm=audio %d RTP/AVP %s\r\na=rtpmap:%s %s/8000\r\n%sa=sendrecv\r\n'
            % (sid, sid, port, ' '.join(pts), codec, 'PCMU' if codec == '0' else 'PCMA',
               'a=rtpmap:%s telephone-event/8000\r\n' % dtmf if dtmf else ''))


def echo(s, call):
    """Sends every RTP packet back to where it came from until the call ends, counting them."""
    while True:
        try:
            data, addr = s.recvfrom(2048)
            s.sendto(data, addr)
            call['rtp'] += 1
        except OSError:
            return


def record(callid, frm, to, kind, text='', missed=False, duration=0, start=None, numbers=(None, None)):
    """numbers: the sender's line and the line it dialed, if known; each side's history then names the other side's
    number as Contact and its own as Line, as the app stores the message it sent or got."""
    t = int((start or time.time()) * 1000)
    own, dialed = numbers
    hooks['record'](frm, EventId=callid, EventType=kind + 'Out', Contact=dialed or to, Timevalue=t, Duration=duration,
                    Missed=False, Status=0, Description=text, **({'Line': own} if own else {}))
    hooks['record'](to, EventId=callid, EventType=kind + 'In', Contact=own or frm, Timevalue=t, Duration=duration,
                    Missed=missed, Status=0, Description=text, **({'Line': dialed} if dialed else {}))


def relay(first, headers, body, addr, target):
    """Stateless proxy step: own Via on top, the sender's Via marked with its real address."""
    out, first_via = [], True
    for k, v in headers:
        if k.lower() == 'via' and first_via:
            first_via = False
            v = re.sub(r';rport(?==|;|$)(=\d*)?', '', v) + ';received=%s;rport=%d' % addr
            # the branch follows the sender's, so a CANCEL or the ACK of a refusal matches the INVITE it belongs to
            out.append(('Via', 'SIP/2.0/UDP 127.0.0.1:%d;branch=z9hG4bKlp%s' % (sock.getsockname()[1], md5(v)[:12])))
        if k.lower() == 'max-forwards':
            v = str(int(v) - 1)
        out.append((k, v))
    sock.sendto(build(first, out, body), target)


def to_line(first, headers, user, line):
    """A request to a line's number, addressed to the line's user: Request-URI and To name the user, To's display name the line."""
    method, ruri, version = first.split()
    named = lambda uri: re.sub(r'^(sips?:)[^@;>]+@', lambda m: m.group(1) + urllib.parse.quote(user) + '@', uri)
    out = []
    for k, v in headers:
        if k.lower() in ('to', 't'):
            m = re.match(r'\s*(?:"[^"]*"|[^<"]*)\s*<([^>]*)>(.*)$', v) or re.match(r'\s*([^;]*)(.*)$', v)
            v = '"%s" <%s>%s' % (line, named(m.group(1).strip()), m.group(2))
        out.append((k, v))
    return '%s %s %s' % (method, named(ruri), version), out


def on_response(first, headers, body):
    vias = [h for h in headers if h[0].lower() == 'via']
    if len(vias) < 2 or 'branch=z9hG4bKlp' not in vias[0][1]:
        return
    rest = [h for h in headers if h is not vias[0]]
    nxt = vias[1][1]
    host = (re.search(r'received=([^;]+)', nxt) or re.search(r'UDP ([^:;]+)', nxt)).group(1)
    port = re.search(r'rport=(\d+)', nxt) or re.search(r'UDP [^:;]+:(\d+)', nxt)
    call = calls.get(get(headers, 'Call-ID'))
    if call and first.split()[1] == '200' and get(headers, 'CSeq').endswith('INVITE') and not call['answered']:
        call['answered'] = True
        record(get(headers, 'Call-ID'), call['caller'], call['callee'], 'Call', start=call['start'])
    sock.sendto(build(first, rest, body), (host, int(port.group(1)) if port else 5060))


def on_request(first, headers, body, addr):
    method, ruri = first.split()[:2]
    frm, callid = user_of(get(headers, 'From')), get(headers, 'Call-ID')
    if method in ('OPTIONS', 'SUBSCRIBE', 'NOTIFY', 'PUBLISH'):
        return reply(headers, addr, 200, 'OK', [('Expires', get(headers, 'Expires') or '0')] if method == 'SUBSCRIBE' else [])
    if method == 'REGISTER':
        if not authorized(method, headers, frm):
            nonce = secrets.token_hex(8)
            nonces.add(nonce)
            return reply(headers, addr, 401, 'Unauthorized',
                         [('WWW-Authenticate', 'Digest realm="%s", nonce="%s", algorithm=MD5, qop="auth"' % (REALM, nonce))])
        m = re.search(r'expires=(\d+)', get(headers, 'Contact'))
        expires = int(m.group(1) if m else get(headers, 'Expires') or 3600)
        if expires:
            bindings[frm] = addr
        else:
            bindings.pop(frm, None)
        return reply(headers, addr, 200, 'OK', [('Contact', get(headers, 'Contact')), ('Expires', str(expires))])
    call, target = calls.get(callid), user_of(ruri) or ruri
    owner = hooks['owner'](target) or (target if hooks['passwords'](target) else None)
    # the sender's line: the From display name or X-CallerId number (as SipHandler reads them), and the line dialed
    own = re.match(r'\s*"?(\+\d+)', get(headers, 'From')) or re.match(r'\s*(\+\d+)', get(headers, 'X-CallerId'))
    numbers = (own and own.group(1), target if owner != target else None)
    if owner in bindings and owner != target:
        first, headers = to_line(first, headers, owner, target)
        target = owner
    elif owner is not None and owner not in bindings and not call and method != 'ACK':  # a user (or line) not registered
        return reply(headers, addr, 480, 'Temporarily Unavailable')
    if method != 'ACK' and bindings.get(frm) != addr and not (call and call['callee'] == frm):
        return reply(headers, addr, 403, 'Forbidden')
    if call and call['echo'] is not None:          # a call answered here
        if method in ('BYE', 'CANCEL'):
            call['echo'].close()
            print('sip: call %s ended, %d RTP packets echoed' % (callid, call['rtp']), flush=True)
            del calls[callid]
            record(callid, call['caller'], call['callee'], 'Call', duration=int(time.time() - call['start']), start=call['start'])
            reply(headers, addr, 200, 'OK')
        return
    if call and method != 'INVITE':                # in a relayed call: route to the other side
        target = call['callee'] if frm == call['caller'] else call['caller']
        if method == 'BYE':
            del calls[callid]
            if call['answered']:
                record(callid, call['caller'], call['callee'], 'Call', duration=int(time.time() - call['start']), start=call['start'])
    if method == 'MESSAGE' and get(headers, 'X-Messageid') and get(headers, 'X-Status').isdigit():  # a read report
        for user in (frm, target):
            hooks['status'](user, get(headers, 'X-Messageid'), int(get(headers, 'X-Status')))
    if target in bindings:
        if method == 'MESSAGE' and get(headers, 'Content-Type').startswith('text/plain') and body:
            record(callid, frm, target, 'Message', text=body, numbers=numbers)
        if method == 'INVITE' and callid not in calls:
            calls[callid] = dict(caller=frm, callee=target, start=time.time(), answered=False, echo=None)
            record(callid, frm, target, 'Call', missed=True)
        return relay(first, headers, body, addr, bindings[target])
    if method == 'INVITE':
        s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        s.bind(('127.0.0.1', 0))
        sdp = answer_sdp(body, s.getsockname()[1])
        if sdp is None:
            s.close()
            return reply(headers, addr, 488, 'Not Acceptable Here')
        calls[callid] = dict(caller=frm, callee=target, start=time.time(), answered=True, echo=s, rtp=0)
        threading.Thread(target=echo, args=(s, calls[callid]), daemon=True).start()
        reply(headers, addr, 100, 'Trying')
        return reply(headers, addr, 200, 'OK', [('Contact', '<sip:%s@127.0.0.1:%d>' % (urllib.parse.quote(target), sock.getsockname()[1])),
                                                ('Content-Type', 'application/sdp')], sdp)
    if method != 'ACK':
        reply(headers, addr, 480 if method == 'MESSAGE' else 404, 'Temporarily Unavailable' if method == 'MESSAGE' else 'Not Found')


def serve():
    while True:
        data, addr = sock.recvfrom(65535)
        try:
            first, headers, body = parse(data)
            if not first.startswith('SIP/2.0'):
                print('sip: %s from %s (%s:%d) to %s%s' % (first, user_of(get(headers, 'From')), addr[0], addr[1],
                      get(headers, 'To'), ': ' + body.strip() if first.startswith('MESSAGE') else ''), flush=True)
            (on_response(first, headers, body) if first.startswith('SIP/2.0') else on_request(first, headers, body, addr))
        except Exception as e:                      # one bad packet must not stop the peer
            print('sip: %r from %s: %s' % (data[:60], addr, e), flush=True)


def portmap():
    pm = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    pm.bind(('127.0.0.1', PORTMAP_PORT))
    while True:
        _, (host, port) = pm.recvfrom(2048)
        pm.sendto(socket.inet_aton(host) + struct.pack('>i', port), (host, port))


def start(port, passwords, record_event, owner=lambda number: None, status=lambda user, eid, st: None):
    global sock
    hooks.update(passwords=passwords, record=record_event, owner=owner, status=status)
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind(('127.0.0.1', port))
    for f in (serve, portmap):
        threading.Thread(target=f, daemon=True).start()


if __name__ == '__main__':
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--port', type=int, default=15060)
    ap.add_argument('--user', action='append', default=[], help='ID:PASSWORD of a user allowed to register')
    ap.add_argument('--line', action='append', default=[], help='NUMBER=ID: a number of that user\'s line')
    a = ap.parse_args()
    accounts, lines = dict(u.split(':', 1) for u in a.user), dict(x.split('=', 1) for x in a.line)
    start(a.port, lambda user: [accounts[user]] if user in accounts else [], lambda user, **ev: None, lines.get)
    print('SIP peer on udp 127.0.0.1:%d, port map on udp 127.0.0.1:%d' % (a.port, PORTMAP_PORT), flush=True)
    threading.Event().wait()
