package com.garretra.aaspeedometer.ui;

/**
 * One component of a speedometer design: its kind (type), place and size in pixels, and its style.
 * The view that shows it on the design canvas is kept beside it and is not saved.
 */
public class ComponentConfig {
	private int type;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * ARGB: opaque white text.
	 */
	private int textColor = 0xFFFFFFFF;
	/**
	 * Fully transparent, so the design's own background shows through.
	 */
	private int backgroundColor = 0x00000000;
	/** Font file name under assets/fonts; empty for the default typeface. */
	private String typeface = "";
	/** Shown by the text component (type 13); its sample until the user types one. */
	private String text = "Text";
	private boolean hideUnit = false;
	private int startColor = 0xFF00C000;
	private int endColor = 0xFFFF0000;
	private int graphColor = 0xFF2669D1;
	/**
	 * Kept only while the design is on screen; it is not saved with the rest.
	 */
	private ComponentView componentView;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getTypeface() {
		return typeface;
	}

	public void setTypeface(String typeface) {
		// Null becomes "", so getTypeface never returns null and "" means the default typeface.
		this.typeface = typeface == null ? "" : typeface;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Kept as given, null included, unlike setTypeface.
		this.text = text;
	}

	public boolean isHideUnit() {
		return hideUnit;
	}

	public void setHideUnit(boolean hideUnit) {
		this.hideUnit = hideUnit;
	}

	public int getStartColor() {
		return startColor;
	}

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	public int getEndColor() {
		return endColor;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	public int getGraphColor() {
		return graphColor;
	}

	public void setGraphColor(int graphColor) {
		this.graphColor = graphColor;
	}

	/**
	 * Null until a view is attached with setComponentView.
	 */
	public ComponentView getComponentView() {
		return componentView;
	}

	public void setComponentView(ComponentView componentView) {
		this.componentView = componentView;
	}
}
