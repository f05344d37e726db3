/*
 * Sends commands to a remote service as form-encoded HTTP POST requests and turns the replies into
 * DOM documents, text or a success flag. Each public operation builds a list of Param key/value
 * pairs, or an array of strings, and hands it to one of four post helpers. Each helper writes the
 * form body in memory, opens the connection, requires HTTP 200 and then parses, decodes or ignores
 * the body. Two pieces of state are shared by every request: the session id, set by getSessionKey
 * or setSessionId and sent in both the URL and the body, and the cookie list. The cookie list is
 * captured from the first successful response with Set-Cookie and replayed until reset clears it.
 * getFriends(String) and getContacts(String) only parse XML the caller supplies and make no
 * request.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;
import com.belmevia.lib.androidlog.Ln;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CallConnection
{

    /**
     * Command names sent as the command form field; each constant's value equals its own name, so
     * the server receives literal text such as CMD_GETUSER.
     */
    public static final String CMD_GETFRIENDSNOTCONFIRMED = "CMD_GETFRIENDSNOTCONFIRMED";
    public static final String CMD_GETFRIENDCONFIRMED = "CMD_GETFRIENDCONFIRMED";
    public static final String CMD_NUMFRIENDSNOTCONFIRMED = "CMD_NUMFRIENDSNOTCONFIRMED";
    public static final String CMD_CONFIRMFRIENDS = "CMD_CONFIRMFRIENDS";
    public static final String CMD_REMOVEFRIENDS = "CMD_REMOVEFRIENDS";
    public static final String CMD_GETMSGHISTORY = "CMD_GETMSGHISTORY";
    public static final String CMD_CALLMESMS = "CMD_CALLMESMS";
    public static final String CMD_GETCREDITS = "CMD_GETCREDITS";
    public static final String CMD_GETPRICEFORNUMBER = "CMD_GETPRICEFORNUMBER";
    public static final String CMD_WRITECONTACT = "CMD_WRITECONTACT";
    public static final String CMD_INVITECONTACTS = "CMD_INVITECONTACTS";
    public static final String CMD_INVITE = "CMD_INVITE";
    public static final String CMD_GETUSERCOUNTRY = "CMD_GETUSERCOUNTRY";
    public static final String CMD_REMOVECONTACT = "CMD_REMOVECONTACT";
    public static final String CMD_REMOVEFRIEND = "CMD_REMOVEFRIEND";
    public static final String CMD_USERSESSION = "CMD_USERSESSION";
    public static final String CMD_GETUSER = "CMD_GETUSER";
    public static final String CMD_GETFRIENDS = "CMD_GETFRIENDS";
    public static final String CMD_GETCONTACTS = "CMD_GETCONTACTS";
    public static final String CMD_GETC2HISTORY = "CMD_GETC2HISTORY";
    public static final String CMD_CLIENTEXCEPTION = "CMD_CLIENTEXCEPTION";
    public static final String CMD_CALLINFO = "CMD_CALLINFO";
    public static final String CMD_IMPORTCONTACTS = "CMD_IMPORTCONTACTS";
    public static final String CMD_PROXYLIST = "CMD_PROXYLIST";
    public static final String CMD_RENEWSESSION = "CMD_RENEWSESSION";
    public static final String CMD_GETFAVORITES = "CMD_GETFAVORITES";
    public static final String CMD_WRITEFAVORITES = "CMD_WRITEFAVORITES";

    /**
     * Connect timeout in milliseconds (30 s), read through getConnectionTimeout; the field is
     * static and not final, so changing it affects every instance.
     */
    protected static int DEFAULT_TIMEOUT_CONNECTION = 30000;

    /**
     * Read timeout in milliseconds (60 s), read through getReadTimeout; static and not final like
     * the connect timeout.
     */
    protected static int DEFAULT_TIMEOUT_READ = 60000;

    /**
     * Sent twice per request: as the ;jsessionid path parameter appended to the URL and, when
     * non-empty, as the sessionkey form field. Replaced by getSessionKey and setSessionId.
     */
    protected String sessionId = null;

    /**
     * Base endpoint for every command; the ;jsessionid suffix is appended to this text exactly as
     * it stands.
     */
    protected String c2callUrl = null;

    /**
     * Cookie header values taken from the first successful response that carried Set-Cookie; null
     * until then and again after reset.
     */
    private List<String> _cookies = null;

    /**
     * Stores the endpoint and an optional starting session id, then installs the Accept-Language
     * value as a default request property of HttpURLConnection, which applies to every
     * HttpURLConnection opened afterwards in the process, not only this client's.
     */
    public C2CallConnection(String _c2callUrl, String _sessionId)
    {
        sessionId = _sessionId;
        c2callUrl = _c2callUrl;

        String strAcceptedLanguages = getAcceptLanguageValue();

        // The Accept-Language is the same for each connection. Therefore we can set it static here.
        if (strAcceptedLanguages != null) {

            HttpURLConnection.setDefaultRequestProperty("Accept-Language", strAcceptedLanguages);
        }
    }

    /**
     * Posts email and authkey and reads the session id from the root element of the XML reply. On
     * success the id also replaces sessionId, so later requests carry it. On a non-200 status, an
     * I/O error, or an empty or unparsable body, it returns null before the assignment and leaves
     * sessionId unchanged. The login request itself already carries any session id set earlier.
     */
    public String getSessionKey(String strEMail, String strPassword)
    {
        Document document = null;
        C2CSession session = null;

        Ln.d("fc_tmp", "Get new session");

        LinkedList<Param> params;
        params = new LinkedList<Param>();
        params.add(new Param("email", strEMail));
        params.add(new Param("authkey", strPassword));
        document = postRequest(CMD_USERSESSION, params);
        Ln.d("fc_tmp", "getSession() : doc = %s", document != null ? "received" : null);
        if (document == null)
        {
            return null;
        }
        session = new C2CSession((document.getDocumentElement()));
        sessionId = session.getSessioId();
        Ln.d("fc_tmp", "getSession() : session received");
        return session.getSessioId();
    }

    public void setSessionId(String strSessionKey)
    {
        sessionId = strSessionKey;
    }

    /**
     * Returns the user built from the root element of the CMD_GETUSER reply, or null when
     * postRequest yields no document.
     */
    public C2CUser getUser()
    {
        Document document = null;
        C2CUser uc = null;

        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        document = postRequest(CMD_GETUSER, params);
        if (document != null)
        {
            uc = new C2CUser((document.getDocumentElement()));
        }
        else
        {
            Ln.d("fc_tmp", "getUser() : doc == null");
        }
        return uc;
    }


    /**
     * Collects the trimmed text of every Proxy element at any depth of the reply, in document
     * order. It never returns null: a failed request gives an empty list, the same as a reply with
     * no Proxy elements.
     */
    public LinkedList<String> getProxyList()
    {
        Document document = null;

        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        document = postRequest(CMD_PROXYLIST, params);
        LinkedList<String> proxies = new LinkedList<String>();
        if (document != null)
        {
            NodeList nl = document.getElementsByTagName("Proxy");
            if (nl != null && nl.getLength() != 0)
            {
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Element proxyElement = (Element) nl.item(i);
                    proxies.add(XmlExtra.getElementText(proxyElement).trim());
                }
            }
        }
        else
        {
            Ln.d("fc_tmp", "getUser() : doc == null");
        }
        return proxies;
    }


    /**
     * Builds one C2CFriend per User element at any depth of the CMD_GETFRIENDS reply. A failed
     * request returns null, while a reply without User elements returns a C2CFriends holding an
     * empty array, so callers can tell the two cases apart.
     */
    public C2CFriends getFriends()
    {
        Document document = null;

        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        document = postRequest(CMD_GETFRIENDS, params);
        LinkedList<C2CFriend> friendList = new LinkedList<C2CFriend>();
        if (document != null)
        {
            NodeList nl = document.getElementsByTagName("User");
            if (nl != null)
            {
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Element userElement = (Element) nl.item(i);
                    friendList.add(new C2CFriend(userElement));
                }
            }
        }
        else
        {
            Ln.d("fc_tmp", "getFriends() : doc == null");
            return null;
        }
        return new C2CFriends(friendList.toArray(new C2CFriend[]{}));
    }

    /**
     * Same parsing as getFriends() but from a caller-supplied XML string, with no network request.
     * The string is turned into UTF-8 bytes before parsing; a null string or malformed XML ends in
     * the catch block and returns null.
     */
    public C2CFriends getFriends(String friends)
    {
        Document document = null;

        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        try
        {
            factory = DocumentBuilderFactory.newInstance();
            // The features must be switched off on the factory before newDocumentBuilder, because
            // they only apply to builders created after they are set.
            disableExternalEntities(factory);
            builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(friends.getBytes("UTF-8")));
        }
        catch (Exception e)
        {
            Ln.d("fc_tmp", "getFriends() : Parse Exception : " + e.getMessage());
            return null;
        }

        LinkedList<C2CFriend> friendList = new LinkedList<C2CFriend>();
        if (document != null)
        {
            NodeList nl = document.getElementsByTagName("User");
            if (nl != null)
            {
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Element userElement = (Element) nl.item(i);
                    friendList.add(new C2CFriend(userElement));
                }
            }
        }
        else
        {
            Ln.d("fc_tmp", "getFriends() : doc == null");
            return null;
        }
        return new C2CFriends(friendList.toArray(new C2CFriend[]{}));
    }


    /**
     * Parses caller-supplied XML into contacts, one per C2CallContact element at any depth. Null
     * input or malformed XML returns null; XML without matching elements gives a C2CContacts with
     * an empty array.
     */
    public C2CContacts getContacts(String contacts)
    {
        Document document = null;

        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        try
        {
            factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(contacts.getBytes("UTF-8")));
        }
        catch (Exception e)
        {
            Ln.d("fc_tmp", "getContacts() : Parse Exception : " + e.getMessage());
            return null;
        }

        LinkedList<C2CContact> contactList = new LinkedList<C2CContact>();
        if (document != null)
        {
            NodeList nl = document.getElementsByTagName("C2CallContact");
            if (nl != null)
            {
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Element contactElement = (Element) nl.item(i);
                    contactList.add(new C2CContact(contactElement));
                }
            }
        }
        else
        {
            Ln.d("fc_tmp", "getContacts() : doc == null");
            return null;
        }
        return new C2CContacts(contactList.toArray(new C2CContact[]{}));
    }

    /**
     * Serialises each contact into one C2CallContact XML fragment and posts the fragments as
     * userid0, userid1 and so on through postRequestToArrayResult; the reply is discarded. A field
     * is written only when it is non-null, non-empty and not the literal text null, and each
     * written value is XML-escaped first.
     */
    public void importContacts(C2CContact[] c2cContact)
    {
        String[] contacts = new String[c2cContact.length];
        for (int j = 0; j < c2cContact.length; j++)
        {
            // Start tag alone; if a first name is present the next block replaces this whole
            // string with the start tag plus Firstname, so Firstname has to stay the first field
            // checked or earlier fields would be overwritten.
            String xml = "<C2CallContact>";

            if ((c2cContact[j].getFirstName() != null) &&
                    (!c2cContact[j].getFirstName().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getFirstName().equals("null")))
            {
                xml = "<C2CallContact><Firstname>" + XmlExtra.escapeXml(c2cContact[j].getFirstName()) + "</Firstname>";
            }
            // Example: first name X, city Y and every other field null give
            // <C2CallContact><Firstname>X</Firstname><City>Y</City></C2CallContact>; with no
            // usable field the fragment is just the open and close tags.
            if ((c2cContact[j].getName() != null) &&
                    (!c2cContact[j].getName().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getName().equals("null")))
            {
                xml += "<Name>" + XmlExtra.escapeXml(c2cContact[j].getName()) + "</Name>";
            }
            if ((c2cContact[j].getStreet() != null) &&
                    (!c2cContact[j].getStreet().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getStreet().equals("null")))
            {
                xml += "<Street>" + XmlExtra.escapeXml(c2cContact[j].getStreet()) + "</Street>";
            }
            if ((c2cContact[j].getZipCode() != null) &&
                    (!c2cContact[j].getZipCode().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getZipCode().equals("null")))
            {
                xml += "<ZipCode>" + XmlExtra.escapeXml(c2cContact[j].getZipCode()) + "</ZipCode>";
            }
            if ((c2cContact[j].getCity() != null) &&
                    (!c2cContact[j].getCity().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getCity().equals("null")))
            {
                xml += "<City>" + XmlExtra.escapeXml(c2cContact[j].getCity()) + "</City>";
            }
            if ((c2cContact[j].getCountry() != null) &&
                    (!c2cContact[j].getCountry().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getCountry().equals("null")))
            {
                xml += "<Country>" + XmlExtra.escapeXml(c2cContact[j].getCountry()) + "</Country>";
            }
            if ((c2cContact[j].getEmail() != null) &&
                    (!c2cContact[j].getEmail().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getEmail().equals("null")))
            {
                xml += "<EMail>" + XmlExtra.escapeXml(c2cContact[j].getEmail()) + "</EMail>";
            }
            // Phone numbers are looked up by type key; NT_WORK, NT_MOBILE, NT_HOME and NT_OTHER
            // each become their own Phone element with a numberType attribute, in that order.
            if ((c2cContact[j].getPhone("NT_WORK") != null) &&
                    (!c2cContact[j].getPhone("NT_WORK").equalsIgnoreCase("")) &&
                    !(c2cContact[j].getPhone("NT_WORK").equals("null")))
            {
                xml += "<Phone numberType=\"NT_WORK\">" + XmlExtra.escapeXml(c2cContact[j].getPhone("NT_WORK")) + "</Phone>";
            }
            if ((c2cContact[j].getPhone("NT_MOBILE") != null) &&
                    (!c2cContact[j].getPhone("NT_MOBILE").equalsIgnoreCase("")) &&
                    !(c2cContact[j].getPhone("NT_MOBILE").equals("null")))
            {
                xml += "<Phone numberType=\"NT_MOBILE\">" + XmlExtra.escapeXml(c2cContact[j].getPhone("NT_MOBILE")) + "</Phone>";
            }
            if ((c2cContact[j].getPhone("NT_HOME") != null) &&
                    (!c2cContact[j].getPhone("NT_HOME").equalsIgnoreCase("")) &&
                    !(c2cContact[j].getPhone("NT_HOME").equals("null")))
            {
                xml += "<Phone numberType=\"NT_HOME\">" + XmlExtra.escapeXml(c2cContact[j].getPhone("NT_HOME")) + "</Phone>";
            }
            if ((c2cContact[j].getPhone("NT_OTHER") != null) &&
                    (!c2cContact[j].getPhone("NT_OTHER").equalsIgnoreCase("")) &&
                    !(c2cContact[j].getPhone("NT_OTHER").equals("null")))
            {
                xml += "<Phone numberType=\"NT_OTHER\">" + XmlExtra.escapeXml(c2cContact[j].getPhone("NT_OTHER")) + "</Phone>";
            }
            contacts[j] = xml + "</C2CallContact>";
        }
        // An empty contact array still posts a request, carrying only the command and session
        // fields.
        postRequestToArrayResult(CMD_IMPORTCONTACTS, contacts);
    }

    /**
     * Builds one CMDInvite fragment per contact from first name, name (sent as Lastname) and
     * email, filtered and escaped the same way as in importContacts. The fragments are then posted
     * as indexed userid fields and the reply is discarded.
     */
    public void inviteContacts(C2CContact[] c2cContact)
    {
        String[] contacts = new String[c2cContact.length];
        for (int j = 0; j < c2cContact.length; j++)
        {
            String xml = "<CMDInvite>";

            // As in importContacts, Firstname replaces the start string, so it has to be checked
            // before the other fields.
            if ((c2cContact[j].getFirstName() != null) &&
                    (!c2cContact[j].getFirstName().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getFirstName().equals("null")))
            {
                xml = "<CMDInvite><Firstname>" + XmlExtra.escapeXml(c2cContact[j].getFirstName()) + "</Firstname>";
            }
            if ((c2cContact[j].getName() != null) &&
                    (!c2cContact[j].getName().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getName().equals("null")))
            {
                xml += "<Lastname>" + XmlExtra.escapeXml(c2cContact[j].getName()) + "</Lastname>";
            }
            if ((c2cContact[j].getEmail() != null) &&
                    (!c2cContact[j].getEmail().equalsIgnoreCase("")) &&
                    !(c2cContact[j].getEmail().equals("null")))
            {
                xml += "<EMail>" + XmlExtra.escapeXml(c2cContact[j].getEmail()) + "</EMail>";
            }

            // Every fragment carries the same fixed Comment element, whatever the contact.
            xml = xml + "<Comment>Test Message</Comment>";
            contacts[j] = xml + "</CMDInvite>";
        }
        postRequestToArrayResult(CMD_INVITECONTACTS, contacts);
    }

    // Return the country of the user
    public String getUserCountry()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETUSERCOUNTRY, params);
    }

    // Write just 1 contact
    public boolean writeContact(String strContactAsXML)
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        // The caller's XML is sent as the contact field; it is URL-encoded but otherwise
        // unchanged. The result is true exactly when the server answers HTTP 200; the reply body
        // is never read.
        params.add(new Param("contact", strContactAsXML));
        return postRequestToBooleanResult(CMD_WRITECONTACT, params);
    }

    // Invite
    public String inviteContact(String strInvite)
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        // Returns the raw reply body as text, or null on a non-200 status or any failure.
        params.add(new Param("xmlobject", strInvite));
        return postRequestToStringResult(CMD_INVITE, params);
    }

    // Remove Contact
    public boolean removeContact(String strContactID)
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        params.add(new Param("contact", strContactID));
        // A null id makes URLEncoder.encode throw inside postRequestToBooleanResult, which then
        // returns false before any connection is opened.
        return postRequestToBooleanResult(CMD_REMOVECONTACT, params);
    }

    // Remove Friend (per Userid)
    public boolean removeFriend(String strFriendID)
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        params.add(new Param("friendid", strFriendID));
        return postRequestToBooleanResult(CMD_REMOVEFRIEND, params);
    }

    /**
     * Posts CMD_RENEWSESSION with an optional ipaddr field; passing null sends only the command
     * and session fields. The boolean reflects only whether the HTTP status was 200.
     */
    public boolean renewSession(String strIPAddr)
    {
        // Request
        LinkedList<Param> params = new LinkedList<Param>();
        if (strIPAddr != null)
            params.add(new Param("ipaddr", strIPAddr));
        return postRequestToBooleanResult(CMD_RENEWSESSION, params);
    }

    public boolean renewSession()
    {
        return renewSession(null);
    }

    /**
     * Sends number, currency and vat and returns the reply as text. A null argument is sent as the
     * text null, because postRequestToStringResult prefixes each value with an empty string before
     * encoding.
     */
    public String getPriceInfoXML(String strNumber, String strCurrency, String strVAT)
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        params.add(new Param("number", strNumber));
        params.add(new Param("currency", strCurrency));
        params.add(new Param("vat", strVAT));
        return postRequestToStringResult(CMD_GETPRICEFORNUMBER, params);
    }

    // get the User XML
    public String getUserXML()
    {
        // Request
        LinkedList<Param> params;
        // Same command as getUser, but returns the unparsed body so the caller can handle the XML
        // itself.
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETUSER, params);
    }

    // get the CallHistory of the User
    public String getCallHistoryXML()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETC2HISTORY, params);
    }

    // get the C2CallCredits of the User
    public String getUserCreditsXML()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETCREDITS, params);
    }

    // get the message history of the User
    public String getMSGHistoryXML()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETMSGHISTORY, params);
    }

    // get the Friends of the User
    public String getFriendsXML()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETFRIENDS, params);
    }

    // get the Contacts of the User
    public String getContactsXML()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETCONTACTS, params);
    }

    // get the confirmation state of the given friend
    public String getFriendConfirmed(String strFriendID)
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        // Keys are sent exactly as written, so this friendID differs in case from the friendid key
        // used by removeFriend.
        params.add(new Param("friendID", strFriendID));
        return postRequestToStringResult(CMD_GETFRIENDCONFIRMED, params);
    }

    // get the unconfirmed Friends of the User
    public String getFriendsNotConfirmed()
    {
        // Request
        LinkedList<Param> params;
        params = new LinkedList<Param>();
        return postRequestToStringResult(CMD_GETFRIENDSNOTCONFIRMED, params);
    }

    // confirm given userid(s)
    public String confirmFriendsArray(String[] strArr)
    {
        // Each id becomes a field userid0, userid1 and so on, in array order; returns the reply
        // text or null on failure.
        return postRequestToArrayResult(CMD_CONFIRMFRIENDS, strArr);
    }

    // remove the given friends
    public String removeFriendsArray(String[] strArr)
    {
        return postRequestToArrayResult(CMD_REMOVEFRIENDS, strArr);
    }

    // send the client's VM properties to the server
    public void clientCallInfo(String strUserID, Properties vmProperties)
    {
        // Request
        LinkedList<Param> params;
        // Sends USERID, then every entry of vmProperties under its own key, then five fixed
        // runtime fields; the reply is discarded.
        params = new LinkedList<Param>();
        // Add Client Properties
        params.add(new Param("USERID", strUserID));
        for (Enumeration<?> e = vmProperties.keys(); e.hasMoreElements() ; )
        {
            // Keys are cast to String, so a non-String key throws ClassCastException out of this
            // method before any request is made. A non-String value reads as null from getProperty
            // and is then sent as the text null.
            String key = (String) e.nextElement();
            String value = vmProperties.getProperty(key);
            params.add(new Param(key, value));
        }
        // write the Java VM Informations
        String strVM = System.getProperty("java.version");
        // The empty-string prefix turns an unset system property into the text null rather than a
        // null value.
        params.add(new Param("JAVAVM", "" + strVM));
        String strOSARCH = System.getProperty("os.arch");
        params.add(new Param("OSARCH", "" + strOSARCH));
        String strOSNAME = System.getProperty("os.name");
        params.add(new Param("OSNAME", "" + strOSNAME));
        String strOSVERSION = System.getProperty("os.version");
        params.add(new Param("OSVERSION", "" + strOSVERSION));
        String strBrowser = System.getProperty("browser");
        params.add(new Param("BROWSER", "" + strBrowser));
        postRequest(CMD_CALLINFO, params);
    }

    // send the client exception stacktrace to the server
    public void reportClientException(String strUserID, String strRemark, Throwable t)
    {
        // Request
        LinkedList<Param> params;
        // Collects the stack trace as text, plus the remark and the throwable's message, and sends
        // them with the same runtime fields as clientCallInfo; the reply is discarded. A null
        // throwable throws NullPointerException at printStackTrace before anything is sent.
        params = new LinkedList<Param>();

        // Add Client Exception Trace
        params.add(new Param("USERID", strUserID));
        StringWriter st = new StringWriter();
        PrintWriter pw = new PrintWriter(st);
        // The trace is rendered into the StringWriter through the PrintWriter; the flush calls
        // make sure all of it has reached the writer before toString reads it.
        t.printStackTrace(pw);
        pw.flush();
        st.flush();
        params.add(new Param("MESSAGE", strRemark));
        // A throwable with no message is sent as the text null.
        params.add(new Param("EXECPTION", "" + t.getMessage()));
        params.add(new Param("STACKTRACE", "" + st.toString()));

        // write the Java VM Informations
        String strVM = System.getProperty("java.version");
        params.add(new Param("JAVAVM", "" + strVM));
        String strOSARCH = System.getProperty("os.arch");
        params.add(new Param("OSARCH", "" + strOSARCH));
        String strOSNAME = System.getProperty("os.name");
        params.add(new Param("OSNAME", "" + strOSNAME));
        String strOSVERSION = System.getProperty("os.version");
        params.add(new Param("OSVERSION", "" + strOSVERSION));
        String strBrowser = System.getProperty("browser");
        params.add(new Param("BROWSER", "" + strBrowser));
        // The writers are closed only after the trace text has been read. StringWriter.close
        // declares IOException, hence the empty catch.
        pw.close();
        try
        {
            st.close();
        }
        catch (IOException e)
        {
        }
        postRequest(CMD_CLIENTEXCEPTION, params);
    }

    // C2Call Parameter Class
    public static class Param
    {
        /**
         * Key/value pair for one form field; this constructor leaves valueArray null.
         */
        public Param(String _key, String _value)
        {
            key = _key;
            value = _value;
        }

        /**
         * Stores an array under the key and leaves value null. postRequest and
         * postRequestToStringResult send the value field, which is null here, as the text null.
         */
        public Param(String _key, String[] _valuearray)
        {
            key = _key;
            setValueArray(_valuearray);
        }

        public String getKey()
        {
            return key;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        protected void setValueArray(String[] valueArray)
        {
            this.valueArray = valueArray;
        }

        protected String[] getValueArray()
        {
            return valueArray;
        }

        protected String key;
        protected String value;
        private String[] valueArray;
    }


    /**
     * Builds the Accept-Language value from the default locale's language and variant only; the
     * country is not included. Example: language de with no variant gives de, and language en with
     * variant X gives en-X. Returns null when the locale has no language, and callers then skip
     * the header.
     */
    protected String getAcceptLanguageValue()
    {

        Locale defaultLocale = Locale.getDefault();
        String strLanguageCode = defaultLocale.getLanguage(); // e.g. "en".
        String strVariant = defaultLocale.getVariant();

        if (strLanguageCode.length() == 0)
        {
            return null;
        }

        // Capacity covers the language, the dash and the variant.
        StringBuilder builder = new StringBuilder(strLanguageCode.length() + strVariant.length() + 1);
        builder.append(strLanguageCode);
        if (strVariant.length() > 0)
        {
            builder.append("-");
            builder.append(strVariant);
        }

        return builder.toString();
    }

    /**
     * Adds the common HTTP parameters for a post message.
     *
     * @param printStream The print stream to add the parameters to.
     * @return True on success, false on failure.
     */
    protected boolean addCommonHttpParameters(String strCommand, PrintStream printStream)
    {

        try
        {

            // The command is written without URL encoding; the command constants contain only
            // capital letters and underscores.
            printStream.print("command=" + strCommand);
            // A null or empty session id leaves out the sessionkey field entirely, so the body
            // then holds only command=…; the URL still gets ;jsessionid= followed by the id.
            if (sessionId != null && !sessionId.isEmpty())
            {
                printStream.print("&sessionkey=" + URLEncoder.encode(sessionId, "UTF-8"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sets the common connection properties for a post message.
     *
     * @param httpConnection The connection to configure.
     * @param outputStream The post message content.
     * @return Always true.
     */
    protected boolean setCommonConnectionProperties(HttpURLConnection httpConnection, ByteArrayOutputStream outputStream)
            throws ProtocolException
    {

        // Must run before connect, since request properties cannot be changed once the connection
        // is established. Content-Length is taken from the finished body buffer, so the body must
        // be complete before this call.
        httpConnection.setRequestMethod("POST");
        httpConnection.setRequestProperty("Content-Length", "" + outputStream.size());
        httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        String strAcceptedLanguages = getAcceptLanguageValue();

        if (strAcceptedLanguages != null)
        {
            // Set on each connection as well as on the process-wide default from the constructor,
            // so the locale current at request time is the one sent.
            httpConnection.setRequestProperty("Accept-Language", strAcceptedLanguages);
        }

        Ln.d("fc_mediator", "Http property Accept-Language: %s", strAcceptedLanguages);

        // Replays each stored cookie as a separate Cookie header; adds none until handleSetCookie
        // has captured some.
        addSessionCookie(httpConnection);

        return true;
    }

    /**
     * Sends a command with its Params and parses the reply as XML. Returns null on a non-200
     * status, on any exception, or on an empty body; parse errors also give null through
     * parseInputStream. Null keys and values are sent as the text null, because both are prefixed
     * with an empty string.
     */
    protected Document postRequest(String strCommand, LinkedList<Param> params)
    {
        Document document = null;

        try
        {

            // POST message creation.
            ByteArrayOutputStream postMessageOutputStream = new ByteArrayOutputStream();
            // The body is built in memory first so that its byte length is known for
            // Content-Length before the connection is opened.
            PrintStream postMessagePrintStream = new PrintStream(postMessageOutputStream);

            addCommonHttpParameters(strCommand, postMessagePrintStream);

            // Example: base U and session abc give U;jsessionid=abc; with no session id set, the
            // suffix becomes ;jsessionid=null.
            String finalURL = c2callUrl + ";jsessionid=" + sessionId;

            Ln.d("fc_tmp", "Url : " + c2callUrl);

            Param p;
            for (int i = 0; i < params.size(); i++)
            {
                p = params.get(i);

                String key = "" + p.getKey();
                // Only the value is URL-encoded; the key is written as it stands. Example: key
                // number with value +49 30 adds &number=%2B49+30.
                postMessagePrintStream.print("&" + key + "=" + URLEncoder.encode("" + p.getValue(), "UTF-8"));

            }

            postMessagePrintStream.flush();
            postMessagePrintStream.close();

            // Firebase Performance instrument takes and returns Object, hence the casts back
            // through URLConnection to HttpURLConnection.
            HttpURLConnection connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(finalURL).openConnection());
            InputStream in = null;

            try
            {

                // Timeouts come from the overridable getters, so a subclass can change them per
                // instance.
                connection.setReadTimeout(getReadTimeout());
                connection.setConnectTimeout(getConnectionTimeout());

                setCommonConnectionProperties(connection, postMessageOutputStream);

                connection.setDoOutput(true);

                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                // Write to the output stream.
                outputStream.write(postMessageOutputStream.toByteArray());

                Ln.d("fc_tmp", "Http getting response code....");

                // getResponseCode completes the exchange, so the body must be fully written to the
                // output stream before this call.
                int responseCode = connection.getResponseCode();

                Ln.d("fc_tmp", "Http response code:" + responseCode);

                // Any status other than 200, including other 2xx codes, yields null and skips
                // cookie capture.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                // Cookies are captured only from successful responses, and before the body is
                // read.
                handleSetCookie(connection);

                in = connection.getInputStream();

                // Parse the file
                document = parseInputStream(in);

            }
            catch (Exception e)
            {
                // Returning here still runs the finally block, which closes the stream and
                // disconnects.
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    } catch (IOException ex) { }
                }

                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
        catch (Exception ex)
        {
            // Reached for failures before the inner try, such as a malformed URL; document is
            // still null then.
            ex.printStackTrace();
        }

        return document;
    }

    /**
     * Follows the same request sequence as postRequest, but never reads the body: the result is
     * true exactly when the status is 200. A Param with a null value makes URLEncoder.encode
     * throw, and the outer catch turns that into false before any connection is opened.
     */
    protected boolean postRequestToBooleanResult(String strCommand, LinkedList<Param> params)
    {

        try
        {

            // POST message creation.
            ByteArrayOutputStream postMessageOutputStream = new ByteArrayOutputStream();
            PrintStream postMessagePrintStream = new PrintStream(postMessageOutputStream);

            addCommonHttpParameters(strCommand, postMessagePrintStream);

            String finalURL = c2callUrl + ";jsessionid=" + sessionId;

            Ln.d("fc_tmp", "Url : " + c2callUrl);

            Param p;
            for (int i = 0; i < params.size(); i++)
            {
                p = params.get(i);
                // Unlike postRequest, values are encoded without an empty-string prefix.
                postMessagePrintStream.print("&" + p.getKey() + "=" + URLEncoder.encode(p.getValue(), "UTF-8"));

            }

            postMessagePrintStream.flush();
            postMessagePrintStream.close();

            HttpURLConnection connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(finalURL).openConnection());

            try
            {
                connection.setReadTimeout(getReadTimeout());
                connection.setConnectTimeout(getConnectionTimeout());

                connection.setRequestMethod("POST");
                setCommonConnectionProperties(connection, postMessageOutputStream);

                connection.setDoOutput(true);
                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                // Write to the output stream.
                outputStream.write(postMessageOutputStream.toByteArray());

                int responseCode = connection.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                handleSetCookie(connection);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if (connection != null)
                    connection.disconnect();
            }
            return true;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the reply body decoded as text, or null on a non-200 status or any failure.
     */
    protected String postRequestToStringResult(String strCommand, LinkedList<Param> params)
    {
        String strResult = null;
        Ln.d("fc_tmp", "postRequestToStringResult(): " + strCommand);
        try
        {
            // POST message creation.
            ByteArrayOutputStream postMessageOutputStream = new ByteArrayOutputStream();
            PrintStream postMessagePrintStream = new PrintStream(postMessageOutputStream);

            // A failure while writing the common fields is only logged; the request still goes out
            // with whatever was written.
            try
            {
                addCommonHttpParameters(strCommand, postMessagePrintStream);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            String finalURL = c2callUrl + ";jsessionid=" + sessionId;

            Ln.d("fc_tmp", "Url: " + c2callUrl);

            for (int i = 0; i < params.size(); i++)
            {
                Param p = params.get(i);
                String key = "" + p.getKey();
                postMessagePrintStream.print("&" + key + "=" + URLEncoder.encode("" + p.getValue(), "UTF-8"));
            }

            postMessagePrintStream.flush();
            postMessagePrintStream.close();

            // Here the connection is opened inside the inner try, so a failure in openConnection
            // also passes through the finally cleanup, where the null checks matter.
            HttpURLConnection connection = null;
            InputStream inputStream = null;

            Ln.d("fc_tmp", "C2CallConnection.postRequestToStringResult() - POST: %s", strCommand);

            try
            {
                connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(finalURL).openConnection());

                Ln.d("fc_tmp", "C2CallConnection.postRequestToStringResult() - http connection: %s", connection);
                connection.setReadTimeout(getReadTimeout());
                connection.setConnectTimeout(getConnectionTimeout());

                connection.setRequestMethod("POST");
                setCommonConnectionProperties(connection, postMessageOutputStream);
                connection.setDoOutput(true);
                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                // Write to the output stream.
                outputStream.write(postMessageOutputStream.toByteArray());

                int responseCode = connection.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK)
                {
                    Ln.d("fc_tmp", "Error Response : " + strCommand + " / " + connection.getResponseCode() + " / " + connection.getResponseMessage());
                    return null;
                }
                handleSetCookie(connection);

                inputStream = connection.getInputStream();

                // The Content-Encoding header value is passed as the charset name; when the header
                // is absent, UTF-8 is used.
                strResult = stringFromInputStream(inputStream, connection.getContentEncoding());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return strResult;
    }

    /**
     * Posts each string as an indexed field userid0, userid1 and so on, in array order, and
     * returns the reply text. Example: an array of a and b adds &userid0=a&userid1=b. A null
     * element makes the encoding throw; the outer catch logs it before any connection is made, and
     * null is returned.
     */
    protected String postRequestToArrayResult(String strCommand, String[] userid)
    {
        String strResult = null;

        try
        {

            // POST message creation.
            ByteArrayOutputStream postMessageOutputStream = new ByteArrayOutputStream();
            PrintStream postMessagePrintStream = new PrintStream(postMessageOutputStream);

            addCommonHttpParameters(strCommand, postMessagePrintStream);

            String finalURL = c2callUrl + ";jsessionid=" + sessionId;

            Ln.d("fc_tmp", "Url : " + c2callUrl);

            for (int i = 0; i < userid.length; i++)
            {
                String key = "userid" + i;
                postMessagePrintStream.print("&" + key + "=" + URLEncoder.encode(userid[i], "UTF-8"));
            }

            postMessagePrintStream.flush();
            postMessagePrintStream.close();

            HttpURLConnection connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(finalURL).openConnection());
            InputStream inputStream = null;

            try
            {
                connection.setReadTimeout(getReadTimeout());
                connection.setConnectTimeout(getConnectionTimeout());

                connection.setRequestMethod("POST");
                setCommonConnectionProperties(connection, postMessageOutputStream);
                connection.setDoOutput(true);
                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                // Write to the output stream.
                outputStream.write(postMessageOutputStream.toByteArray());

                int responseCode = connection.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK)
                {
                    Ln.d("fc_tmp", "Error Response : " + connection.getResponseCode() + " / " + connection.getResponseMessage());
                    return null;
                }
                handleSetCookie(connection);
                inputStream = connection.getInputStream();

                strResult = stringFromInputStream(inputStream, connection.getContentEncoding());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return strResult;
    }

    /**
     * Returns the stored list itself, or null when nothing has been captured.
     */
    public List<String> getCookies(){
        return _cookies;
    }

    protected void addSessionCookie(HttpURLConnection connection){
        if(_cookies != null){
            for (String cookie : _cookies) {
                connection.addRequestProperty("Cookie", cookie);
            }
        }
    }

    /**
     * Stores the Set-Cookie values only while no cookies are held, so later responses never
     * replace them until reset. A response without Set-Cookie leaves the field null, so the next
     * response that has one is still captured.
     */
    protected void handleSetCookie(HttpURLConnection connection){
        try{
            if(connection != null && connection.getHeaderFields() != null  && _cookies == null)
            {
                _cookies = connection.getHeaderFields().get("Set-Cookie");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the cookies lets the next successful response supply new ones; the session id is
     * kept.
     */
    public void reset(){
        Ln.d("fc_tmp", "-> C2CallConnection.reset()");
        _cookies = null;
    }

    /**
     * Overridable; the base version returns the shared static default, as does
     * getConnectionTimeout.
     */
    public int getReadTimeout(){
        return DEFAULT_TIMEOUT_READ;
    }

    public int getConnectionTimeout(){
        return DEFAULT_TIMEOUT_CONNECTION;
    }

    /**
     * Reads the stream one byte at a time to its end and decodes all bytes at once, so a
     * multi-byte character is never split. A charset name the runtime does not support makes
     * toString throw, and the method then returns null. The stream is not closed here; callers
     * close it.
     */
    protected String stringFromInputStream(InputStream inputStream, String strEncoding)
    {
        if (strEncoding ==  null) {
            strEncoding = "UTF-8";
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int i;
        try {
            while ((i= inputStream.read()) != -1)
            {
                output.write(i);
            }

            return output.toString(strEncoding);

        } catch (Exception e) {
            e.printStackTrace();;
        }
        return null;
    }

    /**
     * Reads one byte to test for an empty body, then pushes it back so the parser sees the full
     * stream. Any parse or configuration failure returns null, the same as an empty stream.
     */
    protected Document parseInputStream(InputStream inputStream)
    {
        try {
            // An empty stream yields null without attempting a parse.
            PushbackInputStream pushback = new PushbackInputStream(inputStream);
            int first = pushback.read();
            if (first == -1) {
                Ln.d("fc_tmp", "no data from InputStream");
                return null;
            }
            pushback.unread(first);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(pushback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns off external general entities, external parameter entities and loading of external
     * DTDs. Each feature is set in its own try, so a parser that rejects one still gets the rest.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory)
    {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features)
        {
            try
            {
                factory.setFeature(feature, false);
            }
            catch (ParserConfigurationException e)
            {
                // The parser does not know this feature and does not load external content for it.
            }
        }
    }
}
