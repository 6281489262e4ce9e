/*
 * Shows the player's warehouse screen: buying and upgrading the warehouse, listing stored items
 * with their space and value totals, selling or destroying selected items, and setting an hourly
 * import amount. onCreate wires the buttons once and then calls update. update redraws from the
 * shared Account and, when a warehouse exists, posts an info request whose response rebuilds the
 * items list and its adapter. The sell and destroy handlers read the selection flags on that same
 * list, send the chosen ids as a comma-separated string, and call update again after a reply.
 * Account changes go through Sync subclasses whose hooks also end in update.
 */
package com.selsavo.hardlife.game.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.WarehouseAdapter;
import com.selsavo.hardlife.game.objects.WarehouseItem;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseActivity extends BaseActivity
{
    /**
     * Each endpoint receives id and token through CustomRequest; the sell and destroy endpoints
     * also receive an items field of comma-separated ids.
     */
    private final String INFO_URL = "https://game.example/hl/app/warehouse.php?info";
    private final String SELL_ITEMS_URL = "https://game.example/hl/app/warehouse.php?sell";
    private final String DESTROY_ITEMS_URL = "https://game.example/hl/app/warehouse.php?destroy";

    private TextView tvWarehouse, tvInfo, tvData, tvMerchantLevel, tvMerchantNextLevel;
    private ProgressBar progressBar;
    private RecyclerView lvItems;
    private SeekBar sbImport;
    private Button bDestroy, bSell, bBuy, bLevel1, bLevel2, bLevel3;
    private TabHost tabHost;

    private Account account;
    private RequestQueue queue;
    private WarehouseAdapter adapter;
    /**
     * Cleared and refilled by each successful info response in update. The sell and destroy
     * handlers read the selection flags on these objects, and the adapter is built over this same
     * list.
     */
    private List<WarehouseItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse);

        // The account comes from a static field of UserActivity, so that field must be set before
        // this screen opens; every method here reads and changes this one instance.
        account = UserActivity.account;
        queue = Volley.newRequestQueue(this);

        tvWarehouse = findViewById(R.id.tvWarehouse);
        tvInfo = findViewById(R.id.tvInfo);
        tvData = findViewById(R.id.tvData);
        tvMerchantLevel = findViewById(R.id.tvMerchantLevel);
        tvMerchantNextLevel = findViewById(R.id.tvMerchantNextLevel);
        progressBar = findViewById(R.id.progressBar);
        bDestroy = findViewById(R.id.bDestroy);
        bSell = findViewById(R.id.bSell);
        bBuy = findViewById(R.id.bBuy);
        lvItems = findViewById(R.id.lvItems);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        ActivityUtils.addTab(tabHost, "tag1", R.id.tab1, "Esemed");
        ActivityUtils.addTab(tabHost, "tag2", R.id.tab2, "Täiust.");
        ActivityUtils.addTab(tabHost, "tag3", R.id.tab3, "Import");
        // The tabs stay hidden until an info response arrives with success true, so a user without
        // a warehouse, or whose request fails, does not see them.
        tabHost.setVisibility(View.INVISIBLE);
        items = new ArrayList<>();
        bLevel1 = findViewById(R.id.bLevel1);
        bLevel2 = findViewById(R.id.bLevel2);
        bLevel3 = findViewById(R.id.bLevel3);
        // The buy button is wired only here, once; update hides it once hasWarehouse is true. When
        // the first level is 0, levelCost returns WAREHOUSE_COST for the label.
        if (!account.hasWarehouse())
        {
            bBuy.setText("Osta laohoone\nMaksab " + NumberUtils.format(levelCost(1, account.getWarehouseLevel(1))));
            bBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeWarehouse(1, globals.WAREHOUSE_MAX_LEVELS[0].getInt());
                }
            });
        }

        sbImport = findViewById(R.id.sbImport);
        final TextView tvImport = findViewById(R.id.tvImport);
        Button bImport = findViewById(R.id.bImport);
        // Fills the import text for the bar's starting position. update later moves the bar to the
        // saved amount, and when that changes the value, onProgressChanged redraws the text.
        updateImportInfo(tvImport, sbImport.getProgress());
        sbImport.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                updateImportInfo(tvImport, progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        bImport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chosen amount is written to the account in process and started under the key
                // warehouse_import; afterSave then confirms and redraws.
                new Sync()
                {
                    @Override
                    protected void process()
                    {
                        account.setWarehouseImport(sbImport.getProgress());
                    }
                    @Override
                    protected void afterSave()
                    {
                        showToast(getString(R.string.changes_saved));
                        update();
                    }
                }.start("warehouse_import");
            }
        });

        bDestroy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds the ids as a comma list with no leading comma, e.g. selected items 4, 7
                // and 9 give 4,7,9. With nothing selected, no request is sent.
                String items_ids = "";
                for (WarehouseItem item : items) if (item.isSelected())
                    items_ids += (items_ids.isEmpty() ? "" : ",") + item.getId();

                if (!items_ids.isEmpty())
                {
                    // Stays disabled until a reply or error arrives, so a second tap cannot send
                    // the same ids again; both the JSON handlers and CustomRequest's error
                    // listener enable it again.
                    bDestroy.setEnabled(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("items", items_ids);
                    queue.add(new CustomRequest(DESTROY_ITEMS_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The message field is shown as returned, and update runs after
                                // any reply that parses as JSON with a message.
                                JSONObject object = new JSONObject(response);
                                showDialog(object.getString("message"));
                                bDestroy.setEnabled(true);
                                update();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showDialog(getString(R.string.something_went_wrong));
                                bDestroy.setEnabled(true);
                            }
                        }
                    }, params));
                }
            }
        });

        bSell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String items_ids = "";
                // Only items that are both selected and have a buyer found are sent; selected
                // items without a buyer are left out.
                for (WarehouseItem item : items) if (item.isSelected() && item.isBuyerFound())
                    items_ids += (items_ids.isEmpty() ? "" : ",") + item.getId();

                // When no selected item qualifies, the tap selects every item and redraws the list
                // instead of sending. A first tap therefore marks everything, and a second tap
                // sells those with a buyer.
                if (items_ids.isEmpty())
                {
                    for (WarehouseItem item : items) if (!item.isSelected())
                        item.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    bSell.setEnabled(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("items", items_ids);
                    queue.add(new CustomRequest(SELL_ITEMS_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                showDialog(object.getString("message"));

                                // After a sale, the merchant experience is reloaded under
                                // merchant_exp before the button is enabled again, so update draws
                                // the new merchant level and progress.
                                new Sync()
                                {
                                    @Override
                                    protected void afterLoad()
                                    {
                                        bSell.setEnabled(true);
                                        Sounds.play(0);
                                        update();
                                    }
                                }.onlyLoad("merchant_exp");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showDialog(getString(R.string.something_went_wrong));
                                bSell.setEnabled(true);
                            }
                        }
                    }, params));
                }
            }
        });
        // Draws the initial state and, if a warehouse exists, starts the first info request.
        update();
    }

    /**
     * nr selects which of the three warehouse levels is raised, and maxLevel is its cap. The level
     * and cash checks run inside process, and the Sync is started with a key built from nr, e.g.
     * warehouse_level2.
     */
    private void upgradeWarehouse(final int nr, final int maxLevel)
    {
        new Sync()
        {
            @Override
            protected void process()
            {
                int level = account.getWarehouseLevel(nr);
                // At or above the cap, only a dialog is shown and nothing changes. For the third
                // level, update passes the current merchant level as the cap.
                if (level >= maxLevel)
                    showDialog(getString(R.string.max_level));
                else
                {
                    int cost = levelCost(nr, level);
                    if (account.getCash() < cost)
                        showDialog(getString(R.string.not_enough_cash));
                    else
                    {
                        // The cost uses the level before the upgrade and is taken before the level
                        // is raised, e.g. raising the first level from 3 costs 3250.
                        account.addCash(- cost);
                        account.upgradeWarehouse(nr);
                        Sounds.play(0);
                        // The first message is chosen only when the first level goes up from 0,
                        // which is the buy path.
                        showToast((level == 0 && nr == 1) ? "Ostsid omale laohoone" : "Täiustasid laohoonet");
                    }
                }
            }
            @Override
            protected void afterSave()
            {
                update();
            }
        }.start("warehouse_level" + nr);
    }

    /**
     * amount is the seek bar position. The hourly cost is amount times WAREHOUSE_IMPORT_COST, and
     * the singular noun is used only for an amount of 1.
     */
    private void updateImportInfo(TextView tv, int amount)
    {
        // import costs 50 per item per hour
        if (amount == 0)
            tv.setText("Kaupa ei impordita\n");
        else
            tv.setText("Importimine maksab " + NumberUtils.format(amount * globals.WAREHOUSE_IMPORT_COST) + " / h" +
                    "\nImporditakse " + amount + " " + (amount == 1 ? "ese" : "eset") + " tunnis");
    }

    private void update()
    {
        boolean hasWarehouse = account.hasWarehouse();
        tvWarehouse.setText("LAOHOONE");
        ActivityUtils.setVisibilityAll(hasWarehouse, tvMerchantLevel, tvMerchantNextLevel, progressBar);
        ActivityUtils.setVisibilityAll(!hasWarehouse, bBuy);
        // The import bar's maximum grows with the second warehouse level: level 0 allows 0 or 1
        // item per hour, and level 4 allows up to 5.
        sbImport.setMax(account.getWarehouseLevel(2) + 1);
        sbImport.setProgress(account.getWarehouseImport());

        if (hasWarehouse)
        {
            int exp = account.getMerchantExp();
            final int merchantLevel = Calculations.merchantLevel.getLevel(account.getMerchantExp());
            tvMerchantLevel.setText("KAUPMEHE TASE " + merchantLevel + "\n" + NumberUtils.format(exp) + " KOGEMUST");
            tvMerchantNextLevel.setText("JÄRGMINE TASE\nKOGEMUST VAJA " + NumberUtils.format(Calculations.merchantLevel.getNeededForLevel(exp)));
            // The bar spans one merchant level: its max is that level's experience delta and its
            // progress is max minus the experience still needed, e.g. a delta of 1000 with 300
            // needed gives 700.
            progressBar.setMax(Calculations.merchantLevel.getDelta(merchantLevel));
            progressBar.setProgress(progressBar.getMax() - Calculations.merchantLevel.getNeededForLevel(account.getMerchantExp()));

            // Passing null params sends only id and token. Volley delivers the reply later on the
            // main thread, after the level buttons below are already set up.
            queue.add(new CustomRequest(INFO_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success"))
                        {
                            // Each line holds comma-separated fields: id, name, then fields 2 and
                            // 3 parsed as float and int, and a fifth field compared to 1 to give a
                            // boolean. Parsing stops at the first line with fewer than five
                            // fields, so an empty items string gives an empty list.
                            String[] itemsString = object.getString("items").split("\n");
                            items.clear();
                            double spaceUsed = 0;
                            int itemsValue = 0;
                            for (String s : itemsString)
                            {
                                String[] itemData = s.split(",");
                                if (itemData.length < 5)
                                    break;
                                WarehouseItem item = new WarehouseItem(
                                        Integer.parseInt(itemData[0]),
                                        itemData[1],
                                        Integer.parseInt(itemData[3]),
                                        Float.parseFloat(itemData[2]),
                                        Integer.parseInt(itemData[4]) == 1);
                                spaceUsed += item.getSpace();
                                itemsValue += item.getPrice();
                                items.add(item);
                            }
                            // Sell and destroy are shown only when at least one item was parsed.
                            ActivityUtils.setVisibilityAll(items.size() > 0, bDestroy, bSell);
                            int count = items.size();
                            double space = object.getDouble("space");

                            // Uses the summed item space against the server's total space, e.g.
                            // 2.5 used of 10 gives 25 used and 75 free; free is 100 minus used, so
                            // the two always add to 100.
                            int percentUsed = (int) Math.round(100 * spaceUsed / space);
                            int percentFree = 100 - percentUsed;
                            // Counts one hourly import cost per stored item, and profit is total
                            // value minus that, e.g. 4 items worth 1000 at 50 each give a profit
                            // of 800.
                            int totalImportCost = count * globals.WAREHOUSE_IMPORT_COST;
                            int profit = itemsValue - totalImportCost;
                            tvInfo.setText("Vaba ruum (" + percentFree + "%)\n" +
                                    "Kasutusel ruum (" + percentUsed + "%)\n" +
                                    "Esemeid\n" +
                                    "\t- koguväärtus\n" +
                                    "\t- impordikulud\n" +
                                    "Kasum");
                            tvData.setText(String.format("%s m³\n%s m³\n%s\n%s\n%s\n%s",
                                    NumberUtils.round(space - spaceUsed, 2),
                                    NumberUtils.round(spaceUsed, 2),
                                    count,
                                    NumberUtils.format(itemsValue),
                                    NumberUtils.format(totalImportCost),
                                    NumberUtils.format(profit)));

                            lvItems.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
                            if (count > 0)
                            {
                                // A fresh adapter is built over the refilled list. With no items,
                                // the previous adapter stays attached but the list is hidden.
                                adapter = new WarehouseAdapter(items);
                                lvItems.setAdapter(adapter);
                            }
                            tabHost.setVisibility(View.VISIBLE);
                        }
                        else
                            showDialog(object.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null));

            int level1 = account.getWarehouseLevel(1);
            int level2 = account.getWarehouseLevel(2);
            int level3 = account.getWarehouseLevel(3);
            // The click listener is set only while the level is below its cap; once the cap is
            // reached, only the label and text colour change.
            if (level1 < globals.WAREHOUSE_MAX_LEVELS[0].getInt())
            {
                bLevel1.setText("Laohoone mahutuvus (+1 m³)\nMaksab " + NumberUtils.format(levelCost(1, level1)) + ", " + level1 + " / " + globals.WAREHOUSE_MAX_LEVELS[0]);
                bLevel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeWarehouse(1, globals.WAREHOUSE_MAX_LEVELS[0].getInt());
                    }
                });
            }
            else
            {
                bLevel1.setTextColor(Color.rgb(0, 80, 0));
                bLevel1.setText(getString(R.string.max_level));
            }
            if (level2 < globals.WAREHOUSE_MAX_LEVELS[1].getInt())
            {
                bLevel2.setText("Kiirem import (+1 ese / h)\nMaksab " + NumberUtils.format(levelCost(2, level2)) + ", " + level2 + " / " + globals.WAREHOUSE_MAX_LEVELS[1]);
                bLevel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeWarehouse(2, globals.WAREHOUSE_MAX_LEVELS[1].getInt());
                    }
                });
            }
            else
            {
                bLevel2.setTextColor(Color.rgb(0, 80, 0));
                bLevel2.setText(getString(R.string.max_level));
            }
            // The third level is capped by the current merchant level instead of a global, so
            // gaining merchant levels allows further upgrades.
            if (level3 < merchantLevel)
            {
                bLevel3.setText("Parem turundus (+2% hinnad)\nMaksab " + NumberUtils.format(levelCost(3, level3)) + ", " + level3 + " / " + merchantLevel);
                bLevel3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeWarehouse(3, merchantLevel);
                    }
                });
            }
            else
            {
                bLevel3.setTextColor(Color.rgb(0, 80, 0));
                bLevel3.setText(getString(R.string.max_level));
            }
        }
        else
            tvInfo.setText("Sul pole laohoonet, mida saaks kasutada.");
        showOrUpdateMoneyPopup();
    }

    /**
     * Kind 1 costs WAREHOUSE_COST at level 0, otherwise level squared times 250 plus 1000 (level 3
     * gives 3250). Kind 2 costs level cubed times 1000 plus 10000 (level 2 gives 18000). Kind 3
     * costs level squared times 500 plus 5000 (level 4 gives 13000). Any other nr gives -1.
     */
    private int levelCost(int nr, int level)
    {
        return nr == 1 ? (level == 0 ? globals.WAREHOUSE_COST.getInt() : (int) Math.pow(level, 2) * 250 + 1000) :
            nr == 2 ? (int) Math.pow(level, 3) * 1000 + 10000 :
            nr == 3 ? (int) Math.pow(level, 2) * 500 + 5000 : -1;
    }

    /**
     * No menu items are inflated; the callback is used only to show or refresh the money popup,
     * and returning true keeps the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        showOrUpdateMoneyPopup();
        return true;
    }

    /**
     * Every request is a POST that always carries the account's id and token. The caller's params
     * are merged after them, so a caller key named "id" or "token" would replace them. A null
     * params map sends only those two fields. A failed request gives the buttons back and says so.
     */
    private class CustomRequest extends StringRequest
    {
        /**
         * Starts with id and token, then takes the caller's entries; Volley sends whatever
         * getParams returns as the form body of the POST.
         */
        Map<String, String> params = new HashMap<>();

        CustomRequest(String URL, Response.Listener<String> listener, Map<String, String> params)
        {
            // The info, sell and destroy requests share this listener, so any network failure
            // enables both the sell and destroy buttons again.
            super(Method.POST, URL, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showDialog(getString(R.string.something_went_wrong));
                    bSell.setEnabled(true);
                    bDestroy.setEnabled(true);
                }
            });
            this.params.put("id", String.valueOf(account.getID()));
            this.params.put("token", account.getKey());
            if (params != null)
                this.params.putAll(params);
        }

        @Override
        protected Map<String, String> getParams()
        {
            return params;
        }
    }
}
