/*
 * Serializable record of where one class widget sits on the canvas and which of its attribute and
 * operation ids are shown.
 */
package dalmenex.view.canvas;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlTransient;

public class PrmClassWidgetPersistance implements Serializable{

	private static final long serialVersionUID = 7926062663931530947L;
	private Point sceneLocation;
	private long prmClassId;
	private ArrayList<Long> showableAttributes;
	private ArrayList<Long> showableOperations;
	private int x;
	private int y;

	
	/**
	 * Leaves both id lists null. Only the no-argument constructor creates an empty attribute list,
	 * and neither constructor creates the operation list.
	 */
	PrmClassWidgetPersistance(final long prmClassId) {
		this.prmClassId = prmClassId;
	}
	PrmClassWidgetPersistance() {
		showableAttributes = new ArrayList<Long>();
	}
	
	/**
	 * Copies a non-null point into x and y as well, since getSceneLocation prefers those.
	 */
	void setSceneLocation(final Point sceneLocation) {
		this.sceneLocation = sceneLocation;
		if(sceneLocation!=null) {
			x=sceneLocation.x;
			y=sceneLocation.y;
		}
	}
	
	public void setPrmClassId(final long prmClassId) {
		this.prmClassId = prmClassId;
	}


	/**
	 * JAXB skips this property, so in XML the position travels only through x and y. The stored
	 * point is returned only when x and y are both 0: with x at 0 and y at 50 the caller gets that
	 * point, and at 0, 0 it gets sceneLocation, which may be null.
	 */
	@XmlTransient
	public Point getSceneLocation() {
		if(x!=0 || y!=0) {
			return new Point(x,y);
		}
		return sceneLocation;
	}


	public long getPrmClassId() {
		return prmClassId;
	}

	public ArrayList<Long> getShowableAttributes() {
		return showableAttributes;
	}
	
	public void setShowableAttributes(ArrayList<Long> showableAttributes) {
		this.showableAttributes = showableAttributes;
	}
	public ArrayList<Long> getShowableOperations() {
		return showableOperations;
	}
	public void setShowableOperations(ArrayList<Long> showableOperations) {
		this.showableOperations = showableOperations;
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
}
