/*
 * Lists the businesses and lets the player buy or upgrade one. A tap shows a confirmation priced
 * from the business's current level. Confirming runs a Sync that reloads the account and repeats
 * the level, maximum and cash checks on fresh data. Only then does it charge the cost and raise
 * the level, which the same Sync saves. The header shows the hourly income from businesses.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.BusinessAdapter;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

public class BusinessActivity extends BaseActivity {

    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);

        tvInfo = findViewById(R.id.tvInfo);

        Account account = UserActivity.account;

        ListView listView = findViewById(R.id.lvBusiness);
        final BusinessAdapter adapter = new BusinessAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The list position is also the business index. Level 0 means the business is not
                // owned yet, and that case gets the purchase wording.
                int level = account.getBusinesses()[position];
                final int cost = globals.businesses.get(position).getPrice(level);

                // At the maximum level a tap does nothing.
                if (level < globals.BUSINESSES_MAX_LEVEL.getInt()) {
                    ActivityUtils.showConfirmationDialog(level == 0 ? "Kas soovite osta selle firma " + NumberUtils.format(cost) + " raha eest?" : "Kas soovite uuendada firma taset?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Sync() {
                                @Override
                                protected void process() {
                                    // Level and cost are worked out again after the reload,
                                    // because the server values may differ from those used in the
                                    // dialog.
                                    int level = account.getBusinesses()[position];
                                    int cost = globals.businesses.get(position).getPrice(level);

                                    if (level < globals.BUSINESSES_MAX_LEVEL.getInt()) {
                                        if (account.getCash() < cost) {
                                            showDialog(getString(R.string.not_enough_cash));
                                        } else {
                                            account.addCash(-cost);

                                            // position is 0-based. For example, position 0 at
                                            // level 2 stores business1 as 3.
                                            account.upgradeBusiness(position);

                                            Sounds.play(0);
                                            showToast(level == 0 ? getString(R.string.business_purchased) : getString(R.string.business_upgraded));

                                            adapter.notifyDataSetChanged();
                                            showOrUpdateMoneyPopup();

                                            update();
                                        }
                                    }
                                }
                            }.start();
                        }
                    }, BusinessActivity.this);
                }
            }
        });

        update();
    }

    private void update() {
        int income = Calculations.getIncomeFromBusinesses(UserActivity.account);
        // Zero or negative income shows the "none" text instead of an amount.
        tvInfo.setText(income > 0 ? "Sissetulek firmadest " + NumberUtils.format(income) + " / h" : "Sissetulek firmadest puudub");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showOrUpdateMoneyPopup();
        return true;
    }
}
