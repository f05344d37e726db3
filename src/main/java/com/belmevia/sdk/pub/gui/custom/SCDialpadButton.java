/*
 * Builds a dialpad key view by inflating a layout that holds a number label, a letters label and
 * an underline, then styling those children from XML attributes. All three constructors lead into
 * init, which inflates the layout and finds the children. Only when attributes are supplied does
 * it apply colors, texts, sizes and a background that reacts to press and focus. An image
 * attribute swaps every inflated child for a single ImageView tinted with the number color. A
 * listener set on the whole view is also stored, so that a Button child can pass its clicks on to
 * that same listener.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

import java.lang.ref.WeakReference;

public class SCDialpadButton extends LinearLayout {

	private boolean 	_showLetters;
	private String 		_letters;
	private String 		_text;
	private int 		_baseColor;
	private int 		_lettersColor;
	private int 		_numberColor;
	private float 		_numberSize;
	private float 		_lettersSize;
	private Drawable 	_image;
	
	private TextView 	_txtLetters;
	private TextView 	_txtNumber;
	private View 		_viewUnderline;
	
	
	/**
	 * Stored next to the superclass listener so the Button child's handler can reach it; it stays
	 * null until setOnClickListener is called.
	 */
	View.OnClickListener clickListener;
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		super.setOnClickListener(clickListener);

		this.clickListener = clickListener;
	}


	/**
	 * Built from code with no attributes, so init skips styling and the children keep the layout's
	 * own defaults.
	 */
	public SCDialpadButton(Context context) {
		super(context);
		
		init(null);
	}

	public SCDialpadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(attrs);
	}

	public SCDialpadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(attrs);
	}
	
	/**
	 * The children must be inflated and looked up before initAttributes runs, or every decorator
	 * call would receive null views.
	 */
	protected void init(AttributeSet attrs) {
		setGravity(Gravity.CENTER);
		LinearLayout.inflate(getContext(), R.layout.sc_dialpad_button, this);
		onInitChildren();
		
		if(attrs != null) {
			initAttributes(attrs);
		}
	}
	
	private void onInitChildren() {
		// The handler reads this view through a weak reference, so if the reference has been
		// cleared the listener receives null as the clicked view.
		final WeakReference<SCDialpadButton> weakself = new WeakReference<SCDialpadButton>(this);
		View view = findViewById(R.id.sc_dialpad_button_txt_number);
		// A Button child consumes its own touches, so the parent's click listener would never
		// fire; that is why only this case gets a forwarding listener.
		if(view instanceof Button) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleButtonClick(weakself.get());
				}
			});
		}
		
		_txtNumber = (TextView) findViewById(R.id.sc_dialpad_button_txt_number);
		_txtLetters = (TextView) findViewById(R.id.sc_dialpad_button_txt_letters);
		_viewUnderline = findViewById(R.id.sc_dialpad_button_underline);
	}
	
	/**
	 * Does nothing while no listener is set; the listener receives the whole dialpad button rather
	 * than the child that was tapped.
	 */
	private void handleButtonClick(View view) {
		if(clickListener != null) {
			Ln.d("sc_dial_pad", "Perform Button click...");
			clickListener.onClick(view);
		}
	}
	
	private void initAttributes(AttributeSet attrs) {
		final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SCDialpadButton, 0, 0);

		try {
			// Letters are shown by default, and colors and sizes fall back to SDK resources;
			// letters, text and image have no default and may be null.
			this._showLetters 		= a.getBoolean	(R.styleable.SCDialpadButton_sc_dialpad_showLetters, true);
			this._baseColor		 	= a.getColor	(R.styleable.SCDialpadButton_sc_dialpad_baseColor, getResources().getColor(R.color.sc_dialpad_base_color));
			this._lettersColor	 	= a.getColor	(R.styleable.SCDialpadButton_sc_dialpad_lettersColor, getResources().getColor(R.color.sc_dialpad_letters_color));
			this._numberColor	 	= a.getColor	(R.styleable.SCDialpadButton_sc_dialpad_textColor, getResources().getColor(R.color.sc_dialpad_text_color));
			this._letters		 	= a.getString	(R.styleable.SCDialpadButton_sc_dialpad_letters);
			this._text	 	= a.getString	(R.styleable.SCDialpadButton_sc_dialpad_text);
			this._numberSize			= a.getDimension(R.styleable.SCDialpadButton_sc_dialpad_textSize, getResources().getDimension(R.dimen.sc_dialpad_text_size));
			this._lettersSize		 	= a.getDimension(R.styleable.SCDialpadButton_sc_dialpad_letterSize, getResources().getDimension(R.dimen.sc_dialpad_letters_size));
			this._image			 	= a.getDrawable	(R.styleable.SCDialpadButton_sc_dialpad_image);
			
			
			
			setBackgroundDrawable(createBackground(this._baseColor));
			
			SCBaseDecorator.setVisibility(_txtLetters, this._showLetters);	
			SCBaseDecorator.setTextColor(_txtLetters, this._lettersColor);
			SCBaseDecorator.setTextColor(_txtNumber, this._numberColor);
			SCBaseDecorator.setBackgroundColor(_viewUnderline, this._baseColor);
			SCBaseDecorator.setText(_txtNumber, this._text);
			SCBaseDecorator.setText(_txtLetters, this._letters);
			SCBaseDecorator.setTextSize(_txtNumber, this._numberSize);
			SCBaseDecorator.setTextSize(_txtLetters, this._lettersSize);
			
			// All inflated children are detached here, so the earlier styling of _txtNumber,
			// _txtLetters and _viewUnderline no longer shows on screen. SRC_ATOP recolors only the
			// opaque pixels of the image.
			if(this._image != null) {
								
				removeAllViews();
				ImageView imageView = new ImageView(getContext());
				imageView.setImageDrawable(this._image);
				imageView.setColorFilter(this._numberColor, PorterDuff.Mode.SRC_ATOP);
				addView(imageView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
		}
		finally {
			 // Recycling in finally releases the TypedArray even if an attribute read throws.
			 a.recycle();
		}

		
		
		
		
	}
	
	private Drawable createBackground(int color) {
		StateListDrawable sld = new StateListDrawable();
		
		// Raises only the alpha by 85, capped at 255, and keeps RGB, so the pressed tint is a more opaque version
		// of the base color. For example, alpha 0x40 (64) becomes 149.
		int pressedColor = Color.argb(Math.min(((color >> 24) & 0xFF) + 85, 255), (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);

		Ln.d("fc_tmp", "SCDialpadButton.createBackground() - baseColor: %s, pressedColor: %s", 
				Integer.toString(color, 16), Integer.toString(pressedColor));
		
		// A StateListDrawable uses the first state that matches, so pressed is checked before
		// focused. The empty catch-all must come last, because it matches every state.
		sld.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		sld.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(pressedColor));
		sld.addState(new int[] { }, new ColorDrawable(Color.TRANSPARENT));
		return sld;
	}
}
