/*
 * Lists the player's bank deposits, lets them open new ones and close expired ones, and keeps
 * running totals on screen. Each server call is a Volley POST built by one of the inner request
 * classes. Its listener parses the JSON reply, and a successful add or remove triggers a Sync load
 * whose callback refetches the list through initDeposits. initDeposits rebuilds the deposits array
 * and adapter and then calls reload. reload also runs once a second from the ticker started in
 * onResume; it recomputes the totals and the remaining limit that the add dialog checks against.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.DepositAdapter;
import com.selsavo.hardlife.game.objects.Deposit;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.other.CustomAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositsActivity extends BaseActivity{
	
	/**
	 * Recreated on every successful list fetch; null until the first one, so reload guards against
	 * it.
	 */
	private DepositAdapter adapter;
	private Account account;
	private Button bAdd;
	private ListView lvDeposits;
	private TextView tvInfo;
	/**
	 * Sums over the current deposits: index 0 is investment, 1 is final profit, 2 is profit so
	 * far.
	 */
	private int[] totals;
	/**
	 * Amount the player may still deposit: the account's deposit limit minus the amount already
	 * invested, floored at zero, and refreshed in reload. For example, a limit of 10000 with 12000
	 * invested gives 0.
	 */
	private int limit;
	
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
		// A new ticker is made on each resume, in place of any left from a pause, and cancelled in
		// onStop. Every second it redraws the list and totals so that running profits advance.
		if(task != null)
			task.cancel(true);
		task = new CustomAsyncTask(1000)
		{
			@Override
			protected void onUpdate(){
				reload();
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Stays null until the first successful list response; item clicks and the add checks index
	 * into it.
	 */
	private Deposit[] deposits;
	
	private RequestQueue queue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposits);
		
		queue = Volley.newRequestQueue(this);
		
		lvDeposits = findViewById(R.id.lvDeposits);
		tvInfo = findViewById(R.id.tvInfo);
		// The account is shared with UserActivity rather than loaded here, so changes made by Sync
		// are seen by both screens.
		account = UserActivity.account;
		
		bAdd = findViewById(R.id.bAdd);
		// Disabled until initDeposits learns how many deposits exist, so the add dialog never runs
		// with deposits still null.
		bAdd.setEnabled(false);
		bAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				final View view = LayoutInflater.from(DepositsActivity.this).inflate(R.layout.dialog_deposit_add, null);
				final AlertDialog.Builder builder = new AlertDialog.Builder(DepositsActivity.this);
				builder.setTitle("Hoiuse lisamine");
				builder.setView(view);
				builder.setCancelable(true);
				
				final TextView tvLimit = view.findViewById(R.id.tvLimit);
				final EditText etAmount = view.findViewById(R.id.etAmount);
				final EditText etHours = view.findViewById(R.id.etHours);
				final TextView tvInfo = view.findViewById(R.id.tvInfo);
				
				// The limit shown is the value left by the last reload, not one fetched when the
				// dialog opens.
				if(limit > 0)
					tvLimit.setText("Hoiustada saad kuni "+NumberUtils.format(limit)+" raha");
				else{
					tvLimit.setText("Hetkel rohkem hoiustada ei saa");
					tvLimit.setTextColor(Color.rgb(80, 0, 0));
				}
				
				// A single watcher serves both fields. It rereads both texts on each change, so
				// the hint stays consistent whichever field was edited.
				TextWatcher textWatcher = new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){
						
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
						final String amount = etAmount.getText().toString();
						final String hours = etHours.getText().toString();
						
						// Hidden first so that a hint from earlier input disappears when the hours
						// become invalid.
						tvInfo.setVisibility(View.INVISIBLE);
						int h = -1;
						float rate = -1;
						// Parsing as long first keeps Integer.valueOf from overflowing on digit
						// strings that are longer than an int; longer than 18 digits, they may not
						// fit a long either.
						if((!hours.isEmpty()) && (hours.length() < 19) && (Long.valueOf(hours) <= Integer.MAX_VALUE) && (Integer.valueOf(hours) >= globals.DEPOSIT_MIN_PERIOD.getInt()) && (Integer.valueOf(hours) <= globals.DEPOSIT_MAX_PERIOD.getInt())){
							h = Integer.valueOf(hours);
							rate = Calculations.depositInterestRate(h);
							tvInfo.setText("Intressimäär "+rate+" % / h");
							tvInfo.setTextColor(Color.rgb(0, 120, 50));
							tvInfo.setVisibility(View.VISIBLE);
						}
						
						if((!amount.isEmpty()) && (amount.length() < 19) && (Long.valueOf(amount) <= Integer.MAX_VALUE) && (Integer.valueOf(amount) >= globals.DEPOSIT_MIN.getInt())){
							// The profit line is added only when the hours were also valid,
							// because the profit needs the rate and period found above. With valid
							// hours but no valid amount, only the rate is shown.
							if(h != -1){
								int investment = Integer.valueOf(amount);
								int profit = Calculations.depositProfit(investment, rate, h);
								tvInfo.append("\nKasum "+NumberUtils.format(profit));
								
								// Only recolours the hint; the bank check that actually blocks the
								// deposit is in the positive button.
								if(investment > account.getBank()){
									tvInfo.setTextColor(Color.RED);
								}
							}
						}
					}
					@Override
					public void afterTextChanged(Editable s){
						
					}
				};
				
				etAmount.addTextChangedListener(textWatcher);
				etHours.addTextChangedListener(textWatcher);
				
				builder.setPositiveButton("Lisa", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						
						final int amount = NumberUtils.getNumericValue(etAmount);
						final int hours = NumberUtils.getNumericValue(etHours);
						// The server takes the period in seconds: 24 hours becomes 24*60*60 =
						// 86400.
						final int seconds = hours*60*60;
						
						if(account.getBank() < amount){ //no money
							showDialog(getString(R.string.not_enough_bank));
							return;
						}
						// The checks run in order: bank balance, minimum amount, period range,
						// then remaining limit and deposit count. Only the first failing rule is
						// reported, and nothing is sent.
						if(amount < globals.DEPOSIT_MIN.getInt()){
							showDialog("Miinimum summa, mida saab hoiustada, on "+NumberUtils.format(globals.DEPOSIT_MIN.getInt()));
							return;
						}
						// Both sides are compared in seconds, so the hour bounds from globals are
						// scaled the same way as the input.
						if((seconds < globals.DEPOSIT_MIN_PERIOD.getInt()*60*60) || (seconds > globals.DEPOSIT_MAX_PERIOD.getInt()*60*60)){
							showDialog("Periood peab jääma ajavahemikku "+globals.DEPOSIT_MIN_PERIOD.getInt()+" tunnist kuni "+globals.DEPOSIT_MAX_PERIOD.getInt()+" tunnini");
							return;
						}
						// A count equal to the maximum already blocks a new one, which matches how
						// bAdd is enabled in initDeposits.
						if(((limit-amount) < 0) || (deposits.length >= globals.DEPOSIT_LIMIT.getInt())){
							showDialog("Limiit on ületatud");
							return;
						}
						
						Response.Listener<String> addListener = new Response.Listener<String>(){
							@Override
							public void onResponse(String response){
								try{
									JSONObject jsonResponse = new JSONObject(response);
									if(jsonResponse.getBoolean("success")){
										// The account is reloaded first so the bank balance
										// reflects the move; afterLoad then refetches the list and
										// plays the confirmation sound.
										Sync sync = new Sync(){
											@Override
											protected void afterLoad(){
												initDeposits();
												Sounds.play(0);
											}
										};
										sync.onlyLoad("");
									}else{
										// On refusal the server's own message is shown, and the
										// list is left unchanged.
										showDialog(jsonResponse.getString("message"));
									}
								}catch(JSONException e){
									e.printStackTrace();
								}
							}
						};
						queue.add(new AddDepositRequest(addListener, UserActivity.account, amount, seconds));
					}
				});
				
				builder.setNeutralButton("Tühista", null);
				
				builder.show();
			}
		});
		
		lvDeposits.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Positions match the array because the adapter is built from this same array in
				// initDeposits.
				final Deposit deposit = deposits[position];
				// Only expired deposits can be closed; for running ones no request is sent.
				if(!deposit.isExpired()){
					showDialog("Hoiust ei saa praegu lõpetada");
				}else{
					Response.Listener<String> removeListener = new Response.Listener<String>(){
						@Override
						public void onResponse(String response){
							try{
								JSONObject jsonResponse = new JSONObject(response);
								if(jsonResponse.getBoolean("success")){
									Sync sync = new Sync(){
										@Override
										protected void afterLoad(){
											initDeposits();
											Sounds.play(0);
										}
									};
									sync.onlyLoad("");
								}else{
									showDialog(jsonResponse.getString("message"));
								}
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					};
					queue.add(new RemoveDepositRequest(removeListener, UserActivity.account, deposit));
				}
			}
		});
		
		initDeposits();
	}
	
	/**
	 * Sends the list request and shows or updates the money popup straight away; the list itself
	 * is rebuilt only when the reply arrives.
	 */
	private void initDeposits(){
		Response.Listener<String> depositsRequestListener = new Response.Listener<String>(){
			@Override
			public void onResponse(String response){
				try{
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.getBoolean("success")){
						// The reply is flat: a count plus keys suffixed by index, such as
						// depositId_0 and depositInvestment_0. Any missing key throws
						// JSONException, and the old list is kept.
						int count = jsonResponse.getInt("count");
						deposits = new Deposit[count];
						for(int i = 0; i < count; i++){
							final int id = jsonResponse.getInt("depositId_"+i);
							final int investment = jsonResponse.getInt("depositInvestment_"+i);
							final long created = jsonResponse.getLong("depositCreated_"+i);
							final long period = jsonResponse.getLong("depositPeriod_"+i);
							deposits[i] = new Deposit(id, investment, created, period);
						}
						// A new adapter is created instead of the old one being updated, because
						// the array itself is replaced.
						adapter = new DepositAdapter(DepositsActivity.this, deposits);
						lvDeposits.setAdapter(adapter);
						
						bAdd.setEnabled(deposits.length < globals.DEPOSIT_LIMIT.getInt());
						
						// Recomputes totals and limit at once rather than waiting up to a second
						// for the ticker.
						reload();
					}else{
						showDialog(jsonResponse.getString("message"));
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		};
		queue.add(new DepositsRequest(depositsRequestListener, UserActivity.account));
		showOrUpdateMoneyPopup();
	}
	
	private void reload(){
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
		// Recomputes whenever deposits exist. Before the first reply it runs once with zero
		// totals, so limit starts at the full account limit. After that it is skipped until
		// deposits arrive.
		if((deposits != null) || (totals == null)){
			totals = new int[3]; //investment, final profit, profit
			if(deposits != null)
				for(Deposit deposit : deposits){
					totals[0] += deposit.getInvestment();
					totals[1] += deposit.getFinalProfit();
					totals[2] += deposit.getProfit();
				}
			tvInfo.setText(String.format("%s hoiustatud\n%s / %s teenitud", NumberUtils.format(totals[0]), NumberUtils.format(totals[2]), NumberUtils.format(totals[1])));
			
			limit = Math.max(Calculations.depositLimit(account)-totals[0], 0);
		}
	}
	
	/**
	 * The three request classes share the same pattern. The params field initializer runs after
	 * super() and before the rest of the constructor, so the map exists when the constructor fills
	 * it. Volley reads it through getParams to build the form-encoded POST body.
	 */
	private class DepositsRequest extends StringRequest{
		DepositsRequest(Response.Listener<String> listener, Account account){
			super(Method.POST, "https://game.example/hl/app/deposits.php", listener, null);
			
			params.put("id", String.valueOf(account.getID()));
			params.put("token", String.valueOf(account.getKey()));
			params.put("app_version", getString(R.string.app_version));
		}

		private Map<String, String> params = new HashMap<String, String>();

		protected Map<String, String> getParams(){
			return params;
		}
	}
	private class AddDepositRequest extends StringRequest{
		AddDepositRequest(Response.Listener<String> listener, Account account, int investment, int period){
			super(Method.POST, "https://game.example/hl/app/deposits.php?add", listener, null);
			
			params.put("id", String.valueOf(account.getID()));
			params.put("token", String.valueOf(account.getKey()));
			params.put("app_version", getString(R.string.app_version));
			params.put("investment", String.valueOf(investment));
			// The period is passed in seconds, as computed in the add dialog.
			params.put("period", String.valueOf(period));
		}

		private Map<String, String> params = new HashMap<String, String>();

		protected Map<String, String> getParams(){
			return params;
		}
	}
	private class RemoveDepositRequest extends StringRequest{
		RemoveDepositRequest(Response.Listener<String> listener, Account account, Deposit deposit){
			super(Method.POST, "https://game.example/hl/app/deposits.php?remove", listener, null);
			
			params.put("id", String.valueOf(account.getID()));
			params.put("token", String.valueOf(account.getKey()));
			params.put("app_version", getString(R.string.app_version));
			params.put("depositId", String.valueOf(deposit.getID()));
		}

		private Map<String, String> params = new HashMap<String, String>();

		protected Map<String, String> getParams(){
			return params;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the request queue, so no replies are delivered to this activity after it is
		// destroyed.
		queue.stop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		showOrUpdateMoneyPopup();
		return true;
	}
}
