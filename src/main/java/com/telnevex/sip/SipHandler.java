package com.telnevex.sip;

import com.telnevex.RTP.SessionListener;
import com.telnevex.lib.c2call.crypt.MD5Crypt;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.lib.mixer.AudioProperties;
import com.telnevex.lib.mixer.AudioPropertiesListener;
import com.telnevex.lib.upnp.UPNPClient;
import com.telnevex.lib.upnp.UPNPCommands;
import com.telnevex.lib.upnp.UPNPDevice;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.telnevex.sip.audio.CaptureAudioV2;
import com.telnevex.sip.audio.CaptureSilence;
import com.telnevex.sip.audio.CaptureTestCall;
import com.telnevex.sip.audio.Play;
import com.telnevex.sip.audio.PlayAudioV2;
import com.telnevex.sip.audio.PlayTestCall;
import com.telnevex.util.SimpleCache;
import com.telnevex.util.Tools;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;

import examples.authorization.DigestClientAuthenticationMethod2617;

import gov.nist.javax.sdp.fields.AttributeField;
import gov.nist.javax.sip.header.Authorization;
import gov.nist.javax.sip.header.CallID;
import gov.nist.javax.sip.header.ProxyAuthenticate;
import gov.nist.javax.sip.header.ProxyAuthorization;
import gov.nist.javax.sip.header.SIPHeader;
import gov.nist.javax.sip.header.WWWAuthenticate;
import gov.nist.javax.sip.stack.SIPClientTransaction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sdp.MediaDescription;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sip.SipFactory;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionState;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.TransactionUnavailableException;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Registered by init as the provider's listener, so the stack delivers requests, responses,
 * timeouts and termination events to the process methods below; audioPropertiesChanged replaces
 * the audio settings shared by every handler. Subclasses must supply getCodecs and can change
 * behaviour through getXVersion, getXOfflineStatus, createRtpMap, addCommonHeaders, onResponseOk,
 * onHandlePacketFragmentation, getTelephoneEvent, createLine and onCreateSipAddressManager.
 */
public abstract class SipHandler implements javax.sip.SipListener, AudioPropertiesListener {
     
    /** Static Final Vars **/
    
    public static final String EVT_C2PRESENCE = "C2PRESENCE";
	/**
	 * Event header values: processNotify dispatches on them, and sendReadReportIdResp and
	 * sendTypingEvent write the read-report and typing values into outgoing MESSAGE requests. Any
	 * other event type in a NOTIFY goes to processSCEvent with its name.
	 */
	public static final String EVT_C2DELIVERYREPORT = "C2DELIVERYREPORT";
    public static final String EVT_C2READREPORT = "C2READREPORT";
    public static final String EVT_C2GROUPCALL = "C2GROUPCALL";
    public static final String EVT_C2TYPINGEVENT = "C2TYPINGEVENT";
    public static final String EVT_C2BCTERMINATED = "C2BCTERMINATED";
    public static final String EVT_C2GCTERMINATED = "C2GCTERMINATED";
    
    public static final int EVENT_OFFLINE_BY_PACKET_FRAGMENTATION = 100;
    
    /**
     * Call-IDs of incoming INVITEs, held in a set view over a SimpleCache built with a size of 5.
     * processInvite adds every Call-ID it sees. The field is static, so every handler in the
     * process shares one set.
     */
    private static Set<String> __processedInvites = Collections.newSetFromMap(new SimpleCache<>(5));
    
    /**
     * Per-line call state: ST_IDLE means the line is free, ST_CLIENT that it placed an outgoing
     * INVITE, ST_SERVER that it is handling an incoming one. Line.setClientStatus clears the
     * transactions that do not belong to the new state, and invite and processInvite both pick the
     * first line in ST_IDLE.
     */
    public static final int ST_IDLE = 1;
    public static final int ST_CLIENT = 2;    
    public static final int ST_SERVER = 3;
    
    /**
     * The listener receives status changes through notifyStatusChange with literal type codes
     * equal to these values: 0 from setOnlineStatus with the STATUS property, 1 from
     * Line.connectionStatusInfo with the UPnP properties.
     */
    public static final int STYPE_CONNECTION = 0;
    public static final int STYPE_CALLINFO = 1;
        
    /**
     * Delayed shutdown: run waits timer seconds on this object's monitor and then calls shutdown,
     * but only when the handler's reference count is zero at that moment. stopProcessing cancels
     * the wait early and makes run return without shutting down.
     */
    public class ShutdownHandler implements Runnable{    	
    	/**
    	 * Delay in seconds before shutdown; the constructor overwrites the default. active is
    	 * cleared by stopProcessing and checked after every wake-up.
    	 */
    	protected int timer = 15;
    	protected boolean active = true;
    	
    	public ShutdownHandler(int timer){
    		this.timer = timer;
    	}

		public void run() {
			SipLogger.debug("ShutdownHandler : Preparing shutdown in "+timer+"s");
						
			// The start time is taken once and elapsed is recomputed after each wait, so an early
			// wake-up or an interrupt waits only for what remains. Example: timer 15, woken after
			// 4000 ms, so the next wait is 11000 ms.
			long startTime = System.currentTimeMillis();			
			synchronized (this) {
				long elapsed = 0;
				do {
					long waitTime = (timer * 1000L) - elapsed;
					if (waitTime > 0) {
						try {
							wait(waitTime);
						} catch (InterruptedException e) {
							SipLogger.debug("Timer Interuppted!");						
						}
					}
					
					elapsed = System.currentTimeMillis() - startTime;
										
					// Checked after each wait returns, so stopProcessing both wakes the thread and
					// makes it return without shutting down.
					if(!active){
						SipLogger.debug("ShutdownHandler : shutdown aborted");
						return;
					}
				} while (elapsed < (timer * 1000L));				
			}
			
			// A reference taken while the timer ran leaves the count above zero, and then the
			// handler stays up.
			if(references == 0)
				shutdown();
		}
		
		/**
		 * The flag is set before notifyAll so the woken run loop sees it cleared on its next
		 * check.
		 */
		public void stopProcessing(){
			active = false;
			
			synchronized (this) {				
				notifyAll();				
			}
		}
    }
    
    /**
     * Static slot for a ShutdownHandler, shared by every handler instance.
     */
    protected static ShutdownHandler shutdownHandler = null;
	
	/**
	 * Proxy discovery for a handler built with a proxy list: init starts it once the factories and
	 * provider exist. It sends one OPTIONS probe to each listed proxy in order; the first 200
	 * answer reaches processResponse, which passes it to processProbeResponse while the handler is
	 * not yet initialized, and that proxy is adopted.
	 */
	public class ProbeManager implements Runnable {

		public void run() {
			if(proxyList == null)
				return;
			
			// probeProxy only sends; the answers arrive later on the stack's threads.
			Iterator <String>list = proxyList.iterator();
			while(list.hasNext()){								
				probeProxy(list.next());
			}
			
			try {
				// A handler still uninitialized after 45 seconds means no probe was answered in
				// that time, and the failure is logged.
				Thread.sleep(45000);
				if(!isInitialized()){
					SipLogger.debug("SipProxy probing failed!");					
					
					synchronized (this) {
						notifyAll();						
					}
					
				}
			} catch (Exception e) {
			}			
		}
	}
	
	/**
	 * Looks for UPnP gateways and keeps those that report a usable external address. With exactly
	 * one, it becomes upnpDevice at once; with several, the map is kept so natCheck can later pick
	 * the device whose address matches the external address the address manager found. useUPNP is
	 * set in both cases and stays false when no device answers within 10 seconds.
	 */
	public class UPNPInitializer implements Runnable {

		public void run() {
			upnpClient.upnpDiscover();
			
			// Keyed by external IP, so two devices reporting the same address leave only the last
			// one put; with a single entry firstKey is that entry's key.
			TreeMap <String,UPNPDevice>upnpDevices = new TreeMap<String, UPNPDevice>();
			
			if(upnpClient.waitForDevice(10000L)){
				for(UPNPDevice device : upnpClient.getDeviceList()){
					device.retrieveDeviceDescription();						
					
					String ipaddress = UPNPCommands.getExternalIPAddress(device);
					if(ipaddress != null && !ipaddress.equals("0.0.0.0")){
						SipLogger.debug("Found external IP : "+ipaddress);
						upnpDevices.put(ipaddress, device);
					}
				}
				
				if(upnpDevices.size() == 1){
					upnpDevice = upnpDevices.get(upnpDevices.firstKey());
					SipLogger.debug("Found UPNP Device for IP : "+upnpDevices.firstKey());
					useUPNP = true;
				}
				
				if(upnpDevices.size() > 1){
					SipLogger.debug("Found multiple UPNPDevices!");
					SipHandler.this.upnpDevices = upnpDevices;
					useUPNP = true;
				}else{
					SipLogger.debug("No UPNPDevices found!");
				}
			}
		}		
	}
    
    /**
     * Host and port handed to the SipAddressManager. Constructors without an explicit portmapper
     * use the proxy host, and the port then keeps its default of 19269.
     */
    private String portmapper = null;
    private int portmapperPort = 19269;
    
    
    /** Instance Vars **/
	protected SipAddressManager addressManager = null;
	/**
	 * The three factories are created in init from the JAIN SipFactory; every request builder
	 * below uses them, so none of them works before init has run.
	 */
	protected AddressFactory addressFactory = null;

	protected MessageFactory messageFactory = null;

	protected HeaderFactory headerFactory = null;

	/**
	 * Created or reused by init and removed by shutdown; every client and server transaction is
	 * created through sipProvider.
	 */
	protected SipStack sipStack = null;
	protected SipProvider sipProvider = null;
	/**
	 * UDP listening point on the address manager's local SIP port; shutdown removes it from the
	 * provider and deletes it from the stack.
	 */
	private ListeningPoint udpListeningPoint = null;	
	
	/**
	 * UPnP state: upnpDevice is the chosen gateway used for RTP port mappings and the external IP,
	 * upnpDevices holds the candidates when several were found, and useUPNP says whether a gateway
	 * is in use.
	 */
	private UPNPClient upnpClient = null;
	private UPNPDevice upnpDevice = null;
	private TreeMap <String,UPNPDevice> upnpDevices = null;
	private boolean useUPNP = false;

	/**
	 * Built once in init from the encoded user, the local host and the listening point port. It is
	 * added to REGISTER, INVITE, OPTIONS, SUBSCRIBE, the 8-argument MESSAGE and every response
	 * prepared for an incoming INVITE.
	 */
	protected ContactHeader contactHeader = null;
	/**
	 * Address used as From and To of the handler's own requests. init builds it as fromName at
	 * sipProxy:sipPort; processProbeResponse replaces it with the From address echoed by the proxy
	 * that answered a probe.
	 */
	private Address fromNameAddress = null;
	/**
	 * One-shot flag: the next createRegister adds X-RefreshPresence: 1 and clears it.
	 */
	private boolean refreshPresence = false;

	/**
	 * When false, processRequest drops requests whose To user is neither fromName nor the fixed id
	 * it compares against.
	 */
	protected boolean acceptForeignAddresses = false;

	/**
	 * Created by init with numLines entries in line-number order. Index 0 is the line every
	 * single-line method uses, and processTimeout checks only that line.
	 */
	protected LinkedList <Line>lines = null;
	
	/**
	 * Pending REGISTER marker: register sets both fields after sending, and a REGISTER timeout or
	 * the end of a REGISTER transaction clears the flag. isRegisterering counts a register as
	 * pending for at most 60 seconds after doRegisterTime.
	 */
	protected boolean doRegisterTransaction = false;
	protected long doRegisterTime = 0;
		
	/**
	 * Value sent as X-OnlineStatus. createRegister overwrites it with 7 when video is enabled and
	 * with 9 for a push-call register, and the new value stays for later registers.
	 */
	private int presenceStatus = 1;
	/**
	 * Tri-state online flag: -1 unknown, 0 offline, 1 online. Starting at -1 makes the first
	 * setOnlineStatus call count as a change and reach the listener.
	 */
	private int onlineStatus = -1;
	/**
	 * Last STATUS property handed to the listener, OFFLINE until the first change.
	 */
	private Properties onlineStatusProprties = new Properties();

	/** CSeq Counters */
	long invco = 1;
	/**
	 * CSeq counters: invco for INVITE, regco shared by REGISTER, SUBSCRIBE and OPTIONS, msgco for
	 * MESSAGE. invco and regco grow by one before each authenticated retry so the retry carries a
	 * higher CSeq than the challenged request; msgco stays at 1 in this class.
	 */
	long regco = 1;
	long msgco = 1;
	
	/**
	 * Candidate proxies as host or host:port strings. The constructor takes the first one as the
	 * initial proxy, and init probes them all through ProbeManager instead of marking the handler
	 * initialized at once.
	 */
	protected List <String>proxyList = null;
	
	/** SIP Server Data */
	protected String sipProxy = "192.168.40.152";
	/**
	 * Defaults replaced by createSipHandler, which every constructor calls. transport names the
	 * listening point used in Via headers and in the outbound proxy setting.
	 */
	protected int sipPort = 5060;
	protected String transport = "udp";
	private String username = "1007";
	private String fromName = "";
	private String password = "123456";

	/**
	 * Created once per handler. It is the From tag of every request the handler sends and the To
	 * tag of the 200 and 603 responses prepared for incoming INVITEs, so all dialogs of this
	 * handler share one local tag.
	 */
	private String fromTag = null;

	/**
	 * Payload type number as a string mapped to its rtpmap attribute value; both SDP builders look
	 * entries up with the codec number turned into a string.
	 */
	protected TreeMap <String,String> rtpmap = null;
	/**
	 * When set, adds a maxrres attribute to the video media line of both the offer and the answer.
	 */
	protected String  maxReceiveRes;
	/**
	 * Receives every call, message and status callback; each use checks for null, so events are
	 * dropped while no listener is set.
	 */
	private SipListener listener = null;
	/**
	 * Reference count kept by incrementReferenceCount and decrementReferenceCount; reaching zero
	 * in a decrement, or being zero when a ShutdownHandler fires, calls shutdown.
	 */
	private int references = 0;
	/**
	 * initialized is set by init or a proxy probe answer and cleared by invalidate and shutdown.
	 * reinit lets register run while the handler is not initialized and is cleared as soon as
	 * initialized becomes true.
	 */
	private boolean initialized = false;
	private boolean reinit = false;
	

	/**
	 * Static, so one set of audio properties serves every handler and line; each audio start hands
	 * the current value to capture and playback.
	 */
	private static AudioProperties audioProperties = null;

	/**
	 * Client nonce for qop digests, fixed per handler as its creation time in hex. nonceCount
	 * starts at 1, is shared by every auth builder and grows by one each time a qop challenge is
	 * answered.
	 */
	private final String cnonce = Long.toHexString(System.currentTimeMillis());
	private int nonceCount = 1;
	/**
	 * Number of lines init creates.
	 */
	private int numLines = 1;
	/**
	 * Above zero it enables video media in SDP and raises the registered presence status to 7; the
	 * value itself is sent as X-Video.
	 */
	private int hasVideo = 1;
	
	/**
	 * Push mode of the last register call; shutdown repeats it when it unregisters.
	 */
	private boolean registerForPushCall = false;
	
	/**
	 * One-shot reply reference: the next 8-argument sendMessage adds it as In-Reply-To and clears
	 * it.
	 */
	private String useInReplyTo = null; 
	
	/**
	 * Guards init against concurrent or nested runs; init resets it in a finally block.
	 */
	protected AtomicBoolean isInitializing = new AtomicBoolean(false); 
	
	/**
	 * Constructor
	 */
	public SipHandler(String localAddress, String sipProxy, int sipPort,String portmapper,int portmapperPort,String username,String password){
	    // The portmapper fields must be set before createSipHandler, which hands them to
	    // onCreateSipAddressManager.
	    this.portmapper = portmapper;	        
	    this.portmapperPort = portmapperPort;
		createSipHandler(localAddress, sipProxy, sipPort, username, password, 1);
	}
	
	/**
	 * Constructor
	 */
	public SipHandler(String localAddress, String sipProxy, int sipPort, String username, String password) {
		// Without an explicit portmapper, the proxy host is used and the port keeps its default.
		this.portmapper = sipProxy;
		createSipHandler(localAddress, sipProxy, sipPort, username, password, 1);
	}

	/**
	 * Constructor
	 */
	public SipHandler(String localAddress, String sipProxy, int sipPort, String username, String password, int numLines) {
		this.portmapper = sipProxy;
		createSipHandler(localAddress, sipProxy, sipPort, username, password, numLines);
	}

	/**
	 * Constructor
	 */
	public SipHandler(String localAddress, List <String>proxyList, String username, String password) {
		// The first entry, host or host:port, becomes the initial proxy. Example: proxyhost:5080
		// gives host proxyhost and port 5080; proxyhost alone gives port 5060. An empty list fails
		// at get(0).
		this.proxyList = proxyList;
		String proxyAddress = proxyList.get(0);
		StringTokenizer st = new StringTokenizer(proxyAddress, ":");		
		String sipProxy = st.nextToken();
		int sipPort = 5060;
		if(st.hasMoreTokens())
			sipPort = Integer.parseInt(st.nextToken());
		
		this.portmapper = sipProxy;
		createSipHandler(localAddress, sipProxy, sipPort, username, password, 1);		
	}

	
	/**
	 * Keys are payload numbers as strings because getSDP and getResponseSDP look entries up that
	 * way. Subclasses may override to change the attribute values offered.
	 */
	protected TreeMap<String, String> createRtpMap(){
		TreeMap<String, String> rtpmap = new TreeMap<String, String>();
		rtpmap.put("0", "0 PCMU/8000");
		rtpmap.put("3","3 GSM/8000");
		rtpmap.put("4","4 G723/8000");
        rtpmap.put("8", "8 PCMA/8000");
        rtpmap.put("18", "18 G729/8000");
        rtpmap.put("96","96 opus/16000");
        rtpmap.put("97", "97 speex/8000");
        rtpmap.put("98", "98 iLBC/8000");
        rtpmap.put("99", "99 VP8/90000");
        rtpmap.put("100", "100 telephone-event/8000");
        rtpmap.put("111", "111 VSTAT-EVENT/8000");
		return rtpmap;
	}
	
	/**
	 * 
	 * @param localAddress
	 * @param sipProxy
	 * @param sipPort
	 * @param username
	 * @param password
	 * @param numLines number of lines to create
	 */
	public void createSipHandler(String localAddress, String sipProxy, int sipPort, String username, String password, int numLines) {
    	// Stores the proxy and credentials, then starts address discovery and UPnP discovery on
    	// threads of their own, so their results may arrive after this method returns. Lines,
    	// stack and provider are created later by init.
    	SipLogger.d("SiphHandler.createSipHandler() - localAddress: %s, proxy: %s, port: %d, user: %s, password: %s", localAddress, sipProxy, sipPort, username, "****");
		this.sipProxy = sipProxy;
		this.sipPort = sipPort;
		this.username = username;
		this.password = password;
		// One tag per handler, created before any request can be built.
		fromTag = createTag();
		this.numLines = numLines;
		
		// Starts as OFFLINE; setOnlineStatus replaces the object when the status changes and a
		// listener is set.
		this.onlineStatusProprties.setProperty("STATUS", "OFFLINE");
		
		SipLogger.debug("SIP Proxy : "+sipProxy+":"+sipPort);		

		// Goes through the hook so subclasses can provide their own address manager; portmapper
		// and portmapperPort were set by the calling constructor.
		addressManager = onCreateSipAddressManager(localAddress, portmapper, portmapperPort);
		new Thread(addressManager).start();
		
		upnpClient = new UPNPClient();
		new Thread(new UPNPInitializer()).start();
		
		rtpmap = createRtpMap();
		// Loaded only by the first handler; later handlers keep the shared value.
		if(audioProperties == null)
			audioProperties = (new AudioControl()).getDefaultAudioProperties();
	}
	
	/**
	 * Factory hook for the address manager; the default passes this handler, the local address and
	 * the portmapper endpoint.
	 */
	protected SipAddressManager onCreateSipAddressManager(final String localAddress, 
	        final String portmapper, final int portmapperPort){
	    return new SipAddressManager(this, localAddress, portmapper, portmapperPort);
	}
	
	public String getPortmapper() {
        return portmapper;
    }
	
	public int getPortmapperPort() {
        return portmapperPort;
    }
	
	
	/**
	 * returns a specific set of codecs which are used
	 * @return
	 */
	protected abstract int[] getCodecs();
	
	/**
	 * Returns the X-Version code sent along with the register
	 *  
	 * @return
	 */
	protected int getXVersion(){
		// Sent as X-Version in register. With the default of 1 isEncryptionEnabled is false; it
		// becomes true only for values above 2.
		return 1;
	}
	
	/**
	 * Returns the X-OfflineStatus code sent along with the register
	 * @return
	 */
	protected int getXOfflineStatus(){
		// Sent as X-OfflineStatus in every register.
		return 9;
	}
	
	/**
	 * Encryption is enabled for X-Version above 2
	 * 
	 * @return
	 */
	protected boolean isEncryptionEnabled() {
		return getXVersion() > 2;
	}
	
	protected TreeMap<String, String> getRtpMap() {
		return rtpmap;
	}
	
	public Properties getAddressInfo(){
		return addressManager.getAddressInfo();
	}
	
	/**
	 * Hex identity hash followed by the current time in milliseconds, also in hex. Example: hash
	 * 0x1a2b and time 255 give 1a2bff.
	 */
	public String createTag() {
		return Integer.toHexString(this.hashCode()) + Long.toHexString(System.currentTimeMillis());
	}

	/**
	 * Every request sent through this helper gets the subclass's common headers before its
	 * transaction is created. The proxy-authentication retries in processResponse call
	 * getNewClientTransaction directly, so those requests skip addCommonHeaders.
	 */
	private ClientTransaction createClientTransaction(Request request) throws TransactionUnavailableException, ParseException {
		addCommonHeaders(request);
		return sipProvider.getNewClientTransaction(request);
	}

