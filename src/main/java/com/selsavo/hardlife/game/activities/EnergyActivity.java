/*
 * Lets the player turn energy into cash through extra work and shows how much energy is left. A
 * submit click reads the amount from the input field, then checks and applies it inside a Sync
 * callback started with "energy": the salary from Calculations is added as cash and the same
 * energy is taken. update() rewrites the energy label, its color, the default input and the radio
 * text from the shared account. It runs after each valid submit, at creation and on every resume.
 */
package com.selsavo.hardlife.game.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.InputUtils;

public class EnergyActivity extends BaseActivity {
    
    
    // view elements
    private TextView tvEnergy;
    private RadioButton rbExtraWork;
    private EditText etEnergy;
    
    // account
    private Account account;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy);
        
        // set up account
        account = UserActivity.account;
        
        // set up user controls
        ActivityUtils.viewGoTo(R.id.tvGym, this, WorkoutActivity.class);
        tvEnergy = findViewById(R.id.tvEnergy);
        rbExtraWork = findViewById(R.id.rbExtraWork);
        etEnergy = findViewById(R.id.etEnergy);
        Button bSubmit = findViewById(R.id.bSubmit);
        final RadioGroup radioGroup = findViewById(R.id.radioGroup);
        
        // set button listeners
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The amount is read at click time, before the Sync starts, so process() works
                // with the value typed when the button was pressed.
                final int amount = NumberUtils.getNumericValue(etEnergy);
                new Sync() {
                    
                    @Override
                    protected void process() {
                        // Only amounts from 1 up to the current energy pass: with 30 energy, 0 or
                        // 40 shows the invalid-number dialog and changes nothing, not even the
                        // selection or the keyboard.
                        if (amount > 0 && amount <= account.getEnergy()) {
                            // check what was selected
                            if (radioGroup.getCheckedRadioButtonId() ==
                                    R.id.rbExtraWork) {
                                // do extra work
                                int salary = Calculations.extraWorkSalary(account.
                                        getEducation(), amount);
                                // The salary depends on education and the amount spent; cash is
                                // added and the same energy removed, so spending 30 of 30 makes
                                // update() show the empty, red state.
                                account.addCash(salary);
                                account.takeEnergy(amount);
            
                                // play sound and show result
                                Sounds.play(0);
                                showDialog("Tegid " + amount + " energia eest lisatööd ja said " +
                                        NumberUtils.format(salary) +
                                        " sularaha");
            
                            }
                            else {
                                // nothing was selected
                                showDialog("Midagi peab valima ka");
                            }
        
                            // unselect radio buttons
                            radioGroup.clearCheck();
        
                            // close keyboard
                            InputUtils.hideKeyboard(view.getWindowToken(),
                                    EnergyActivity.this);
                            // Runs after both branches of the radio check, so the labels and input
                            // are refreshed even when no option was selected.
                            update();
                        }
                        else {
                            showDialog(getString(R.string.invalid_number));
                        }
                    }
                }.start("energy");
            }
        });
        
        update();
    }
    
    
    /** updates the user controls for user */
    private void update() {
        // set energy text and input text
        tvEnergy.setText(account.getEnergy() > 0 ? "Sul on " + account.getEnergy() +
                " energiat" : "Energia on otsas");
        // Red when energy is zero or less, black otherwise.
        if (account.getEnergy() <= 0) {
            tvEnergy.setTextColor(Color.rgb(255, 50, 50));
        } else {
            tvEnergy.setTextColor(Color.rgb(0, 0, 0));
        }
        // The input is prefilled with all current energy, so submitting without editing spends
        // everything.
        etEnergy.setText(String.valueOf(account.getEnergy()));
        
        // set radio button texts
        rbExtraWork.setText(String.format("Lisatöö\n" + "0 - %s sularaha / energia",
                Calculations.extraWorkMaxSalary(account.getEducation())));
        
        // update money pop-up
        showOrUpdateMoneyPopup();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The account is read again on every return to this screen, such as coming back from the
        // gym screen that tvGym opens.
        update();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // display money
        showOrUpdateMoneyPopup();
        
        return true;
    }
}
