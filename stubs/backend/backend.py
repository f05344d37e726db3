#!/usr/bin/env python3
"""Stand-in for the app's backend API (the `.../app-api/APIRequest` server of README.md, "Servers on loopback (stubs/)").

Loopback only, state in memory, every answer computed from the requests received so far.
Wire format as com.belmevia.sdk.sip.C2CallConnection sends it: HTTP POST to
`<url>;jsessionid=<sid>`, form body `command=CMD_...&sessionkey=<urlenc(sid)>&...`, answered in
the XML read by APIResponse, CreditResponse, SCDidInfo, SCDidPricingTable, SCProfile and
com.belmevia.sdk.xml.*. It also starts the SIP peer of stubs/sip/sip_peer.py, which uses the
sessions of this server as SIP passwords and writes calls and messages into the histories, and the
S3 stand-in of stubs/s3/s3.py, whose session credentials each login answer carries (AWSToken) and
whose objects the rich-message links it gives point at (presigned GET URLs).

Start: python3 stubs/backend/backend.py [--port 18080] [--sip-port 15060] [--s3-port 18070]
       [--unlock-code CODE] [--voucher CODE=AMOUNT ...] [--known-user EMAIL=NUMBER ...]
       [--points CODE=POINTS ...] [--product ID=NAME:PRICE:CATEGORY ...] [--line-purpose PURPOSE ...]
App setting: R.string.sc_c2call_url = http://127.0.0.1:18080/app-api/APIRequest
"""
import argparse, base64, hashlib, json, http.server, os, re, secrets, sys, threading, time
import urllib.parse, xml.etree.ElementTree as ET

sys.dont_write_bytecode = True  # keeps stubs/sip free of __pycache__
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'sip'))
import sip_peer
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 's3'))
import s3

DEFAULT_SALT = '<DEFAULT_CREDENTIAL_SALT>'  # HashUtil.md5CredentialsDefault without an app secret
USES = ['USE_VOIPCALL', 'USE_VIDEOCALL', 'USE_INSTANTMESSAGE', 'USE_RICHMESSAGE', 'USE_SMS',
        'USE_PSTN', 'USE_DID', 'USE_CALLMELINK', 'USE_INAPP_PURCHASE', 'USE_GROUPSERVICES']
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
        c = ET.SubElement(t, 'Country', Name=name, CountryCode='+' + cc)  # "+49", as SCDidPricingTable.Country keeps it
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


def claims(token):
    """The claims of an unsigned ID token (header.claims.signature, base64url), {} when unreadable."""
    try:
        part = token.split('.')[1]
        return json.loads(base64.urlsafe_b64decode(part + '=' * (-len(part) % 4)))
    except (AttributeError, IndexError, ValueError):
        return {}


# AwsBucket: the bucket of each media key type (`<type>://<object key>`).
BUCKETS = dict(s3.BUCKETS, userimage='com.belmevia.friendcaller.userimages')


def media_url(sid, key):
    """A presigned GET URL (Signature Version 4, a week) of the S3 stand-in's object for a media key, signed with the
    session's S3 credentials; None when the stand-in holds no such object."""
    kind, sep, name = key.partition('://')
    bucket, name = BUCKETS.get(kind), name.split('?')[0]
    with s3.lock:
        if not sep or (bucket, name) not in s3.objects or sid not in s3.issued:
            return None
        access, secret, token = s3.issued[sid]
    stamp, host, path = time.strftime('%Y%m%dT%H%M%SZ', time.gmtime()), '127.0.0.1:%d' % args.s3_port, '/%s/%s' % (bucket, urllib.parse.quote(name))
    scope = stamp[:8] + '/us-east-1/s3/aws4_request'
    query = '&'.join('%s=%s' % (k, urllib.parse.quote(v, safe='-_.~')) for k, v in sorted(dict(
        [('X-Amz-Algorithm', 'AWS4-HMAC-SHA256'), ('X-Amz-Credential', access + '/' + scope), ('X-Amz-Date', stamp),
         ('X-Amz-Expires', '604800'), ('X-Amz-Security-Token', token), ('X-Amz-SignedHeaders', 'host')]).items()))
    canonical = '\n'.join(['GET', path, query, 'host:%s\n' % host, 'host', 'UNSIGNED-PAYLOAD'])
    return 'http://%s%s?%s&X-Amz-Signature=%s' % (host, path, query, s3.signature(secret, stamp, scope, canonical))


def register(p):
    try:
        reg = ET.fromstring(p.get('xmlobject', ''))
    except ET.ParseError:
        return api(4, 'registration data unreadable')
    f = {e.tag: (e.text or '').strip() for e in reg}
    email = f.get('EMail', '').lower()
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email) or not f.get('Password'):
        return api(4, 'invalid e-mail address or password')
    o = by_email(email)
    if o and f.get('DigitsProvider') == 'FirebasePhone' and f.get('OwnNumber') and \
            f['OwnNumber'] == o['profile'].findtext('OwnNumber') == claims(f.get('DigitsOAuth')).get('phone_number'):
        o['password'] = f['Password']  # the user's own number, confirmed by the phone sign-in: registered on this device
        return api(0, infos=[('Userid', o['id'])])
    if o:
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


# What users share: friends, groups and broadcasts, the timeline, likes and comments, invitations, call-me links,
# call forwards and the loyalty wallet, in memory like the accounts.
friends = {}      # user id -> ids of its friends (both ways)
relations = {}    # user id -> ids of users that added it since it last confirmed (GENERATEDRELATION events)
groups = {}       # group or broadcast id -> dict(el=its XML element, owner, members, broadcast, link, meeting)
timeline = {}     # event id -> dict(ev=C2CallEvent fields, author, callee, modified)
likes = {}        # (content type, content id) -> dict(id, liked=set of user ids, disliked=set)
comments = {}     # (reference type, reference id) -> comment id
invites = []      # dict(id, by, email, comment, confirmed, tstamp)
callme = {}       # user id -> [link id, active]
forwards = {}     # user id -> number its calls go to
wallets = {}      # user id -> C2WalletTransaction fields, oldest first
seen = {}         # user id -> time of its last request (ms)
stamps = {}       # (viewer, entry id) -> (digest of the entry, time it last changed)
# Call and SMS rates this server charges: country code -> (cent per minute to a landline, to a mobile, per SMS);
# mobile ranges by country code; currencies it charges in, per euro.
RATES = {'49': (1.9, 9.9, 9.0), '44': (1.5, 8.5, 8.0), '1': (1.0, 1.0, 5.0)}
MOBILE = {'49': ('15', '16', '17'), '44': ('7',), '1': ()}
# the timeline entry type the server gives a posted message by the scheme of its rich-message key
TIMELINE_MEDIA = {'image': 'SCTLE_Picture', 'video': 'SCTLE_Video', 'audio': 'SCTLE_Audio', 'loc': 'SCTLE_Location'}
FX = {'EUR': 1.0, 'USD': 1.1, 'GBP': 0.85}
VAT = 0.19


