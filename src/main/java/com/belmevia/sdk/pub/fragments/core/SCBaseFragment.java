/*
 * Base fragment that ties an inflated layout to a controller through the Android fragment
 * lifecycle. onAttach checks and binds the host's callbacks, and onCreate reads the layout id and
 * tag from the arguments. onCreateView inflates that layout or the subclass default, and
 * onActivityCreated asks the subclass for a view description and a controller and wires the
 * controller to this fragment. After that, activity results, back presses, configuration changes
 * and resumes go to the controller, and controller events go to the callbacks.
 */
package com.belmevia.sdk.pub.fragments.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.util.Validate;

public abstract class SCBaseFragment<T extends IController, Callbacks extends IFragmentCallbacks> extends Fragment implements IControllerRequestListener, IFragmentCommunication{

	
	/**
	 * Interface the host context must implement; null or NoCallbacks turns the check in onAttach
	 * off.
	 */
	private Class<Callbacks> _callbacksClass;
	private T _controller;
	private IFragmentCommunication _communication;
	
	private int _layout = 0;
	private String _extraTag;
	private Callbacks _callbacks;


	public static int getId(String name){
		return ResourceUtils.getResourceId(name);
	}
	
	public SCBaseFragment() {
		this(null);
	}	

	public Callbacks getCallbacks() {
		return _callbacks;
	}
	
	
	public T getController() {
		return _controller;
	}


	public String getExtraTag() {
		return _extraTag;
	}

	public SCBaseFragment(Class<Callbacks> clsCallbacks) {
		super();
		_callbacksClass = clsCallbacks;
		// Runs during construction, before any subclass field initializers, so overrides must not
		// read subclass fields.
		_communication = onCreateCommunication();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		// Order matters here: the view description and the inflated view must both exist before
		// the controller is built from them, and failing either check stops the fragment before
		// any controller exists.
		SCViewDescription vd = onCreateViewDescription();
		if(vd == null)
			throw new IllegalStateException("ViewDescription must not be null");

		if(getView() == null){
			throw new IllegalStateException("No view created - override orCreateView() in " + getClass().getName());
		}
	
		_controller = onCreateController(getView(), vd);	
		Validate.notNull(_controller, "Controller must not be null!");
		Validate.isInstanceOf(SCBaseController.class, _controller, "Controller must extends BaseController");
		
		// onCreateView inflates with no parent, so the root's XML size attributes are not applied;
		// both dimensions are forced to fill the parent here.
		final ViewGroup.LayoutParams lp = getView().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.FILL_PARENT;
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        getView().setLayoutParams(lp);
		
        final SCActivityResultDispatcher resultDispatcher = onCreateResultDispactcher();
        
    	// The pre hook sees the controller before it has a request listener or has run onCreate,
    	// while the post hook sees it fully set up; the options menu is rebuilt only after both
    	// hooks.
    	onControllerPreCreate(_controller);
	
		_controller.setRequestListener(this);
		_controller.onCreate(this, resultDispatcher);
			
		onControllerPostCreate(_controller);
		getActivity().invalidateOptionsMenu();
		
		super.onActivityCreated(savedInstanceState);
	
	}
	
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "BaseFragment.onActivityResult() - %d / %d (%s)", requestCode, resultCode, this);
		// Relies on onActivityCreated having set _controller; results go to the dispatcher the
		// controller received in onCreate.
		if(_controller.getResultDispatcher() != null){
			_controller.getResultDispatcher().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	
		Ln.d("fc_tmp","BaseFragment.onAttach(%s)", context.getClass().getName());
		
		// Example: SCVideoCallFragment passes its Callbacks interface, so attaching it to an
		// activity that lacks it throws here. With NoCallbacks or null, _callbacks stays null and
		// onControllerEvent drops events.
		if(_callbacksClass != null && _callbacksClass != NoCallbacks.class){
			boolean assignable = _callbacksClass.isAssignableFrom(context.getClass());
			Ln.d("fc_tmp","BaseFragment.onAttach() - assignable: %b", assignable);
			if(assignable == false){
				throw new IllegalStateException("Activity (" 
						+ context.getClass().getSimpleName() 
						+ ") must implement fragment's callbacks: " + _callbacksClass.getName());			
			}else{
				_callbacks = (Callbacks) context;
				onBindCommunication(_callbacks);
			}
		}
	}	

	
	@Override
	public boolean onBackPressed() {
		// Delegates to the controller, so it needs onActivityCreated to have run first.
		return getController().onBackPressed();
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig){
		Ln.d("fc_tmp","BaseFragment.onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		if(_controller != null)
			_controller.onConfigurationChanged(newConfig);
	}


	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		if(_callbacks != null)
			_callbacks.onControllerEvent(event);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		Bundle args = getArguments();
		if(args != null){
			// getInt returns 0 when the key is missing, which onCreateView treats as "use
			// getDefaultLayout".
			_layout = args.getInt("com.belmevia.sdk.layout");
			_extraTag = args.getString("com.belmevia.sdk.tag");
		}	
		setHasOptionsMenu(true);
	
	}

	protected SCActivityResultDispatcher onCreateResultDispactcher(){
		return new SCActivityResultDispatcher();
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// Layout order is the argument id first, then getDefaultLayout; if both are 0 the fragment
		// has nothing to inflate and throws.
		if(_layout == 0){
			_layout = getDefaultLayout();
		}
		
		if(_layout == 0){
			throw new IllegalStateException("No layout specified for " + this + ": You have override onCreateView(), or provide a layout by intent (key=ExtraData.BaseFragment.EXTRA_DATA_LAYOUT");
		}
	
		return inflater.inflate(_layout, null);
		
	}

	@Override
	public void onDestroy() {
		// Cleared so that later onConfigurationChanged and onResume calls skip the controller
		// through their null checks.
		_controller = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_controller != null) {
			_controller.onResume();
		}
	}

	/**
	 * 0 means no default; subclasses return a layout resource id here.
	 */
	protected int getDefaultLayout(){
		return 0;
	}
	
	
	protected abstract SCViewDescription onCreateViewDescription();
	
	
	protected abstract T onCreateController(View representation, SCViewDescription viewDescription);
	
	protected void onControllerPreCreate(T controller){
		
	}
	
	protected void onControllerPostCreate(T controller){
		
	}

	protected void onBindCommunication(Callbacks callbacks){
		
	}
	
	protected IFragmentCommunication onCreateCommunication(){
		return null;
	}



}
