// Stand-in for the kankan wheel library's NumericWheelAdapter: a WheelView's items are the numbers min..max,
// written with a format when one is given.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends WheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = min + index;
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
