/*
 * Carries UDP datagrams through one native TCP tunnel socket that NativeRtp provides, and keeps
 * that tunnel alive. Each outgoing datagram is framed as a "srcHost:srcPort/destHost:destPort"
 * line, then the payload, then a fixed boundary marker. The native read returns whole datagrams
 * with their addresses as int arrays. A companion singleton holds the live connection, so
 * constructing a new one disposes the previous one. Once `connect` succeeds it starts a
 * TunnelWatchDog thread. The watchdog wakes every 2 s, or when a read or write fails, and rebuilds
 * the connection through `tryReconnect` when the socket is lost or dirty.
 */
package com.belmevia.lib.tunnel

import com.telnevex.logger.SipLogger
import com.belmevia.lib.android.nativertp.jni.NativeRtp
import com.belmevia.lib.androidlog.Ln
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.StringTokenizer

/**
 * Only the instance stored in the companion is watched and reconnected. Other instances keep their
 * socket handle until they are disposed.
 */
class AndroidUDPTunnelConnection(_tunnelHost: String, _tunnelPort: Int) {
    /**
     * Set only by `dispose`. After that, `connect` returns false without opening a socket.
     */
    protected var _disposed: Boolean = false
    /**
     * Local address of the last `send`. `receive` will not read until it is set, and
     * `setFromAddress` wakes any reader that is waiting for it.
     */
    private var _fromAddress: InetSocketAddress? = null
    /**
     * Count of consecutive failed reads and writes. A success resets its counter to 0, and
     * `isDirty` reads both counters.
     */
    protected var dirtyReadCount: Int = 0
    protected var dirtyWriteCount: Int = 0
    protected var dataBoundary: DataBoundary = DataBoundary()
    protected var nativeConnected: Boolean = false
    /**
     * Null after a close or a failed connect. `getSocket` turns null into 0.
     */
    private var _nativeSocket: Long? = 0
    protected var _tunnelHost: String = _tunnelHost
    protected var _tunnelPort: Int = _tunnelPort
    protected var _active: Boolean = true
    /**
     * instanceMutex is the monitor the watchdog waits on, so a notify on it triggers an early
     * health check. fromAddressMutex is where `receive` waits for a source address.
     */
    private val instanceMutex = Object()
    private val fromAddressMutex = Object()
    /**
     * Reports dirty only while connected, in three cases: more than 3 failed writes, more than 3
     * failed reads, or at least one of each. For example, write=4 and read=0 is dirty, write=1 and
     * read=1 is dirty, and write=2 and read=0 is not.
     */
    protected val isDirty: Boolean
        get() {
            if (dirtyWriteCount > 3 && isConnected) {
                return true
            }
            if (dirtyReadCount > 3 && isConnected) {
                return true
            }
            return dirtyReadCount > 0 && dirtyWriteCount > 0 && isConnected
        }
    /**
     * Asks the native layer about the socket itself. `isConnected` instead returns the cached
     * `nativeConnected` flag.
     */
    protected val isNativeConnected: Boolean
        get() {
            val lib = NativeRtp.instance() ?: return false
            val nativeSocket = _nativeSocket ?: return false
            return lib.tcpSocketIsConnected(nativeSocket)
        }

    /**
     * Disposes the current singleton before registering this one. That dispose sets the shared
     * `_shouldBeConnected` to false, so it stays false until this instance connects.
     */
    init {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection(): %s:%d", _tunnelHost, _tunnelPort)
        if (__instance != null) {
            Ln.d("fc_tunnel", "AndroidUDPTunnelConnection() - instance != null")
            val tmp = __instance
            __instance = null
            tmp?.dispose()
        }
        synchronized(instanceMutex) {
            AndroidUDPTunnelConnection.Companion.__instance = this
        }

        Ln.d("fc_tunnel", String.format("AndroidUDPTunnelConnection.<init> - host: %s, port: %d", _tunnelHost, _tunnelPort))
    }

