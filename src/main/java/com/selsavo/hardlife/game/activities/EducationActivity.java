/*
 * Drives the reading screen, where the player starts or stops reading to gain education over time.
 * A press first fetches the server time through ServerInfo, then runs a Sync whose process
 * callback applies the start or stop using that time, then redraws through update. While the
 * activity is resumed, a one-second ticker calls updateInfo with the seconds since reading began,
 * so the countdown and progress advance. The account is shared with UserActivity.
 */
package com.selsavo.hardlife.game.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.objects.Job;
import com.selsavo.hardlife.server.ServerInfo;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.TimeUtils;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.CustomAsyncTask;

public class EducationActivity extends BaseActivity{
	
	private ProgressBar pbLevel;
	private ProgressBar pbReading;
	private Button bRead;
	private TextView tvReading;
	private TextView tvInfo;
	private CheckBox cbDouble;
	private TextView tvLevelInfo;
	private TextView tvLevel;
	
	private Account account;
	
	private CustomAsyncTask task = null;
	
	@Override
	protected void onStop(){
		super.onStop();
		if(task != null)
			task.cancel(true);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Replaces any task left from a pause
		if(task != null)
			task.cancel(true);
		// The elapsed seconds come from the device clock, while the acquired amount comes from
		// TimeUtils.
		task = new CustomAsyncTask(1000)
		{
			@Override
			protected void onUpdate(){
				updateInfo((int) ((System.currentTimeMillis() / 1000) - account.getReadingTime()), Calculations.educationAcquired(TimeUtils.currentTimeSeconds(), account), Calculations.getMaxEducation(account));
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education);
		
		account = UserActivity.account;
		
		tvLevel = findViewById(R.id.tvLevel);
		tvLevelInfo = findViewById(R.id.tvLevelInfo);
		tvReading = findViewById(R.id.tvReading);
		pbLevel = findViewById(R.id.pbLevel);
		bRead = findViewById(R.id.bRead);
		cbDouble = findViewById(R.id.cbDouble);
		tvInfo = findViewById(R.id.tvInfo);
		pbReading = findViewById(R.id.pbReading);
		
		bRead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v){
				// Blocks repeat taps while the server time and sync are pending; process enables
				// it again on every path, including the early return.
				bRead.setEnabled(false);
				new ServerInfo()
				{
					@Override
					public void doAfter(){
						Sync sync = new Sync()
						{
							@Override
							protected void process(){
								bRead.setEnabled(true);
								if(account.isReading()){
									int acquired = Calculations.educationAcquired(ServerInfo.currentTimeInSeconds, account);
									
									int energy_retrieve = 0;
									if(account.isReadingDoubled()){
										// Refunds doubled-reading energy for the part not yet
										// read, capped at the cost minus one. For example, with a
										// cost of 10 and 3 of 12 acquired, 10*(1-0.25)=7.5 becomes
										// 7.
										energy_retrieve = (int) Math.min(globals.DOUBLE_EDUCATION_ENERGY_COST.getInt() * (1-((float) acquired / Calculations.getMaxEducation(account))), globals.DOUBLE_EDUCATION_ENERGY_COST.getInt()-1);
									}
									if(energy_retrieve > 0){
										showDialog(energy_retrieve+" energiat jäi kasutamata");
										// A negative take adds energy back.
										account.takeEnergy(-energy_retrieve);
									}
									
									int bonus = 0;
									if(acquired > 0){
										bonus = Calculations.bonusEducation(acquired, Calculations.getEducationBonusPossibility(account));
										int total = acquired+bonus;
										boolean isLevelingUp = Calculations.educationLevel.isLevelUp(account.getEducation(), total);
										String text = "Omandasid " + (total) + " " + (total == 1 ? "hariduse" : "haridust") + (bonus > 0 ? " ("+bonus+" boonus)" : "") + (isLevelingUp ? "\nJõudsid järgmisele tasemele" : "");
										showToast(text);
									}
									// Runs even when nothing was acquired, so stopping always ends
									// the session; the bonus is 0 in that case.
									account.stopReading(ServerInfo.currentTimeInSeconds, bonus);
								}else{
									if(cbDouble.isChecked()){
										// Energy is checked and taken before reading starts. When
										// there is too little, the box is unchecked and the method
										// returns without update, leaving the not-reading state on
										// screen.
										if(account.getEnergy() < globals.DOUBLE_EDUCATION_ENERGY_COST.getInt()){
											showDialog(getString(R.string.not_enough_energy));
											cbDouble.setChecked(false);
											return;
										}
										account.takeEnergy(globals.DOUBLE_EDUCATION_ENERGY_COST.getInt());
									}
									account.startReading(ServerInfo.currentTimeInSeconds, cbDouble.isChecked());
									cbDouble.setChecked(false);
									Sounds.play(1);
								}
								update();
							}
						};
						// The string names the account fields the sync covers.
						sync.start("readingDouble,education,energy");
					}
				}.requestInfo();
			}
		});
		
		update();
	}
	
	/**
	 * Redraws everything from the account; called once at creation and after each start or stop.
	 */
	private void update(){
		final boolean reading = account.isReading();
		ActivityUtils.setVisibilityAll(reading, pbReading, tvInfo, tvReading);
		cbDouble.setVisibility(reading ? View.INVISIBLE : View.VISIBLE);
		cbDouble.setText(("Omanda 2 korda rohkem haridust\nVaja läheb "+globals.DOUBLE_EDUCATION_ENERGY_COST+" energiat"));
		cbDouble.setEnabled(globals.DOUBLE_EDUCATION_ENERGY_COST.getInt() <= account.getEnergy());
		bRead.setText(reading ? getString(R.string.stop_reading) : getString(R.string.start_reading));
		
		int level = Calculations.educationLevel.getLevel(account.getEducation());

		// Education still needed for the next level; the bar shows the part of the level already
		// done. For example, a delta of 100 with 30 still needed shows 70 of 100.
		final int progress = Calculations.educationLevel.getNeededForLevel(account.getEducation());
		final int pbMax = Calculations.educationLevel.getDelta(level);
		
		ActivityUtils.updateProgressBar(pbLevel, pbMax-progress, pbMax);
		
		tvLevel.setText(String.format("TASE %s", level));
		tvLevelInfo.setText(String.format("Järgmiseks tasemeks vaja %s haridust", NumberUtils.format(progress)));
		updateInfo((int) ((System.currentTimeMillis() / 1000) - account.getReadingTime()), Calculations.educationAcquired(TimeUtils.currentTimeSeconds(), account), Calculations.getMaxEducation(account));
		
		int eduNeeded = -1;
		// Takes the first job, in list order, that requires more education than the player has.
		// Because the comparison is strict, any hit gives a positive gap.
		for(int i = 0; i < globals.jobs.size(); i++){
			final Job job = globals.jobs.get(i);
			if(account.getEducation() < job.getEducation()){
				eduNeeded = (job.getEducation()-account.getEducation());
				break;
			}
		}
		if(eduNeeded > 0)
			tvLevelInfo.append("\nJärgmiseks ametiks vaja "+NumberUtils.format(eduNeeded)+" haridust");
	}
	
	/**
	 * Takes seconds since reading began, the amount acquired so far and the cap.
	 */
	private void updateInfo(final int secs, final int acquired, final int max){
		final double bonusPossibility = Calculations.getEducationBonusPossibility(account);
		final int prediction = Calculations.educationPrediction(acquired, bonusPossibility);
		
		final String processText;
		
		if(acquired != max){
			final int readingTime = Calculations.getReadingTime(account);
			// Full session length is the cap times the time per unit, halved when doubled. For
			// example, 12 units at 600 s doubled gives 3600 s; after 1000 s, 2600 s remain.
			tvReading.setText(String.format("%s", TimeUtils.format(max*readingTime/(account.isReadingDoubled() ? 2 : 1)-secs)));
			// Time to the next unit: 600-(1000%600) = 200 s.
			processText = "Haridust saad "+(readingTime-(secs%readingTime))+"s pärast\n\n";
			
			ActivityUtils.updateProgressBar(pbReading, secs, max*readingTime/(account.isReadingDoubled() ? 2 : 1));
		}else{
			tvInfo.setText(String.format("Oled omandanud %s haridust", acquired));
			processText = "Lugemine on lõppenud\n\n";
			// Once the cap is reached, the countdown and bar are hidden.
			ActivityUtils.setVisibilityAll(false, pbReading, tvReading);
		}
		
		tvInfo.setText(String.format("%sOled omandanud %s / %s haridust\n\nBoonuse saamise võimalus ühe hariduse kohta on %s protsenti\n\nEnnustus %s", processText, acquired, max, bonusPossibility, prediction));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		showOrUpdateMoneyPopup();
		return true;
	}
}
