/*
 * Goal row for a linear solver. It lists the variables that take part in the goal, sorted by id,
 * and each variable carries nine coefficient slots ranked from slot 8 down, so a higher slot
 * outweighs all lower ones. pickPivot scans the list for a pivot, and updateFromRow substitutes a
 * row's definition into the goal. addToGoal and removeFromGoal keep the list sorted, keep each
 * variable's inGoal flag current and register this goal in the variable's row list.
 */
package app.solver;

import java.util.Arrays;

public final class SolverGoal extends ArrayRow {
   /**
    * Only the first size entries are live, and they stay in ascending id order; slots past size
    * can keep stale references after a removal.
    */
   public SolverVariable[] goals;
   /**
    * Scratch copy used while re-sorting; after any growth it is twice the length of goals.
    */
   public SolverVariable[] sortBuffer;
   public int size;
   /**
    * A single accessor reused by pickPivot, updateFromRow and toString; each call overwrites its
    * variable field.
    */
   public final VariableAccessor cursor;

   public SolverGoal(Cache cache) {
      super(cache);
      this.sortBuffer = new SolverVariable[128];
      this.goals = new SolverVariable[128];
      this.size = 0;
      this.cursor = new VariableAccessor();
   }

   // The first eligible variable must have its highest non-zero coefficient negative;
   // a later one replaces it when its coefficients compare smaller from the highest index down.
   @Override
   public final SolverVariable pickPivot(boolean[] excluded) {
      int pivot = -1;

      // The excluded array is indexed by variable id, not by position in goals. It must be longer
      // than every id present.
      for (int index = 0; index < this.size; index++) {
         SolverVariable candidate = this.goals[index];
         if (!excluded[candidate.id]) {
            VariableAccessor accessor = this.cursor;
            accessor.variable = candidate;
            if (pivot == -1) {
               boolean negative = false;

               // The highest non-zero slot decides: a positive value rejects the variable, a
               // negative one accepts it, and nine zeros also reject it. Slot 8 = 0 and slot 7 =
               // -2 accept it.
               for (int slot = 8; slot >= 0; slot--) {
                  float coefficient = accessor.variable.coefficients[slot];
                  if (coefficient > 0.0F) {
                     break;
                  }

                  if (coefficient < 0.0F) {
                     negative = true;
                     break;
                  }
               }

               if (!negative) {
                  continue;
               }
            } else {
               SolverVariable best = this.goals[pivot];
               boolean smaller = false;

               // The first slot that differs, counting down from 8, decides, and equal vectors
               // keep the earlier pivot with the lower id. A candidate with slot 8 = -3 beats a
               // pivot with slot 8 = -1, and any winner still has a negative leading coefficient.
               for (int slot = 8; slot >= 0; slot--) {
                  float current = accessor.variable.coefficients[slot];
                  float other = best.coefficients[slot];
                  if (current == other) {
                     continue;
                  }

                  smaller = current < other;
                  break;
               }

               if (!smaller) {
                  continue;
               }
            }

            pivot = index;
         }
      }

      return pivot == -1 ? null : this.goals[pivot];
   }

