/*
 * Finds local UDP ports for SIP and RTP and learns their public address and port from a port-map
 * server, falling back to a UDP tunnel and then to a random default SIP port. findSipPort and
 * findRtpPort both call findOpenPort, which takes one free port from each of 16 ranges through
 * AvailablePortFinder and runs a CheckPortTask per port on a single worker thread. A task sends a
 * dummy SIP OPTIONS datagram to the port-map server and decodes the reply into the external
 * address and port. The winning task's values go to the base class setters. One TunnelFlag object
 * is shared by the manager, every task and the port finder, and clearing it stops both port search
 * and tunnel connection.
 */
package com.belmevia.sdk.sip

import com.telnevex.logger.SipLogger
import com.telnevex.sip.SipAddressManager
import com.telnevex.sip.SipHandler
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.tunnel.AndroidUDPTunnelConnection
import com.belmevia.sdk.b.c.net.AvailablePortFinder
import com.belmevia.sdk.b.c.net.DatagramSocketFactory
import com.belmevia.sdk.b.c.net.InetAddressAndPort
import com.belmevia.sdk.pub.core.SCConfig
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.charset.Charset
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AndroidSipAddressManager constructor(
    sipHandler: SipHandler,
    localAddress: String,
    remoteHost: String,
    portMap: Int
) : SipAddressManager(sipHandler, localAddress, remoteHost, portMap) {
    /**
     * Starts enabled and is only ever switched off here, by a failed tunnel connect, a config that
     * disallows the tunnel, or stopTunnel. Once off, findOpenPort returns null at once, so later
     * findRtpPort calls leave the RTP ports at -1.
     */
    private var tunnelFlag: TunnelFlag? = TunnelFlag()

    /**
     * A mutable switch passed by reference to each CheckPortTask and to AvailablePortFinder, so
     * clearing it on this instance is seen by every holder.
     */
    inner class TunnelFlag {
        var enabled: Boolean = true
    }


    /**
     * Probes one local port. It binds a UDP socket to that port, sends a probe to the port-map
     * server and keeps the external address that the server reports back.
     */
    inner class CheckPortTask(
        private val _localHostAddress: InetAddressAndPort,
        private val _portMapAddress: InetAddressAndPort,
        private val gate: TunnelFlag?
    ) :
        Callable<CheckPortTask?> {
        private var _externalHostAddress: InetAddressAndPort? = null

        @Throws(Exception::class)
        override fun call(): CheckPortTask? {
            SipLogger.d("AndroidSipAddressManager.CheckPortTask.call: %d", _localHostAddress.port)
            var socket: DatagramSocket? = null
            try {
                // A null gate counts as disabled. An interrupted thread or a cleared flag makes
                // the task return null without opening a socket, and Thread.interrupted also
                // clears the interrupt status.
                if (!Thread.interrupted() && gate?.enabled ?: false) {

                    // Create a local UDP Socket
                    socket = DatagramSocketFactory.createDatagramSocket(_localHostAddress, true)
                    val outPacket = buildProbePacket(_localHostAddress, _portMapAddress)

                    // Send the probing packets from the local socket
                    val inPacket = SipAddressManager.sendProbingPackets(socket, outPacket, 4, 5000)

                    // No valid reply within the timeout. Returning null ends the search: the
                    // other ports would each wait the same 20 s, far past the 30 s that
                    // initAddressManager waits for the whole init, tunnel and default port included.
                    if (inPacket == null) {
                        SipLogger.debug("Sending probing packet failed - this: " + this)
                        return null
                    }

                    // A reply shorter than 8 bytes makes readInt throw. The exception reaches the
                    // catch below and is rethrown, so invokeAny counts this task as failed and
                    // tries another.
                    _externalHostAddress = parseProbeReply(inPacket)
                    SipLogger.d("AndroidSipAddressManager.CheckPortTask.call() - done. success: %s", this)
                    return this
                } else {
                    SipLogger.debug("CheckPortTask - interrupted")
                }
            } catch (e: Exception) {
                SipLogger.d("* * * Warning: AndroidSipAddressManager.CheckPortTask.call() - done. exception: %s, failure: %s", e, this)
                // Rethrowing rather than returning null matters, because invokeAny treats any
                // normal return, null included, as the final answer.
                throw e
            } finally {
                if (socket != null) {
                    try {
                        socket.close()
                    } catch (e: Exception) {
                        SipLogger.d("* * * Warning: AndroidSipAddressManager.CheckPortTask.call() - Exception during close() - %s", e)
                    }
                }
            }

            // Reached only when the task was interrupted or gated off before probing.
            return null
        }

        /**
         * Stays null until parseProbeReply has decoded a reply.
         */
        fun getExternalAddress(): InetAddressAndPort? {
            return _externalHostAddress
        }

        val localAddress: InetAddressAndPort
            get() {
                return _localHostAddress
            }

        override fun toString(): String {
            return "CheckPortTask{_localHostAddress=" +
                    _localHostAddress +
                    ", _portMapAddress=" +
                    _portMapAddress +
                    ", _externalHostAddress=" +
                    _externalHostAddress +
                    '}'
        }

        /**
         * Runs while findOpenPort builds its tasks. An IllegalArgumentException from here is
         * outside that loop's try block and propagates out of findOpenPort.
         */
        init {
            validateAddress(_portMapAddress)
        }

        private fun validateAddress(address: InetAddressAndPort) {
            if (address.port < 0 || address.address == null) {
                throw IllegalArgumentException("Invalid address: $address")
            }
        }
    }


    init {
        SipLogger.d("AndroidSipAddressManager.<init> - localAddress: %s, remoteAddress: %s, portmapPort: %d", localAddress, remoteHost, portMap)
    }

    /**
     * Leaves the RTP ports at -1 when no task succeeds. Excluding the current local SIP port keeps
     * RTP from taking the same socket port.
     */
    override fun findRtpPort() {
        SipLogger.d("AndroidSipAddressManager.findRtpPort()")

        val excludedPorts = HashSet<Int>()
        excludedPorts.add(getLocalSipPort())

        setLocalRtpPort(-1)
        setExternalRtpPort(-1)

        // Locate a Port which is not SIP Port
        val result = findOpenPort(excludedPorts);
        SipLogger.d("AndroidSipAddressManager.findRtpPort() - result: %s", result)

        if (result == null) {
            return
        }

        val extAddress = result.getExternalAddress()
        if (extAddress == null) {
            return
        }

        setLocalRtpPort(result.localAddress.port)
        setExternalRtpPort(extAddress.port)
        setExternalHostAddress(extAddress.address.getHostAddress())

        // Symetric NAT is given in case the source port is the same as
        // the one being returned by the PortMap server
        setSymetricNat(result.localAddress.port == extAddress.port)
        SipLogger.d("AndroidSipAddressManager.findRtpPort() - Symmetric NAT: %b", isSymetricNat())
        SipLogger.d("AndroidSipAddressManager.findRtpPort() - external Address: %s:%d", getExternalHostAddress(), getExternalRtpPort())
    }

    /**
     * Order of attempts: a direct search unless the tunnel is forced, then a second search over
     * the tunnel if the flag and config allow it, then the random default port. For example, with
     * forceTunnel true and allowTunnel false, the direct search is skipped, the flag is cleared
     * and the default port is used.
     */
    override fun findSipPort() {
        SipLogger.d("AndroidSipAddressManager.findSipPort()")

        setLocalSipPort(-1)
        setExternalSipPort(-1)


        var found = false
        val allowTunnel = SCConfig.global().getAllowTunnelConnection()
        val forceTunnel = SCConfig.global().getForceTunnelConnection()

        Ln.d("c2app", "AndroidSipAddressManager.findSipPort() - allowTunnel: %b, forceTunnel: %b", allowTunnel, forceTunnel)
        if (!forceTunnel) {

            val result = findOpenPort(null)
            SipLogger.d("AndroidSipAddressManager.findSipPort() - result: %s", result)

            found = handleSipPortResult(result)
        }

        // An InterruptedException from the sleep, or any other exception in this block, is only
        // printed. found stays false and control falls through to the default port.
        if (!found && isTunnelAllowed()) {
            try {
                if (allowTunnel) {

                    Thread.sleep(200L)

                    Ln.d("c2app", "AndroidSipAddressManager.findSipPort() - no port found -> try with tunnel")
                    val connected = connectTunnel()
                    if (!connected) {
                        tunnelFlag?.enabled = false
                        disconnectTunnel()
                        Ln.d("c2app", "AndroidSipAddressManager.findSipPort() - tunnel failed to connect!")
                        useDefaultSipPort(null)
                        return
                    }

                    // Catches a flag cleared, for example by stopTunnel, after the tunnel
                    // connected and before the second search.
                    if (!isTunnelAllowed()) {
                        useDefaultSipPort(null)
                        return
                    }

                    val result = findOpenPort(null)
                    SipLogger.d("AndroidSipAddressManager.findSipPort() - with tunnel, result: %s", result)
                    found = handleSipPortResult(result)
                } else {
                    // Clearing the flag here also makes every later findOpenPort call return null.
                    tunnelFlag?.enabled = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Fallback to default port
        if (!found) {
            useDefaultSipPort(null)
        }
    }


    /**
     * Resets the process-wide AvailablePortFinder instance that findOpenPort queries for free
     * ports.
     */
    override fun onInit() {
        AvailablePortFinder.getInstance().reset()
    }

    /**
     * Reuses the existing tunnel singleton when there is one, otherwise builds one from the
     * configured host and port. Returns false without connecting while the flag is cleared.
     */
    fun connectTunnel(): Boolean {
        if (!isTunnelAllowed()) {
            return false
        }

        val host = SCConfig.global().getUDPTunnelHost()
        val port = SCConfig.global().getUDPTunnelPort()

        var tunnel = AndroidUDPTunnelConnection.instance()
        if (tunnel == null) {
            tunnel = createUdpTunnel(host, port)
        }

        return tunnel.connect()
    }

    /**
     * Disposes the current tunnel if any. Every Throwable is logged and swallowed, so callers
     * never see a failure from here.
     */
    fun disconnectTunnel() {
        Ln.d("fc_tunnel", "AndroidSipAddressManager.disconnectTunnel()")
        try {
            val tunnel = AndroidUDPTunnelConnection.instance()
            tunnel?.dispose()
        } catch (t: Throwable) {
            Ln.e("fc_err", "dispose", t)
        }
    }

    /**
     * Without force, does nothing unless a tunnel instance exists. The reconnect still fails when
     * the flag is cleared, because connectTunnel checks it.
     */
    fun restartTunnel(force: Boolean): Boolean {
        if (!isTunnelConnected() && !force) {
            return false
        }

        disconnectTunnel()

        try {
            Thread.sleep(500L)
        } catch (e: InterruptedException) {
        }
        return connectTunnel()
    }

    /**
     * Clears the flag before disposing, so a port search in progress stops at its next flag check
     * instead of probing through a closing tunnel.
     */
    fun stopTunnel() {
        tunnelFlag?.enabled = false
        disconnectTunnel()
    }

    protected fun isTunnelAllowed(): Boolean {
        return tunnelFlag?.enabled ?: false
    }

    /**
     * Reports true whenever an instance exists, without asking that instance about its connection
     * state.
     */
    fun isTunnelConnected(): Boolean {
        return AndroidUDPTunnelConnection.instance() != null
    }

    /**
     * Returns true only when the task decoded an external address. Otherwise the SIP fields keep
     * the -1 values that findSipPort set.
     */
    private fun handleSipPortResult(result: CheckPortTask?): Boolean {
        if (result == null || result.getExternalAddress() == null) {
            return false
        }

        val extAddress = result.getExternalAddress() ?: return false
        setLocalSipPort(result.localAddress.port)
        setExternalSipPort(extAddress.port)
        setExternalHostAddress(extAddress.address.getHostAddress())

        // Symetric NAT is given in case the source port is the same as
        // the one being returned by the PortMap server
        setSymetricNat(result.localAddress.port == extAddress.port)
        SipLogger.d("AndroidSipAddressManager.handleFindSipPortResult() - Symmetric NAT: %b, localPort: %d, extPort: %d, externalAddress: %s", isSymetricNat(), getLocalSipPort(), getExternalSipPort(), getExternalHostAddress())

        return true
    }


    private fun useDefaultSipPort(excludedPorts: Set<Int>?) {
        SipLogger.d("AndroidSipAddressManager.onNoSipPortFound()... - no port found -> fallback to default...")

        // nextInt(1000) yields 0..999, so the port falls in 5000..5999. Only the local port is
        // set; the external SIP port and host address are left as they were.
        setLocalSipPort(Random().nextInt(1000) + 5000);
        SipLogger.d("AndroidSipAddressManager.onNoSipPortFound()... - no port found -> fallback to default... port: %d", getLocalSipPort())
    }

    override fun toString(): String {
        return "AndroidSipAddressManager{" +
                "_localHostAddress=" +
                getLocalAddress() +
                ", _portMapAddress=" +
                getPortmapPort() +
                ", _externalHostAddress=" +
                getExternalHostAddress() +
                '}'
    }

    protected fun createUdpTunnel(host: String, port: Int): AndroidUDPTunnelConnection {
        SipLogger.debug(String.format("SipAddressManager.createUDPTunnel() - host: %s, port: %d", host, port))
        return AndroidUDPTunnelConnection(host, port)
    }

    /**
     * Range i covers 1100 + i*4000 up to 4000 above that. For example, i = 0 gives 1100..5100 and
     * i = 15 gives 61100..65100, with at most one candidate port from each range.
     */
    fun findOpenPort(excludedPorts: Set<Int>?): CheckPortTask? {

        val STUN_TASK_COUNT = 16
        val PORT_RANGE = 4000

        // Tasks sit in a HashSet, so the order in which invokeAny runs them is not the order of
        // the ranges.
        val tasks = HashSet<Callable<CheckPortTask?>>()


        SipLogger.d("AndroidSipAddressManager.findOpenPort() - taskCount: %d", STUN_TASK_COUNT)

        var i = 0
        while (i < STUN_TASK_COUNT) {

            // Checked on every pass, so a flag cleared mid-loop returns null before any probe is
            // sent.
            if (!isTunnelAllowed()) {
                return null
            }

            val start = 1100 + i * PORT_RANGE
            val end = start + PORT_RANGE

            var port = -1
            try {
                // A failed lookup leaves port at -1, so that range adds no task.
                port = AvailablePortFinder.getInstance().findAvailablePort(getInetHostAddress(), start, end, excludedPorts, tunnelFlag
                )
            } catch (e: Exception) {
                SipLogger.d("* * * AndroidSipAddressManager.findOpenPort() - no available port found in the range: %d ... %d", start, end)
            }

            if (port >= 0) {
                tasks.add(
                    CheckPortTask(
                        InetAddressAndPort(getInetHostAddress(), port),
                        InetAddressAndPort(getPortmapia(), getPortmapPort()),
                        tunnelFlag
                    )
                )
            }

            i++
        }

        var result: CheckPortTask? = null
        val ne = 1
        // With one thread the probes run one after another. invokeAny returns the first result
        // that completes without throwing, even a null one, and cancels the rest. If every task
        // throws, or the set is empty, invokeAny throws, the catch logs it and the method returns
        // null.
        val executor: ExecutorService = Executors.newFixedThreadPool(ne)
        try {
            SipLogger.d("AndroidSipAddressManager.findOpenPort() - start: %d Task", ne)
            result = executor.invokeAny(tasks)

            SipLogger.d("AndroidSipAddressManager.findOpenPort() - result: %s", result)
        } catch (ex: Exception) { /* DONT NEED ANYTHING, NO NEED TO THROW THIS */
            SipLogger.error("AndroidSipAddressManager.findOpenPort() - result: failed")
        } finally {
            // Interrupts any probe still running so that it does not outlive this call.
            executor.shutdownNow()
        }

        return result
    }

    companion object ProbeCodec {
        /**
         * The payload is fixed text and does not depend on the local address, and the packet is
         * addressed to the port-map server.
         */
        protected fun buildProbePacket(localAddress: InetAddressAndPort, portMapAddress: InetAddressAndPort): DatagramPacket {
            // Create a dummy Packet which is used just to establish
            // a communication with the port map server.
            val bos = ByteArrayOutputStream()
            val os = DataOutputStream(bos)
            val cs = Charset.forName("UTF-8")

            // Write a dummy SIP OPTIONS request
            val dummyData = "OPTIONS sip:a@m.c:5060 SIP/2.0\nFrom: \"MK\" <sip:a@m.c:5060>;tag=xyz\nTo: \"MK\" <sip:a@m.c:5060>".toByteArray(cs)
            os.write(dummyData)
            os.flush()


            val packet = DatagramPacket(bos.toByteArray(), bos.size(), portMapAddress.address, portMapAddress.port)
            packet.setAddress(portMapAddress.address)
            packet.setPort(portMapAddress.port)

            return packet
        }

        protected fun parseProbeReply(inPacket: DatagramPacket?): InetAddressAndPort? {
            if (inPacket == null) {
                return null
            }

            val bis = ByteArrayInputStream(inPacket.getData())
            val `is` = DataInputStream(bis)

            val addressInfo = ByteArray(4)
            `is`.read(addressInfo)
            val port = `is`.readInt()

            var address: InetAddress? = null

            address = InetAddress.getByAddress(addressInfo)
            return InetAddressAndPort(address, port)
        }
    }
}
