package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.ui.SetTextRunnable;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the name of a user in a group video call.<br>
 * The name fades in when the info button is pressed or when new data is set with auto show,
 * and fades out again after a few seconds.<br>
 *
 */
public class ViewVideoCallSlotContext extends RelativeLayout {
	/**
	 * Bound to the thread that creates the view; timer and caller threads post UI work through it.
	 */
	private final Handler _handler = new Handler();
	private ImageButton _buttonInfo;
	private TextView _labelName;
	private SCVideoCallRegion _data;
	/**
	 * Replaced on every showInfo call so only the latest hide is scheduled.
	 */
	private Timer _showInfoTimer = null;
	

	public ViewVideoCallSlotContext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ViewVideoCallSlotContext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewVideoCallSlotContext(Context context) {
		super(context);
	}

	private void initActionListeners() {
        if (_buttonInfo != null) {
			_buttonInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInfo();
				}
			});
		}
		
	}

	private void initChildren() {
		_buttonInfo = (ImageButton)findViewById(R.id.view_videocall_slot_context_btn_info);
		_labelName = (TextView)findViewById(R.id.view_videocall_slot_context_label_name);
		
		initActionListeners();
	}

	private void updateData() {
		String name = "";
		if (_data != null && _data.info != null) {
			name = StringUtil2.nullToEmpty(_data.info.name);
		}
		if (_labelName != null) {
			// Posted rather than set directly, so setData may be called from a thread other than
			// the view's.
			_handler.post(new SetTextRunnable(_labelName, name));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
        // Children exist only after inflation; until then the label and button are null and the
        // guards skip them.
        initChildren();
    }

	/** Passes the data containing the name and other info.<br><br>
	 * Depending on autoShow, the info text will slowly appear
	 *  
	 * @param region - Data that provides the name for this view.
	 * @param autoShow - If set the info text will automatically appear (after data is set)
	 */
	public void setData(SCVideoCallRegion region, boolean autoShow) {
		this._data = region;
		this.updateData();
		if (autoShow){
			this.showInfo();
		}
	}

	/** Fades the info in and hides it again after three seconds.<br>
	 * 
	 * 
	 */
	public void showInfo() {
		Ln.d("fc_video", "------ showInfo: %s", _data);
		// Without data there is no name to show, so nothing fades in.
		if (_data == null) {
			return;
		}
		
		synchronized (this) {
		// Cancels the earlier timer so its hide does not cut the new display short.
		if (_showInfoTimer != null){
			_showInfoTimer.cancel();
		}
		_showInfoTimer = new Timer();
		final Timer timer = _showInfoTimer;
		
		_handler.post(new ShowInfo(true));
		
		_showInfoTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Ln.d("fc_video", "------ showInfoTimer.run()");
				_handler.post(new ShowInfo(false));
				timer.cancel();
			}
		}, 3000);
		}
				
	}
	
	private class ShowInfo implements Runnable {
		private final boolean _show;

		public ShowInfo(boolean show){
			_show = show;
		}
		
		@Override
		public void run() {
			Ln.d("fc_video", "------ ShowInfo.run()..... %b", _show);
			if (_labelName == null){
				return;
			}
			AlphaAnimation animation;
		
			if (_show) {
			    animation = new AlphaAnimation(0.0f, 1.0f);
			} else {
			    animation = new AlphaAnimation(1.0f, 0.0f);
			}
			    
			animation.setDuration(500);
			    
		    animation.setAnimationListener(new Animation.AnimationListener() {
			    	
				@Override
				public void onAnimationStart(Animation animation) {
					// No callback
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					// No callback
					
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					Ln.d("fc_video", "------ ShowInfo end.....");
					int vis = View.VISIBLE;
					if (!_show) {
						// AlphaAnimation does not change visibility, so the label is set GONE
						// after fading out to free its layout space.
						vis = View.GONE;
					}
					_labelName.setVisibility(vis);
				}
			});
			    
			    
			// Made visible before animating, since a GONE label would not draw the fade.
			_labelName.setVisibility(View.VISIBLE);		
			_labelName.startAnimation(animation);
		}
	}
		

}
