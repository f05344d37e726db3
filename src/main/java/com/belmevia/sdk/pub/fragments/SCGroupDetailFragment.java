/*
 * Shows one friend group and lets a moderator edit, save or delete it from the options menu. The
 * group arrives as a Parcelable in the arguments, is read in onCreate and is handed to the
 * SCGroupDetailController once that controller exists. Menu visibility depends on the controller's
 * moderator and editing state. For that reason the menu is rebuilt after the controller is set up
 * and again whenever an edit-mode event arrives. Deletion asks for confirmation and runs the
 * delete calls in a background task. It then finishes the activity and schedules a delayed
 * friend-list refresh.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;
import com.belmevia.sdk.pub.gui.groupdetail.controller.SCGroupDetailController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.Timer;
import java.util.TimerTask;

public class SCGroupDetailFragment extends SCBaseFragment<IGroupDetailController, NoCallbacks<IGroupDetailController>>{

	/**
	 * Group read from the arguments in onCreate; it is null before that point.
	 */
	private SCFriendGroup _data;
	
    public static SCGroupDetailFragment create(SCFriendGroup group, int layout) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.belmevia.sdk.data_group", group);
        bundle.putInt("com.belmevia.sdk.layout", layout);
        
    	SCGroupDetailFragment f = new SCGroupDetailFragment();
        f.setArguments(bundle);
        return f;
    }

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_group_detail;
	}

	public SCFriendGroup getData(){
		return _data;
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		// Only EditModusChanged is acted on; other events are ignored here.
		switch (event.getEventType()) {
		case EditModusChanged:
			onEditModusChanged(event);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing group fails at once here, so every later step runs with _data set.
		_data = getArguments().getParcelable("com.belmevia.sdk.data_group");
		if(_data == null)
			throw new IllegalStateException("Group must not be null!");

		Ln.d("fc_tmp", "SCGroupDetailFragment.onCreateFragment() - group: %s", _data.toXml());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sc_menu_group_detail, menu);
        
        // A lookup returns null if the inflated menu lacks that item, so each item is checked
        // before use.
        MenuItem itemEdit = menu.findItem(getId("menu_edit"));
        MenuItem itemDelete = menu.findItem(getId("menu_delete"));
        MenuItem itemSave = menu.findItem(getId("menu_save"));
        
        boolean showEditMenu 		= false;
        boolean showDelete			= false;
        boolean showSave			= false;
        
        // only moderators may edit; delete is hidden while editing
        boolean moderator = (getController() != null && getController().isModerator());
        if(moderator){
        	showEditMenu = !getController().isEditing();
        	showSave = !showEditMenu;
        	showDelete = showEditMenu;
        }
        
        
        Ln.d("fc_tmp", "SCGroupDetailFragment.onCreateOptionsMenu() - controller: %s, moderator: %b, editable: %b, saveVisible: %b", 
        		getController(), moderator, showEditMenu, showSave);
		
        if(itemEdit != null)
        	itemEdit.setVisible(showEditMenu);
        
        if(itemSave != null)
        	itemSave.setVisible(showSave);
        
        if(itemDelete != null)
        	itemDelete.setVisible(showDelete);
	
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().groupDetail();
	}

	protected void onEditModusChanged(SCBaseControllerEvent event){
		// Triggers onCreateOptionsMenu again so that item visibility follows the controller's new
		// editing state.
		getActivity().invalidateOptionsMenu();
	}
	
	protected void onMenuDeleteClicked(MenuItem item){
  		Ln.d("fc_tmp", "SCGroupDetailFragment.onDeleteClicked()");

		AlertDialog.Builder builder 
			= new AlertDialog.Builder(getActivity());
		
		// Only a positive button is set, so the deletion runs only after OK is pressed.
		builder.setTitle(R.string.sc_dlg_confirm_title)
			.setMessage(R.string.sc_dlg_confirm_deletion_text)
			.setPositiveButton(R.string.sc_std_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new SimpleAsyncTask<Boolean>(SCGroupDetailFragment.this.getActivity()) {

						@Override
						protected Boolean doInBackground(Void... params) {
							try{
								// The controller may be gone by the time the task runs; in that
								// case nothing is deleted and false is returned.
								if(SCGroupDetailFragment.this.getController() == null)
									return false;
								
								String userid = SCGroupDetailFragment.this.getController().getUserid();
								// The friend entry is removed first, then the group for the same
								// userid, and the result of deleteGroup becomes the task result.
								SCCoreFacade.instance().deleteFriend(userid);
								return SCCoreFacade.instance().deleteGroup(SCGroupDetailFragment.this.getController().getUserid());
							}
							catch(Exception ex){
								// On any exception the stack trace is printed and null is returned
								// instead of a Boolean.
								ex.printStackTrace();
								return null;
							}
						}
						
						@Override
						protected void onSuccess(Boolean result) {
							// The friend-list update is deferred by 5 * 1000 ms = 5 seconds on a
							// Timer thread. The activity finishes right away without waiting for
							// it.
							new Timer()
								.schedule(new TimerTask() {
									
									@Override
									public void run() {
										Ln.d("fc_tmp", "SCGroupDetailFragment.saveInvite() - delayed update event fired.");
										SCCoreFacade.instance().updateFriendList();
									}
								}, 5 * 1000L);
							
							SCGroupDetailFragment.this.getActivity().finish();
						}
					}.execute();
				}
			});
	
		builder.show();
	}

	protected void onMenuEditClicked(MenuItem item){
		if(getController() == null)
			return;
		
		getController().setEditing(true);
	}

	protected void onMenuSaveClicked(MenuItem item){
		if(getController() == null)
			return;
		
		getController().save();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The three known ids are handled here; anything else goes to the base class.
    	if(item.getItemId() == R.id.menu_edit){
    		onMenuEditClicked(item);
    		return true;
    	}
    	
    	if(item.getItemId() == R.id.menu_save){
    		onMenuSaveClicked(item);
    		return true;
    	}
    	
    	if(item.getItemId() == R.id.menu_delete){
    		onMenuDeleteClicked(item);
    		return true;
    	}
    	
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onControllerPostCreate(IGroupDetailController controller) {
		Ln.d("fc_tmp", "SCGroupDetailFragment.onControllerPostCreate()");
		super.onControllerPostCreate(controller);
		// The group is set after the base post-create step. The menu is then rebuilt because it
		// may have been created before the controller existed, when all items were hidden.
		controller.setData(_data);
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected IGroupDetailController onCreateController(View v,
			SCViewDescription vd) {
		return new SCGroupDetailController(v, vd);
	}
}
