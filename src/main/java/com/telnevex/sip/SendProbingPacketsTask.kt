package com.telnevex.sip

import com.telnevex.logger.SipLogger

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket

internal class SendProbingPacketsTask(
        // probing packet to be sent
        private val mProbePacket: DatagramPacket,
        // UDP socket to send the packet
        private val mSocket: DatagramSocket) : Runnable {

    /**
     * Sends a single probe per call, and an interrupted thread sends nothing.
     */
    override fun run() {
        // send the probing packets
        if (Thread.currentThread().isInterrupted) {
            SipLogger.debug("sendProbingPackets: interupted, exit!")
            return
        }

        val sendPkt = SipAddressManager.cloneDatagramPacket(mProbePacket)
        try {
            SipLogger.debug("sendProbingPackets: socket.send: " + sendPkt.length)
            // An IOException is logged and swallowed, so it never propagates out of run().
            mSocket.send(sendPkt)
        } catch (e: IOException) {
            SipLogger.error("sendProbingPackets: socket.send", e)
        }

        // let other threads run
        Thread.yield()
    }

}
