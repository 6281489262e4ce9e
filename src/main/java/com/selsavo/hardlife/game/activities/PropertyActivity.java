/*
 * Lets the player buy one property from a list or sell the one they own, working on the account
 * shared from UserActivity and the catalogue in globals.properties. Tapping a row asks for
 * confirmation at the buy price; confirming runs a Sync whose process() checks that no property is
 * owned and that cash covers the price, then stores the row index and deducts the cost. The sell
 * button asks for confirmation at the owned property's sell price, then sets the property back to
 * -1 and adds the cash. After either change, update() refreshes the info text, the sell button and
 * the money popup, and the adapter is told to redraw.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.PropertyAdapter;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

public class PropertyActivity extends BaseActivity {

    /**
     * Shared with UserActivity, not loaded here; its property is an index into globals.properties,
     * or -1 when nothing is owned.
     */
    private Account account;

    private ListView propertyList;
    private PropertyAdapter propertyAdapter;
    private Button bSell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);

        account = UserActivity.account;

        bSell = findViewById(R.id.bSell);
        propertyAdapter = new PropertyAdapter(this);

        propertyList = findViewById(R.id.lvProperty);
        propertyList.setAdapter(propertyAdapter);
        propertyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The price is read when the row is tapped, and that same value is shown in the
                // dialog and charged on confirm.
                final int cost = globals.properties.get(position).getBuyPrice();
                ActivityUtils.showConfirmationDialog("Kas soovite osta selle kinnisvara " + NumberUtils.format(cost) + " raha eest?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new Sync() {
                                    @Override
                                    protected void process() {
                                        // The checks run at confirm time inside process(), so they
                                        // see the account as it is then. Ownership is checked
                                        // first, so a player who owns a property gets that message
                                        // even when short of cash.
                                        if (account.getProperty() != -1) {
                                            showDialog("Sa omad juba kinnisvara\nUue ostmiseks peab olemasoleva müüma");
                                        } else if (cost > account.getCash()) {
                                            showDialog("Sul pole piisavalt sularaha");
                                        } else {
                                            // The row position is both the stored property index
                                            // and the index into globals.properties, so the list
                                            // rows must keep the catalogue's order.
                                            account.setProperty(position);
                                            account.addCash(-cost);
                                            Sounds.play(0);
                                            update();
                                            showToast(getString(R.string.property_purchased));
                                            propertyAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }.start("property");
                            }
                        }, PropertyActivity.this);
            }
        });
        bSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This lookup would fail for -1, and it relies on update() hiding the button
                // whenever no property is owned.
                final int cashAmount = globals.properties.get(account.getProperty()).getSellPrice();
                ActivityUtils.showConfirmationDialog("Kas soovite müüa oma kinnisvara " + NumberUtils.format(cashAmount) + " raha eest?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new Sync() {
                            @Override
                            protected void process() {
                                // Checked again at confirm time, in case the property was sold
                                // after the dialog opened.
                                if (account.getProperty() == -1) {
                                    showDialog("Sul pole kinnisvara, mida müüa");
                                } else {
                                    account.setProperty(-1);
                                    account.addCash(cashAmount);
                                    Sounds.play(0);
                                    update();
                                    showToast(getString(R.string.property_sold));
                                    propertyAdapter.notifyDataSetChanged();
                                }
                            }
                        }.start("property");
                    }
                }, PropertyActivity.this);
            }
        });

        // Makes the button and the text match the account before any tap.
        update();
    }

    private void update() {
        TextView tvInfo = findViewById(R.id.tvInfo);
        int property = account.getProperty();
        // INVISIBLE rather than GONE, so the layout keeps its space.
        bSell.setVisibility(property == -1 ? View.INVISIBLE : View.VISIBLE);
        tvInfo.setText(String.format("%s", property == -1 ? "Kinnisvara puudub" : "Olemasolev kinnisvara\n" + globals.properties.get(property).getName()));
        showOrUpdateMoneyPopup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showOrUpdateMoneyPopup();
        return true;
    }
}
