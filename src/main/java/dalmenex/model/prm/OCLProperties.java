/*
 * Holds the OCL-style structural settings that ReferenceSlot attaches to a reference: several
 * boolean flags, two integer bounds, a derivation expression and an opposite expression. Most
 * setters are package-private, so only code in this package can change those values. setContainer,
 * setUpperBound and setOppositeBody are public. Until set, fields are false, 0 or null.
 */
package dalmenex.model.prm;

import java.io.Serializable;

public class OCLProperties implements Serializable
	{
	public boolean isChangeable()
		{
		return changeable;
		}

	void setChangeable(boolean changeable)
		{
		this.changeable = changeable;
		}

	private static final long serialVersionUID = 445111117883595899L;
	private boolean derived;
	private boolean container;
	private boolean volatil;
	private boolean containment;
	private boolean changeable;
	private boolean transent;
	private boolean unique;
	/**
	 * Nothing here relates the two bounds to each other, and both start at 0.
	 */
	private int upperBound;
	private int lowerBound;
	private String derivedBody;
	private boolean ordered;
	private String oppositeBody;

	public boolean isContainer()
		{
		return container;
		}

	public boolean isOrdered()
		{
		return ordered;
		}

	void setOrdered(boolean ordered)
		{
		this.ordered = ordered;
		}

	public void setContainer(boolean container)
		{
		this.container = container;
		}

	public boolean isContainment()
		{
		return containment;
		}

	void setContainment(boolean containment)
		{
		this.containment = containment;
		}

	public boolean isDerived()
		{
		return derived;
		}

	void setDerived(boolean derived)
		{
		this.derived = derived;
		}

	public String getDerivedBody()
		{
		return derivedBody;
		}

	void setDerivedBody(String derivedBody)
		{
		this.derivedBody = derivedBody;
		}

	public int getLowerBound()
		{
		return lowerBound;
		}

	void setLowerBound(int lowerBound)
		{
		this.lowerBound = lowerBound;
		}

	public boolean isTransient()
		{
		return transent;
		}

	void setTransient(boolean transent)
		{
		this.transent = transent;
		}

	public boolean isUnique()
		{
		return unique;
		}

	void setUnique(boolean unique)
		{
		this.unique = unique;
		}

	public int getUpperBound()
		{
		return upperBound;
		}

	public void setUpperBound(int upperBound)
		{
		this.upperBound = upperBound;
		}

	public boolean isVolatile()
		{
		return volatil;
		}

	void setVolatile(boolean volatil)
		{
		this.volatil = volatil;
		}

	public void setOppositeBody(String stmt)
		{
		this.oppositeBody = stmt;
		}

	public String getOppositeBody()
		{
		return oppositeBody;
		}

	/**
	 * True for any non-null body, including an empty string. ReferenceSlot only stores an opposite
	 * body when it is non-empty.
	 */
	public boolean hasOppositeBody()
		{
		if (oppositeBody != null)
			{
			return true;
			}
		return false;
		}
	}
