// Stand-in for the kankan wheel library's WheelView: a picker column showing its adapter's items around the
// current one; a vertical drag of one row moves one item (cyclic when set), and each change is told to listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelAdapter;

public class WheelView extends View {
    private static final int VISIBLE = 5;
    private static final int ROW_DP = 44;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private int current;
    private boolean cyclic;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out-of-range indexes wrap when cyclic and are ignored otherwise; the change is shown at once. */
    public void setCurrentItem(int index, boolean animated) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != current) {
            int old = current;
            current = index;
            invalidate();
            for (OnWheelChangedListener listener : new ArrayList<>(listeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int rowHeight() {
        int height = getHeight() / VISIBLE;
        return height > 0 ? height : (int) (ROW_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int rows = (int) (VISIBLE * ROW_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(rows, heightSpec));
    }

    /**
     * The stub moves only whole rows while the finger moves, with no fling or glide after release
     * as in the library's scroller-driven wheel. Leftover drag stays in lastY: with 88 px rows, a
     * 100 px drag up steps one item and keeps 12 px.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int row = rowHeight();
            int steps = (int) ((lastY - event.getY()) / row);
            if (steps != 0 && count() > 0) {
                lastY -= steps * row;
                int target = current + steps;
                setCurrentItem(cyclic ? target : Math.max(0, Math.min(count() - 1, target)));
            }
        }
        return true;
    }

    /**
     * The stub draws plain centred text only, with faded neighbours. It has none of the centre bar
     * or shadow gradients the library draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        int row = rowHeight();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
                getResources().getDisplayMetrics()));
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
            int index = current + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(adapter.getTextColor());
            if (i != 0) {
                paint.setAlpha(0x66);
            }
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline + i * row, paint);
        }
    }
}
