package com.garretra.youspeedometer;

/**
 * Receives each change made in the component options dialog.
 */
public interface DesignListener {
    /**
     * Called with the new text color as an int.
     */
    void onTextColorChanged(int color);

    void onTypefaceChanged(String typeface);

    void onTextChanged(String text);

    void onStartColorChanged(int color);

    void onEndColorChanged(int color);

    void onGraphColorChanged(int color);

    /**
     * Called with the new state; true means the unit is to be hidden.
     */
    void onHideUnitChanged(boolean hideUnit);
}
