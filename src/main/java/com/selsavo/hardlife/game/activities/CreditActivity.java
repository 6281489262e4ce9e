/*
 * Lets the player spend in-game credit and buy more through the mp payment library. A button
 * handler reads the selected radio option and the typed amount. Inside a Sync's process() it then
 * either refills energy or health to 100 for one credit, or exchanges a chosen number of credits
 * for bank cash at the global CREDIT_TO_CASH rate. The cached credit field and update() keep the
 * on-screen balance in step after each action and after a successful purchase. Tapping the buy
 * text builds a payment request and passes it to makePayment.
 */
package com.selsavo.hardlife.game.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selsavo.hardlife.Globals;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;
import mp.PaymentResponse;

public class CreditActivity extends PaymentActivity {
	private TextView tvInfo;
	/**
	 * Balance shown by update(). It is read from the account at creation and after each spend, and
	 * raised by the purchased amount in onPaymentSuccess.
	 */
	private int credit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);

		credit = UserActivity.account.getCredit();

		// Enables the payment library's broadcast under this permission name before any purchase
		// can start.
		MpUtils.enablePaymentBroadcast(this, "com.selsavo.hardlife.PAYMENT_BROADCAST_PERMISSION");

		final EditText etAmount = findViewById(R.id.etAmount);
		final RadioGroup radioGroup = findViewById(R.id.radioGroup);
		Button bUseCredit = findViewById(R.id.bUseCredit);
		tvInfo = findViewById(R.id.tvInfo);
		// Only the exchange option needs a typed amount, so this button's checked state alone
		// controls whether etAmount is visible.
		RadioButton rb = findViewById(R.id.rbItem3);
		rb.setText(String.format("1 krediit = %s raha", NumberUtils.format(Globals.getInstance().CREDIT_TO_CASH.getInt())));
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				etAmount.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
			}
		});
		bUseCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Account account = UserActivity.account;
				// The selection and amount are captured when the button is tapped, before the Sync
				// starts, so process() works on those values.
				final int id = radioGroup.getCheckedRadioButtonId();
				final int amount = NumberUtils.getNumericValue(etAmount);
				new Sync() {
					@Override
					protected void process() {
						// A refill costs one credit. Choosing a stat that is already at 100
						// returns early without charging and without refreshing the balance label.
						if (id == R.id.rbItem1) {
							if (account.getEnergy() == 100)
								return;

							if (1 > account.getCredit()) {
								ActivityUtils.showDialog(CreditActivity.this.getString(R.string.not_enough_credit), CreditActivity.this);
								return;
							}
							account.setEnergy(100);
							account.spendCredit(1);
							ActivityUtils.showToast("Energia on taastatud", CreditActivity.this);
						} else if (id == R.id.rbItem2) {
							if (account.getHealth() == 100)
								return;

							if (1 > account.getCredit()) {
								ActivityUtils.showDialog(CreditActivity.this.getString(R.string.not_enough_credit), CreditActivity.this);
								return;
							}
							account.setHealth(100);
							account.spendCredit(1);
							ActivityUtils.showToast("Tervis on taastatud", CreditActivity.this);
						} else if (id == R.id.rbItem3) {
							// The amount must be positive and no larger than the balance. Zero or
							// negative input stops with the invalid-number dialog before anything
							// is spent.
							if (amount <= 0) {
								ActivityUtils.showDialog(CreditActivity.this.getString(R.string.invalid_number), CreditActivity.this);
								return;
							}
							if (amount > account.getCredit()) {
								ActivityUtils.showDialog(CreditActivity.this.getString(R.string.not_enough_credit), CreditActivity.this);
								return;
							}
							// For example, with a rate of 1000, exchanging 3 credits removes 3
							// credit and adds 3000 to the bank.
							int cashAmount = amount * Globals.getInstance().CREDIT_TO_CASH.getInt();
							account.spendCredit(amount);
							account.addBank(cashAmount);
							Sounds.play(0);
							ActivityUtils.showToast(
									"Vahetasite " + NumberUtils.format(amount) + " krediiti "
											+ NumberUtils.format(cashAmount) + " raha vastu", CreditActivity.this);
							ActivityUtils.clear(etAmount);
						} else
							ActivityUtils.showDialog("Sa pead midagi valima", CreditActivity.this);

						// Re-reads the balance from the account so the label reflects what was
						// just spent.
						CreditActivity.this.credit = UserActivity.account.getCredit();
						CreditActivity.this.update();
					}
				}.start("credit,energy,health");
			}
		});
		TextView tvBuyCredit = findViewById(R.id.tvBuyCredit);
		tvBuyCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
				builder.setService("YOUR_SERVICE_ID", "YOUR_APP_SECRET");
				builder.setDisplayString("Krediidi ostmine");
				// Ties the product name to the player's username.
				builder.setProductName(UserActivity.account.getUsername() + "_krediit");
				builder.setType(0);
				builder.setIcon(R.mipmap.ic_launcher);

				PaymentRequest pr = builder.build();
				CreditActivity.this.makePayment(pr);
			}
		});

		update();
	}

	@Override
	protected void onPaymentSuccess(PaymentResponse paymentResponse) {
		super.onPaymentSuccess(paymentResponse);

		// Parses the purchased amount as an int and throws NumberFormatException if the string is
		// not numeric. Only the local count and its label are changed here.
		int add = Integer.valueOf(paymentResponse.getCreditAmount());
		credit += add;
		update();
	}

	private void update() {
		tvInfo.setText(String.format("Sul on %s krediiti", NumberUtils.format(credit)));
	}

}
