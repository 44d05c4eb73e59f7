/*
 * Builds a two-class model through the Prm instance, prints what it holds, and sends every edit
 * through Prm rather than the classes themselves. Host and Service each get one attribute and a
 * reference slot from Host to Service. Host's attribute then becomes a parent of Service's
 * attribute through a one-step chain over that slot. Both classes are placed in a template and
 * connected by that slot. The printout lists each class's attributes, their dependencies as
 * slot-chain strings, its reference slots, and a size summary for each template.
 */
import dalmenex.model.prm.Attribute;
import dalmenex.model.prm.AttributeKinship;
import dalmenex.model.prm.Prm;
import dalmenex.model.prm.PrmClass;
import dalmenex.model.prm.ReferenceSlot;
import dalmenex.model.prm.Template;
import dalmenex.model.prm.TPrmClass;
import dalmenex.utilities.BiTuple;

import java.util.ArrayList;

/**
 * A caller's part: builds a small model through Prm.getPrm() and prints what it holds.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Prm prm = Prm.getPrm();
		PrmClass host = prm.addPrmClass();
		PrmClass service = prm.addPrmClass();
		prm.renamePrmClass(host, "Host");
		prm.renamePrmClass(service, "Service");
		prm.addAttribute(host);
		prm.addAttribute(service);
		prm.addReferenceSlot(host, service);
		// Index 0 exists only because addAttribute ran once on each class above; the slot at index
		// 0 comes from the single addReferenceSlot call.
		Attribute parent = host.getAttributes().get(0);
		Attribute child = service.getAttributes().get(0);
		ReferenceSlot slot = host.getReferenceSlots().get(0);
		ArrayList<BiTuple<PrmClass, BiTuple<ReferenceSlot, String>>> chain = new ArrayList<>();
		// Each chain step pairs a class with a slot and a string tag; here there is one step, from
		// Host over slot, tagged "p".
		chain.add(new BiTuple<PrmClass, BiTuple<ReferenceSlot, String>>(host, new BiTuple<ReferenceSlot, String>(slot, "p")));
		prm.addAttributeKinship(parent, child, chain);
		Template template = prm.addTemplate();
		TPrmClass h = prm.addPrmClassToTemplate(host, template);
		TPrmClass s = prm.addPrmClassToTemplate(service, template);
		// Both template instances come from the classes that slot joins, so it can connect them,
		// and the template then reports one connection.
		prm.connectTPrmClasses(template, h, s, slot);

		for (PrmClass prmClass : prm.getPrmClasses()) {
			System.out.println("class " + prmClass.getName());
			for (Attribute attribute : prmClass.getAttributes()) {
				System.out.println("  attribute " + attribute.getName());
				for (AttributeKinship kinship : attribute.getParentAttributeKinships()) {
					System.out.println("    depends on " + prm.getSlotChainString(kinship));
				}
			}
			for (ReferenceSlot ref : prmClass.getReferenceSlots()) {
				System.out.println("  slot " + ref.getLabel() + " " + ref.getParentClass().getName() + " -> " + ref.getChildClass().getName());
			}
		}
		for (Template t : prm.getTemplates()) {
			System.out.println("template " + t.getName() + " with " + t.getTempPrmClasses().size() + " classes and " + t.getTempReferences().size() + " connections");
		}
	}
}