    /**
     * Returns the flag set by `connect` and refreshed by the watchdog, not a live query. It is
     * false while the native library is unavailable.
     */
    val isConnected: Boolean
        get() {
            val lib = NativeRtp.instance() ?: return false
            return nativeConnected
        }

    val isOpen: Boolean
        get() {
            return isConnected
        }

    fun getSocket(): Long {
        return _nativeSocket ?: 0
    }

    /**
     * Returns true at once if already connected, and false if disposed or if the socket cannot be
     * opened. Any exception also gives false.
     */
    fun connect(): Boolean {
        if (_disposed) {
            Ln.w("fc_tunnel", "* * * Warning: AndroidUDPTunnelConnection.connect() - tunnel is already disposed")
            return false
        }
        if (isConnected) {
            Ln.w("fc_tunnel", "* * * Warning: AndroidUDPTunnelConnection.connect() - socket is already connected")
            return true
        }

        try {
            if (!initTunnelSocket()) {
                Ln.e("fc_tunnel", "* * * Error: AndroidUDPTunnelConnection.connect() - Failed")
                return false
            }
            // `_shouldBeConnected` must be true before the watchdog starts, because the watchdog
            // loop exits as soon as it reads false.
            _shouldBeConnected = true
            nativeConnected = true
            if (tunnelWatchDog != null) {
                tunnelWatchDog!!.stopWatchDog()
                tunnelWatchDog = null
            }
            // Only one watchdog is tracked. The old one is stopped before its replacement thread
            // starts.
            tunnelWatchDog = TunnelWatchDog()
            Thread(tunnelWatchDog).start()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    @Throws(IOException::class)
    protected fun initTunnelSocket(): Boolean {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.initTunnelSocket()...")

        val lib = NativeRtp.instance()
        if (lib == null) {
            return false
        }
        val ret = lib.tcpSocketCreate()
        _nativeSocket = ret

        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.initTunnelSocket()... - done. Socket Pointer: %d", ret)

        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.initTunnelSocket() - connecting...")
        val res: Int = lib.tcpSocketConnect(ret, _tunnelHost, _tunnelPort)
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.initTunnelSocket() - connecting... - done: %d", res)

        if (res < 0) {
            lib.tcpSocketClose(ret)
            _nativeSocket = null
            return false
        }

        lib.tcpSetKeepAlive(ret, true)

        return true
    }

    protected fun notifyWatchDog() {
        synchronized(instanceMutex) {
            instanceMutex.notify()
        }
    }

    /**
     * A repeated equal address returns early, so the lock and the notify are skipped. Any change,
     * including to null, wakes every waiting `receive`.
     */
    protected fun setFromAddress(fromAddress: InetSocketAddress?) {
        val r = (_fromAddress != null) && fromAddress != null && (_fromAddress!! == fromAddress)
        if (r) return
        synchronized(fromAddressMutex) {
            this._fromAddress = fromAddress
            fromAddressMutex.notifyAll()
        }
    }

    /**
     * Records `fromAddress` first, so that a `receive` blocked waiting for an address can go on.
     */
    @Synchronized
    fun send(data: ByteArray, length: Int, fromAddress: InetSocketAddress, toAddress: InetSocketAddress): Int {
        Ln.d("c2app", "AndroidUDPTunnelConnection.send() - from: %s", fromAddress)
        setFromAddress(fromAddress)
        return internalSend(data, length, fromAddress, toAddress)
    }

    /**
     * Holds `__reconnectLock`, which `tryReconnect` keeps for all its attempts, so sends block
     * while a reconnect is running.
     */
    private fun internalSend(Data: ByteArray, Length: Int, fromAddress: InetSocketAddress, toAddress: InetSocketAddress): Int {
        synchronized(__reconnectLock) {
            val bb: ByteBuffer = ByteBuffer.wrap(Data, 0, Length)
            val pck: DataPacket = DataPacket(bb, fromAddress, toAddress)
            val writeResult: Int = pck.writePacket(getSocket())
            // `writePacket` returns the payload size only when the whole frame went out. Any other
            // value counts as a failed write and wakes the watchdog.
            if (writeResult == Length) {
                dirtyWriteCount = 0
            } else {
                dirtyWriteCount++
                notifyWatchDog()
                Ln.e("fc_err", "internalSend - write failed : " + dirtyWriteCount)
            }
        }
        // `Length` is returned on success and on failure alike. Callers see a failure only through
        // `dirtyWriteCount`.
        return Length
    }

    /**
     * Unregisters the singleton before closing the socket. A watchdog that wakes finds no instance
     * and leaves its loop.
     */
    fun dispose() {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.dispose()")

        _disposed = true
        _shouldBeConnected = false

        synchronized(instanceMutex) {
            AndroidUDPTunnelConnection.Companion.__instance = null
        }

        disconnect(false)
    }

    @Throws(IOException::class)
    protected fun closeSocket(reconnect: Boolean) {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.closeSocket()..., this: %s", this)
        val lib = NativeRtp.instance() ?: return

        AndroidUDPTunnelConnection.Companion._shouldBeConnected = reconnect

        val nativeSocket = _nativeSocket
        if (nativeSocket != null) {
            val res: Int = lib.tcpSocketClose(nativeSocket)
            Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.closeSocket()... - result: %d", res)
        }

        _nativeSocket = null
    }

    fun disconnect(): Boolean {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.disconnect()")
        return disconnect(false)
    }

    /**
     * After closing, wakes `receive` callers that are waiting for an address, and wakes the
     * watchdog so that it sees the new state at once. If this is still the singleton and
     * `reconnect` is false, the watchdog finds no socket and disposes it.
     */
    fun disconnect(reconnect: Boolean): Boolean {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.disconnect(%b)", reconnect)

        try {
            closeSocket(reconnect)
        } catch (e: IOException) {
            _nativeSocket = null
            SipLogger.error("disconnect", e)
            return false
        }

        synchronized(fromAddressMutex) {
            fromAddressMutex.notifyAll()
        }

        synchronized(instanceMutex) {
            instanceMutex.notifyAll()
        }

        return true
    }

    @Throws(IOException::class)
    fun receive(packet: ByteBuffer, port: Int, timeout: Int): DataPacket? {
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.receive()... - %s, port: %s", packet, port)

        // Waits at most one 5 s timed wait. A `setFromAddress` or `disconnect` notify can end it
        // early.
        if (_fromAddress == null) {
            Ln.i("fc_tunnel", "* * * Error - AndroidUDPTunnelConnection.receive() - fromAddress not set, waiting...")
            synchronized(fromAddressMutex) {
                try {
                    fromAddressMutex.wait(5000)
                } catch (e: InterruptedException) {
                }
            }

            if (_fromAddress == null) {
                Ln.e("fc_tunnel", "* * * Error - AndroidUDPTunnelConnection.receive() - fromAddress still not set!")
                return null
            }
        }

        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.receive() - port: %d", port)

        // The native read fills each array as four address bytes followed by the port.
        // `toSocketAddress` decodes that layout.
        val fromAddress = IntArray(5)
        val toAddress = IntArray(5)
        val lib = NativeRtp.instance()
        if (lib == null) {
            Ln.w("fc_tunnel", "AndroidUDPTunnelConnection.receive() - NativeRtp.instance(): == null")
            return null
        }
        val nativeSocket = _nativeSocket ?: return null
        // `timeout` is multiplied by 1,000,000 before the native call, so 20 becomes 20,000,000.
        var len: Int = lib.tcpSocketRead(nativeSocket, port, packet.array(), packet.capacity(), fromAddress, toAddress, timeout * 1000000L)
        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.receive()... - result: %d, port: %d", len, port)
        if (len > 0) {
            dirtyReadCount = 0

            val fromAddr = AndroidUDPTunnelConnection.Companion.toSocketAddress(fromAddress)
            val toAddr = AndroidUDPTunnelConnection.Companion.toSocketAddress(toAddress)

            // The packet constructor copies `limit()` bytes from the current position. This relies
            // on `packet` being at position 0, since the native read writes from the start of the
            // array.
            packet.limit(len)
            return DataPacket(packet, fromAddr, toAddr)
        }

        Ln.e("fc_tunnel", "receive failed")
        dirtyReadCount++
        notifyWatchDog()

        return null
    }

    @Throws(IOException::class)
    protected fun writeToSocket(socket: Any?, buffer: ByteBuffer): Int {
        val lib = NativeRtp.instance() ?: return -1

        val nativeSocket = _nativeSocket
        if (nativeSocket == null) {
            return -1
        }

        return lib.tcpSocketWrite(nativeSocket, buffer.array(), buffer.capacity())
    }

    /**
     * `socket` must be a Long handle, otherwise the cast throws.
     */
    protected fun isConnected(socket: Any): Boolean {
        val lib = NativeRtp.instance() ?: return false

        return lib.tcpSocketIsConnected(socket as Long)
    }

    override fun toString(): String {
        val sb: StringBuilder = StringBuilder("AndroidUDPTunnelConnection{")
        sb.append("connected=").append(isConnected)
        sb.append(", _tunnelPort=").append(_tunnelPort)
        sb.append(", _tunnelHost='").append(_tunnelHost).append('\'')
        sb.append(", _fromAddress=").append(_fromAddress)
        sb.append(", _nativeSocket=").append(if (_nativeSocket != null) _nativeSocket else "No socket")
        sb.append('}')
        return sb.toString()
    }

    /**
     * DataPacket
     */
    inner class DataPacket {
        /**
         * Addresses stay null when a parsed address line is malformed.
         */
        var srcAddress: InetSocketAddress? = null
            protected set
        var destAddress: InetSocketAddress? = null
            protected set
        var data: ByteArray? = null
            protected set

        /**
         * Parses one framed datagram. The address line goes up to '\n', and the remaining bytes,
         * minus the trailing marker, are copied out as the payload. For example, with length 60, a
         * 20-byte line including its newline, and boundaryLength 10, `data` gets 30 bytes. If only
         * the line is present, `data` stays null.
         */
        constructor(buffer: ByteArray, length: Int, boundaryLength: Int) {
            val stream: ByteArrayInputStream = ByteArrayInputStream(buffer, 0, length)
            var addressLine: String

            addressLine = readLine(stream)
            parseAddress(addressLine)

            val len: Int = stream.available()
            if (len > 0) {
                data = ByteArray(stream.available() - boundaryLength)
                try {
                    stream.read(data)
                } catch (e: IOException) {
                    SipLogger.error("DataPacket", e)
                }
            }
        }

        /**
         * Copies the bytes from the buffer's position to its limit. The caller can then reuse the
         * buffer, but its position is advanced.
         */
        constructor(buf: ByteBuffer, srcAddress: InetSocketAddress, destAddress: InetSocketAddress) {
            this.srcAddress = srcAddress
            this.destAddress = destAddress

            val data = ByteArray(buf.limit())
            buf.get(data, 0, data.size)
            this.data = data
        }

        /**
         * Returns the payload size when the full frame was written, the raw byte count for a
         * partial write, and -1 for a missing field or any exception.
         */
        fun writePacket(socket: Any?): Int {
            try {
                val srcHost = srcAddress?.address?.hostAddress ?: return -1
                val srcPort: Int = srcAddress?.port ?: return -1
                val destHost = destAddress?.address?.hostAddress ?: return -1
                val destPort: Int = destAddress?.port ?: return -1
                val d = data ?: return -1
                val bd = dataBoundary.boundary ?: return -1

                // Frame layout: address line, payload, boundary marker
                val s: String = "$srcHost:$srcPort/$destHost:$destPort\n"
                SipLogger.debug("AndroidUDPTunnelConnection.writePacket() - addressLine : $s")
                val tempBufferSize = s.length + d.size + bd.size

                val temp: ByteBuffer = ByteBuffer.allocate(tempBufferSize)
                val bArray: ByteArray = s.toByteArray(Charsets.UTF_8)
                temp.put(bArray)
                temp.put(d)

                temp.put(bd)
                temp.flip()

                val _socket = socket
                val writeCount: Int = writeToSocket(_socket, temp)
                if (writeCount == tempBufferSize) {
                    return size()
                }
                return writeCount
            } catch (e: Exception) {
                SipLogger.error("writePacket", e)
                return -1
            }
        }

        fun size(): Int {
            return if (null != data) data!!.size else 0
        }

        /**
         * Expects "host:port/host:port". `getByName` may resolve hostnames. Any failure is logged,
         * and the remaining addresses are left unset.
         */
        protected fun parseAddress(addressLine: String) {
            try {
                val addressR = StringTokenizer(addressLine, "/")
                val address1 = addressR.nextToken()
                val address2 = addressR.nextToken()
                val tmp1 = StringTokenizer(address1, ":")
                val host1 = tmp1.nextToken()
                val port1 = tmp1.nextToken().toInt()

                srcAddress = InetSocketAddress(InetAddress.getByName(host1), port1)

                val tmp2 = StringTokenizer(address2, ":")
                val host2 = tmp2.nextToken()
                val port2 = tmp2.nextToken().toInt()

                destAddress = InetSocketAddress(InetAddress.getByName(host2), port2)
            } catch (e: Exception) {
                SipLogger.error("Parsing AddressLine : $addressLine", e)
            }
        }

        /**
         * Maps each byte to one char, so only single-byte text comes through intact. The newline
         * is consumed but not returned, which leaves the stream at the payload.
         */
        protected fun readLine(bis: ByteArrayInputStream): String {
            val s = StringBuffer()
            var b: Int
            b = bis.read()
            while ((b != '\n'.code) && (b != -1)) {
                s.append(b.toChar())
                b = bis.read()
            }
            return s.toString()
        }
    }


    /**
     * Watches the singleton's health on its own thread. It leaves its loop to reconnect, to
     * dispose, or when it is stopped or no longer wanted.
     */
    protected inner class TunnelWatchDog : Runnable {
        private var _active: Boolean = true

        /**
         * The notify cuts short the current 2 s wait, so the loop condition is checked again soon.
         */
        fun stopWatchDog() {
            _active = false
            synchronized(instanceMutex) { instanceMutex.notify() }
        }

        override fun run() {
            // Gives `connect` time to finish before the first check.
            Thread.sleep(500)

            Ln.d("fc_tunnel", "TunnelWatchDog: run()")

            var reconnect: Boolean = false
            var dispose: Boolean = false

            // All three conditions are checked only once per wake-up. A `dispose` or
            // `stopWatchDog` therefore takes effect after the current wait ends.
            while ((AndroidUDPTunnelConnection.Companion.__instance != null) && AndroidUDPTunnelConnection.Companion._shouldBeConnected && _active) {
                synchronized(instanceMutex) {
                    try {
                        instanceMutex.wait(2000)
                    } catch (e: InterruptedException) {
                    } //do nothing
                }
                val inst = instance()
                if (inst == null) {
                    continue
                }
                // Copies the singleton's live socket state into this instance's cached flag, which
                // is what `isConnected` and `isDirty` read.
                nativeConnected = inst.isNativeConnected
                // A healthy check resets the global attempt counter, so a later loss gets another
                // 3 reconnect rounds.
                if (nativeConnected && !isDirty) {
                    reconnectCount = 0
                }
                // no reconnect wanted or possible: dispose a lost tunnel that is no longer wanted, otherwise keep watching
                if (!AndroidUDPTunnelConnection.Companion._shouldBeConnected
                        || ((nativeConnected) && !isDirty) || reconnectCount >= 3) {
                    if (!AndroidUDPTunnelConnection.Companion._shouldBeConnected && (!nativeConnected || isDirty)) {
                        dispose = true
                        break
                    }
                    continue
                }

                // Reached only when the tunnel is still wanted, unhealthy, and under 3 rounds.
                reconnect = true
                break
            }


            // Clears the tracked watchdog first, because a successful `connect` inside
            // `tryReconnect` registers a new one. Each attempt constructs a new instance, which
            // disposes the current singleton.
            if (reconnect) {
                AndroidUDPTunnelConnection.Companion.reconnectCount++
                AndroidUDPTunnelConnection.Companion.tunnelWatchDog = null //release current active running watchdog;

                Ln.d("fc_tunnel", "TunnelWatchDog: try reconnect: " + AndroidUDPTunnelConnection.Companion.reconnectCount)
                AndroidUDPTunnelConnection.Companion.tryReconnect(3, _tunnelHost, _tunnelPort)
            }

            // The singleton is swapped out under the lock before being disposed, so a concurrent
            // constructor does not get disposed by mistake.
            if (dispose) {
                var tmp: AndroidUDPTunnelConnection?

                synchronized(instanceMutex) {
                    tmp = AndroidUDPTunnelConnection.Companion.__instance
                    AndroidUDPTunnelConnection.Companion.__instance = null
                }

                if (tmp != null) {
                    Ln.d("fc_tunnel", "TunnelWatchDog: disposing tunnel")
                    tmp!!.dispose()
                }
            }

            Ln.d("fc_tunnel", "TunnelWatchDog: Exit!")
        }
    }


    /**
     * Reassembles framed datagrams from a byte stream in a fixed 8192-byte buffer. Each complete
     * frame becomes a queued DataPacket.
     */
    inner class DataBoundary {
        protected var currentOffset: Int = 0
        protected var baos: ByteArrayOutputStream = ByteArrayOutputStream(8192)
        protected var buffer: ByteArray = ByteArray(8192)
        protected var packetList: LinkedList<DataPacket> = LinkedList<DataPacket>()
        /**
         * Index of the last marker byte matched so far. -1 means no partial match.
         */
        protected var foundIdx: Int = -1
        protected var packetBuffer: ByteBuffer? = ByteBuffer.wrap(buffer)
        var boundary: ByteArray? = "Wq4D5GH0e0fceMIa1f2RtDh".toByteArray(Charsets.UTF_8)
            protected set
        protected var blength: Int = if (boundary != null) boundary!!.size else 0
        /**
         * True while the bytes of a frame larger than the buffer are being dropped.
         */
        private var discarding: Boolean = false

        /**
         * `removeFirst` throws on an empty list, so call `hasPacket` first.
         */
        fun getPacket(): DataPacket {
            return packetList.removeFirst()
        }

        @Throws(IOException::class)
        fun writeBoundary(os: OutputStream) {
            if (boundary != null) {
                os.write(boundary)
            }
        }

        /**
         * Reads `numBytes` bytes from `data`, one at a time. When the last marker byte matches,
         * the bytes buffered so far (frame plus marker) are parsed, unless the frame overflowed.
         * The buffer is then reset for the next frame. The DataPacket copies the payload, so the
         * buffer can be reused.
         */
        fun addData(data: ByteArray, numBytes: Int) {
            if (boundary == null) {
                return
            }
            val pb = if (packetBuffer != null) packetBuffer else return

            var i: Int = 0
            while ((numBytes > 0) && (i < numBytes)) {
                val b: Byte = data.get(i)
                if (!pb!!.hasRemaining()) {
                    // frame does not fit into the buffer: drop it up to the next boundary
                    pb!!.clear()
                    discarding = true
                }
                pb!!.put(data.get(i))
                i++

                if (b == boundary!!.get(foundIdx + 1)) {
                    // For example, with a 5-byte marker, foundIdx reaches 4 on the fifth
                    // consecutive matching byte, and that completes the frame.
                    foundIdx++
                    if (foundIdx == (blength - 1)) {
                        if (!discarding) {
                            // `position()` is the frame length including the marker. `blength`
                            // tells the parser how many trailing bytes to exclude from the
                            // payload.
                            val pck: DataPacket = DataPacket(buffer, pb!!.position(), blength)
                            packetList.addLast(pck)
                        }
                        pb!!.clear()
                        discarding = false

                        foundIdx = -1
                    }
                } else {
                    // a mismatching byte may still start a new boundary
                    foundIdx = if (b == boundary!!.get(0)) 0 else -1
                }
            }
        }

        fun hasPacket(): Boolean {
            return !packetList.isEmpty()
        }
    }


    /**
     * State here is shared by every instance and thread: the live singleton, whether a tunnel is
     * wanted, the reconnect bookkeeping, and the single tracked watchdog.
     */
    companion object {
        private var __instance: AndroidUDPTunnelConnection? = null
        /**
         * Set true by a successful `connect`, and set by `dispose` and `closeSocket`. The watchdog
         * only reconnects while it is true.
         */
        protected var _shouldBeConnected: Boolean = false
        protected var reconnecting: Boolean = false
        /**
         * Counts reconnect rounds since the last healthy check. At 3, the watchdog stops
         * reconnecting but keeps watching.
         */
        protected var reconnectCount: Int = 0
        private var tunnelWatchDog: TunnelWatchDog? = null

        @JvmStatic
        fun instance(): AndroidUDPTunnelConnection? {
            return __instance
        }

        @JvmStatic
        fun shouldBeConnected(): Boolean {
            return _shouldBeConnected
        }

        @JvmStatic
        @Throws(UnknownHostException::class)
        fun toSocketAddress(address: IntArray): InetSocketAddress {
            if (address.size < 5) {
                throw IllegalArgumentException("address must have at least 5 elemnts, but has only: " + address.size)
            }

            val a = ByteArray(4)
            for (i in 0 until address.size - 1) {
                a[i] = address[i].toByte()
            }
            return InetSocketAddress(InetAddress.getByAddress(a), address[4])
        }

        /**
         * Also held by `internalSend`, so sending and reconnecting never overlap.
         */
        private val __reconnectLock: Any = Any()

        /**
         * Makes up to `attempts` attempts, with a 3 s sleep after each failure, so 3 failed
         * attempts take about 9 s. Returns at the first success. A call made while a reconnect is
         * already flagged returns false at once.
         */
        protected fun tryReconnect(attempts: Int, host: String, port: Int): Boolean {
            if (reconnecting) {
                return false
            }

            synchronized(__reconnectLock) {
                reconnecting = true

                Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.tryReconnect() - attempts: %d, address: %s:%d", attempts, host, port)
                if (attempts > 0) {
                    var i = 0
                    while (i < attempts) {
                        // Constructing registers the new instance as the singleton and disposes
                        // the previous one, including a failed attempt from the last iteration.
                        val tstTun = AndroidUDPTunnelConnection(host, port)
                        val r = tstTun.connect()
                        Ln.d("fc_tunnel", "AndroidUDPTunnelConnection.tryReconnect() - attempt: %d, success: %b", i, r)
                        if (r) {
                            reconnecting = false
                            return true
                        }

                        try {
                            Thread.sleep(3000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        i++
                    } //while
                }

                Ln.w("fc_tunnel", "* * * Warning: AndroidUDPTunnelConnection.tryReconnect() - reconnection failed!")
                reconnecting = false

                return false
            } //sync
        }
    }
}