class Params(dict):
    """Form fields, first value of each; all(name) gives every value of a repeated one."""
    def __init__(self, lists):
        super().__init__({k: v[0] for k, v in lists.items()})
        self.lists = lists

    def all(self, name):
        return self.lists.get(name, [])


def add(parent, tag, text=None, **attrs):
    e = ET.SubElement(parent, tag, {k: str(v) for k, v in attrs.items() if v is not None})
    if text is not None:
        e.text = str(text).lower() if isinstance(text, bool) else str(text)
    return e


def parsed(s):
    try:
        return ET.fromstring(s or '')
    except ET.ParseError:
        return None


def stamped(viewer, key, el):
    """DBTStamp: when this entry last changed as `viewer` sees it (the client stores only entries whose stamp moved)."""
    d, old = md5(xml(el)), stamps.get((viewer, key), ('', 0))
    if d != old[0]:
        stamps[(viewer, key)] = (d, max(now_ms(), old[1] + 1))
    el.set('DBTStamp', str(stamps[(viewer, key)][1]))
    return el


def friend_ids(u):
    return sorted(((friends.get(u['id'], set()) | {e['Contact'] for e in u['history']}) & users.keys()) - u['removed'] - {u['id']})


def befriend(u, o):
    for a, b in ((u, o), (o, u)):
        friends.setdefault(a['id'], set()).add(b['id'])
        a['removed'].discard(b['id'])
    if u['id'] not in relations.setdefault(o['id'], []):
        relations[o['id']].append(u['id'])


def by_hash(h):
    """The user whose e-mail address or number hashes (ContactHasher: MD5 of the lower-case text) to h."""
    for o in users.values():
        keys = [o['email'], o['profile'].findtext('OwnNumber')] + [d['number'] for d in o['dids'].values()]
        if h in {md5(k.lower()) for k in keys if k}:
            return o
    return None


def status_of(fid):
    """SCOnlineStatus: Forward (2) while its calls are forwarded, else Online (1) while registered at the SIP peer, else Offline."""
    return 2 if fid in forwards else 1 if fid in sip_peer.bindings else 0


def user_list(u):
    ul = ET.Element('UserList')
    for fid in friend_ids(u):
        f = users[fid]
        e = ET.Element('User')
        for tag, text in (('Userid', fid), ('EMail', f['email']), ('Firstname', f['profile'].findtext('Firstname')),
                          ('Name', f['profile'].findtext('Name')), ('OnlineStatus', status_of(fid)),
                          ('ConfirmedToUser', u['id'] in friends.get(fid, ())), ('UserType', 0)):
            if text is not None:
                add(e, tag, text)
        ul.append(stamped(u['id'], fid, e))
    for gid, g in sorted(groups.items()):
        if u['id'] in g['members'] and not g['broadcast']:
            e = ET.Element('User')
            add(e, 'Userid', gid)
            add(e, 'Firstname', g['el'].get('GroupName', ''))
            add(e, 'UserType', 2)
            gi = add(e, 'GroupInfo')
            add(gi, 'AllowUpdateByMember', True)
            add(gi, 'GroupOwner', users[g['owner']]['email'] if g['owner'] in users else g['owner'])
            ul.append(stamped(u['id'], gid, e))
    return xml(ul)


def group_from(u, s, broadcast, update):
    """Stores a FriendCallerGroup/BroadcastGroup the client sent; returns (status, id or reason)."""
    el = parsed(s)
    if el is None:
        return 4, 'group unreadable'
    gid = el.get('Groupid') or ''
    g = groups.get(gid)
    if update:
        if g is None or u['id'] not in g['members'] or g['broadcast'] != broadcast:
            return 5, 'no such group of this user'
        if broadcast and g['owner'] != u['id']:
            return 6, 'only the owner changes a broadcast'
    elif g is not None:
        return 3, 'group id already taken'
    gid = gid or secrets.token_hex(16)
    owner = g['owner'] if g else u['id']
    el.set('Groupid', gid)
    el.set('GroupOwner', owner)
    members = {(m.text or '').strip() for m in el.findall('MemberId')} & users.keys()
    if broadcast:
        el.set('StartDate', el.get('StartDate') if el.get('StartDate', '0') != '0' else str(now_ms()))
        members = g['members'] if g else set()
    groups[gid] = dict(el=el, owner=owner, members=members | {owner}, broadcast=broadcast,
                       link=g and g['link'], meeting=g and g['meeting'])
    return 0, gid


def broadcast_el(b):
    el = ET.fromstring(xml(b['el']))
    el.set('OnlineUsers', str(sum(m in sip_peer.bindings for m in b['members'])))
    return el


def may_see(u, b):
    kind = b['el'].get('GroupType', 'BCG_PUBLIC')
    return (kind == 'BCG_PUBLIC' or u['id'] in b['members']
            or (kind == 'BCG_FRIENDS' and u['id'] in friends.get(b['owner'], ())))


def like_of(kind, cid):
    return likes.setdefault((kind, cid), dict(id=len(likes) + 1, liked=set(), disliked=set()))


def timeline_xml(u, since):
    """C2CallHistory of the timeline entries of this user and its friends that changed after `since`."""
    h = ET.Element('C2CallHistory')
    mine = {u['id']} | set(friend_ids(u))
    for t in sorted(timeline.values(), key=lambda t: t['ev']['Timevalue']):
        if (t['author'] in mine or t['callee'] == u['id']) and t['modified'] > since:
            e = add(h, 'C2CallEvent')
            lk = like_of('timeline', t['ev']['EventId'])
            fields = dict(t['ev'], Like=len(lk['liked']), Dislike=len(lk['disliked']), LikeId=lk['id'],
                          CommentId=comments.get(('timeline', t['ev']['EventId'])), Deleted=t.get('deleted', False))
            for k, v in fields.items():
                if k == 'Tag':
                    for tag in v:
                        add(e, 'Tag', tag)
                elif v is not None:
                    add(e, k, v)
            for who in sorted(lk['liked']):
                add(e, 'LikedBy', who)
            for who in sorted(lk['disliked']):
                add(e, 'DislikedBy', who)
    return xml(h)


def invite(u, email, comment):
    """Invites an e-mail address; a registered user becomes a friend at once. Returns the APIResponse status."""
    email = (email or '').strip().lower()
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email):
        return 4
    o = by_email(email)
    if o is u:
        return 4
    if o:
        befriend(u, o)
        return 8
    if any(i['by'] == u['id'] and i['email'] == email for i in invites):
        return 9
    invites.append(dict(id=len(invites) + 1, by=u['id'], email=email, comment=comment or '', confirmed=False, tstamp=now_ms()))
    print('invitation mail from %s to %s: %s' % (u['email'], email, comment or ''), flush=True)
    return 0


