#!/usr/bin/env python3
"""Stand-in for the app's backend API (the `.../app-api/APIRequest` server of hosts.md, section 1).

Loopback only, state in memory, every answer computed from the requests received so far.
Wire format as com.belmevia.sdk.sip.C2CallConnection sends it: HTTP POST to
`<url>;jsessionid=<sid>`, form body `command=CMD_...&sessionkey=<urlenc(sid)>&...`, answered in
the XML read by APIResponse, CreditResponse, SCDidInfo, SCDidPricingTable, SCProfile and
com.belmevia.sdk.xml.*. It also starts the SIP peer of stubs/sip/sip_peer.py, which uses the
sessions of this server as SIP passwords and writes calls and messages into the histories, and the
S3 stand-in of stubs/s3/s3.py, whose session credentials each login answer carries (AWSToken).

Start: python3 stubs/backend/backend.py [--port 18080] [--sip-port 15060] [--s3-port 18070]
       [--unlock-code CODE] [--voucher CODE=AMOUNT ...]
App setting: R.string.sc_c2call_url = http://127.0.0.1:18080/app-api/APIRequest
"""
import argparse, hashlib, http.server, os, re, secrets, sys, threading, time
import urllib.parse, xml.etree.ElementTree as ET

sys.dont_write_bytecode = True  # keeps stubs/sip free of __pycache__
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'sip'))
import sip_peer
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 's3'))
import s3

DEFAULT_SALT = '<DEFAULT_CREDENTIAL_SALT>'  # HashUtil.md5CredentialsDefault without an app secret
USES = ['USE_VOIPCALL', 'USE_VIDEOCALL', 'USE_INSTANTMESSAGE', 'USE_RICHMESSAGE', 'USE_SMS',
        'USE_PSTN', 'USE_DID', 'USE_CALLMELINK', 'USE_INAPP_PURCHASE']
# Number tariffs this server sells: country -> (country code, area codes); plan -> prices in cent.
COUNTRIES = {'Germany': ('49', [30, 40, 89]), 'United Kingdom': ('44', [20, 161]),
             'United States': ('1', [212, 415])}
PLANS = {'SWY_FREE_6M': dict(PriceOrder=0, PriceRenewal=0, FreePeriod=6, OrderPeriod=6, RenewalPeriod=6),
         'SWY_1M': dict(PriceOrder=499, PriceRenewal=499, FreePeriod=0, OrderPeriod=1, RenewalPeriod=1),
         'SWY_12M': dict(PriceOrder=4999, PriceRenewal=4999, FreePeriod=0, OrderPeriod=12, RenewalPeriod=12)}
OPEN = {'CMD_USERREGISTRATION', 'CMD_USERSESSION', 'CMD_SESSIONINFO', 'CMD_EXISTINGUSER',
        'CMD_SENDFORGOTPASSWORD', 'CMD_AFFILIATE_INFO', 'CMD_GETTSTAMP', 'CMD_CHECKANDROIDDEVICE'}

lock = threading.RLock()
users = {}        # user id -> dict(email, password, profile element, credits, dids, history, ...)
sessions = {}     # session key -> user id
affiliates = {}   # affiliate id -> dict(appid, secret), as the client's requests name them
reserved = {}     # reserved number -> (user id, country, area)
pins = {}         # (user id, number) -> PIN sent
args = None


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def now_ms():
    return int(time.time() * 1000)


def iso(t):
    return time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(t))


def xml(el):
    return ET.tostring(el, encoding='unicode')


def api(status, comment=None, sid=None, infos=(), proxies=()):
    r = ET.Element('APIResponse')
    ET.SubElement(r, 'StatusCode').text = str(status)
    if sid:
        ET.SubElement(r, 'SessionId').text = sid
    if comment:
        ET.SubElement(r, 'Comment').text = comment
    for k, v in infos:
        i = ET.SubElement(r, 'Info')
        ET.SubElement(i, 'name').text = k
        ET.SubElement(i, 'value').text = str(v)
    for p in proxies:
        ET.SubElement(r, 'Proxy').text = p
    return xml(r)


