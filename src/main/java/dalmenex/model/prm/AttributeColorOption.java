/*
 * Holds the display settings for an attribute value: whether it is shown and which foreground and
 * background colors to use. A setting is tied either to a Cpd.CpmState (first constructor) or to a
 * numeric range between lowerBound and upperBound, optionally with an OCLInvariant (the other two
 * constructors). Every field except state can be changed after construction through its setter.
 */
package dalmenex.model.prm;

import java.awt.Color;
import java.io.Serializable;

public class AttributeColorOption implements Serializable {
	private static final long serialVersionUID = 1584139721300983632L;
	private boolean isVisible;
	private Color foregroundColor;
	private Color backgroundColor;
	/**
	 * The range defaults to -1.0 through 1.0, and the state-based constructor leaves these
	 * defaults in place.
	 */
	private double upperBound = 1.0d;
	private double lowerBound = -1.0d;
	/**
	 * Only the first constructor sets this. The range-based constructors leave it null, and there
	 * is no setter for it.
	 */
	private Cpd.CpmState state;
	/**
	 * Null unless passed to the third constructor or set later; isOCLInvariantDependent reports
	 * whether it is present.
	 */
	private OCLInvariant oCLInvariant;
	
	/**
	 * @param isVisible
	 * @param fg
	 * @param bg
	 * @param state
	 */
	public AttributeColorOption(boolean isVisible, Color fg, Color bg, Cpd.CpmState state) {
		super();
		this.isVisible = isVisible;
		foregroundColor = fg;
		backgroundColor = bg;
		this.state = state;
	}
	
	/**
	 * 
	 * @param isVisible
	 * @param fg
	 * @param bg
	 * @param ub
	 * @param lb
	 */
	public AttributeColorOption(boolean isVisible, Color fg, Color bg, double ub, double lb) {
		// Options built here keep state and oCLInvariant null.
		super();
		this.isVisible = isVisible;
		foregroundColor = fg;
		backgroundColor = bg;
		upperBound = ub;
		lowerBound = lb;
	}

	/**
	 * 
	 * @param isVisible
	 * @param fg
	 * @param bg
	 * @param invariant
	 * @param ub
	 * @param lb
	 */
	public AttributeColorOption(boolean isVisible, Color fg, Color bg, OCLInvariant invariant, double ub, double lb) {
		super();
		this.isVisible = isVisible;
		foregroundColor = fg;
		backgroundColor = bg;
		this.oCLInvariant = invariant;
		upperBound = ub;
		lowerBound = lb;
	}
	
	/**
	 * 
	 * @return true if oclInvariant isn't null
	 */
	public boolean isOCLInvariantDependent() {
		if (oCLInvariant != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the oCLInvariant
	 */
	public OCLInvariant getoCLInvariant() {
		return oCLInvariant;
	}
	
	/**
	 * @param oCLInvariant the oCLInvariant to set
	 */
	public void setoCLInvariant(OCLInvariant oCLInvariant) {
		this.oCLInvariant = oCLInvariant;
	}
	
	/**
	 * @return the isVisible
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * @param isVisible the isVisible to set
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * @return the foregroundColor
	 */
	public Color getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * @param fg the foreground color to set
	 */
	public void setForegroundColor(Color fg) {
		this.foregroundColor = fg;
	}

	/**
	 * @return the backgroundColor
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param bg the background color to set
	 */
	public void setBackgroundColor(Color bg) {
		this.backgroundColor = bg;
	}

	/**
	 * @return the upperBound
	 */
	public double getUpperBound() {
		return upperBound;
	}

	/**
	 * @param value the upperBound to set
	 */
	public void setUpperBound(double value) {
		this.upperBound = value;
	}

	/**
	 * @param value the lowerBound to set
	 */
	public void setLowerBound(double value) {
		this.lowerBound = value;
	}

	/**
	 * @return the lowerBound
	 */
	public double getLowerBound() {
		return lowerBound;
	}

	/**
	 * @return the state
	 */
	public Cpd.CpmState getState() {
		return state;
	}
}
