/*
 * A PopupWindow subclass that places itself beside an anchor view. getAutoLocation finds which
 * half of the screen, across and down, holds the anchor's bottom-right corner, and picks one of
 * four placement methods from that. Each placement method starts from the anchor's window location
 * and offsets it by the anchor and popup sizes. It then clamps the point so the popup stays on
 * screen, with neither coordinate below zero. showAtAutoLocation shows the popup at that absolute
 * point, or centered on the activity's decor view when no anchor is given. Every constructor ends
 * in onCreated, which sets up focus, touch, input and background.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.util.Dimension;

public class AnchorPopup extends PopupWindow {

    /**
     * Only getLocationForTopRightAnchor reads this flag. When true, the popup drops below the
     * anchor with its right edge aligned to the anchor's right edge, instead of sitting left of
     * the anchor at its top.
     */
    public boolean _preferVertical = false;

    public AnchorPopup(View contentView, int width, int height, boolean preferVertical) {
        super(contentView, width, height);
        _preferVertical = preferVertical;

        // onCreated reads resources through getContentView(), so the content view passed in must
        // not be null.
        onCreated();

    }
    
    public AnchorPopup(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public AnchorPopup(View contentView) {
        this(contentView, false);
    }

    public AnchorPopup(View contentView, boolean preferVertical) {
        super(contentView);
        _preferVertical = preferVertical;

        onCreated();
    }
    
    // Chooses the placement by the screen quadrant that holds the anchor's bottom-right corner
    protected Point getAutoLocation(View anchor) {
        if(anchor == null)
            throw new IllegalArgumentException("anchor mast not be null!");
        Dimension displayDim = DeviceExtra.getScreenDimension(anchor.getContext());
        
        int[] location = new int[2];
        anchor.getLocationInWindow(location);        
        // The corner used is bottom-right, not the anchor's center, so a wide anchor starting left
        // of center can still count as "right".
        int xAnchor = location[0] + anchor.getWidth();
        int yAnchor = location[1] + anchor.getHeight();
        
        int horizontalCenter = displayDim.width / 2;        
        int verticalCenter = displayDim.height / 2;
        
        // Example on a 1080x1920 screen: an anchor at (900,100) of size 100x50 has its corner at
        // (1000,150). 1000 >= 540 makes it right and 150 < 960 makes it top, so
        // getLocationForTopRightAnchor is chosen. A corner exactly on a center line counts as
        // right and bottom.
        boolean useRight = xAnchor >= horizontalCenter;
        boolean useTop = yAnchor < verticalCenter;
                                
        Point pos;
        if(!useRight) {
            pos = useTop ? getLocationForTopLeftAnchor(anchor) : getLocationForBottomLeftAnchor(anchor);
        } else {
            pos = useTop ? getLocationForTopRightAnchor(anchor) : getLocationForBottomRightAnchor(anchor);
        }
        
        return pos;
    }

    protected Point getLocationForBottomLeftAnchor(View anchor) {
        Ln.d("fc_tmp", "AnchorPopup.getLocationForBottomLeftAnchor()");
        Dimension displayDim = DeviceExtra.getScreenDimension(anchor.getContext());
        int[] location = new int[2];
        anchor.getLocationInWindow(location);        
        int x = location[0] + anchor.getWidth();
        // The popup goes to the right of the anchor with its bottom edge level with the anchor's
        // bottom. Example: anchor at (100,800) of size 50x40 and a popup 200x150 give (150,690).
        int y = location[1] + anchor.getHeight() - getHeight();
        
        //Display limitations
        if(x + getWidth() > displayDim.width)
            x = displayDim.width - getWidth();
        // If the popup would run past the right or bottom edge, it is pulled back so its far edge
        // touches that screen edge.
        if(y + getHeight() > displayDim.height)
            y = displayDim.height - getHeight();
        
        //x&y potentially destroyed if popup is bigger than display area
        x = Math.max(0, x);
        // When the popup is larger than the screen, the pull-back above goes negative and is
        // pinned to 0 here. The popup then overflows the right or bottom edge, not the left or
        // top.
        y = Math.max(0, y);
        return new Point(x,y);
      
    }
    
    protected Point getLocationForBottomRightAnchor(View anchor) {
        Ln.d("fc_tmp", "AnchorPopup.getLocationForBottomRightAnchor()");
        Dimension displayDim = DeviceExtra.getScreenDimension(anchor.getContext());
        int[] location = new int[2];
        anchor.getLocationInWindow(location);        
        // The popup sits left of the anchor. x goes negative when the anchor is closer to the left
        // edge than the popup's width, and the max below then makes the popup overlap the anchor.
        int x = location[0] - getWidth();
        int y = location[1] + anchor.getHeight() - getHeight();
        

        //Display limitations
        if(x + getWidth() > displayDim.width)
            x = displayDim.width - getWidth();
        if(y + getHeight() > displayDim.height)
            y = displayDim.height - getHeight();
        
        //x&y potentially destroyed if popup is bigger than display area
        x = Math.max(0, x);
        y = Math.max(0, y);
        return new Point(x,y);
    }
    
    protected Point getLocationForTopLeftAnchor(View anchor) {
        Ln.d("fc_tmp", "AnchorPopup.getLocationForTopLeftAnchor()");
        Dimension displayDim = DeviceExtra.getScreenDimension(anchor.getContext());
        int[] location = new int[2];
        anchor.getLocationInWindow(location);        
        int x = location[0] + anchor.getWidth();
        // The popup sits right of the anchor with the tops of both level.
        int y = location[1];
        

        //Display limitations
        if(x + getWidth() > displayDim.width)
            x = displayDim.width - getWidth();
        if(y + getHeight() > displayDim.height)
            y = displayDim.height - getHeight();
        
        //x&y potentially destroyed if popup is bigger than display area
        x = Math.max(0, x);
        y = Math.max(0, y);
        
        return new Point(x,y);
    }
    
    protected Point getLocationForTopRightAnchor(View anchor) {
        Ln.d("fc_tmp", "AnchorPopup.getLocationForTopRightAnchor()");
        Dimension displayDim = DeviceExtra.getScreenDimension(anchor.getContext());
        int[] location = new int[2];
        anchor.getLocationInWindow(location);        
        
        // Example with the flag set: anchor at (900,100) of width 100 and popup width 300 give x =
        // 700, so the right edges line up at 1000 and y is the anchor's bottom.
        int x = _preferVertical ? location[0] - getWidth() + anchor.getWidth() : location[0] - getWidth();
        int y = _preferVertical ? location[1] + anchor.getHeight() : location[1];

        //Display limitations
        if(x + getWidth() > displayDim.width)
            x = displayDim.width - getWidth();
        if(y + getHeight() > displayDim.height)
            y = displayDim.height - getHeight();
        
        //x&y potentially destroyed if popup is bigger than display area
        x = Math.max(0, x);
        y = Math.max(0, y);
        return new Point(x,y);
    }
    
    protected void onCreated() {
        // Together with focusable, this lets touches outside the content reach the popup window
        // instead of the views underneath.
        setOutsideTouchable(true);
        setFocusable(true);
        // INPUT_METHOD_NEEDED lets the soft keyboard serve editable fields inside the content
        // view.
        setInputMethodMode(INPUT_METHOD_NEEDED);            
        setBackgroundDrawable (getContentView().getResources().getDrawable(R.drawable.sc_std_dialog_background_shape));        
    }
    
    public void setPrefereVertical(boolean preferVertical) {
        _preferVertical = preferVertical;
    }
    
    public void showAtAutoLocation(View anchor) {
        if(anchor == null) {
            // The context must be an Activity; any other context type makes this cast throw
            // ClassCastException.
            View rootView = ((Activity)getContentView().getContext()).getWindow().getDecorView();

            showAtLocation(rootView, Gravity.CENTER, 0, 0);            
        } else {
            
            View rootView = ((Activity)anchor.getContext()).getWindow().getDecorView();
            
            // The computed point is in screen-size terms and is applied with NO_GRAVITY, so it is
            // used as the popup's top-left corner.
            Point p = getAutoLocation(anchor);
            showAtLocation(rootView, Gravity.NO_GRAVITY, p.x, p.y);                            
        }
    }
  
}
