/*
 * Keeps one player's game state as strings in a DataPackage, keyed by the names in variables, plus
 * a map from stock id to amount owned. finishLoading fills the current values from a server
 * response and then copies them into the previous values, which become the baseline. Game actions
 * change only the current values, through updateData and increaseVariable. getChangedData returns
 * what now differs from that baseline, so a save sends only the edits made since the last load.
 * The typed getters parse the stored strings and give 0, "" or false when a key is absent.
 */
package com.selsavo.hardlife.game.account;

import android.content.Intent;

import com.selsavo.hardlife.Globals;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.objects.Job;
import com.selsavo.hardlife.utilities.mathematics.Maths;
import com.selsavo.hardlife.utilities.other.DataPackage;
import com.selsavo.hardlife.utilities.other.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private final int id;
    private final String username;
    private String key;
    private final int admin;
    /**
     * Only these keys are read from a load response; any other key in the response is ignored, and
     * stocks are handled on their own.
     */
    private String[] variables = {"credit", "cash", "bank", "job", "work_exp", "education", "readingTime", "readingDouble", "property",
            "energy", "health", "food", "protein", "strength", "stamina", "speed", "business1", "business2", "business3", "business4", "faction",
            "warehouse_level1", "warehouse_level2", "warehouse_level3", "warehouse_import", "merchant_exp", "smuggler_exp", "suspicious", "steroids",
            "weapons", "ammo"};
    /**
     * previousData is the baseline from the last successful load; currentData holds that load plus
     * every local edit since.
     */
    private DataPackage previousData, currentData;
    private Map<Integer, Integer> previousStocks, currentStocks;

    public Account(Intent intent) {
        // The id is -1 when the intent carries no userid extra.
        id = intent.getIntExtra("userid", -1);
        username = intent.getStringExtra("username");
        key = intent.getStringExtra("key");
        admin = intent.getIntExtra("admin", 0);

        previousData = new DataPackage();
        currentData = new DataPackage();
        previousStocks = new HashMap<>();
        currentStocks = new HashMap<>();
    }

    public int getID() {
        return id;
    }

    /**
     * When the response's success is false, nothing changes; keys missing from the response keep
     * their current value. A JSONException is thrown if the text is not a JSON object or has no
     * boolean success.
     */
    void finishLoading(String result) throws JSONException {
        JSONObject response = new JSONObject(result);
        boolean success = response.getBoolean("success");

        if (success) {
            for (String variableName : variables) {
                if (response.has(variableName)) {
                    updateData(variableName, response);
                }
            }

            // This runs after the loop so that the baseline equals the freshly loaded values, and
            // getChangedData then finds no differences until the next edit.
            previousData.putAll(currentData);

            if (response.has("stocks")) {
                // A stocks object in the response replaces the current map outright instead of
                // merging into it.
                currentStocks = JSONUtils.createMap(response.getJSONObject("stocks"));
                previousStocks.putAll(currentStocks);
            }
        }
    }

    Map<String, String> getChangedData() {
        // Stocks are compared by the string form of their values in iteration order. When they
        // differ, the whole current map goes under "stocks" in HashMap text form, such as "{3=10,
        // 7=2}".
        Map<String, String> result = currentData.difference(previousData);

        if (previousStocks != null && currentStocks != null &&
                !previousStocks.values().toString().equals(currentStocks.values().toString())) {
            result.put("stocks", currentStocks.toString());
        }

        return result;
    }

    public void cleanUp() {
        previousData.cleanUp();
        currentData.cleanUp();
    }

    private void updateData(String variableName, JSONObject response) throws JSONException {
        currentData.put(variableName, response.getString(variableName));
    }

    private void updateData(String variableName, int value) {
        currentData.put(variableName, String.valueOf(value));
    }

    private void updateData(String variableName, long value) {
        currentData.put(variableName, String.valueOf(value));
    }

    private void updateData(String variableName, boolean value) {
        // Booleans are stored as "1" or "0", which getBoolean reads back.
        currentData.put(variableName, value ? "1" : "0");
    }

    /**
     * A missing key starts from 0, and nothing is clamped, so a negative amount subtracts. For
     * example, cash "50" with amount -20 becomes "30".
     */
    private void increaseVariable(String variableName, int amount) {
        int value = getInt(variableName);
        value += amount;
        updateData(variableName, value);
    }

    private String getString(String variableName) {
        return !currentData.has(variableName) ? "" : currentData.get(variableName);
    }

    private int getInt(String variableName) {
        // A value that is present but not an integer, including "", makes Integer.valueOf throw
        // NumberFormatException.
        return !currentData.has(variableName) ? 0 : Integer.valueOf(getString(variableName));
    }

    private long getLong(String variableName) {
        return !currentData.has(variableName) ? 0 : Long.valueOf(getString(variableName));
    }

    private boolean getBoolean(String variableName) {
        // True for "1" or for "true" in any letter case; anything else, or a missing key, gives
        // false.
        return (currentData.has(variableName)) && (currentData.get(variableName).equals("1") || Boolean.parseBoolean(getString(variableName)));
    }

    /* Basics */
    public void setJob(int job) {
        updateData("job", job);
    }

    public void startReading(long time, boolean readingDouble) {
        updateData("readingDouble", readingDouble);
        updateData("readingTime", time);
    }

    public int stopReading(long time, int bonus) {
        // Education is computed while the reading fields still hold their values, because this
        // account is passed to the calculation before they are reset below.
        int amount = Calculations.educationAcquired(time, this) + bonus;

        updateData("readingDouble", false);
        updateData("readingTime", 0);

        addEducation(amount);
        return amount;
    }

    public void addStocks(int stockId, int amount) {
        // An id not yet in the map counts as 0. The amount may be negative, and an entry that
        // reaches 0 stays in the map.
        Integer owned = currentStocks.get(stockId);
        currentStocks.put(stockId, (owned == null ? 0 : owned) + amount);
    }

    public void addFood(int amount) {
        increaseVariable("food", amount);
    }

    public void setWarehouseImport(int amount) {
        updateData("warehouse_import", amount);
    }

    public void addStrength(int amount) {
        increaseVariable("strength", amount);
    }

    public void addStamina(int amount) {
        increaseVariable("stamina", amount);
    }

    public void addSpeed(int amount) {
        increaseVariable("speed", amount);
    }

    public void takeEnergy(int amount) {
        // The result is clamped to 0..100. For example, energy 30 minus 50 stores 0, not -20.
        int energy = getEnergy() - amount;
        updateData("energy", Maths.clamp(energy, 0, 100));
    }

    public void setEnergy(int energy) {
        updateData("energy", Maths.clamp(energy, 0, 100));
    }

    public void setHealth(int health) {
        updateData("health", Maths.clamp(health, 0, 100));
    }

    public void addSmugglerExp(int amount) {
        increaseVariable("smuggler_exp", amount);
    }

    public void addSuspicious(int amount) {
        increaseVariable("suspicious", amount);
    }

    public void addProtein(int amount) {
        increaseVariable("protein", amount);
    }

    public void addSteroids(int amount) {
        increaseVariable("steroids", amount);
    }

    public void addWeapons(int amount) {
        increaseVariable("weapons", amount);
    }

    public void addAmmo(int amount) {
        increaseVariable("ammo", amount);
    }

    public boolean isReading() {
        // True whenever readingTime has no value, which includes before any load, or when it is
        // non-zero.
        return currentData.get("readingTime") == null || getLong("readingTime") != 0;
    }

    private void addEducation(int amount) {
        increaseVariable("education", amount);
    }

    public void addCash(int amount) {
        increaseVariable("cash", amount);
    }

    public void spendCredit(int amount) {
        increaseVariable("credit", -amount);
    }

    public void setProperty(int property) {
        updateData("property", property);
    }

    public void addBank(int amount) {
        increaseVariable("bank", amount);
    }

    /* Getters */
    public String getUsername() {
        return username;
    }

    public int getCash() {
        return getInt("cash");
    }

    public int getBank() {
        return getInt("bank");
    }

    public Job getJob() {
        Globals globals = Globals.getInstance();
        // The stored job number is used as the key into the global jobs map.
        return !hasJob() ? null : globals.jobs.get(getInt("job"));
    }

    public boolean hasJob() {
        // -1 means no job. A missing key reads as 0, which counts as having a job.
        return getInt("job") > -1;
    }

    public int getEducation() {
        return getInt("education");
    }

    public long getReadingTime() {
        return getLong("readingTime");
    }

    public boolean isReadingDoubled() {
        return getBoolean("readingDouble");
    }

    public int getCredit() {
        return getInt("credit");
    }

    public int getProperty() {
        return getInt("property");
    }

    public int getEnergy() {
        return getInt("energy");
    }

    public int getHealth() {
        return getInt("health");
    }

    public int getFood() {
        return getInt("food");
    }

    public int getProtein() {
        return getInt("protein");
    }

    public int getSteroids() {
        return getInt("steroids");
    }

    public int getWeapons() {
        return getInt("weapons");
    }

    public int getAmmo() {
        return getInt("ammo");
    }

    public int getStrength() {
        return getInt("strength");
    }

    public int getStamina() {
        return getInt("stamina");
    }

    public int getSpeed() {
        return getInt("speed");
    }

    public int getFaction() {
        return getInt("faction");
    }

    public int getWarehouseLevel(int level) {
        // level selects one of warehouse_level1 to warehouse_level3 from variables.
        return getInt("warehouse_level" + level);
    }


    public int getWarehouseImport() {
        return getInt("warehouse_import");
    }

    public boolean hasWarehouse() {
        return getWarehouseLevel(1) > 0;
    }

    public int getMerchantExp() {
        return getInt("merchant_exp");
    }

    public int getSmugglerExp() {
        return getInt("smuggler_exp");
    }

    public int getSuspicious() {
        return getInt("suspicious");
    }

    public int getWorkExp(Job job) {
        // work_exp is a comma-separated list indexed by job id. For example, "5,0,12" with job id
        // 2 gives 12. An index out of range, an unparsable entry or a null job falls into the
        // catch and gives 0.
        String[] exp = getString("work_exp").split(",");
        int i = 0;
        try {
            i = Integer.parseInt(exp[job.getId()]);
        } catch (Exception ignored) {
        }
        return i;
    }

    public int[] getBusinesses() {
        // Index 0 holds business1, and so on up to index 3 holding business4.
        return new int[]{getInt("business1"), getInt("business2"), getInt("business3"), getInt("business4")};
    }

    public Map<Integer, Integer> getStocks() {
        // The live map is returned, so changes made by a caller take part in the next
        // getChangedData.
        return currentStocks;
    }

    public void upgradeBusiness(int index) {
        // index is 0-based: index 0 raises business1 by one level.
        increaseVariable("business" + (index + 1), 1);
    }

    public void upgradeWarehouse(int level) {
        increaseVariable("warehouse_level" + level, 1);
    }

    public String getKey() {
        return key;
    }

    public int getAdmin() {
        return admin;
    }
}
