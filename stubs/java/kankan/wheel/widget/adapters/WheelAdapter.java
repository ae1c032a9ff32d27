// Stand-in for the kankan wheel library's text adapter base: the texts a WheelView shows and their size and colour.
package kankan.wheel.widget.adapters;

public abstract class WheelAdapter {
    private int textSize = 18;
    private int textColor = 0xFF333333;

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