def points(uid):
    return sum(t['Value'] for t in wallets.get(uid, []))


def book(uid, value, description, reference='', kind='points'):
    wallets.setdefault(uid, []).append(dict(tid=sum(map(len, wallets.values())) + 1, TStamp=now_ms(), Value=value,
                                            Description=description, Reference=reference, ContentType=kind, OwnerId=uid))


def price(p, sms):
    """Billing for a call minute or an SMS to p['number'], in the asked currency, with VAT when asked."""
    n = re.sub(r'[^\d+]', '', p.get('number', ''))
    cc = next((c for c in sorted(RATES, key=len, reverse=True) if n.startswith('+' + c)), None)
    if cc is None:
        return 404, api(1, 'no rate for this number')
    rest = n[1 + len(cc):]
    cent = RATES[cc][2] if sms else RATES[cc][1 if rest.startswith(MOBILE[cc]) else 0]
    cur = p.get('currency') if p.get('currency') in FX else 'EUR'
    net = cent / 100 * FX[cur]
    gross = net * (1 + VAT) if p.get('vat') == 'true' else net
    return 200, xml(ET.Element('Billing', Currency=cur, Costs='%.4f' % net, Charges='%.4f' % gross,
                               Interval='1' if sms else '60', IntervalUnit='message' if sms else 'second'))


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
        return 200, user_list(u)
    if cmd == 'CMD_REMOVEFRIEND':
        u['removed'].add(p.get('friendid'))
        friends.get(u['id'], set()).discard(p.get('friendid'))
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
    if cmd in ('CMD_DID_ORDER_RESERVED_NUMBER', 'CMD_DID_ORDER_NUMBER'):
        r, plan = reserved.get(p.get('reserveddid')), PLANS.get(p.get('pricemodel'))
        if cmd == 'CMD_DID_ORDER_NUMBER':  # a new number of the country (name or code) and area, ordered at once
            country = next((n for n, (cc, areas) in COUNTRIES.items() if p.get('country', '').lstrip('+') in (n, cc)
                            and p.get('areacode', '').isdigit() and int(p['areacode']) in areas), None)
            r = country and (u['id'], country, int(p['areacode']))
            p['reserveddid'] = country and '+%s%s%07d' % (COUNTRIES[country][0], p['areacode'], secrets.randbelow(10 ** 7))
        if r is None or r[0] != u['id'] or plan is None:
            return 200, api(1, 'number not reserved for this user or unknown plan')
        if plan['PriceOrder']:
            return 200, api(7, refusal(p))
        if not plan['PriceOrder'] and (u['trial'] or u['profile'].find("UserData[@Key='C2Company']") is not None):
            return 200, api(8, 'the free plan is once per user, and not for company accounts')  # as MainTabActivity.allowFreeTrial offers it
        if len(u['dids']) >= 6:
            return 200, api(9, 'no free line')
        u['trial'] |= not plan['PriceOrder']
        didnum = next(n for n in range(7) if n not in u['dids'])
        reserved.pop(p['reserveddid'], None)
        u['dids'][didnum] = dict(didnum=didnum, number=p['reserveddid'], country=r[1], area=r[2], plan=p['pricemodel'],
                                 id=secrets.token_hex(6), start=time.time(),
                                 expiry=time.time() + 30.5 * 86400 * (plan['FreePeriod'] or plan['OrderPeriod']))
        u['modified'] = now_ms()
        return 200, api(0)
    if cmd in ('CMD_DID_EXTEND_NUMBER', 'CMD_DID_REORDER_NUMBER', 'CMD_DID_GET_INFO', 'CMD_DID_CANCEL_NUMBER'):
        d = u['dids'].get(int(p['didnum'])) if p.get('didnum', '').isdigit() else None
        if d is None:
            return (404 if cmd == 'CMD_DID_GET_INFO' else 200), api(1, 'no such line')
        if cmd == 'CMD_DID_GET_INFO':
            return 200, did_info(u, d)
        if cmd == 'CMD_DID_CANCEL_NUMBER':
            del u['dids'][d['didnum']]
            u['modified'] = now_ms()
            return 200, api(0)
        return 200, api(7, refusal(p))  # renewals and reorders are paid: same check as orders
    if cmd in ('CMD_REGISTER_APS', 'CMD_UNREGISTER_APS'):
        (u['push'].add if cmd == 'CMD_REGISTER_APS' else u['push'].discard)(p.get('deviceToken'))
        return 200, api(0)
    if cmd == 'CMD_EXTERNAL_NUMBER_VERIFY':  # a number the phone sign-in confirmed (its token's phone_number)
        if not p.get('phoneNumber') or claims(p.get('digitsOAuth')).get('phone_number') != p['phoneNumber']:
            return 200, api(4, 'the phone sign-in did not confirm this number')
        if p.get('additionalNumber', '0') == '0':  # the user's own number; an additional one is only confirmed
            own = u['profile'].find('OwnNumber')
            (own if own is not None else ET.SubElement(u['profile'], 'OwnNumber')).text = p['phoneNumber']
            u['modified'] = now_ms()
        return 200, api(0)
    if cmd == 'CMD_GETRICHMSGURL':
        url = media_url(sid, p.get('key', ''))
        return 200, api(0, infos=[('URL', url)]) if url else api(5, 'no such media object')
    # Access and smart-dial numbers and web callbacks (ringing two phones) need a telephone network: none here.
    if cmd in ('CMD_GET_TOLLFREE_ACCESSNUMBERS', 'CMD_GET_ACCESSNUMBER_COUNTRIES'):
        return 200, api(0)
    if cmd in ('CMD_GET_SMARTDIALNUMBER', 'CMD_WEB_CALLBACK'):
        return 200, api(1, 'no telephone network on this machine')
    if cmd == 'CMD_CANCEL_WEB_CALLBACK':
        return 200, api(5, 'no such callback')
    if cmd == 'CMD_SETOFFERXML':  # no offers of its own and none taken by anyone: the offers sent come back unfiltered
        el = parsed(p.get('offerxml'))
        if el is None:
            return 200, api(4, 'offer list unreadable')
        return 200, api(0, infos=[('AdList', base64.b64encode(xml(el).encode()).decode())] if p.get('get_filtered_adlist') == 'true' else [])
    if cmd == 'CMD_LIST_ACTIVITY_REWARDS':
        return 200, xml(ET.Element('RewardList'))  # no activity is rewarded here
    seen[u['id']] = now_ms()
    return shared(cmd, p, u) or loyalty(cmd, p, u) or distribution(cmd, p, u) or (404, api(-1, 'command not served by this stand-in: %s' % cmd))