def by_email(email):
    return next((u for u in users.values() if u['email'] == (email or '').lower()), None)


def login_answer(sid):
    return api(0, sid=sid, proxies=['127.0.0.1:%d' % args.sip_port], infos=[('Userid', sessions[sid]), ('AWSToken', s3.aws_token(sid))])


def profile(u):
    """C2CallUser XML: the profile the client last sent, with the fields this server owns."""
    p = ET.fromstring(xml(u['profile']))
    for e in [e for e in p if e.tag in ('Userid', 'EMail', 'confirmed', 'DidNumber', 'DidNumberExt')]:
        p.remove(e)
    p.set('DBTStamp', str(u['modified']))
    for tag, text in (('Userid', u['id']), ('EMail', u['email']), ('confirmed', 'true')):
        ET.SubElement(p, tag).text = text
    for d in sorted(u['dids'].values(), key=lambda d: d['didnum']):  # DidNumber (line 0), and every line in the DidNumberExt list
        if d['didnum'] == 0:
            ET.SubElement(p, 'DidNumber').text = d['number']
        ET.SubElement(p, 'DidNumberExt', didNum=str(d['didnum']), Country=d['country'],
                      Area=str(d['area']), landline='true', sms='true').text = d['number']
    return xml(p)


def history(u, calls, p):
    since = now_ms() - int(p.get('maxDays', '30')) * 86400000
    h = ET.Element('C2CallHistory')
    for ev in u['history']:
        if ev['EventType'].startswith('Call') == calls and ev['Timevalue'] >= since:
            e = ET.SubElement(h, 'C2CallEvent')
            for k, v in ev.items():
                ET.SubElement(e, k).text = str(v).lower() if isinstance(v, bool) else str(v)
    return xml(h)


def tariffs():
    t = ET.Element('DidPricingTable')
    for name, (cc, areas) in COUNTRIES.items():
        c = ET.SubElement(t, 'Country', Name=name, CountryCode=cc)
        pr = ET.SubElement(c, 'Provider', Name='loopback')
        for plan, v in PLANS.items():
            ET.SubElement(pr, 'PriceModel', Name=plan, Currency='EUR', IntervalUnitFree='MONTH',
                          IntervalUnitOrder='MONTH', IntervalUnitRenewal='MONTH',
                          **{k: str(x) for k, x in v.items()})
        for a in areas:
            ET.SubElement(pr, 'AreaCode').text = str(a)
    return xml(t)


def did_info(u, d):
    pm = ET.Element('PriceModel', Name=d['plan'], Currency='EUR', IntervalUnitFree='MONTH',
                    IntervalUnitOrder='MONTH', IntervalUnitRenewal='MONTH',
                    **{k: str(x) for k, x in PLANS[d['plan']].items()})
    cc = COUNTRIES[d['country']][0]
    return xml(ET.Element('Customer', C2UserID=u['id'], DID_ID=d['id'], OrderReference=d['id'],
                          DID_E164=d['number'], DID=d['number'][1 + len(cc):], Country=d['country'],
                          CountryCode=cc, AreaCode=str(d['area']), PriceModel=xml(pm), Provider='loopback',
                          DIDActivationDate=iso(d['start']), DIDExpiryDate=iso(d['expiry']),
                          DIDFreeTrialExpiryDate=iso(d['expiry']) if PLANS[d['plan']]['FreePeriod'] else '',
                          Didnum=str(d['didnum']), DIDSubscriptionStatus='active' if d['expiry'] > time.time() else 'expired',
                          SIPUri='sip:%s@127.0.0.1:%d' % (d['number'], args.sip_port)))


def refusal(p):
    """No payment provider answers on loopback, so no receipt can be verified: every payment fails."""
    return 'receipt %s could not be verified' % p['receipt'] if p.get('receipt') else 'a receipt is needed'


