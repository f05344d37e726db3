/*
 * Shared base for loader callbacks. It holds the handler's loader id, fixed ids for each kind of
 * list, and helper methods. initLoaderHandler restarts an existing loader that is not reset, and
 * otherwise initialises one. cancelLoad checks once, by reflection, whether a public cancelLoad
 * exists and caches the answer for all instances. onWorkaroundListUpdateIssue forces a ListView
 * relayout by calling its protected layoutChildren.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

import java.lang.reflect.Method;

public abstract class SCBaseLoaderHandler<L> implements ILoaderhandler<L> {
	private int _loaderId;

	public static final int LOADER_MESSAGES 		= 0;
	public static final int LOADER_CONTACTS 		= 1;
	public static final int LOADER_CONTACT_EXTRA 	= 2;
	public static final int LOADER_GROUP_MEMBERS 	= 3;
	public static final int LOADER_MESSAGES_HISTORY = 4;
	public static final int LOADER_USER_MESSAGES 	= 5;
	public static final int LOADER_BOARD_MESSAGES 	= 6;
	public static final int LOADER_ADDRESSBOOK 		= 7;
	public static final int LOADER_BROADcAST 		= 8;
	/**
	 * Null until the first cancelLoad call, then fixed for the whole process. The check is made
	 * against the first loader's class only.
	 */
	private static Boolean __isCancelLoadAvailable;

	protected void cancelLoad(Loader<?> loader) {
		if(__isCancelLoadAvailable == null) {
			try {
				Method m = loader.getClass().getMethod("cancelLoad");
				__isCancelLoadAvailable = m != null;
			} catch (Exception e) {
				__isCancelLoadAvailable = Boolean.valueOf(false);
			}
		}

		Ln.d("tmp", "SCBaseLoaderHandler.cancelLoad() - id: %d, this: %s, avaliable: %b",
				loader.getId(),
				this,
				__isCancelLoadAvailable
				);

		// Unboxing is safe here because the block above always assigns a value.
		if(__isCancelLoadAvailable) {
			try {
				loader.cancelLoad();
			} catch (Throwable e) {
				Ln.e("fc_error", "* * * SCBaseLoaderHandler.cancelLoad() - exception: %s", e.toString());
			}
		}
	}
	
	/**
	 * @return the loaderId
	 */
	public int getLoaderId() {
		return _loaderId;
	}

	/**
	 * activity must be non-null. An existing loader that is not reset is restarted, which discards
	 * its old data. Otherwise initLoader creates it, or reuses a reset one; after destroyLoader,
	 * for example, getLoader returns null and initLoader runs.
	 */
	public static void initLoaderHandler(ILoaderhandler<?> loaderHandler, ILoaderHandlerContext activity, int  id) {
		Ln.d("fc_tmp", "BaseLoaderHandler.initLoaderHandler() - %s", loaderHandler);
		LoaderManager lm = activity.getSupportLoaderManager();
		Loader<?> loader = lm.getLoader(id);
		if(loader != null && !loader.isReset()) {
			lm.restartLoader(id, null, loaderHandler);
		}
		else {
			lm.initLoader(id, null, loaderHandler);
		}
	}

	public abstract AbsListView getListView();

	/**
	 * Only logs. Subclasses call super after handling the data themselves.
	 */
	@Override
	public void onLoadFinished(Loader<L> loader, L data) {
		Ln.d("fc_sectionlist", "SCBaseLoaderHandler.onLoadFinished() - loaderId: %d / %d", loader.getId(), getLoaderId());
	}

	protected void onWorkaroundListUpdateIssue(Loader<L> loader, L data) {
		Ln.d("fc_sectionlist", "SCBaseLoaderHandler.onWorkaroundListUpdateIssue()");

		try {
			AbsListView list = getListView();
			if(list == null) {
				Ln.w("fc_sectionlist", "* * * Warning: SCBaseLoaderHandler.onWorkaroundListUpdateIssue() - list is null");
				return;
			}

			// Only ListView is handled. getDeclaredMethod on ListView.class finds ListView's own
			// layoutChildren, and setAccessible is needed because that method is protected. Any
			// failure is printed and the list is left as it was.
			if (list instanceof ListView) {
				Method method = ListView.class.getDeclaredMethod("layoutChildren");
				Ln.d("fc_sectionlist", "SCBaseLoaderHandler.onWorkaroundListUpdateIssue() - method 'layoutChildren()': %s", method);
				method.setAccessible(true);
				method.invoke(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param loaderId the loaderId to set
	 */
	public void setLoaderId(int loaderId) {
		_loaderId = loaderId;
	}
}