def shared(cmd, p, u):
    """Commands about what users share (friends, groups, broadcasts, timeline, invitations, links, wallet);
    returns (HTTP status, body), or None for a command not of this kind."""
    uid = u['id']
    if cmd == 'CMD_COMMITADDRESSES':
        el = parsed(p.get('addresses'))
        if el is None:
            return 200, api(4, 'address list unreadable')
        found = {o['id']: o for o in map(by_hash, [(h.text or '').strip().lower() for h in el.iter('HASH')]) if o and o is not u}
        for o in found.values():
            befriend(u, o)
        return 200, api(0, infos=[('Found', len(found))])
    if cmd == 'CMD_GETRELATIONEVENTS':
        es = ET.Element('EventSet')
        for rid in relations.get(uid, []):
            add(add(add(es, 'Event', eventType='GENERATEDRELATION'), 'Parameter', name='uid'), 'value', rid)
        return 200, xml(es)
    if cmd == 'CMD_UPDATERELATIONEVENTS':
        el = parsed(p.get('eventset'))
        if el is None or el.findtext('Userid') != uid:
            return 400, api(4, 'event set unreadable or not this user')
        relations.pop(uid, None)
        return 200, api(0)
    if cmd in ('CMD_INVITE', 'CMD_ADDINVITE_BYUSER'):
        el = parsed(p.get('xmlobject')) if cmd == 'CMD_INVITE' else None
        email, comment = (el.findtext('EMail'), el.findtext('Comment')) if el is not None else (p.get('invitedEmail'), p.get('comment'))
        status = invite(u, email, comment)
        return (200 if cmd == 'CMD_INVITE' or status != 4 else 400), api(status, 'invalid e-mail address' if status == 4 else None)
    if cmd == 'CMD_LIST_INVITES':
        il = ET.Element('InvitedList')
        for i in invites:
            if (i['by'] == uid) if p.get('invited') == 'true' else (i['email'] == u['email'] and not i['confirmed']):
                o = by_email(i['email'])
                add(il, 'InvitedItem', id=i['id'], InvitedUserid=o['id'] if o else i['email'], Confirmed=str(i['confirmed']).lower(),
                    ByUserid=i['by'], Comment=i['comment'], TStamp=i['tstamp'])
        return 200, xml(il)
    if cmd == 'CMD_INVITE_RESPONSE':
        i = next((i for i in invites if str(i['id']) == p.get('id') and u['email'] in (i['email'],) and not i['confirmed']), None)
        if i is None or p.get('response') not in ('confirm', 'revoke', 'block'):
            return 404, api(5, 'no such open invitation')
        if p['response'] == 'confirm':
            i['confirmed'] = True
            befriend(u, users[i['by']])
        else:
            invites.remove(i)
        return 200, api(0)
    if cmd in ('CMD_CREATEGROUP', 'CMD_UPDATEGROUP', 'CMD_CREATEBROADCAST', 'CMD_UPDATEBROADCAST'):
        status, out = group_from(u, p.get('bcastxml' if cmd == 'CMD_CREATEBROADCAST' else 'groupxml'), 'BROADCAST' in cmd, 'UPDATE' in cmd)
        if status:
            return (200 if 'CREATE' in cmd else 404), api(status, out)
        return 200, api(0, infos=[('GroupId', out)])
    g = groups.get(p.get('groupid'))
    if cmd in ('CMD_GETGROUP', 'CMD_DELETEGROUP', 'CMD_JOINGROUP', 'CMD_CREATEGROUPLINK', 'CMD_GETMEETING',
               'CMD_DELETEBROADCAST', 'CMD_JOINBROADCAST') and p.get('meetingId') is None:
        if g is None or g['broadcast'] != cmd.endswith('BROADCAST'):
            return 404, api(5, 'no such group')
        if cmd == 'CMD_JOINGROUP' and not g['link'] or cmd == 'CMD_JOINBROADCAST' and not may_see(u, g):
            return 200, api(6, 'this group is not open to join')
        if cmd in ('CMD_JOINGROUP', 'CMD_JOINBROADCAST'):
            g['members'].add(uid)
            return 200, api(0)
        if uid not in g['members']:
            return 404, api(5, 'no such group of this user')
        if cmd == 'CMD_GETGROUP':
            el = ET.fromstring(xml(g['el']))
            for m in [m for m in el if m.tag == 'MemberId']:
                el.remove(m)
            for m in sorted(g['members']):
                o = users[m]
                add(el, 'MemberId', m, Firstname=o['profile'].findtext('Firstname'), Lastname=o['profile'].findtext('Name'), EMail=o['email'])
            return 200, xml(el)
        if cmd == 'CMD_CREATEGROUPLINK':
            g['link'] = g['link'] or 'http://127.0.0.1:%d/group/%s' % (args.port, p['groupid'])
            return 200, g['link']
        if cmd == 'CMD_GETMEETING':
            g['meeting'] = g['meeting'] or secrets.token_hex(8)
            return 200, api(0, infos=[('MeetingId', g['meeting'])])
        if cmd == 'CMD_DELETEBROADCAST' and g['owner'] != uid:
            return 200, api(6, 'only the owner ends a broadcast')
        if g['owner'] == uid:  # the owner deletes it, a member leaves it
            del groups[p['groupid']]
        else:
            g['members'].discard(uid)
        return 200, api(0)
    if cmd == 'CMD_GETMEETING':
        gid = next((k for k, g in groups.items() if g['meeting'] and g['meeting'] == p.get('meetingId')), None)
        return (200, api(0, infos=[('GroupId', gid)])) if gid else (404, api(5, 'no such meeting'))
    if cmd in ('CMD_LISTBROADCAST', 'CMD_GETBROADCAST'):
        bl = ET.Element('BroadcastList')
        if cmd == 'CMD_GETBROADCAST':
            found = [groups[i] for i in p.all('groupid') if i in groups and groups[i]['broadcast']]
        else:
            after = int(p.get('after') or 0)
            found = sorted((b for b in groups.values() if b['broadcast'] and int(b['el'].get('StartDate', 0)) > after
                            and (b['owner'] == uid if p.get('mycasts') == 'true' else p.get('islive') != 'true' or b['el'].get('live') == 'true')),
                           key=lambda b: -int(b['el'].get('StartDate', 0)))[:int(p.get('limit') or 0) or None]
        for b in found:
            if may_see(u, b):
                bl.append(broadcast_el(b))
        return 200, xml(bl)
    if cmd == 'CMD_WRITE_TIMELINE':
        if not p.get('caller') or not p.get('eventType'):
            return 200, api(4, 'caller and event type are needed')
        msgid = p.get('msgid') or secrets.token_hex(10)
        t = timeline.get(msgid)
        if t and t['author'] != uid:
            return 200, api(6, 'an entry of another user')
        known = {'command', 'sessionkey', 'versionCode', 'affiliateid', 'appid', 'secret', 'msgid', 'caller', 'callee',
                 'eventType', 'message', 'mediakey', 'width', 'height', 'tag'}
        scheme = (p.get('mediakey') or '').split('://')[0] if '://' in (p.get('mediakey') or '') else ''
        ev = dict(EventId=msgid, EventType=TIMELINE_MEDIA.get(scheme, p['eventType']), Contact=p.get('callee') or uid, OriginalSender=uid,
                  Timevalue=t['ev']['Timevalue'] if t else now_ms(), Description=p.get('message', ''), MediaUrl=p.get('mediakey'),
                  MediaWidth=p.get('width'), MediaHeight=p.get('height'), Tag=p.all('tag'))
        timeline[msgid] = dict(ev=ev, author=uid, callee=p.get('callee'), modified=now_ms(),
                               extras={k: v for k, v in p.items() if k not in known})
        return 200, api(0, infos=[('MsgId', msgid)])
    if cmd == 'CMD_GET_TIMELINE':
        return 200, timeline_xml(u, int(p.get('timevalue') or 0))
    if cmd in ('CMD_LIKE_TIMELINE', 'CMD_DISLIKE_TIMELINE', 'CMD_DELETE_TIMELINE', 'CMD_LIKE_CONTENT'):
        kind, cid = (p.get('contentType'), p.get('contentId')) if cmd == 'CMD_LIKE_CONTENT' else ('timeline', p.get('msgid'))
        if kind == 'timeline' and cid not in timeline:
            return 404, api(-5, 'no such entry')
        t = timeline.get(cid) if kind == 'timeline' else None
        if cmd == 'CMD_DELETE_TIMELINE':
            if t['author'] != uid:
                return 404, api(-6, 'an entry of another user')
            t['deleted'] = True
        else:
            lk = like_of(kind, cid)
            dislike = cmd == 'CMD_DISLIKE_TIMELINE' or p.get('dislike') == 'true'
            mine, other = (lk['disliked'], lk['liked']) if dislike else (lk['liked'], lk['disliked'])
            if p.get('unlike') == 'true':
                mine.discard(uid)
            else:
                mine.add(uid)
                other.discard(uid)
        if t:
            t['modified'] = now_ms()
        return 200, api(0)
    if cmd == 'CMD_LIST_LIKEDBY':
        lk = next((v for v in likes.values() if str(v['id']) == p.get('likeId')), None)
        ll = ET.Element('LikedByList')
        for who in sorted(lk[('disliked' if p.get('dislike') == 'true' else 'liked')] if lk else ()):
            o = users[who]
            name = ' '.join(filter(None, (o['profile'].findtext('Firstname'), o['profile'].findtext('Name')))) or o['email']
            add(ll, 'DislikedBy' if p.get('dislike') == 'true' else 'LikedBy', Userid=who, DisplayName=name)
        return 200, xml(ll)
    if cmd == 'CMD_CREATECOMMENT':
        ref = (p.get('referenceType'), p.get('referenceId'))
        if ref[0] not in ('timeline', 'campaign', 'broadcast', 'vendor') or not ref[1]:
            return 200, api(-1, 'reference type and id are needed')
        if ref[0] == 'timeline' and ref[1] in timeline:
            timeline[ref[1]]['modified'] = now_ms()
        return 200, api(0, infos=[('CommentId', comments.setdefault(ref, secrets.token_hex(10)))])
    if cmd == 'CMD_GETCOMMENTS':
        ids, since = set(p.all('commentId')) & set(comments.values()), int(p.get('tstamp') or 0)
        evs = {e['EventId']: e for o in users.values() for e in o['history'] if e['Contact'] in ids and e['Timevalue'] > since}
        h = ET.Element('C2CallHistory')
        for e in sorted(evs.values(), key=lambda e: e['Timevalue']):
            c = add(h, 'C2CallEvent')
            for k, v in e.items():
                add(c, k, v)
        return 200, xml(h)
    if cmd == 'CMD_LIST_TAGS':
        tl = ET.Element('TagList')
        counts = {}
        for t in timeline.values():
            for tag in t['ev']['Tag'] if not t.get('deleted') else ():
                counts[tag] = counts.get(tag, 0) + 1
        for tag in sorted(counts, key=lambda k: (-counts[k], k)):
            add(tl, 'TagItem', TagName=tag, featured='false')
        return 200, xml(tl)
    if cmd == 'CMD_GETCALLMELINK':
        link = callme.setdefault(uid, [secrets.token_hex(8), False])
        return 200, xml(ET.Element('CallMeLink', linkid=link[0], active=str(link[1]).lower()))
    if cmd == 'CMD_SETCALLMELINKACTIVE':
        if p.get('active') not in ('true', 'false'):
            return 400, api(4, 'active is true or false')
        callme.setdefault(uid, [secrets.token_hex(8), False])[1] = p['active'] == 'true'
        return 200, api(0)
    if cmd == 'CMD_CALLFORWARD':
        if p.get('callforward') == 'unset':
            forwards.pop(uid, None)
            return 200, api(0)
        number = re.sub(r'[\s()/-]', '', p.get('number', ''))
        if p.get('callforward') != 'set' or not re.fullmatch(r'\+[1-9]\d{6,14}', number):
            return 200, api(4, 'invalid phone number')
        forwards[uid] = number
        return 200, api(0, infos=[('CallForward', number)])
    if cmd == 'CMD_LASTONLINE':
        o = users.get(p.get('userid'))
        if o is None:
            return 404, api(1, 'unknown user')
        return 200, api(0, infos=[('LastOnline', now_ms() if o['id'] in sip_peer.bindings else seen.get(o['id'], 0))])
    if cmd in ('CMD_GETPRICEFORNUMBER', 'CMD_GETPRICEFORSMS'):
        return price(p, cmd == 'CMD_GETPRICEFORSMS')
    if cmd in ('CMD_REPORT_ACTIVITY', 'CMD_REPORT_INVITE', 'CMD_REPORT_ABUSE', 'CMD_SERVER_LOG'):
        print('%s from %s: %s' % (cmd, uid, {k: v for k, v in p.items() if k not in ('sessionkey', 'secret')}), flush=True)
        return 200, api(0)
    if cmd == 'CMD_C2L_GET_WALLET_POINTS':
        got = sum(t['Value'] for t in wallets.get(uid, []) if t['Value'] > 0)
        return 200, api(0, infos=[('Points', points(uid)), ('RewardedPoints', got), ('PurchasedPoints', 0)])
    if cmd == 'CMD_C2L_GET_WALLET_HISTORY':
        start, end = int(p.get('start') or 0), int(p.get('end') or now_ms())
        wh = ET.Element('C2WalletHistory')
        for t in sorted((t for t in wallets.get(uid, []) if start <= t['TStamp'] <= end), key=lambda t: t['tid'],
                        reverse=p.get('ascending') != 'true'):
            e = add(wh, 'C2WalletTransaction')
            for k, v in t.items():
                add(e, k, v)
        return 200, xml(wh)
    if cmd == 'CMD_C2L_REDEEM_VOUCHER':
        value = args.points.pop(p.get('voucherCode', '').strip(), None)
        if value is None:
            return 200, api(-5, 'unknown or used voucher code')
        book(uid, value, 'voucher', p['voucherCode'].strip())
        return 200, api(0, infos=[('Points', points(uid))])
    if cmd in ('CMD_C2L_REDEEM_POINTS', 'CMD_C2L_REDEEM_CALL_CREDIT', 'CMD_C2L_TRANSFER_POINTS'):
        n = int(p['points']) if p.get('points', '').isdigit() else 0
        to = users.get(p.get('userid')) if cmd == 'CMD_C2L_TRANSFER_POINTS' else u
        if n <= 0 or to is None:
            return 200, api(-1, 'points and a known user are needed')
        if points(uid) < n:
            return 200, api(-8, 'not enough points')
        book(uid, -n, p.get('reason') or cmd[8:].lower(), p.get('reference') or (to['id'] if to is not u else ''))
        if cmd == 'CMD_C2L_REDEEM_CALL_CREDIT' or p.get('asCallCredit') == 'true':
            to['credits'] += n * 100  # a point is worth a cent of call credit
        elif to is not u:
            book(to['id'], n, 'transfer', uid)
        return 200, api(0, infos=[('Points', points(uid))])
    if cmd.startswith(('CMD_C2L_STRIPE', 'CMD_C2L_PAYU', 'CMD_C2L_PURCHASE', 'CMD_C2L_REQUEST_PAYMENT')):
        return 200, api(-9, 'no payment processor answers on this machine')
    if cmd in ('CMD_BTCLIENT_TOKEN', 'CMD_BTPAYMENT_TRANSACTION', 'CMD_GETSAFERPAYURL'):
        return 402, api(7, 'no payment processor answers on this machine')
    return None