def register(p):
    try:
        reg = ET.fromstring(p.get('xmlobject', ''))
    except ET.ParseError:
        return api(4, 'registration data unreadable')
    f = {e.tag: (e.text or '').strip() for e in reg}
    email = f.get('EMail', '').lower()
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email) or not f.get('Password'):
        return api(4, 'invalid e-mail address or password')
    if by_email(email):
        return api(3, 'e-mail address already registered')
    if (args.unlock_code or f.get('UnlockCode')) and f.get('UnlockCode') != args.unlock_code:
        return api(58, 'registration needs a valid unlock code')
    uid = secrets.token_hex(10).upper()
    prof = ET.Element('C2CallUser')
    for tag, key in (('Firstname', 'Firstname'), ('Name', 'Lastname'), ('Country', 'Country'), ('OwnNumber', 'OwnNumber')):
        if f.get(key):
            ET.SubElement(prof, tag).text = f[key]
    users[uid] = dict(id=uid, email=email, password=f['Password'], profile=prof, modified=now_ms(),
                      credits=0, dids={}, history=[], trial=False, removed=set(), contacts=[], push=set())
    return api(0, infos=[('Userid', uid)])


def login(p, secret):
    u = by_email(p.get('email'))
    if p.get('authkey') is None or u is None or p['authkey'].lower() not in [
            md5(('%s:%s:%s' % (p['email'], u['password'], s)).lower()) for s in (secret, DEFAULT_SALT) if s]:
        return api(2, 'wrong e-mail address or password')
    sid = secrets.token_hex(16)
    sessions[sid] = u['id']
    return login_answer(sid)


