/*
 * Builds a fixed-size, single-line text cell that shows a working period as "H:MM-H:MM", or "-"
 * for a day off, over a custom background drawable that draws the hour bar. The constructor first
 * works out a text size that fits the cell. It then converts the period and the shown hours into
 * minutes of the day and passes them to Bar. Bar scales those minutes to the cell's width each
 * time it draws.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

import gmin.app.reservations.hr3.free.R;

/**
 * The working-hours bar of one employee weekday. The bar spans the shown hours
 * (firstShownHour..lastShownHour) in colour 2, the working period from..to in colour 1, with a
 * tick per hour; a day off is drawn whole in colour 3. The period is written over it as text.
 */
public class DayCellView extends TextView {

    public DayCellView(Context context, int wPx, int hPx, int colDp1, int colDp2, int colDp3, int colText,
                       int fromH, int fromM, int toH, int toM, int firstShownHour, int lastShownHour,
                       boolean enabled) {
        super(context);
        setWidth(wPx);
        setHeight(hPx);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextColor(colText);
        // Minutes are zero-padded and hours are not. For example, fromH 9, fromM 5, toH 17, toM 30
        // gives "9:05-17:30".
        String text = enabled ? String.format(Locale.getDefault(), "%d:%02d-%d:%02d", fromH, fromM, toH, toM) : "-";
        // The text size of the bars, made smaller where the period would not fit the cell.
        float size = Math.min(context.getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp), hPx * 0.45f);
        // A separate Paint measures the text at the candidate size before the view's own size is
        // set. If the text is wider than 95% of the cell, the size is scaled down in proportion.
        // For example, with wPx 100, size 30 and a width of 120, the new size is 30*95/120 = 23.75
        // px.
        Paint measure = new Paint();
        measure.setTextSize(size);
        float textW = measure.measureText(text);
        if (textW > wPx * 0.95f) size = size * wPx * 0.95f / textW;
        // The size is already in pixels, so the unit must be given explicitly. Without it,
        // setTextSize would read the value as sp and scale it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        setText(text);
        // The end of the shown window is forced to be at least one hour after its start, so the
        // span in draw is never zero or negative. For example, firstShownHour 8 and lastShownHour
        // 8 give 480..540.
        int shownFrom = firstShownHour * 60;
        setBackground(new Bar(colDp1, colDp2, colDp3, colText, fromH * 60 + fromM, toH * 60 + toM,
                shownFrom, Math.max(lastShownHour * 60, shownFrom + 60), enabled));
    }

    /**
     * Draws in three layers: the whole bounds in the idle or day-off colour, then the clipped
     * working part, then the hour ticks.
     */
    private static class Bar extends Drawable {
        private final int colWork, colIdle, colOff, colTick, from, to, shownFrom, shownTo;
        private final boolean enabled;
        private final Paint paint = new Paint();

        Bar(int colWork, int colIdle, int colOff, int colTick, int from, int to, int shownFrom, int shownTo, boolean enabled) {
            this.colWork = colWork;
            this.colIdle = colIdle;
            this.colOff = colOff;
            this.colTick = colTick;
            this.from = from;
            this.to = to;
            this.shownFrom = shownFrom;
            this.shownTo = shownTo;
            this.enabled = enabled;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // span is a float, so the minute offsets divided by it become fractions of the width.
            float w = b.width(), span = shownTo - shownFrom;
            paint.setColor(enabled ? colIdle : colOff);
            canvas.drawRect(b, paint);
            if (enabled && to > from) {
                // Both ends are clamped to the window's 0..1 fraction. For example, 9:00-17:00
                // (540..1020) shown over 8..18 (480..1080, span 600) on a 300 px cell gives l = 30
                // and r = 270. A period that lies wholly outside the window leaves r <= l, so
                // nothing is drawn.
                float l = b.left + Math.max(0, (from - shownFrom) / span) * w;
                float r = b.left + Math.min(1, (to - shownFrom) / span) * w;
                paint.setColor(colWork);
                if (r > l) canvas.drawRect(l, b.top, r, b.bottom, paint);
            }
            paint.setColor(colTick);
            // The alpha is set after setColor, because setColor replaces the alpha with the
            // colour's own. The ticks are drawn at about 35% opacity.
            paint.setAlpha(90);
            // Ticks go at each whole hour strictly inside the window and fill the lower quarter of
            // the height. For the window 480..1080, that makes 9 ticks, at 540 through 1020.
            for (int m = shownFrom + 60; m < shownTo; m += 60) {
                float x = b.left + (m - shownFrom) / span * w;
                canvas.drawLine(x, b.top + b.height() * 0.75f, x, b.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // The first drawRect fills the whole bounds, so the drawable reports itself opaque.
            return PixelFormat.OPAQUE;
        }
    }
}