campaigns = {}    # campaign id -> dict(el=C2LoyaltyCampaign element, owner, vouchers=[codes], given={user id: code}, no)
vendors = {}      # vendor id -> dict(el=C2Vendor element, owner)


def deal(c, u):
    """C2Deal of a campaign, as the deal lists (SCDeals) read it."""
    el, cid = c['el'], c['el'].get('CampaignId')
    lk = like_of('campaign', cid)
    kinds = ['CMP_LOCAL_CAMPAIGN', 'CMP_ONLINE_CAMPAIGN', 'CMP_IMAGE_CAMPAIGN']  # SCLoyaltyCampaign.CampaignType, by its place
    d = ET.Element('C2Deal', campaignId=cid, id=str(c['no']), name=el.get('CampaignName', ''),
                   campaignType=str(kinds.index(el.get('CampaignType')) if el.get('CampaignType') in kinds else 0),
                   active=el.get('Active', 'false'), ownerId=c['owner'], likes=str(len(lk['liked'])),
                   dislikes=str(len(lk['disliked'])), likeId=str(lk['id']), userDeal=str(u['id'] in c['given']).lower(),
                   dealTStamp=el.get('DBTStamp', '0'))
    for k, v in (('vendorId', el.get('VendorId')), ('timelineId', el.get('TimelineId')), ('commentId', comments.get(('campaign', cid)))):
        if v:
            d.set(k, v)
    for who in sorted(lk['liked']):
        add(d, 'LikedBy', who)
    if el.findtext('CampaignDescription') is not None:
        add(d, 'CampaignDescription', el.findtext('CampaignDescription'))
    return d


