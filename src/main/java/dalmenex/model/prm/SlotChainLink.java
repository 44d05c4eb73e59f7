/*
 * Pairs a class with a reference slot as one link of a slot chain, plus an optional direction
 * string. The direction stays null when the two-argument constructor is used, and only code in
 * this package can change it afterwards.
 */
package dalmenex.model.prm;

import java.io.Serializable;

public class SlotChainLink implements Serializable
	{
	private static final long serialVersionUID = -8427242021542669776L;
	private PrmClass prmClass;
	private ReferenceSlot referenceSlot;
	private String direction;

	public SlotChainLink(PrmClass prmClass, ReferenceSlot referenceSlot)
		{
		this.prmClass = prmClass;
		this.referenceSlot = referenceSlot;
		}

	public SlotChainLink(PrmClass prmClass, ReferenceSlot referenceSlot, String direction)
		{
		this(prmClass,referenceSlot);
		this.direction = direction;
		}

	public PrmClass getPrmClass()
		{
		return prmClass;
		}

	public ReferenceSlot getReferenceSlot()
		{
		return referenceSlot;
		}

	public String getDirection()
		{
		return direction;
		}

	void setDirection(String direction)
		{
		this.direction = direction;
		}

	}
