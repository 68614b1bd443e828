/*
 * Holds a speedometer design and converts it to and from XML. load reads a file with a pull
 * parser: it takes the design attributes from the speedometer tag and adds a ComponentConfig for
 * each component tag. toXml first copies each live view's current position and size back into its
 * config, then writes every component. updateIndices keeps each view's index equal to its place in
 * the components list, so it must run again whenever that list changes.
 */
package com.garretra.aaspeedometer.ui;

import android.content.pm.ActivityInfo;
import android.util.Xml;
import android.widget.AbsoluteLayout;

import com.garretra.aaspeedometer.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.resources.text.ResourceStrings;
import app.xml.XmlWriter;

/**
 * A speedometer design: name, background colour, orientation, the screen size it was made on and
 * its components in drawing order. Stored as one XML file:
 * {@code <speedometer name=".." backgroundColor=".." orientation=".." screenWidth=".." screenHeight="..">}
 * holding one {@code <component type=".." x=".." ...></component>} per component.
 */
public class SpeedometerConfig {
	/**
	 * The default name applies until load or setName replaces it.
	 */
	private String name = ResourceStrings.getString(R.string.speedometer);
	private int backgroundColor = 0xFF000000;
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Screen size the design was made on. load sets both to 0 when the attributes are absent,
	 * whereas name, colour and orientation keep their current values.
	 */
	private int screenWidth;
	private int screenHeight;
	private File file;
	/**
	 * List order is drawing order. getComponents hands out this live list, so edits made through
	 * it change the design.
	 */
	private final List<ComponentConfig> components = new ArrayList<ComponentConfig>();

	public List getComponents() {
		return components;
	}

	public void addComponent(ComponentConfig component) {
		components.add(component);
	}

	/** Gives each component's view its position in the list, which the view reports back on touch. */
	public void updateIndices() {
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i).getComponentView() != null) {
				components.get(i).getComponentView().setIndex(i);
			}
		}
	}

	/**
	 * Components are appended without clearing the list, so loading into a config that is already
	 * in use keeps the old components ahead of the new ones. A non-numeric attribute throws
	 * NumberFormatException, and the finally block still closes the stream.
	 */
	public void load(String path) throws XmlPullParserException, IOException {
		InputStream in = new FileInputStream(path);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only start tags carry data; text, end tags and every other event are skipped.
				if (event != XmlPullParser.START_TAG) continue;
				if (parser.getName().equals("speedometer")) {
					name = attribute(parser, "name", name);
					backgroundColor = intAttribute(parser, "backgroundColor", backgroundColor);
					orientation = intAttribute(parser, "orientation", orientation);
					screenWidth = intAttribute(parser, "screenWidth", 0);
					screenHeight = intAttribute(parser, "screenHeight", 0);
				} else if (parser.getName().equals("component")) {
					// Missing attributes fall back in two ways: colours and text keep the
					// ComponentConfig's own defaults, while type, position, size, typeface and
					// hideUnit become 0, empty or false.
					ComponentConfig c = new ComponentConfig();
					c.setType(intAttribute(parser, "type", 0));
					c.setX(intAttribute(parser, "x", 0));
					c.setY(intAttribute(parser, "y", 0));
					c.setWidth(intAttribute(parser, "width", 0));
					c.setHeight(intAttribute(parser, "height", 0));
					c.setTextColor(intAttribute(parser, "textColor", c.getTextColor()));
					c.setBackgroundColor(intAttribute(parser, "backgroundColor", c.getBackgroundColor()));
					c.setTypeface(attribute(parser, "typeface", ""));
					c.setText(attribute(parser, "text", c.getText()));
					// parseBoolean gives true only for "true", ignoring case; any other value,
					// including "1", gives false.
					c.setHideUnit(Boolean.parseBoolean(attribute(parser, "hideUnit", "false")));
					c.setStartColor(intAttribute(parser, "startColor", c.getStartColor()));
					c.setEndColor(intAttribute(parser, "endColor", c.getEndColor()));
					c.setGraphColor(intAttribute(parser, "graphColor", c.getGraphColor()));
					components.add(c);
				}
			}
		} finally {
			in.close();
		}
	}

	private static String attribute(XmlPullParser parser, String name, String fallback) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? fallback : value;
	}

	private static int intAttribute(XmlPullParser parser, String name, int fallback) {
		String value = parser.getAttributeValue(null, name);
		// Integer.parseInt reads base-10 only, so a colour must be stored in signed decimal, such
		// as -16777216 for 0xFF000000, and not in hex.
		return value == null ? fallback : Integer.parseInt(value);
	}

	/**
	 * The views on the canvas are moved and resized by touch, so each component's place and size
	 * are taken from its view's layout params before they are written.
	 */
	public String toXml() {
		XmlWriter writer = new XmlWriter();
		writer.writeStartTagWithAttributes(new Object[]{"speedometer", "name", name, "backgroundColor", backgroundColor,
				"orientation", orientation, "screenWidth", screenWidth, "screenHeight", screenHeight});
		for (ComponentConfig c : components) {
			// A component with no view, or no params, keeps the place and size last stored in its
			// config, for example the values read by load.
			if (c.getComponentView() != null && c.getComponentView().getParams() != null) {
				AbsoluteLayout.LayoutParams lp = c.getComponentView().getParams();
				// These writes change the config itself, so after toXml every config with a view
				// matches that view's current place and size.
				c.setX(lp.x);
				c.setY(lp.y);
				c.setWidth(lp.width);
				c.setHeight(lp.height);
			}
			writer.writeStartTagWithAttributes(new Object[]{"component", "type", c.getType(), "x", c.getX(), "y", c.getY(),
					"width", c.getWidth(), "height", c.getHeight(), "textColor", c.getTextColor(),
					"backgroundColor", c.getBackgroundColor(), "typeface", c.getTypeface(), "text", c.getText(),
					"hideUnit", c.isHideUnit(), "startColor", c.getStartColor(), "endColor", c.getEndColor(),
					"graphColor", c.getGraphColor()});
			writer.writeEndTag("component");
		}
		writer.writeEndTag("speedometer");
		return writer.toXmlString();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
