/*
 * Adapts a cursor of board events for an Android list, with timed section headers. Each row is
 * mapped to an SCBoardEventData and sorted into an integer view type by its event type (message or
 * call, in or out) and, for messages, its rich message type. That integer is used three ways: to
 * pick a layout to inflate, and, once mapped to an SCBoardListItemType, to pick a view description
 * and a decorator. View types are cached per position, and the cache is emptied whenever the
 * cursor is changed or swapped.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DateFormatUtil;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemCallDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemRichDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemTextDecorator;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.j256.ormlite.android.AndroidDatabaseResults;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class SCBoardCursorAdapter extends
		SCBaseControllerCursorAdapter<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>, IBoardListItemControllerFactory, IDecorator<IBoardListItemBaseController<?>>> {

	/**
	 * Fallback type for events that are neither messages nor calls, and for a null cursor. It
	 * shares the incoming text layout, and toBoardListItemType maps it to Text through its default
	 * case.
	 */
	private static final int TYPE_TEXT = 1;
	public static final int TYPE_IN_TEXT = 2;
	public static final int TYPE_OUT_TEXT = 3;

	public static final int TYPE_IN_AUDIO = 4;
	public static final int TYPE_OUT_AUDIO = 5;

	public static final int TYPE_IN_VIDEO = 6;
	public static final int TYPE_OUT_VIDEO = 7;

	public static final int TYPE_IN_IMAGE = 8;
	public static final int TYPE_OUT_IMAGE = 9;

	public static final int TYPE_IN_LOCATION = 10;
	public static final int TYPE_OUT_LOCATION = 11;

	public static final int TYPE_IN_FRIEND = 12;	
	public static final int TYPE_OUT_FRIEND = 13;	

	public static final int TYPE_IN_FILE = 14;
	public static final int TYPE_OUT_FILE = 15;
	
	public static final int TYPE_IN_CALL = 16;
	public static final int TYPE_OUT_CALL = 17;

	/**
	 * Holds one decorator per item type, and each rich type gets its own
	 * SCBoardListItemRichDecorator instance. The map is public, static and mutable. Like any
	 * decorators map, it passes the constructor's check only if its size equals the number of
	 * SCBoardListItemType values.
	 */
	public static Map<SCBoardListItemType, SCBoardListItemBaseDecorator> DEFAULT_DECORATOR_MAP = new TreeMap<SCBoardListItemType, SCBoardListItemBaseDecorator>();
	
	static {
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Text, new SCBoardListItemTextDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Call, new SCBoardListItemCallDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Audio, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Video, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Image, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Location, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Friend, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.File, new SCBoardListItemRichDecorator());

	}

	
	/**
	 * View type values run from 1 to 17, so 18 keeps each one inside the range 0 to
	 * getViewTypeCount() - 1 that Android adapters need. Value 0 is never returned.
	 */
	public final static int TYPE_COUNT = 18;
	/**
	 * This is built when the class loads, from the SDK instance's context, so that context must
	 * exist before the adapter class is first used.
	 */
	private final static SimpleDateFormat __dateFormat = DateFormatUtil
			.createDateFormat(C2CallSdk.instance().getContext(),
					R.string.sc_date_pattern_without_sec);

	/**
	 * Timestamp, in milliseconds, that opened the current header group. getGroupName advances it
	 * and onPreCalculateSectionHeaders resets it.
	 */
	private long _currentGroupValue = 0;
	private final SCViewDescriptionMap _viewDescriptions;
	private final Map<SCBoardListItemType, SCBoardListItemBaseDecorator> _decorators;
	/**
	 * Maps a list position to its computed view type. It is only valid for the cursor it was
	 * filled from.
	 */
	private final Map<Integer, Integer> _itemViewTypeCache = new TreeMap<Integer, Integer>();

	@Override
	public synchronized void changeCursor(Cursor cursor) {
		Ln.d("fc_tmp", "SCBoardCursorAdapter.changeCursor()");

		// The field is assigned only after the superclass constructor returns, so a call made
		// while that constructor runs would see null here.
		if (_itemViewTypeCache != null)
			_itemViewTypeCache.clear();

		super.changeCursor(cursor);
	}

	/**
	 * Uses the standard list header layout and its title view as the group header resources.
	 */
	public SCBoardCursorAdapter(Context context, Cursor cursor,
			IBoardListItemControllerFactory factory,
			SCViewDescriptionMap viewDescriptions,
			Map<SCBoardListItemType, SCBoardListItemBaseDecorator> decorators,
			int flags) {
		this(context, cursor, R.layout.sc_std_list_header,
				R.id.list_header_title, factory, viewDescriptions, decorators,
				flags);
	}

	@Override
	protected String getGroupName(Cursor cursor, int position) {
		// Rows must arrive in ascending time order for grouping to work. With the group at 0, a
		// row at 1,000,000 opens a group at 1,000,000. A row at 1,300,000 (300,000 later) keeps
		// that header, while one at 1,700,001 (700,001 later) opens a new one. Each row's header
		// is the formatted start of its group, not its own time.
		SCBoardEventData item = onCreateData(cursor);
		// start a new group when more than 10 minutes have passed
		if (item.getTimestamp() - _currentGroupValue > 600000L) {
			_currentGroupValue = item.getTimestamp();
		}

		return __dateFormat.format(new Date(_currentGroupValue));
	}

	private boolean isIncomingMessage(int type) {
		return type == TYPE_IN_TEXT ||
				type == TYPE_IN_IMAGE || 
				type == TYPE_IN_VIDEO ||
				type == TYPE_IN_AUDIO ||
				type == TYPE_IN_LOCATION ||
				type == TYPE_IN_FRIEND ||
				type == TYPE_IN_FILE ||
				type == TYPE_IN_CALL;
	}
	
	@Override
	public int getItemViewType(int position, Cursor cursor) {

		// Computing a type means reading and mapping the whole row, so each position is computed
		// once per cursor.
		Integer res = _itemViewTypeCache.get(position);
		if (res != null) {
			return res;
		} else {
			res = getItemViewType(cursor);
			_itemViewTypeCache.put(position, res);
			return res;
		}
	}

	@Override
	public int getViewTypeCount() {
		Ln.d("fc_tmp", "SCBoardCursorAdapter.getViewTypeCount() - %d",
				TYPE_COUNT);
		return TYPE_COUNT;
	}

	@Override
	protected void onPreCalculateSectionHeaders() {
		// Any timestamp above 600000 ms is then far enough past 0 that the first row always opens
		// a new group.
		_currentGroupValue = 0;

	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		Ln.d("fc_tmp", "SCBoardCursorAdapter.swapCursor()");
		// On any failure the exception is printed and null is returned instead of the previous
		// cursor.
		try {
			if (_itemViewTypeCache != null)
				_itemViewTypeCache.clear();
			return super.swapCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The two type resources are passed to the superclass, together with the "timevalue" string
	 * and the flags.
	 */
	public SCBoardCursorAdapter(Context context, Cursor c, int textViewResourceId, int groupViewResourceId, 
			IBoardListItemControllerFactory listItemControllerFactory,
			SCViewDescriptionMap viewDescriptions, 
			Map<SCBoardListItemType, SCBoardListItemBaseDecorator> decorators,
			int flags) {
		super(context, c, 0, textViewResourceId, groupViewResourceId, 
				"timevalue", listItemControllerFactory, null, flags);

		// Nulls are checked for the factory, view descriptions, context and cursor. The decorators
		// map is not checked.
		if (listItemControllerFactory == null || viewDescriptions == null
				|| context == null || c == null)
			throw new IllegalArgumentException("All arguments must not be null");
		// Only counts are compared, not keys. A view description map of the wrong size is still
		// accepted when it has a default description.
		if (viewDescriptions.size() != SCBoardListItemType.values().length &&
				viewDescriptions.getDefaultViewDescription() == null)
			throw new IllegalArgumentException("Missing ViewDescription: "
					+ Arrays.toString(SCBoardListItemType.values()) + " / "
					+ Arrays.toString(viewDescriptions.keySet().toArray()));
		// The decorators must number exactly one per SCBoardListItemType value, with no default
		// allowed.
		if (decorators.size() != SCBoardListItemType.values().length)
			throw new IllegalArgumentException("Missing Decorator: "
					+ Arrays.toString(SCBoardListItemType.values()) + " / "
					+ Arrays.toString(decorators.keySet().toArray())); 
		
		_viewDescriptions = viewDescriptions;
		_decorators = decorators;

	}

	@Override
	protected SCBoardEventData onCreateData(Cursor cursor) {
		try {
			// Maps the cursor's current row into an SCBoardEventData, then refreshes its extra
			// data from its own DAO so those fields are filled. Any failure is printed and gives
			// null.
			SCBoardEventData data = SCBoardEventData.Companion.dao()
					.mapSelectStarRow(new AndroidDatabaseResults(cursor, null, true));
			
			SCBoardEventExtraData.dao().refresh(data.getExtra());
			
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected IDecorator<IBoardListItemBaseController<?>> onCreateDecorator(
			IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> controller) {

		IDecorator decorator = null;
		
		// Gives null when the map has no entry for the controller's item type.
		decorator = _decorators.get(controller.getBoardListItemType());

		Ln.d("fc_tmp", "BoardCursorAdapter.onCreateDecorator() - %s / %s / %s",
				controller.getData().getDescription(), controller, decorator);
		
		
		return decorator;
	}

	@Override
	protected SCViewDescription onCreateViewDescription(SCBoardEventData data) {
		// The view type is worked out from the data here, not read from the position cache.
		int itemViewType = getItemViewType(data);
		SCBoardListItemType type = toBoardListItemType(itemViewType);

		return _viewDescriptions.get(type.value());
	}

	protected int getItemViewType(Cursor cursor) {
		// A null cursor gives TYPE_TEXT and a null message gives TYPE_IN_TEXT. Both inflate the
		// incoming text layout.
		if (cursor == null)
			return TYPE_TEXT;
		
		SCBoardEventData message = onCreateData(cursor);
		return getItemViewType(message);
	}
	
	protected int getItemViewType(SCBoardEventData message) {
		if (message == null)
			return TYPE_IN_TEXT;
		
		Ln.d("fc_tmp", "SCBoardCursorAdapter.getItemViewType() - message: %s, type: %s", message, message.getType());
		
		int type = 0;
		// A null rich message type marks a plain text message.
		SCRichMessageType rt = message.getManager().getRichMessageType();
		
		// The event type decides direction and whether the row is a call. The rich type then
		// narrows a message down.
		SCBoardEventType bt = SCBoardEventType.create(message.getType());
		
		switch (bt) {
		case MessageIn:
			if(rt == null)
				type = TYPE_IN_TEXT;
			else
				switch (rt) {
				case Image:
					type = TYPE_IN_IMAGE;
					break;
				case Video:
					type = TYPE_IN_VIDEO;
					break;
				case Audio:
					type = TYPE_IN_AUDIO;
					break;
				case Location:
					type = TYPE_IN_LOCATION;
					break;
				// VCard and Friend both render as a friend item.
				case VCard:
				case Friend:
					type = TYPE_IN_FRIEND;
					break;
				// File and any rich type not listed fall to the file item.
				case File:
				default:
					type = TYPE_IN_FILE;
					break;
				}		
			break;
		case MessageOut:
			if(rt == null)
				type = TYPE_OUT_TEXT;
			else
				switch (rt) {
				case Image:
					type = TYPE_OUT_IMAGE;
					break;
				case Video:
					type = TYPE_OUT_VIDEO;
					break;
				case Audio:
					type = TYPE_OUT_AUDIO;
					break;
				case Location:
					type = TYPE_OUT_LOCATION;
					break;
				case VCard:
				case Friend:
					type = TYPE_OUT_FRIEND;
					break;
				case File:
				default:
					type = TYPE_OUT_FILE;
					break;
				}
			
			break;
		case CallIn:
			type = TYPE_IN_CALL;
			break;
			
		case CallOut:
			type = TYPE_OUT_CALL;
			break;
			
		// Any other event type falls back to TYPE_TEXT.
		default:
			type = TYPE_TEXT;
			break;
		}
	
		
		Ln.d("fc_tmp", "BoardCursorAdapter.getItemViewType() - %d", type);		
		
		return type;
	}

	/**
	 * Folds each in/out pair of view types onto one item type. For example 8 or 9 gives Image, and
	 * 16 or 17 gives Call. Any other value, including TYPE_TEXT, gives Text.
	 */
	protected SCBoardListItemType toBoardListItemType(int itemViewType) {
		SCBoardListItemType type;
		switch (itemViewType) {
		case 2:
		case 3:
			type = SCBoardListItemType.Text;
			break;
		case 4:
		case 5:
			type = SCBoardListItemType.Audio;
			break;
		case 6:
		case 7:
			type = SCBoardListItemType.Video;
			break;
		case 8:
		case 9:
			type = SCBoardListItemType.Image;
			break;
		case 10:
		case 11:
			type = SCBoardListItemType.Location;
			break;
		case 12:
		case 13:
			type = SCBoardListItemType.Friend;
			break;
		case 14:
		case 15:
			type = SCBoardListItemType.File;
			break;
		case 16:
		case 17:
			type = SCBoardListItemType.Call;
			break;
		default:
			type = SCBoardListItemType.Text;
			break;
		}
		return type;
	}

	@Override
	protected View onInflateView(LayoutInflater inflater, Cursor cursor,
			SCBoardEventData data, ViewGroup root) {

		// The type is worked out again from the cursor rather than from the data argument or the
		// position cache.
		int viewType = getItemViewType(cursor);
		int layout = 0;

		switch (viewType) {
		case TYPE_OUT_TEXT:
			layout = R.layout.sc_board_list_item_out_text;
			break;

		case TYPE_OUT_CALL:
			layout = R.layout.sc_board_list_item_out_call;
			break;
			
		case TYPE_TEXT:
		case TYPE_IN_TEXT:
			layout = R.layout.sc_board_list_item_in_text;
			break;

		case TYPE_IN_CALL:
			layout = R.layout.sc_board_list_item_in_call;
			break;
			
		case TYPE_IN_AUDIO:
			layout = R.layout.sc_board_list_item_in_audio;
			break;
		case TYPE_OUT_AUDIO:
			layout = R.layout.sc_board_list_item_out_audio;
			break;

		case TYPE_IN_VIDEO:
			layout = R.layout.sc_board_list_item_in_video;
			break;
		case TYPE_OUT_VIDEO:
			layout = R.layout.sc_board_list_item_out_video;
			break;

		case TYPE_IN_IMAGE:
			layout = R.layout.sc_board_list_item_in_image;
			break;
		case TYPE_OUT_IMAGE:
			layout = R.layout.sc_board_list_item_out_image;
			break;

		case TYPE_IN_LOCATION:
			layout = R.layout.sc_board_list_item_in_location;
			break;
		case TYPE_OUT_LOCATION:
			layout = R.layout.sc_board_list_item_out_location;
			break;

		case TYPE_IN_FRIEND:
			layout = R.layout.sc_board_list_item_in_friend;
			break;
		case TYPE_OUT_FRIEND:
			layout = R.layout.sc_board_list_item_out_friend;
			break;

		case TYPE_IN_FILE:
			layout = R.layout.sc_board_list_item_in_file;
			break;
		case TYPE_OUT_FILE:
			layout = R.layout.sc_board_list_item_out_file;
			break;
			
		default:
			// Any type without a layout here is logged and gets no view.
			Ln.e("fc_error",
					"* * * Error: BoardCursorAdapter.newView() - unknown type: %d",
					viewType);
			return null;
		}

		// The root supplies layout parameters, but the view is not attached to it, because the
		// list adds item views itself.
		return inflater.inflate(layout, root, false);
	}
}