	public void natCheck(String host, int port) {
		if(host == null)
			return;
				
		if(useUPNP){
			if(upnpDevice != null){		
				String pubIP = UPNPCommands.getExternalIPAddress(upnpDevice);
				if(pubIP != null)
					if(!pubIP.equals("0.0.0.0")){
						addressManager.setExternalHostAddress(pubIP);
					}		
				
				// Once a single gateway exists, the method ends here whether or not its answer was
				// usable.
				return;
			}
			
			Line line = lines.get(0);
			line.natCheck(host, port);
			
			// With no external address yet no gateway can be chosen; the lines are checked below
			// and UPnP stays enabled.
			if(addressManager.getExternalHostAddress() != null){			
				UPNPDevice device = upnpDevices.get(addressManager.getExternalHostAddress());
				if(device != null){
					this.upnpDevice = device;
					return;
				}
				SipLogger.debug("Cannot find UPNPDevice for IP "+addressManager.getExternalHostAddress());
				SipLogger.debug("Disable UPNP!");
				// From now on natCheck and port mappings work without UPnP.
				useUPNP = false;
			}
		}
		
		Iterator <Line>iter = lines.iterator();
		while(iter.hasNext()){
			Line line = iter.next();
			line.natCheck(host, port);
		}		
	}

	/**
	 * Entry point for incoming requests. The To user, compared ignoring case, decides ownership:
	 * when it is neither fromName nor the fixed id, handleRequest becomes true and the request is
	 * dropped unless acceptForeignAddresses is set. Accepted requests are dispatched by method,
	 * and any method without a handler gets 202 Accepted.
	 */
	public void processRequest(RequestEvent requestReceivedEvent) {
		Request request = requestReceivedEvent.getRequest();
		SipLogger.debug("SipHandler.processRequest() : \n"+request.toString());

		// The To URI, not the Request-URI, identifies the addressed user.
		SipURI requestUri = (SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI();		
		String requestUsername = requestUri.getUser();		
		boolean handleRequest = false;		
		if((!requestUsername.equalsIgnoreCase(fromName)) && (!requestUsername.equalsIgnoreCase("a56ef7011475d293b15"))){
			SipLogger.debug("This packet is not for me : "+requestUsername+" / "+fromName+" / a56ef7011475d293b15");
			handleRequest = true;
		}
		
		if(handleRequest && !acceptForeignAddresses){
			SipLogger.debug("This packet is not for me : "+requestUri);			
			return;
		}
		
		// May be null when the stack created no server transaction; each handler below deals with
		// that case itself.
		ServerTransaction serverTransaction = requestReceivedEvent.getServerTransaction();

		if (listener != null)
			listener.statusMessage(this, "\nRequest " + request.getMethod());

		if (request.getMethod().equals("INVITE")) {
			processInvite(request, serverTransaction);
		} else if (request.getMethod().equals("ACK")) {
			processAck(request, serverTransaction);
		} else if (request.getMethod().equals("BYE")) {
			processBye(request, serverTransaction);
		} else if (request.getMethod().equals("CANCEL")) {
			processCancel(request, serverTransaction);
		} else if (request.getMethod().equals("MESSAGE")) {
			processMessage(request, serverTransaction);
		} else if (request.getMethod().equals("NOTIFY")) {
			processNotify(request, serverTransaction);
		} else {			
			/* any other request is answered with 202 */
			try {
				// Methods such as OPTIONS, INFO or SUBSCRIBE land here; a server transaction is
				// created when the stack supplied none.
				Response response = messageFactory.createResponse(Response.ACCEPTED, request);
				if (serverTransaction == null)
					serverTransaction = sipProvider.getNewServerTransaction(request);
				serverTransaction.sendResponse(response);
			} catch (SipException e) {
				SipLogger.error("processRequest", e);
			} catch (InvalidArgumentException e) {
				SipLogger.error("processRequest", e);
			} catch (ParseException e) {
				SipLogger.error("processRequest", e);
			}
		}

	}

	/**
	 * On the answering side, the ACK to the 200 sent by sendInviteOK is what reports the call as
	 * connected. The first line whose dialog equals the ACK's dialog is reported with
	 * groupVideoNoVideo false; an ACK outside a confirmed dialog, or matching no line, is ignored.
	 */
	public void processAck(Request request, ServerTransaction t) {
		try {
			SipLogger.debug("processAck()");
			if (t == null || t.getDialog() == null
					|| t.getDialog().getState() != DialogState.CONFIRMED || t.getDialog() == null)
				return;

			// Process Ack from peer
			Iterator <Line>iter = lines.iterator();
			while(iter.hasNext()){
				Line line = iter.next();				
				if(line.getDialog() != null && line.getDialog().equals(t.getDialog())){
					SipLogger.debug("Found Line : "+line.getLineNum());
					if(listener != null){
						SipLogger.debug("Notify connected!");
						listener.connected(this, line, false);
					}
					return;
				}
			}

		} catch (Exception e) {
			SipLogger.error("processAck", e);
		}
	}

	/**
	 * Answers 200 to a BYE and ends the line that owns the dialog. The line reset is in finally,
	 * so it runs even when sending the 200 fails; a BYE matching no line is still answered but no
	 * listener callback follows.
	 */
	public void processBye(Request request, ServerTransaction serverTransaction) {
		SipLogger.debug("processBye()");
		// Without a server transaction no answer is sent and no line is reset.
		if (serverTransaction == null) {
			SipLogger.debug("Bye:  No ServerTransaction!");
			return;
		}
		
		Line line = null;

		try {
			final Dialog d = serverTransaction.getDialog();

			/** Cleanup Audio processes */
			Iterator <Line>iter = lines.iterator();
			while(iter.hasNext()){
				Line active_line = iter.next();
				
				if(active_line.getDialog() != null && active_line.getDialog().equals(d)){
					SipLogger.debug("Found Line : "+active_line.getLineNum());
					line = active_line;
					break;
				}
			}
				
			SipLogger.debug("Dialog State = " + d.getState());
			final Response response = messageFactory.createResponse(Response.OK, request);			
			serverTransaction.sendResponse(response);
			SipLogger.debug("Bye:  Sending OK.");
			SipLogger.debug("Dialog State = " + d.getState());

		} catch (Exception e) {
			SipLogger.error("processBye", e);
		}finally{
			// hungUp receives false here, while processCancel passes true.
			if(line != null){
				line.setClientStatus(ST_IDLE);
				line.shutdownAudio();
				if (listener != null)
					listener.hungUp(this, line, false);			
			}
		}
	}

	/**
	 * Handles a CANCEL for an incoming call that is still ringing. For the line whose dialog
	 * matches, the CANCEL gets 200, the original INVITE gets 487 Request Terminated unless the
	 * dialog is already confirmed, and the line is reset with hungUp(..., true). A CANCEL matching
	 * no line gets no answer.
	 */
	public void processCancel(Request request, ServerTransaction serverTransaction) {
		SipLogger.debug("processCancel()");
		if (serverTransaction == null) {
			SipLogger.debug("No ServerTransaction!");
			return;
		}

		Dialog d = serverTransaction.getDialog();

		try {
			/** Cleanup Audio processes */
			Iterator <Line>iter = lines.iterator();
			while(iter.hasNext()){
				Line line = iter.next();
				
				if(line.getDialog() != null && line.getDialog().equals(d)){
					/**
					 * Send Cancel/200 OK to close send
					 * 
					 */
					Response response = messageFactory.createResponse(Response.OK,
							request);
					serverTransaction.sendResponse(response);

					// A confirmed dialog means the INVITE already got its 200, so no pending
					// INVITE is left to answer.
					if (line.getDialog().getState() != DialogState.CONFIRMED) {
						SipLogger.debug("Sending TERMINATED response!");
						response = messageFactory.createResponse(Response.REQUEST_TERMINATED, line.getInviteServerTransaction().getRequest());
						response.addHeader(contactHeader);
						line.getInviteServerTransaction().sendResponse(response);
					}

					// Resetting to ST_IDLE drops both invite transactions, so later events for
					// this dialog no longer match the line.
					line.setClientStatus(ST_IDLE);
					line.shutdownAudio();
					if (listener != null)
						listener.hungUp(this, line, true);
					return;
				}
			}
			
		} catch (Exception e) {
			SipLogger.error("processCancel", e);
		}

	}

	/**
	 * Answers 200 first, then hands the message to the listener. The sender is the From user,
	 * replaced by the From display name when that starts with +; example: From "+123"
	 * <sip:u1@host> gives +123. to is the To display name when it is missing or starts with +,
	 * otherwise null.
	 */
	public void processMessage(Request request, ServerTransaction serverTransaction){
		SipLogger.debug("processMessage()");
		
		// A server transaction is needed to send the 200; creation errors are only logged.
		if(serverTransaction == null){
			try {
				serverTransaction = sipProvider.getNewServerTransaction(request);
			} catch (TransactionAlreadyExistsException e) {				
				SipLogger.error("processMessage", e);
			} catch (TransactionUnavailableException e) {
				SipLogger.error("processMessage", e);
			}
		}

		try {
			Response response = messageFactory.createResponse(Response.OK,
					request);
			serverTransaction.sendResponse(response);
			
			FromHeader fromHeader = (FromHeader) request.getHeader(FromHeader.NAME);
			
			SipURI fromSipAddress = (SipURI)fromHeader.getAddress().getURI();
			String from = fromSipAddress.getUser();
			String fromDisplayName = fromHeader.getAddress().getDisplayName();
            if(fromDisplayName != null){
                if(fromDisplayName.startsWith("+")) {
                    from = fromDisplayName;
                }
            }
            
            String to = null;
            ToHeader toHeader = (ToHeader) request.getHeader(ToHeader.NAME);
            String toDisplayName = toHeader.getAddress().getDisplayName();
            SipLogger.debug("processMessage() - line: " + toDisplayName);
            if(toDisplayName == null || toDisplayName.startsWith("+")) {
                to = toDisplayName;
                
            }
            
			// Body decoded with the Content-Type charset, or null when the request has no body.
			String contentData = getContent(request);
			
			String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
			// Optional headers pass through as raw values, null when absent.
			String xRMK = getHeaderValue(request, "X-RMKey");
			String xAction = getHeaderValue(request, "X-Action");
			String xPushType = getHeaderValue(request, "X-PushType");
			String xOriginalSender = getHeaderValue(request, "X-OSender"); 
			String inReplyTo = getHeaderValue(request, "In-Reply-To");
			
			if(listener != null) {
			    // X-CallerId reaches the listener only after getXCallerId has checked its token
			    // against the From user.
			    String xCallerId = getXCallerId(request);
				listener.message(this, from, to, xOriginalSender, xCallerId, contentData, callid, xRMK, xAction, xPushType, inReplyTo);
			}									
		} catch (Exception e) {
			SipLogger.error("processMessage", e);
		}
	}

	/**
	 * Decodes the raw body with the charset parameter of Content-Type, or UTF-8 when there is
	 * none. A missing body gives null; an unknown charset name throws UnsupportedEncodingException
	 * to the caller.
	 */
	public String getContent(Request request) throws UnsupportedEncodingException {
		byte content[] = request.getRawContent();
		
		if(content == null) {
		    return null;
		}
		
        ContentTypeHeader contentTypeHeader = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
        String encoding="UTF-8";
        if(contentTypeHeader!=null && contentTypeHeader.getParameter("charset")!=null) {
        	encoding=contentTypeHeader.getParameter("charset");
        }
        return new String(content, encoding);
	}
	
	/**
	 * Answers every NOTIFY with 200 before looking at it, then dispatches on the Event type. A
	 * NOTIFY without an Event header, or with a null event type, is answered and dropped; unknown
	 * types go to processSCEvent with their name.
	 */
	public void processNotify(Request request, ServerTransaction serverTransaction){
		SipLogger.debug("processNotify()");
		
		if(serverTransaction == null){
			try {
				serverTransaction = sipProvider.getNewServerTransaction(request);
			} catch (TransactionAlreadyExistsException e) {				
				SipLogger.error("processMessage", e);
			} catch (TransactionUnavailableException e) {
				SipLogger.error("processMessage", e);
			}
		}

		try {
			Response response = messageFactory.createResponse(Response.OK,
					request);
			serverTransaction.sendResponse(response);			
			
			EventHeader eventHeader = (EventHeader) request.getHeader(EventHeader.NAME);
			if (eventHeader == null){
				SipLogger.info("EventHeader == null, dropping!");
				return;
			}
			String eventName = eventHeader.getEventType();
			if(eventName == null)
				return;
			
			// The null check above matters because a switch on a null String throws.
			switch(eventName) {
			    case EVT_C2PRESENCE:
                    processPresenceRequest(request);
                    break;
			    case EVT_C2DELIVERYREPORT:
			        processC2DeliveryReport(request);
			        break;
                case EVT_C2READREPORT:
                    processC2ReadReport(request);
                    break;
                case EVT_C2GROUPCALL:
                    processC2GroupCall(request);
                    break; 
                case EVT_C2TYPINGEVENT:
                    processC2Typing(request);
                    break; 
                case EVT_C2BCTERMINATED:
                    processC2BroadcastTerminated(request);
                    break;
                case EVT_C2GCTERMINATED:
                    processC2GroupCallTerminated(request);
                    break;
                default:
                    processSCEvent(request, eventName);
			}
		} catch (Exception e) {
			SipLogger.error("processMessage", e);
		}
	}
	
	/**
	 * Reports a finished group call with its Call-ID and X-Groupid; groupId is null when the
	 * header is absent.
	 */
	private void processC2GroupCallTerminated(Request request) {
	       SipLogger.debug("processC2GroupCallTerminated");
	       if(request == null){
	            return;
	        }

            String groupId = getHeaderValue(request, "X-Groupid");            
            String callId = ((CallID) request.getHeader(CallID.NAME)).getCallId();
                      
	        if(listener != null){
	            listener.groupcallTerminated(callId, groupId);
	        }	
    }
	
	private void processC2BroadcastTerminated(Request request) {
	    SipLogger.debug("processC2BroadcastTerminated");
	    if(request == null){
	         return;
	    }

	    String groupId = getHeaderValue(request, "X-Groupid");            	    
	    String callId = ((CallID) request.getHeader(CallID.NAME)).getCallId();  

	    if(listener != null){
	        listener.broadcastTerminated(callId, groupId);
	     }	
    }

    /**
     * Reports a group call invitation. X-GroupVideo equal to 1 marks it as video, and the body
     * lists one user id per line. Without a body the listener still gets the call, with an empty
     * list.
     */
    private void processC2GroupCall(Request request) {
	       SipLogger.debug("processC2GroupCall");
	        if(request == null){
	            return;
	        }
	        
	        String xGroupVideo = getHeaderValue(request, "X-GroupVideo");
	        boolean groupVideo = false;
	        if(xGroupVideo != null) {
	            groupVideo = xGroupVideo.equals("1");
	        }
            
            String groupId = getHeaderValue(request, "X-Groupid");            
            
            String callId = ((CallID) request.getHeader(CallID.NAME)).getCallId();
            byte[] content = request.getRawContent();
            if(content==null) {
                if(listener != null) {
                    listener.groupCall(callId, groupId, new LinkedList<String>(), groupVideo);
                }
                return;
            }
            // Empty lines in the body stay in the list as empty strings.
            LinkedList<String> userIds = getLineSeparatedContent(content);            
	        if(listener != null) {
	            listener.groupCall(callId, groupId, userIds, groupVideo);
	        }
	        SipLogger.debug("**************** GroupCall content: "+request.getContent().getClass().getName());
	 }
	 
	 /**
	  * Reports that X-Userid is typing; the user id is null when the header is absent.
	  */
	 private void processC2Typing(Request request) {
	       SipLogger.debug("processC2Typing");
	       if(request == null){
	            return;
	        }

            String userId = getHeaderValue(request, "X-Userid");
	        if(listener != null){
	            listener.typing(userId);	            
	        }
	        SipLogger.debug("**************** Typing: "+userId);
	 }
	
	/**
	 * Returns the raw value of the named header, or null when the message, the name or the header
	 * is missing. The header is cast to the NIST SIPHeader class to read its value.
	 */
	protected String getHeaderValue(Message m, String headerName) {
	    String ret = null;
	    if(m != null && headerName != null){
            SIPHeader h = (SIPHeader) m.getHeader(headerName);
            if(h != null){
                ret = h.getHeaderValue();
            }
        }
        
        return ret;
	}
	
    /**
     * Reports a read receipt for X-Messageid. X-Status is parsed as an integer and falls back to 4
     * when missing or not numeric; example: X-Status: 7 gives 7, X-Status: x gives 4. A NOTIFY
     * without X-Messageid throws here, and processNotify logs it after its 200 was already sent.
     */
    protected void processC2ReadReport(Request request) {
        SipLogger.debug("processC2ReadReport");
        String messageid = ((SIPHeader)request.getHeader("X-Messageid")).getHeaderValue();
        SIPHeader statusHeader = (SIPHeader)request.getHeader("X-Status");
        
        int status = 4;
        
        if(statusHeader!=null) {
            String value=statusHeader.getHeaderValue();
            try {
                status = Integer.parseInt(value);
            } catch(Exception ex) {
                ex.printStackTrace();
                status = 4;
            }
        } 
        
        if(listener != null){
            listener.readreport(messageid, status);
        }
        
    }
	
    /**
     * Forwards a NOTIFY whose event type has no handler above: the sender's user, the event name
     * and the decoded body go to onSCEvent.
     */
    protected void processSCEvent(Request request,String eventName) throws UnsupportedEncodingException{
        SipLogger.debug("processSCEvent() - "+eventName);
        String content = getContent(request);
        String from = getFrom(request);
        if(listener != null){
            listener.onSCEvent(from, eventName, content);
        }
    }
	
	/**
	 * User part of the From URI passed through Tools.setString, or unknown when there is no From
	 * header.
	 */
	protected String getFrom(Request request){
	    final FromHeader fh = (FromHeader) request.getHeader(FromHeader.NAME);
        String from = "unknown";
        if(fh != null){
            final SipURI fromSipAddress = (SipURI) fh.getAddress().getURI();
            from = Tools.setString(fromSipAddress.getUser());
        }
        return from;
	}
	
	/**
	 * Same parsing as processC2ReadReport with a default status of 3, reported through the same
	 * readreport callback, so only the status value distinguishes a delivery report from a read
	 * report.
	 */
	protected void processC2DeliveryReport(Request request) {
		SipLogger.debug("processC2DeliveryReport");
		String messageid = ((SIPHeader)request.getHeader("X-Messageid")).getHeaderValue();
		SIPHeader statusHeader = (SIPHeader)request.getHeader("X-Status");
		int status = 3;
		if(statusHeader!=null) {
		    String value = statusHeader.getHeaderValue();
		    try {
		        status = Integer.parseInt(value);
		    } catch(Exception ex) {
		        ex.printStackTrace();
		        status = 3;
		    }
		} 
		
		if(listener != null){
			listener.readreport(messageid, status);
	    }
	}

	/**
	 * Blocks while a REGISTER is pending. It re-checks every second, so it also returns once the
	 * 60-second window of isRegisterering runs out without any answer; a REGISTER 200, timeout or
	 * transaction end wakes it earlier through notifyAll. Interrupts are ignored.
	 */
	public void waitForRegister() {
		synchronized (this) {
			SipLogger.debug("Wait for Register...");
			while(isRegisterering()){
				try {
					wait(1000);
				} catch (InterruptedException e) {
				}
			}			
		}
		SipLogger.debug("Done - Wait for Register!");
	}
	
	/** Ends the line's call after its INVITE was refused again with credentials. */
	private void inviteAuthorizationFailed(Line line, Response response) {
		line.setClientStatus(ST_IDLE);
		line.shutdownAudio();
		if (listener != null) {
			// Both callbacks fire: hungUp with false, then connectionFailed with the refusing
			// status, 401 or 407 as processResponse calls it.
			listener.hungUp(this, line, false);
			listener.connectionFailed(this, line, response.getStatusCode());
		}
	}
	
	public void processResponse(ResponseEvent responseReceivedEvent) {
		Response response = responseReceivedEvent.getResponse();
		SipLogger.debug("processResponse() :: status code: "+response.getStatusCode()+"\n"+response);
		
		ClientTransaction ct = responseReceivedEvent.getClientTransaction();
		
		final CSeqHeader cseqHdt = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		
		Line line = null;
		
		// A response without a client transaction, such as a late retransmission, has nothing to
		// match and is dropped before ct is used.
		if (ct == null) {
			SipLogger.debug("Stray response -- dropping ");
			return;
		}
						
		if(ct.getDialog() != null){
			Iterator <Line>iter = lines.iterator();
			while(iter.hasNext()){
				Line candidate = iter.next();
			
				if(candidate.getDialog() != null && candidate.getDialog().equals(ct.getDialog())){
					SipLogger.debug("Found Line : "+candidate.getLineNum());
					line = candidate;
					break;
				}
			}
		}
		
		if(line == null)
			line = lines.get(0);
		
		try {
			if (response.getStatusCode() == Response.OK) {
				// Hook that sees every 200 before the method-specific handling.
				onResponseOk(response);
				if (cseqHdt.getMethod().equals(Request.INVITE)) {
					if(line == null){
						SipLogger.debug("No line handling this request, dropping!");
						return;
					}
					
					boolean groupVideoNoVideo = false;
					// The ACK takes the CSeq number of the 200, so it matches the INVITE actually
					// answered, which after an authenticated retry is the retry. Example: INVITE
					// CSeq 1 challenged, retry CSeq 2, the 200 carries 2 and so does the ACK.
					final Request request = ct.getDialog().createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber());
					SipLogger.debug("Sending ACK :: \n"+request.toString());					
					
					// When the 200 carries X-GroupVideo: 1 but its SDP has no m=video line,
					// connected receives groupVideoNoVideo true.
					String xGroupVideo = getHeaderValue(response, "X-GroupVideo");
					
					boolean isGroupVideo = false;
					if(xGroupVideo != null) {
                        isGroupVideo = xGroupVideo.equals("1");
                    }
                    
					String content = new String(response.getRawContent());
					
					// Video is detected by a plain substring match on the answer SDP.
					boolean hasVideo = content.contains("m=video");
                    if(isGroupVideo && !hasVideo) {
                        groupVideoNoVideo = true;
                    }
					
					// useVideo must be set before createAudio, which starts video on the RTP
					// session only when it is true.
					line.setUseVideo(hasVideo);
					line.createAudio(response);
					// The ACK goes out after media is set up, then the listener hears that the
					// call is connected.
					ct.getDialog().sendAck(request);							
					if (listener != null)
						listener.connected(this, line, groupVideoNoVideo);									
				} else if (cseqHdt.getMethod().equals(Request.CANCEL)) {

					// A 200 to CANCEL with a confirmed dialog means the callee answered before the
					// CANCEL took effect, so the call is ended with a BYE.
					if (ct.getDialog().getState() == DialogState.CONFIRMED) {
						SipLogger.debug("Sending BYE -- cancel went in too late !!");
						final Request request = ct.getDialog().createRequest(Request.BYE);

						final ClientTransaction byeTransaction = createClientTransaction(request);
						ct.getDialog().sendRequest(byeTransaction);
					}

				}else if (cseqHdt.getMethod().equals(Request.REGISTER)){
					SipLogger.debug("Register OK!!");
					// setOnlineStatus tells the listener only on a change; the 200 body then
					// carries the presence list for the monitored users, and notifyAll releases
					// waitForRegister.
					setOnlineStatus(true);
					processPresenceResponse(response);
					synchronized (this) {
						notifyAll();		
					}
				}else if (cseqHdt.getMethod().equals(Request.SUBSCRIBE)){
                    SipLogger.debug("Subscribe OK!!");
				}else if (cseqHdt.getMethod().equals(Request.OPTIONS)){
					// While the handler is uninitialized, an OPTIONS 200 is the answer to a proxy
					// probe.
					if(!isInitialized())
						processProbeResponse(response);
				}else if (cseqHdt.getMethod().equals(Request.MESSAGE)){
					SipLogger.debug("Message sent successful!");					
                    // messageResponse gets the Call-ID of the MESSAGE, the status and the To
                    // display name, which createMessage sets only for targets starting with +.
                    String callid = ((CallID) response.getHeader(CallID.NAME)).getCallId();
                    SipLogger.debug("Message Response: " + response.getStatusCode() + " callid:" + callid);
					if(listener!=null) {
					    String to = null;
					    ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
					    if(toHeader != null) {
					        if(toHeader.getAddress() != null) {
					            to = toHeader.getAddress().getDisplayName();
					        }					        
					    }
						listener.messageResponse(this, callid, response.getStatusCode(), to);
					}
				}
			} else if (response.getStatusCode() == Response.SESSION_PROGRESS) {
				// Both 183 and 180 may carry SDP; createEarlyMediaAudio does nothing without a
				// body and restarts a running RTP session with the new parameters.
				SipLogger.debug("Session Progress : Creating early media! (from Response.SESSION_PROGRESS)");
				line.createEarlyMediaAudio(response);
				
			} else if (response.getStatusCode() ==	Response.RINGING) {
				SipLogger.debug("Session Progress : Creating early media! (from Response.RINGING)");
				line.createEarlyMediaAudio(response);
				
				/** Notify Listener - ringing() */
				if(listener != null)
					listener.ringing(this);
								
			} else if (response.getStatusCode() == Response.UNAUTHORIZED) {
				// authRetry is set when the first authenticated INVITE retry is built and cleared
				// whenever the line goes idle or starts a new outgoing call, so a second 401 for
				// the same call ends it instead of retrying again.
				if(cseqHdt.getMethod().equals(Request.INVITE) && line.isAuthRetry()){
					SipLogger.debug("INVITE AUTHORIZATION failed!");
					inviteAuthorizationFailed(line, response);
					return;
				}
				
				// Any 401 for a method other than INVITE is answered by re-sending a REGISTER,
				// unless the challenged request already carried credentials.
				if (cseqHdt.getMethod().equals(Request.INVITE)) {
					// invco is raised first so the rebuilt INVITE gets a new CSeq, and the
					// challenged Request-URI becomes the digest uri.
					final URI requestURI = ct.getRequest().getRequestURI();
					invco++;
					final Request request = processResponseInviteAuthorization(response, requestURI, line);
					final ClientTransaction retryTransaction = createClientTransaction(request);					
					retryTransaction.sendRequest();
					// The line now tracks the retry's transaction, so later responses, CANCEL and
					// timeouts refer to it.
					line.setInviteClientTransaction(retryTransaction);
					SipLogger.debug("INVITE AUTHORIZATION sent:\n" + request);
					
				} else {
					if (ct.getRequest().getHeader(Authorization.NAME) != null) {
						SipLogger.debug("REGISTER AUTHORIZATION failed!");
						return;
					}
					final URI requestURI = ct.getRequest().getRequestURI();
					// regco is raised first because createRegister, called inside
					// processResponseAuthorization, reads it for the CSeq.
					regco++;
					final Request request = processResponseAuthorization(response, requestURI);
					final ClientTransaction retryTransaction = createClientTransaction(request);
					retryTransaction.sendRequest();
					SipLogger.debug("REGISTER AUTHORIZATION sent:\n" + request);
				}
			} else if (response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED){
				final URI requestURI = ct.getRequest().getRequestURI();
				// A challenge to a request that already carried Proxy-Authorization means the
				// credentials were refused; an INVITE then ends the call and anything else is
				// dropped.
				if (ct.getRequest().getHeader(ProxyAuthorization.NAME) != null) {
					SipLogger.debug("PROXY AUTHORIZATION failed!");
					if (cseqHdt.getMethod().equals(Request.INVITE))
						inviteAuthorizationFailed(line, response);
					return;
				}
				if (cseqHdt.getMethod().equals(Request.INVITE)) {
					invco++;
					final Request request = processInviteProxyAuthorization(response, requestURI, line);
					final ClientTransaction retryTransaction = sipProvider.getNewClientTransaction(request);
					retryTransaction.sendRequest();
					// As in the 401 branch, the line tracks the retry's transaction from now on.
					line.setInviteClientTransaction(retryTransaction);
					SipLogger.debug("INVITE AUTHORIZATION sent:\n" + request);					
				} else {
					regco++;
					// Any 407 to a method other than INVITE is answered with a REGISTER that
					// carries a copy of the challenged request's Expires header.
					final Request request = processRegisterProxyAuthorization(response, requestURI, ct.getRequest().getExpires());
					final ClientTransaction retryTransaction = sipProvider.getNewClientTransaction(request);
					retryTransaction.sendRequest();
					SipLogger.debug("REGISTER AUTHORIZATION sent:\n" + request);
				}
			} else if (cseqHdt.getMethod().equals(Request.INVITE) && response.getStatusCode() >= 300) {
				SipLogger.debug("INVITE failed!");
				if(line == null){
					SipLogger.debug("No line handling this request, dropping!");
					return;
				}
				
				line.setClientStatus(ST_IDLE);
				line.shutdownAudio();
				if (listener != null)
					listener.connectionFailed(this, line, response.getStatusCode());
			}else if (cseqHdt.getMethod().equals(Request.MESSAGE) && response.getStatusCode() >= 300){
				SipLogger.debug("Message failed!");
					final String callid = ((CallID) response.getHeader(CallID.NAME)).getCallId();
					SipLogger.debug("Message Response: " + response.getStatusCode() + " callid:" + callid);
					if(listener != null) {
					    String to = null;
                        ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
                        if(toHeader != null) {
                            if(toHeader.getAddress() != null) {
                                to = toHeader.getAddress().getDisplayName();
                            }                           
                        }
						listener.messageResponse(this, callid, response.getStatusCode(), to);
					}					
			}
		} catch (Exception e) {
			SipLogger.error("processResponse", e);
		}
	}	
	
