#!/usr/bin/env python3
"""A second user of the backend stand-in on the command line: calls and messages the app's user over the SIP peer.

Not app code: a small user agent for runs on loopback. It signs the user in at the backend stand-in
(stubs/backend/backend.py; registered first, and given a free line, when the backend does not know
them yet), registers at the SIP peer with the session key as digest password, then does the actions
in order. Calls and messages it sends name its line as the From display name, as the app reads a
line's number; the SIP peer delivers them to the user whose line the target number is.

  python3 stubs/sip/sip_user.py --email bob@mail.example --password Secret1 [--backend URL] [--sip 127.0.0.1:15060]
          [--voucher CODE] [--talk 5] [--answer-after 2] [--refuse] [--wait 90]
          [call NUMBER] [message NUMBER TEXT] [listen SECONDS] ...

  call NUMBER       rings NUMBER (retried while its user is not registered), talks --talk seconds once
                    answered (RTP echoed), then hangs up; a refusal or a cancel ends it at once
  message NUMBER T  sends the text T (retried while its user is not registered)
  listen SECONDS    for that long: answers calls after --answer-after seconds (or refuses them with
                    --refuse), hangs up after --talk seconds, acknowledges and prints messages
With no action it only prints the user's id and line (a way to give the app's user a line too).
"""
import argparse, hashlib, os, re, secrets, socket, sys, threading, time, urllib.parse, urllib.request
import xml.etree.ElementTree as ET

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'backend'))
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from sip_peer import answer_sdp, build, get, parse, user_of
from backend import DEFAULT_SALT

a = None
sock = rtp = None
me = dict(id='', line='', tag=secrets.token_hex(4))
seq = [0]


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def api(command, **params):
    body = urllib.parse.urlencode(dict(command=command, sessionkey=me.get('sid', ''), **params)).encode()
    with urllib.request.urlopen(urllib.request.Request(a.backend, body), timeout=10) as r:
        return r.read().decode()


def status(xml):
    return int(ET.fromstring(xml).findtext('StatusCode', '-1'))


def sign_in():
    """Logs in (registering first if unknown), and orders the free plan's line when the user has none."""
    login = lambda: api('CMD_USERSESSION', email=a.email, clientType='Android',
                        authkey=md5(('%s:%s:%s' % (a.email, a.password, DEFAULT_SALT)).lower()))
    r = login()
    if status(r) == 2:
        reg = '<CMDRegister><EMail>%s</EMail><Password>%s</Password><Firstname>%s</Firstname></CMDRegister>' % (
            a.email, a.password, a.email.split('@')[0].title())
        if status(api('CMD_USERREGISTRATION', xmlobject=reg)) != 0:
            sys.exit('registration of %s refused' % a.email)
        r = login()
    if status(r) != 0:
        sys.exit('login of %s refused' % a.email)
    me['sid'] = ET.fromstring(r).findtext('SessionId')
    prof = ET.fromstring(api('CMD_GETUSER'))
    me['id'], me['line'] = prof.findtext('Userid'), prof.findtext('DidNumber') or ''
    if not me['line']:
        reserved = ET.fromstring(api('CMD_DID_RESERVE_NUMBER', countryCode='49', areaCode='30'))
        number = next((i.findtext('value') for i in reserved.iter('Info') if i.findtext('name') == 'Number'), None)
        if number and status(api('CMD_DID_ORDER_RESERVED_NUMBER', reserveddid=number, pricemodel='SWY_FREE_6M')) == 0:
            me['line'] = number
    if a.voucher and status(api('CMD_REDEEMVOUCHER', voucher=a.voucher, promotion='Android')) != 0:
        print('voucher %s refused' % a.voucher, flush=True)
    print('user %s: id %s, line %s' % (a.email, me['id'], me['line'] or '(none)'), flush=True)


def uri(user):
    return 'sip:%s@%s:%d' % (urllib.parse.quote(user), a.host, a.port)


def send(method, ruri, to, callid, extra=(), body='', cseq=None, from_tag=None, branch=None):
    seq[0] += 1
    headers = [('Via', 'SIP/2.0/UDP 127.0.0.1:%d;rport;branch=%s' % (sock.getsockname()[1], branch or 'z9hG4bK' + secrets.token_hex(6))),
               ('Max-Forwards', '70'), ('From', '"%s" <%s>;tag=%s' % (me['line'], uri(me['id']), from_tag or me['tag'])),
               ('To', to), ('Call-ID', callid), ('CSeq', '%d %s' % (cseq or seq[0], method)),
               ('Contact', '<sip:%s@127.0.0.1:%d>' % (urllib.parse.quote(me['id']), sock.getsockname()[1]))] + list(extra)
    sock.sendto(build('%s %s SIP/2.0' % (method, ruri), headers, body), (a.host, a.port))
    return headers


