/*
 * Runs a black-market screen with two tabs: buying and selling three goods for cash, and a
 * four-step smuggling run. The smuggle button drives a small state machine held in `step`. Each
 * click animates one step's progress bar, and every percent of that animation rolls a risk check
 * that can cancel the run. Run expenses build up in `cost` and `addCost`, and endSmuggling settles
 * cash, goods, experience and suspicion on the shared account before resetting. Every account
 * change runs inside a Sync subclass whose process() edits the account, and update() refreshes the
 * labels after each trade or settlement.
 */
package com.selsavo.hardlife.game.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.mathematics.Maths;

import java.util.Random;

public class CrimeActivity extends BaseActivity {

	/**
	 * One generator serves the risk rolls, the cargo draw, the failure penalty and the experience
	 * roll.
	 */
	private Random random;
	/**
	 * -1 means no run is active, and 0 to 3 index the steps array for the step being animated or
	 * about to be animated.
	 */
	private int step = -1;
	/**
	 * Cargo is drawn when the loading step ends, listed after later steps, and credited or used
	 * for the penalty in endSmuggling.
	 */
	private int steroids, ammo, weapons;
	/**
	 * cost is the run's settled expense; addCost is a pending amount for the current step, folded
	 * into cost when a step ends or in endSmuggling.
	 */
	private int cost, addCost;

	private Account account;
	private RadioGroup radioGroup;
	private TextView tvProgressInfo;
	private TextView tvLevel;
	private TextView tvCost;
	private EditText etAmount;
	private ProgressBar pbProgress;
	private ProgressBar pbLevel;
	private Button bSmuggle;
	private Button bSell;
	private Button bBuy;