def command(cmd, p, sid):
    """Returns (HTTP status, body) for one request; u is the session's user."""
    u = users.get(sessions.get(sid))
    aff = affiliates.get(p.get('affiliateid'), {})
    if cmd not in OPEN and u is None:
        return 403, api(2, 'no valid session')
    if cmd == 'CMD_USERREGISTRATION':
        return 200, register(p)
    if cmd == 'CMD_USERSESSION':
        return 200, login(p, aff.get('secret'))
    if cmd == 'CMD_SESSIONINFO':
        return 200, login_answer(sid) if u else api(2, 'session expired')
    if cmd == 'CMD_EXISTINGUSER':
        if 'phone' in p:
            o = next((o for o in users.values() if o['profile'].findtext('OwnNumber') == p['phone']), None)
            return 200, o['email'] if o else 'false'
        return 200, 'true' if by_email(p.get('email')) else 'false'
    if cmd == 'CMD_SENDFORGOTPASSWORD':
        return 200, 'true' if by_email(p.get('email')) else 'false'
    if cmd == 'CMD_AFFILIATE_INFO':
        a = ET.Element('C2CallAffiliate', AffiliateId=p.get('affiliateid', ''), AccountType='AT_PRO')
        app = ET.SubElement(a, 'AffiliateApp', AppTitle=aff.get('appid', ''), AppPlatform='Android', AppMode='live')
        ET.SubElement(app, 'AppIdentifier').text = aff.get('appid', '')
        for use in USES:
            ET.SubElement(app, 'AppUse').text = use
        return 200, xml(a)
    if cmd == 'CMD_GETTSTAMP':
        return 200, api(0, infos=[('tstamp', now_ms())])
    if cmd == 'CMD_CHECKANDROIDDEVICE':
        return 200, xml(ET.Element('DeviceSupport', Device=p.get('devicename', ''), Video='false'))
    if cmd == 'CMD_RENEWSESSION':
        return 200, api(0)
    if cmd in ('CMD_GETUSER', 'CMD_GETUSERINFO'):
        o = u if cmd == 'CMD_GETUSER' else users.get(p.get('userid')) or by_email(p.get('email'))
        return (200, profile(o)) if o else (404, api(1, 'unknown user'))
    if cmd == 'CMD_UPDATEUSERPROFILE':
        try:
            u['profile'] = ET.fromstring(p.get('userxml', ''))
        except ET.ParseError:
            return 400, api(4, 'profile unreadable')
        u['modified'] = now_ms()
        return 200, api(0)
    if cmd == 'CMD_CHANGEPASSWORD':
        u['password'] = p.get('password') or u['password']
        return 200, api(0 if p.get('password') else 4)
    if cmd == 'CMD_GETFRIENDS':
        ul = ET.Element('UserList')
        for fid in sorted({e['Contact'] for e in u['history']} - u['removed']):
            f = users.get(fid)
            if f:
                e = ET.SubElement(ul, 'User')
                for tag, text in (('Userid', fid), ('EMail', f['email']), ('Firstname', f['profile'].findtext('Firstname')),
                                  ('Name', f['profile'].findtext('Name')), ('OnlineStatus', int(fid in sip_peer.bindings))):
                    if text is not None:
                        ET.SubElement(e, tag).text = str(text)
        return 200, xml(ul)
    if cmd == 'CMD_REMOVEFRIEND':
        u['removed'].add(p.get('friendid'))
        return 200, api(0)
    if cmd == 'CMD_GETCONTACTS':
        return 200, '<ContactList>%s</ContactList>' % ''.join(u['contacts'])
    if cmd in ('CMD_WRITECONTACT', 'CMD_REMOVECONTACT'):
        c = p.get('contact', '')
        u['contacts'] = [x for x in u['contacts'] if x != c] + ([c] if cmd == 'CMD_WRITECONTACT' else [])
        return 200, api(0)
    if cmd in ('CMD_GETMSGHISTORY', 'CMD_GETC2HISTORY'):
        return 200, history(u, cmd == 'CMD_GETC2HISTORY', p)
    if cmd in ('CMD_REMOVECALLHISTORY', 'CMD_REMOVEMSGHISTORY', 'CMD_REMOVECHATHISTORY'):
        ids = {v for k, v in p.items() if re.fullmatch(r'(callid|msgid)\d+', k)}
        gone = lambda e: e['EventId'] in ids or (cmd == 'CMD_REMOVECHATHISTORY' and e['Contact'] == p.get('friendid')
                                                 and e['EventType'].startswith('Message'))
        for o in [u] + ([users[p['remoteUser']]] if p.get('remoteUser') in users else []):
            o['history'] = [e for e in o['history'] if not gone(e)]
        return 200, api(0)
    if cmd == 'CMD_NUMBER_VERIFY':
        number = p.get('phoneNumber', '')
        if not re.fullmatch(r'\+[1-9]\d{6,14}', number):
            return 200, api(4, 'invalid phone number')
        pin = '%04d' % secrets.randbelow(10000)
        pins[(u['id'], number)] = pin
        print('PIN %s to %s: %s' % ('call' if p.get('forcePinCall') == 'true' else 'SMS', number,
                                    p.get('pinMessage', '%PIN').replace('%PIN', pin)), flush=True)
        return 200, api(0)
    if cmd == 'CMD_GETCREDITS':
        return 200, xml(ET.Element('Credit', Credits=str(u['credits']), Currency='EUR', VAT='false'))
    if cmd == 'CMD_ADD_CREDIT':
        return 402, api(7, refusal(p))
    if cmd == 'CMD_REDEEMVOUCHER':
        value = args.vouchers.pop(p.get('voucher', '').strip(), None)
        if value is None:
            return 200, api(1, 'unknown or used voucher')
        u['credits'] += value * 10000
        return 200, api(0, infos=[('Credits', u['credits'])])
    if cmd == 'CMD_DID_GET_TARIFINFO':
        return 200, tariffs()
    if cmd == 'CMD_DID_RESERVE_NUMBER':
        country = next((n for n, (cc, areas) in COUNTRIES.items()
                        if cc == p.get('countryCode', '').lstrip('+') and p.get('areaCode', '').isdigit()
                        and int(p['areaCode']) in areas), None)
        if country is None:
            return 200, api(1, 'no numbers for this country and area')
        number = '+%s%s%07d' % (COUNTRIES[country][0], p['areaCode'], secrets.randbelow(10 ** 7))
        reserved[number] = (u['id'], country, int(p['areaCode']))
        return 200, api(0, infos=[('Number', number)])
    if cmd == 'CMD_DID_ORDER_RESERVED_NUMBER':
        r, plan = reserved.get(p.get('reserveddid')), PLANS.get(p.get('pricemodel'))
        if r is None or r[0] != u['id'] or plan is None:
            return 200, api(1, 'number not reserved for this user or unknown plan')
        if plan['PriceOrder']:
            return 200, api(7, refusal(p))
        if not plan['PriceOrder'] and u['trial']:
            return 200, api(8, 'the free plan was already used')
        if len(u['dids']) >= 6:
            return 200, api(9, 'no free line')
        u['trial'] |= not plan['PriceOrder']
        didnum = next(n for n in range(7) if n not in u['dids'])
        del reserved[p['reserveddid']]
        u['dids'][didnum] = dict(didnum=didnum, number=p['reserveddid'], country=r[1], area=r[2], plan=p['pricemodel'],
                                 id=secrets.token_hex(6), start=time.time(),
                                 expiry=time.time() + 30.5 * 86400 * (plan['FreePeriod'] or plan['OrderPeriod']))
        u['modified'] = now_ms()
        return 200, api(0)
    if cmd in ('CMD_DID_EXTEND_NUMBER', 'CMD_DID_GET_INFO', 'CMD_DID_CANCEL_NUMBER'):
        d = u['dids'].get(int(p['didnum'])) if p.get('didnum', '').isdigit() else None
        if d is None:
            return (404 if cmd == 'CMD_DID_GET_INFO' else 200), api(1, 'no such line')
        if cmd == 'CMD_DID_GET_INFO':
            return 200, did_info(u, d)
        if cmd == 'CMD_DID_CANCEL_NUMBER':
            del u['dids'][d['didnum']]
            u['modified'] = now_ms()
            return 200, api(0)
        return 200, api(7, refusal(p))  # renewals are paid: same check as orders
    if cmd in ('CMD_REGISTER_APS', 'CMD_UNREGISTER_APS'):
        (u['push'].add if cmd == 'CMD_REGISTER_APS' else u['push'].discard)(p.get('deviceToken'))
        return 200, api(0)
    return 404, api(-1, 'command not served by this stand-in: %s' % cmd)


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        path, _, sid = self.path.partition(';jsessionid=')
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        p = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        # The client URL-encodes sessionkey and the affiliate values twice.
        for k in ('sessionkey', 'affiliateid', 'appid', 'secret'):
            if k in p:
                p[k] = urllib.parse.unquote(p[k])
        sid = p.get('sessionkey') or (None if sid in ('', 'null') else sid)
        with lock:
            if p.get('affiliateid'):
                affiliates[p['affiliateid']] = dict(appid=p.get('appid', ''), secret=p.get('secret'))
            code, out = (404, 'not found') if path != args.path else command(p.get('command', ''), p, sid)
        data = out.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        if code == 200 and sid in sessions:
            self.send_header('Set-Cookie', 'JSESSIONID=%s; Path=/' % sid)
        self.end_headers()
        self.wfile.write(data)


def record(user, **ev):
    """Called by the SIP peer for each call and message it sees."""
    with lock:
        if user in users:
            users[user]['history'] = [e for e in users[user]['history'] if e['EventId'] != ev['EventId']] + [ev]


def sip_passwords(user):
    with lock:
        return [s for s, uid in sessions.items() if uid == user]


def main():
    global args
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--port', type=int, default=18080)
    ap.add_argument('--path', default='/app-api/APIRequest')
    ap.add_argument('--sip-port', type=int, default=15060)
    ap.add_argument('--s3-port', type=int, default=18070)
    ap.add_argument('--unlock-code', default=None, help='registration then needs this UnlockCode')
    ap.add_argument('--voucher', action='append', default=[], help='CODE=AMOUNT (whole currency units), once each')
    args = ap.parse_args()
    args.vouchers = {c: int(v) for c, v in (x.split('=', 1) for x in args.voucher)}
    sip_peer.start(args.sip_port, sip_passwords, record)
    s3.start(args.s3_port)
    server = http.server.ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('backend on http://127.0.0.1:%d%s, SIP on udp 127.0.0.1:%d' % (args.port, args.path, args.sip_port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