def loyalty(cmd, p, u):
    """The loyalty campaigns and the product catalogue (--product); None for other commands."""
    uid, c = u['id'], campaigns.get(p.get('CampaignId'))
    if cmd in ('CMD_C2L_CREATE_CAMPAIGN', 'CMD_C2L_UPDATE_CAMPAIGN'):
        el = parsed(p.get('xml'))
        if el is None or el.tag != 'C2LoyaltyCampaign':
            return 200, api(-7, 'campaign unreadable')
        old = campaigns.get(el.get('CampaignId')) if cmd == 'CMD_C2L_UPDATE_CAMPAIGN' else None
        if cmd == 'CMD_C2L_UPDATE_CAMPAIGN' and (old is None or old['owner'] != uid):
            return 200, api(-5, 'no such campaign of this user')
        cid = old['el'].get('CampaignId') if old else secrets.token_hex(8)
        el.set('CampaignId', cid)
        el.set('OwnerId', uid)
        el.set('Active', old['el'].get('Active', 'false') if old else 'false')  # activation is its own command
        el.set('DBTStamp', str(now_ms()))
        campaigns[cid] = dict(el=el, owner=uid, vouchers=old['vouchers'] if old else [], given=old['given'] if old else {},
                              no=old['no'] if old else len(campaigns) + 1)
        return 200, api(0, infos=[('CampaignId', cid)])
    if cmd == 'CMD_C2L_LIST_CAMPAIGN':
        if p.get('vendorOnly') == 'true':
            found = [c for c in campaigns.values() if c['owner'] == uid and (p.get('active') != 'true' or c['el'].get('Active') == 'true')]
        elif p.get('userDeals') == 'true':
            found = [c for c in campaigns.values() if uid in c['given'] and (p.get('active') != 'true' or c['el'].get('Active') == 'true')]
        elif p.get('review') == 'true':
            found = [c for c in campaigns.values() if c['el'].get('ReviewRequired') == 'true' and c['el'].get('Active') != 'true' and c['owner'] != uid]
        else:
            found = [c for c in campaigns.values() if c['el'].get('Active') == 'true']
        ds = ET.Element('C2Deals')
        for c in sorted(found, key=lambda c: int(c['el'].get('DBTStamp')), reverse=p.get('ascending') != 'true'):
            ds.append(deal(c, u))
        return 200, xml(ds)
    if cmd.startswith('CMD_C2L_') and 'CAMPAI' in cmd:
        if c is None or (c['owner'] != uid and c['el'].get('Active') != 'true' and cmd != 'CMD_C2L_REVIEW_CAMPAIGN'):
            return 200, api(-5, 'no such campaign')
        if cmd == 'CMD_C2L_GET_CAMPAIGN':
            return 200, xml(c['el'])
        if cmd == 'CMD_C2L_GET_CAMPAIGN_STATUS':
            return 200, xml(ET.Element('C2CampaignStatus', campaignId=p['CampaignId'], active=c['el'].get('Active', 'false'),
                                       completed=str(uid in c['given']).lower()))
        if cmd == 'CMD_C2L_GET_CAMPAIN_VOUCHER':
            if uid not in c['given']:
                if not c['vouchers'] or c['el'].get('Active') != 'true':
                    return 200, api(-5, 'no voucher left')
                c['given'][uid] = c['vouchers'].pop(0)
            return 200, api(0, infos=[('VoucherCode', c['given'][uid])])
        if cmd == 'CMD_C2L_REVIEW_CAMPAIGN':
            if c['owner'] == uid:
                return 200, api(-6, 'a campaign is reviewed by another user')
            c['el'].set('ReviewRequired', 'false')
            c['el'].set('Active', 'true' if p.get('activate') == 'true' else 'false')
            return 200, api(0)
        if c['owner'] != uid:
            return 200, api(-6, 'a campaign of another user')
        if cmd == 'CMD_C2L_UPLOAD_CAMPAIN_VOUCHER':
            el = parsed(p.get('xml'))
            codes = [v.get('VoucherCode') for v in el.iter('CampaignVoucher') if v.get('VoucherCode')] if el is not None else []
            if not codes:
                return 200, api(-7, 'no voucher codes')
            c['vouchers'] += codes
            return 200, api(0, infos=[('Vouchers', len(c['vouchers']))])
        if cmd == 'CMD_C2L_DELETE_CAMPAIGN':
            del campaigns[p['CampaignId']]
            return 200, api(0)
        if cmd in ('CMD_C2L_ACTIVATE_CAMPAIGN', 'CMD_C2L_DEACTIVATE_CAMPAIGN'):
            if cmd == 'CMD_C2L_ACTIVATE_CAMPAIGN' and c['el'].get('ReviewRequired') == 'true':
                return 200, api(-6, 'the campaign waits for its review')
            c['el'].set('Active', str(cmd == 'CMD_C2L_ACTIVATE_CAMPAIGN').lower())
            c['el'].set('DBTStamp', str(now_ms()))
            return 200, api(0)
    if cmd in ('CMD_C2L_CREATE_VENDOR', 'CMD_C2L_UPDATE_VENDOR', 'CMD_C2L_GET_VENDOR', 'CMD_C2L_DELETE_VENDOR'):
        el = parsed(p.get('xml')) if cmd in ('CMD_C2L_CREATE_VENDOR', 'CMD_C2L_UPDATE_VENDOR') else None
        vid = el.get('VendorId') if el is not None and cmd == 'CMD_C2L_UPDATE_VENDOR' else p.get('VendorId')
        v = vendors.get(vid)
        if cmd == 'CMD_C2L_GET_VENDOR':
            return (200, xml(v['el'])) if v else (404, api(-5, 'no such vendor'))
        if cmd != 'CMD_C2L_CREATE_VENDOR' and (v is None or v['owner'] != uid):
            return 200, api(-5, 'no such vendor of this user')
        if cmd == 'CMD_C2L_DELETE_VENDOR':
            del vendors[vid]
            return 200, api(0)
        if el is None or el.tag != 'C2Vendor':
            return 200, api(-7, 'vendor unreadable')
        vid = vid or secrets.token_hex(8)
        el.set('VendorId', vid)
        vendors[vid] = dict(el=el, owner=uid)
        return 200, api(0, infos=[('VendorId', vid)])
    if cmd == 'CMD_C2L_WALLET_CONVERT_CURRENCY':
        try:
            target = float(p.get('amount')) / FX[p.get('srcCurrency')] * FX[p.get('targetCurrency')]
        except (TypeError, ValueError, KeyError):
            return 200, api(-1, 'an amount and two known currencies (%s) are needed' % ', '.join(FX))
        return 200, api(0, infos=[('TargetAmount', '%.2f' % target)])
    if cmd in ('CMD_C2L_LIST_PRODUCTS', 'CMD_C2L_GET_PRODUCT', 'CMD_C2L_LIST_PRODUCT_CATEGORIES'):
        if cmd == 'CMD_C2L_LIST_PRODUCT_CATEGORIES':
            cl = ET.Element('C2ProductCategory')
            for n, cat in enumerate(sorted({pr['category'] for pr in args.products.values()})):
                add(cl, 'C2ProductCategory', CategoryId=cat, Name=cat, Priority=n, Active='true')
            return 200, xml(cl)
        pl = ET.Element('C2ProductList')
        for pid, pr in sorted(args.products.items()):
            if cmd == 'CMD_C2L_LIST_PRODUCTS' and p.get('vendorOnly') != 'true' or pid == p.get('productId'):
                add(pl, 'C2Product', ProductId=pid, ProductName=pr['name'], Price=pr['price'], Currency='EUR', VendorProductId=pid)
        if cmd == 'CMD_C2L_GET_PRODUCT':
            return (200, xml(pl[0])) if len(pl) else (404, api(-5, 'no such product'))
        return 200, xml(pl)
    return None


