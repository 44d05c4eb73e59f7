/*
 * Serializable record of one arrow widget's layout on the canvas: its id, bend points, the
 * positions of its end and label markers, and its size and location. Getters are public while most
 * setters are package-private, so only code in this package fills it in.
 */
package dalmenex.view.canvas;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

public class ArrowWidgetPersistance implements Serializable {
	private static final long serialVersionUID = -3632664007240938281L;
	private long id;
	private ArrayList<Point> controlPoints;
	private Point parentToChildWidgetLoc ;
	private Point childToParentWidgetLoc ;
	private Point labelLoc ;
	private int width;
	private int height;
	private Point location;
	

	/**
	 * Starts with an empty control point list, so getControlPoints does not return null until
	 * storeControlPoints replaces it.
	 */
	ArrowWidgetPersistance() {
		this.controlPoints = new ArrayList<Point>();
	}
	
	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	ArrowWidgetPersistance(final long id) {
		this.id = id;
		controlPoints = new ArrayList<Point>();
	}

	public ArrayList<Point> getControlPoints() {
		return controlPoints;
	}

	/**
	 * Keeps the given list itself, so later changes to that list show up here.
	 */
	void storeControlPoints(ArrayList<Point> controlPoints) {
		this.controlPoints = controlPoints;
	}

	public Point getChildToParentWidgetLoc() {
		return childToParentWidgetLoc;
	}

	void setChildToParentWidgetLoc(Point childToParentWidgetLoc) {
		this.childToParentWidgetLoc = childToParentWidgetLoc;
	}

	public Point getLabelLoc() {
		return labelLoc;
	}

	void setLabelLoc(Point labelLoc) {
		this.labelLoc = labelLoc;
	}

	public Point getParentToChildWidgetLoc() {
		return parentToChildWidgetLoc;
	}

	void setParentToChildWidgetLoc(Point parentToChildWidgetLoc) {
		this.parentToChildWidgetLoc = parentToChildWidgetLoc;
	}

	public int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	void setWidth(int width) {
		this.width = width;
	}

	public Point getLocation() {
		return location;
	}

	void setLocation(Point location) {
		this.location = location;
	}
}
