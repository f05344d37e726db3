/*
 * Wraps one board event as a chat row and works out how it should be shown. During construction it
 * sets the media type from the rich-media key's prefix and then from the event type. It also works
 * out the inbound flag and the ids. Text is read live from `dataObject.manager`, and any text that
 * looks like a media key is hidden. Two rows are equal when their event ids match.
 */
package com.belmevia.sdk.pub.datasource.board20

import com.belmevia.sdk.pub.db.data.SCBoardEventData

open class SCBoardObjectCoreData(
	event: SCBoardEventData,
	token: String?
) : SCBoardObject(SCBoardObjectType.SCBoardObjectTypeCoreData, token) {

	enum class MediaType {
		Text,
		Picture,
		Video,
		File,
		VCard,
		Friend,
		Audio,
		Location,
		Call
	}

	/**
	 * Defaults to false and nothing in this class changes it.
	 */
	var sameSenderOnPreviousMessage = false
	
	// PUBLIC
	var dataObject: SCBoardEventData = event
	
	/**
	 * Starts as Text. The init block replaces it only when the key prefix or the event type
	 * matches, and Call is checked last, so it wins.
	 */
	var mediaType: MediaType = MediaType.Text

	/**
	 * The init block reads this first, so the key is cached from the event given at construction,
	 * even if `dataObject` is reassigned later.
	 */
	val mediaKey: String? by lazy { dataObject.manager.getRichMediaKey() }

	val textMessage: String?
		get() = textOnly(dataObject.manager.getMultiPartText() ?: dataObject.manager.getMessageText())

	val senderName: String? by lazy { dataObject.manager.getMessageAuthor() }

	/**
	 * Cached on first read, so later changes to the text are not reflected.
	 */
	val isEmojiOnly: Boolean by lazy { emojiOnly(textMessage) }

	/** Whether the event is an inbound message or call. */
	val inboundEvent: Boolean = (dataObject.type == "MessageIn"
			|| dataObject.type == "CallIn")

	/** Event id, or an empty string when the event has none. */
	val eventId: String = dataObject.id ?: ""

	/** Id of the event this message replies to, if any. */
	val replyTo: String? = dataObject.replyTo

	init {
		mediaKey?.apply {
			if (startsWith ("video://", true))
				mediaType = MediaType.Video
			else if (startsWith ("image://", true))
				mediaType = MediaType.Picture
			else if (startsWith ("audio://", true))
				mediaType = MediaType.Audio
			else if (startsWith ("file://", true))
				mediaType = MediaType.File
			else if (startsWith ("loc://", true))
				mediaType = MediaType.Location
			else if (startsWith ("vcard://", true))
				mediaType = MediaType.VCard
		}

		dataObject.type?.also {
			if (it.startsWith("Call"))
				mediaType = MediaType.Call
		}
	}

	/**
	 * Removes every character in the listed ranges and returns true only if nothing remains. So
	 * "☀☀" gives true, while "hi☀" or emoji separated by a space give false. Null or empty text
	 * gives false.
	 */
	protected fun emojiOnly(text: String?): Boolean {
		text?.takeIf { it.isNotEmpty() }?.also { txt ->

			val arrowsFrom = String(Character.toChars(0x2190))
			val arrowsTo = String(Character.toChars(0x21FF))

			val emojis = StringBuilder()
			var s = "[$arrowsFrom-$arrowsTo]|"
			emojis.append(s)
			val symbolsFrom = String(Character.toChars(0x2600))
			val symbolsTo = String(Character.toChars(0x26FF))

			s = "[$symbolsFrom-$symbolsTo]|"
			emojis.append(s)
			val dingbatsFrom = String(Character.toChars(0x2700))
			val dingbatsTo = String(Character.toChars(0x27BF))

			s = "[$dingbatsFrom-$dingbatsTo]|"
			emojis.append(s)
			val cjkFrom = String(Character.toChars(0x3000))
			val cjkTo = String(Character.toChars(0x303F))

			s = "[$cjkFrom-$cjkTo]|"
			emojis.append(s)
			val pictographsFrom = String(Character.toChars(0x1F300))
			val pictographsTo = String(Character.toChars(0x1F64F))

			s = "[$pictographsFrom-$pictographsTo]|"
			emojis.append(s)
			val transportFrom = String(Character.toChars(0x1F680))
			val transportTo = String(Character.toChars(0x1F6FF))

			s = "[$transportFrom-$transportTo]|"
			emojis.append(s)
			val shapesFrom = String(Character.toChars(0x1F7E0))
			val shapesTo = String(Character.toChars(0x1F7EB))

			s = "[$shapesFrom-$shapesTo]|"
			emojis.append(s)
			val supplementalFrom = String(Character.toChars(0x1F90D))
			val supplementalTo = String(Character.toChars(0x1F9FF))

			s = "[$supplementalFrom-$supplementalTo]|"
			emojis.append(s)
			val extendedFrom = String(Character.toChars(0x1FA70))
			val extendedTo = String(Character.toChars(0x1FA95))

			s = "[$extendedFrom-$extendedTo]"
			emojis.append(s)
			// The pattern is rebuilt on every call.
			val pcode = Regex(emojis.toString())
			return if (pcode.replace(txt, "").isNotEmpty())
				false
			else
				true
		}

		return false
	}

	/**
	 * Equality uses only the event id. Two events without ids both compare as "" and are therefore
	 * equal.
	 */
	override fun equals(other: Any?) =
		if (other is SCBoardObjectCoreData)
			other.eventId == eventId
		else
			super.equals(other)

	override fun hashCode(): Int {
		return eventId.hashCode()
	}

	/**
	 * Uses the same case-insensitive prefixes as the init block.
	 */
	protected fun isMediaKey(messageText: String?): Boolean {
		messageText?.also { msgText ->
			if (msgText.startsWith ("video://", true))
				return true
			else if (msgText.startsWith ("image://", true))
				return true
			else if (msgText.startsWith ("audio://", true))
				return true
			else if (msgText.startsWith ("file://", true))
				return true
			else if (msgText.startsWith ("loc://", true))
				return true
			else if (msgText.startsWith ("vcard://", true))
				return true
		}

		return false
	}
	
	/**
	 * True for an inbound event whose status is anything other than 4.
	 */
	open fun missed() : Boolean {
		return (inboundEvent
				&& dataObject.status != 4)
	}
	
	/**
	 * Returns null when the text starts with a media prefix, otherwise returns the text unchanged.
	 */
	protected fun textOnly (messageText: String?) : String? {
		return if (isMediaKey(messageText))
	        null
        else
			messageText
	}

}