distributors = {}  # distributor code -> C2Distributor attributes, and by: the user who made it or invited it
invite_codes = {}  # invite code -> dict(kind, by, vendorId and the distributor terms it gives, initialCredit)


def distribution(cmd, p, u):
    """Distributors (users reselling a vendor for a commission), their invite codes and sellers; None for other commands."""
    uid, code, parent = u['id'], p.get('distributorCode') or None, p.get('parentDistributor') or None
    mine = next((d for d in distributors.values() if d['userid'] == uid), None)
    phones = lambda o: [n for n in [o['profile'].findtext('OwnNumber')] + [d['number'] for d in o['dids'].values()] if n]

    def make(dcode, vendor, commission, credit, parent_code, by):
        dcode = dcode or secrets.token_hex(4).upper()
        name = ' '.join(filter(None, (u['profile'].findtext('Firstname'), u['profile'].findtext('Name')))) or u['email']
        distributors[dcode] = dict(distributorCode=dcode, vendorId=vendor, userid=uid, name=name, commission=commission,
                                   initialCredit=credit, parentDistributor=parent_code, by=by)
        return dcode

    def element(d):
        el = ET.Element('C2Distributor', {k: str(v) for k, v in d.items() if v is not None and k != 'by'})
        for n in phones(users[d['userid']])[:1]:
            el.set('phoneNumber', n)
        return el
    if cmd in ('CMD_C2L_CREATE_DISTRIBUTOR', 'CMD_C2L_CREATE_INVITECODE', 'CMD_C2L_UPDATE_DISTRIBUTOR'):
        if not p.get('commission', '0').isdigit() or int(p.get('commission', '0')) > 100:
            return 200, api(-7, 'the commission is a percentage')
        if cmd != 'CMD_C2L_UPDATE_DISTRIBUTOR' and code in distributors or parent and parent not in distributors:
            return 200, api(-7, 'distributor code taken, or no such parent distributor')
    if cmd == 'CMD_C2L_CREATE_DISTRIBUTOR':
        v = vendors.get(p.get('vendorId'))
        if v is None or v['owner'] != uid:
            return 200, api(-5, 'no such vendor of this user')
        return 200, api(0, infos=[('DistributorCode', make(code, p['vendorId'], p.get('commission', '0'), p.get('initialCredit'), parent, uid))])
    if cmd == 'CMD_C2L_CREATE_INVITECODE':  # Distributor: to resell a vendor of this user; the others: of its distributor
        kind = p.get('cmd')
        vendor = next((k for k, v in sorted(vendors.items()) if v['owner'] == uid), None) if kind == 'Distributor' else mine and mine['vendorId']
        if kind not in ('Distributor', 'SubDistributor', 'DistributorUser') or vendor is None:
            return 200, api(-6, 'a distributor invite needs a vendor of this user, the others a distributor')
        ic = secrets.token_hex(5).upper()
        invite_codes[ic] = dict(kind=kind, by=uid, vendorId=vendor, distributorCode=code, commission=p.get('commission', '0'),
                                initialCredit=p.get('initialCredit'),
                                parentDistributor=parent or (mine['distributorCode'] if kind == 'SubDistributor' else None))
        return 200, api(0, infos=[('InviteCode', ic)])
    if cmd == 'CMD_C2L_SUBMIT_CODE':
        c = invite_codes.get(p.get('code', '').strip())
        if c is None or c['by'] == uid:
            return 200, api(-4, 'unknown, used or own invite code')
        if c['kind'] != 'DistributorUser':
            if mine or c['distributorCode'] in distributors:
                return 200, api(-6, 'already a distributor, or its code taken')
            make(c['distributorCode'], c['vendorId'], c['commission'], c['initialCredit'], c['parentDistributor'], c['by'])
        del invite_codes[p['code'].strip()]
        u['credits'] += int(c['initialCredit'] or 0) * 100  # in cent
        return 200, api(0)
    if cmd == 'CMD_C2L_GET_DISTRIBUTOR':
        d = distributors.get(code) if code else mine
        return (200, xml(element(d))) if d else (404, api(-5, 'no such distributor'))
    if cmd == 'CMD_C2L_LIST_DISTRIBUTORS':  # the user's own, those it made or invited, and those below its own
        own = {d['distributorCode'] for d in distributors.values() if d['userid'] == uid}
        dl = ET.Element('C2DistributorList')
        for _, d in sorted(distributors.items()):
            if d['userid'] == uid or d['by'] == uid or d['parentDistributor'] in own:
                dl.append(element(d))
        return 200, xml(dl)
    if cmd == 'CMD_C2L_UPDATE_DISTRIBUTOR':
        d = distributors.get(code)
        if d is None:
            return 200, api(-5, 'no such distributor')
        if uid not in (d['by'], distributors.get(d['parentDistributor'], {}).get('userid')):
            return 200, api(-6, 'the commission is set by who made the distributor, or its parent')
        d['commission'] = p.get('commission', '0')
        return 200, api(0)
    if cmd == 'CMD_C2L_FIND_DISTRIBUTOR_VENDOR':
        d = next((d for _, d in sorted(distributors.items()) if p.get('phone') in phones(users[d['userid']])), None)
        return 200, api(0, infos=[('VendorId', d['vendorId'])]) if d else api(-5, 'no distributor with this number')
    if cmd == 'CMD_C2L_VERIFY_SELLERID':  # a seller: a user owning a vendor (by user id, e-mail or vendor id), and its password
        s = p.get('sellerId', '')
        o = users.get(s) or by_email(s) or users.get(vendors.get(s, {}).get('owner'))
        if o is None or not any(v['owner'] == o['id'] for v in vendors.values()) or p.get('password') != o['password']:
            return 200, api(-2, 'unknown seller or wrong password')
        return 200, api(0)
    return None



