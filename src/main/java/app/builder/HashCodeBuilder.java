/*
 * Builds an int hash from values fed one at a time, starting from 17 and, for each value,
 * multiplying the total by 37 and adding the value's own hash. Arrays are walked element by
 * element, and Object arrays recurse through append. This makes the result depend on the order of
 * appends. hashCode() then returns the running total.
 */
package app.builder;

public final class HashCodeBuilder {

    static final ThreadLocal REGISTRY = new ThreadLocal();

    /**
     * Multiplier applied before each value is added, fixed at 37 by the constructor.
     */
    public final int iConstant;

    /**
     * Running total, seeded with 17. Arithmetic wraps on int overflow without error.
     */
    public int iTotal = 0;

    public HashCodeBuilder() {
        iConstant = 37;
        iTotal = 17;
    }

    public final void append(Object object) {
        if (object == null) {
            // A null adds nothing after the multiply: on a fresh builder, 17 * 37 = 629.
            iTotal = iTotal * iConstant;

        } else {
            if (object.getClass().isArray() == false) {
                // Example: a fresh builder appending a String whose hashCode is 5 gives 17 * 37 +
                // 5 = 634.
                iTotal = iTotal * iConstant + object.hashCode();

            } else {
                if (object instanceof long[]) {
                    long[] array = (long[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        long v = array[i];
                        // Each long is folded to an int by XOR-ing its high half into its low half
                        // with a signed shift. For example, v = 1 contributes 1.
                        iTotal = iTotal * iConstant + ((int) (v ^ (v >> 32)));
                    }

                } else if (object instanceof int[]) {
                    int[] array = (int[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        int v = array[i];
                        iTotal = iTotal * iConstant + v;
                    }

                } else if (object instanceof short[]) {
                    short[] array = (short[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        short v = array[i];
                        // Short and byte values are sign-extended, so a byte of -1 adds -1, while
                        // char values are always added as non-negative.
                        iTotal = iTotal * iConstant + v;
                    }

                } else if (object instanceof char[]) {
                    char[] array = (char[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        char v = array[i];
                        iTotal = iTotal * iConstant + v;
                    }

                } else if (object instanceof byte[]) {
                    byte[] array = (byte[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        byte v = array[i];
                        iTotal = iTotal * iConstant + v;
                    }

                } else if (object instanceof double[]) {
                    double[] array = (double[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        // Doubles are hashed by their bit pattern, so 0.0 and -0.0 hash
                        // differently, which matches the bit-wise comparison in EqualsBuilder.
                        long v = Double.doubleToLongBits(array[i]);
                        iTotal = iTotal * iConstant + ((int) (v ^ (v >> 32)));
                    }

                } else if (object instanceof float[]) {
                    float[] array = (float[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        float v = array[i];
                        iTotal = iTotal * iConstant + Float.floatToIntBits(v);
                    }

                } else if (object instanceof boolean[]) {
                    boolean[] array = (boolean[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        boolean v = array[i];
                        // Note the mapping: true adds 0 and false adds 1.
                        iTotal = iTotal * iConstant + (v ? 0 : 1);
                    }

                } else {
                    // An empty array of any type leaves the total untouched: a fresh builder stays
                    // at 17, whereas appending null gives 629.
                    Object[] array = (Object[]) object;
                    for (int i = 0, isize = array.length; i < isize; i++) {
                        Object v = array[i];
                        append(v);
                    }
                }
            }
        }
    }

    /**
     * Returns the running total without resetting it, so calling it again before another append
     * yields the same value.
     */
    @Override
    public final int hashCode() {
        return iTotal;
    }

}
