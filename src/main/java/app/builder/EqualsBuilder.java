/*
 * Works out deep equality of value pairs fed in one call at a time, keeping a single running
 * result in isEquals. Each append first checks for the same reference, then for a null on one
 * side, then picks a path. If the left value is an array, the two arrays are compared element by
 * element after an exact class and length match. Object arrays feed each element pair back into
 * append, so nested arrays are compared in depth. Other values are compared with lhs.equals(rhs).
 * Once a pair differs, the result stays false and later appends return at once.
 */
package app.builder;

public final class EqualsBuilder
{
   private static final ThreadLocal REGISTRY = new ThreadLocal();
   /**
    * Running result, read directly by callers. It starts true and append can only clear it, so it
    * reports whether every pair appended so far matched.
    */
   public boolean isEquals = true;

   public final void append(Object lhs, Object rhs) {
      // Once a mismatch has been recorded, later pairs are skipped entirely, so the order of
      // appends never revives a false result.
      if(this.isEquals) {
         // Catches both arguments being null as well as the same instance, and treats both as
         // equal.
         if(lhs == rhs) {
            return;
         }

         // At this point both cannot be null, so exactly one is null and the pair differs.
         if(lhs == null || rhs == null) {
            this.isEquals = false;
            return;
         }

         // Only the left value's class picks the path: if lhs is not an array but rhs is, the pair
         // goes to lhs.equals(rhs) below.
         Class lhsClass = lhs.getClass();
         if(lhsClass.isArray()) {
            // The index and flag are declared once and used by whichever array branch runs.
            int i = 0;
            boolean equalSoFar;
            // Array classes must match exactly, so an int[] never equals a long[], and new
            // String[]{"a"} against new Object[]{"a"} gives false even though the elements are
            // equal.
            if(lhsClass != rhs.getClass()) {
               this.isEquals = false;
            } else if(lhs instanceof long[]) {
               long[] left = (long[])lhs;
               long[] right = (long[])rhs;
               if(this.isEquals && left != right) {
                  // Arrays of different lengths differ without looking at elements, for example
                  // {1,2} against {1,2,3}.
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     // The loop condition re-reads isEquals, so the scan stops at the first
                     // unequal element.
                     while(i < left.length && this.isEquals) {
                        long leftValue = left[i];
                        long rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           this.isEquals = leftValue == rightValue;
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof int[]) {
               int[] left = (int[])lhs;
               int[] right = (int[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        int leftValue = left[i];
                        int rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           this.isEquals = leftValue == rightValue;
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof short[]) {
               short[] left = (short[])lhs;
               short[] right = (short[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        short leftValue = left[i];
                        short rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           this.isEquals = leftValue == rightValue;
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof char[]) {
               char[] left = (char[])lhs;
               char[] right = (char[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        char leftValue = left[i];
                        char rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           this.isEquals = leftValue == rightValue;
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof byte[]) {
               byte[] left = (byte[])lhs;
               byte[] right = (byte[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        byte leftValue = left[i];
                        byte rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           this.isEquals = leftValue == rightValue;
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof double[]) {
               double[] left = (double[])lhs;
               double[] right = (double[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        double leftValue = left[i];
                        double rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           // The comparison uses bit patterns, not ==. As a result, NaN against
                           // NaN counts as equal, while 0.0 against -0.0 counts as different.
                           long leftBits = Double.doubleToLongBits(leftValue);
                           long rightBits = Double.doubleToLongBits(rightValue);
                           equalSoFar = this.isEquals;
                           if(equalSoFar) {
                              this.isEquals = leftBits == rightBits;
                           }
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof float[]) {
               float[] left = (float[])lhs;
               float[] right = (float[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        float leftValue = left[i];
                        float rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           // The same bit-pattern rule as for doubles: NaN matches NaN, and 0.0f
                           // does not match -0.0f.
                           int leftBits = Float.floatToIntBits(leftValue);
                           int rightBits = Float.floatToIntBits(rightValue);
                           equalSoFar = this.isEquals;
                           if(equalSoFar) {
                              this.isEquals = leftBits == rightBits;
                           }
                        }

                        ++i;
                     }
                  }
               }
            } else if(lhs instanceof boolean[]) {
               boolean[] left = (boolean[])lhs;
               boolean[] right = (boolean[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     while(i < left.length && this.isEquals) {
                        boolean leftValue = left[i];
                        boolean rightValue = right[i];
                        equalSoFar = this.isEquals;
                        if(equalSoFar) {
                           this.isEquals = leftValue == rightValue;
                        }

                        ++i;
                     }
                  }
               }
            } else {
               // Every primitive array type was handled above, so any array left is a reference
               // array and the cast holds. This includes multi-dimensional ones such as int[][],
               // whose rows are compared through append.
               Object[] left = (Object[])lhs;
               Object[] right = (Object[])rhs;
               if(this.isEquals && left != right) {
                  if(left.length != right.length) {
                     this.isEquals = false;
                  } else {
                     // Compare nested elements recursively
                     while(i < left.length && this.isEquals) {
                        // Each element pair goes through the full append logic, so null elements,
                        // nested arrays and equals() all apply. The loop ends as soon as a nested
                        // comparison clears the result.
                        this.append(left[i], right[i]);
                        ++i;
                     }
                  }
               }
            }
         } else {
            // The result depends on the left object's equals implementation alone, so swapping the
            // arguments can change it when equals is not symmetric.
            this.isEquals = lhs.equals(rhs);
         }
      }

   }
}