class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        path, _, sid = self.path.partition(';jsessionid=')
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        p = Params(urllib.parse.parse_qs(body, keep_blank_values=True))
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

    def do_GET(self):
        # The order screen's line purposes (R.string.sw_line_purpose_url): plain text, one a line, as --line-purpose gave them.
        data = '\n'.join(args.line_purpose).encode('utf-8')
        self.send_response(200 if self.path == '/line-purposes' and data else 404)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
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


def line_owner(number):
    """The user whose line the number is, for the SIP peer."""
    with lock:
        return next((uid for uid, u in users.items() if any(d['number'] == number for d in u['dids'].values())), None)


def event_status(user, event_id, status):
    """Called by the SIP peer for a read report: the status of that event in the user's history."""
    with lock:
        for e in users.get(user, {}).get('history', []):
            if e['EventId'] == event_id:
                e['Status'] = status


def main():
    global args
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--port', type=int, default=18080)
    ap.add_argument('--path', default='/app-api/APIRequest')
    ap.add_argument('--sip-port', type=int, default=15060)
    ap.add_argument('--s3-port', type=int, default=18070)
    ap.add_argument('--unlock-code', default=None, help='registration then needs this UnlockCode')
    ap.add_argument('--voucher', action='append', default=[], help='CODE=AMOUNT (whole currency units), once each')
    ap.add_argument('--points', action='append', default=[], help='CODE=POINTS: loyalty voucher codes, once each')
    ap.add_argument('--product', action='append', default=[], help='ID=NAME:PRICE:CATEGORY: the product catalogue')
    ap.add_argument('--known-user', action='append', default=[], help='EMAIL=NUMBER: a user signed up on the web, known by number')
    ap.add_argument('--line-purpose', action='append', default=[], help='PURPOSE: a line purpose the order screen offers')
    args = ap.parse_args()
    args.vouchers = {c: int(v) for c, v in (x.split('=', 1) for x in args.voucher)}
    args.points = {c: int(v) for c, v in (x.split('=', 1) for x in args.points)}
    args.products = {i: dict(zip(('name', 'price', 'category'), (v.split(':') + ['', ''])[:3]))
                     for i, v in (x.split('=', 1) for x in args.product)}
    for email, number in (x.split('=', 1) for x in args.known_user):  # signed up on the web: a password the app doesn't know
        r = ET.Element('R')
        for tag, text in (('EMail', email), ('Password', secrets.token_hex(8)), ('OwnNumber', number), ('UnlockCode', args.unlock_code)):
            ET.SubElement(r, tag).text = text
        register({'xmlobject': xml(r)})
    sip_peer.start(args.sip_port, sip_passwords, record, line_owner, event_status)
    s3.start(args.s3_port)
    server = http.server.ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('backend on http://127.0.0.1:%d%s, SIP on udp 127.0.0.1:%d' % (args.port, args.path, args.sip_port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
