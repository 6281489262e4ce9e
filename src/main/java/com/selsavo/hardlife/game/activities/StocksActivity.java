/*
 * Lists the market's stocks fetched from the server, shows how many shares the player holds and
 * what they are worth, and opens a dialog for each stock to buy or sell. Every list request goes
 * through one Volley queue. Each response passes through setupStocks, which rebuilds the list and
 * its adapter, and then update() recomputes the totals. A buy or sell first fetches a fresh list
 * and only then runs a Sync whose process() checks and applies the trade on the shared account;
 * afterSave then fetches the list again and recomputes. The account's holdings map is keyed from 1
 * while the stocks list is indexed from 0, so list position p always pairs with key p+1.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.StocksAdapter;
import com.selsavo.hardlife.game.objects.Stock;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.Utilities;
import com.selsavo.hardlife.utilities.mathematics.Maths;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StocksActivity extends BaseActivity {

    /**
     * The error listener of every StocksListRequest turns this spinner off, so a failed pull does
     * not keep spinning.
     */
    private SwipeRefreshLayout refresh;
    private TextView tvInfo;
    private ListView lvStocks;
    private Account account;

    /**
     * Cleared and refilled by setupStocks on every response; its positions match the ListView
     * rows.
     */
    private List<Stock> stocks;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocks);

        refresh = findViewById(R.id.refresh);
        lvStocks = refresh.findViewById(R.id.lvStocks);
        stocks = new ArrayList<>();
        account = UserActivity.account;

        tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.loading));
        queue = Volley.newRequestQueue(this);
        // One listener serves the first load, pull-to-refresh and the reload after each trade.
        final Response.Listener<JSONArray> stocksRequestListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    setupStocks(response);
                    update();
                    // The toast appears only for a pull by the user; the first load and reloads
                    // after a trade stay silent.
                    if (refresh.isRefreshing()) {
                        refresh.setRefreshing(false);
                        showToast("Aktsiad värskendatud");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queue.add(new StocksListRequest(stocksRequestListener));
            }
        });
        lvStocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // This Stock object is captured for the dialog. Later responses rebuild the list
                // with new objects and leave this one unchanged, so a trade reads the new one.
                final Stock stock = stocks.get(position);
                final View dialogView = LayoutInflater.from(StocksActivity.this).inflate(R.layout.dialog_stocks_buy, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(StocksActivity.this);
                builder.setTitle(stock.getName());
                builder.setView(dialogView);
                builder.setCancelable(true);

                // This local tvInfo hides the field of the same name and refers to the dialog's
                // text view.
                final TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                final TextView tvInfo2 = dialogView.findViewById(R.id.tvInfo2);
                final EditText etAmount = dialogView.findViewById(R.id.etAmount);

                // Holdings are keyed from 1, so row 0 reads key 1.
                int owned = account.getStocks().get(position + 1);

                tvInfo2.setText("Sisestage aktsiate kogus");
                tvInfo.setText("Selle aktsia hind on hetkel " + stock.getCurrentPrice() + "\n\nKümme viimast hinda\n");
                // Joins the prices with ", " and no trailing separator, for example 1.0, 1.5.
                for (int i = 0; i < stock.getPrices().length; i++)
                    tvInfo.append(stock.getPrices()[i] + (i < stock.getPrices().length-1 ? ", " : ""));
                tvInfo.append("\n\n" + NumberUtils.format(stock.getAvailable()) + " saadaval");
                if (owned > 0) tvInfo.append(", " + NumberUtils.format(owned) + " olemas");

                // Null marks the first draw, before anything is typed.
                purchaseInfoUpdate(null, position, dialogView);

                TextWatcher twAmount = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Recomputes the hint on every keystroke.
                        purchaseInfoUpdate(charSequence.toString(), position, dialogView);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {}
                };
                etAmount.addTextChangedListener(twAmount);

                builder.setPositiveButton("Osta", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    setupStocks(response);
                                    // The trade takes the price and availability just fetched
                                    final Stock stock = stocks.get(position);

                                    new Sync() {
                                        @Override
                                        protected void process() {
                                            // The amount is read when the fresh list arrives, not
                                            // when the button is pressed.
                                            int amount = NumberUtils.getNumericValue(etAmount);

                                            // Checked in order: a positive amount, then cash, then
                                            // shares on sale. The first one that fails picks the
                                            // message.
                                            if (amount <= 0) {
                                                showDialog(getString(R.string.invalid_number));
                                            } else {
                                                // Rounded to whole money; a price of 1.5 times 3
                                                // shares is 4.5, which rounds to 5.
                                                int cost = Math.round(stock.getCurrentPrice() * amount);

                                                if (cost > account.getCash()) {
                                                    showDialog(getString(R.string.not_enough_cash));
                                                } else if (stock.getAvailable() < amount) {
                                                    showDialog("Hetkel pole piisavalt aktsiaid müügis");
                                                } else {
                                                    // Holdings key position+1 matches list position.
                                                    account.addStocks(position + 1, amount);
                                                    account.addCash(-cost);
                                                    Sounds.play(0);
                                                    showToast("Ostsid " + NumberUtils.format(amount) + " aktsiat " + NumberUtils.format(cost) + " raha eest");
                                                }
                                            }
                                        }
                                        @Override
                                        protected void afterSave() {
                                            // The reload's response calls update() again, with the
                                            // new prices.
                                            queue.add(new StocksListRequest(stocksRequestListener));
                                            update();
                                        }
                                    }.start("stocks");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The trade waits for this fresh list. If the request fails, the error
                        // listener shows a toast and no trade happens.
                        queue.add(new StocksListRequest(responseListener));
                    }
                });
                builder.setNegativeButton("Müü", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    setupStocks(response);
                                    // The trade takes the price and availability just fetched
                                    final Stock stock = stocks.get(position);

                                    new Sync() {
                                        @Override
                                        protected void process() {
                                            int amount = NumberUtils.getNumericValue(etAmount);
                                            int have = account.getStocks().get(position + 1);

                                            if (amount <= 0) {
                                                showDialog(getString(R.string.invalid_number));
                                            } else if (amount > have) {
                                                showDialog(getString(R.string.not_enough_stocks));
                                            } else {
                                                // Proceeds use the same rounding as buying, at the
                                                // fetched stock's current price.
                                                int cost = Math.round(stock.getCurrentPrice() * amount);
                                                account.addStocks(position + 1, -amount);
                                                account.addCash(cost);
                                                Sounds.play(0);
                                                showToast("Müüsid " + NumberUtils.format(amount) + " aktsiat " + NumberUtils.format(cost) + " raha eest");
                                            }
                                        }
                                        @Override
                                        protected void afterSave() {
                                            queue.add(new StocksListRequest(stocksRequestListener));
                                            update();
                                        }
                                    }.start("stocks");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        StocksListRequest stocksListRequest = new StocksListRequest(responseListener);
                        queue.add(stocksListRequest);
                    }
                });
                // A null listener just closes the dialog.
                builder.setNeutralButton(getString(R.string.cancel), null);
                builder.show();
            }
        });

        // Initial setup
        queue.add(new StocksListRequest(stocksRequestListener));
    }

    /**
     * Rebuilds the dialog's hint from the typed text. It shows how many shares the player's cash
     * can buy, the cost of the typed amount, or a prompt when the amount is empty or zero.
     */
    private void purchaseInfoUpdate(String input, int position, View dialogView) {
        Stock stock = stocks.get(position);
        // For example, cash of 1000 at a price of 4 gives 250.
        int canBuyAmount = (int) Math.floor(account.getCash() / stock.getCurrentPrice());
        TextView tvInfo2 = dialogView.findViewById(R.id.tvInfo2);
        // On the first draw this shows the affordable count, but only when at least one share is
        // affordable; otherwise the prompt shows.
        if (input == null && canBuyAmount > 0) {
            tvInfo2.setText(NumberUtils.format(account.getCash()) + " raha eest saab " + NumberUtils.format(canBuyAmount) + " tk\n");
        } else {
            int amount = 1_000_000;
            try {
                // The amount is held to 0 to 1,000,000. A null, non-numeric or out-of-int input
                // throws NumberFormatException and leaves the amount at 1,000,000; a negative
                // input becomes 0.
                amount = Maths.clamp(Integer.valueOf(input), 0, amount);
            } catch (NumberFormatException ignored) {}
            // Null, empty or zero input all show the prompt.
            if (input == null || input.isEmpty() || amount == 0) {
                tvInfo2.setText("Sisestage aktsiate kogus");
            } else {
                if (amount > stocks.get(position).getAvailable()) {
                    tvInfo2.setText("Nii palju aktsiaid pole saadaval");
                } else {
                    // The same rounding as the trade, so the shown cost matches what is charged.
                    int cost = Math.round(amount * stock.getCurrentPrice());
                    if (canBuyAmount > 0) {
                        tvInfo2.setText(NumberUtils.format(account.getCash()) + " raha eest saab " + NumberUtils.format(canBuyAmount) + " tk\nMaksumus " + NumberUtils.format(cost));
                    } else {
                        tvInfo2.setText("Maksumus " + NumberUtils.format(cost));
                    }
                }
            }
        }
    }

    /**
     * Needs the stocks list to be loaded; in this class it is called only after setupStocks.
     */
    private void update() {
        int stocksOwned = 0;
        int stocksValue = 0;

        for (int count : account.getStocks().values())
            stocksOwned += count;
        // Walks holding keys 1 to size and pairs key i+1 with list entry i, so the list must have
        // at least as many entries as the map.
        for (int i = 0; i < account.getStocks().size(); i++) {
            Stock stock = stocks.get(i);
            float currentPrice = stock.getCurrentPrice();
            stocksValue += Math.round(account.getStocks().get(i + 1) * currentPrice);
        }

        tvInfo.setText(String.format("Sul on kokku %s aktsiat\nNende väärtus kokku on %s", NumberUtils.format(stocksOwned), NumberUtils.format(stocksValue)));
        showOrUpdateMoneyPopup();
    }

    /**
     * Turns the server's array into Stock objects, each with a name, its "prices" string split on
     * commas into floats, and the "available" count.
     */
    private void setupStocks(JSONArray response) throws JSONException {
        JSONObject stock;

        // Cleared first, so entries from an older response never mix with new ones.
        stocks.clear();
        // A malformed entry ends the loop with only the entries parsed so far; the adapter is set
        // anyway.
        try {
            for (int i = 0; i < response.length(); i++) {
                stock = response.getJSONObject(i);
                float[] prices = Utilities.parseToFloatArray(stock.getString("prices"), ",");
                stocks.add(new Stock(stock.getString("name"), prices, stock.getInt("available")));
            }
        } catch (JSONException e) { e.printStackTrace(); }
        // A new adapter on each response, built over the refreshed list.
        lvStocks.setAdapter(new StocksAdapter(this, stocks));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatching, so no response arrives after the screen is gone.
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refreshes the money popup when the menu is built; returning true lets the menu show.
        showOrUpdateMoneyPopup();
        return true;
    }

    /**
     * Fetches the full stock list as a JSON array, with the error handling shared by every fetch.
     */
    private class StocksListRequest extends JsonArrayRequest {
        StocksListRequest(Response.Listener<JSONArray> listener) {
            // POST with no body. A failed request stops the spinner and says so.
            super(Method.POST, "https://www.gameserver.example/hl/app/stocks.php", null, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refresh.setRefreshing(false);
                    showToast(getString(R.string.something_went_wrong));
                }
            });
        }
    }
}
