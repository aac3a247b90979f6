/*
 * A solver variable holds an id used for ordering, nine coefficient slots read by goal rows, and a
 * list of the rows that currently refer to it. addRow and removeRow maintain that list.
 * setConstant and updateRows push a change into every listed row and then empty the list, and
 * reset returns the object to a blank state so it can be reused.
 */
package app.solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
   /**
    * Stays -1 until assigned; SolverGoal indexes its excluded array with it and keeps its goals in
    * id order.
    */
   public int id;
   public int index;
   public boolean isConstant;
   public final float[] coefficients;
   public final float[] scratch;
   public boolean inGoal;
   public int type;
   public float value;
   public int uses;
   public int rowCount;
   public int state;
   /**
    * Only the first rowCount entries are live; the array starts at 16 and doubles when full.
    */
   public ArrayRow[] rows;

   public SolverVariable(int type) {
      this.id = -1;
      this.index = -1;
      this.state = 0;
      this.isConstant = false;
      this.scratch = new float[9];
      this.coefficients = new float[9];
      this.rows = new ArrayRow[16];
      this.rowCount = 0;
      this.uses = 0;
      this.type = type;
   }

   /**
    * A row that is already listed is left alone, so each row appears at most once.
    */
   public final void addRow(ArrayRow row) {
      int position = 0;

      while (true) {
         int count = this.rowCount;
         if (position >= count) {
            ArrayRow[] current = this.rows;
            if (count >= current.length) {
               this.rows = Arrays.copyOf(current, current.length * 2);
            }

            current = this.rows;
            int last = this.rowCount;
            current[last] = row;
            this.rowCount = last + 1;
            return;
         }

         if (this.rows[position] == row) {
            break;
         }

         position++;
      }
   }

   /**
    * Shifts later rows left over the first match; an unlisted row changes nothing.
    */
   public final void removeRow(ArrayRow row) {
      int count = this.rowCount;
      int position = 0;

      while (true) {
         if (position >= count) {
            return;
         }

         if (this.rows[position] == row) {
            int shift = position;

            while (true) {
               int current = this.rowCount;
               if (shift >= current - 1) {
                  this.rowCount = current - 1;
                  return;
               }

               ArrayRow[] list = this.rows;
               int next = shift + 1;
               list[shift] = list[next];
               shift = next;
            }
         }

         position++;
      }
   }

   public final void reset() {
      this.type = 5;
      this.state = 0;
      this.id = -1;
      this.index = -1;
      this.value = 0.0F;
      this.isConstant = false;
      int count = this.rowCount;

      // Nulls the used slots so the dropped rows are no longer reachable through this variable.
      for (int position = 0; position < count; position++) {
         this.rows[position] = null;
      }

      this.rowCount = 0;
      this.uses = 0;
      this.inGoal = false;
      Arrays.fill(this.coefficients, 0.0F);
   }

   @Override
   public final int compareTo(Object other) {
      SolverVariable variable = (SolverVariable) other;
      // Orders by id: 3 against 7 gives -4, so the lower id sorts first.
      return this.id - variable.id;
   }

   public final void setConstant(LinearSystem system, float constant) {
      this.value = constant;
      this.isConstant = true;
      int count = this.rowCount;
      this.index = -1;

      // The count is read before the loop, and afterwards the list is emptied without its slots
      // being cleared.
      for (int position = 0; position < count; position++) {
         this.rows[position].updateFromSystem(system, this, false);
      }

      this.rowCount = 0;
   }

   public final void updateRows(LinearSystem system, ArrayRow definition) {
      int count = this.rowCount;

      for (int position = 0; position < count; position++) {
         // For a SolverGoal row, this substitutes the definition into the goal and removes the
         // definition's variable from it.
         this.rows[position].updateFromRow(system, definition, false);
      }

      this.rowCount = 0;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.id);
      return builder.toString();
   }
}
