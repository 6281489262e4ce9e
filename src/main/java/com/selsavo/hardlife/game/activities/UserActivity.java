/*
 * Serves as the main hub after login. It builds the Account from the launching intent and keeps it
 * in a static field that other screens such as StoreActivity read. A Sync load must finish before
 * any UI exists. Its afterLoad callback sets the layout, wires the navigation views and the
 * username dropdown, and starts a repeating task that calls update(). update() redraws the cash,
 * bank, education, job and property text and the payday countdown, and it triggers a partial
 * reload near the end of each hour. The options menu leads to chat, settings, web pages, the admin
 * page and logout, which tears this state down and returns to login.
 */
package com.selsavo.hardlife.game.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.login.LoginActivity;
import com.selsavo.hardlife.server.ServerInfo;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.TimeUtils;
import com.selsavo.hardlife.utilities.Utilities;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.CustomAsyncTask;
import com.selsavo.hardlife.web.ChatActivity;

public class UserActivity extends BaseActivity {
	/**
	 * Static so other activities share one account. It is set in onCreate and set to null by
	 * logout, which is why update() checks for null.
	 */
	public static Account account;
	private TextView tvUsername, tvInfo, tvData, tvPayday;
	private ProgressBar pbTime;
	private ImageView ivDropdown;
	private CustomAsyncTask task;
	private MenuItem adminpanel;
	/**
	 * Kept for the hourly reload in update(); logout sets it to null.
	 */
	private Sync sync;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sounds.init(this);
		ServerInfo.init(this);
		// The account must exist before Sync.init, which receives it.
		account = new Account(getIntent());
		Sync.init(account, this);
		sync = new Sync();
		// The layout and every view field are only assigned inside afterLoad. Until the load
		// completes, the views are null, so the update timer is started only from here.
		new Sync() {
			
			@Override
			protected void afterLoad() {
				setContentView(R.layout.activity_user);
				Calculations.init();
				final Activity context = UserActivity.this;
				
				showToast(String.format(getString(R.string.welcome_message), account.getUsername()));
				
				// The options menu may be built before the load finishes; in that case
				// onCreateOptionsMenu sets visibility itself and adminpanel is already non-null
				// here.
				if (adminpanel != null)
					adminpanel.setVisible(account.getAdmin() > 0);
				
				ivDropdown = findViewById(R.id.ivDropdown);
				
				tvUsername = findViewById(R.id.tvUsername);
				tvInfo = findViewById(R.id.tvInfo);
				tvData = findViewById(R.id.tvData);
				tvPayday = findViewById(R.id.tvPayday);
				pbTime = findViewById(R.id.pbTime);
				
				ActivityUtils.viewGoTo(R.id.tvBank, context, BankActivity.class);
				ActivityUtils.viewGoTo(R.id.tvJob, context, JobActivity.class);
				ActivityUtils.viewGoTo(R.id.tvEducation, context, EducationActivity.class);
				ActivityUtils.viewGoTo(R.id.tvProperty, context, PropertyActivity.class);
				ActivityUtils.viewGoTo(R.id.tvBusiness, context, BusinessActivity.class);
				ActivityUtils.viewGoTo(R.id.tvEnergy, context, EnergyActivity.class);
				ActivityUtils.viewGoTo(R.id.tvStocks, context, StocksActivity.class);
				ActivityUtils.viewGoTo(R.id.tvFaction, context, FactionActivity.class);
				ActivityUtils.viewGoTo(R.id.tvWarehouse, context, WarehouseActivity.class);
				ActivityUtils.viewGoTo(R.id.tvStore, context, StoreActivity.class);
				ActivityUtils.viewGoTo(R.id.tvCrime, context, CrimeActivity.class);
				ActivityUtils.viewGoTo(R.id.ibCredit, context, CreditActivity.class);
				ActivityUtils.viewGoTo(R.id.ibLogs, context, LogsActivity.class);
				ActivityUtils.viewGoTo(R.id.ibHiscores, context, HiscoresActivity.class);
				
				update();
				
				tvUsername.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.user_activity_popup, null);
						
						TextView tvHealth = viewGroup.findViewById(R.id.tvHealth);
						ProgressBar pbHealth = viewGroup.findViewById(R.id.pbHealth); 
						TextView tvEnergy = viewGroup.findViewById(R.id.tvEnergy);
						ProgressBar pbEnergy = viewGroup.findViewById(R.id.pbEnergy); 
						TextView tvFood = viewGroup.findViewById(R.id.tvFood);
						TextView tvScore = viewGroup.findViewById(R.id.tvScore);
						
						// The popup is as wide as the username view, 120dp tall and focusable, so
						// outside touches go to it rather than to the screen behind.
						final PopupWindow popup = new PopupWindow(viewGroup, tvUsername.getWidth(), Utilities.dpsToPixels(120), true);
						
						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								ivDropdown.setRotation(0);
							}
						});
						
						// Any touch inside the popup closes it, and the dismiss listener turns the
						// arrow back.
						viewGroup.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent e) {
								popup.dismiss();
								return true;
							}
						});
						
						int health = account.getHealth();
						int energy = account.getEnergy();
						int food = account.getFood();
						
						tvHealth.setText(String.format("%s %s", getString(R.string.health), health + "%"));
						pbHealth.setProgress(health);
						
						// Health, energy and food each turn dark red once they are zero or below.
						if (health <= 0)
							tvHealth.setTextColor(Color.rgb(120, 0, 0));
						
						tvEnergy.setText(String.format("%s %s", getString(R.string.energy), energy + "%"));
						pbEnergy.setProgress(energy);
						
						if (energy <= 0)
							tvEnergy.setTextColor(Color.rgb(120, 0, 0));
						
						tvFood.setText(food > 0 ? "Toitu " + NumberUtils.format(food) : "Toit on otsas");
						
						if (food <= 0)
							tvFood.setTextColor(Color.rgb(120, 0, 0));
						
						tvScore.setText(String.format("%s %s", getString(R.string.score), NumberUtils.format(Calculations.calculateScore(account))));
						
						// Placed 137dp below the top of the root layout. The arrow stays rotated
						// 180 degrees while the popup is open.
						popup.showAtLocation((View) findViewById(R.id.relative), Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, Utilities.dpsToPixels(137));
						ivDropdown.setRotation(180);
					}
				});
				 
				// The guard stops a repeated afterLoad from starting a second task.
				if (task == null) {
					task = new CustomAsyncTask(1000) {
						
						@Override
						protected void onUpdate() {
							update();
						}
					};
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}.onlyLoad();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) asks the task to stop without interrupting its thread.
		if (task != null)
			task.cancel(false);
	}

	private void update() {
		// After logout the account is null, so ticks still pending do nothing.
		if (account != null) {
			Object job = account.getJob();
			
			tvUsername.setText(account.getUsername());
			// While reading, the education label gets a progress suffix such as "(12 / 50)",
			// acquired so far out of the maximum; otherwise the suffix is empty.
			tvInfo.setText(String.format("%s\n%s\n%s %s\n%s\n%s", getString(R.string.cash), getString(R.string.bank), getString(R.string.education), account.isReading() ? "(" + Calculations.educationAcquired(TimeUtils.currentTimeSeconds(), account) + " / " + Calculations.getMaxEducation(account) + ")" : "", getString(R.string.job), getString(R.string.property)));
			// A property of -1 shows the red none text; any other value is used as an index into
			// globals.properties.
			tvData.setText(Html.fromHtml(String.format("%s<br>%s<br>%s<br>%s<br>%s", NumberUtils.format(account.getCash()), NumberUtils.format(account.getBank()), NumberUtils.format(account.getEducation()), job == null ? "<font color='Red'>Puudub</font>" : job, account.getProperty() == -1 ? "<font color='Red'>Puudub</font>" : globals.properties.get(account.getProperty()).getName())));
			
			// Reload the hourly stats shortly before payday
			if (TimeUtils.secondsToHour() == 3598) {
				if (account != null)
					sync.onlyLoad("energy,food,health,work_exp,ammo");
			}
	
			tvPayday.setText(String.format("Palgap\u00e4evani... %s", TimeUtils.format(TimeUtils.secondsToHour())));
			// The bar fills as the hour passes: if its max were 3600, 600 seconds left would give
			// a progress of 3000.
			pbTime.setProgress(pbTime.getMax() - TimeUtils.secondsToHour());
		}
	}
	
	private void logout() {
		if (account != null) {
			// The account is cleaned up before the shared reference is dropped, so other screens
			// see null afterwards.
			account.cleanUp();
			account = null;
		}
		sync = null;
		
		if (task != null)
			task.cancel(false);
		
		// Pending requests are cancelled before this screen finishes and the login screen opens.
		Sync.cancelAllRequests();
		finish();
		ActivityUtils.goTo(this, LoginActivity.class);
		showToast(getString(R.string.logged_out));
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Position 7 is treated as the admin entry, and the loop below reads positions 0 to 7, so
		// the menu needs at least eight items.
		adminpanel = menu.getItem(7);
		adminpanel.setVisible(account.getAdmin() > 0);
		
		for (int i = 0; i <= 7; i++) {
			menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.id_chat:
							ActivityUtils.goTo(UserActivity.this, ChatActivity.class);
							break;
						case R.id.id_settings:
							ActivityUtils.goTo(UserActivity.this, SettingsActivity.class);
							break;
						case R.id.id_logout:
							logout();
							break;
						case R.id.id_help:
							ActivityUtils.goToWeb("hl/help.php", UserActivity.this);
							break;
						case R.id.id_news:
							ActivityUtils.goToWeb("hl/news.php", UserActivity.this);
							break;
						case R.id.id_terms:
							ActivityUtils.goToWeb("hl/terms.php", UserActivity.this);
							break;
						case R.id.id_privacy:
							ActivityUtils.goToWeb("hardlife/privacypolicy.html", UserActivity.this);
							break;
						case R.id.id_admin:
							// The admin page receives the account ID as a query parameter.
							ActivityUtils.goToWeb("hl/admin.php?id=" + account.getID(), UserActivity.this);
					}
					
					// Returning false leaves the click unconsumed, so the normal menu item
					// handling still runs after this listener.
					return false;
				}
			});
		}
		
		return true;
	}
}