   // Substitutes the definition row into the goal and drops its defining variable.
   @Override
   public final void updateFromRow(LinearSystem system, ArrayRow definition, boolean removeFromDefinition) {
      SolverVariable pivot = definition.variable;
      // A definition row with no variable leaves the goal unchanged.
      if (pivot == null) {
         return;
      }

      ArrayRow.RowEntries entries = definition.variables;
      int count = entries.getCount();

      for (int entry = 0; entry < count; entry++) {
         SolverVariable variable = entries.getVariable(entry);
         float weight = entries.getValue(entry);
         VariableAccessor accessor = this.cursor;
         accessor.variable = variable;
         boolean added;
         // A variable already in the goal gets weight times the pivot's coefficients added slot by
         // slot, with magnitudes under 0.0001 snapped to zero. If all nine slots end at zero, the
         // variable leaves the goal; a slot at 1.0 with weight -1 and a pivot slot of 1.0 reaches
         // 0 this way.
         if (variable.inGoal) {
            boolean allZero = true;

            for (int slot = 0; slot < 9; slot++) {
               float[] coefficients = accessor.variable.coefficients;
               coefficients[slot] += weight * pivot.coefficients[slot];
               if (Math.abs(accessor.variable.coefficients[slot]) < 0.0001F) {
                  accessor.variable.coefficients[slot] = 0.0F;
               } else {
                  allZero = false;
               }
            }

            if (allZero) {
               this.removeFromGoal(accessor.variable);
            }

            added = false;
         } else {
            // A new variable's coefficients are overwritten, not added to, with weight times the
            // pivot's, using the same 0.0001 cutoff, and the variable then joins the goal.
            for (int slot = 0; slot < 9; slot++) {
               if (pivot.coefficients[slot] != 0.0F) {
                  float coefficient = pivot.coefficients[slot];
                  float scaled = coefficient * weight;
                  if (Math.abs(scaled) < 0.0001F) {
                     scaled = 0.0F;
                  }

                  accessor.variable.coefficients[slot] = scaled;
               } else {
                  accessor.variable.coefficients[slot] = 0.0F;
               }
            }

            added = true;
         }

         if (added) {
            this.addToGoal(variable);
         }

         // The definition's constant is added once for each entry, each time scaled by that
         // entry's weight.
         this.constant += definition.constant * weight;
      }

      // The pivot is eliminated last; removeFromGoal does nothing if the pivot is not listed.
      this.removeFromGoal(pivot);
   }

   /**
    * Nothing here checks for a duplicate, so the caller must pass a variable that is not yet
    * listed, as updateFromRow does by testing inGoal.
    */
   public final void addToGoal(SolverVariable variable) {
      int required = this.size + 1;
      SolverVariable[] goals = this.goals;
      if (required > goals.length) {
         // With both arrays at 128, the 129th variable makes goals 256 long and sortBuffer 512
         // long.
         SolverVariable[] grown = Arrays.copyOf(goals, goals.length * 2);
         this.goals = grown;
         this.sortBuffer = Arrays.copyOf(grown, grown.length * 2);
      }

      goals = this.goals;
      int position = this.size;
      goals[position] = variable;
      this.size = position + 1;
      // Sorting is needed only when the new id is below the previous last one: appending 7 to ids
      // 2, 5 keeps the order, while appending 3 sorts the list to 2, 3, 5.
      if (position + 1 > 1 && goals[this.size - 2].id > variable.id) {
         for (position = 0; position < this.size; position++) {
            this.sortBuffer[position] = this.goals[position];
         }

         Arrays.sort(this.sortBuffer, 0, this.size, new VariableComparator());

         for (position = 0; position < this.size; position++) {
            this.goals[position] = this.sortBuffer[position];
         }
      }

      variable.inGoal = true;
      // addRow ignores a row that is already registered, so this goal is listed once, and later
      // setConstant or updateRows calls on the variable reach it.
      variable.addRow(this);
   }

   /**
    * Removes the first matching entry by shifting later ones left, which keeps the id order; an
    * unlisted variable leaves size and its inGoal flag unchanged.
    */
   public final void removeFromGoal(SolverVariable variable) {
      for (int index = 0; index < this.size; index++) {
         if (this.goals[index] == variable) {
            int position = index;

            while (true) {
               int count = this.size;
               if (position >= count - 1) {
                  this.size = count - 1;
                  variable.inGoal = false;
                  return;
               }

               SolverVariable[] goals = this.goals;
               int next = position + 1;
               goals[position] = goals[next];
               position = next;
            }
         }
      }
   }

   @Override
   public final boolean isEmpty() {
      return this.size == 0;
   }

   @Override
   public final String toString() {
      String text = " goal -> (" + this.constant + ") : ";

      for (int index = 0; index < this.size; index++) {
         SolverVariable variable = this.goals[index];
         VariableAccessor accessor = this.cursor;
         accessor.variable = variable;
         text = text + accessor + " ";
      }

      return text;
   }

   public final class VariableAccessor {
      public SolverVariable variable;

      @Override
      public final String toString() {
         String text = "[ ";
         if (this.variable != null) {
            for (int slot = 0; slot < 9; slot++) {
               StringBuilder builder = new StringBuilder();
               builder.append(text);
               builder.append(this.variable.coefficients[slot]);
               builder.append(" ");
               text = builder.toString();
            }
         }

         StringBuilder result = new StringBuilder();
         result.append(text);
         result.append("] ");
         result.append(this.variable);
         return result.toString();
      }
   }
}
