package app.solver;

import java.util.Arrays;

/**
 * One row of the system: variable = constant + the sum of each entry's value times its variable.
 */
public class ArrayRow {
   public SolverVariable variable;
   public float constant;
   public final RowEntries variables;

   public ArrayRow(Cache cache) {
      this.variables = new RowEntries();
   }

   /**
    * Returns the unexcluded entry with the most negative value, or null when no value is negative.
    */
   public SolverVariable pickPivot(boolean[] excluded) {
      SolverVariable pivot = null;
      float lowest = 0.0F;
      for (int entry = 0; entry < this.variables.count; entry++) {
         SolverVariable candidate = this.variables.keys[entry];
         if (!excluded[candidate.id] && this.variables.values[entry] < lowest) {
            lowest = this.variables.values[entry];
            pivot = candidate;
         }
      }
      return pivot;
   }

   /**
    * Replaces the definition's variable in this row by the definition's entries and constant.
    */
   public void updateFromRow(LinearSystem system, ArrayRow definition, boolean removeFromDefinition) {
      float weight = this.variables.remove(definition.variable);
      RowEntries entries = definition.variables;
      for (int entry = 0; entry < entries.count; entry++) {
         this.variables.add(entries.keys[entry], entries.values[entry] * weight);
      }
      this.constant += definition.constant * weight;
      if (removeFromDefinition) {
         definition.variable.removeRow(this);
      }
   }

   /**
    * Replaces a variable that has become constant by its value.
    */
   public void updateFromSystem(LinearSystem system, SolverVariable constantVariable, boolean removeFromDefinition) {
      this.constant += constantVariable.value * this.variables.remove(constantVariable);
      if (removeFromDefinition) {
         constantVariable.removeRow(this);
      }
   }

   public boolean isEmpty() {
      return this.variable == null && this.constant == 0.0F && this.variables.count == 0;
   }

   /**
    * The entries of the row in insertion order. A variable that gets an entry lists this row.
    */
   public final class RowEntries {
      public SolverVariable[] keys = new SolverVariable[8];
      public float[] values = new float[8];
      public int count;

      public final int getCount() {
         return this.count;
      }

      public final SolverVariable getVariable(int index) {
         return this.keys[index];
      }

      public final float getValue(int index) {
         return this.values[index];
      }

      /**
       * Adds value to the variable's entry. A sum whose magnitude is below 0.0001 drops the entry.
       */
      public final void add(SolverVariable variable, float value) {
         for (int entry = 0; entry < this.count; entry++) {
            if (this.keys[entry] == variable) {
               this.values[entry] += value;
               if (Math.abs(this.values[entry]) < 0.0001F) {
                  remove(variable);
               }
               return;
            }
         }
         if (Math.abs(value) < 0.0001F) {
            return;
         }
         if (this.count == this.keys.length) {
            this.keys = Arrays.copyOf(this.keys, this.count * 2);
            this.values = Arrays.copyOf(this.values, this.count * 2);
         }
         this.keys[this.count] = variable;
         this.values[this.count] = value;
         this.count++;
         variable.addRow(ArrayRow.this);
      }

      /**
       * Drops the variable's entry, keeping the order of the rest, and returns its value (0 when
       * absent).
       */
      public final float remove(SolverVariable variable) {
         for (int entry = 0; entry < this.count; entry++) {
            if (this.keys[entry] == variable) {
               float value = this.values[entry];
               this.count--;
               System.arraycopy(this.keys, entry + 1, this.keys, entry, this.count - entry);
               System.arraycopy(this.values, entry + 1, this.values, entry, this.count - entry);
               this.keys[this.count] = null;
               return value;
            }
         }
         return 0.0F;
      }
   }
}
