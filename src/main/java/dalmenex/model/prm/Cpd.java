/*
 * Holds the conditional probability table of one attribute. It is a matrix whose rows are the
 * attribute's own states. Its columns are either every combination of parent states or, for a
 * noisy-max attribute, one block per parent plus one final column. When the owner's parents or a
 * parent's states change, updateCPM rebuilds the matrix, carrying old values across by matching
 * columns, then refreshes a snapshot of each parent's state list that the next call uses to tell
 * an added parent, a removed parent and changed states apart. setCpm replaces states and values
 * together, flags value changes, detects which preset state set the names match and notifies the
 * owner and its class.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Matrix;
import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;

public class Cpd implements Serializable{
	
	private static final long serialVersionUID = 1584139721396783632L;
	/**
	 * Set by setCpm when a compared cell differs, and cleared only by restoreParentCPT.
	 */
	private boolean cptChanged = false;
	/**
	 * Rows follow cpmStates in order; columns follow the normal layout (product of parent state
	 * counts) or the noisy-max layout (one plus the sum of parent state counts).
	 */
	private Matrix<Double> cpm;
	private ArrayList<CpmState> cpmStates = new ArrayList<CpmState>();
	private Attribute ownerAttribute;
	/**
	 * Snapshot from the last updateCPM of each parent mapped to a copy of the list its Cpd
	 * returned from getStates, so it keeps the old order after setCpm, addState or removeState.
	 */
	private Hashtable<Attribute,ArrayList<CpmState>> cpmNameMap;
	/**
	 * One preset per DefaultState, filled by setDefaultStateOptions and offered through
	 * getDefaultStateOptions.
	 */
	private Hashtable<DefaultState, StateClass> defaultStateOptions;
	/**
	 * Its type is updated by setCpm; its name list stays as built in the constructor.
	 */
	private StateClass stateClass;
	
	
	/**
	 * equals is not overridden, so contains and indexOf on state lists match the same object, not
	 * the same name; compareTo orders by name only.
	 */
	public class CpmState implements Comparable<CpmState>,Serializable{
		private static final long serialVersionUID = -8107291653863397367L;
		private String name;
		private long id;
		public CpmState(String name) {
			this.name = name;
			// Each new state, including the placeholders in setCpm, gets a fresh id.
			id = UniqueID.generateId();
		}
		public String toString(){
			return name;
		}
		public String getName() {
			return name;
		}
		void setName(String name) {
			this.name = name;
		}
		public long getId() {
			return id;
		}
		void setId(long id) {
			this.id = id;
		}
		@Override
		public int compareTo(CpmState o) {
			return this.toString().compareTo(o.toString());
		}
	}
	
	/**
	 * Starts with no parents in view: three H, M, L states and a 3 by 1 matrix of 1/3 each. One
	 * column matches getTotalParentsStates with no parents.
	 */
	public Cpd(Attribute ownerAttribute) {
		this.ownerAttribute = ownerAttribute;
		cpmNameMap = new Hashtable<Attribute, ArrayList<CpmState>>();
		defaultStateOptions = new Hashtable<Cpd.DefaultState, Cpd.StateClass>();
		// Must run after defaultStateOptions is created, since it fills that table.
		setDefaultStateOptions();
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add("H");
		tmp.add("M");
		tmp.add("L");
		stateClass = new StateClass(tmp,DefaultState.HML);
		cpmStates.add(new CpmState("H"));
		cpmStates.add(new CpmState("M"));
		cpmStates.add(new CpmState("L"));
		cpm = new Matrix<Double>(3,1,1.0/3.0);
		
	}
	
	public void setUP(){
		
	}
	
	/**
	 * Builds one header row per parent, each state name repeated by the product of state counts of
	 * the parents listed before it, and the pattern tiled across all columns. For parents A{T,F}
	 * then B{H,M,L} this gives T,F,T,F,T,F for A and H,H,M,M,L,L for B. The rows are then read into
	 * an array indexed [column][parent], one column per matrix column.
	 */
	public String[][] getAbsoluteHeaders(){
		ArrayList<ArrayList<String>> headerRows = new ArrayList<ArrayList<String>>();
		for (Attribute attribute : ownerAttribute.getParentAttributes()) {
			int numToRepeat = getNumberOfStatesBelow(attribute);
			ArrayList<String> headerRow = new ArrayList<String>();
			while (headerRow.size() < cpm.getColumnCount()) {
				for (CpmState state : attribute.getCpd().getStates()) {
					for (int j = 0; j < numToRepeat; j++) {
						headerRow.add(state.getName());
					}
				}
			}
			headerRows.add(headerRow);
		}
		String[][] headers = new String[cpm.getColumnCount()][headerRows.size()];
		for (int i = 0; i < cpm.getColumnCount(); i++) {
			for (int j = 0; j < headerRows.size(); j++) {
				headers[i][j] = headerRows.get(j).get(i);
			}
		}
		return headers;
	}
	
	public CpmState createCpmState(String name){
		return new CpmState(name);
	}
	
	/**
	 * Each BiTuple pairs a state, or the name of a state to create, with its target index. Indices
	 * must lie in 0 to states.size()+newStates.size()-1, and an index left unfilled keeps a
	 * placeholder named temp.
	 */
	void setCpm(ArrayList<BiTuple<CpmState, Integer>> states, ArrayList<BiTuple<String, Integer>> newStates,
			Matrix<Double> cpm,boolean setChangeFlag) {
		// Fewer rows than states is allowed; only more rows than states is rejected.
		if(cpm.getRowCount() > states.size()+newStates.size()){
			throw new HomeMadeException("CPM not symmetrical with number of states");
		}
		ArrayList<CpmState> newStateList = new ArrayList<CpmState>();
		/**
		 * create temporary list with the appropriate size
		 */
		for (int i = 0; i < states.size()+newStates.size(); i++) {
			newStateList.add(new CpmState("temp"));
		}
		
		// Existing CpmState objects are reused, so renamed or reordered states stay matchable by
		// identity in adjustStates.
		for (BiTuple<CpmState, Integer> biTuple : states) {
			newStateList.set(biTuple.secondParameter, biTuple.firstParameter);
		}
		
		for (BiTuple<String,Integer> newStatesToCreateAndAdd : newStates) {
			CpmState newState = new CpmState(newStatesToCreateAndAdd.firstParameter);
			newStateList.set(newStatesToCreateAndAdd.secondParameter, newState);
		}
		cpmStates = newStateList;
		boolean equal;
		// Compares only cells inside both the old and new shapes. Cells present only in the new
		// matrix never set the flag, and a false result leaves an earlier true in place.
		if(setChangeFlag){
			for (int i = 0; i < this.cpm.getRowCount(); i++) {
				equal = true;
				for (int j = 0; j < this.cpm.getColumnCount(); j++) {
					if(cpm.getRowCount() > i  && 
						cpm.getColumnCount() > j
						&& 
							!Objects.equals(this.cpm.getElementAt(i, j), cpm.getElementAt(i, j))){
						equal = false;
						break;
					}
				}
				if(equal == false){
					cptChanged = true;
					break;
				}
			}			
		}
		this.cpm = cpm;
		// Children get a uniform list of one entry per new state, e.g. four states give 0.25 each.
		ownerAttribute.setDefaultCpmForChilds(getDefaultCpm());
		ownerAttribute.propagateCPMChange();
		boolean custom = true;
		// Finds the first preset whose names equal the new state names in order. For instance T
		// then F selects TF, while F then T matches none and falls to CUSTOM.
		for(DefaultState defaultState : DefaultState.values()){
			String[] stateNames = null;
			switch (defaultState) {
				case HML:
					stateNames = new String[3];
					stateNames[0] = "H";
					stateNames[1] = "M";
					stateNames[2] = "L";
					break;
				case ONETOFIVE:
					stateNames = new String[5];
					stateNames[0] = "1";
					stateNames[1] = "2";
					stateNames[2] = "3";
					stateNames[3] = "4";
					stateNames[4] = "5";
					break;
				case TF:
					stateNames = new String[2];
					stateNames[0] = "T";
					stateNames[1] = "F";
					break;
				default:
				break;
			}
			if((stateNames!=null) && (cpmStates.size() == stateNames.length)){
				boolean found = true;
				for (int i = 0; i < cpmStates.size(); i++) {
					if(!stateNames[i].equals(cpmStates.get(i).getName())){
						found = false;
						break;
					}
				}
				if(found){
					stateClass.setDefaultStateType(defaultState);
					custom = false;
					break;
				}
			}
		}
		if(custom){
			stateClass.setDefaultStateType(DefaultState.CUSTOM);
		}
		// Re-imposes the fixed zero-and-one pattern on each parent's last noisy-max column after
		// the new values are in place.
		if(isNoisyCpd()){
			updateDisableColumnsForNoisyMax();
		}
		ownerAttribute.notifySubscribers(Publisher.ChangeState.DATACHANGED);
		ownerAttribute.getParentClass().notifySubscribers(Publisher.ChangeState.INHERITANCE);
	}
	
	public Matrix<Double> getCpm() {
		return cpm;
	}
	public Attribute getOwnerAttribute() {
		return ownerAttribute;
	}

	public boolean isCPTChanged() {
		return cptChanged;
	}
	
	/**
	 * Uniform distribution over the current states; with no states it returns an empty list.
	 */
	public ArrayList<Double> getDefaultCpm() {
		ArrayList<Double> defaultCpm = new ArrayList<Double>();
		for (int i = 0; i < cpmStates.size(); i++) {
			defaultCpm.add(new Double(1.0/cpmStates.size()));
		}
		return defaultCpm;
	}
	
	/**
	 * Pairs each parent kinship with that parent's states, walking the ordered kinship list from
	 * last to first.
	 */
	public ArrayList<BiTuple<AttributeKinship, ArrayList<CpmState>>> getHeaders(){
		ArrayList<BiTuple<AttributeKinship, ArrayList<CpmState>>> list = new ArrayList<BiTuple<AttributeKinship,ArrayList<CpmState>>>();
		ArrayList<AttributeKinship> orderedParentAttributes = ownerAttribute.getOrderedParentKinship();
		for (int i = orderedParentAttributes.size()-1; i >=0 ; i--) {
			AttributeKinship kinship = orderedParentAttributes.get(i);
			Attribute attribute = kinship.getParentAttribute(); 
			list.add(new BiTuple<AttributeKinship, ArrayList<CpmState>>(kinship, attribute.getCpd().getStates()));
		}
		return list;
	}
	
	/**
	 * Keeps getParentAttributes order, the same order that fixes the noisy-max column blocks.
	 */
	public ArrayList<BiTuple<Attribute, ArrayList<CpmState>>> getHeadersForNoisyMax(){
		ArrayList<BiTuple<Attribute, ArrayList<CpmState>>> list = new ArrayList<BiTuple<Attribute,ArrayList<CpmState>>>();
		for (Attribute attribute : ownerAttribute.getParentAttributes()) {
			list.add(new BiTuple<Attribute, ArrayList<CpmState>>(attribute, attribute.getCpd().getStates()));
		}
		return list;
	}

	public ArrayList<CpmState> getStates() {
		return cpmStates;
	}

	public enum DefaultState{HML,TF,ONETOFIVE,CUSTOM};
	
	/**
	 * StateClass copies the list it is given, which is why one scratch list can be cleared and
	 * refilled for each preset. CUSTOM ends up with an empty name list.
	 */
	private void setDefaultStateOptions() {
		ArrayList<String> states = new ArrayList<String>();
		states.add("H");
		states.add("M");
		states.add("L");
		DefaultState defaultState = DefaultState.HML;
		StateClass newStateClass = new StateClass(states,defaultState);
		defaultStateOptions.put(defaultState, newStateClass);
		states.clear();
		
		states.add("T");
		states.add("F");
		defaultState = DefaultState.TF;
		newStateClass = new StateClass(states,defaultState);
		defaultStateOptions.put(defaultState, newStateClass);
		states.clear();
		
		states.add("1");
		states.add("2");
		states.add("3");
		states.add("4");
		states.add("5");
		defaultState = DefaultState.ONETOFIVE;
		newStateClass = new StateClass(states,defaultState);
		defaultStateOptions.put(defaultState, newStateClass);
		states.clear();
		
		
		defaultState = DefaultState.CUSTOM;
		newStateClass = new StateClass(states,defaultState);
		defaultStateOptions.put(defaultState, newStateClass);
	}
	
	public class StateClass implements Comparable<StateClass> , Serializable{
		private static final long serialVersionUID = 1654350005574319091L;
		private ArrayList<String> stateNames;
		private DefaultState stateType;
		private StateClass(ArrayList<String> stateNames,DefaultState stateType){
			this.stateNames = new ArrayList<String>(stateNames);
			this.stateType = stateType;
		}
		/**
		 * Text depends on the type alone, so compareTo sorts presets by these strings.
		 */
		public String toString(){
			switch (stateType) {
				case HML:
					return ("{H, M, L}");
				case ONETOFIVE:
					return ("{1, 2, 3, 4, 5}");
				case TF:
					return ("{T, F}");
				default:
					return "Custom";
			}
		}
		public ArrayList<String> getStateNames() {
			return stateNames;
		}
		public void setDefaultStateType(DefaultState stateType) {
			this.stateType = stateType;
		}
		@Override
		public int compareTo(StateClass o) {
			return toString().compareTo(o.toString());
		}
		public DefaultState getStateType() {
			return stateType;
		}
	}
	
	/**
	 * Resets to a uniform table sized for noisy-max. Parents with 2 and 3 states give 1+2+3 = 6
	 * columns.
	 */
	void setNoisyMaxCpd() throws InCompatibleException{
		if(ownerAttribute.isNoisyMax() && ownerAttribute.isDiscreteType()){
			int cols = getTotalParentStatesForNoisyMax();
			int rows = getStates().size();
			cpm = new Matrix<Double>(rows, cols,1.0/(double)rows);
			updateDisableColumnsForNoisyMax();
		}else{
			throw new InCompatibleException("Incompatible Attribute for noisy CPT", "Incompatible Attribute for noisy CPT");
		}
	}
	
	/**
	 * Returns the last column of each parent's block, the running state total minus one. Parents
	 * with 2 and 3 states give columns 1 and 4, leaving the final column 5 outside every block.
	 * The result is null when the table is not noisy or there are no parents.
	 */
	public int[] getDisabledColumnsForNoisyMax(){
		int[] cols = null;
		if(isNoisyCpd() && !ownerAttribute.getParentAttributes().isEmpty()){
			cols = new int[ownerAttribute.getParentAttributes().size()];
			int lastCol = -1;
			int index = 0;
			for (int i = 0; i < ownerAttribute.getParentAttributes().size(); i++) {
				int disableCol = lastCol + ownerAttribute.getParentAttributes().get(i).getCpd().getStates().size();
				lastCol = disableCol;
				cols[index] = disableCol;
				index++;
			}
			return cols;
		}else{
			return cols;
		}
		
	}
	
	/**
	 * Resets to a uniform table with one column per combination of parent states. Parents with 2
	 * and 3 states give 6 columns; no parents give 1.
	 */
	void setNormalDiscreteCpd() throws InCompatibleException {
		if(ownerAttribute.isDiscreteType()){
			int numberOfRows = cpmStates.size();
			int numberOfColumns = getTotalParentsStates();
			cpm = new Matrix<Double>(numberOfRows, numberOfColumns,new Double(1.0/(double)numberOfRows));
		}else{
			throw new InCompatibleException("Incompatible Attribute for discrete CPT","Incompatible Attribute for discrete CPT");
		}
	}
	
	public boolean isNoisyCpd(){
		return ownerAttribute.isNoisyMax();
	}

	public StateClass getStateClass() {
		return stateClass;
	}

	/**
	 * Acts only when the given matrix has the same shape; otherwise nothing changes. The current
	 * states are passed back at their current positions, so only the values change. The flag is
	 * cleared afterwards because setCpm never clears it.
	 */
	void restoreParentCPT(Matrix<Double> parentCPT) throws InCompatibleException {
		if((parentCPT.getColumnCount() == cpm.getColumnCount()) && (parentCPT.getRowCount() == cpm.getRowCount())){
			ArrayList<BiTuple<CpmState, Integer>> cloneStates = new ArrayList<BiTuple<CpmState,Integer>>();
			int index = 0;
			for (CpmState i : getStates()) {
				cloneStates.add(new BiTuple<CpmState, Integer>(i,index));
				index++;
			}
			setCpm(cloneStates, new ArrayList<BiTuple<String,Integer>>(), parentCPT,false);
			cptChanged = false;
		}
	}
	
	public String getStatesStringRepresentation(){
		switch (stateClass.getStateType()) {
		case HML:
			return "{H, M, L}";
		case ONETOFIVE:
			// Shorter than StateClass.toString for the same preset.
			return "{1,...,5}";
		case TF:
			return "{T, F}";
		case CUSTOM:
			return "Custom";
		default:
			return null;
		}
	}

	public ArrayList<StateClass> getDefaultStateOptions() {
		// Order follows the Hashtable and is not the enum order.
		return new ArrayList<StateClass>(defaultStateOptions.values());
	}

	
	/**
	 * Tells three cases apart by comparing the caller with the snapshot. A caller missing from the
	 * snapshot is a newly added parent. One in the snapshot but no longer a parent was removed.
	 * Otherwise its states changed. This depends on the snapshot still holding the parents from
	 * before the change.
	 */
	private void updateDiscreteNormalCPM(Attribute callerAttribute) {
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		boolean newAttributeAddition = false;
		boolean attributeDeleted = false;
		
		if(!cpmNameMap.containsKey(callerAttribute)){
			newAttributeAddition = true;
			int numberOfRows = cpmStates.size();
			int numberOfColumns = getTotalParentsStates();
			Matrix<Double> newCpm = new Matrix<Double>(numberOfRows, numberOfColumns,new Double(1.0/(double)numberOfRows));
			double value;
			// A zero-column old matrix has nothing to carry over, so the table is uniform.
			if(cpm.getColumnCount() == 0){
				for (int i = 0; i < numberOfRows; i++) {
					for (int j = 0; j < numberOfColumns; j++) {
						value = 1.0/(double)newCpm.getRowCount();
						newCpm.setElementAt(i, j, value);
					}
				}
			}else{
				// Tiles the old columns across the wider table in each row. Old columns a,b
				// widened to 6 give a,b,a,b,a,b. This relies on the old matrix having at least as
				// many rows as the new one.
				int oldcols = 0;
				for (int rows = 0; rows < newCpm.getRowCount(); rows++) {
					oldcols = 0;
					for (int cols = 0; cols < newCpm.getColumnCount(); cols++) {
						if(oldcols >= cpm.getColumnCount())
							oldcols = 0;
						
						newCpm.setElementAt(rows, cols, cpm.getElementAt(rows, oldcols));
						oldcols++;
					}
				}
			}
			newAttributeAddition = true;
			cpm = newCpm;
		}
		if(!newAttributeAddition){
			// Removal keeps the leftmost columns of the old matrix up to the new, smaller width.
			if(!parentAttributes.contains(callerAttribute)){
				int numberOfRows = cpmStates.size();
				int numberOfColumns = getTotalParentsStates();
				Matrix<Double> newCpm = new Matrix<Double>(numberOfRows, numberOfColumns,new Double(1.0/(double)numberOfRows));
				for (int i = 0; i < newCpm.getRowCount(); i++) {
					for (int j = 0; j < newCpm.getColumnCount(); j++) {
						double value = cpm.getElementAt(i, j).doubleValue();
						newCpm.setElementAt(i, j, new Double(value));
					}
				}
				
				cpm = newCpm;
				attributeDeleted = true;
			}
		}
		// Changed states on a known parent: columns are moved to follow the new state order.
		if(!attributeDeleted && !newAttributeAddition){
			if(cpmNameMap.containsKey(callerAttribute)){
				adjustStates(callerAttribute);
			}
		}
	}
	
	/**
	 * The snapshot is rebuilt only after the update, because the update needs the previous
	 * snapshot to classify the change.
	 */
	public void updateCPM(Attribute callerAttribute){
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		if(ownerAttribute.isNoisyMax()){
			updateNoisyCPM(callerAttribute);
		}else{
			updateDiscreteNormalCPM(callerAttribute);
		}
		cpmNameMap.clear();
		for (Attribute parentAttribute : parentAttributes) {
			cpmNameMap.put(parentAttribute, new ArrayList<CpmState>(parentAttribute.getCpd().getStates()));
		}
		/**
		 * update inherited discrete attributes of the owner attribute
		 */
		ownerAttribute.getParentClass().updateInheritedDiscreteAttributes(ownerAttribute,callerAttribute);
	}

	/**
	 * Like the normal update, but the final column of the old table is always moved to the final
	 * column of the new one, and the disabled-column pattern is reapplied at the end.
	 */
	private void updateNoisyCPM(Attribute callerAttribute) {
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		boolean newAttributeAddition = false;
		boolean attributeDeleted = false;
		
		if(!cpmNameMap.containsKey(callerAttribute)){
			newAttributeAddition = true;
			int numberOfRows = cpmStates.size();
			int numberOfColumns = getTotalParentStatesForNoisyMax();
			Matrix<Double> newCpm = new Matrix<Double>(numberOfRows, numberOfColumns,new Double(1.0/(double)numberOfRows));
			double value;
			if(cpm.getColumnCount() == 0){
				for (int i = 0; i < numberOfRows; i++) {
					for (int j = 0; j < numberOfColumns; j++) {
						value = 1.0/(double)newCpm.getRowCount();
						newCpm.setElementAt(i, j, value);
					}
				}
			}else{
				int oldcols = 0;
				for (int rows = 0; rows < newCpm.getRowCount(); rows++) {
					oldcols = 0;
					for (int cols = 0; cols < newCpm.getColumnCount(); cols++) {
						// Wraps one column early so only parent columns are tiled. Old A0,A1,X
						// widened to 6 becomes A0,A1,A0,A1,A0 before X is written into the last
						// column.
						if(oldcols >= cpm.getColumnCount() - 1)
							oldcols = 0;
						
						newCpm.setElementAt(rows, cols, cpm.getElementAt(rows, oldcols));
						oldcols++;
					}
				}
			}
			for (int i = 0; i < numberOfRows; i++) {
				newCpm.setElementAt(i, newCpm.getColumnCount() -1, cpm.getElementAt(i, cpm.getColumnCount() -1));
			}
			newAttributeAddition = true;
			cpm = newCpm;
		}
		if(!newAttributeAddition){
			if(!parentAttributes.contains(callerAttribute)){
				int numberOfRows = cpmStates.size();
				int numberOfColumns = getTotalParentStatesForNoisyMax();
				Matrix<Double> newCpm = new Matrix<Double>(numberOfRows, numberOfColumns,new Double(1.0/(double)numberOfRows));
				for (int i = 0; i < newCpm.getRowCount(); i++) {
					// Stops before the last column, which is filled from the old last column just
					// below.
					for (int j = 0; j < newCpm.getColumnCount()-1; j++) {
						double value = cpm.getElementAt(i, j).doubleValue();
						newCpm.setElementAt(i, j, new Double(value));
					}
				}
				for (int i = 0; i < numberOfRows; i++) {
					newCpm.setElementAt(i, newCpm.getColumnCount() -1, cpm.getElementAt(i, cpm.getColumnCount() -1));
				}
				cpm = newCpm;
				attributeDeleted = true;
			}
		}
		if(!attributeDeleted && !newAttributeAddition){
			if(cpmNameMap.containsKey(callerAttribute)){
				adjustStatesForNoisyMax(callerAttribute);
			}
		}
		updateDisableColumnsForNoisyMax();
	}

	/**
	 * Rebuilds one parent's block of the noisy-max table. Columns before the block are copied as
	 * they are. Each new state found in the old list takes its old column, and new states keep the
	 * uniform default.
	 */
	private void adjustStatesForNoisyMax(Attribute callerAttribute) {
		ArrayList<CpmState> oldStates = cpmNameMap.get(callerAttribute);
		ArrayList<CpmState> newStates = ownerAttribute.getParentAttributes().get(ownerAttribute.getParentAttributes().indexOf(callerAttribute)).getCpd().getStates();
		Matrix<Double> newCpm = new Matrix<Double>(cpmStates.size(), getTotalParentStatesForNoisyMax(),new Double((double)1/(double)cpmStates.size()));
		// Start column of the caller's block, e.g. 2 if a 2-state parent comes first.
		int statesBeforeCaller = getNumberOfStatesBeforeForNoisyMax(callerAttribute);
		if(statesBeforeCaller > 0){
			double[][] beforeAttribute = getChunkOfCpm(0, statesBeforeCaller);
			for (int i = 0; i < beforeAttribute.length; i++) {
				for (int j = 0; j < beforeAttribute[i].length; j++) {
					newCpm.setElementAt(i, j, cpm.getElementAt(i, j));
				}
			}
		}
		for (int i = 0; i < newStates.size(); i++) {
			CpmState newState = newStates.get(i);
			// Matching is by object identity, so a state created fresh from a name starts uniform
			// even if its name matches an old one.
			if(oldStates.contains(newState)){
				int index = oldStates.indexOf(newState);
				for (int row = 0; row < newCpm.getRowCount(); row++) {
					newCpm.setElementAt(row, statesBeforeCaller+i, cpm.getElementAt(row, statesBeforeCaller + index));
				}
			}
		}
		if(ownerAttribute.getParentAttributes().indexOf(ownerAttribute.getParentAttributes().indexOf(callerAttribute)) < ownerAttribute.getParentAttributes().size() - 1){
			// Columns after the caller's old block are copied in one chunk and placed just after
			// its new block, only when they fit in the new width.
			double[][] afterAttribute = getChunkOfCpm(statesBeforeCaller+oldStates.size(), cpm.getColumnCount()-(statesBeforeCaller+oldStates.size()));
			if((newCpm.getColumnCount() >= statesBeforeCaller + newStates.size() + afterAttribute[0].length)){				
				for (int i = 0; i < afterAttribute.length; i++) {
					for (int j = 0; j < afterAttribute[i].length; j++) {
						newCpm.setElementAt(i, statesBeforeCaller+newStates.size()+j, afterAttribute[i][j]);
					}
				}
			}
		}
		for (int i = 0; i < newCpm.getRowCount(); i++) {
			newCpm.setElementAt(i, newCpm.getColumnCount() -1, cpm.getElementAt(i, cpm.getColumnCount() -1));
		}
		cpm = newCpm;
	}
	
	/**
	 * Only noisy-max tables have disabled columns; for a normal table every column is editable.
	 */
	public boolean isDisableColumn(int column){
		if(isNoisyCpd()){
			int[] disabledColumns = getDisabledColumnsForNoisyMax();
			if(disabledColumns == null){
				return false;
			}
			for (int col : disabledColumns) {
				if(col == column){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
		
	}
	
	/**
	 * Each disabled column is set to 0 in all rows but the last, which gets 1. Parents with 2 and
	 * 3 states fix columns 1 and 4 this way.
	 */
	private void updateDisableColumnsForNoisyMax() {
		int[] disabledColumns = getDisabledColumnsForNoisyMax();
		if(disabledColumns == null){
			return;
		}
		for (int col : disabledColumns) {
			for (int i = 0; i < cpm.getRowCount()-1; i++) {
				cpm.setElementAt(i, col, 0.0);
				
			}
			cpm.setElementAt(cpm.getRowCount() - 1, col, 1.0);
		}
	}

	/**
	 * Product of the state counts of the parents listed before the given one. This is both how
	 * many times each of its states repeats in a header and the width of one of its column blocks.
	 * For a non-parent it is the product over all parents.
	 */
	private int getNumberOfStatesBelow(Attribute attribute){
		int total = 1;
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		for (Attribute parentAttribute : parentAttributes) {
			if(attribute == parentAttribute){
				return total;
			}
			total *= parentAttribute.getCpd().getTotalStates();
		}
		return total;
	}
	
	/**
	 * Sum instead of product, giving the first noisy-max column of the given parent's block.
	 */
	private int getNumberOfStatesBeforeForNoisyMax(Attribute attribute){
		int total = 0;
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		for (Attribute parentAttribute : parentAttributes) {
			if(attribute == parentAttribute){
				return total;
			}
			total += parentAttribute.getCpd().getTotalStates();
		}
		return total;
	}
	
	/**
	 * Copies widthToCopy columns from startPoint for as many rows as there are own states.
	 */
	private double[][] getChunkOfCpm(int startPoint,int widthToCopy){
		double[][] tempLocal = new double[getStates().size()][widthToCopy];
		for (int rows = 0; rows < tempLocal.length; rows++) {
			int index = 0;
			for (int j = startPoint; j < (startPoint+widthToCopy); j++) {
				tempLocal[rows][index] = cpm.getElementAt(rows, j).doubleValue();
				index++;
			}
		}
		return tempLocal;
	}
	
	public int getTotalStates(){
		return cpmStates.size();
	}
	
	/**
	 * In the normal layout the first parent varies fastest, so the caller's state i fills blocks
	 * of w columns starting at i*w and recurring every n*w, where w is the product of earlier
	 * parents' counts and n is its state count. With parent A{T,F} and the caller going from
	 * {H,M,L} to {H,L}, w is 2. H copies old columns 0 to 1 into new 0 to 1, and L copies old 4 to
	 * 5 into new 2 to 3.
	 */
	private void adjustStates(Attribute callerAttribute) {
		ArrayList<CpmState> oldStates = cpmNameMap.get(callerAttribute);
		ArrayList<CpmState> newStates = ownerAttribute.getParentAttributes().get(ownerAttribute.getParentAttributes().indexOf(callerAttribute)).getCpd().getStates();
		Matrix<Double> newCpm = new Matrix<Double>(cpmStates.size(), getTotalParentsStates(),new Double((double)1/(double)cpmStates.size()));
		int index = 0;
		int next;
		int next1;
		int widthToCopy = getNumberOfStatesBelow(callerAttribute);
		for (int i = 0; i < newStates.size(); i++) {
			if(oldStates.contains(newStates.get(i))){
				next = 0;
				next1 = 0;
				index = oldStates.indexOf(newStates.get(i));
				do{
					int startPoint = index*widthToCopy+next;
					int startPoint1 = i*widthToCopy+next1;
					// Stops once either start runs past its matrix, which ends the walk over
					// recurring blocks.
					if((startPoint >= cpm.getColumnCount()) || (startPoint1 >= newCpm.getColumnCount())){
						break;
					}
					double[][] values = getChunkOfCpm(startPoint, widthToCopy);
					for (int rows = 0; rows < getStates().size(); rows++) {
						for (int cols = 0; cols < widthToCopy; cols++) {
							newCpm.setElementAt(rows, startPoint1+cols,new Double(values[rows][cols]));
						}
					}
					next += oldStates.size()*widthToCopy;
					next1 += newStates.size()*widthToCopy;
				}while((next < cpm.getColumnCount()) && (next1 < newCpm.getColumnCount()));
			}else{
				next = 0;
				next1 = 0;
				do{
					int startPoint1 = i*widthToCopy + next1;
					if((startPoint1 >= newCpm.getColumnCount())){
						break;
					}
					for (int rows = 0; rows < getStates().size(); rows++) {
						for (int cols = startPoint1 + 0; cols < startPoint1+widthToCopy; cols++) {
							newCpm.setElementAt(rows, cols,new Double((double)1/(double)getStates().size()));
						}
					}
					next1 += newStates.size()*widthToCopy;
				}while(next1 < newCpm.getColumnCount());
			}
			
		}
		cpm = newCpm;
	}
	
	/**
	 * Column count of a normal table: the product of parent state counts, 1 with no parents.
	 */
	int getTotalParentsStates() {
		int total = 1;
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		for (Attribute parentAttribute : parentAttributes) {
			total *= parentAttribute.getCpd().getTotalStates();
		}
		return total;
	}
	
	/**
	 * Column count of a noisy-max table: one plus the sum of parent state counts.
	 */
	int getTotalParentStatesForNoisyMax() {
		int total = 1;
		ArrayList<Attribute> parentAttributes = ownerAttribute.getParentAttributes();
		for (Attribute parentAttribute : parentAttributes) {
			total += parentAttribute.getCpd().getTotalStates();
		}
		return total;
	}

	/**
	 * Keeps the current shape and copies only non-null cells that fall inside the given matrix.
	 * Noisy tables then get their disabled columns reset.
	 */
	void copyCPT(Matrix<Double> cpt) {
		for (int i = 0; i < cpm.getRowCount(); i++) {
			for (int j = 0; j < cpm.getColumnCount(); j++) {
				if((cpt.getRowCount() > i) 
						&& (cpt.getColumnCount() > j) 
						&& (cpt.getElementAt(i, j)!=null)){
					cpm.setElementAt(i, j, cpt.getElementAt(i, j));
				}
			}
		}
		if(isNoisyCpd()){
			updateDisableColumnsForNoisyMax();
		}
	}

	/**
	 * Renames the first entry that is the same object; a state not in the list is ignored.
	 */
	void renameState(CpmState state, String name) {
		for (CpmState cpmState : getStates()) {
			if(cpmState == state){
				cpmState.setName(name);
				break;
			}
		}
	}
	
	/**
	 * Only the state list changes here; the matrix keeps its shape.
	 */
	public void removeState(CpmState cpmStateToRemove){
		cpmStates.remove(cpmStateToRemove);
	}
	
	public void addState(CpmState cpmStateToAdd){
		cpmStates.add(cpmStateToAdd);
	}

	public ArrayList<String> getNamesOfStates() {
		ArrayList<String> names = new ArrayList<String>();
		for (CpmState state : cpmStates) {
			names.add(state.getName());
		}
		return names;
	}
	
}
