/*
 * Tests the solver's goal row and ordinary rows. A SolverGoal keeps its variables sorted by id and
 * picks a pivot by comparing nine coefficient slots from slot 8 down, skipping ids marked in an
 * avoid array. updateFromRow and SolverVariable.updateRows replace a defined variable by its
 * definition, and setConstant folds a fixed variable into each row's constant.
 */
package app.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolverGoalTest {
    private final Cache cache = new Cache();
    private final LinearSystem system = new LinearSystem();

    /**
     * Fills slots from 0 upward; callers pass an array already laid out by slots.
     */
    private static SolverVariable variable(int id, float... coefficients) {
        SolverVariable variable = new SolverVariable(0);
        variable.id = id;
        for (int slot = 0; slot < coefficients.length; slot++) {
            variable.coefficients[slot] = coefficients[slot];
        }
        return variable;
    }

    /**
     * The first value goes to slot 8, the next to slot 7 and so on, so slots(1, -5) gives slot 8 =
     * 1, slot 7 = -5 and zeros elsewhere.
     */
    private static float[] slots(float... highToLow) {
        float[] coefficients = new float[9];
        for (int i = 0; i < highToLow.length; i++) {
            coefficients[8 - i] = highToLow[i];
        }
        return coefficients;
    }

    @Test
    public void pivotIsTheCandidateWithTheSmallestCoefficientsFromSlotEightDown() {
        SolverGoal goal = new SolverGoal(cache);
        SolverVariable positive = variable(0, slots(1, -5));
        SolverVariable small = variable(1, slots(-1, -9));
        SolverVariable smaller = variable(2, slots(-2, 7));
        SolverVariable excluded = variable(3, slots(-3));
        for (SolverVariable v : new SolverVariable[]{positive, small, smaller, excluded}) {
            goal.addToGoal(v);
        }
        boolean[] avoid = new boolean[4];
        avoid[3] = true;
        // Slot 8 decides here: with id 3 avoided, -2 beats -1, and the positive 1 in slot 8 is
        // never chosen, not even once it is the last variable left.
        assertSame(smaller, goal.pickPivot(avoid));
        // Without the avoid mark, the -3 in slot 8 of id 3 is the smallest.
        assertSame(excluded, goal.pickPivot(new boolean[4]));
        goal.removeFromGoal(smaller);
        goal.removeFromGoal(excluded);
        assertSame(small, goal.pickPivot(avoid));
        goal.removeFromGoal(small);
        assertNull(goal.pickPivot(avoid));
    }

    @Test
    public void goalKeepsItsVariablesOrderedById() {
        SolverGoal goal = new SolverGoal(cache);
        goal.addToGoal(variable(5));
        goal.addToGoal(variable(2));
        goal.addToGoal(variable(9));
        assertEquals(2, goal.goals[0].id);
        assertEquals(5, goal.goals[1].id);
        assertEquals(9, goal.goals[2].id);
        assertTrue(goal.goals[0].inGoal);
    }

    @Test
    public void updateFromRowSubstitutesTheDefinition() {
        SolverGoal goal = new SolverGoal(cache);
        SolverVariable pivot = variable(0, slots(0, 2));
        SolverVariable kept = variable(1, slots(0, 1));
        SolverVariable added = variable(2);
        goal.addToGoal(pivot);
        goal.addToGoal(kept);
        ArrayRow definition = new ArrayRow(cache);
        definition.variable = pivot;
        definition.constant = 4f;
        definition.variables.add(kept, -0.5f);
        definition.variables.add(added, 3f);

        // The pivot's slot-7 coefficient 2 scales the definition: kept gets 1 + 2 × -0.5 = 0 and
        // leaves the goal, while added gets 2 × 3 = 6.
        goal.updateFromRow(system, definition, false);

        assertFalse(pivot.inGoal);
        assertFalse(kept.inGoal);
        assertEquals(1, goal.size);
        assertSame(added, goal.goals[0]);
        assertEquals(6f, added.coefficients[7], 0f);
        assertEquals(10f, goal.constant, 0f);
        assertFalse(goal.isEmpty());
    }

    @Test
    public void rowsFollowDefinitionsAndConstants() {
        SolverVariable x = variable(0);
        SolverVariable y = variable(1);
        SolverVariable z = variable(2);
        ArrayRow row = new ArrayRow(cache);
        row.variables.add(x, 2f);
        row.variables.add(y, 1f);
        assertSame(row, x.rows[0]);
        assertNull(row.pickPivot(new boolean[3]));

        ArrayRow definition = new ArrayRow(cache);
        definition.variable = x;
        definition.constant = 1f;
        definition.variables.add(y, -0.5f);
        definition.variables.add(z, -3f);
        // Row 2x + y becomes 2(1 - 0.5y - 3z) + y: the y terms cancel, the constant becomes 2 and
        // z gets -6.
        x.updateRows(system, definition);
        assertEquals(2f, row.constant, 0f);
        assertEquals(1, row.variables.getCount());
        assertSame(z, row.variables.getVariable(0));
        assertEquals(-6f, row.variables.getValue(0), 0f);
        // Only z is left, so marking its id 2 in the avoid array leaves no pivot.
        assertSame(z, row.pickPivot(new boolean[3]));
        assertNull(row.pickPivot(new boolean[]{false, false, true}));

        // Fixing z at 0.5 adds -6 × 0.5 = -3 to the constant 2, giving -1, and takes z out of the
        // row.
        z.setConstant(system, 0.5f);
        assertEquals(-1f, row.constant, 0f);
        assertEquals(0, row.variables.getCount());
        assertEquals(0, z.rowCount);
        assertFalse(row.isEmpty());
    }
}
