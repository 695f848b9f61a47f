/*
 * A ScrollView that passes every scroll-position change on to at most one ScrollListener. The
 * change reaches the listener after the base class has handled it, and with no listener set the
 * view scrolls like a plain ScrollView.
 */
package gmin.app.reservations.hr3.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SyncedScrollView extends ScrollView implements ScrollListenerHost
  {
   private ScrollListener listener = null;

   public SyncedScrollView(Context context0_, AttributeSet attrSet_)
     {super(context0_, attrSet_);}

   public ScrollListener getScrollListener(){return listener;}
   @Override protected void onScrollChanged(int l, int t, int oldl, int oldt)
   {
    super.onScrollChanged(l, t, oldl, oldt);
    // The listener stays null until setScrollListener is called.
    if(listener != null)
       listener.onScrollChanged(this, l, t, oldl, oldt);
   }
      //Implementation of ScrollListenerHost:
   @Override public void setScrollListener(ScrollListener v_){listener = v_;}

  }
