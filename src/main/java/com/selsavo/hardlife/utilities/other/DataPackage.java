/*
 * String key-value store where each value is saved as its toString, so putting a null value
 * throws.
 */
package com.selsavo.hardlife.utilities.other;

import java.util.HashMap;
import java.util.Map;

public class DataPackage {
    private Map<String, String> data;
    public DataPackage()
    {
        data = new HashMap<>();
    }

    public void put(String key, Object value)
    {
        data.put(key, value.toString());
    }

    public boolean has(String key)
    {
        return data.containsKey(key);
    }

    public String get(String key)
    {
        return data.get(key);
    }

    public void putAll(DataPackage dataPackage)
    {
        data.putAll(dataPackage.getData());
    }

    /**
     * Returns this package's values for keys that both packages hold with different values,
     * skipping keys found on only one side. For example, {a=1, b=2} against {a=1, b=3, c=4} gives
     * {b=2}.
     */
    public Map<String, String> difference(DataPackage dataPackage)
    {
        Map<String, String> map = new HashMap<>();
        for (String key : data.keySet())
            if (dataPackage.has(key))
            {
                String myValue = data.get(key);
                if (!myValue.equals(dataPackage.get(key)))
                    map.put(key, myValue);
            }
        return map;
    }

    public void cleanUp()
    {
        data.clear();
    }

    private Map<String, String> getData()
    {
        return data;
    }
}
