/*
 * Bundles how a class is drawn: an icon name, background and text colours, and either a
 * Cpd.CpmState or a numeric lower/upper range. Each constructor fills one of those two
 * alternatives and leaves the other at its default, so state stays null or the bounds stay 0.0.
 * Every field can be replaced later through its setter.
 */
package dalmenex.model.prm;

import java.awt.Color;
import java.io.Serializable;

public class PrmClassVisualOption implements Serializable
	{

	private static final long serialVersionUID = 1493267721375743632L;

	private String iconName;

	private Color backgroundColor;

	private Color textColor;

	/**
	 * Set only by the first constructor; with the range constructor it stays null until setState
	 * is called.
	 */
	private Cpd.CpmState state;

	/**
	 * The bounds keep 0.0 when the object is built with the state constructor.
	 */
	private double lowerBound;

	private double upperBound;

	public PrmClassVisualOption(String name, Color background, Color textColor, Cpd.CpmState state)
		{
		super();
		this.iconName = name;
		this.backgroundColor = background;
		this.textColor = textColor;
		this.state = state;
		}

	public PrmClassVisualOption(String name, Color background, Color textColor, double lowerBound, double upperBound)
		{
		super();
		this.iconName = name;
		this.backgroundColor = background;
		this.textColor = textColor;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		}

	public Color getBackgroundColor()
		{
		return backgroundColor;
		}

	public void setBackgroundColor(Color background)
		{
		this.backgroundColor = background;
		}

	public String getIconName()
		{
		return iconName;
		}

	public void setIconName(String name)
		{
		this.iconName = name;
		}

	public double getLowerBound()
		{
		return lowerBound;
		}

	public void setLowerBound(double lowerBound)
		{
		this.lowerBound = lowerBound;
		}

	public Cpd.CpmState getState()
		{
		return state;
		}

	public void setState(Cpd.CpmState state)
		{
		this.state = state;
		}

	public Color getTextColor()
		{
		return textColor;
		}

	public void setTextColor(Color textColor)
		{
		this.textColor = textColor;
		}

	public double getUpperBound()
		{
		return upperBound;
		}

	public void setUpperBound(double upperBound)
		{
		this.upperBound = upperBound;
		}

	}
