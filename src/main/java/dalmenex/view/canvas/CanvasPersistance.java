/*
 * Serializable snapshot of one canvas: its name, whether it is tabbed, its zoom, a set of display
 * toggles, the ids of hidden relations, and the persisted class and arrow widgets it holds. A
 * caller builds it either with the full constructor or with the empty one plus setters, and reads
 * it back through matching getters. No method checks or copies the values it is given.
 */
package dalmenex.view.canvas;

import java.io.Serializable;
import java.util.ArrayList;

public class CanvasPersistance implements Serializable {
	/**
	 * Java serialization compares this value when reading saved objects, so changing it makes
	 * earlier saved canvases fail to load.
	 */
	private static final long serialVersionUID = -2583172322624509420L;
	
	/**
	 * Relation ids, stored as Long values so that the list serializes without the relations
	 * themselves.
	 */
	private ArrayList<Long> hiddenRelations;
	
	private boolean tabbed = false;
	
	private String name;
	/**
	 * Display toggles: iconView, attributeRelationShowing and guideLinesShowing start false. The
	 * flags initialised to true start true, so a new canvas shows class relations, attributes,
	 * labels, role labels, values and OCL operations by default.
	 */
	private boolean iconView ;
	private boolean classRelationShowing = true; 
	private boolean attributeRelationShowing ;
	private boolean attributeShowing = true;
	private boolean labelsShowing = true;
	private boolean roleLabelShowing = true;
	private boolean guideLinesShowing;

	private boolean valuseShowing = true;
	private boolean OCLOperationShowing = true;
	
	private ArrayList<PrmClassWidgetPersistance> prmClassWidgetPersistances;
	private ArrayList<ArrowWidgetPersistance> arrowWidgetPersistances ;
	
	private boolean viewPointRelated;
	/**
	 * Starts at 100 for a new canvas, and nothing here limits its range.
	 */
	private int zoom = 100;
	
	/**
	 * Stores the given lists as they are, so passing null leaves that list null. The display flags
	 * and zoom keep their initial values.
	 */
	public CanvasPersistance(
			ArrayList<Long> hiddenRelations,
			String name,
			ArrayList<PrmClassWidgetPersistance> prmClassWidgetPersistances,
			ArrayList<ArrowWidgetPersistance> arrowWidgetPersistances,
			boolean tabbed) {
		this.hiddenRelations = hiddenRelations;
		this.name = name;
		this.prmClassWidgetPersistances = prmClassWidgetPersistances;
		this.arrowWidgetPersistances = arrowWidgetPersistances;
		this.tabbed = tabbed;
	}

	/**
	 * Creates empty lists so that getters on a fresh canvas return empty lists rather than null.
	 */
	public CanvasPersistance() {
		prmClassWidgetPersistances = new ArrayList<PrmClassWidgetPersistance>();
		arrowWidgetPersistances = new ArrayList<ArrowWidgetPersistance>();
		hiddenRelations = new ArrayList<Long>();
	}

	public void setArrowWidgetPersistances(
			ArrayList<ArrowWidgetPersistance> arrowWidgetPersistances) {
		this.arrowWidgetPersistances = arrowWidgetPersistances;
	}
	
	public boolean isIconView() {
		return iconView;
	}
	public void setIconView(final boolean iconView) {
		this.iconView = iconView;
	}
	
	public void setHiddenRelations(
			ArrayList<Long> hiddenRelations) {
		this.hiddenRelations = hiddenRelations;
	}

	
	public void setPrmClassWidgetPersistances(
			ArrayList<PrmClassWidgetPersistance> prmClassWidgetPersistances) {
		this.prmClassWidgetPersistances = prmClassWidgetPersistances;
	}

	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTabbed(boolean tabbed) {
		this.tabbed = tabbed;
	}

	public boolean isViewPointRelated() {
		return viewPointRelated;
	}

	public void setViewPointRelated(boolean viewPointRelated) {
		this.viewPointRelated = viewPointRelated;
	}

	public String getName() {
		return name;
	}

	public boolean isTabbed() {
		return tabbed;
	}

	/**
	 * Returns the stored list itself, so edits by the caller change this canvas.
	 */
	public ArrayList<ArrowWidgetPersistance> getArrowWidgetPersistances() {
		return arrowWidgetPersistances;
	}

	public ArrayList<PrmClassWidgetPersistance> getPrmClassWidgetPersistances() {
		return prmClassWidgetPersistances;
	}

	public ArrayList<Long> getHiddenRelations() {
		return hiddenRelations;
	}

	public boolean isAttributeRelationShowing() {
		return attributeRelationShowing;
	}

	public void setAttributeRelationShowing(boolean attributeRelationShowing) {
		this.attributeRelationShowing = attributeRelationShowing;
	}

	public boolean isAttributeShowing() {
		return attributeShowing;
	}

	public void setAttributeShowing(boolean attributeShowing) {
		this.attributeShowing = attributeShowing;
	}

	public boolean isGuideLinesShowing() {
		return guideLinesShowing;
	}

	public void setGuideLinesShowing(boolean guideLinesShowing) {
		this.guideLinesShowing = guideLinesShowing;
	}

	public boolean isLabelsShowing() {
		return labelsShowing;
	}
	
	public boolean isOCLOperationShowing() {
		return OCLOperationShowing;
	}

	public void setOCLOperationShowing(boolean operationShowing) {
		OCLOperationShowing = operationShowing;
	}

	public void setLabelsShowing(boolean labelsShowing) {
		this.labelsShowing = labelsShowing;
	}

	public boolean isRoleLabelShowing() {
		return roleLabelShowing;
	}

	public void setRoleLabelShowing(boolean roleShowing) {
		this.roleLabelShowing = roleShowing;
	}

	public boolean isValuseShowing() {
		return valuseShowing;
	}

	public void setValuseShowing(boolean valuseShowing) {
		this.valuseShowing = valuseShowing;
	}

	public boolean isClassRelationShowing() {
		return classRelationShowing;
	}

	public void setClassRelationShowing(boolean classRelationShowing) {
		this.classRelationShowing = classRelationShowing;
	}
	
	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