	/**
	 * Builds the authenticated REGISTER for a 407 challenge: a new REGISTER in the same Call-ID
	 * with the current regco, a clone of the original Expires and a Proxy-Authorization header
	 * computed by the digest helper. The digest uri is the challenged Request-URI and the method
	 * comes from the response's CSeq. Any exception, such as a missing Proxy-Authenticate header,
	 * is logged and gives null.
	 */
	public Request processRegisterProxyAuthorization(Response response,URI uriReq,final ExpiresHeader expires){
    	String digestCnonce = null;
    	Request request = null;
	    try {
	    	System.out.println("processRegisterProxyAuthorization()");
	    	
	        final ProxyAuthenticate pa = (ProxyAuthenticate) response.getHeader(ProxyAuthenticate.NAME);          
	        final String scheme = pa.getScheme();                
	        final String nonce = pa.getNonce();
	        final String realm = pa.getRealm();	        
	        final String algorithm = Tools.setString(pa.getAlgorithm(), "MD5");	    	
	        
	        System.out.println("Schema : "+scheme);
			
	        final ProxyAuthorization authorization = (ProxyAuthorization) 
	                headerFactory.createProxyAuthorizationHeader(scheme);	        
	        authorization.setRealm(realm);	        
	        authorization.setNonce(nonce);	        
	        // The proxy variants write the algorithm in quotes; the WWW-Authenticate variants
	        // write it bare.
	        authorization.setAlgorithm("\"" + algorithm +"\"");	        
	        authorization.setUsername(username);	        
	        authorization.setURI(uriReq);	        
	        DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();
	       
	        // The retry keeps the Call-ID of the challenged request.
	        final String callid = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
	        final SipURI requestURL = (SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI();
	        final CSeqHeader cSeqHeader = (CSeqHeader) response.getHeader(CSeqHeader.NAME);

	        request = createRegister(callid);	        
	        request.addHeader((ExpiresHeader)expires.clone());	       

	        // cnonce and nonce count are used only for qop "auth" or "auth-int". For any other
	        // qop, or none, digestCnonce stays null and the digest is computed without them.
	        if(pa.getQop() != null){
		        if( pa.getQop().equalsIgnoreCase("auth") ||
		    	     pa.getQop().equalsIgnoreCase("auth-int")){
		    	    digestCnonce = cnonce;
		    	    authorization.setCNonce(digestCnonce);
		        	dam.setQpop(pa.getQop());	           
		            // Example: nonceCount 26 is hex 1a, padded to 0000001a for the digest; the
		            // header gets the number and the counter moves on to 27.
		            String nonceCountHex= Integer.toHexString(nonceCount);
		            dam.setNcvalue("00000000".substring(0,8-nonceCountHex.length())+nonceCountHex);
		            authorization.setNonceCount(nonceCount++);
		        	authorization.setQop(pa.getQop());
		        }
	        }

	        dam.initialize(realm, username, uriReq.toString(), nonce,
	                password, cSeqHeader.getMethod(), digestCnonce, algorithm);
	        
	        authorization.setResponse(dam.generateResponse());
	    	
	        SipLogger.debug("Proxy Response : "+authorization.getResponse());
	        
	        request.addHeader(authorization);	    	
	        
	        return request;
	    } catch (ParseException e) {
	        SipLogger.error("processResponseAuthorization() ParseException:",e);
	    } catch (Exception e) {
	        SipLogger.error("processResponseAuthorization() Exception:",e);
	    }
	    return null;
	}	
	
	/**
	 * Builds the authenticated INVITE for a 407 challenge: createInvite rebuilds the INVITE for
	 * the response's To user in the same Call-ID with the current invco and the line's video flag,
	 * and a Proxy-Authorization header is added. It does not set authRetry; the 407 branch of
	 * processResponse detects a second refusal by the Proxy-Authorization header of the challenged
	 * request. Errors give null.
	 */
	public Request processInviteProxyAuthorization(Response response,URI uriReq, final Line line){
    	String digestCnonce = null;
    	Request request = null;
	    try {
        	System.out.println("processInviteProxyAuthorization()");        	
	    	
            final ProxyAuthenticate pa = (ProxyAuthenticate) response.getHeader(ProxyAuthenticate.NAME);            
            final String scheme = pa.getScheme();                
            final String nonce = pa.getNonce();
            final String realm = pa.getRealm();
            final String algorithm = Tools.setString(pa.getAlgorithm(), "MD5");
            
            System.out.println("Schema : "+scheme);
            
            final ProxyAuthorization authorization = (ProxyAuthorization) 
                    headerFactory.createProxyAuthorizationHeader(scheme);
            authorization.setRealm(realm);
            authorization.setNonce(nonce);
            authorization.setAlgorithm("\"" + algorithm +"\"");
            authorization.setUsername(username);
            authorization.setURI(uriReq);
            DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();
            
            final String callid = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();            
            final SipURI requestURL = (SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI();
            final CSeqHeader cSeqHeader = (CSeqHeader) response.getHeader(CSeqHeader.NAME);

            // Only the user part of the To URI is passed, so createInvite addresses the retry at
            // sipProxy:sipPort.
            request = createInvite(requestURL.getUser(), callid, line, line.isUseVideo());            
            
            if(pa.getQop() != null){            	            	
                if( pa.getQop().equalsIgnoreCase("auth") ||
                     pa.getQop().equalsIgnoreCase("auth-int")){
                	digestCnonce = cnonce;
                    authorization.setCNonce(digestCnonce);
                    dam.setQpop(pa.getQop());           
                    String nonceCountHex= Integer.toHexString(nonceCount);
                    dam.setNcvalue("00000000".substring(0,8-nonceCountHex.length())+nonceCountHex);
                    authorization.setNonceCount(nonceCount++);
                    authorization.setQop(pa.getQop());
                }
                
            }

            dam.initialize(realm, username, uriReq.toString(), nonce,
                    password, cSeqHeader.getMethod(), digestCnonce, algorithm);
            
            authorization.setResponse(dam.generateResponse());

            SipLogger.debug("Proxy Response : "+authorization.getResponse());
            
            request.addHeader(authorization);            
            
            return request;
        } catch (ParseException e) {
            SipLogger.error("processResponseAuthorization() ParseException:",e);
        } catch (Exception e) {
            SipLogger.error("processResponseAuthorization() Exception:",e);
        }
        return null;
	}
	
	/**
	 * Adopts the first proxy that answered a probe. The answer's From header echoes the probe's
	 * From, fromName at the probed proxy, so its host and port become sipProxy and sipPort and the
	 * whole address becomes fromNameAddress. Runs under the handler's monitor so notifyAll
	 * releases waitForInit.
	 */
	protected void processProbeResponse(Response response){
		if(isInitialized())
			return;
		
		SipLogger.debug("Probe Response received!");
		synchronized (this) {			
			FromHeader from = (FromHeader)response.getHeader(FromHeader.NAME);			
			fromNameAddress = (Address)from.getAddress().clone();
			SipURI fromAddr = (SipURI) fromNameAddress.getURI();
			sipProxy = fromAddr.getHost();
			sipPort = fromAddr.getPort();		
			

			SipLogger.debug("Found Proxy : "+sipProxy+":"+sipPort);
			
			setInitialized(true);
			notifyAll();			
		}
	}
	
	/**
	 * Same construction as processInviteProxyAuthorization, reading the method straight from the
	 * response's CSeq. On an exception it returns whatever was built so far: null when
	 * createInvite had not succeeded, otherwise the INVITE without the header.
	 */
	public Request processProxyAuthorization(final Response response, final URI uriReq, final Line line){
    	String digestCnonce = null;
    	Request request = null;
	    try {
	    	System.out.println("processProxyAuthorization()");
	        
	        final ProxyAuthenticate pa = (ProxyAuthenticate) response.getHeader(ProxyAuthenticate.NAME);          
	        final String scheme = pa.getScheme();                
	        final String nonce = pa.getNonce();
	        final String realm = pa.getRealm();
	        final String algorithm = Tools.setString(pa.getAlgorithm(), "MD5");
	        
	        System.out.println("Schema : "+scheme);
	    	
	        final ProxyAuthorization authorization = (ProxyAuthorization) 
	                headerFactory.createProxyAuthorizationHeader(scheme);
	        authorization.setRealm(realm);
	        authorization.setNonce(nonce);
	        authorization.setAlgorithm("\"" + algorithm +"\"");
	        authorization.setUsername(username);
	        authorization.setURI(uriReq);
	        DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();
	        
	        final String callid = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
	        final SipURI requestURL = (SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI();

	        /** Generate Invite
	         */	        
	        request = createInvite(requestURL.getUser(), callid, line, line.isUseVideo());

	        if(pa.getQop() != null){
	        	
	            if( pa.getQop().equalsIgnoreCase("auth") ||
	                    pa.getQop().equalsIgnoreCase("auth-int")){
	            	digestCnonce = cnonce;
	                authorization.setCNonce(digestCnonce);
	                dam.setQpop(pa.getQop());	           
	                String nonceCountHex= Integer.toHexString(nonceCount);
	                dam.setNcvalue("00000000".substring(0,8-nonceCountHex.length())+nonceCountHex);
	                authorization.setNonceCount(nonceCount++);
	                authorization.setQop(pa.getQop());
	            }
	            
	        }

	        dam.initialize(realm, username, uriReq.toString(), nonce,
	                password, ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod(), digestCnonce, algorithm);
	        
	        authorization.setResponse(dam.generateResponse());
	    	
	        System.out.println("Proxy Response : "+authorization.getResponse());
	        
	        request.addHeader(authorization);
	        
	        return request;
	    } catch (ParseException e) {
	        SipLogger.error("processResponseAuthorization() ParseException:",e);
	    } catch (Exception e) {
	        SipLogger.error("processResponseAuthorization() Exception:",e);
	    }
	    return request;
	}
	
	
	/**
	 * Process PresenceResponse - retrieve status of all monitored Users
	 * 
	 * @param response
	 */
	protected void processPresenceResponse(Response response){
		// Both presence paths end in processPresenceData: the body of a REGISTER 200 and that of a
		// presence NOTIFY list one monitored entry per line.
		processPresenceData(response.getRawContent());
	}
	
	/**
	 * Process presence NOTIFY Request - retrieve status of all monitored Users
	 * 
	 * @param request
	 */
	protected void processPresenceRequest(Request request){
		processPresenceData(request.getRawContent());
	}
	
	
	/**
	 * Splits a body into lines with BufferedReader.readLine, so \n, \r and \r\n all end a line,
	 * empty lines are kept and a final line break adds no empty entry. Example: a\n\nb\n gives a,
	 * an empty string and b. Bytes are decoded with the platform default charset, and a read error
	 * returns the lines read so far.
	 */
	protected LinkedList <String>getLineSeparatedContent(final byte [] content) {
		
		InputStream is = new ByteArrayInputStream(content);
	    InputStreamReader isr        = new InputStreamReader(is);
	    BufferedReader    reader    = new BufferedReader(isr);
	    LinkedList <String>ret = new LinkedList <String>();
	    
	    try {
	    	String line = null;
	    	while((line = reader.readLine()) != null){
	    		ret.add(line);
	    	}
	    } catch (Exception e) {
	    } finally {
	    	try {
	    		reader.close();
	    	} catch (IOException e) {}
	    	try {
	    		isr.close();
	    	} catch (IOException e) {}
	    	try {
	    		is.close();
	    	} catch (IOException e) {}
	    }
	    
	    return ret;
	    
	}
	
	/**
	 * Process Presence Data - retrieve status of all monitored Users
	 * 
	 * @param content
	 */
	protected void processPresenceData(final byte [] content){
		
		// The listener is called even without a body, then with an empty list.
		if(content == null){
			if(listener != null)
				listener.presence(new LinkedList <String>());
			return;
		}
		
		LinkedList <String>monList = getLineSeparatedContent(content);
		if(listener != null){
			listener.presence(monList);				
		}			
	}

	public void processTimeout(TimeoutEvent timeoutEvent) {
		SipLogger.debug("SipHandler:processTimeout()\n"+timeoutEvent+"\n-------- END OF TIMEOUT EVENT -----");
        Line line = null;
		if (timeoutEvent.getClientTransaction() != null) {
            Request request = timeoutEvent.getClientTransaction().getRequest();
            // only the first line is checked
            Iterator <Line>iter = lines.iterator();
            if(iter.hasNext()){
                line = iter.next();

                if(line.getInviteClientTransaction() != null && timeoutEvent.getClientTransaction().equals(line.getInviteClientTransaction())){
                    line.setClientStatus(ST_IDLE);
                    line.shutdownAudio();
                    if (listener != null)
                        listener.hungUp(this, line, false);

                }
            }
            
            // The timed-out MESSAGE is reported through messageResponse with 408, so senders get
            // one callback for success, failure and timeout alike.
            if(request != null && request.getMethod().equals("MESSAGE") && listener != null) {
                final String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
                if (listener != null) {
                    String to = null;
                    ToHeader toHeader = (ToHeader) request.getHeader(ToHeader.NAME);
                    if(toHeader != null && toHeader.getAddress() != null) {
                        to = toHeader.getAddress().getDisplayName();
                    }
                    listener.messageResponse(this, callid, Response.REQUEST_TIMEOUT, to);
                }
            }
            
            if(request != null && request.getMethod().equals("REGISTER")){
                doRegisterTransaction = false;
                
                try{
                    final Object obj = timeoutEvent.getClientTransaction();
                    if(obj instanceof SIPClientTransaction) {
                        if(((SIPClientTransaction)obj).getLastResponse()!=null) {
                            // A REGISTER that got only a provisional answer before timing out goes
                            // to onHandlePacketFragmentation, and with the empty default hook the
                            // online status stays as it was. No answer at all, a final answer, or
                            // a transaction of another class marks the handler offline.
                            if(((SIPClientTransaction)obj).getLastResponse().getStatusCode() < 200) {                        
                                onHandlePacketFragmentation((SIPClientTransaction)obj);
                            } else {
                                setOnlineStatus(false);
                            }
                        } else {
                            setOnlineStatus(false);
                        }
                    } else {
                        setOnlineStatus(false);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                    setOnlineStatus(false);
                }
                // Wakes waitForRegister now instead of at its next one-second check.
                synchronized (this) {
                    notifyAll();
                }
            }
        }
		

        if (timeoutEvent.getServerTransaction() != null) {

            // only the first line is checked
            final Iterator<Line> iter = lines.iterator();
            if(iter.hasNext()){
                line = iter.next();

                if(line.getInviteServerTransaction() != null && timeoutEvent.getServerTransaction().equals(line.getInviteServerTransaction())){
                    line.setClientStatus(ST_IDLE);
                    line.shutdownAudio();
                    if (listener != null)
                        listener.hungUp(this, line, false);

                }
            }

        }

        SipLogger.debug("Transaction Timeout");
    }
	
	/**
	 * Hook for a REGISTER that timed out after a provisional answer; does nothing here.
	 */
	protected void onHandlePacketFragmentation(SIPClientTransaction t) {
	 
	}
	
	/**
	 * Send Cancel for line 0
	 *
	 */
	public void sendCancel(){
		// Single-line shortcut; the lines exist only after init.
		sendCancel(lines.get(0));
	}
	
	/**
	 * Send Cancel / HangUp for Line
	 * @param line
	 */
	public void sendCancel(Line line){
		// Ends a call on a line in whatever phase it is. Incoming: a confirmed dialog gets BYE,
		// otherwise the prepared 603 Decline answers the INVITE. Outgoing: an early or not yet
		// known dialog gets CANCEL, a confirmed or terminated one gets BYE. The finally block
		// always resets the line and stops audio, even on failure, but no listener callback is
		// made here.
		try {
			SipLogger.debug("Hangup Call for Line : "+line.getLineNum()+
					" / Status : "+line.getClientStatus()+
					" / clientTransacion: "+line.getInviteClientTransaction()+
					" / serverTranscation: "+line.getInviteServerTransaction()+
					"/ rejectResponse: "+line.getRejectResponse());
			if (line.getClientStatus() != ST_IDLE) {				
				if (line.getClientStatus() == ST_SERVER
						&& line.getInviteServerTransaction() != null) {
					
					final Dialog d = line.getDialog();

					SipLogger.debug("sendCancel() - serverTransaction -- dialogState: " + d.getState());
					if (d.getState() == DialogState.CONFIRMED) {
						final Request request = d.createRequest(Request.BYE);
						final ClientTransaction ct = createClientTransaction(request);
						SipLogger.debug("Server BYE:\n" + request);
						d.sendRequest(ct);
					}else {
					    // The reject response exists only once processInvite has prepared it.
					    if(line.getRejectResponse() != null) {
					        SipLogger.debug("sendCancel() - rejectResponse");
					        line.getInviteServerTransaction().sendResponse(line.getRejectResponse());
					    }
					}
				}
				if (line.getClientStatus() == ST_CLIENT
						&& line.getInviteClientTransaction() != null) {
					SipLogger.debug("Client HangUp");
					Dialog d = line.getDialog();
					
					// No dialog or no state yet, as before any provisional answer with a To tag,
					// counts as EARLY, so the CANCEL path is taken.
					DialogState ds = DialogState.EARLY;
					
					if(d == null || d.getState() == null){
						SipLogger.debug("Dialog / DialogState is null, set to Early!");
					}else{
						ds = d.getState();
						SipLogger.debug("DialogState : "+ds);
					}
														
					if (ds == DialogState.EARLY) {
						SipLogger.debug("Dialog State is EARLY, sending cancel");

						// The CANCEL is built from the INVITE transaction so it matches the
						// INVITE's branch and Call-ID.
						Request request = line.getInviteClientTransaction().createCancel();
						ClientTransaction ct = createClientTransaction(request);
						SipLogger.debug("CANCEL:\n" + request);
						ct.sendRequest();
					} else if (ds == DialogState.CONFIRMED
							|| ds == DialogState.TERMINATED) {
						// The BYE is created by the dialog, which supplies the tags, route and
						// next CSeq.
						Request request = d.createRequest(Request.BYE);
						ClientTransaction ct = createClientTransaction(request);
						SipLogger.debug("Client BYE:\n" + request);
						d.sendRequest(ct);
					}
				}
			} else {
				SipLogger.debug("Status : ST_IDLE");
			}

		} catch (Exception ex) {
			SipLogger.error("sendCancel", ex);
		} finally {
			line.setClientStatus(ST_IDLE);
			line.shutdownAudio();			
		}		
	}
	

	/**
	 * Hang up all busy lines
	 */
	public void hangUp(){
	    // Ends every line that is not idle; idle lines are skipped rather than reset again.
	    SipLogger.debug("HandUp()");
		Iterator <Line>iter = lines.iterator();
		while(iter.hasNext()){
			Line line = iter.next();
			if (line.getClientStatus() != ST_IDLE) {
				sendCancel(line);
			}
		}
	}
	
	/**
	 * Send Cancel / HangUp for Line
	 * @param line
	 */
	public void hangUp(Line line){
		sendCancel(line);
	}

	/**
	 * Builds a SUBSCRIBE from the handler's own address to its own address at the proxy, with the
	 * regco CSeq and Contact. A blank callid keeps the Call-ID the provider generated; example:
	 * two spaces trim to length 0. The caller adds Expires and Event.
	 */
	public Request createSubscribe(String callid) throws ParseException, InvalidArgumentException{			
		final FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);		

		final ToHeader toHeader = headerFactory.createToHeader(fromNameAddress, null);
		
		final SipURI requestURI = addressFactory.createSipURI(fromName, sipProxy + ":" + sipPort);
		
		SipLogger.debug(String.format("SipHandler.createSubsribe() - am: %s, sipProvider: %s", addressManager, sipProvider));
		final ListeningPoint udpListeningPoint = sipProvider.getListeningPoint(transport);
		SipLogger.debug("SipHandler.createSubsribe() - listeningPoint: " + udpListeningPoint);
		final ArrayList <ViaHeader>viaHeaders = new ArrayList <ViaHeader>();
		// The Via uses the local host address and listening port; setRPort asks the next hop to
		// report the source port it saw, which matters behind NAT.
		final ViaHeader viaHeader = headerFactory.createViaHeader(addressManager.getHostAddress(),udpListeningPoint.getPort(), transport, null);
		viaHeader.setRPort();
		viaHeaders.add(viaHeader);
		final CallIdHeader callIdHeader = sipProvider.getNewCallId();
		if (callid.trim().length() > 0)
			callIdHeader.setCallId(callid);
		
		final CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.SUBSCRIBE);
		
		final MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
		
		final Request request = messageFactory.createRequest(requestURI, Request.SUBSCRIBE, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		request.addHeader(this.contactHeader);
		return request;		
	}
	
	/**
	 * Shortcut that lets createMessage generate a new Call-ID.
	 */
	public Request createMessage(String to, String msg) throws ParseException, InvalidArgumentException{
		return createMessage(to, msg, null);
	}
	
	/**
	 * Builds a MESSAGE to the target at sipProxy:sipPort from the handler's own address with the
	 * msgco CSeq. A target starting with + also becomes the To display name, which processResponse
	 * reads back. A given callid is reused; if it fails to parse, a new one is generated. Contact
	 * and body are left to the caller.
	 */
	public Request createMessage(String to, String msg, String callid) throws ParseException, InvalidArgumentException{			
		final FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);
		
		String toSipProxy = sipProxy + ":" + sipPort;
				
        final SipURI toSIPAddress = addressFactory.createSipURI(to, toSipProxy);
        final Address toAddress = addressFactory.createAddress(toSIPAddress); 
        if(to.startsWith("+")) {
            toAddress.setDisplayName(to);
        }        
        final ToHeader toHeader = headerFactory.createToHeader(toAddress, null);		
		
		final SipURI requestURI = addressFactory.createSipURI(to, sipProxy + ":" + sipPort);
		 
		final ArrayList <ViaHeader>viaHeaders = new ArrayList <ViaHeader>();
		final ViaHeader viaHeader = headerFactory.createViaHeader(addressManager.getHostAddress(),sipProvider.getListeningPoint(transport).getPort(), transport, null);		
		viaHeader.setRPort();
		viaHeaders.add(viaHeader);
        CallIdHeader callIdHeader;        
        if(callid != null) {
            // The NIST CallID class is created directly so the given value can be set on it.
            callIdHeader = new CallID();
            try {
                callIdHeader.setCallId(callid);
            } catch(ParseException ex) {
                callIdHeader = sipProvider.getNewCallId();
            }
        } else {
            callIdHeader = sipProvider.getNewCallId();
        }
		
		final CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(msgco, Request.MESSAGE);
		
		final MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);

		return messageFactory.createRequest(requestURI, Request.MESSAGE, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);		
	}
	
	/**
	 * Sends an OPTIONS probe to one candidate proxy, with From and To set to fromName at that
	 * proxy. The answer echoes this From, and processProbeResponse reads the proxy back from it.
	 * Needs the factories and provider from init; errors are logged, and ProbeManager still probes
	 * the next candidate.
	 */
	public void probeProxy(String toSipProxy){
		try {
			SipLogger.debug("probeProxy: "+toSipProxy);			
	        final SipURI fromAddress = addressFactory.createSipURI(fromName, toSipProxy);
	        final Address fromNameAddress = addressFactory.createAddress(fromAddress); 
	        fromNameAddress.setDisplayName(fromName);
			final FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);			
			final ToHeader toHeader = headerFactory.createToHeader(fromNameAddress, null);
			final SipURI requestURI = addressFactory.createSipURI(fromName, toSipProxy);
			 
			final ArrayList <ViaHeader>viaHeaders = new ArrayList <ViaHeader>();
			final ViaHeader viaHeader = headerFactory.createViaHeader(addressManager.getHostAddress(),sipProvider.getListeningPoint(transport).getPort(), transport, null);
			viaHeader.setRPort();
			viaHeaders.add(viaHeader);
			final CallIdHeader callIdHeader = sipProvider.getNewCallId();
			final CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.OPTIONS);			
			final MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);			
			final Request request = messageFactory.createRequest(requestURI, Request.OPTIONS, callIdHeader, cSeqHeader, fromHeader, toHeader,	viaHeaders, maxForwards);
			request.addHeader(this.contactHeader);
			final ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
			SipLogger.error("probeProxy", e);
		}
	}
	
	/**
	 * Builds an OPTIONS to the handler's own address at the current proxy with the regco CSeq and
	 * Contact; callid is handled as in createSubscribe.
	 */
	public Request createOptions(String callid) throws ParseException, InvalidArgumentException{			
		final FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);			
		final ToHeader toHeader = headerFactory.createToHeader(fromNameAddress, null);
		final SipURI requestURI = addressFactory.createSipURI(fromName, sipProxy + ":" + sipPort);
		 
		final ArrayList <ViaHeader>viaHeaders = new ArrayList <ViaHeader>();
		final ViaHeader viaHeader = headerFactory.createViaHeader(addressManager.getHostAddress(),sipProvider.getListeningPoint(transport).getPort(), transport, null);
		viaHeader.setRPort();
		viaHeaders.add(viaHeader);
		final CallIdHeader callIdHeader = sipProvider.getNewCallId();
		if (callid.trim().length() > 0)
			callIdHeader.setCallId(callid);
		
		final CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.OPTIONS);
		
		final MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
		
		final Request request = messageFactory.createRequest(requestURI, Request.OPTIONS, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		request.addHeader(this.contactHeader);
				
		return request;		
	}
	
	/**
	 * Returns true as soon as the OPTIONS is handed to the stack; its answer is handled in
	 * processResponse.
	 */
	public synchronized boolean sendOptions(int timeout){
		try {
			final Request request = createOptions(new CallID().getCallId()) ;		
			
			final ClientTransaction ct = createClientTransaction(request);
			
			ct.sendRequest();
						
			return true;
		} catch (Exception e) {
			SipLogger.error("sendOptions", e);
		}	
		
		return false;		
	}
	
	/**
	 * Subscribes to the C2EVENTS event package with the given expiry, only while initialized and
	 * online. Returns the dialog of the new transaction for later refreshSubscribe calls, or null
	 * when not ready or on error.
	 */
	public synchronized Dialog sendSubscribe(int expires) {
	    if(!isInitialized() || !getOnlineStatus()) {
	        return null;
	    }
		try {
			final Request request = createSubscribe(new CallID().getCallId()) ;
			if (request == null){
				SipLogger.debug("sendSubcribe: request == null");
				return null;
			}
			
			final ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expires);
			if (expiresHeader == null){
				SipLogger.debug("sendSubcribe: ExpiresHeader == null");
				return null;
			}
			
			request.addHeader(expiresHeader);
			
			final EventHeader eventHeader = headerFactory.createEventHeader("C2EVENTS");
			// setHeader, so the request carries exactly one Event header.
			request.setHeader(eventHeader);
			
			final ClientTransaction ct = createClientTransaction(request);
			
			ct.sendRequest();
			SipLogger.debug("sendSubcribe:\n" + request);			
			
			return ct.getDialog();
		} catch (Exception e) {
			SipLogger.error("sendSubscribe", e);
		}	
		
		return null;		
	}
	
	/**
	 * Renews a subscription: a fresh SUBSCRIBE in the dialog's Call-ID is sent through
	 * dialog.sendRequest. Returns false when not ready or on any error, which is only logged.
	 */
	public synchronized boolean refreshSubscribe(int expires, Dialog dialog){
		try {
		    if(!isInitialized() || !getOnlineStatus()) {
		        return false;
		    }
			final Request request = createSubscribe(dialog.getCallId().getCallId()) ;		
			if (request == null){
				SipLogger.debug("refreshSubscribe: request == null");
				return false;
			}
			
			final ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expires);
			if (expiresHeader == null){
				SipLogger.debug("refreshSubscribe: ExpiresHeader == null");
				return false;
			}
			
			request.addHeader(expiresHeader);
			
			final EventHeader eventHeader = headerFactory.createEventHeader("C2EVENTS");
			request.setHeader(eventHeader);
			
			final ClientTransaction ct = createClientTransaction(request);						
			dialog.sendRequest(ct);
			SipLogger.debug("refreshSubscribe:\n" + request);			
			
			return true;
		} catch (Exception e) {
			SipLogger.error("sendSubscribe", e);
		}			
		return false;		
	}
	
	/**
	 * Wraps the full form with no verification, no given Call-ID and no RMKey; success means a
	 * non-empty Call-ID came back.
	 */
	public synchronized boolean sendMessage(String sid, String to,String xcallerid,String msgString){
		String callId = sendMessage(sid, to, xcallerid, msgString, false,false,null,null);
		return !StringExtra.isNullOrEmpty(callId);        	        		
	}
	
	
	/**
	 * Sends a text MESSAGE while initialized and online and returns its Call-ID, or null when not
	 * ready or on error. X-Verify is 1 for a verify SMS and 2 when a PIN call is forced; X-RMKey,
	 * In-Reply-To and X-CallerId are added only when they have a value. The body is the message as
	 * UTF-8 text/plain.
	 */
	public synchronized String sendMessage(String sid, String to, String xcallerid, String msgString, boolean isVerifySms,boolean forcePinCall,String callid, String rmKey){
		if(!isInitialized() || !getOnlineStatus())
			return null;
		
		try {
			final Request request = createMessage(to, msgString, callid) ;
			
            request.addHeader(headerFactory.createHeader("X-SessionId", sid));
            if(isVerifySms){
            	final String verifyValue = forcePinCall ? "2" : "1";            	
            	final Header xVerifyHeader = headerFactory.createHeader("X-Verify", verifyValue);
            	request.addHeader(xVerifyHeader);
            }
            
            if(!StringExtra.isNullOrEmpty(rmKey)) {
                request.addHeader(this.headerFactory.createHeader("X-RMKey", rmKey));
            }
            
            if(!StringExtra.isNullOrEmpty(this.useInReplyTo)) {
                String ret = this.useInReplyTo;
                request.addHeader(this.headerFactory.createHeader("In-Reply-To", ret));
                // Cleared right after use, so the reply reference goes on exactly one message.
                this.useInReplyTo = null;
            }
            
            if(xcallerid != null && xcallerid.length() > 0) {
            	String username = getContactUser();
            	// The token is keyed with the Contact user, which init builds from fromName;
            	// getXCallerId on the receiving side recomputes it from the From user, the same
            	// fromName. The header reads callerid;token.
            	String xcallerid_full = xcallerid + ";" + MD5Crypt.cryptUserAuth(xcallerid, username);
            	SipLogger.debug(String.format("SiphHandler.sendMessage() - X-CallerId - callerid: %s, username: %s -> %s", xcallerid, username, xcallerid_full));
            	request.addHeader(headerFactory.createHeader("X-CallerId", xcallerid_full)); 		            	
            }
            
			final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			byte content[] = msgString.getBytes("UTF-8");
			request.setContent(content, contentTypeHeader);
			
			final ClientTransaction ct = createClientTransaction(request);
			
			request.addHeader(this.contactHeader);
			
			ct.sendRequest();
			
			// This Call-ID is the value that processResponse and processTimeout later report
			// through messageResponse.
			final String sentCallId = ((CallID) request.getHeader(CallID.NAME)).getCallId();
			SipLogger.debug("sendMessage callid:" + sentCallId + "\nContent:\n"+request.toString());
			
			return sentCallId;									
		} catch (Exception e) {
			SipLogger.error("sendMessage", e);
		}
		
		return null;		
	}
	
	/**
	 * User part of the Contact URI, or null before init has built the Contact.
	 */
	public String getContactUser() {
		if(this.contactHeader==null){
			return null;
		}
        return ((SipURI)this.contactHeader.getAddress().getURI()).getUser();
    }
	
	/**
	 * Success means a non-empty Call-ID came back from the full form.
	 */
	public synchronized boolean sendMessage(int pushType, String sid, String to, String msgString){
	    String callId = sendMessage(pushType, sid, to, msgString, false,false);
	    return !StringExtra.isNullOrEmpty(callId);	    
	}
	
	
	/**
	 * Variant tagged with X-PushType. Unlike the 8-argument sendMessage it adds no Contact,
	 * X-CallerId, X-RMKey or In-Reply-To and always uses a new Call-ID. Returns the Call-ID, or
	 * null when not ready or on error.
	 */
	public synchronized String sendMessage(int pushType, String sid, String to, String msgString, boolean isVerifySms,boolean forcePinCall){
		if(!isInitialized() || !getOnlineStatus()){
			SipLogger.debug("sendMessage: SipHandler not online or initialized!");
			return null;
		}
		
		try {
			final Request request = createMessage(to, msgString) ;
			request.setHeader(headerFactory.createHeader("X-PushType", ""+pushType));
            request.setHeader(headerFactory.createHeader("X-SessionId", sid));
            
            if(isVerifySms){
            	final String verifyValue = forcePinCall ? "2" : "1";            	
            	final Header xVerifyHeader = headerFactory.createHeader("X-Verify", verifyValue);
            	request.addHeader(xVerifyHeader);
            }
            
			final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			byte content[] = msgString.getBytes("UTF-8");
			request.setContent(content, contentTypeHeader);
			
			final ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			
			final String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
			SipLogger.debug("sendMessage callid:" + callid);
			
			return callid;									
		} catch (Exception e) {
			SipLogger.error("sendMessage", e);
		}
		
		return null;		
	}
	

	/**
	 * Builds the authenticated REGISTER for a 401 challenge: a new REGISTER in the same Call-ID
	 * with the current regco and an Authorization header from the WWW-Authenticate values and the
	 * digest helper. The caller raises regco first. Any exception is logged and gives null.
	 */
	public Request processResponseAuthorization(final Response response,final URI uriReq) {
    	String digestCnonce = null;
    	Request request = null;
	    try {
            SipLogger.debug("processResponseAuthorization()");
            final WWWAuthenticate pa = (WWWAuthenticate) response.getHeader(WWWAuthenticate.NAME);            
            final String scheme = pa.getScheme();                
            final String nonce = pa.getNonce();
            final String realm = pa.getRealm();
            final String algorithm = Tools.setString(pa.getAlgorithm(), "MD5");
            SipLogger.debug("Schema : "+scheme);
            final Authorization authorization = (Authorization) 
                    headerFactory.createAuthorizationHeader(scheme);
            authorization.setRealm(realm);
            authorization.setNonce(nonce);
            authorization.setAlgorithm(algorithm);
            authorization.setUsername(username);
            authorization.setURI(uriReq);
            DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();
            final String callid = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
            request = createRegister(callid);

            if(pa.getQop() != null){
            	
                if( pa.getQop().equalsIgnoreCase("auth") ||
                     pa.getQop().equalsIgnoreCase("auth-int")){
                	digestCnonce = cnonce;
                    authorization.setCNonce(digestCnonce);
                    dam.setQpop(pa.getQop());           
                    String nonceCountHex= Integer.toHexString(nonceCount);
                    dam.setNcvalue("00000000".substring(0,8-nonceCountHex.length())+nonceCountHex);
                    authorization.setNonceCount(nonceCount++);
                    authorization.setQop(pa.getQop());
                }
                
            }
            
            
            dam.initialize(realm, username, uriReq.toString(), nonce,
                    password, ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod(), digestCnonce, algorithm);
            
            SipLogger.debug("Proxy Response antes de modificarlo : "+authorization.getResponse());
            
            authorization.setResponse(dam.generateResponse());

            request.addHeader(authorization);
            
            return request;
        } catch (ParseException e) {
            SipLogger.error("processResponseAuthorization() ParseException:",e);
        } catch (Exception e) {
            SipLogger.error("processResponseAuthorization() Exception:",e);
        }
        return null;
			    
	}
	
	/**
	 * Builds the authenticated INVITE for a 401 challenge and marks the line with authRetry, so
	 * processResponse ends the call on the next 401. The INVITE is rebuilt for the response's To
	 * user in the same Call-ID with the current invco, and opaque is copied when the challenge has
	 * one. On an exception the request built so far is returned, null when createInvite had not
	 * succeeded.
	 */
	public Request processResponseInviteAuthorization(final Response response,final URI uriReq, final Line line) {
    	String digestCnonce = null;
    	Request request = null;
	    try {
	        SipLogger.debug("processResponseInviteAuthorization()");
	        final WWWAuthenticate pa = (WWWAuthenticate) response.getHeader(WWWAuthenticate.NAME);	        
	        final String scheme = pa.getScheme();	            
	        final String nonce = pa.getNonce();
	        final String realm = pa.getRealm();
	        final String algorithm = Tools.setString(pa.getAlgorithm(), "MD5");	    	
	        SipLogger.debug("Schema : "+scheme);
	        final Authorization authorization = (Authorization) 
	                headerFactory.createAuthorizationHeader(scheme);
	        authorization.setRealm(realm);
	        authorization.setNonce(nonce);
	        authorization.setAlgorithm(algorithm);
	        authorization.setUsername(username);
	        authorization.setURI(uriReq);
	        if(pa.getOpaque() != null)
	        	authorization.setOpaque(pa.getOpaque());
	        DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();
	        final String callid = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
	        final SipURI requestURL = (SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI();
	        /** Generate Invite
	         */	        
	        request = createInvite(requestURL.getUser(), callid, line, line.isUseVideo());
	        line.setAuthRetry(true);

	        if(pa.getQop() != null){
	        	
	            if( pa.getQop().equalsIgnoreCase("auth") ||
	                    pa.getQop().equalsIgnoreCase("auth-int")){
	            	digestCnonce = cnonce;
	                authorization.setCNonce(digestCnonce);
	                dam.setQpop(pa.getQop());	           
	                String nonceCountHex= Integer.toHexString(nonceCount);
	                dam.setNcvalue("00000000".substring(0,8-nonceCountHex.length())+nonceCountHex);
	                authorization.setNonceCount(nonceCount++);
	                authorization.setQop(pa.getQop());
	            }
	            
	        }

	        dam.initialize(realm, username, uriReq.toString(), nonce,
	                password, ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod(), digestCnonce, algorithm);
	        
	        SipLogger.debug("Proxy Response antes de modificarlo : "+authorization.getResponse());
	        authorization.setResponse(dam.generateResponse());

	        request.addHeader(authorization);
	        
	        return request;	    
	    } catch (ParseException e) {
	        SipLogger.error("processResponseInviteAuthorization() ParseException:",e);
	    } catch (Exception e) {
	        SipLogger.error("processResponseInviteAuthorization() Exception:",e);
	    }
	    return request;
	}
	
	/**
	 * Builds an INVITE carrying the line's SDP offer. A target of the form user@host puts that
	 * host in the To URI but keeps the proxy in the Request-URI; example: user1@host2 gives To
	 * sip:user1@host2 and a Request-URI of user1 at sipProxy:sipPort. A trailing @, as in user1@,
	 * is treated as part of a plain user. The whole target becomes the To display name.
	 */
	public Request createInvite(String to, String callid, Line line, boolean useVideo) throws ParseException, InvalidArgumentException {
		String toSipProxy = sipProxy + ":" + sipPort;
		
		// "user@host" addresses the user at the given host
		int atIndex = to.indexOf("@");
		SipURI toSIPAddress;
		SipURI requestURI;
		if(atIndex >= 0 && atIndex < to.length() - 1){
			String toUser = to.substring(0, atIndex);
			String toHost = to.substring(atIndex + 1);
			toSIPAddress = addressFactory.createSipURI(toUser, toHost);
			requestURI = addressFactory.createSipURI(toUser, toSipProxy);
		}else{
			toSIPAddress = addressFactory.createSipURI(to, toSipProxy);
			requestURI = addressFactory.createSipURI(to, toSipProxy);
		}
		
		final FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);
		final Address toAddress = addressFactory.createAddress(toSIPAddress);
		toAddress.setDisplayName(to);
		final ToHeader toHeader = headerFactory.createToHeader(toAddress, null);
		
		final ArrayList <ViaHeader>viaHeaders = new ArrayList <ViaHeader>();
		final ViaHeader viaHeader = headerFactory.createViaHeader(addressManager.getHostAddress(),sipProvider.getListeningPoint(transport).getPort(), transport, null);
		viaHeader.setRPort();
		viaHeaders.add(viaHeader);
		
		final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
		
		// A blank callid keeps the provider's Call-ID; retries pass the challenged Call-ID so they
		// stay in the same call.
		final CallIdHeader callIdHeader = sipProvider.getNewCallId();
		if (callid.trim().length() > 0)
			callIdHeader.setCallId(callid);
		
		// CSeq comes from invco, which processResponse raises before each retry.
		final CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(invco, Request.INVITE);
		
		final MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
		
		final Request request = messageFactory.createRequest(requestURI, Request.INVITE, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		request.addHeader(this.contactHeader);
		
		final List <String>userAgent = new LinkedList<String>();
		userAgent.add("FriendCallerAndroid");
		request.addHeader(headerFactory.createUserAgentHeader(userAgent));
		
		// When the offer cannot be built the INVITE goes out without a body.
		final SessionDescription sd = line.getSDP(useVideo);
		if(sd != null)
			request.setContent(sd.toString(), contentTypeHeader);
		
		return request;
	}

	/**
	 * Linear membership test over the codec array.
	 */
	protected boolean checkCodec(int codec, int[] codecs) {
		for (int i = 0; i < codecs.length; i++) {
			if (codecs[i] == codec)
				return true;
		}
		return false;
	}
	
	public String getExternalAddress(){
	    String ret = null;
	    if(addressManager != null){
	        ret = addressManager.getExternalHostAddress();
	    }
	    return ret;
	}

	/**
	 * Codecs for an answer: the formats of the first media description that are also in getCodecs,
	 * returned in getCodecs order rather than offer order. Example: offer 8 0 101 with getCodecs
	 * 0, 8, 100 gives 0, 8. A format that is not a number, or any other error, gives null; no
	 * overlap gives an empty array.
	 */
	protected int[] getResponseCodecs(SessionDescription sd) {
		final ArrayList <Integer>rcodecs = new ArrayList<Integer>();

		try {			
			Vector mdv = sd.getMediaDescriptions(false);

			// formats offered in the first media description
			Vector formats = mdv.size() > 0 ? ((MediaDescription) mdv.get(0)).getMedia().getMediaFormats(true) : new Vector();

			for (int codecCounter = 0; codecCounter < formats.size(); codecCounter++) {
				final String format = (String) formats.get(codecCounter);
				
				SipLogger.debug("Media Codec : " + format);
				// SDP formats are payload numbers here, so each is parsed as an integer.
				Integer codecInt = new Integer(format);
				if (checkCodec(codecInt, getCodecs()))
					rcodecs.add(codecInt);
			}

			final int[] ret = new int[rcodecs.size()];
			int count = 0;
			// The second pass orders the result by the handler's own codec list.
			for (int i = 0; i < getCodecs().length; i++) {
				Integer codec = new Integer(getCodecs()[i]);
				if (rcodecs.contains(codec)) {
					ret[count] = codec.intValue();
					count++;
				}
			}

			return ret;
		} catch (Exception e) {
			SipLogger.error("getResponseCodecs", e);
		}

		return null;
	}
	
	public Request createRegister(String callid) throws InvalidArgumentException, ParseException{
	    return createRegister(callid, false);
	}

	/**
	 * Builds a REGISTER from and to the handler's own address with the regco CSeq, X-OnlineStatus,
	 * X-Video, the one-shot X-RefreshPresence when requested, and Contact. The caller adds Expires
	 * and any further headers.
	 */
	public Request createRegister(String callid, boolean isCallPush) throws ParseException,InvalidArgumentException {
	    									
		final FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);
		final ToHeader toHeader = headerFactory.createToHeader(fromNameAddress, null);
		final SipURI requestURI = addressFactory.createSipURI(fromName, sipProxy + ":" + sipPort);
		final ArrayList <ViaHeader>viaHeaders = new ArrayList <ViaHeader>();
		final ViaHeader viaHeader = headerFactory.createViaHeader(addressManager.getHostAddress(),
				sipProvider.getListeningPoint(transport).getPort(), transport, null);		
		viaHeader.setRPort();
		viaHeaders.add(viaHeader);
		final CallIdHeader callIdHeader = sipProvider.getNewCallId();
		if (callid.trim().length() > 0)
			callIdHeader.setCallId(callid);
		
		final CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.REGISTER);
		final MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);		
		final Request request = messageFactory.createRequest(requestURI, Request.REGISTER, callIdHeader, cSeqHeader, fromHeader, toHeader,
				viaHeaders, maxForwards);		
		
        // The push check comes last, so a push register sends 9 even with video; example: hasVideo
        // 1 and isCallPush true give 9.
        if (hasVideo() > 0) {
            presenceStatus = 7;
        }
        if(isCallPush){
            presenceStatus = 9;
        }
		
		Header hdr;
		hdr = this.headerFactory.createHeader("X-OnlineStatus", "" + presenceStatus);
		request.addHeader(hdr);	
		if(refreshPresence){
	    	refreshPresence = false;
			hdr = this.headerFactory.createHeader("X-RefreshPresence", "1");
	    	request.addHeader(hdr);			
		}
		 
	    {
	        hdr = this.headerFactory.createHeader("X-Video", "" + hasVideo());
	        request.addHeader(hdr);
	    }
		
	    request.addHeader(this.contactHeader);	
		
		return request;				
	}
	
	/**
	 * Default registration: 3600 seconds, not for push calls.
	 */
	public boolean register(){
		return register(3600, false);
	}
	
	public boolean register(int expires, boolean isCallPush){
		return register(expires, null, isCallPush);	
	}
	/**
	 * Sends a REGISTER unless the handler is neither initialized nor in reinit mode. Each call
	 * uses a new Call-ID and adds Expires, X-Version and X-OfflineStatus; a non-empty monitor list
	 * becomes a text/plain body with one entry per line, whose presence data returns in the 200.
	 * Success marks a register as pending for waitForRegister; a failure marks the handler
	 * offline.
	 */
	public boolean register(int expires, LinkedList <String>monitorList, boolean isCallPush) {		
		try {
		    SipLogger.debug("register("+expires+") - "+isCallPush);
		    if(!isInitialized() && !reinit) {
		        SipLogger.debug("register("+expires+") failed - SipHandler is not initialized! Forgot waitForRegister()?");
		        return false;
		    }
		    
		    this.registerForPushCall = isCallPush;
			final Request request = createRegister(new CallID().getCallId(), isCallPush);
			if (request == null){
				SipLogger.debug("register: Request == null");
				return false;
			}
						
			final ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expires);
			if(expiresHeader == null) {
                SipLogger.debug("register: ExpiresHeader == null");
                return false;
            }
			
			request.addHeader(expiresHeader);
			
			Header xVersionHeader = headerFactory.createHeader("X-Version", Integer.toString(getXVersion()));
			request.addHeader(xVersionHeader);
			
			String xOfflineStatus = "";
			if(expires > 5)
				xOfflineStatus = ""+getXOfflineStatus();
			else
				xOfflineStatus = ""+SipHandler.this.getXOfflineStatus();
			
			Header xOfflineStatusHeader = headerFactory.createHeader("X-OfflineStatus", xOfflineStatus);
			request.addHeader(xOfflineStatusHeader);
			
			if(monitorList != null && monitorList.size() > 0){
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final PrintWriter pw = new PrintWriter(baos);
				
				// println ends each entry with the platform line separator.
				for(int i=0;i<monitorList.size();i++)
					pw.println(monitorList.get(i));
				
				pw.flush();
				pw.close();
				baos.close();
				
				final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
				request.setContent(baos, contentTypeHeader);
			}
			
			final ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			SipLogger.debug("register sent:\n" + request);
			
			// The time is recorded after sending, so the 60-second pending window of
			// isRegisterering starts here.
			doRegisterTime = System.currentTimeMillis();
			doRegisterTransaction = true;
			
			return true;
		} catch (Exception e) {
			SipLogger.error("register()", e);
			doRegisterTransaction = false;
			setOnlineStatus(false);
		}
		
		return false;
	}

	
	
	/**
	 * Overloads default to an audio call that is not a group call and has no caller id.
	 */
	public void invite(String to){
		invite(to, false);
	}
	
	public void invite(String to, boolean videoCall){
	    invite(to, videoCall, false);
	}
	
	public void invite(String to, boolean videoCall, boolean isGroupCall){
        invite(to, null, videoCall, isGroupCall);
    }

	/**
	 * invite using next available line
	 * 
	 * @param to
	 */
	public synchronized void invite(String to, String xcallerid, boolean videoCall, boolean isGroupCall) {
		// Places a call on the first idle line. Synchronized so two concurrent calls cannot take
		// the same line; with every line busy it returns without sending. The line switches to
		// ST_CLIENT before sending, which drops any old server transaction and authRetry, and back
		// to ST_IDLE if anything fails.
		Line line = null;
		try {
			SipLogger.debug("invite("+to+") / caller-id: " + xcallerid);
			// Find a free Line and use it
			Iterator <Line>iter = lines.iterator();
			while(iter.hasNext()){
				Line freeLine = iter.next();
				if(freeLine.getClientStatus() == ST_IDLE){
					line = freeLine;
					break;
				}
			}
			
			if(line == null){
				SipLogger.debug("All lines are busy!");
				return;
			}
			
			line.setUseVideo(videoCall);                                                                          
			
			line.resetTelephoneEvent();
			line.setClientStatus(ST_CLIENT);
			SipLogger.debug("Using Line : "+line.getLineNum());

			line._telephoneEvent = 100;
			final Request request = createInvite(to, new CallID().getCallId(), line, line.useVideo);
			
			// Only a video group call is marked with X-GroupVideo: 1.
			if(videoCall && isGroupCall){
                final Header videoHeader = headerFactory.createHeader("X-GroupVideo", "1");
                request.addHeader(videoHeader);
			}
			
			if(xcallerid != null && xcallerid.length() > 0) {
				// Here the token is keyed with the encoded From user, the same user that
				// sendMessage takes from the Contact.
				String xcallerid_full = xcallerid + ";" + MD5Crypt.cryptUserAuth(xcallerid, fromName);
				SipLogger.debug(String.format("SiphHandler.invite() - X-CallerId - callerid: %s, username: %s -> %s", xcallerid, fromName, xcallerid_full));
				request.addHeader(headerFactory.createHeader("X-CallerId", xcallerid_full)); 		            	
	        }
			
			final ClientTransaction ct = createClientTransaction(request);			
			
			ct.sendRequest();						
			
			// The GroupCall entry in the transaction's application data is read back by
			// Line.createAudio(Response) to start group video instead of plain video.
			if(isGroupCall){
                final HashMap <String, String>hash = new HashMap<String, String>();
                hash.put("GroupCall", "true");
                ct.setApplicationData(hash);
            }
			
			// Stored so responses, CANCEL and timeouts can find the line through this transaction
			// and its dialog.
			line.setInviteClientTransaction(ct);
			
			SipLogger.debug("invite sent:\n" + request);			
			
			// Create Player for early media
			line.createPreInviteAudio();			
			
		} catch (Exception e) {
			e.printStackTrace();
			SipLogger.error("invite()", e);
			if(line != null)
				line.setClientStatus(ST_IDLE);
		}
	}
	
    public int hasVideo() {
        return hasVideo;
    }

    /**
     * Turns on video on the first line that is not idle; nothing happens when no line is active or
     * the line has no RTP session yet.
     */
    public void startVideo() {
		try{
			SipLogger.debug("Starting video for connection!");
			Iterator <Line>iter = lines.iterator();
			Line line = null;
			while(iter.hasNext()){
				line = iter.next();
				if(line.getClientStatus() != ST_IDLE)									
					break;
				else
					line = null;
			}
			
			if(line == null){
				SipLogger.debug("No lines active!");
				return;
			}
			
			line.setUseVideo(true);
			line.startVideo();
		}catch (Exception e) {
			SipLogger.error("startVideo()", e);
		}
	}
	
	/**
	 * sendDTMF on line 0
	 *
	 */
	public void sendDTMF(final int dtmf) {
		sendDTMF(lines.get(0), dtmf);
	}
	
	/**
	 * The line ignores the tone while it has no RTP session.
	 */
	public void sendDTMF(Line line, final int dtmf) {
		line.sendDTMFTone(dtmf);
	}

	/**
	 * Send BYE for line 0
	 *
	 */
	public void sendBye() {
		sendBye(lines.get(0));
	}
	
	/**
	 * Sends BYE through the line's dialog when the line is busy and a dialog exists. The return
	 * inside try still runs the finally block, so the line is always reset and its audio stopped,
	 * with no listener callback.
	 */
	public void sendBye(Line line) {
		try {
		    if (line.getClientStatus() != ST_IDLE) {
				final Dialog d = line.getDialog();
				if (d != null) {					
					final Request request = d.createRequest(Request.BYE);
					final ClientTransaction ct = createClientTransaction(request);
					d.sendRequest(ct);
					SipLogger.debug("BYE sent :\n" + request);
					return;
				}else{
					SipLogger.debug("No Dialog found!");
				}
			}						
		} catch (Exception e) {
			SipLogger.error("sendBye()", e);
		} finally{
			line.setClientStatus(ST_IDLE);
			line.shutdownAudio();
		}
	}

	/**
	 * Waits on the handler's monitor until initialized is true. The loop waits again after each
	 * timeout, so the timeout in seconds only sets how often the flag is re-checked, and a timeout
	 * of 0 waits until notified; the method returns only when initialized or interrupted. init and
	 * processProbeResponse send the notifyAll.
	 */
	public boolean waitForInit(int timeout) {
		synchronized (this) {
			try {
				while(!initialized){
					wait(timeout*1000);
				}
			} catch (InterruptedException e) {}
		}
		SipLogger.debug("Init done : "+initialized);
		return initialized;
	}
	
	/**
	 * Becoming initialized ends reinit mode.
	 */
	protected void setInitialized(boolean isInitialized){
		SipLogger.debug("setInitialized: "+isInitialized);
		this.initialized = isInitialized;
		if(isInitialized){
			reinit = false;
		}
	}
	
	/**
	 * Lets register run while the handler is not initialized; returns false and changes nothing
	 * when it already is.
	 */
	public boolean reInitMode(){
		if(isInitialized())
			return false;
		
		reinit = true;
		
		return true;
	}
	
	/**
	 * After this, the next init run rebuilds the lines, stack and provider.
	 */
	public void invalidate(){
		SipLogger.debug("invalidate");
		setInitialized(false);
	}
	
	/**
	 * Builds the SIP side of the handler. A call while another is running is ignored, and nothing
	 * is rebuilt while initialized. Otherwise it creates the lines, a stack with its outbound
	 * proxy, the factories, a provider with a UDP listening point and this handler as listener,
	 * the From address and the Contact. Then either ProbeManager picks a proxy from proxyList, or
	 * the handler is marked initialized at once and waiters are woken.
	 */
	public void init(boolean reInit) {
	    if(isInitializing.getAndSet(true)) {
	        Ln.d("fc_tmp", "SipHandler.init() - already initializing -> ignore.");
	        return;
	    }
	    try {
    	    SipLogger.debug("Init SipHandler()");
    		SipLogger.debug("Version : 1.7.1 Build 8");
    		if(!isInitialized()){
    			// A fresh list replaces any old lines, so Line objects from before an invalidate
    			// are no longer reached through the handler.
    			lines = new LinkedList <Line>();
    			for(int i=0;i<numLines;i++){
    				Line line = createLine(this, i);
    				lines.add(line);
    				SipLogger.debug("*** Init Lines - added: " + this + " -> " + line);
    			}
    			
    			sipStack = null;
    			Properties properties;
    			SipFactory sipFactory = SipFactory.getInstance();
    			sipFactory.setPathName("gov.nist");
    			SipLogger.debug("getFactory Instance!");
    
                properties = new Properties();
                // Every request goes to the proxy given as host:port/transport, whatever its
                // Request-URI.
                properties.setProperty("javax.sip.OUTBOUND_PROXY", sipProxy
                        + ":" + sipPort + "/" + transport);
                properties.setProperty("javax.sip.IP_ADDRESS", addressManager.getHostAddress());
                properties.setProperty("javax.sip.STACK_NAME", "actaisip");
                
                // The stack accepts messages up to 1048576 bytes.
                properties.setProperty("gov.nist.javax.sip.MAX_MESSAGE_SIZE", "1048576");
                properties.setProperty("gov.nist.javax.sip.DEBUG_LOG", "actaisip-dbg.txt");
                properties.setProperty("gov.nist.javax.sip.SERVER_LOG", "actaisip-log.txt");
                properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "NONE");
                properties.setProperty("gov.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "false");
    
    			try {
    			    // With reInit the factory is reset first, so createSipStack starts from a
    			    // cleared factory.
    			    if(reInit) {
    			        sipFactory.resetFactory();
    			    }
    				// If the stack cannot be created, sipStack stays null, the next block fails
    				// into its catch and init returns with the handler uninitialized.
    				sipStack = sipFactory.createSipStack(properties);
    				SipLogger.debug("createSipStack " + sipStack);
    
    			} catch (final PeerUnavailableException unavailable) {
    				SipLogger.error("init", unavailable);
    				System.err.println(unavailable.getMessage());
    			}
    			try {
    				headerFactory = sipFactory.createHeaderFactory();
    				addressFactory = sipFactory.createAddressFactory();
    				messageFactory = sipFactory.createMessageFactory();
    								
        			// A provider already on this stack is reused if it has a UDP listening point;
        			// otherwise it is deleted and a new listening point and provider are created.
        			// The handler is added as listener only to a provider created here.
        			Iterator <?>listIter = sipStack.getSipProviders();    			
        			if (listIter.hasNext()){
        				SipProvider existingProvider = (SipProvider) listIter.next();
        				SipLogger.debug("Found Provider already available!");
        				sipProvider = existingProvider;
        				udpListeningPoint = existingProvider.getListeningPoint("udp"); 
        					
        				if(udpListeningPoint != null){
        					SipLogger.debug("Using Listening Point : "+udpListeningPoint.getIPAddress()+" / "+udpListeningPoint.getPort());
        				}
        					
        			}
    				
    				if(sipProvider != null && udpListeningPoint == null){
    					sipStack.deleteSipProvider(sipProvider);
    					sipProvider = null;
    				}  
    		        
    				if(sipProvider == null){    			
	    				udpListeningPoint = sipStack.createListeningPoint(addressManager.getHostAddress(),	addressManager.getLocalSipPort(), "udp");
	    				sipProvider = sipStack.createSipProvider(udpListeningPoint);
	    				sipProvider.addSipListener(this);
    				}
    
    				// The username is URL-encoded for use in URIs; example: user1@host becomes
    				// user1%40host, and the display name below becomes user1.
    				fromName = URLEncoder.encode(username, "UTF-8");
    				
    				String sipAddress = sipProxy + ":" + sipPort;
    				
                    final SipURI fromAddress = addressFactory.createSipURI(fromName, sipAddress);
                    fromNameAddress = addressFactory.createAddress(fromAddress); 
                    fromNameAddress.setDisplayName(fromName);
                    
                    if(username.indexOf("@") != -1){
                    	StringTokenizer st = new StringTokenizer(username, "@");
                    	fromNameAddress.setDisplayName(st.nextToken());
                    	
    					SipLogger.debug("Using From : "+fromName+" / "+sipAddress);
                    }
    
    				// Create contact headers
    				final String host = addressManager.getHostAddress();
    				final SipURI contactAddress = addressFactory.createSipURI(fromName, host);
    				// The Contact port comes from the listening point in use.
    				contactAddress.setPort(sipProvider.getListeningPoint(transport).getPort());
    
    				final Address contactNameAddress = addressFactory.createAddress(contactAddress); 
    				contactNameAddress.setDisplayName(fromName);
    				contactHeader = headerFactory.createContactHeader(contactNameAddress);    				
    				
    				// With a proxy list, initialized is set later by processProbeResponse;
    				// otherwise it is set now and notifyAll releases waitForInit.
    				if(proxyList != null){
    					new Thread(new ProbeManager()).start();
    				}else{
    					setInitialized(true);
    					synchronized (this) {
							notifyAll();
						}
    				}
    
    			} catch (final PeerUnavailableException e) {
    				SipLogger.error("init", e);
    				return;
    			} catch (final Exception unavailable) {
    				SipLogger.error("Creating Listener Points", unavailable);
    				return;
    			}
    		}else{
    			SipLogger.debug("Already Initialized!");
    		}
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    } finally {
	        // Cleared in finally, so early returns and errors still allow a later init.
	        isInitializing.set(false);
		}
	}
	
	/**
	 * Factory hook so subclasses can create their own Line subclass.
	 */
	protected Line createLine(SipHandler sipHandler, int lineNum) {
		return new Line(sipHandler, lineNum);
	}

	
	/**
	 * Takes an incoming INVITE. With every line busy it answers 486. Otherwise the first idle line
	 * becomes ST_SERVER, 180 Ringing is sent at once, and a 200 with the SDP answer and a 603
	 * Decline are prepared and stored on the line for sendInviteOK, sendRejectCall and sendCancel.
	 * Finally the listener's ring callback gets the Call-ID, the line, the caller and the called
	 * party.
	 */
	public void processInvite(Request request, ServerTransaction serverTransaction) {
		Line line = null;
		
		try {
			String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
			// A repeated Call-ID is only logged, and the INVITE is still processed.
			boolean isProcessed = __processedInvites.contains(callid);
			SipLogger.debug("processInvite() - callid: " + callid + ", already processed: " + isProcessed);
			if(isProcessed) {
			    Ln.w("fc_tmp", "* * * Warning: SipHandler.processInvite() - this invite is already processed -> ignore: %s", callid);
			}
			// Every Call-ID is recorded, repeated or not.
			__processedInvites.add(callid);
			if (serverTransaction == null) {
				serverTransaction = sipProvider.getNewServerTransaction(request);
			}
			
			Iterator <Line>iter = lines.iterator();
			while(iter.hasNext()){
				line = iter.next();
				
				if(line.getClientStatus() == ST_IDLE)
					break;
				else
					line = null;
			}
			
			// The 486 carries the Contact header and is sent only when every line is busy.
			if(line == null){
	            SipLogger.debug("Response BUSY!");
	            Response response = messageFactory.createResponse(Response.BUSY_HERE, request);
	            response.addHeader(contactHeader);
	            serverTransaction.sendResponse(response);
			    return;
	        }
			
			line.setClientStatus(ST_SERVER);
			Response response = messageFactory.createResponse(Response.RINGING, request);
			serverTransaction.sendResponse(response);
			Response sdpResponse = messageFactory.createResponse(Response.OK, request);
			
			Response okInviteResponse = messageFactory.createResponse(Response.OK, request);
			
			// The answer is audio only here; sendInviteOK replaces it when the call is taken with
			// video. With no codec in common, the handler's own offer is used instead.
			SessionDescription sd = line.getResponseSDP(request, false);			
			if(sd == null)
				sd = line.getSDP(false);
			
			response.addHeader(contactHeader);			
			ToHeader toHeader = (ToHeader)okInviteResponse.getHeader(ToHeader.NAME);
			// The 200 responses carry the handler's fromTag as To tag, the local tag of the
			// dialog.
			toHeader.setTag(fromTag);
			
			okInviteResponse.addHeader(contactHeader);

			String to = null;
			if(toHeader.getAddress() != null) {
			    to = toHeader.getAddress().getDisplayName();
			    // A call to the user's own id names no line: the called party is the To URI's user.
			    if(to == null && toHeader.getAddress().getURI() instanceof SipURI) {
			        to = ((SipURI) toHeader.getAddress().getURI()).getUser();
			    }
			}
			
			toHeader = (ToHeader) sdpResponse.getHeader(ToHeader.NAME);
			toHeader.setTag(fromTag);

			sdpResponse.addHeader(contactHeader);			
			final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
			
			okInviteResponse.setContent(sd, contentTypeHeader);
			sdpResponse.setContent(sd, contentTypeHeader);
			
			SipLogger.debug("*** Setting InviteServerTransaction: " + serverTransaction + " at line: " + line);
			// The server transaction on the line is what getDialog, sendInviteOK, processCancel
			// and processTimeout use to find this call.
			line.setInviteServerTransaction(serverTransaction);
			line.setOkResponse(okInviteResponse);
			
			// Prepared now so the call can be refused later without the request at hand.
			Response rejectResponse = messageFactory.createResponse(Response.DECLINE, request);
			rejectResponse.addHeader(contactHeader);
			toHeader = (ToHeader) rejectResponse.getHeader(ToHeader.NAME);
			toHeader.setTag(fromTag);
			line.setRejectResponse(rejectResponse);
						
			if (listener != null) {
			    // Caller identity: a verified X-CallerId first, then a From display name starting
			    // with +, then the From user; unknown without a From header.
			    String from = getXCallerId(request);
			    SipLogger.debug("SipHandler.processInvite() - X-CallerId: " + from);
			    if(StringExtra.isNullOrEmpty(from)) {
			        final FromHeader fh = (FromHeader) request.getHeader(FromHeader.NAME);
			        if(fh != null){
			            final SipURI fromSipAddress = (SipURI) fh.getAddress().getURI();
			            from = fh.getAddress().getDisplayName();
			            if(from != null && from.startsWith("+")) {
			                SipLogger.debug("SipHandler.processInvite() - this is a DID invite -> set 'from' to the display name: " + from);
			            } else {
			                from = Tools.setString(fromSipAddress.getUser());
			                SipLogger.debug("SipHandler.processInvite() - this is a regular user invite -> set 'from' to the userid: " + from);
			            }
			        } else {
	                    from = "unknown";
	                }
			    }
				String callId = ((CallID) request.getHeader(CallID.NAME)).getCallId();
				listener.ring(this, callId, line, from, to);
			}			
			
		} catch (Exception e) {
			SipLogger.error("processInvite", e);
			// A failure frees the line again.
			if(line != null)
				line.setClientStatus(ST_IDLE);
					
		}	
	}
	
	/**
	 * Returns the caller id from X-CallerId only when its token matches the sender. The value is
	 * callerid;token, and the token is everything after the first semicolon; example: a;b;c gives
	 * id a and token b;c. The token must equal MD5Crypt.cryptUserAuth of the id and the From user;
	 * otherwise, or on any error, the result is null.
	 */
	private String getXCallerId(Request request) {
	    String xcallerid = getHeaderValue(request, "X-CallerId");
	    SipLogger.debug("SipHandler.getXCallerId() - X-CallerId: " + xcallerid);
	    if(StringExtra.isNullOrEmpty(xcallerid)) {
	        return null;
	    }
	    String[] split = xcallerid.split(";");
    	if(split.length < 2) {
	    	return null;
	    }
	    String callerId = split[0];
	    String token = xcallerid.substring(callerId.length() + 1);
	    try {
	        final FromHeader fh = (FromHeader) request.getHeader(FromHeader.NAME);
	        if(fh == null || fh.getAddress() == null || !(fh.getAddress().getURI() instanceof SipURI)) {
	            return null;
	        }
	        String fromUser = ((SipURI) fh.getAddress().getURI()).getUser();
	        if(fromUser == null || !String.valueOf(MD5Crypt.cryptUserAuth(callerId, fromUser)).equals(token)) {
	            SipLogger.debug("SipHandler.getXCallerId() - X-CallerId does not match sender, ignoring");
	            return null;
	        }
	    } catch (Exception e) {
	        SipLogger.error("getXCallerId", e);
	        return null;
	    }
	    return callerId;	        
    }
	
	/**
	 * Send InviteOK for line 0
	 * @return boolean if invite Response was transmitted
	 */
	public boolean sendInviteOK(){
		return sendInviteOK(lines.get(0));
	}
	
	public boolean sendInviteOK(boolean videoCall){
	    return sendInviteOK(lines.get(0), videoCall);
	}
	
	public boolean sendInviteOK(Line line){
	    return sendInviteOK(line, false);
	}

	/**
	 * SendInviteOK (using line)
	 * @param line
	 * @return
	 */
	public boolean sendInviteOK(Line line, boolean videoCall) {
		// Answers a ringing incoming call. Returns false when there is no line or no incoming
		// INVITE on it. While the INVITE transaction has not reached COMPLETED, the stored 200 is
		// sent, with its SDP rebuilt to include video when asked for and offered, and audio starts
		// from the caller's offer. A COMPLETED transaction is left alone and still gives true.
		try {
			if(line == null || line.getInviteServerTransaction() == null){
				SipLogger.debug("*** sendInviteOK() - line: " + line);
				if(line!=null) {
					SipLogger.debug("*** sendInviteOK() - line: " + line.getInviteServerTransaction());
				}
				return false;
			}
			
			// COMPLETED means a non-2xx final response already went out, such as the 603 or a 487
			// after CANCEL.
			if (line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
			    if(videoCall) {
			    	SessionDescription videoResponse = line.getResponseSDP(line.getInviteServerTransaction().getRequest(), videoCall);
					try {
						final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
						line.getOkResponse().setContent(videoResponse, contentTypeHeader);
					}catch(Exception ex) {
						SipLogger.error("VideoResponse SDP", ex);
					}
				}
				SipLogger.debug("InviteOK : \n" + line.getOkResponse() + "\n----------\n");				
				line.getInviteServerTransaction().sendResponse(line.getOkResponse());
				// Audio is built from the INVITE's SDP; if early-media audio already runs on the
				// line, it is only unmuted.
				line.createAudio(line.getInviteServerTransaction().getRequest());
			}
			return true;
		} catch (Exception ex) {
			SipLogger.error("sendInviteOK", ex);
		}

		return false;
	}
	
   /**
    * Same checks as sendInviteOK without sending anything: true only while an incoming INVITE
    * still awaits its final response.
    */
   public boolean canTakeCall(){
        return canTakeCall(lines.get(0));
    }
    
    public boolean canTakeCall(Line line){
        try {
            if(line == null || line.getInviteServerTransaction() == null){
                SipLogger.debug("*** Can sendInviteOK() - line: " + line);
                if(line!=null) {
                    SipLogger.debug("*** Can sendInviteOK() - line: " + line.getInviteServerTransaction());
                }
                return false;
            }
            
            if (line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
                SipLogger.debug("Can Send InviteOK : \n" + line.getOkResponse() + "\n----------\n");             
                return true;

            }
        } catch (Exception ex) {
            SipLogger.error("sendInviteOK", ex);
        }

        return false;
    }
	
	public void sendRejectCall(){
		sendRejectCall(lines.get(0));
	}
	
	/**
	 * Sends the prepared 603 Decline while the INVITE still awaits a final response; later calls
	 * do nothing.
	 */
	public void sendRejectCall(Line line){
		try {
			if (line.getInviteServerTransaction() != null
					&& line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
				SipLogger.debug("RejectCall : \n" + line.getRejectResponse());
				line.getInviteServerTransaction().sendResponse(line.getRejectResponse());
			}
		} catch (SipException ex) {
			SipLogger.error("sendRejectCall", ex);
		} catch (InvalidArgumentException e) {
			SipLogger.error("sendRejectCall", e);
		}
	}
	
	/**
	 * SendInviteOk Test Mode
	 * @param startMessage
	 * @param endMessage
	 * @param line
	 */
	public void sendInviteOK(InputStream startMessage, InputStream endMessage, Line line) {
		// Test variant of sendInviteOK whose audio runs through the given streams with the
		// test-call capture and playback.
		try {
			if (line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
				SipLogger.debug("InviteOK : \n" + line.getOkResponse());
				line.getInviteServerTransaction().sendResponse(line.getOkResponse());
				line.createAudio(line.getInviteServerTransaction().getRequest(),
						startMessage, endMessage);
			}
		} catch (SipException ex) {
			SipLogger.error("sendInviteOK", ex);
		} catch (InvalidArgumentException e) {
			SipLogger.error("sendInviteOK", e);
		}
	}

	/**
	 * Transport errors are only logged.
	 */
	public void processIOException(IOExceptionEvent exceptionEvent) {
		SipLogger.debug("IOException happened for "
				+ exceptionEvent.getHost() + " port = "
				+ exceptionEvent.getPort());
	}

	/**
	 * The end of the pending REGISTER transaction, whatever its answer, clears the pending flag
	 * and wakes waitForRegister; example: a 403 to REGISTER ends the wait here instead of after 60
	 * seconds. Other terminations are ignored.
	 */
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
		SipLogger.debug("Transaction terminated event recieved");
		if (transactionTerminatedEvent.getClientTransaction() != null) {
			Request request = transactionTerminatedEvent.getClientTransaction().getRequest();
			if(request != null && request.getMethod().equals("REGISTER") && doRegisterTransaction){
				doRegisterTransaction = false;
				
				synchronized (this) {
					notifyAll();		
				}
				return;
			}
		}
	}

	/**
	 * Ends the call of the line whose dialog terminated. A line already reset by processBye,
	 * processCancel or sendCancel holds no transactions, so getDialog returns null, it matches
	 * nothing and no second hungUp is sent.
	 */
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
		SipLogger.debug("dialogTerminatedEvent");
		Line line = null;
		Iterator <Line>iter = lines.iterator();
		while(iter.hasNext()){
			Line l = iter.next();
			
			if(l.getDialog() != null && l.getDialog().equals(dialogTerminatedEvent.getDialog())){
				SipLogger.debug("Found Line : "+l.getLineNum());
				line = l;
			}
		}
		
		if(line != null && line.getClientStatus() != ST_IDLE){
			line.setClientStatus(ST_IDLE);
			line.shutdownAudio();
			
			if (listener != null)
				listener.hungUp(this, line, false);
		}
	}

	public void setSipListener(SipListener listener) {
		this.listener = listener;
	}
	
	public SipListener getSipListener() {
		return this.listener;
	}

	/**
	 * forward shutdown to line 0
	 */
	public void shutdownAudio() {				
		Line line = lines.get(0);
		line.shutdownAudio();
	}

	/**
	 * Unregisters with an expiry of 1 second in the last push mode while the provider still
	 * exists, then stops audio on every line and removes the listening point, listener and
	 * provider. Each step has its own catch so one failure does not stop the rest. Finally the
	 * factory is reset so a later init starts from a new stack.
	 */
	public void shutdown() {
		
		try {
			SipLogger.debug("shutdown()");			
			
	        try {
                this.register(1, this.registerForPushCall);
            } catch (Exception e) {
                e.printStackTrace();
            }		
	        
			if(lines != null){
				Iterator <Line>iter = lines.iterator();
				while(iter.hasNext()){
					Line line = iter.next();
					try{
                    	line.shutdownAudio();
                    }catch(Exception e){}
				}
            }
			
			try{
            	sipProvider.removeListeningPoint(udpListeningPoint);	
            }catch (Exception e){}
			
			try{
            	sipStack.deleteListeningPoint(udpListeningPoint);
            }catch (Exception e){}
			
			try{
            	sipProvider.removeSipListener(this);
            }catch (Exception e){}
			
			try{
            	sipStack.deleteSipProvider(sipProvider);	
            }catch (Exception e){}
			
            try{
	            // Only createSipHandler creates a new address manager afterwards.
	            addressManager = null;
            }catch (Exception e){
				e.printStackTrace();
            }			
            
            setInitialized(false);
		} catch (Exception ex) {
			SipLogger.error("shutdown", ex);
		}finally{
		    SipFactory.getInstance().resetFactory();
		}
	}

	/**
	 * Finds a free UDP port by binding and closing a socket: tries startRange, then steps of
	 * currentInterval while below startRange plus maxRange. Example: start 5060, range 10, step 2
	 * tries 5060, 5062 up to 5068, and gives -1 when all are taken. A port is only known to be
	 * free at the moment of the test.
	 */
	public int getFreePort(InetAddress localhost, int startRange, int maxRange,
			int currentInterval) {
		DatagramSocket udpSocket = null;
		int testPort = startRange;
		while (testPort < startRange + maxRange) {
			try {
				udpSocket = new DatagramSocket(testPort, localhost);
				udpSocket.close();
				return testPort;
			} catch (SocketException socketEx) {
				if (udpSocket != null && !udpSocket.isClosed())
					udpSocket.close();
				testPort += currentInterval;
			}
		}
		return -1;
	}	

	public String getSipProxy() {
		return sipProxy;
	}

	public void setSipProxy(String sipProxy) {
		this.sipProxy = sipProxy;
	}

	public int getSipPort() {
		return sipPort;
	}

	public void setSipPort(int sipPort) {
		this.sipPort = sipPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Only for 1 Line - kept for compability
	 * @return
	 */
	public int getClientStatus() {
		return lines.get(0).getClientStatus();
	}
	
	/**
	 * Covers init not having run and an empty line list.
	 */
	public boolean isCallRunning(){
		if(lines == null || lines.size() == 0)
			 return false;
		
		return getClientStatus() != ST_IDLE;		
	}

	public int getReferences() {
		return references;
	}

	public void setReferences(int references) {
		this.references = references;		
	}
	
	/**
	 * A negative count is reset to zero before the new holder is counted.
	 */
	public void incrementReferenceCount(){
		if(references < 0)
			references = 0;
		this.references++;
		SipLogger.debug(">References : "+references);
	}
	
	/**
	 * Drops one reference and shuts down at zero. The count never stays negative; example: 1 goes
	 * to 0 and shuts down, and 0 goes to -1, is reset to 0 and shuts down again.
	 */
	public int decrementReferenceCount(){
		this.references--;
		SipLogger.debug("<References : "+references);
		
		if(references < 0){
			SipLogger.debug("<References : "+references+", *** warning: referenceCount below zero!");
			references = 0;
		}
		if(references == 0)
			shutdown();
		
		return references;
	}
	
	/**
	 * Logs on every call, including the checks in every send method.
	 */
	public boolean isInitialized(){
		SipLogger.debug("isInitialized: "+initialized);
		return initialized;
	}
	
	public boolean hasMixerSupport()
	{
		return AudioControl.hasPortMixer();
	}

	/**
	 * No-op in this class.
	 */
	public void showMixer() {
		
	}
	
	public void showDTMFPanel() {
		
	}
	
	/**
	 * The address manager reports -1 when it found no free SIP or RTP port.
	 */
	public boolean hasNoFreePort(){
		if(addressManager.getLocalSipPort() == -1 || addressManager.getLocalRtpPort() == -1)
			return true;
		
		return false;		
	}

	/**
	 * Replaces the shared static properties; each later audio start on any handler's line uses the
	 * new value.
	 */
	public void audioPropertiesChanged(final AudioProperties audioproperties) {
		SipLogger.debug("audioPropertiesChanged()");
		audioProperties = audioproperties;
		SipLogger.debug("audioProperties : "+audioProperties);
	}
	
	public static AudioProperties getAudioProperties() {
		return audioProperties;
	}
	
	public static void setAudioProperties(AudioProperties defaultAudioProperties) {
		audioProperties = defaultAudioProperties;
	}

	/**
	 * A single call line
	 */
	public class Line implements SessionListener{
		/**
		 * A Line is one call slot: it keeps the INVITE transaction of its call, the 200 and 603
		 * prepared for an incoming call, the RTP session and the capture and playback threads
		 * grouped in lineThreads. Being an inner class, it shares the handler's address manager,
		 * UPnP state, rtpmap and listener. RTP session events reach it as a SessionListener and
		 * end the call.
		 */
		protected SipHandler sipHandler = null;
	
		/** Client Transaction for Invite */
		protected ClientTransaction inviteClientTransaction = null;
	
		/** Server Transaction for Invite */
		protected ServerTransaction inviteServerTransaction = null;
		
		protected int clientStatus = ST_IDLE;
	
		/**
		 * Prepared by processInvite for an incoming call and sent later by sendInviteOK,
		 * sendRejectCall or sendCancel.
		 */
		protected Response okResponse = null;
		protected Response rejectResponse = null;
	
		protected int lineNum = 0;
	
		/**
		 * rtpSession, capture and play exist only while media runs; shutdownAudio stops and clears
		 * them.
		 */
		protected RTPSession rtpSession = null;
		protected Capture capture = null;
		protected Play play = null;
		
		/**
		 * Capture and playback objects supplied through setCaptureObject and setPlayerObject; the
		 * next audio start uses them instead of creating new ones.
		 */
		protected Capture captureObject = null;
		protected Play playerObject = null;
		/**
		 * Lock for creating the RTP session and for the NAT check. A string literal is interned,
		 * so every Line in every handler locks the same object.
		 */
		protected String audioSemaphore = "sem";
	
		protected int rtpPort = 5050;
		/**
		 * External RTP port from the NAT check or a UPnP mapping; 0 means none, and getAudioPort
		 * then offers rtpPort.
		 */
		protected int rtpNatPort = 0;
		/**
		 * True while this line holds a UPnP port mapping, so it is created and removed at most
		 * once per call.
		 */
		protected boolean upnpPortMapping = false;
	
		/**
		 * Set by createAudioForSessionProgress; createAudio(Request) then only unmutes the running
		 * capture and playback.
		 */
		protected boolean sessionProgressActive = false;
		
		protected ThreadGroup lineThreads = null;
		
		/**
		 * Set when an INVITE on this line was retried with 401 credentials; processResponse ends
		 * the call on a further 401.
		 */
		protected boolean authRetry = false;
		
		/**
		 * ToneEventTimer for Send DTMF Event
		 */
		private ToneEventTimer toneEventTimer = null;
		
		protected boolean useVideo = false;
		
		/**
		 * Whether the last offer answered through getResponseSDP had video.
		 */
		private boolean incomingVideoCall = false;

	    /**
	     * Payload type used for DTMF events; getResponseSDP takes it from the handler's
	     * getTelephoneEvent for each offer.
	     */
	    private int _telephoneEvent = 100;
	    
		public Line(SipHandler sipHandler, int lineNum) {
			SipLogger.debug("Creating Line : "+lineNum);			
			this.sipHandler = sipHandler;
			this.lineNum = lineNum;
			
			// The thread group collects this line's capture and playback threads.
			lineThreads = new ThreadGroup("Line-"+lineNum);
						
			this.rtpPort = addressManager.getLocalRtpPort()+(lineNum*4);
			SipLogger.debug("Line "+ lineNum + " using rtpPort : "+rtpPort);
		}
		
        public void resetTelephoneEvent() {
              _telephoneEvent = getDefaultTelephoneEvent();
        }
		/**
		 * Sends a DTMF tone through the ToneEventTimer
		 * @param eventCode
		 */
		public synchronized void sendDTMFTone(final int eventCode) {
		    if(rtpSession == null){
		    	return;
			}

		    if(toneEventTimer == null || !toneEventTimer.addEvent(eventCode)){
		    	toneEventTimer = new ToneEventTimer(rtpSession, eventCode, 500);
		    	new Thread(toneEventTimer).start();		    	
		    }		    
		}
		
		public int getTelephoneEvent(){
			return _telephoneEvent;
		}
		
		/**
		 * Queries the external RTP port only while no RTP session runs, so a call in progress
		 * keeps its port.
		 */
		public void natCheck(String host,int port){
			if(host == null)
				return;
					
	
			if(rtpSession == null){
				synchronized (audioSemaphore) {
					rtpNatPort = addressManager.natCheck(rtpPort);
				}
			}
		}
		
	
		/**
		 * True when any media description has media type video, ignoring case; parse errors give
		 * false.
		 */
		protected boolean isVideo(final SessionDescription sdp){
			try{
				Vector mdv = sdp.getMediaDescriptions(false);
				if(mdv == null || mdv.size() == 0){
					return false;
				}
				
				for (int codecCounter = 0; codecCounter < mdv.size(); codecCounter++) {
					MediaDescription md = (MediaDescription) mdv.get(codecCounter);
					if(md.getMedia() != null && md.getMedia().getMediaType() != null && md.getMedia().getMediaType().equalsIgnoreCase("video")){
						SipLogger.debug("Found Video in request!");
						return true;	
					}					
				}
				
			}catch(Exception e){
				SipLogger.error("isVideo", e);				
			}
			
			return false;
		}
		
		/**
		 * Builds the SDP offer for an outgoing INVITE. A UPnP mapping is created first so the port
		 * offered reflects it, and the origin and connection use the external address when known,
		 * else the local one. The audio line lists every codec from getCodecs with its rtpmap plus
		 * codec-specific fmtp and ptime attributes; a video line with payloads 99 and 111 follows
		 * when video is asked for and enabled. Errors give null.
		 */
		protected SessionDescription getSDP(boolean useVideo) {
			final SdpFactory sdpFactory = SdpFactory.getInstance();
			try {
			    createPortMapping();
			    // Use NAT if available
			    int audioPort = getAudioPort();			    
			    
				final String hostAddress = addressManager.getHostAddress();
                SipLogger.d("SipHandler.getSDP() - host: %s, externalHost: %s", addressManager.getHostAddress(), addressManager.getExternalHostAddress());
                final String externalHostAddress = addressManager.getExternalHostAddress() != null ? addressManager.getExternalHostAddress() : hostAddress;
				
				String user = "Telnevex";
				final SessionDescription sessionDescription = sdpFactory.createSessionDescription();
				sessionDescription.setOrigin(sdpFactory.createOrigin(user, System.currentTimeMillis(), System.currentTimeMillis(), "IN", "IP4", externalHostAddress));
				sessionDescription.setSessionName(sdpFactory.createSessionName("SipApplet"));

				// Generate Audio MediaDescription
				final Vector <MediaDescription>vec = new Vector<MediaDescription>();
								
				final MediaDescription mediaDescription = sdpFactory.createMediaDescription("audio", audioPort, 1, "RTP/AVP", getCodecs());
				vec.add(mediaDescription);
				
				sessionDescription.setMediaDescriptions(vec);
				mediaDescription.setConnection(sdpFactory.createConnection(externalHostAddress));				

				// Example: codecs 0, 8, 100 give rtpmap 0 PCMU/8000 with ptime 20, rtpmap 8
				// PCMA/8000 with ptime 20, then rtpmap 100 telephone-event/8000.
				for (int i = 0; i < getCodecs().length; i++) {
					final AttributeField af = new AttributeField();
					af.setName("rtpmap");					
					af.setValue(rtpmap.get(""+getCodecs()[i]));										
					mediaDescription.addAttribute(af);
                    
					if(getCodecs()[i] == 97){
					    final AttributeField af2 = new AttributeField();
						af2.setName("fmtp");						
						af2.setValue("97 mode=4;mode=any");						
						mediaDescription.addAttribute(af2);
					}
					
					if(getCodecs()[i] == 98){
					    final AttributeField af2 = new AttributeField();
						af2.setName("fmtp");						
						af2.setValue("98 mode=20");						
						mediaDescription.addAttribute(af2);
					}
					
					if(getCodecs()[i] == 18){
					    final AttributeField af2 = new AttributeField();
						af2.setName("fmtp");						
						af2.setValue("18 annexb=yes");						
						mediaDescription.addAttribute(af2);
					}
					
					if(getCodecs()[i] == 0 || getCodecs()[i] == 8){
						final AttributeField af2 = new AttributeField();
						af2.setName("ptime");						
						af2.setValue("20");						
						mediaDescription.addAttribute(af2);
					}
				}
				
                // Video shares the audio port and is added only when both the call and the handler
                // allow it.
                if(useVideo && hasVideo > 0){
                    final MediaDescription videoDesc = sdpFactory.createMediaDescription("video", audioPort, 1, "RTP/AVP",  new int[]{99,111});
                    vec.add(videoDesc);
                    
                    {
                        final AttributeField af2 = new AttributeField();
                        af2.setName("rtpmap");                      
                        af2.setValue(rtpmap.get("99"));                     
                        videoDesc.addAttribute(af2);
                    }
                    
                    if(maxReceiveRes != null){
                        final AttributeField af2 = new AttributeField();
                        af2.setName("maxrres");                        
                        af2.setValue(maxReceiveRes);                 
                        videoDesc.addAttribute(af2);
                    }
                    
                    {
                        final AttributeField af2 = new AttributeField();
                        af2.setName("rtpmap");                        
                        af2.setValue(rtpmap.get("111"));                     
                        videoDesc.addAttribute(af2);
                    }
                }
				
				{
					final AttributeField af2 = new AttributeField();
					af2.setName("silenceSupp");						
					af2.setValue("off - - - -");		
					final AttributeField af = new AttributeField();
					af.setName("ptime");
					af.setValue("20");
					final AttributeField af22 = new AttributeField();
					af22.setName("sendrecv");

					final AttributeField af24 = new AttributeField();
					af24.setName("direction");
					af24.setValue("active");
				}

				return sessionDescription;
			} catch (Exception e) {
				SipLogger.error("getSDP", e);
			}	
			
			return null;
		}

        /**
         * The NAT port wins when known; example: rtpPort 40004 with rtpNatPort 51000 offers 51000.
         */
        protected int getAudioPort() {
            int audioPort = rtpPort;
            if(rtpNatPort!=0) {
	            audioPort = rtpNatPort;
            }
            return audioPort;
        }
		
		/**
		 * Builds the SDP answer to an incoming offer: video only when asked for and offered, audio
		 * with the codecs shared with getCodecs in the handler's order, and a telephone-event
		 * number from getTelephoneEvent. Returns null when the offer has no codec in common or
		 * cannot be parsed, and processInvite then falls back to getSDP.
		 */
		protected SessionDescription getResponseSDP(Request request, boolean useVideo) {
		    SipLogger.debug("SipHandler.Line.getResponseSDP( )");							
			
			try {
			    createPortMapping();
			    int audioPort = getAudioPort();			    

			    final String hostAddress = addressManager.getHostAddress();
                final String externalHostAddress = addressManager.getExternalHostAddress() != null ? addressManager.getExternalHostAddress() : hostAddress;
				
			    SdpFactory sdpFactory = SdpFactory.getInstance();

				String requestContent = new String(request.getRawContent());
				SessionDescription sd = sdpFactory.createSessionDescription(requestContent);
				
                // Recorded even when video is not asked for, so isIncomingVideoCall reports what
                // the caller offered.
                incomingVideoCall = this.isVideo(sd);
                if (useVideo && !incomingVideoCall) {
                    useVideo = false;
                }
				
				final int[] rcodecs = getResponseCodecs(sd);
				
				// With the default of 100 the non-standard branch below is never taken.
				this._telephoneEvent = SipHandler.this.getTelephoneEvent(sd);
                SipLogger.d("Line.getResponseSDP() - telephone-event : %d", _telephoneEvent);

				if (rcodecs != null && rcodecs.length > 0) {
					String user = "Telnevex";

					SessionDescription sessionDescription = sdpFactory.createSessionDescription();
					sessionDescription.setOrigin(sdpFactory.createOrigin(user, System.currentTimeMillis(), System.currentTimeMillis(), "IN", "IP4", externalHostAddress));
					sessionDescription.setSessionName(sdpFactory.createSessionName("SipApplet"));

					// Generate Audio MediaDescription
					final Vector <MediaDescription>vec = new Vector<MediaDescription>();

					final MediaDescription mediaDescription = sdpFactory.createMediaDescription("audio", audioPort, 1, "RTP/AVP", rcodecs);
					vec.add(mediaDescription);					
					
					sessionDescription.setMediaDescriptions(vec);
					
					mediaDescription.setConnection(sdpFactory.createConnection(externalHostAddress));
										

					for (int i = 0; i < rcodecs.length; i++) {
						// A codec equal to a non-default telephone-event number gets its own
						// attributes. Example: _telephoneEvent 101 with 101 among the codecs gives
						// rtpmap 101 telephone-event/8000, fmtp 101 0-15 and sendrecv.
						boolean doNonStandardTelephoneEvent = _telephoneEvent != 100 && rcodecs[i] == _telephoneEvent; 
                        SipLogger.d("Line.getResponseSDP() - rcodec : %d, nonStandardTelephoneEvent: %b", rcodecs[i], doNonStandardTelephoneEvent);
                        if(doNonStandardTelephoneEvent) {
                            SipLogger.d("SipHandler.getResponseSDP() - add non-standard telephone event: %d", _telephoneEvent);
                            AttributeField af = new AttributeField();
                            af.setName("rtpmap");
                            af.setValue("" + _telephoneEvent + " telephone-event/8000");
                            mediaDescription.addAttribute(af);
                            
                            AttributeField af2 = new AttributeField();
                            af2.setName("fmtp");                       
                            String val = _telephoneEvent + " 0-15";                     
                            af2.setValue(val);                      
                            mediaDescription.addAttribute(af2);
                            
                            AttributeField af3 = new AttributeField();
                            af3.setName("sendrecv");
                            mediaDescription.addAttribute(af3);
                            
                        } else {
						
    						AttributeField af = new AttributeField();
    						af.setName("rtpmap");
    						af.setValue(rtpmap.get("" + rcodecs[i]));							
    						mediaDescription.addAttribute(af);
                        }
    
						/* Needed for speex */
						if (rcodecs[i] == 97) {
							AttributeField af2 = new AttributeField();
							af2.setName("fmtp");
							af2.setValue("97 mode=4;mode=any");
							mediaDescription.addAttribute(af2);
						}
                    
						/* Needed for iLBC */
						if (rcodecs[i] == 98) {
							final AttributeField af2 = new AttributeField();
							af2.setName("fmtp");
							af2.setValue("98 mode=20");
							mediaDescription.addAttribute(af2);
						}
                        
                        /* Needed for G729 */
                        if (rcodecs[i] == 18) {
                            final AttributeField af2 = new AttributeField();
                            af2.setName("fmtp");
                            af2.setValue("18 annexb=yes");
                            mediaDescription.addAttribute(af2);
                        }
					}
					
                    if(useVideo && hasVideo > 0){
                        final MediaDescription videoDesc = sdpFactory.createMediaDescription("video", audioPort, 1, "RTP/AVP",  new int[]{99,111});
                        vec.add(videoDesc);
                        
                        {
                            AttributeField af2 = new AttributeField();
                            af2.setName("rtpmap");                       
                            af2.setValue(rtpmap.get("99"));                  
                            videoDesc.addAttribute(af2);
                        }
                        
                        if(maxReceiveRes != null){
                            final AttributeField af2 = new AttributeField();
                            af2.setName("maxrres");                        
                            af2.setValue(maxReceiveRes);                
                            videoDesc.addAttribute(af2);
                        }
                        
                        {
                            final AttributeField af2 = new AttributeField();
                            af2.setName("rtpmap");                         
                            af2.setValue(rtpmap.get("111"));                 
                            videoDesc.addAttribute(af2);
                        }
                    }
					
					{
						final AttributeField af2 = new AttributeField();
						af2.setName("silenceSupp");						
						af2.setValue("off - - - -");			
						final AttributeField af = new AttributeField();
						af.setName("ptime");
						af.setValue("20");
						final AttributeField af22 = new AttributeField();
						af22.setName("sendrecv");

						final AttributeField af24 = new AttributeField();
						af24.setName("direction");
						af24.setValue("active");
					}

					return sessionDescription;
					
				}
				SipLogger.debug("No matching Codecs found");
			} catch (Exception e) {
				SipLogger.error("getResponseSDP", e);
			}
			
			return null;
		}
				
		/**
		 * Maps rtpPort on the gateway to the same local port, once per line, while a UPnP device
		 * is in use; on success the port offered in SDP becomes rtpPort itself.
		 */
		protected void createPortMapping() {
		    if(useUPNP && upnpDevice != null) {
		        if(upnpPortMapping)
		            return;		        
		        SipLogger.debug("Create PortMapping for Port : "+rtpPort);
		        upnpPortMapping = UPNPCommands.addPortMapping(upnpDevice, rtpPort, rtpPort, addressManager.getHostAddress(), null, "UDP");
		        if(upnpPortMapping){
		        	rtpNatPort = rtpPort;
		        }
		    }
		}
		
		/**
		 * Removes this line's mapping if it made one and clears the NAT port, so the next call
		 * maps again.
		 */
		protected void deletePortMapping() {
		    if(useUPNP && upnpDevice != null) {
		        if(!upnpPortMapping)
		            return;

		        SipLogger.debug("Delete PortMapping for Port : "+rtpPort);
		        UPNPCommands.deletePortMapping(upnpDevice, rtpPort, "UDP");
		        rtpNatPort = 0;
		        upnpPortMapping = false;
		    }
		}
		
		/**
		 * Create Audio for Session Progress, starting capture and play silenced
		 * @param request
		 */
		protected void createAudioForSessionProgress(Request request) {
			// Starts RTP with capture and playback muted, from the SDP of a request, so the media
			// path exists before the call is answered; createAudio(Request) later unmutes it. The
			// remote address and port only feed the log; the RTP session takes the whole SDP
			// through setSdp.
			SipLogger.debug("Create Audio for SessionProgress");			
			final SdpFactory sdpFactory = SdpFactory.getInstance();
			try {				
				final byte [] content = request.getRawContent();
				
				// Parse a session description.
				SessionDescription sessionDescription = sdpFactory.createSessionDescription(new String(content));

				synchronized (audioSemaphore) {
					// Start a new session.
					rtpSession = new RTPSession(addressManager.getHostAddress(), rtpPort);				
					rtpSession.addSessionListener(this);
					rtpSession.setSdp(sessionDescription);
				}
				
				// Retrieve the first audio media description in this session.
				final Iterator <?>i = sessionDescription.getMediaDescriptions(false).iterator();
				final MediaDescription audioDescription = (MediaDescription) i.next();

				// Retrieve the IP address and port of this media/recipient.
				String remoteIP;

				// The media-level connection takes precedence over the session-level one.
				if (audioDescription.getConnection() != null)
					remoteIP = audioDescription.getConnection().getAddress();
				else
					remoteIP = sessionDescription.getConnection().getAddress();

				final int remoteRtpPort = audioDescription.getMedia().getMediaPort();

				// If the SDP address equals a Via host that has a received parameter, that
				// received address is the one logged.
				final ListIterator <?>viaIter = request.getHeaders("Via");
				if (viaIter != null) {
					while (viaIter.hasNext()) {
						final ViaHeader viaHeader = (ViaHeader) viaIter.next();
						if (remoteIP.equals(viaHeader.getHost()) && viaHeader.getReceived() != null) {

							SipLogger.debug("Found Via : " + viaHeader.toString());
							remoteIP = viaHeader.getReceived();							
							break;
						}
					}
				}

				SipLogger.debug("RTP Receiver Address : " + remoteIP + ":" + remoteRtpPort);
				
				// get only first format=Codec as we don't support multiple codecs
				String mediaCodec = (String) audioDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+mediaCodec);
				
				// The first payload of the first media description is used; example: m=audio 4000
				// RTP/AVP 8 0 101 gives payload 8.
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				
				SipLogger.debug("AudioProperties : "+audioProperties);				
				
				AudioControl ac = new AudioControl();
				//hack send also silence
				ac.setMinLevel(0.5f);
				
				capture = new CaptureAudioV2(rtpSession);			
				capture.setSilence(true);
				capture.setAudioProperties(audioProperties);
				Thread captureThread = new Thread(lineThreads, capture);
				captureThread.start();
				
				
				play = new PlayAudioV2(rtpSession);
				play.setSilence(true);
				play.setAudioProperties(audioProperties);
				Thread playThread = new Thread(lineThreads, play);
				playThread.start();
				
				// The session starts after the capture and playback threads are running.
				rtpSession.startSession();
				
				sessionProgressActive = true;
				
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}
		
		/**
		 * Start Audio - send and receive data
		 */
		protected void createAudio(Request request) {
			// Starts two-way audio from the SDP of a request, on the answering side the caller's
			// offer. If early-media audio runs, it is only unmuted; otherwise a new RTP session on
			// rtpPort gets the SDP and payload type and capture and playback start. A supplied
			// captureObject is used once and cleared; a supplied playerObject is used but kept
			// until shutdownAudio(true).
			SipLogger.debug("Create Audio");			
			
			if(sessionProgressActive){
				SipLogger.debug("Session already active, switching Audio ON!");
				if(capture != null)
					capture.setSilence(false);
				
				if(play != null)
					play.setSilence(false);
				return;			
			}
			
			final SdpFactory sdpFactory = SdpFactory.getInstance();
			try {
				final byte [] content = request.getRawContent();
				
				// Parse a session description.
				SessionDescription sessionDescription = sdpFactory.createSessionDescription(new String(content));

				synchronized (audioSemaphore) {
					// Start a new session.
					rtpSession = new RTPSession(addressManager.getHostAddress(), rtpPort);				
					rtpSession.addSessionListener(this);
					rtpSession.setSdp(sessionDescription);
				}
				
				// Retrieve the first audio media description in this session.
				final Iterator <?>i = sessionDescription.getMediaDescriptions(false).iterator();
				final MediaDescription audioDescription = (MediaDescription) i.next();

				// Retrieve the IP address and port of this media/recipient.
				String remoteIP;

				if (audioDescription.getConnection() != null)
					remoteIP = audioDescription.getConnection().getAddress();
				else
					remoteIP = sessionDescription.getConnection().getAddress();

				final int remoteRtpPort = audioDescription.getMedia().getMediaPort();

				final ListIterator <?>viaIter = request.getHeaders(ViaHeader.NAME);

				if (viaIter != null) {
					while (viaIter.hasNext()) {
						final ViaHeader viaHeader = (ViaHeader) viaIter.next();
						if (remoteIP.equals(viaHeader.getHost()) && viaHeader.getReceived() != null) {
							SipLogger.debug("Found Via : " + viaHeader.toString());
							remoteIP = viaHeader.getReceived();							
							break;
						}
					}
				}

				SipLogger.debug("RTP Receiver Address : " + remoteIP + ":" + remoteRtpPort);
				
				// get only first format=Codec as we don't support multiple codecs
				String mediaCodec = (String) audioDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+mediaCodec);
				
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				
				SipLogger.debug("AudioProperties : "+audioProperties);			
				
				AudioControl ac = new AudioControl();
				//hack send also silence
				ac.setMinLevel(0.5f);
				
				if(captureObject != null){
					capture = captureObject;
					captureObject = null;
					capture.setRtpSession(rtpSession);
				}else{							
					capture = new CaptureAudioV2(rtpSession);
				}
				
				capture.setAudioProperties(audioProperties);
				new Thread(lineThreads, capture).start();
				
				if(playerObject != null){
					play = playerObject;
					play.setRtpSession(rtpSession);
				}else{
					play = new PlayAudioV2(rtpSession);
				}				
				
				play.setAudioProperties(audioProperties);
				new Thread(lineThreads, play).start();
				rtpSession.startSession();
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}
		
		/**
		 * Start Audio - send and receive data (TestVersion)
		 */
		protected void createAudio(Request request, InputStream inputStream, InputStream outputStream) {
			// Test variant: the capture reads from and writes to the given streams and the player
			// is linked to that capture; there is no early-media shortcut.
			SipLogger.debug("Create Audio");
			
			final SdpFactory sdpFactory = SdpFactory.getInstance();
			try {
				final byte [] content = request.getRawContent();
				
				// Parse a session description.
				SessionDescription sessionDescription = sdpFactory.createSessionDescription(new String(content));

				synchronized (audioSemaphore) {
					// Start a new session.
					rtpSession = new RTPSession(addressManager.getHostAddress(), rtpPort);				
					rtpSession.addSessionListener(this);
					rtpSession.setSdp(sessionDescription);
				}
				
				// Retrieve the first audio media description in this session.
				final Iterator <?>i = sessionDescription.getMediaDescriptions(false).iterator();
				final MediaDescription audioDescription = (MediaDescription) i.next();

				// Retrieve the IP address and port of this media/recipient.
				String remoteIP;

				if (audioDescription.getConnection() != null)
					remoteIP = audioDescription.getConnection().getAddress();
				else
					remoteIP = sessionDescription.getConnection().getAddress();

				final int remoteRtpPort = audioDescription.getMedia().getMediaPort();

				final ListIterator <?>viaIter = request.getHeaders(ViaHeader.NAME);

				if (viaIter != null) {
					while (viaIter.hasNext()) {
						final ViaHeader viaHeader = (ViaHeader) viaIter.next();
						if (remoteIP.equals(viaHeader.getHost())
								&& viaHeader.getReceived() != null) {
							SipLogger.debug("Found Via : " + viaHeader.toString());
							remoteIP = viaHeader.getReceived();							
							break;
						}
					}
				}

				SipLogger.debug("RTP Receiver Address : " + remoteIP + ":" + remoteRtpPort);
				
				// get only first format=Codec as we don't support multiple codecs
				String mediaCodec = (String) audioDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+mediaCodec);
				
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				
				capture = new CaptureTestCall(rtpSession, inputStream, outputStream);
				new Thread(lineThreads, capture).start();
				
				play = new PlayTestCall(rtpSession);
				((PlayTestCall)play).setCaptureTestCall((CaptureTestCall) capture);
				new Thread(lineThreads, play).start();
				
				rtpSession.startSession();
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}

		}
		
		/**
		 * Creates a Player to play music before receiving the Response
		 */
		protected void createPreInviteAudio(){
			// Only logs in this class.
			SipLogger.debug("Create Player before Invite!");			
		}
		
		/**
		 * Creates Audio for Early Media / BeforeMedia
		 */
		protected void createEarlyMediaAudio(Response response) {
			// Starts early media from the SDP of a 180 or 183: a capture that sends silence and a
			// real player for the remote audio. Without a body it does nothing; a running session
			// is stopped first while keeping the UPnP mapping, so the new session keeps the same
			// external port.
			SipLogger.debug("Create createEarlyMediaAudio");			
			final SdpFactory sdpFactory = SdpFactory.getInstance();
			try {
				final byte [] content = response.getRawContent();
                if(content == null){
                	SipLogger.debug("No SDP Information!");
                	return;			    	
                }
				
				if(rtpSession != null){
					SipLogger.debug("Restarting RTP Session with new parameters!");
					shutdownAudio(false);					
				}				
				
				// Parse a session description.
				SessionDescription sessionDescription = sdpFactory.createSessionDescription(new String(content));			
				
				// Retrieve the first audio media description in this session.
				final Iterator <?>i = sessionDescription.getMediaDescriptions(false).iterator();
				final MediaDescription audioDescription = (MediaDescription) i.next();

				// Retrieve the IP address and port of this media/recipient.
				String remoteIP;

				if (audioDescription.getConnection() != null)
					remoteIP = audioDescription.getConnection().getAddress();
				else
					remoteIP = sessionDescription.getConnection().getAddress();

				final int remoteRtpPort = audioDescription.getMedia().getMediaPort();

				final ListIterator <?>viaIter = response.getHeaders(ViaHeader.NAME);

				if (viaIter != null) {
					while (viaIter.hasNext()) {
						final ViaHeader viaHeader = (ViaHeader) viaIter.next();
						if (remoteIP.equals(viaHeader.getHost()) && viaHeader.getReceived() != null) {
							SipLogger.debug("Found Via : " + viaHeader.toString());
							remoteIP = viaHeader.getReceived();							
							break;
						}
					}
				}

				SipLogger.debug("RTP Receiver Address : " + remoteIP + ":" + remoteRtpPort);
				
				// get only first format=Codec as we don't support multiple codecs
				String mediaCodec = (String) audioDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+mediaCodec);
				
				// Start a new session.
				synchronized (audioSemaphore) {
					rtpSession = new RTPSession(addressManager.getHostAddress(), rtpPort);
					rtpSession.addSessionListener(this);
				}
				
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				rtpSession.setSdp(sessionDescription);
				// Here the session starts before the threads, unlike in createAudio(Request).
				rtpSession.startSession();
				
				SipLogger.debug("AudioProperties : "+audioProperties);			
				
				AudioControl ac = new AudioControl();
				//hack send also silence
				ac.setMinLevel(0.5f);
				
				capture = new CaptureSilence(rtpSession);				
				capture.setAudioProperties(audioProperties);
				new Thread(lineThreads, capture).start();
				
				if(playerObject != null){
					play = playerObject;					
					play.setRtpSession(rtpSession);
				}else{
					play = new PlayAudioV2(rtpSession);
				}				
				
				play.setAudioProperties(audioProperties);
				new Thread(lineThreads, play).start();								
				
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}

		/**
		 * Start Audio - send and receive data
		 */
		protected void createAudio(Response response) {
			// Starts two-way audio for an answered outgoing call from the 200's SDP, replacing any
			// early-media session while keeping the UPnP mapping. Supplied capture and player
			// objects are both used once and cleared. With useVideo set, video starts as group
			// video when invite stored the GroupCall entry on the client transaction, otherwise as
			// plain video.
			SipLogger.debug("Create Audio");
			
			final SdpFactory sdpFactory = SdpFactory.getInstance();
			try {
				final byte [] content = response.getRawContent();
                if(content == null){
                	SipLogger.debug("No SDP Information!");
                	return;			    	
                }
				
				if(rtpSession != null){
					SipLogger.debug("Restarting RTP Session with new parameters!");
					shutdownAudio(false);					
				}
				
					
				// Parse a session description.
				SessionDescription sessionDescription = sdpFactory.createSessionDescription(new String(content));			
				
				// Retrieve the first audio media description in this session.
				final Iterator <?>i = sessionDescription.getMediaDescriptions(false).iterator();
				final MediaDescription audioDescription = (MediaDescription) i.next();

				// Retrieve the IP address and port of this media/recipient.
				String remoteIP;

				if (audioDescription.getConnection() != null)
					remoteIP = audioDescription.getConnection().getAddress();
				else
					remoteIP = sessionDescription.getConnection().getAddress();

				final int remoteRtpPort = audioDescription.getMedia().getMediaPort();

				final ListIterator <?>viaIter = response.getHeaders(ViaHeader.NAME);

				if (viaIter != null) {
					while (viaIter.hasNext()) {
						final ViaHeader viaHeader = (ViaHeader) viaIter.next();
						if (remoteIP.equals(viaHeader.getHost()) && viaHeader.getReceived() != null) {
							SipLogger.debug("Found Via : " + viaHeader.toString());
							remoteIP = viaHeader.getReceived();							
							break;
						}
					}
				}

				SipLogger.debug("RTP Receiver Address : " + remoteIP + ":" + remoteRtpPort);
				
				// get only first format=Codec as we don't support multiple codecs
				String mediaCodec = (String) audioDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+mediaCodec);
				
				// Start a new session.
				synchronized (audioSemaphore) {
					rtpSession = new RTPSession(addressManager.getHostAddress(), rtpPort);
					rtpSession.addSessionListener(this);
				}
				
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				rtpSession.setSdp(sessionDescription);
				rtpSession.startSession();
				
				SipLogger.debug("AudioProperties : "+audioProperties);			
				
				AudioControl ac = new AudioControl();
				//hack send also silence
				ac.setMinLevel(0.5f);
				
				if(captureObject != null){
					capture = captureObject;
					captureObject = null;
					capture.setRtpSession(rtpSession);
				}else{							
					capture = new CaptureAudioV2(rtpSession);
				}
				
				capture.setAudioProperties(audioProperties);
				new Thread(lineThreads, capture).start();
				
				if(playerObject != null){
					play = playerObject;
					playerObject = null;
					play.setRtpSession(rtpSession);
				}else{
					play = new PlayAudioV2(rtpSession);
				}				
				
				play.setAudioProperties(audioProperties);
				new Thread(lineThreads, play).start();								
				
				if(this.useVideo){
					HashMap<?,?> hash = (HashMap<?,?>)this.inviteClientTransaction.getApplicationData();
					if(hash!=null && hash.get("GroupCall")!=null) {
						rtpSession.startGroupVideo();
					} else {
						rtpSession.startVideo();
					}
				}
				
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}

		/**
		 * shutdownAudio removing the port mapping
		 *
		 */
		public void shutdownAudio() {
		    // Stops media and removes the port mapping, as used when a call ends.
		    shutdownAudio(true);
		}
		
		/**
		 * Stops capture, playback and the RTP session in that order and forgets them. With
		 * resetPortmapping the supplied objects are dropped and the UPnP mapping removed; this
		 * sits in finally, so it happens even when stopping fails. false keeps the mapping for a
		 * restart of the session.
		 */
		public void shutdownAudio(boolean resetPortmapping) {
		    SipLogger.debug("Shutdown Audio!");		    		    		 
			sessionProgressActive = false;

			try {
				if (capture != null) {					
					capture.stopProcessing();
					capture = null;
				}
				if (play != null) {
					play.stopProcessing();
					play = null;
				}
				if (rtpSession != null) {
					rtpSession.stopSession();
					rtpSession = null;
				}
			} catch (Exception ex) {
				SipLogger.error("shutDownAudio", ex);
			} finally {
			    if(resetPortmapping) {
			        captureObject = null;
			        playerObject = null;
			        deletePortMapping();
			    }
			}
		}

		/**
		 * True when ct is this line's INVITE client transaction.
		 */
		public boolean isClientTransaction(ClientTransaction ct) {
			if (inviteClientTransaction == null)
				return false;
			else if (ct.equals(inviteClientTransaction))
				return true;
			return false;
		}

		public boolean isServerTransaction(ServerTransaction st) {
			if (inviteServerTransaction == null)
				return false;
			else if (st.equals(inviteServerTransaction))
				return true;
			return false;
		}

		public int getClientStatus() {
			return clientStatus;
		}

		/**
		 * Clears the transactions that do not fit the new state: ST_IDLE drops both and authRetry,
		 * so getDialog returns null afterwards; ST_CLIENT drops the server transaction and
		 * authRetry for a fresh outgoing call; ST_SERVER drops the client transaction.
		 */
		public void setClientStatus(int status) {
			this.clientStatus = status;
			if (status == ST_IDLE) {
				inviteServerTransaction = null;
				inviteClientTransaction = null;
				authRetry = false;
			}

			if (status == ST_CLIENT) {
				inviteServerTransaction = null;
				authRetry = false;
			}

			if (status == ST_SERVER)
				inviteClientTransaction = null;

		}

		public ClientTransaction getInviteClientTransaction() {
			return inviteClientTransaction;
		}

		public void setInviteClientTransaction(ClientTransaction inviteClientTransaction) {
			this.inviteClientTransaction = inviteClientTransaction;
		}

		public ServerTransaction getInviteServerTransaction() {
			return inviteServerTransaction;
		}

		public void setInviteServerTransaction(ServerTransaction inviteServerTransaction) {
			this.inviteServerTransaction = inviteServerTransaction;
		}

		public Response getOkResponse() {
			return okResponse;
		}

		public void setOkResponse(Response okResponse) {
			this.okResponse = okResponse;
		}
		
		/**
		 * The client transaction wins when both are set; an idle line has no dialog.
		 */
		public Dialog getDialog(){
			if(this.inviteClientTransaction != null)
				return this.inviteClientTransaction.getDialog();
			
			if(this.inviteServerTransaction != null)
				return this.inviteServerTransaction.getDialog();
			
			return null;			
		}

	/**
	 * Called by the RTP session when the media connection fails: the call is ended with BYE or
	 * CANCEL, audio stopped and the listener told hungUp with false.
	 */
	@Override
	public void connectionErrorEvent() {
		SipLogger.debug("SipHandler:connectionErrorEvent()");
		sendCancel(this);
		shutdownAudio();
		if (listener != null)
			listener.hungUp(sipHandler, this, false);
		
	}

	/**
	 * Same handling when the RTP session reports that the media connection ended.
	 */
	@Override
	public void connectionTerminatedEvent() {
		SipLogger.debug("SipHandler:connectionTerminatedEvent()");
		sendCancel(this);
		shutdownAudio();
		if (listener != null)
			listener.hungUp(sipHandler, this, false);
		
		}
	
	public int getLineNum(){
		return lineNum;
	}

	/**
	 * Reports UPnP details for a connected call through notifyStatusChange with type 1; nothing is
	 * sent without a listener or before the dialog is confirmed.
	 */
	public void connectionStatusInfo(final Properties p) {
		if (listener != null && this.isConnected()) {
			if (useUPNP && upnpDevice != null) {
				
				p.setProperty("USEUPNP", "TRUE");
				
				p.setProperty("UPNP_DEVICE", upnpDevice.getDeviceName());
				p.setProperty("UPNP_VENDOR", upnpDevice.getVendor());
				p.setProperty("UPNP_MODEL", upnpDevice.getModel());
				p.setProperty("UPNP_USN", upnpDevice.getUsn());
				p.setProperty("UPNP_SERVER", upnpDevice.getServer());
				p.setProperty("UPNP_TYPE", upnpDevice.getDeviceType());
				p.setProperty("UPNP_URL", upnpDevice.getLocationUrl());
				p.setProperty("UPNP_NUMDEVICES", ""+upnpClient.numDevices());
			}else{
				p.setProperty("USEUPNP", "FALSE");
				p.setProperty("UPNP_NUMDEVICES", ""+upnpClient.numDevices());
			}
			
			listener.notifyStatusChange(1, p);
		}		
	}
	
    /**
     * Connected means the dialog of either INVITE transaction is CONFIRMED.
     */
    public boolean isConnected(){
        if(inviteClientTransaction != null){
            if(inviteClientTransaction.getDialog().getState() == DialogState.CONFIRMED)
                return true;
        }

        if(inviteServerTransaction != null){
            if(inviteServerTransaction.getDialog().getState() == DialogState.CONFIRMED)
                return true;
        }
        
        return false;
    }
	
		public boolean isAuthRetry() {
			return authRetry;
		}
	
		public void setAuthRetry(boolean authRetry) {
			this.authRetry = authRetry;
		}
	
		public Response getRejectResponse() {
			return rejectResponse;
		}
	
		public void setRejectResponse(Response rejectResponse) {
			this.rejectResponse = rejectResponse;
		}
		
		public void setCapture(Capture capture){
			this.capture = capture;
		}
		
		public void setPlay(Play play){
			this.play = play;
		}
		
		/**
		 * Supplied objects stay until the next audio start uses them or shutdownAudio(true) drops
		 * them.
		 */
		public void setCaptureObject(Capture capture){
			this.captureObject = capture;
		}
		
		public void setPlayerObject(Play play){
			this.playerObject = play;
		}

		public boolean isSessionProgressActive() {
			return sessionProgressActive;
		}

		public void setSessionProgressActive(boolean sessionProgressActive) {
			this.sessionProgressActive = sessionProgressActive;
		}

		public Play getPlay() {
			return play;
		}

		public Capture getCapture() {
			return capture;
		}

        public boolean isUseVideo() {
            return useVideo;
        }

        public void setUseVideo(boolean useVideo) {
            this.useVideo = useVideo;
        }
        
        public void startVideo(){
        	if(this.rtpSession!=null)
        	this.rtpSession.startVideo();
        }

        public boolean isIncomingVideoCall() {
            return incomingVideoCall;
        }

		/**
		 * Default DTMF payload used by resetTelephoneEvent; subclasses may override.
		 */
		protected int getDefaultTelephoneEvent() {
			return 100;
		}
	}

	public int getPresenceStatus() {
		return presenceStatus;
	}
	
	/**
	 * A value set here is overwritten by createRegister when video is enabled or a push register
	 * is sent.
	 */
	public void setPresenceStatus(int presenceStatus) {
		this.presenceStatus = presenceStatus;
	}
	
	/**
	 * Notifies the listener only when the status changes; example: true twice in a row notifies
	 * once. The field changes even without a listener, but the stored properties are replaced only
	 * when one is set.
	 */
	public void setOnlineStatus(boolean onlineStatus){
		SipLogger.debug("setOnlineStatus : "+onlineStatus+", cur: "+this.onlineStatus+", listener: "+listener+", this: %s"+SipHandler.this);
		if(this.onlineStatus != (onlineStatus? 1 : 0)){
			this.onlineStatus = onlineStatus ? 1 : 0;
			
			if(listener != null){
				Properties p = new Properties();
				
				if(onlineStatus){
					p.setProperty("STATUS", "ONLINE");					
				}else{
					p.setProperty("STATUS", "OFFLINE");
				}
				
				onlineStatusProprties = p;
				
				listener.notifyStatusChange(0,p);
			}
		}
	}
	
	public boolean getOnlineStatus(){
		boolean ret = this.onlineStatus == 1 ? true : false;
		SipLogger.debug("getOnlineStatus: "+ret);
		return ret;
	}
	
	public Properties getOnlineStatusProprties(){
		return onlineStatusProprties;
	}

	public boolean isRefreshPresence() {
		return refreshPresence;
	}
	
	public void setRefreshPresence(boolean refreshPresence){
		this.refreshPresence = refreshPresence;
	}

	/**
	 * True when any line is idle.
	 */
	public boolean hasFreeLine() {
		Iterator <Line>iter = lines.iterator();
		while(iter.hasNext()){
			Line l = iter.next();
			
			if(l.getClientStatus() == ST_IDLE)
				return true;
		}
		
		return false;
	}

	public boolean isAcceptForeignAddresses() {
		return acceptForeignAddresses;
	}

	public void setAcceptForeignAddresses(boolean acceptForeignAddresses) {
		this.acceptForeignAddresses = acceptForeignAddresses;
	}

	/**
	 * Takes effect in the next SDP built and on the next register through X-Video and
	 * X-OnlineStatus.
	 */
	public void setHasVideo(int hasVideo) {
	    this.hasVideo = hasVideo;	    
	}

    /**
     * Null and an empty Call-ID both count as failure.
     */
    public synchronized boolean sendVerifyMessage(String sid, String to, String msgString) {
        String callId = sendVerifyMessageIdResp(sid, to, msgString);
        
        return !(callId==null || callId.equals(""));
    }
    
    /**
     * Sends a MESSAGE with X-Verify: 1 without checking init or online state. Returns the Call-ID,
     * or an empty string on error.
     */
    public synchronized String sendVerifyMessageIdResp(String sid, String to, String msgString) {
        try {
            final Request request = createMessage(to, msgString) ;
            
            request.addHeader(headerFactory.createHeader("X-SessionId", sid));
            request.addHeader(headerFactory.createHeader("X-Verify", "1"));
            
            final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
            contentTypeHeader.setParameter("charset", "UTF-8");
            byte content[] = msgString.getBytes("UTF-8");
            request.setContent(content, contentTypeHeader);
            
            final ClientTransaction ct = createClientTransaction(request);
                        
            ct.sendRequest();
            
            final String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
            SipLogger.debug("sendMessage callid:" + callid);
            return callid;                                    
        } catch (Exception e) {
            SipLogger.error("sendMessage", e);
            return "";            
        }
        
        
    }

    /**
     * Checks only init, not the online state, then reports whether a Call-ID came back.
     */
    public synchronized boolean sendReadReport(String sid, String to, String messagid) {
        if(!isInitialized())
            return false;
        
        String mid = sendReadReportIdResp(sid, to, messagid);

        if(mid==null || mid.equals(""))
            return false;

        return true;
    }
    
    /**
     * Sends a read receipt as a MESSAGE with Event C2READREPORT, X-Status 4 and X-Messageid, the
     * same headers processC2ReadReport reads from a NOTIFY. Returns null when not initialized and
     * an empty string on error.
     */
    public synchronized String sendReadReportIdResp(String sid, String to, String messagid) {
        if(!isInitialized())
            return null;

        try {
            final Request request = createMessage(to, "") ;
            
            request.addHeader(headerFactory.createHeader("X-SessionId", sid));
            request.addHeader(headerFactory.createHeader("Event", EVT_C2READREPORT));
            request.addHeader(headerFactory.createHeader("X-Status", "4"));
            request.addHeader(headerFactory.createHeader("X-Messageid", messagid));
            
            final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
            contentTypeHeader.setParameter("charset", "UTF-8");
            
            final ClientTransaction ct = createClientTransaction(request);
                        
            ct.sendRequest();
            
            final String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
            SipLogger.debug("sendMessage callid:" + callid);
            return callid;                                    
        } catch (Exception e) {
            SipLogger.error("sendMessage", e);
            return "";            
        }        
    }
    
    /**
     * Sends a typing notice as a MESSAGE with Event C2TYPINGEVENT and X-Userid, without checking
     * init. Returns the Call-ID, or an empty string on error.
     */
    public synchronized String sendTypingEvent(String sid, String to, String userid) {
        try {
            final Request request = createMessage(to, "") ;
            
            request.addHeader(headerFactory.createHeader("X-SessionId", sid));
            request.addHeader(headerFactory.createHeader("Event", EVT_C2TYPINGEVENT));
            request.addHeader(headerFactory.createHeader("X-Userid", userid));
            
            final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
            contentTypeHeader.setParameter("charset", "UTF-8");
            
            final ClientTransaction ct = createClientTransaction(request);
                        
            ct.sendRequest();
            
            final String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
            SipLogger.debug("sendTypingEvent callid:" + callid);
            return callid;                                    
        } catch (Exception e) {
            SipLogger.error("sendMessage", e);
            return "";            
        }        
    }
    
    /**
     * Sets a UTF-8 text/plain body; null content gives an empty body.
     */
    protected void addContent(Request r, String content) throws ParseException, UnsupportedEncodingException{
        final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
        contentTypeHeader.setParameter("charset", "UTF-8");
        byte contentBin[] = content != null ? content.getBytes("UTF-8") : new byte[0];
        r.setContent(contentBin, contentTypeHeader);        
    }
    
    /**
     * Sends a MESSAGE carrying an arbitrary Event value and the message as body. Returns null when
     * not ready, the Call-ID on success and an empty string on error.
     */
    public synchronized String sendEvent(String to, String sid, String eventid, String msgString) {
    	if(!isInitialized() || !getOnlineStatus())
			return null;
		
		SipLogger.debug(String.format("sendEvent - to: %s, event: %s, message: %s", to, eventid, msgString));
		try {
			final Request request = createMessage(to, msgString) ;
            request.setHeader(headerFactory.createHeader("X-SessionId", sid));
            request.setHeader(headerFactory.createHeader("Event", eventid));            
            addContent(request, msgString);

			final ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			
			return ((CallID) request.getHeader(CallID.NAME)).getCallId();									
		} catch (Exception e) {    		
			e.printStackTrace();    			
		}
		
		return "";		
    }

    /**
     * Like the push-typed sendMessage but without the init and online check, and it returns an
     * empty string rather than null on error.
     */
    public synchronized String sendMessageIdResp(int pushType, String sid, String to, String msgString) {
        try {
            final Request request = createMessage(to, msgString) ;
            request.setHeader(headerFactory.createHeader("X-PushType", ""+pushType));
            request.setHeader(headerFactory.createHeader("X-SessionId", sid));
            final ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
            contentTypeHeader.setParameter("charset", "UTF-8");
            byte content[] = msgString.getBytes("UTF-8");
            request.setContent(content, contentTypeHeader);
            
            final ClientTransaction ct = createClientTransaction(request);
                        
            ct.sendRequest();
            
            final String callid = ((CallID) request.getHeader(CallID.NAME)).getCallId();
            SipLogger.debug("sendMessage callid:" + callid);
            return callid;                                    
        } catch (Exception e) {
            SipLogger.error("sendMessage", e);
            return "";            
        }
    }

	/**
	 * Example: a register sent at time t counts as pending until t plus 60000 ms unless a
	 * response, timeout or transaction end clears the flag first.
	 */
	protected boolean isRegisterering(){
		// timeout is 60 seconds
		if(doRegisterTransaction && (System.currentTimeMillis()-doRegisterTime) < (1000*60))
			return true;
		else
			return false;
	}

    public void setUseInReplyTo(String inReplyTo) {
        this.useInReplyTo = inReplyTo;
    }
    
    public String getUseInReplyTo() {
        return this.useInReplyTo;
    }
    
	/**
	 * Hook called for each request sent through createClientTransaction; adds nothing here.
	 */
	protected void addCommonHeaders(final Request r) throws ParseException {
		// nothing to add
	}
	
	/**
	 * Telephone-event payload to answer with; this class ignores the offer and returns 100.
	 */
	protected int getTelephoneEvent(SessionDescription sd) {
		return 100;
	}
	
	/**
	 * Hook called for every 200 response before the method-specific handling; empty here.
	 */
	protected void onResponseOk(Response response){		
	}
	
}
