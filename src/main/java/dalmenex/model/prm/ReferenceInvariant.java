/*
 * Builds and maintains an OCL invariant on an owner class that restricts the exact types of
 * objects reached through one reference slot. The constructor registers the invariant with the
 * slot and with each listed class, both as a connected invariant and as a subscriber, and then
 * generates the body. A later DATACHANGED notification from any of them regenerates the body and
 * raises OCLINVARIANT on the owner class. deleteSelf drops the connected-invariant links and
 * removes the invariant from its owner.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.utilities.UniqueID;

import java.util.ArrayList;

public class ReferenceInvariant extends OCLInvariant implements Subscriber
	{
	private static final long serialVersionUID = 445121853333595866L;

	private long id;

	private ReferenceSlot referenceSlot;

	private ArrayList<PrmClass> prmClasses;

	private PrmClass prmClass;

	public ReferenceInvariant(PrmClass prmClass, ReferenceSlot referenceSlot, ArrayList<PrmClass> prmClasses)
		{
		// Names the invariant from the owner and slot: class "Car" with slot "Ref1" gives
		// "Car_Ref1_Inv".
		super(prmClass.getName() + "_" + referenceSlot.getLabel() + "_Inv", "");
		this.id = UniqueID.generateId();
		this.prmClass = prmClass;
		this.referenceSlot = referenceSlot;
		this.prmClasses = prmClasses;
		referenceSlot.addToConnectedInvariants(this);

		for (PrmClass prm : prmClasses)
			{
			prm.addToConnectedInvariants(this);
			}

		referenceSlot.addSubscriber(this);
		for (PrmClass prm : prmClasses)
			{
			prm.addSubscriber(this);
			}

		generateBody();
		}

	/**
	 * Repeats the constructor's subscription step. ReferenceSlot keeps subscribers in a transient
	 * list, so after deserialization it notifies nobody until this runs again.
	 */
	void subscribeToComponents()
		{
		referenceSlot.addSubscriber(this);
		for (PrmClass prm : prmClasses)
			{
			prm.addSubscriber(this);
			}
		}

	private void generateBody()
		{

		// If the slot's child class is the owner (not in a self slot) or one of its multilevel
		// superclasses, the owner sits on the child end. In that case the child-to-parent end and
		// the parent class are used instead. Ends are named as the Ecore package names them.
		String refName = referenceSlot.getParentToChildOCLName();
		PrmClass refClass = referenceSlot.getChildClass();
		if ((prmClass == refClass && prmClass != referenceSlot.getParentClass())
				|| prmClass.getMultilevelSuperClasses().contains(refClass))
			{
			refName = referenceSlot.getChildToParentOCLName();
			refClass = referenceSlot.getParentClass();
			}

		if (prmClasses == null || prmClasses.isEmpty())
			{
			// no connectable classes: the body stays unchanged
			return;
			}
		else
			{

			// With refName "car", refClass Vehicle and classes [Car, Truck], the body is "if
			// car->notEmpty() and car->exists( obj : Vehicle | not ( obj.oclIsTypeOf(Car) or
			// obj.oclIsTypeOf(Truck) )) then false else true endif". It is false as soon as any
			// referenced object's exact type is not listed.
			String text = "if " + refName + "->notEmpty() and " + refName + "->exists( obj : " + refClass.getName()
					+ " | not (";

			String or = "";
			for (PrmClass prm : prmClasses)
				{
				text += or + " obj.oclIsTypeOf(" + prm.getName() + ")";
				or = " or ";
				}

			text += " )) then false else true endif";
			super.setBody(text);

			}

		}

	@Override
	public void update(Publisher.ChangeState changeState)
		{
		// Other change states are ignored, so only data changes rebuild the body.
		if (changeState == Publisher.ChangeState.DATACHANGED)
			{
			generateBody();
			prmClass.notifySubscribers(Publisher.ChangeState.OCLINVARIANT);
			}

		}

	public void deleteSelf()
		{
		referenceSlot.removeConnectedInvariants(this);
		referenceSlot.removeSubscriber(this);
		for (PrmClass prm : prmClasses)
			{
			prm.removeConnectedInvariants(this);
			prm.removeSubscriber(this);
			}
		prmClass.removeInvariant(this);
		}

	public long getId()
		{
		return id;
		}

	public PrmClass getOwnerPrmClass()
		{
		return prmClass;
		}

	public ArrayList<PrmClass> getConnectablePrmClasses()
		{
		return prmClasses;
		}

	public ReferenceSlot getReferenceSlot()
		{
		return referenceSlot;
		}

	}