	private RadioButton rbSteroids;
	private RadioButton rbWeapons;
	private RadioButton rbAmmo;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crime);

		// The account is taken from UserActivity's static field, so trades here change the same
		// object other screens use.
		account = UserActivity.account;

		TabHost tabHost = findViewById(R.id.tabHost);
		tabHost.setup();

		ActivityUtils.addTab(tabHost, "tag1", R.id.tab1, "Must turg");
		ActivityUtils.addTab(tabHost, "tag2", R.id.tab2, "Smugeldamine");

		radioGroup = findViewById(R.id.radioGroup);

		rbSteroids = radioGroup.findViewById(R.id.rbSteroids);
		rbWeapons = radioGroup.findViewById(R.id.rbWeapons);
		rbAmmo = radioGroup.findViewById(R.id.rbAmmo);

		etAmount = findViewById(R.id.etAmount);

		bBuy = findViewById(R.id.bBuy);
		bSell = findViewById(R.id.bSell);

		pbLevel = findViewById(R.id.pbLevel);

		tvLevel = findViewById(R.id.tvLevel);

		tvProgressInfo = findViewById(R.id.tvProgressInfo);
		bSmuggle = findViewById(R.id.bSmuggle);
		pbProgress = findViewById(R.id.pbProgress);
		tvCost = findViewById(R.id.tvCost);

		tvProgressInfo
				.setText("Smugeldamise alustamiseks on vaja vähemalt:\n\t10 000 sularaha\n\nNB! Algajatele pole soovitatav - suur risk on ebaõnnestuda ja raha kaotada.\n\nHoiatus! Poole pealt smugeldamise lõpetamine tähendab raha kaotsiminekut.");

		random = new Random();

		final String[] steps = new String[] { "Sihtkohta liikumine", "Kauba laadimine", "Tagasi liikumine", "Kauba mahalaadimine" };

		bSmuggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Disabled so a second click cannot start another animation while one runs;
				// onAnimationEnd enables it again between steps.
				bSmuggle.setEnabled(false);

				final ObjectAnimator animator = ObjectAnimator.ofInt(pbProgress, "progress", 0, 100);

				final int smugglerLevel = Calculations.smugglerLevel.getLevel(account.getSmugglerExp());

				// Duration is 5000 ms at level 1 and 100 ms shorter per level, so level 11 gives
				// 4000 ms; from level 41 it stays at 1000 ms.
				animator.setDuration(5000 - Math.min((smugglerLevel - 1) * 100, 4000));

				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					// The animator can report the same integer on several frames, so the checks
					// below run once per percent.
					private int lastValue = -1;

					@Override
					public void onAnimationUpdate(final ValueAnimator animation) {

						int currentValue = (Integer) animation.getAnimatedValue();

						if (lastValue != currentValue) {

							lastValue = currentValue;

							// Finished before its duration elapsed: animations are turned off on the device
							if (animation.getAnimatedFraction() == 1.0f && animation.getCurrentPlayTime() < animation.getDuration()) {
								showDialog(getString(R.string.check_if_animations_are_enabled));

								animation.cancel();
							} else if (globals.SMUGGLING_RISKS[step].getFloat() / (smugglerLevel + 100 - account.getSuspicious()) > random.nextFloat()) {
								animation.cancel();
							} else {
								// Travel steps cost 2 per percent, 200 at 100%, shown as a pending
								// addition beside the settled cost.
								if (step == 0 || step == 2) {
									addCost = (Integer) animation.getAnimatedValue() * 2;

									tvCost.setText(Html.fromHtml("Kulud <font color='Red'>" + NumberUtils.format(cost) + " +" + addCost + "</font>"));
								}

								tvProgressInfo.setText((step + 1) + " / " + steps.length + ": " + steps[step] + "... " + animation.getAnimatedValue() + "%");
							}
						}
					}
				});

				animator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(final Animator animation) {

						// Keeps step a valid index into steps, even if the animator is started
						// while step is still -1.
						if (step == -1) {
							step = 0;
						}

						pbProgress.setVisibility(View.VISIBLE);

						ActivityUtils.setVisibilityAll(true, pbProgress, tvCost);

						bSmuggle.setText(steps[step] + "...");
					}

					@Override
					public void onAnimationRepeat(final Animator animation) {

					}

					@Override
					public void onAnimationEnd(final Animator animation) {

						// Android calls onAnimationEnd after onAnimationCancel too, and
						// endSmuggling has already set step to -1 by then, so a cancelled run
						// skips this block.
						if (step != -1) {
							pbProgress.setVisibility(View.INVISIBLE);

							if (step + 1 < steps.length) {
								bSmuggle.setText(steps[step + 1]);
							}

							if (step == 1) {
								// At level 6, steroids fall in 1..6, weapons in 1..3 and ammo in
								// 0..11, capped at 15, 8 and 25. randomAmount must be positive,
								// since Random.nextInt throws on zero.
								int randomAmount = Math.min(smugglerLevel, 100);

								steroids = Math.min(random.nextInt(randomAmount) + 1, 15);
								weapons = Math.min(random.nextInt(randomAmount / 3 + 1) + 1, 8);
								ammo = Math.min(random.nextInt(randomAmount * 2), 25);

								// Loading costs a third of the cargo's market value. With 3
								// steroids at 100 and 1 weapon at 300, that is (300 + 300) / 3 =
								// 200.
								addCost = (steroids * globals.BLACK_MARKET_PRICES[0].getInt() + weapons * globals.BLACK_MARKET_PRICES[1].getInt() + ammo
										* globals.BLACK_MARKET_PRICES[2].getInt())
										/ 3;
							}

							if (addCost != 0) {
								cost += addCost;
								addCost = 0;

								tvCost.setText(Html.fromHtml("Kulud <font color='Red'>" + NumberUtils.format(cost) + "</font>"));
							}

							// Finishing unloading, step 3, is the only way a run succeeds; every
							// earlier step advances and waits for the next click.
							if (step == 3) {
								endSmuggling(true);
							} else {
								step++;

								bSmuggle.setEnabled(true);

								tvProgressInfo.append("\n" + (step + 1) + " / " + steps.length + ": " + steps[step]);
							}

							// step has already moved on here, so 2 and 3 mean the loading or
							// return step just ended and the cargo is known.
							if (step > 1 && step <= 3) {
								tvProgressInfo.append("\n\nSmugeldad:\n\t" + steroids + " steroidi\n\t" + weapons + " relva");

								if (ammo > 0) {
									tvProgressInfo.append("\n\t" + ammo + " laskemoona");
								}
							}
						}
					}

					@Override
					public void onAnimationCancel(final Animator animation) {

						// Both the risk roll and the animations check cancel, and both settle the
						// run as a failure.
						endSmuggling(false);
					}
				});

				// Only clicks at step -1 or 0 go through the deposit; later steps just start the
				// animator.
				if (step <= 0) {
					new Sync() {

						// Set only when the deposit was taken, so afterSave does not start the
						// animator after a refused payment.
						private boolean paid;

						@Override
						protected void process() {

							// A deposit of 10000 is taken at the start and settled in endSmuggling
							if (account.getCash() < 10000) {
								showDialog(getString(R.string.not_enough_cash));
							} else {
								account.addCash(-10000);

								step = 0;

								paid = true;

								showOrUpdateMoneyPopup();
							}
						}

						// Started once the deposit is saved, so that a run caught at its first roll
						// settles against the saved deposit
						@Override
						protected void afterSave() {

							if (paid) {
								animator.start();
							}
						}
					}.start("");
				} else {
					animator.start();
				}
			}

		});

		bSell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The amount is clamped to 0..100000, and anything below 1 is rejected before any
				// Sync starts.
				final int amount = Maths.clamp(NumberUtils.getNumericValue(etAmount), 0, 100000);

				if (amount <= 0) {
					showDialog(getString(R.string.invalid_number));
				} else {
					new Sync() {

						@Override
						protected void process() {

							int sellPrice;
							// The checked button picks the good and its price index: 0 steroids, 1
							// weapons, 2 ammo. With none checked, nothing changes.
							int rbId = radioGroup.getCheckedRadioButtonId();

							if (rbId == R.id.rbSteroids) {
								if (account.getSteroids() < amount) {
									showDialog(String.format(getString(R.string.not_enough), "steroide"));

									return;
								}

								// Selling uses the same unit price as buying, so a buy followed by
								// a sell returns the cash spent.
								sellPrice = amount * globals.BLACK_MARKET_PRICES[0].getInt();

								account.addSteroids(-amount);

								showDialog(String.format(getString(R.string.sold), NumberUtils.format(amount), "steroidi", NumberUtils.format(sellPrice)));
							} else if (rbId == R.id.rbWeapons) {
								if (account.getWeapons() < amount) {
									showDialog(String.format(getString(R.string.not_enough), "relvi"));

									return;
								}

								sellPrice = amount * globals.BLACK_MARKET_PRICES[1].getInt();

								account.addWeapons(-amount);

								showDialog(String.format(getString(R.string.sold), NumberUtils.format(amount), "relva", NumberUtils.format(sellPrice)));
							} else if (rbId == R.id.rbAmmo) {
								if (account.getAmmo() < amount) {
									showDialog(String.format(getString(R.string.not_enough), "laskemoona"));

									return;
								}

								sellPrice = amount * globals.BLACK_MARKET_PRICES[2].getInt();

								account.addAmmo(-amount);

								showDialog(String.format(getString(R.string.sold), NumberUtils.format(amount), "laskemoona", NumberUtils.format(sellPrice)));
							} else {
								showDialog(getString(R.string.must_choose));

								return;
							}

							// Reached only when a branch passed its stock check; each early return
							// leaves the account unchanged.
							account.addCash(sellPrice);

							Sounds.play(0);

							ActivityUtils.clear(etAmount);

							update();
						}

					}.start("steroids,weapons,ammo");
				}
			}

		});

		bBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final int amount = Maths.clamp(NumberUtils.getNumericValue(etAmount), 0, 100000);

				if (amount <= 0) {
					showDialog(getString(R.string.invalid_number));
				} else {
					new Sync() {

						@Override
						protected void process() {

							int buyCost;
							int rbId = radioGroup.getCheckedRadioButtonId();

							if (rbId == R.id.rbSteroids) {
								// Cash is checked against the full cost before any goods are
								// added.
								buyCost = amount * globals.BLACK_MARKET_PRICES[0].getInt();

								if (buyCost > account.getCash()) {
									showDialog(getString(R.string.not_enough_cash));

									return;
								}

								account.addSteroids(amount);

								showDialog(String.format(getString(R.string.bought), NumberUtils.format(amount), "steroidi", NumberUtils.format(buyCost)));
							} else if (rbId == R.id.rbWeapons) {
								buyCost = amount * globals.BLACK_MARKET_PRICES[1].getInt();

								if (buyCost > account.getCash()) {
									showDialog(getString(R.string.not_enough_cash));

									return;
								}

								account.addWeapons(amount);

								showDialog(String.format(getString(R.string.bought), NumberUtils.format(amount), "relva", NumberUtils.format(buyCost)));
							} else if (rbId == R.id.rbAmmo) {
								buyCost = amount * globals.BLACK_MARKET_PRICES[2].getInt();

								if (buyCost > account.getCash()) {
									showDialog(getString(R.string.not_enough_cash));

									return;
								}

								account.addAmmo(amount);

								showDialog(String.format(getString(R.string.bought), NumberUtils.format(amount), "laskemoona", NumberUtils.format(buyCost)));
							} else {
								showDialog(getString(R.string.must_choose));

								return;
							}

							account.addCash(-buyCost);

							Sounds.play(0);

							ActivityUtils.clear(etAmount);

							update();
						}

					}.start("steroids,weapons,ammo");
				}
			}

		});

		// Fills labels and the smuggle button's state before the first click.
		update();
	}

	/**
	 * Settles a run: success after unloading ends, failure on any cancel. It credits cargo and
	 * experience or charges a penalty, adds suspicion, then returns the 10000 deposit minus all
	 * expenses.
	 */
	private void endSmuggling(final boolean success) {

		// step is reset at once, before the Sync, so the onAnimationEnd that follows a cancel sees
		// -1. The old value still picks the risk for the penalty.
		final int lastStep = step;

		step = -1;

		new Sync() {

			@Override
			protected void process() {

				int suspiciousFactor = 1;

				bSmuggle.setText("Alusta uuesti");

				// A run failed before loading has zero cargo, which these clamps raise to at least
				// 1 steroid and 1 weapon for the penalty formula.
				steroids = Maths.clamp(steroids, 1, 20);
				weapons = Maths.clamp(weapons, 1, 10);
				ammo = Maths.clamp(ammo, 0, 35);

				tvProgressInfo.append("\n\n");

				int smugglerLevel = Calculations.smugglerLevel.getLevel(account.getSmugglerExp());

				int profit = 0;
				// Suspicion is capped at level + 99, which is 100 at level 1.
				int maxSuspicious = smugglerLevel + 99;

				if (success) {
					account.addSteroids(steroids);
					account.addWeapons(weapons);
					account.addAmmo(ammo);

					// With 3 steroids, 2 weapons and 8 ammo: nextInt(7) * 3 gives 0..18, plus (3 +
					// 4 + 2) * 4 = 36, so 36..54 EXP.
					int obtainExp = random.nextInt(steroids + weapons + ammo / 4) * 3 + (steroids + weapons * 2 + ammo / 4) * 4;

					// Profit is the cargo's market value minus the run's expenses and is shown
					// only when positive.
					profit = steroids * globals.BLACK_MARKET_PRICES[0].getInt() + weapons * globals.BLACK_MARKET_PRICES[1].getInt() + ammo
							* globals.BLACK_MARKET_PRICES[2].getInt() - cost;

					account.addSmugglerExp(obtainExp);

					tvProgressInfo.append(Html.fromHtml("<b>Smugeldamine oli edukas</b><br><br>Said:<br>\t" + steroids + " steroidi, " + weapons
							+ " relva"));

					if (ammo > 0) {
						tvProgressInfo.append(Html.fromHtml(", " + ammo + " laskemoona"));
					}

					// A successful run adds 1 suspicion with a 10% chance, otherwise none.
					if (random.nextFloat() <= 0.1f) {
						suspiciousFactor = 1;
					} else {
						suspiciousFactor = 0;
					}

					tvProgressInfo.append(Html.fromHtml("<br>\t" + NumberUtils.format(obtainExp) + " EXP"));
				} else {
					// The penalty is 5000 times the failed step's risk plus random per-item
					// amounts.
					int minusMoney = (int) (5000 * globals.SMUGGLING_RISKS[lastStep].getFloat()) + random.nextInt(20)
							* steroids + random.nextInt(30) * weapons + random.nextInt(10) * ammo;

					// Capped so that expenses plus penalty never exceed the 10000 deposit; with
					// cost 300 and nothing pending, the cap is 9700.
					minusMoney = Math.min(minusMoney, 10000 - cost - addCost);

					addCost += minusMoney;

					// A failure adds 2 suspicion, subject to the cap below.
					suspiciousFactor = 2;

					tvProgressInfo.append(Html
							.fromHtml("<b>Smugeldamine ebaõnnestus</b><br><br>Jäid smugeldamisega vahele. Trahv <font color='Red'>"
									+ NumberUtils.format(minusMoney) + "</font>."));
				}

				// At level 1 with suspicion 99, min(101, 100) - 99 = 1 is added. Suspicion already
				// above the cap gives a negative value, and nothing is added.
				int suspiciousToAdd = Math.min(account.getSuspicious() + suspiciousFactor, maxSuspicious) - account.getSuspicious();

				if (suspiciousToAdd > 0) {
					account.addSuspicious(suspiciousToAdd);

					tvProgressInfo.append(Html.fromHtml("<br><br><font color='Red'>+" + suspiciousToAdd + " kahtlustatavus</font> "));
				}

				if (addCost != 0) {
					cost += addCost;

					tvCost.setText(Html.fromHtml("Kulud <font color='Red'>" + NumberUtils.format(cost) + "</font>"));
				}

				if (profit > 0) {
					tvCost.append("\n");

					tvCost.append(Html.fromHtml("Kasum <font color='Blue'>" + NumberUtils.format(profit) + "</font>"));
				}

				// Returns the deposit minus expenses: with cost 2500 the account gets 7500 back,
				// so a failed run loses at most the whole deposit.
				account.addCash(-cost + 10000);

				// Clears run costs so the next run starts from zero.
				cost = addCost = 0;

				update();
			}
		}.start("smuggler_exp,suspicious,steroids,weapons,ammo");
	}

	private void update() {

		// Each button shows its unit price and the amount the account holds.
		rbSteroids.setText("Steroidid. Tükihind " + globals.BLACK_MARKET_PRICES[0] + ".\nOlemas "
				+ NumberUtils.format(account.getSteroids()));
		rbWeapons.setText("Relvad. Tükihind " + globals.BLACK_MARKET_PRICES[1] + ".\nOlemas " + NumberUtils.format(account.getWeapons()));
		rbAmmo.setText("Laskemoon. Tükihind " + globals.BLACK_MARKET_PRICES[2] + ".\nOlemas " + NumberUtils.format(account.getAmmo()));

		// Set only before a run, at step -1, when the 10000 deposit can be paid. During a run the
		// steps disable it while they animate and enable it between them.
		if (step == -1)
			bSmuggle.setEnabled(account.getCash() >= 10000);

		int level = Calculations.smugglerLevel.getLevel(account.getSmugglerExp());

		tvLevel.setText("LV " + level + "\t\t" + account.getSmugglerExp() + " / "
				+ Calculations.smugglerLevel.getNextLevelAt(level + 1) + " EXP");

		pbLevel.setMax(Calculations.smugglerLevel.getDelta(level));
		// The bar fills as the amount still needed for the next level shrinks, measured against
		// that level's span.
		pbLevel.setProgress(pbLevel.getMax() - Calculations.smugglerLevel.getNeededForLevel(account.getSmugglerExp()));

		int maxSuspicious = level + 99;

		tvLevel.append("\n\nKahtlustatavus " + account.getSuspicious() + " / " + maxSuspicious);

		// The warning shows once suspicion reaches the level, since (level + 99) - suspicion < 100
		// then. At level 5 with suspicion 5, 104 - 5 = 99.
		if (maxSuspicious - account.getSuspicious() < 100) {
			tvLevel.append("\n");
			tvLevel.append(Html.fromHtml("<font color='Red'>RISKANTNE</font>"));
		}

		tvLevel.append("\n");

		showOrUpdateMoneyPopup();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Refreshes the money popup when the menu is built; returning true lets the menu show.
		showOrUpdateMoneyPopup();

		return true;
	}
}
