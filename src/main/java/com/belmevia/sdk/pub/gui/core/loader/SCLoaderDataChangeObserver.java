/*
 * Reacts to Observable notifications by restarting one loader, identified by id, on the handler's
 * thread. onUpdate only posts the work, and reload runs later on the handler. reload reads the
 * context through a weak reference, so the observer does not keep it alive. It skips the restart
 * when the context is gone or no loader with that id exists. Otherwise it restarts the loader
 * through the loader manager with the stored callbacks and forces a load.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.os.Handler;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.HandlerObserver;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;

import java.lang.ref.WeakReference;
import java.util.Observable;

/**
 * This observer ensures that the bound loader is only reloaded if the context and the bound loader are not null.
 */
public class SCLoaderDataChangeObserver extends HandlerObserver {

	@Override
	protected synchronized void onUpdate(Observable observable, Object data) {
		Ln.d("fc_db", "LoaderDataChangeObserver.onChange() - %s", this);
		// Moves the restart off the notifying thread and onto the handler's thread.
		getHandler().post(new Runnable() {
			
			
			@Override
			public void run() {
				reload();
			}
		});	
	}

	//
	// Impl.
	//

	protected synchronized void reload() {
		try {
			Ln.d("fc_tmp", "LoaderDataChangeObserver() - reload() - %s", this);
			ILoaderHandlerContext context = _context.get();
			if (context == null) {
				Ln.w("fc_tmp", "* * * Warning: LoaderDataChangeObserver() - context  is null -> ignore this!");
				return;
			}

			Loader loader = context.getSupportLoaderManager().getLoader(_loaderId);
			// A missing loader is never created here, so only loaders that were already
			// initialised are restarted.
			if (loader == null) {
				Ln.w("fc_tmp", "* * * Warning: LoaderDataChangeObserver() - loader is null -> ignore this!");
				return;
			}

			// restartLoader builds a fresh loader through the _loader callbacks under the same id,
			// and forceLoad then starts its query at once.
			loader = context.getSupportLoaderManager().restartLoader(_loaderId, null, _loader);
			loader.forceLoad();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	//
	// Constructor
	//

	public SCLoaderDataChangeObserver(ILoaderHandlerContext context, ILoaderhandler loader, int id, Handler handler) {
		super(handler);
		// Only the context is held weakly. The loader callbacks are held strongly.
		_context = new WeakReference<ILoaderHandlerContext>(context);
		_loader = loader;
		_loaderId = id;
	}

	@Override
	public String toString() {
		return new StringBuffer("SCLoaderDataChangeObserver{")
				.append("_loaderId=").append(_loaderId)
				.append('}').toString();
	}



	//
	// Data
	//
	private final WeakReference<ILoaderHandlerContext> _context;
	private final ILoaderhandler _loader;
	private final int _loaderId;
	
}
