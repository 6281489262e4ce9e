package com.selsavo.hardlife.utilities.models;

import com.selsavo.hardlife.utilities.NumberUtils;

public final class Constant {
    private float value;
    public Constant() { value = 0; }
    public Constant(float value) { this.value = value; }

    // Returns true if the value is unchanged, otherwise stores the new value and returns false
    public boolean verify(float newValue)
    {
        boolean same = value == newValue;
        if (!same)
            value = newValue;
        return same;
    }

    public float getFloat()
    {
        return value;
    }

    public int getInt()
    {
        return (int) value;
    }

    @Override
    public String toString ()
    {
        return NumberUtils.format(getInt());
    }
}
