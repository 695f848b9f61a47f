package gmin.app.reservations.hr3.free;

/** A view that reports its scroll changes to one ScrollListener. */
public interface ScrollListenerHost {
    void setScrollListener(ScrollListener listener);
}
