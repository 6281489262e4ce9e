/*
 * Bank screen that moves money between the account's cash and bank balances. Each deposit or
 * withdrawal runs a Sync. The account is first reloaded from the server, then process() checks the
 * fresh balance before moving the amount, and the change is saved in the same round trip. The
 * overview popup shows hourly income from salary and businesses, minus the warehouse import cost.
 */
package com.selsavo.hardlife.game.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.Utilities;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.InputUtils;

public class BankActivity extends BaseActivity {

    private Account account;
    private TextView tvData;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        // The screen uses the account object held by UserActivity, so changes made here are seen
        // there too.
        account = UserActivity.account;

        tvData = findViewById(R.id.tvData);
        EditText etAmount = findViewById(R.id.etAmount);

        ActivityUtils.viewGoTo(R.id.tvDeposit, this, DepositsActivity.class);

        Button bInsert = findViewById(R.id.bInsert);
        bInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed amount is passed on as read; deposit itself ignores anything not above
                // 0.
                deposit(NumberUtils.getNumericValue(etAmount));

                etAmount.setText("");
                InputUtils.hideKeyboard(bInsert.getWindowToken(), BankActivity.this);
            }
        });

        Button bWithdraw = findViewById(R.id.bWithdraw);
        bWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw(NumberUtils.getNumericValue(etAmount));

                etAmount.setText("");
                InputUtils.hideKeyboard(bWithdraw.getWindowToken(), BankActivity.this);
            }
        });

        TextView tvInsertAll = findViewById(R.id.tvInsertAll);
        tvInsertAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cash shown at tap time is used; process checks it again against the reloaded
                // balance.
                int amount = account.getCash();
                if (amount > 0) {
                    deposit(amount);
                }
            }
        });

        TextView tvWithdrawAll = findViewById(R.id.tvWithdrawAll);
        tvWithdrawAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = account.getBank();
                if (amount > 0) {
                    withdraw(amount);
                }
            }
        });

        TextView tvOverview = findViewById(R.id.tvOverview);
        tvOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_bank_overview, null);

                TextView tvIncomes = container.findViewById(R.id.tvIncomes);
                TextView tvOutcomes = container.findViewById(R.id.tvOutcomes);
                TextView tvOverall = container.findViewById(R.id.tvOverall);

                TextView tvIncomesNames = container.findViewById(R.id.tvIncomesNames);
                TextView tvOutcomesNames = container.findViewById(R.id.tvOutcomesNames);

                // Salary counts only when a job is set. For example, salary 100 and business
                // profit 50 give income 150. With warehouse import 3 at a cost of 20 each, outcome
                // is 60 and overall is 90 per hour.
                int salary = account.hasJob() ? account.getJob().getFinalSalary() : 0;
                int profit = Calculations.getIncomeFromBusinesses(account);
                int outcome = account.getWarehouseImport() * globals.WAREHOUSE_IMPORT_COST;
                int income = salary + profit;
                int overall = income - outcome;

                tvIncomesNames.setText("Palk\nFirmad");
                tvOutcomesNames.setText("Kauba import");

                tvIncomes.setText(String.format("%s / h\n%s\n%s", NumberUtils.format(income), NumberUtils.format(salary), NumberUtils.format(profit)));
                // The outcome appears twice: once as the hourly total and once as its only line
                // item, warehouse import.
                tvOutcomes.setText(String.format("%s / h\n%s", NumberUtils.format(outcome), NumberUtils.format(outcome)));
                tvOverall.setText(String.format("%s / h", NumberUtils.format(overall)));

                popupWindow = new PopupWindow(container, Utilities.dpsToPixels(250), Utilities.dpsToPixels(200), true);
                popupWindow.showAtLocation((View) findViewById(R.id.relative), Gravity.CENTER_HORIZONTAL, 0, 0);

                // Any touch on the popup content closes it.
                container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return true;
                    }
                });
            }
        });

        update();
    }

    private void deposit(int amount) {
        if (amount > 0) {
            // The balance check runs in process, after the reload, so it uses server values rather
            // than what the screen showed. start("") sends an empty to_load.
            new Sync() {
                @Override
                protected void process() {
                    if (account.getCash() < amount) {
                        showDialog(getString(R.string.not_enough_cash));
                    } else {
                        account.addBank(amount);
                        // Both balances change before the save is built, so the bank and cash
                        // edits go out in one save request.
                        account.addCash(-amount);

                        Sounds.play(0);
                        showToast(String.format(getString(R.string.bank_deposit), NumberUtils.format(amount)));
                        update();
                    }
                }
            }.start("");
        }
    }

    private void withdraw(int amount) {
        if (amount > 0) {
            new Sync() {
                @Override
                protected void process() {
                    if (account.getBank() < amount) {
                        showDialog(getString(R.string.not_enough_bank));

                    } else {
                        account.addBank(-amount);
                        account.addCash(amount);

                        Sounds.play(0);
                        showToast(String.format(getString(R.string.bank_withdraw), NumberUtils.format(amount)));
                        update();
                    }
                }
            }.start("");
        }
    }

    private void update() {
        // The account is read from UserActivity again, not from the field set in onCreate.
        Account account = UserActivity.account;
        tvData.setText(String.format("%s\n%s", NumberUtils.format(account.getCash()), NumberUtils.format(account.getBank())));

        showOrUpdateMoneyPopup();
    }

    @Override
    public void onResume() {
        super.onResume();

        update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showOrUpdateMoneyPopup();
        return true;
    }
}
