/*
 * Forwards each scroll change of this horizontal scroll view to a single ScrollListener, passing
 * the view itself along with the new and old offsets, once the base class has handled the change.
 */
package gmin.app.reservations.hr3.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that reports its scroll changes to a listener.
 */
public class SyncedHorizontalScrollView extends HorizontalScrollView implements ScrollListenerHost {
	
	private ScrollListener scrollListener = null;
	
	
    /**
     * This is the constructor used when the view is inflated from a layout.
     */
    public SyncedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
     
    @Override
    protected void onScrollChanged(int dx, int dy, int oldx, int oldy) {
        super.onScrollChanged(dx,dy,oldx,oldy);
        // With no listener set, scroll changes are handled only by the base class.
        if(this.scrollListener != null) {
        	scrollListener.onScrollChanged(this, dx, dy, oldx, oldy);
        }
    }
    
    public ScrollListener getScrollListener() {
    	return scrollListener;
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
    	this.scrollListener = scrollListener;
    }

}
