/*
 * Exercises attribute kinships, where one attribute depends on another reached over a slot chain,
 * and the conditional probability matrices they shape. setUp joins Car to Person by a slot
 * labelled owns whose parent-to-child label is owner. chainOverOwner builds the one-step chain
 * across that slot, and keep chooses which states setCpm retains and where. The tests show that
 * kinship setters refuse calls that do not fit a discrete or continuous attribute. They also cover
 * how a child's columns are rebuilt when a parent's states change, how replicas restore equations,
 * CPTs and POCL bounds from the super attribute, and the defaults set for Teo.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Equation;
import dalmenex.utilities.Matrix;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class KinshipCpdTest {

	private Prm prm;
	private PrmClass person;
	private PrmClass car;
	private ReferenceSlot owner;

	@Before
	public void setUp() throws Exception {
		prm = Prm.getPrm();
		prm.resetModels();
		person = prm.addPrmClass();
		car = prm.addPrmClass();
		prm.renamePrmClass(person, "Person");
		prm.renamePrmClass(car, "Car");
		prm.addReferenceSlot(car, person);
		owner = car.getReferenceSlots().get(0);
		prm.setReferenceSlotProperties(owner, "owns", "owner", "", ReferenceSlot.Multiplicity.ONE,
				ReferenceSlot.Multiplicity.ZEROPLUS);
	}

	/**
	 * A fresh list per call, since the first test adds the same chain twice; getSlotChainString
	 * renders this chain as Car.owner^-1.age.
	 */
	private ArrayList<BiTuple<PrmClass, BiTuple<ReferenceSlot, String>>> chainOverOwner() {
		ArrayList<BiTuple<PrmClass, BiTuple<ReferenceSlot, String>>> chain = new ArrayList<>();
		chain.add(new BiTuple<>(person, new BiTuple<>(owner, "p")));
		return chain;
	}

	/**
	 * Pairs each chosen existing state with its position in the result: keep(cpd, 0, 2) keeps
	 * state 0 at position 0 and state 2 at position 1.
	 */
	private static ArrayList<BiTuple<Cpd.CpmState, Integer>> keep(Cpd cpd, int... indices) {
		ArrayList<BiTuple<Cpd.CpmState, Integer>> states = new ArrayList<>();
		for (int i = 0; i < indices.length; i++) {
			states.add(new BiTuple<>(cpd.getStates().get(indices[i]), i));
		}
		return states;
	}

	@Test
	public void discreteKinshipRebuildsChildCpm() throws Exception {
		prm.addAttribute(person);
		prm.addAttribute(car);
		Attribute age = person.getAttributes().get(0);
		Attribute risk = car.getAttributes().get(0);
		prm.renameAttribute(age, "age");
		prm.addAttributeKinship(age, risk, chainOverOwner());
		AttributeKinship kinship = risk.getParentAttributeKinships().get(0);
		// The string starts at the child's class Car, names the slot with a ^-1 suffix and ends at
		// the parent attribute.
		assertEquals("Car.owner^-1.age", prm.getSlotChainString(kinship));
		// The slot keeps a list of the kinships routed over it; removeAttributeKinship later
		// empties it.
		assertEquals(1, owner.getDependentAttributeKinships().size());
		try {
			// The same parent, child and chain a second time is refused with
			// InCompatibleException.
			prm.addAttributeKinship(age, risk, chainOverOwner());
			fail("duplicate kinship accepted");
		} catch (InCompatibleException expected) {
		}

		prm.setAttributeKinshipAggregationFunction(kinship, AttributeKinship.AggregationFunction.MAX);
		assertEquals(AttributeKinship.AggregationFunction.MAX, kinship.getAggregationFunction());
		try {
			prm.setContinuousAttributeKinshipAggregationFunction(kinship, AttributeKinship.ContinuousAggregationFunction.SUM);
			fail("continuous aggregation on a discrete kinship");
		} catch (InCompatibleException expected) {
		}
		try {
			prm.setDefaultValue(kinship, "1", 0, 1);
			fail("default value on a discrete kinship");
		} catch (InCompatibleException expected) {
		}
		try {
			// Two values do not match the size expected for risk, which has three states, so
			// HomeMadeException is thrown.
			prm.setDefaultCpm(kinship, new ArrayList<>(Arrays.asList(0.5, 0.5)));
			fail("default CPM of the wrong size");
		} catch (HomeMadeException expected) {
		}

		Cpd riskCpd = risk.getCpd();
		// Risk has one parent with three states, so its CPM has one column per parent state.
		assertEquals(3, riskCpd.getCpm().getColumnCount());
		// An identity matrix: for parent state c, risk takes state c with probability 1.
		Matrix<Double> riskCpm = new Matrix<>(3, 3, 0.0);
		for (int col = 0; col < 3; col++) {
			riskCpm.setElementAt(col, col, 1.0);
		}
		// Every state is kept in place and none is added; the edit still sets the CPT-changed
		// flag.
		prm.setCpm(riskCpd, keep(riskCpd, 0, 1, 2), new ArrayList<>(), riskCpm);
		assertTrue(riskCpd.isCPTChanged());

		// age goes from {H, M, L} to {H, L, VL}: the H and L columns move, VL is uniform
		Cpd ageCpd = age.getCpd();
		ArrayList<BiTuple<String, Integer>> newStates = new ArrayList<>();
		newStates.add(new BiTuple<>("VL", 2));
		// Keeping H and L at positions 0 and 1 and adding VL at 2 gives {H, L, VL}, with a uniform
		// 3x1 matrix for age.
		prm.setCpm(ageCpd, keep(ageCpd, 0, 2), newStates, new Matrix<>(3, 1, 1.0 / 3));
		assertEquals(Arrays.asList("H", "L", "VL"), ageCpd.getNamesOfStates());
		assertEquals(Cpd.DefaultState.CUSTOM, ageCpd.getStateClass().getStateType());
		Matrix<Double> rebuilt = riskCpd.getCpm();
		assertEquals(3, rebuilt.getColumnCount());
		// Column 0 (H) keeps its old column; column 1 is the old L column, whose 1.0 was at row 2;
		// column 2 is new for VL and uniform at one third.
		assertEquals(1.0, rebuilt.getElementAt(0, 0), 0);
		assertEquals(1.0, rebuilt.getElementAt(2, 1), 0);
		assertEquals(1.0 / 3, rebuilt.getElementAt(1, 2), 1e-9);
		try {
			// Keeping one state while giving two rows is refused.
			prm.setCpm(ageCpd, keep(ageCpd, 0), new ArrayList<>(), new Matrix<>(2, 1, 0.5));
			fail("more rows than states accepted");
		} catch (HomeMadeException expected) {
		}
		// L leaves {H, L, VL} in place: the VL column moves into its slot
		ageCpd.removeState(ageCpd.getStates().get(1));
		riskCpd.updateCPM(age);
		assertEquals(2, riskCpd.getCpm().getColumnCount());
		assertEquals(1.0 / 3, riskCpd.getCpm().getElementAt(2, 1), 1e-9);

		// Dropping the kinship empties the slot's list and leaves risk with one column.
		prm.removeAttributeKinship(kinship);
		assertTrue(owner.getDependentAttributeKinships().isEmpty());
		assertEquals(1, riskCpd.getCpm().getColumnCount());
	}

	@Test
	public void continuousKinshipEquationsAndDefaults() throws Exception {
		prm.addContinuousAttribute(person);
		prm.addContinuousAttribute(car);
		Attribute income = person.getAttributes().get(0);
		Attribute price = car.getAttributes().get(0);
		prm.renameAttribute(income, "income");
		prm.addAttributeKinship(income, price, chainOverOwner());
		AttributeKinship kinship = price.getParentAttributeKinships().get(0);
		// On a continuous kinship a default value with bounds 1 to 100 is accepted.
		prm.setDefaultValue(kinship, "10", 1, 100);
		assertEquals("10", kinship.getDefaultValue());
		assertEquals(100, kinship.getUpperBound(), 0);
		prm.setContinuousAttributeKinshipAggregationFunction(kinship, AttributeKinship.ContinuousAggregationFunction.SUM);
		assertEquals(AttributeKinship.ContinuousAggregationFunction.SUM, kinship.getContinuousAggregationFunction());

		ArrayList<String> variables = new ArrayList<>(Arrays.asList("income"));
		// A valid expression uses only listed variables and known functions such as Normal; the
		// next call fails on the broken operator sequence.
		assertTrue(Equation.isValid("2*income+Normal(0,1)", variables));
		assertFalse(Equation.isValid("2*+income)", new ArrayList<>(Arrays.asList("income"))));
		// Car.cost is a prefix of Car.costTotal, and both must still be recognised as whole names.
		assertTrue("a variable inside a longer name stays", Equation.isValid("Car.cost + Car.costTotal / 2",
				new ArrayList<>(Arrays.asList("Car.cost", "Car.costTotal"))));
		prm.setContinuousAttributeEquation(price, "2*income", 200, 0);
		assertEquals("2*income", price.getEquation());
		try {
			// price is Car's own attribute, not a replica, so there is no super equation to
			// restore.
			prm.restoreAttributeDefaultEquation(price);
			fail("restored without a super attribute");
		} catch (FaultyPreconditionException expected) {
		}

		PrmClass sportsCar = prm.addPrmClass();
		// SportsCar receives price as a replica at index 0.
		prm.setSuperclass(sportsCar, car);
		Attribute replica = sportsCar.getAttributes().get(0);
		prm.setContinuousAttributeEquation(replica, "3*income", 300, 0);
		assertTrue(replica.isEquationChanged());
		// Restoring copies back the super attribute's equation and clears the changed flag.
		prm.restoreAttributeDefaultEquation(replica);
		assertEquals("2*income", replica.getEquation());
		assertFalse(replica.isEquationChanged());
		try {
			// CPT restore applies only to discrete attributes.
			prm.restoreAttributeDefaultCPT(replica);
			fail("CPT restored on a continuous attribute");
		} catch (InCompatibleException expected) {
		}

		// The new discrete attribute cascades to sportsCar as the replica at index 1.
		prm.addAttribute(car);
		Attribute discrete = car.getAttributes().get(1);
		Attribute discreteReplica = sportsCar.getAttributes().get(1);
		Matrix<Double> cpm = new Matrix<>(3, 1, 0.0);
		cpm.setElementAt(0, 0, 1.0);
		prm.setCpm(discrete.getCpd(), keep(discrete.getCpd(), 0, 1, 2), new ArrayList<>(), cpm);
		// The replica takes the super CPT, all mass on state 0, and is marked unchanged.
		prm.restoreAttributeDefaultCPT(discreteReplica);
		assertEquals(1.0, discreteReplica.getCpd().getCpm().getElementAt(0, 0), 0);
		assertFalse(discreteReplica.getCpd().isCPTChanged());

		prm.addPOCLAttribute(car);
		prm.setAttributePOCLSTatement(car.getAttributes().get(2), "1", 2, 9);
		Attribute statementReplica = sportsCar.getAttributes().get(2);
		prm.setAttributePOCLSTatement(statementReplica, "3", 0, 1);
		// Restoring brings back the super bounds 2 and 9 in place of the replica's 0 and 1.
		prm.restoreAttributeDefaultPOCLStatement(statementReplica);
		assertEquals(2, statementReplica.getLowerBound(), 0);
		assertEquals(9, statementReplica.getUpperBound(), 0);
	}

	@Test
	public void headersTileEveryParentAcrossTheColumns() throws Exception {
		prm.addAttribute(person);
		prm.addAttribute(person);
		prm.addAttribute(car);
		Attribute risk = car.getAttributes().get(0);
		// With no parents, the first header row is empty.
		assertEquals(0, risk.getCpd().getAbsoluteHeaders()[0].length);
		Attribute insured = person.getAttributes().get(0);
		ArrayList<BiTuple<String, Integer>> tf = new ArrayList<>();
		tf.add(new BiTuple<>("T", 0));
		tf.add(new BiTuple<>("F", 1));
		// insured becomes a two-state T/F attribute, while the second Person attribute keeps three
		// default states.
		prm.setCpm(insured.getCpd(), new ArrayList<>(), tf, new Matrix<>(2, 1, 0.5));
		prm.addAttributeKinship(insured, risk, chainOverOwner());
		prm.addAttributeKinship(person.getAttributes().get(1), risk, chainOverOwner());
		// Columns enumerate parent combinations with the first parent changing fastest: 2 x 3 = 6
		// columns, (T,H), (F,H), (T,M), (F,M), (T,L), (F,L).
		String[][] headers = risk.getCpd().getAbsoluteHeaders();
		assertEquals(6, headers.length);
		assertArrayEquals(new String[] { "T", "M" }, headers[2]);
		assertArrayEquals(new String[] { "F", "L" }, headers[5]);
	}

	@Test
	public void teoDefaultsMakeBooleanColumnsDeterministic() throws Exception {
		prm.addAttribute(person);
		prm.addAttribute(car);
		Attribute age = person.getAttributes().get(0);
		Attribute risk = car.getAttributes().get(0);
		for (Attribute attribute : Arrays.asList(age, risk)) {
			Cpd cpd = attribute.getCpd();
			ArrayList<BiTuple<String, Integer>> tf = new ArrayList<>();
			tf.add(new BiTuple<>("T", 0));
			tf.add(new BiTuple<>("F", 1));
			// Naming the two states T and F makes the state type TF.
			prm.setCpm(cpd, new ArrayList<>(), tf, new Matrix<>(2, 1, 0.5));
			assertEquals(Cpd.DefaultState.TF, cpd.getStateClass().getStateType());
		}
		prm.addAttributeKinship(age, risk, chainOverOwner());
		Matrix<Double> cpm = new Matrix<>(2, 2, 0.0);
		cpm.setElementAt(0, 0, 1.0);
		cpm.setElementAt(0, 1, 0.3);
		cpm.setElementAt(1, 1, 0.7);
		// Column 0 (parent T) gives T with certainty; column 1 (parent F) gives 0.3 T and 0.7 F.
		prm.setCpm(risk.getCpd(), keep(risk.getCpd(), 0, 1), new ArrayList<>(), cpm);

		// After this call the kinship has MAX aggregation and default CPM (0, 1), all mass on the
		// second state.
		prm.setDefaultsCPMForTeo();
		AttributeKinship kinship = risk.getParentAttributeKinships().get(0);
		assertEquals(AttributeKinship.AggregationFunction.MAX, kinship.getAggregationFunction());
		assertEquals(Arrays.asList(0.0, 1.0), kinship.getDefaultCpm());
		BiTuple<Integer, Integer> info = prm.getCPTColumnInfoForTeo();
		assertEquals(Integer.valueOf(3), info.firstParameter);
		assertEquals(Integer.valueOf(1), info.secondParameter);
	}
}
