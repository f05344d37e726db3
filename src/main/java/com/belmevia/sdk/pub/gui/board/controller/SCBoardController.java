/*
 * Drives a filterable list of board events, either for one user id or, when the id is empty, for
 * all users. Loading is delegated to an SCBoardLoaderHandler that this class creates and restarts
 * whenever the filter mask, search text, user id or row limit changes. Filter state lives in
 * _filterMask and the search text; each change is pushed to the loader and then onDecorate lets
 * the decorator redraw. onCreate decorates and subscribes to the core facade's event bus;
 * onDestroy unsubscribes and dismisses the encryption progress dialog that the encrypt start and
 * stop events show and dismiss on the main thread. Clearing history asks for confirmation, deletes
 * in a background task, restarts the loader and schedules one more board update five seconds
 * later.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.BitUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCEnableSecureMessageEvent;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStartEvent;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStopEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.board.decorator.IBoardDecorator;
import com.belmevia.sdk.pub.gui.board.decorator.SCBoardDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IBoardLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseBoardLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBoardLoaderHandler;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The chat board controller, responsible for displaying a list of board events, which can be chat
 * messages or call entries.
 *
 * Use this controller if you want to enable history features in your app.
 */

public class SCBoardController
    extends SCBaseFilterListController<SCBoardEventData,
                                IBoardViewHolder,
                                IBoardListItemControllerFactory,
                                IBoardLoaderHandler<?>>
    implements IBoardController, IControllerRequestListener {

    /**
     * Task handle that the synchronized onListOverscroll cancels and clears at the start of every
     * overscroll.
     */
    private SimpleAsyncTask<Boolean> _checkPrevEventsTask;


    /**
     * Bit mask of active content filters, where 0 means none. getFilterStringParts turns bits 1,
     * 2, 4, 8, 16, 32 and 64 into label strings, and onCreateLoaderHandler and setFilterMask pass
     * the mask to the loader.
     */
    private int _filterMask = 0;
    /**
     * User whose events are listed. A null or empty value means all users, both in
     * getAllMessageIds and in the clear-history task. It is handed to the loader at creation and
     * on restart.
     */
    private String _id = null;

    /**
     * Created on the first encrypt-start event and reused while it is open. Set to null after
     * dismissal, so the next start event builds a new dialog.
     */
    private ProgressDialog _encryptProgressDialog;

    /**
     * Defaults to SCBoardDecorator. setDecorator can replace it, and setting null turns onDecorate
     * into a no-op.
     */
    private IBoardDecorator _decorator = new SCBoardDecorator();
    /**
     * When false, onListOverscroll returns at once, so the previous button is never revealed by
     * scrolling.
     */
    private boolean _enableOverscroll = true;


    public SCBoardController(
            View view, SCViewDescription vd,
            SCViewDescriptionMap vdMap,
            IBoardListItemControllerFactory itemControllerFactory, IControllerRequestListener requestListener) {

        super(view, vd, vdMap, itemControllerFactory, requestListener);
    }

    
    /**
     * Collects the ids of stored board events, matching the "userid" column when a user id is set
     * and all rows otherwise. Any exception is printed and yields an empty list, so the
     * clear-history task then removes nothing for those ids.
     */
    private List<String> getAllMessageIds() {
    	try {
			List<SCBoardEventData> bed = StringUtil2.isEmpty(getUserId()) ?
						SCBoardEventData.Companion.dao().queryForAll() :
						SCBoardEventData.Companion.dao().queryForEq("userid", getUserId());

            List<String> list = new ArrayList<String>(bed.size());
			for(SCBoardEventData ded : bed) {
				list.add(ded.getId());
			}
			Ln.d("fc_tmp", "SCBoardController.getAllMessageIds() - userid: %s, msg-ids: %s", getUserId(), Arrays.toString(bed.toArray()));
			return list;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return new ArrayList<String>(); 
    }
    

    /**
     * Reads the sticky SCEnableSecureMessageEvent and returns false when none has been posted.
     */
    private boolean isSecureMessageEnabled() {
        SCEnableSecureMessageEvent evt = SCCoreFacade.instance()
                .getStickyEvent(SCEnableSecureMessageEvent.class);

        Ln.d("fc_tmp", "RetryRunnable.run() - stickyEvent: %s", evt);

        if(evt != null) {
            return evt.getValue();
        }

        return false;
    }


    @Override
    public void onControllerEvent(SCBaseControllerEvent evt) {

    }

    @Override
    public void onButtonSearchClick(View view) {

    }

    @Override
    public void onButtonFilterClick(View view) {
        Ln.d("fc_tmp", "SCBoardController.onButtonFilterClick()");
        SCChoiceDialog dlg = onCreateFilterDialog();
        if(dlg != null) {
            dlg.show();
        }
    }

    @Override
    public void onButtonClearFilterClick(View view) {
        clearFilter();
    }


    private void onBindButtonPrev(IBoardViewHolder holder) {
        bindClickListener(holder.getItemButtonPrev(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPrevClicked(view);
            }
        });
    }

    /**
     * Each click widens the loader's row limit by 25 and reloads, for example from 25 rows to 50.
     * It then hides the previous button through onListLeavingTop until the next overscroll finds
     * more events.
     */
    @Override
    public void onButtonPrevClicked(View view) {
        if(getLoaderHandler() != null) {
            getLoaderHandler().incLimit(25);
            getLoaderHandler().restart();
            onListLeavingTop();
        }
    }


    @Override
    public void showFilterDialog() {

    }


    /**
     * Resets the mask through setFilterMask so the loader gets it, then drops the text query and
     * empties the search field.
     */
    @Override
    public void clearFilter() {
        _filterMask = 0;                        //Clears all filter flags
        this.setFilterMask(_filterMask);        //this will also restart the loader
        getLoaderHandler().setFilterQuery(null);
        this.setText(getViewHolder().getItemEditSearch(), "");
    }


    /**
     * The confirmation dialog cannot be cancelled by tapping outside, so only its two buttons
     * close it. Confirm runs onClearHistoryConfirm; cancel closes the dialog and calls the empty
     * onClearHistoryCancel hook.
     */
    @Override
    public void clearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String msg = getApplicationContext().getString(R.string.sc_msg_confirm_delete);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getApplicationContext().getString(R.string.sc_std_btn_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onClearHistoryConfirm();
                            }
                        })
                .setNegativeButton(getApplicationContext().getString(R.string.sc_std_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                onClearHistoryCancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * With an empty user id, the background step removes call and message history for every
     * collected id through the service mediator and returns 0. Otherwise it returns what
     * BoardDeleteHandler.clearHistory gives for that one user. The toasts report the task's
     * success or failure.
     */
    protected void onClearHistoryConfirm() {
        SimpleAsyncTask<Integer> task = new SimpleAsyncTask<Integer>(getContext()) {
            @Override
            protected void onShowFailure() {
                ToastUtil.showToast(SCBoardController.this.getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
            }

            @Override
            protected void onShowSuccess() {
                ToastUtil.showToast(SCBoardController.this.getContext(), R.string.sc_msg_chat_history_deleted, Toast.LENGTH_SHORT, Gravity.CENTER);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                if (StringUtil2.isEmpty(_id)) {
                    List<String> ids = getAllMessageIds();
                    C2CallServiceMediator.getInstance().removeCallHistory(ids);
                    C2CallServiceMediator.getInstance().removeMessageHistory(ids);
                    return 0;
                }
                return BoardDeleteHandler.instance().clearHistory(_id);

            }

            @Override
            protected void onSuccess(Integer result) {
                try {
                    // In the all-users case, the local board event and media tables are emptied as
                    // well before the loader restarts. A SQLException is printed and skips the
                    // restart, but the delayed update below is still scheduled.
                    if (StringUtil2.isEmpty(_id)) {
                        TableUtils.clearTable(
                                SCBoardEventData.Companion.dao().getConnectionSource(),
                                SCBoardEventData.class);
                        TableUtils.clearTable(
                                SCMediaData.dao().getConnectionSource(),
                                SCMediaData.class);
                    }
                    getLoaderHandler().restart();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // update the board once more after a delay
                final Timer timer = new Timer();
                // The timer fires once after 5000 ms and cancels itself in finally, so its thread
                // ends even if updateBoard throws.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Ln.d("fc_tmp", "SCBoardContrller.onClearHistoryConfirm() - delayed update event fired.");
                            SCCoreFacade.instance().updateBoard();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 5000);

            }
        };
        task.execute();
    }

    protected void onClearHistoryCancel() {

    }


    protected SCChoiceDialog onCreateFilterDialog() {
        return C2CallSdk.dialogFactory().createFilterBoardDialog(this);
    }


    /**
     * Decorates after the base setup and subscribes last, so events are delivered only once the
     * views have their first state.
     */
    @Override
    public void onCreate(Context ctx, SCActivityResultDispatcher activityResultDispatcher) {
        super.onCreate(ctx, activityResultDispatcher);
        onDecorate();
        SCCoreFacade.instance().subscribe(this);
    }

    protected void onDecorate() {
        if(_decorator != null) {
            _decorator.decorate(this);
        }
    }


    @Override
    public void onPostCreate() {
        super.onPostCreate();
        showFilterInput(false);
    }


    /**
     * Unsubscribes, then dismisses any open encryption dialog and drops the reference before the
     * base teardown.
     */
    @Override
    public synchronized void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);
        if (_encryptProgressDialog != null) {
            _encryptProgressDialog.dismiss();
            _encryptProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Without a loader, the query is logged and dropped and nothing is redecorated. Otherwise the
     * query, including an empty one, replaces the loader's filter, and the list reloads and is
     * redrawn.
     */
    @Override
    public void onSearchQuery(String query) {
        Ln.e("fc_tmp", "SCBoardController.onSearchQuery() - %s / %s", query, getLoaderHandler());
        if (getLoaderHandler() == null) {
            Ln.e("fc_tmp", "SCBoardController.onSearchQuery() - getLoaderHandler == null");
            return;
        }
        getLoaderHandler().setFilterQuery(query);
        getLoaderHandler().restart();
        onDecorate();
    }

    @Override
    public void onSearchTextChanged(TextView textView, Editable s) {
        onSearchQuery(s.toString());
    }

    
    /**
     * Stores the mask even when no loader exists yet. onCreateLoaderHandler reads getFilterMask
     * later, so an early mask still applies. For example, mask 9 is logged as "1001" and selects
     * the audio and image labels.
     */
    @Override
    public void setFilterMask(int mask) {
        _filterMask = mask;
        Ln.d("fc_tmp", "SCBoardController.setFilterMask() - mask: %s, userid: %s, loaderHandler: %s", Integer.toString(mask, 2), this._id, getLoaderHandler());

        if(getLoaderHandler() != null) {
            getLoaderHandler().setFilterMask(getFilterMask());
            getLoaderHandler().restart();
        }

        onDecorate();
    }


    public void setDecorator(IBoardDecorator decorator) {
        this._decorator = decorator;
    }


    public void setEnableOverscroll(boolean enableOverscroll) {
        this._enableOverscroll = enableOverscroll;
    }

    /**
     * Reuses the existing dialog when one is open and shows it with the encryption progress
     * message.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected void onEvent(SCEncryptFileStartEvent evt) {
        Ln.d("fc_tmp", "SCBoardController.onEvent() - evt: %s", evt);
        if (_encryptProgressDialog == null) {
            _encryptProgressDialog = new ProgressDialog(getContext());
        }
        _encryptProgressDialog.setCancelable(true);

        _encryptProgressDialog.setMessage(C2CallSdk.context().getString(R.string.sc_msg_encrypt_file_progress));
        _encryptProgressDialog.show();
    }


    /**
     * Hides the previous button when the list moves away from its top.
     */
    @Override
    protected void onListLeavingTop() {
        SCBaseController.setVisibility(getViewHolder().getItemButtonPrev(), false);
    }


    /**
     * Compares the loader's unlimited result count with the rows in the adapter's cursor. For
     * example, 120 events against 25 rows calls onLoadPreviousEvents, while 25 against 25 hides
     * the previous button. It returns early when overscroll is off or when the adapter or loader
     * is missing. The list adapter is cast to CursorAdapter.
     */
    @Override
    protected synchronized void onListOverscroll() {

        if(!this.enableOverscroll()) {
            return;
        }


        if(_checkPrevEventsTask != null) {
            _checkPrevEventsTask.cancel(true);
            _checkPrevEventsTask = null;
        }

        IBoardLoaderHandler<?> loaderHandler = getLoaderHandler();
        CursorAdapter adapter = (CursorAdapter)getViewHolder().getItemList().getAdapter();
        if(adapter == null || loaderHandler == null) {
            return;
        }

        long eventCount = loaderHandler.getNoLimitResultCount();
        int listCount = adapter.getCursor().getCount();
        boolean loadMore = eventCount > listCount;


        Ln.d("fc_tmp", "SCBoardController.onListOverscroll() - eventCount: %d, listCount: %d -> %b",
                        eventCount, listCount, loadMore);

        if(loadMore) {
            onLoadPreviousEvents();
        }
        else {
            SCBaseController.setVisibility(getViewHolder().getItemButtonPrev(), false);
        }
    }


    /**
     * Base behaviour only reveals the previous button, and a click on it loads the next 25 rows.
     * Subclasses can override this hook.
     */
    protected void onLoadPreviousEvents() {
        SCBaseController.setVisibility(getViewHolder().getItemButtonPrev(), true);
    }


    /**
     * Closes the encryption progress dialog if one is open and clears the field, so the next start
     * event creates a fresh one.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected void onEvent(SCEncryptFileStopEvent evt) {
        Ln.d("fc_tmp", "SCBoardController.onEvent() - evt: %s", evt);

        if (_encryptProgressDialog != null) {
            _encryptProgressDialog.dismiss();
            _encryptProgressDialog = null;
        }
    }


    /**
     * Ignores an id equal to the current one, including null against null. Otherwise it restarts
     * the loader with the new id. Before the loader exists, the id is only stored and
     * onCreateLoaderHandler uses it.
     */
    @Override
    public void setUserId(String id) {
        Ln.d("fc_tmp", "SCBoardController.setUserId() - %s", id);
        if(StringUtil2.equalsNullSafe(_id, id)) {
            return;
        }

        _id = id;

        if(getLoaderHandler() != null) {
            getLoaderHandler().restart(true, _id);
        }
    }


    /**
     * Builds the loader from the current _id and mask, so a user id or filter set before creation
     * is not lost.
     */
    @Override
    public IBoardLoaderHandler<?> onCreateLoaderHandler(IListViewProvider viewProvider, ILoaderHandlerContextProvider contextProvider,
                                                        IBoardListItemControllerFactory itemControllerFactory,
                                                        SCViewDescriptionMap vdMap) {
        Ln.d("fc_tmp", "SCBoardController.onCreateLoaderHandler()");
        SCBaseBoardLoaderHandler<Cursor> cloader = new SCBoardLoaderHandler(contextProvider, viewProvider, _id, vdMap, itemControllerFactory);
        cloader.setFilterMask(getFilterMask());
        return cloader;
    }


    @Override
    public String getUserId() {
        return _id;
    }


    @Override
    public int getFilterMask() {
        return _filterMask;
    }


    /**
     * Starts with the filter label and a space, then joins the mask's labels and the quoted search
     * text with commas. For example, mask 9 with search bob gives the filter label, then the audio
     * label, then the image label, then "bob" in quotes.
     */
    @Override
    public String createFilterDescription() {
        StringBuilder sb = new StringBuilder();

        sb.append(getApplicationContext().getString(R.string.sc_filter_label_filter));
        sb.append(" ");

        boolean first = true;
        for(String part : this.getFilterStringParts()) {
            if (!first) sb.append(",");
            first = false;
            sb.append(part);
        }

        String search = getSearchText();
        if(!StringUtil2.isEmpty(search)) {
            if (!first) sb.append(",");
            first = false;
            sb.append("\"");
            sb.append(search);
            sb.append("\"");
        }

        return sb.toString();
    }


    /**
     * Labels come out in a fixed order by bit: 8, 16, 1, 4, 64, 32, 2, which is audio, calls,
     * images, locations, messages, missed, videos. Bits outside these seven add nothing.
     */
    public List<String> getFilterStringParts() {
        List<String> result = new ArrayList<String>();

        if (BitUtil.hasFlag(_filterMask, 8)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_audio_name));
        }
        if (BitUtil.hasFlag(_filterMask, 16)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_calls_name));
        }
        if (BitUtil.hasFlag(_filterMask, 1)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_images_name));
        }
        if (BitUtil.hasFlag(_filterMask, 4)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_locations_name));
        }
        if (BitUtil.hasFlag(_filterMask, 64)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_messages_name));
        }
        if (BitUtil.hasFlag(_filterMask, 32)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_missed_name));
        }
        if (BitUtil.hasFlag(_filterMask, 2)) {
            result.add(getApplicationContext().getString(R.string.sc_filter_board_videos_name));
        }
        return result;
    }


    /**
     * A filter counts as active when the search text is non-empty or any mask bit is set.
     */
    @Override
    public boolean isFilterActive() {
        return !StringUtil2.isEmpty(getSearchText()) || _filterMask != 0;
    }

    protected boolean enableOverscroll() {
        return _enableOverscroll;
    }


    @Override
    protected IBoardViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription) {
        return new SCBoardViewHolder(view, viewDescription);
    }

    /**
     * Binds the previous button after the base bindings, using the view the holder resolved.
     */
    @Override
    protected void onBindViewHolder(IBoardViewHolder holder) {
        super.onBindViewHolder(holder);
        onBindButtonPrev(holder);
    }


}
