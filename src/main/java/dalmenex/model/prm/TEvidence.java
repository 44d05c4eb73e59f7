/*
 * Records one piece of discrete evidence for a template attribute: a name, a credibility matrix of
 * doubles and the state chosen from the attribute's distribution. The owning TAttribute is fixed
 * when it is built, and the other three fields can be replaced through setters.
 */
package dalmenex.model.prm;

import dalmenex.utilities.Matrix;

import java.io.Serializable;

public class TEvidence implements Serializable{
	private static final long serialVersionUID = -5481981663940241805L;

	String name ;
	Matrix<Double> credibilityCPM;
	Cpd.CpmState choosenState;
	/**
	 * Set only by the constructor; it has no setter.
	 */
	TAttribute evidenceOwer;
	
	public TEvidence(TAttribute evidenceOwner,String name,
			Matrix<Double> credibilityCPM, Cpd.CpmState state) {
		super();
		this.evidenceOwer = evidenceOwner;
		this.name = name;
		this.credibilityCPM = credibilityCPM;
		this.choosenState=state;
	}
	
	public Cpd.CpmState getChoosenState() {
		return choosenState;
	}

	public void setChoosenState(Cpd.CpmState choosenState) {
		this.choosenState = choosenState;
	}

	public Matrix<Double> getCredibilityCPM() {
		return credibilityCPM;
	}
	public void setCredibilityCPM(Matrix<Double> credibilityCPM) {
		this.credibilityCPM = credibilityCPM;
	}
	public TAttribute getEvidenceOwer() {
		return evidenceOwer;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String toString(){
		return "";
	}

}
