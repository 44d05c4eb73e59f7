/*
 * A named P-OCL class invariant with its OCL body. compareTo orders invariants by name.
 */
package dalmenex.model.prm;

import java.io.Serializable;

public class OCLInvariant implements Serializable, Comparable<OCLInvariant> {

	private static final long serialVersionUID = 445121857883595898L;
	private String name;
	private String body;

	public OCLInvariant(String name, String body) {
		this.name = name;
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public int compareTo(OCLInvariant invariant) {
		return name.compareTo(invariant.getName());
	}
}
