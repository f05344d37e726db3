/*
 * Turns an EventSet XML string into the set of uid parameter values carried by its
 * GENERATEDRELATION events. toUserIdList parses the string, checks the root tag and walks every
 * Event element. It hands each matching element to parseEventUserId, which finds the Parameter
 * named uid and reads its value. A null result marks input that is empty, cannot be parsed or has
 * another root. An empty set means a readable document with no matching events.
 */
package com.belmevia.sdk.lib.util.billing

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.lib.util.device.XmlUtil
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Reads an EventSet XML document and collects the "uid" parameter values
 * of all events with the event type GENERATEDRELATION.
 */
object RelationsConverter {
    private const val rootTag: String = "EventSet"
    private const val emailTag: String = "EMail"
    private const val userIdTag: String = "Userid"
    private const val eventTag: String = "Event"
    private const val parameterTag:String = "Parameter"
    private const val valueAttr:String = "value"
    private const val nameAttr:String = "name"
    private const val eventTypeAttr = "eventType"
    private const val relationType = "GENERATEDRELATION"
    private const val uidAttr = "uid"
    private const val srcAttr = "src"

    /**
     * Returns null rather than an empty set when the input cannot be read, so callers can tell bad
     * input apart from no relations. The result is a HashSet, so a uid repeated across events
     * appears once.
     */
    fun toUserIdList(s: String?): Set<String>? {
        if(StringUtil2.isEmpty(s)) {
            return null
        }
        val doc: Document? = try {
            XmlUtil.parseXml(s)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if(doc == null)
            return null
        val set: MutableSet<String> = HashSet<String>()
        val root: Element? = doc.documentElement ?: return null
        if (root!!.tagName != rootTag)
            return null
        // getElementsByTagName matches Event elements at any depth below the root, not only its
        // direct children.
        val events: NodeList? = root.getElementsByTagName(eventTag)
        if (events == null) {
            return null
        }
        val len: Int = events!!.length
        for (i in 0..len-1) {
            val node: Node = events!!.item(i)
            if (node.nodeType == Node.ELEMENT_NODE) {
                val ele = node as? Element
                if(ele != null) {
                    val evType = ele?.getAttribute(eventTypeAttr)
                    // The comparison is case-sensitive. Under the DOM rules, an Event without an
                    // eventType attribute gives an empty string here and is skipped.
                    if(evType.equals(relationType)) {
                        // An event of the right type that has no uid parameter is logged and left
                        // out; it does not fail the whole document.
                        val userId = parseEventUserId(ele)
                        if(userId != null) {
                            set.add(userId)
                        } else {
                            Ln.d("error", "- - -RelationsConverter::toUserIdList() - Invalid EventType")
                        }
                    }
                }
            }
        }
        return set
    }

    /**
     * Looks up the Parameter child whose name attribute is uid, then asks XmlUtil for its text,
     * passing the value attribute name. A missing element at any step gives null, which
     * toUserIdList skips.
     */
    private fun parseEventUserId(ev: Element?): String? {
        if (ev == null)
            return null

        val parameter = XmlUtil.findElementByAttribute(ev, parameterTag, nameAttr, uidAttr) ?: return null

        return XmlUtil.getElementText(parameter, valueAttr)
    }

}
