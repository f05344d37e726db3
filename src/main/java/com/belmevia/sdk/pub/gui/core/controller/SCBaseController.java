/*
 * Provides the shared base for view controllers. A controller owns one view, a view description
 * and a request listener from construction, and gains a context, handler and view holder in
 * onCreate, which also registers it with the activity-result dispatcher. Subclasses supply
 * onCreateViewHolder and onBindViewHolder, which resetViewHolder calls in that order. Events leave
 * the controller through the request listener, either directly via fireEvent or as a delayed
 * SCFinishEvent from finish. onDestroy runs when called explicitly or when the view detaches from
 * its window, and it drops every reference and unregisters from the dispatcher. The static helpers
 * below wrap common widget calls and tolerate null views.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.ad.manager.AdManager;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.lib.util.device.DrawableExtra;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.core.common.IActivityResultListener;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.util.Validate;

public abstract class SCBaseController <T extends IViewHolder> implements IController<T>, View.OnAttachStateChangeListener, IActivityResultListener{
	/**
	 * Shared by every controller. It is set from the first context passed to any onCreate and
	 * never cleared, so getApplicationContext still has a fallback after onDestroy.
	 */
	private static Context applicationContext = null;
	private Context _context;
	private Fragment _fragment;
	private Handler _handler;   
	private IControllerRequestListener _requestListener;
	private final SCViewDescription _viewDescription;
	private ProgressDialog _progressDialog;
	private T _viewHolder;
	private View _view;
	/**
	 * Set by onDestroy and cleared again by onCreate; onViewAttachedToWindow checks it.
	 */
	private boolean _isDestroyed = false;
	private SCActivityResultDispatcher _resultDispatcher;
	
	public SCBaseController(final View view,  SCViewDescription viewDescription, IControllerRequestListener requestListener){
		Validate.notNull(view, "view must not be null");
		Validate.notNull(viewDescription, "viewDescription must not be null");
		_view = view;
		_viewDescription = viewDescription;
		// Registering here ties the controller's lifetime to the view: detaching the view from its
		// window runs onDestroy.
		_view.addOnAttachStateChangeListener(this);
		_requestListener = requestListener;
	}
	
	public SCBaseController(final View view,  SCViewDescription viewDescription){
		this(view, viewDescription, null);
	}
	
	@Override
	public Context getContext() {
		// A null context means onCreate has not run yet or onDestroy has cleared it; the error is
		// logged, but null is still returned.
		if(_context == null) {
			Ln.e("fc_err", "getContext() == null");
		}
		return _context;
	}
		
	protected void finish() {
		// If a listener is set, a zero delay still posts through the handler, so the finish event
		// arrives on a later message loop pass rather than within this call.
		finish(0);		
	}
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher resultDispatcher) {
		Ln.d("fc_tmp", "SCBaseController.onCreate() - %s", this);
		// Throws before any field is touched, so a rejected call leaves the controller unchanged.
		if(context == null) throw new IllegalArgumentException("context must not be null!");
		// The handler is created before the view holder so that onBindViewHolder and onPostCreate
		// can already post through getHandler(). Handler() binds to the calling thread's looper,
		// so onCreate must run on a thread that has one.
		_handler = new Handler();
		_context = context;
		if(applicationContext == null) {
			applicationContext = context.getApplicationContext();
		}
		_resultDispatcher = resultDispatcher;
		// The view holder is built only here, once context and handler are set, not in the
		// constructor.
		resetViewHolder();
		if(_resultDispatcher != null) {
			_resultDispatcher.addListener(this);
		}
		// Clearing the flag lets a controller that was destroyed be created again.
		_isDestroyed = false;
		// Subclass hook that runs last, once context, handler, holder and dispatcher registration
		// are all in place.
		onPostCreate();
	}
	
	@Override
	public Activity getContextActivity () {
		Context context = _context;
		if(context == null) {
			return null;
		}
		// Only an Activity context is returned; any other context, or none, yields null.
		if(context instanceof Activity) {
			return (Activity)context;
		}
		
		return null;
	}
	
	@Override
	public View getView() {
		return _view;
	}

	@Override
	public Fragment getFragment() {
		return _fragment;
	}

	@Override
	public final void onCreate(Fragment fragment, SCActivityResultDispatcher resultDispatcher) {
		if(fragment == null) {
			throw new IllegalStateException("Fragment must not be null!");
		}
		_fragment = fragment;
		// A fragment that is not attached to an activity gives a null activity here, which the
		// other overload rejects with IllegalArgumentException.
		onCreate(fragment.getActivity(), resultDispatcher);		
	}

	
	@Override
	public void onStart() {

	}
	
	@Override
	public void onResume() {
		Ln.d("fc_tmp", "SCBaseController.onResume()");
		if(!(this instanceof ICallbarController) && !(this instanceof IVideoCallController)) {
			AdManager.getInstance().isEnabled(getContext());
		}
	}
	
	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public synchronized void onDestroy() {
		// Removing the listener first stops a later detach from calling onDestroy a second time.
		if(_view != null) {
			_view.removeOnAttachStateChangeListener(this);
		}
		// Once these references are dropped, getContext() returns null and a pending finish
		// runnable finds no listener.
		_fragment = null;
		_context = null;
		_viewHolder = null;
		_view = null;
		_requestListener = null;
		
		if(_resultDispatcher != null) {
			_resultDispatcher.removeListener(this);
		}
		AdManager.getInstance().attachController(this);
		_isDestroyed = true;
	}

	@Override
	public T getViewHolder() {
		return _viewHolder;
	}
	
	public boolean handleMustBeOnline() {
		// A missing context or handler is only logged; ConnectionGuard is still called with
		// whatever values are present.
		if(_context == null || _handler == null) {
			Ln.e("fc_error", "* * * Warning - SCBaseController.handleMustBeOnline() - Mediator is not initialized correctly");
		}
		return ConnectionGuard.checkConnection(_context, _handler);
	}
	
	protected synchronized void finish(long delay) {
		try{
			// Negative delays are clamped, e.g. finish(-500) posts with a delay of 0.
			long _delay = Math.max(0, delay);
			// getHandler() is non-null only after onCreate. If a listener is set before that,
			// posting throws, and the catch below prints the stack trace.
			if(getRequestListener() != null) {
				getHandler().postDelayed(new Runnable() {					
					@Override
					public void run() {
						// The listener is read again when the runnable runs, because onDestroy may
						// have cleared it during the delay. In that case the event is dropped and
						// only logged.
						if(_requestListener != null) {
							Ln.e("fc_tmp", "SCBaseController.finish() - %s", this);
							_requestListener.onControllerEvent(new SCFinishEvent());
						}else {
							Ln.e("fc_tmp", "SCBaseController.finish() - No Request listener");
						}
					}
				}, _delay);
				
			}else {
				Ln.e("fc_tmp", "SCBaseController.finish() - No Request listener..");
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();			
		}
	}
	
	@Override
	public synchronized void fireEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SCBaseController.fireEvent() - listener: %s", getRequestListener());
		// With no listener set, the event is dropped.
		if(getRequestListener() != null) {
			getRequestListener().onControllerEvent(event);
		}
	}
	
	@Override
	public void onViewAttachedToWindow(View view) {
		// Attach events after onDestroy are rejected until onCreate resets the flag.
		if(_isDestroyed) {
			throw new IllegalStateException("Mediator is already destroyed!");
		}
	}
	
	@Override
	public void onViewDetachedFromWindow(View view) {
		// Detaching the view from its window ends the controller's life.
		onDestroy();
	}

	public void resetViewHolder() {
		// Can be called again after onCreate to rebuild the holder from the same view and
		// description. The previous holder is replaced, not reused.
		_viewHolder = onCreateViewHolder(_view, _viewDescription);
		onBindViewHolder(_viewHolder);
	}
	
	@Override
	public void setRequestListener(IControllerRequestListener requestListener) {
		this._requestListener = requestListener;
	}
	
	@Override
	public IControllerRequestListener getRequestListener() {
		return _requestListener;
	}
	
	@Override
	public Handler getHandler() {
		return _handler;
	}
	
	protected abstract T onCreateViewHolder(View view, SCViewDescription viewDescription);
	protected abstract void onBindViewHolder(T holder);
	/**
	 * Empty hook for subclasses, invoked at the end of onCreate(Context, ...).
	 */
	public void onPostCreate() {}

	protected SCViewDescription getViewDescription() {
		return _viewDescription;
	}

	@Override
	public Context getApplicationContext() {
		// While a context is set it is returned as is, even when it is an Activity. The static
		// application context is used only before onCreate or after onDestroy.
		if(_context != null)  {
			return _context;
		}else {
			return applicationContext;
		}
	}

	@Override
	public Context getContext(boolean currentValid) {
		// Both branches return the same field; true routes through getContext(), which also logs
		// when the field is null.
		return currentValid ? getContext() : _context;
	}

	@Override
	public void showProgressDialog(boolean show) {
		Ln.d("fc_tmp", "SCBaseController.showProgressDialog() - show: %b, _progressDialog: %s, this: %s", 
				show, _progressDialog, this);
		if(show) {
			// A new dialog is shown only if none exists or the previous one is no longer showing,
			// so repeated show(true) calls do not stack dialogs. The dialog is attached to
			// getContext(), while its text is read through getApplicationContext().
			if(_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = ProgressDialog.show(getContext(), null, getApplicationContext().getString(R.string.sc_msg_std_please_wait));
			}
		}else {
			// Hiding dismisses and forgets the dialog, so the next show(true) creates a fresh one.
			if(_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		}		
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Context context = getContext();
		Fragment fragment = getFragment();
		// A fragment, which only onCreate(Fragment, ...) sets, takes precedence so that the result
		// returns to that fragment. Otherwise an activity context starts the request, and nothing
		// happens for a null or non-activity context.
		if(fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		}else if(context != null){
			if(context instanceof FragmentActivity) {
				((FragmentActivity)context).startActivityForResult(intent, requestCode);
			}else if(context instanceof Activity) {
				((Activity)context).startActivityForResult(intent, requestCode);
			}
			else if(context instanceof AppCompatActivity) {
				((AppCompatActivity)context).startActivityForResult(intent, requestCode);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Base implementation only logs. Results arrive here because onCreate registered this
		// controller with the dispatcher.
		Ln.d("fc_tmp", "SCBaseController.onActivityResult() - request: %d, result: %d (%s)", requestCode, resultCode, this);	
	}

	@Override
	public void reset() {
	}
	
	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false by default; subclasses override it to take part in back handling.
		return false;
	}
	//*************************************************************************************************
	// Utility Methods
	//*************************************************************************************************

    public static boolean bindClickListener(View view, View.OnClickListener l) {
        // Returns false and leaves the view untouched when either argument is null. The
        // long-click, focus, text watcher and checked-change helpers follow the same rule.
        if(view == null || l == null) {
            return false;
        }
        view.setOnClickListener(l);
        return true;
    }
    
    public static boolean bindLongClickListener(View view, View.OnLongClickListener l) {
        if(view == null || l == null) {
            return false;
        }
        view.setOnLongClickListener(l);
        return true;
	}
    
    public static boolean bindFocusChangeListener(View view, View.OnFocusChangeListener l) {
        if(view == null || l == null) {
            return false;
        }
        view.setOnFocusChangeListener(l);
        return true;
	}
    
    public static boolean bindTouchListener(View view, View.OnTouchListener l) {
        // Unlike bindClickListener, this passes a null listener through, clearing any touch
        // listener already set. bindEditActionListener, bindRecyclerListener and
        // bindItemClickListener behave the same way.
        if(view == null) {
            return false;
        }
        view.setOnTouchListener(l);
        return true;
	}

    public static boolean bindEditActionListener(TextView view, TextView.OnEditorActionListener l) {
        if(view == null) {
            return false;
        }
        view.setOnEditorActionListener(l);
        return true;
	}
    
    public static boolean bindRecyclerListener(ListView view, AbsListView.RecyclerListener l) {
        if(view == null) {
            return false;
        }
        view.setRecyclerListener(l);
        return true;
	}


    public static boolean bindItemClickListener(ListView view, AdapterView.OnItemClickListener l) {
        if(view == null) {
            return false;
        }
        view.setOnItemClickListener(l);
        return true;
	}   

    public static boolean bindTextWacther(TextView view, TextWatcher watcher) {
        if(view != null && watcher != null) {
            // Watchers are added, not replaced, so calling this twice with different watchers
            // keeps both on the view.
            view.addTextChangedListener(watcher);
            return true;
        }
       return false;
    }

    public static boolean bindCheckChangedListener(CompoundButton box, CompoundButton.OnCheckedChangeListener l) {
        if(box != null && l != null) {
            box.setOnCheckedChangeListener(l);
            return true;
        }
        return false;
    }

    public static String getText(TextView view) {        
        // A null view reads as an empty string rather than null.
        return view != null ? view.getText().toString() : "";
    }

    public static void setText(TextView view, CharSequence text) {
        if(view == null) {
            return;
        }
        view.setText(text);
    }

    public static void setEnabled(View view, boolean enabled) {
        if(view == null) {
            return;
        }
        view.setEnabled(enabled);
    }

    public static void setInputError(TextView input, String error) {
        if(input == null) {
            return;
        }
        input.setError(error);
    }
    
    public static void setError(TextView input, String error) {        
        if(input == null) {
            return;
        }
        
        // Compound drawables are ordered left, top, right, bottom; only the right slot, index 2,
        // carries the error icon.
        Drawable[] drawables = input.getCompoundDrawables();
        boolean bNoOldIcon = drawables[2] == null;
        boolean bNoNewError = (error == null);
        // Returns early when there is no icon to clear and no error to show.
        if(bNoOldIcon && bNoNewError)
            return;        
        
        Drawable icon = null;
        // A null error leaves the icon null, which clears the right slot below while keeping the
        // other three drawables.
        if(null != error) {            
            icon = input.getContext().getResources().getDrawable(R.drawable.sc_std_validation_icon_invalid);
        }
        
        DrawableExtra.scaleDrawableHeight(icon, input.getHeight());
        
        // set the new error icon
        input.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], icon, drawables[3]);
    }

    public static void setVisibility(View view, int visibility) {
        if(view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    public static void setVisibility(View view, boolean visible) {
        if(view == null) {
            return;
        }
        // False maps to GONE rather than INVISIBLE, so the view also gives up its layout space.
        if(visible) {
            setVisibility(view, View.VISIBLE);
        }else {
            setVisibility(view, View.GONE);
        }
    }

    public static boolean isVisibile(View view) {
        if(view == null) {
            return false;
        }

        // Checks only this view's own flag. isShown below also requires every ancestor to be
        // visible and the view to be attached.
        return view.getVisibility() == View.VISIBLE;
    }

    public static boolean isShown(View view) {
        if(view == null) {
            return false;
        }

        return view.isShown();
    }

    public static boolean cancelTask(AsyncTask<?, ?, ?> task, boolean interrupt) {
        // Returns true only when a cancel was actually requested, so a null or already cancelled
        // task yields false.
        if(task != null && !task.isCancelled()) {
            task.cancel(interrupt);
            return true;
        }
        return false;
    }

    public static boolean cancelTask(AsyncTask<?, ?, ?> task) {
    	// Cancels without interrupting a background thread that is already running.
    	return cancelTask(task, false);
    }

    public static void requestFocus(View view) {
        if(view == null) {
            return;
        }
        view.requestFocus();
    }

    public static void setAdapter(ListView list, ListAdapter adapter) {
        if(list == null) {
            return;
        }
        list.setAdapter(adapter);
    }

    public static boolean isChecked(CompoundButton button) {
        return button != null && button.isChecked();
    }

    public static void setChecked(CompoundButton button, boolean checked) {
        if(button == null) {
            return;
        }
        button.setChecked(checked);
    }

    public static void setImageResource(ImageView view, int res) {
        if(view == null) {
            return;
        }
        view.setImageResource(res);
    }

    public static void setImageBitmap(ImageView view, Bitmap bmp) {
        if(view == null) {
            return;
        }
        view.setImageBitmap(bmp);
    }

    public static void setProgress(ProgressBar progressBar, int progress) {
        if(progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
    }
    
    public static int getId(View view) {
    	// A null view yields 0.
    	return view != null ? view.getId() : 0;
    }

	@Override
	public boolean onConfigurationChanged(Configuration newConfig) {
		// Returns false by default; subclasses override it to react to configuration changes.
		return false;
	}

}
