/*
 * Runs a two-item store where the player builds a basket and then buys it in one step. Tapping an
 * item opens a dialog that writes the chosen amount onto that StoreItem. The Buy button starts a
 * Sync whose process() walks the same list. It credits food or protein by list position, adds up
 * what was spent, takes the cash once and shows a receipt. The account comes from UserActivity's
 * static field, so UserActivity must have loaded it before this screen opens.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.StoreAdapter;
import com.selsavo.hardlife.game.objects.StoreItem;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.mathematics.Maths;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.other.InputUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseActivity {
	/**
	 * Copied from UserActivity.account in onCreate; this screen never checks it for null.
	 */
	private Account account;
	private List<StoreItem> items;
	private Button bBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		account = UserActivity.account;
		ListView lvItems = findViewById(R.id.lvItems);
		bBuy = findViewById(R.id.bBuy);
		
		// The StoreItem objects hold the basket amounts, and the adapter, the dialogs and the
		// purchase loop all share these same instances.
		items = new ArrayList<>();
		
		// Item order matters: index 0 is food, index 1 is protein
		items.add(new StoreItem("Toit", "Aitab tervisel taastuda.", globals.STORE_PRICES[0]));
		items.add(new StoreItem("Proteiinijook", "Abiks treeningutel.", globals.STORE_PRICES[1]));
		
		final StoreAdapter adapter = new StoreAdapter(this, items);
		
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final StoreItem item = items.get(position);
				View convertView = LayoutInflater.from(StoreActivity.this).inflate(R.layout.dialog_store, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreActivity.this);
				
				builder.setTitle(item.getName());
				builder.setView(convertView);
				builder.setCancelable(true);
				
				TextView tvDescription = convertView.findViewById(R.id.tvDescription);
				TextView tvInfo = convertView.findViewById(R.id.tvInfo);	
				final EditText etAmount = convertView.findViewById(R.id.etAmount);
				
				// Indexed by list position, so every entry in items needs a matching slot here; a
				// third item would make have[position] throw.
				final int[] have = { account.getFood(), account.getProtein() };
				
				tvDescription.setText(item.getDescription());
				tvInfo.setText("T\u00fckihind: " + item.getPrice() + "\nOlemas: " + NumberUtils.format(have[position]));
				
				builder.setPositiveButton("Lisa", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kept within 0..100000. An amount of zero or below counts as removing the
						// item from the basket.
						int amount = Maths.clamp(NumberUtils.getNumericValue(etAmount), 0, 100000);
						
						// The value replaces the item's basket amount. Reopening the dialog
						// pre-fills the old amount, so the player edits it rather than adding to
						// it.
						item.setAmount(amount);
						
						if (amount > 0)
							showToast(item.getAmount() + "x " + item.getName() + " on lisatud ostukorvi");
						else
							showToast(item.getName() + " on ostukorvist eemaldatud");
						
						adapter.notifyDataSetChanged();
					}
				});
				
				// The field is pre-filled and the remove button appears only for items already in
				// the basket.
				if (item.getAmount() > 0) {
					etAmount.setText(String.valueOf(item.getAmount()));
					builder.setNegativeButton("Eemalda", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							item.setAmount(0);
							
							showToast(item.getName() + " on ostukorvist eemaldatud");
							adapter.notifyDataSetChanged();
						}
					});
				}
				
				builder.setNeutralButton(getString(R.string.cancel), null);
				builder.show();
			}
		});
		
		bBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled until process() finishes; both exit paths below turn it back on.
				bBuy.setEnabled(false);
				InputUtils.hideKeyboard(bBuy.getWindowToken(), StoreActivity.this);
				
				new Sync() {

					@Override
					protected void process() {
						int total_price = 0;
						int total_amount = 0;
						String message = "Ostutšekk";
						
						for (StoreItem item : items) {
							int price = item.getCost();
							// The same 100000 limit the dialog applies, enforced again when
							// buying.
							int amount = Math.min(item.getAmount(), 100000);
							
							total_amount += amount;
							
							// Cash is only deducted after the loop, so count what is already in the basket
							if (account.getCash() - total_price < price) {
								message += "\n\t" + item.getName() + " (" + amount + "x) jaoks polnud raha";
								continue;
							}
							
							if (amount > 0) {
								// The list position picks the account field: 0 adds food, 1 adds
								// protein.
								int i = items.indexOf(item);

								if (i == 0)
									account.addFood(amount);
								else if (i == 1)
									account.addProtein(amount);

								total_price += price;
								message += "\n\t" + item.getName() + " (" + NumberUtils.format(amount) + "x) = " + NumberUtils.format(price) + ".-";
							}
						}
						
						// An empty basket ends here with no receipt and no sound.
						if (total_amount == 0) {
							bBuy.setEnabled(true);
							return;
						}
							
						// Cash is taken in one step for everything bought, and the purchase sound
						// plays only if something was paid.
						if (total_price > 0) {
							account.addCash(-total_price);
							Sounds.play(0);
						}
						
						message += "\n\nTasutud summa: " + NumberUtils.format(total_price);
						showOrUpdateMoneyPopup();
						showDialog(message);
						bBuy.setEnabled(true);
					}
				}.start("food,protein");				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; the menu hook only shows or refreshes the money popup.
		showOrUpdateMoneyPopup();
		return true;
	}

}