def respond(headers, code, reason, extra=(), body='', tag=None):
    tag = tag or md5(get(headers, 'Call-ID'))[:8]  # a response names its side of the dialog (JAIN-SIP drops one without)
    keep = [(k, v + (';tag=' + tag if k.lower() == 'to' and ';tag=' not in v else ''))
            for k, v in headers if k.lower() in ('via', 'from', 'to', 'call-id', 'cseq')]
    sock.sendto(build('SIP/2.0 %d %s' % (code, reason), keep + list(extra), body), (a.host, a.port))


def receive(until):
    """The next SIP message before the time `until`, or None."""
    while time.time() < until:
        sock.settimeout(max(0.05, until - time.time()))
        try:
            data, _ = sock.recvfrom(65535)
        except socket.timeout:
            return None
        return parse(data)
    return None


def register():
    callid = secrets.token_hex(8)
    auth = []
    for _ in range(2):
        send('REGISTER', 'sip:%s:%d' % (a.host, a.port), '<%s>' % uri(me['id']), callid, auth + [('Expires', '600')])
        first, headers, _ = receive(time.time() + 5) or ('', [], '')
        if first.startswith('SIP/2.0 200'):
            return
        f = dict(re.findall(r'(\w+)="?([^",]*)"?', get(headers, 'WWW-Authenticate')))
        cnonce, ruri = secrets.token_hex(4), 'sip:%s:%d' % (a.host, a.port)
        ha1, ha2 = md5('%s:%s:%s' % (me['id'], f.get('realm'), me['sid'])), md5('REGISTER:' + ruri)
        auth = [('Authorization', 'Digest username="%s", realm="%s", nonce="%s", uri="%s", response="%s", algorithm=MD5, '
                 'qop=auth, nc=00000001, cnonce="%s"' % (me['id'], f.get('realm'), f.get('nonce'), ruri,
                                                        md5(':'.join([ha1, f.get('nonce', ''), '00000001', cnonce, 'auth', ha2])), cnonce))]
    sys.exit('SIP registration of %s refused' % me['id'])


def echo():
    while True:
        data, peer = rtp.recvfrom(2048)
        rtp.sendto(data, peer)


def offer():
    return ('v=0\r\no=user 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n'
            'm=audio %d RTP/AVP 0 8\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\na=sendrecv\r\n' % rtp.getsockname()[1])


def request_to(number, what, make, ok):
    """Sends a request to a number, again every 5 s while the SIP peer finds no registered user for it
    (404, 480); ok() takes every other message until it returns True."""
    end = time.time() + a.wait
    while True:
        callid = make()
        while True:
            msg = receive(end)
            if msg is None:
                print('%s to %s: no answer' % (what, number), flush=True)
                return False
            if re.match(r'SIP/2.0 (404|480) ', msg[0]) and get(msg[1], 'Call-ID') == callid:
                print('%s to %s: %s, again in 5 s' % (what, number, msg[0][8:]), flush=True)
                time.sleep(5)
                break
            if ok(*msg):
                return True


def message(number, text):
    callid = secrets.token_hex(8)
    def ok(first, headers, body):
        if first.startswith('SIP/2.0 2') and get(headers, 'Call-ID') == callid:
            print('message to %s delivered: %s' % (number, text), flush=True)
            return True
        return handle(first, headers, body) and False
    request_to(number, 'message', lambda: send('MESSAGE', uri(number), '<%s>' % uri(number), callid,
                                               [('Content-Type', 'text/plain; charset=UTF-8')], text)[4][1], ok)


def call(number):
    callid, branch, state = secrets.token_hex(8), 'z9hG4bK' + secrets.token_hex(6), {}
    def ok(first, headers, body):
        if not first.startswith('SIP/2.0') or get(headers, 'Call-ID') != callid:
            return handle(first, headers, body) and False
        code = int(first.split()[1])
        if code < 200:
            print('call to %s: %d %s' % (number, code, ' '.join(first.split()[2:])), flush=True)
            return False
        to, cseq = get(headers, 'To'), int(get(headers, 'CSeq').split()[0])
        target = re.search(r'<([^>]*)>', get(headers, 'Contact') or '<%s>' % uri(number)).group(1)
        send('ACK', target if code < 300 else uri(number), to, callid, cseq=cseq, branch=None if code < 300 else branch)
        print('call to %s: %d %s' % (number, code, ' '.join(first.split()[2:])), flush=True)
        state.update(to=to, target=target, answered=code < 300)
        return True
    if request_to(number, 'call', lambda: send('INVITE', uri(number), '<%s>' % uri(number), callid,
                                               [('Content-Type', 'application/sdp')], offer(), cseq=1, branch=branch)[4][1], ok) \
            and state['answered']:
        hang_up(state['target'], state['to'], callid, a.talk)


def wait_for(method, callid, until):
    """Handles what arrives until the time `until`; once a `method` request of the call comes, acknowledges it and
    returns True (False when none came)."""
    while True:
        msg = receive(until)
        if msg is None:
            return False
        if msg[0].startswith(method) and get(msg[1], 'Call-ID') == callid:
            respond(msg[1], 200, 'OK')
            return True
        handle(*msg)


def hang_up(target, to, callid, after, from_tag=None):
    """Talks `after` seconds unless the other side hangs up first, then sends BYE."""
    if wait_for('BYE', callid, time.time() + after):
        print('call %s: the other side hung up' % callid, flush=True)
        return
    send('BYE', target, to, callid, from_tag=from_tag)
    print('call %s: hung up' % callid, flush=True)


def handle(first, headers, body):
    """A request the user gets: messages are printed and acknowledged, calls answered (or refused)."""
    method = first.split()[0]
    if method == 'MESSAGE':
        respond(headers, 200, 'OK')
        if get(headers, 'X-Messageid'):
            print('read report from %s for %s' % (user_of(get(headers, 'From')), get(headers, 'X-Messageid')), flush=True)
        else:
            print('message from %s (%s) to %s: %s' % (user_of(get(headers, 'From')), get(headers, 'X-CallerId').split(';')[0],
                                                     get(headers, 'To'), body), flush=True)
    elif method == 'INVITE':
        tag, callid = secrets.token_hex(4), get(headers, 'Call-ID')
        print('call from %s (%s)' % (user_of(get(headers, 'From')), get(headers, 'X-CallerId').split(';')[0]), flush=True)
        respond(headers, 180, 'Ringing', tag=tag)
        if wait_for('CANCEL', callid, time.time() + a.answer_after):
            respond(headers, 487, 'Request Terminated', tag=tag)
            print('call %s: cancelled by the caller' % callid, flush=True)
            return True
        if a.refuse:
            respond(headers, 486, 'Busy Here', tag=tag)
            print('call %s: refused' % callid, flush=True)
            return True
        contact = [('Contact', '<sip:%s@127.0.0.1:%d>' % (urllib.parse.quote(me['id']), sock.getsockname()[1])),
                   ('Content-Type', 'application/sdp')]
        respond(headers, 200, 'OK', contact, answer_sdp(body, rtp.getsockname()[1]) or offer(), tag=tag)
        print('call %s: answered' % callid, flush=True)
        caller = re.search(r'<([^>]*)>', get(headers, 'Contact')).group(1)
        hang_up(caller, get(headers, 'From'), callid, a.talk, from_tag=tag)
    elif method == 'BYE':
        respond(headers, 200, 'OK')
        print('call %s: the other side hung up' % get(headers, 'Call-ID'), flush=True)
    elif method not in ('ACK', 'SIP/2.0'):
        respond(headers, 200, 'OK')
    return True


def main():
    global a
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0], formatter_class=argparse.RawDescriptionHelpFormatter,
                                 epilog=__doc__.split('\n\n', 2)[2])
    ap.add_argument('--backend', default='http://127.0.0.1:18080/app-api/APIRequest')
    ap.add_argument('--sip', default='127.0.0.1:15060', help='the SIP peer, HOST:PORT')
    ap.add_argument('--email', required=True)
    ap.add_argument('--password', required=True)
    ap.add_argument('--voucher', help='redeems this voucher of the backend stand-in (--voucher CODE=AMOUNT there) as credit')
    ap.add_argument('--talk', type=float, default=5, help='seconds a call lasts once answered')
    ap.add_argument('--answer-after', type=float, default=2, help='seconds an incoming call rings before it is answered')
    ap.add_argument('--refuse', action='store_true', help='refuse incoming calls instead of answering them')
    ap.add_argument('--wait', type=float, default=90, help='seconds to keep trying while the target is not registered')
    ap.add_argument('actions', nargs='*')
    a = ap.parse_args()
    a.host, a.port = a.sip.rsplit(':', 1)[0], int(a.sip.rsplit(':', 1)[1])
    sign_in()
    if not a.actions:
        return
    connect()
    run(list(a.actions))


def connect():
    """Binds the SIP and RTP sockets on loopback, starts the RTP echo and registers at the SIP peer."""
    global sock, rtp
    sock, rtp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM), socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind(('127.0.0.1', 0))
    rtp.bind(('127.0.0.1', 0))
    threading.Thread(target=echo, daemon=True).start()
    register()
    print('registered at the SIP peer %s' % a.sip, flush=True)


def run(acts, more=lambda act, acts: False):
    """Runs the actions in order: call, message, listen (what arrives goes to handle), and those that more takes."""
    while acts:
        act = acts.pop(0)
        if more(act, acts):
            continue
        if act == 'call':
            call(acts.pop(0))
        elif act == 'message':
            message(acts.pop(0), acts.pop(0))
        elif act == 'listen':
            end = time.time() + float(acts.pop(0))
            while True:
                msg = receive(end)
                if msg is None:
                    break
                handle(*msg)
        else:
            sys.exit('unknown action: %s' % act)


if __name__ == '__main__':
    main()
