/*
 * Runs the faction screen. Players without a faction can create or apply to one, and members can
 * view, fund, upgrade and manage their own faction, with a web view of the faction hiscores beside
 * it. Which tabs and listeners are set up depends on whether the account's faction id is positive
 * when the screen opens. Every server call is a CustomRequest POST whose JSON reply carries a
 * "success" flag and, on failure, a "message" that is shown in a dialog. updateFactionInfo is the
 * central refresh: it stores the caller's rank and the faction's money in fields, re-runs initUi
 * with that rank, and rebuilds the member list that the item-click handlers later index into.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.FactionUpgradesAdapter;
import com.selsavo.hardlife.game.adapters.MembersAdapter;
import com.selsavo.hardlife.game.objects.Member;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.InputUtils;
import com.selsavo.hardlife.web.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Successful actions trigger a full reload of faction data, not local edits, so the screen always
 * mirrors the server's latest reply.
 */
public class FactionActivity extends BaseActivity {
    /**
     * Taken from UserActivity's static account when the screen opens; its id and key sign every
     * request, and its cash is checked before paid actions.
     */
    private Account account;
    private TextView tvFactionName, tvSecurityPoints, tvOffensivePoints, tvInfo, tvMoney, tvTax;
    private EditText etAmount, etDescription, etTax;
    private Button bLeave, bDeposit, bSave;
    private ListView lvUpgrades;
    private ProgressBar pbRatio;
    private RequestQueue queue;
    private List<Member> members;
    /**
     * Both are set only by updateFactionInfo. Rank 0 is a plain member, 1 a helper and 2 the
     * leader; money is the faction's treasury, which caps how many upgrades the buy dialog offers.
     */
    private int rankInFaction = 0, money = 0;
    /**
     * Guards against adding the leader's settings tab again on every refresh, since
     * updateFactionInfo runs after each successful action.
     */
    private boolean leaderTabAdded;
    private TabHost tabHost;

    // POST request that always carries the account's user id and token
    private class CustomRequest extends StringRequest {
        /**
         * Holds the user id and token first, with caller parameters merged on top, so a caller key
         * of "userid" or "token" would replace the account's value.
         */
        Map<String, String> params = new HashMap<>();

        /**
         * The error listener is null, so only successful HTTP responses reach the caller's
         * listener; each caller parses the body itself.
         */
        CustomRequest(String URL, Response.Listener<String> listener, Account account, Map<String, String> params) {
            super(Method.POST, URL, listener, null);
            this.params.put("userid", String.valueOf(account.getID()));
            this.params.put("token", account.getKey());

            // A null map means the request carries only the credentials, as in the load and leave
            // calls.
            if (params != null)
                this.params.putAll(params);
        }

        /**
         * Volley reads this map as the form-encoded POST body.
         */
        @Override
        protected Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * Each action shares one endpoint and is chosen by a query suffix, e.g. FACTION_URL plus
     * "?kick"; the hiscores page is a separate address loaded only in the web view.
     */
    private final String HISCORES_URL = "https://www.game-server.example/hl/factions.php",
            FACTION_URL = "https://www.game-server.example/hl/app/factions.php",
            FACTION_LOAD_URL = FACTION_URL + "?load",
            CREATE_FACTION_URL = FACTION_URL + "?create",
            JOIN_FACTION_URL = FACTION_URL + "?join",
            DEPOSIT_URL = FACTION_URL + "?deposit",
            LEAVE_FACTION_URL = FACTION_URL + "?leave",
            ACCEPT_APPLICATION_URL = FACTION_URL + "?accept",
            DECLINE_APPLICATION_URL = FACTION_URL + "?decline",
            KICK_MEMBER_URL = FACTION_URL + "?kick",
            PROMOTE_MEMBER_URL = FACTION_URL + "?promote",
            DEMOTE_MEMBER_URL = FACTION_URL + "?demote",
            SAVE_URL = FACTION_URL + "?save",
            UPGRADE_URL = FACTION_URL + "?upgrade";

    /**
     * The branch on haveFaction is fixed for this activity instance, so leaving, creating or
     * joining calls recreate() to rebuild the screen for the new state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faction);

        leaderTabAdded = false;
        account = UserActivity.account;

        // Read once, before any network call, so it reflects the account as cached when the screen
        // opened.
        final boolean haveFaction = account.getFaction() > 0;
        queue = Volley.newRequestQueue(this);
        final WebView wvFactions = findViewById(R.id.wvFactions);
        final SwipeRefreshLayout refresh = findViewById(R.id.refresh);
        // The hiscores page is loaded right away so it is ready whatever tab the player opens
        // first.
        wvFactions.setWebViewClient(new WebClient());
        wvFactions.loadUrl(HISCORES_URL);

        this.tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // The create/join tab and its cost label are shown only without a faction; the member tabs
        // and the leader settings tab are shown only with one.
        ActivityUtils.setVisibilityAll(!haveFaction, findViewById(R.id.tab1), findViewById(R.id.tvFactionCost));
        ActivityUtils.setVisibilityAll(haveFaction, findViewById(R.id.tab2), findViewById(R.id.tab3), findViewById(R.id.tab5));

        // Members get a home tab and a members tab; others get the create/join tab in the same
        // first position. The leader tab is added later by updateFactionInfo.
        if (haveFaction) {
            ActivityUtils.addTab(tabHost, "tag2", R.id.tab2, "", R.drawable.icon_house);
            ActivityUtils.addTab(tabHost, "tag3", R.id.tab3, "", R.drawable.icon_faction_members);
        } else
            ActivityUtils.addTab(tabHost, "tag1", R.id.tab1, "", R.drawable.icon_house);

        // The hiscores tab is added last in both cases, so its index depends on how many tabs came
        // before it.
        ActivityUtils.addTab(tabHost, "tag4", R.id.tab4, "", R.drawable.faction_hiscores_icon);

        // Reloads the hiscores each time that tab is selected, so rankings change after a deposit
        // or upgrade show up.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("tag4")) {
                    wvFactions.loadUrl(HISCORES_URL);
                }
            }
        });

        // Reloads the web view and clears the spinner right away, without waiting for the page to
        // finish loading.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wvFactions.reload();
                showToast("Fraktsioonid värskendatud");
                refresh.setRefreshing(false);
            }
        });

        // These views are looked up only for members; in the other branch they stay null, so
        // updateFactionInfo and initUi must only run when haveFaction is true.
        if (haveFaction) {
            tvFactionName = findViewById(R.id.tvFactionName);
            tvSecurityPoints = findViewById(R.id.tvSecurityPoints);
            tvOffensivePoints = findViewById(R.id.tvOffensivePoints);
            tvInfo = findViewById(R.id.tvInfo);
            tvMoney = findViewById(R.id.tvMoney);
            bLeave = findViewById(R.id.bLeave);
            etAmount = findViewById(R.id.etAmount);
            bDeposit = findViewById(R.id.bDeposit);
            lvUpgrades = findViewById(R.id.lvUpgrades);
            pbRatio = findViewById(R.id.pbRatio);
            // Created empty here and refilled in place by updateFactionInfo, so click handlers
            // always see the latest list.
            members = new ArrayList<>();

            bDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero or negative amounts end the click with no request and no message.
                    final int amount = NumberUtils.getNumericValue(etAmount);

                    if (amount <= 0)
                        return;

                    Map<String, String> params = new HashMap<>();
                    params.put("amount", String.valueOf(amount));
                    // The request is built before the cash check but only queued if the check
                    // passes.
                    final CustomRequest request = new CustomRequest(DEPOSIT_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.getBoolean("success");

                                if (!success)
                                    showDialog(object.getString("message"));
                                else {
                                    ActivityUtils.clear(etAmount);
                                    InputUtils.hideKeyboard(bDeposit.getWindowToken(), FactionActivity.this);
                                    showToast("Sisestasite " + NumberUtils.format(amount) + " raha fraktsiooni");

                                    // After a successful deposit the account is loaded again so
                                    // the money popup shows the reduced personal cash, and the
                                    // faction data is refreshed separately for the new treasury
                                    // total.
                                    new Sync() {
                                        @Override
                                        protected void afterLoad() {
                                            showOrUpdateMoneyPopup();
                                        }
                                    }.onlyLoad("");

                                    updateFactionInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, account, params);

                    // The cash check runs in the Sync's process step, so it compares against the
                    // account as Sync provides it rather than the value the screen opened with.
                    new Sync() {
                        @Override
                        protected void process() {
                            if (account.getCash() < amount)
                                showDialog(getString(R.string.not_enough_cash));
                            else
                                queue.add(request);
                        }
                    }.start("");
                }
            });

            bLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the account is reloaded and the activity is recreated, which
                    // shows the no-faction layout once the account's faction id is cleared.
                    final CustomRequest request = new CustomRequest(LEAVE_FACTION_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.getBoolean("success");

                                if (!success)
                                    showDialog(object.getString("message"));
                                else {
                                    new Sync() {
                                        @Override
                                        protected void afterLoad() {
                                            recreate();
                                            showToast("Lahkusid fraktsioonist");
                                        }
                                    }.onlyLoad("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, account, null);

                    // The request is queued only from the confirmation's positive button;
                    // cancelling sends nothing.
                    ActivityUtils.showConfirmationDialog("Oled kindel, et soovid fraktsioonist lahkuda?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queue.add(request);
                        }
                    }, FactionActivity.this);
                }
            });

            // First load of faction data; it also calls initUi, so rank-dependent listeners exist
            // only after this reply arrives.
            updateFactionInfo();
        } else {
            // The same name field feeds both create and join, so the text typed is used as either
            // the new faction's name or the target faction's name.
            final EditText etName = findViewById(R.id.etName);
            etName.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvFactionCost)).setText("Fraktsiooni loomine maksab " + NumberUtils.format(globals.FACTION_COST.getInt()) + " raha");

            findViewById(R.id.bCreate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveFaction)
                        showDialog("Sa juba kuulud fraktsiooni");
                    else {
                        new Sync() {
                            @Override
                            protected void process() {
                                // Compares the account's cash with the configured faction cost
                                // before asking the server, e.g. 4000 cash against a cost of 5000
                                // shows the not-enough-cash dialog and sends nothing.
                                if (account.getCash() < globals.FACTION_COST.getInt())
                                    showDialog(getString(R.string.not_enough_cash));
                                else {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("name", etName.getText().toString());

                                    queue.add(new CustomRequest(CREATE_FACTION_URL, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                boolean success = object.getBoolean("success");

                                                if (!success)
                                                    showDialog(object.getString("message"));
                                                else {
                                                    // The cost is subtracted locally only after the
                                                    // server confirms creation, then the Sync's later
                                                    // steps run, with the toast shown in afterSave.
                                                    new Sync() {
                                                        @Override
                                                        protected void process() {
                                                            account.addCash(-globals.FACTION_COST.getInt());
                                                            recreate();
                                                        }

                                                        @Override
                                                        protected void afterSave() {
                                                            showToast("Fraktsiooni loomine õnnestus");
                                                        }
                                                    }.start();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, account, params));
                                }
                            }
                        }.start("");
                    }
                }
            });

            // Joining sends an application rather than making the player a member, so the screen
            // is not recreated; the player appears among the leader's applicants instead.
            findViewById(R.id.bJoin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveFaction)
                        showDialog("Sa juba kuulud fraktsiooni");
                    else {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", etName.getText().toString());

                        // No cash check is made here, unlike creation.
                        queue.add(new CustomRequest(JOIN_FACTION_URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    boolean success = object.getBoolean("success");

                                    if (!success)
                                        showDialog(object.getString("message"));
                                    else {
                                        ActivityUtils.clear(etName);
                                        InputUtils.hideKeyboard(findViewById(R.id.bJoin).getWindowToken(), FactionActivity.this);
                                        showToast("Liitumistaotlus on esitatud fraktsiooni liidrile");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, account, params));
                    }
                }
            });
        }
    }

    /**
     * Wires the rank-dependent controls and is re-run after every faction load. setOnClickListener
     * and setOnItemClickListener replace earlier listeners, so repeated calls do not stack
     * handlers.
     */
    private void initUi() {
        // Helpers (rank 1) and the leader (rank 2) both get member management and the upgrade
        // list; only the leader also gets the description and tax editor.
        final boolean hasHelperPermissions = rankInFaction > 0, hasLeaderPermissions = rankInFaction == 2;

        // At rank 0 no item listeners are attached, so tapping members or upgrades does nothing.
        if (hasHelperPermissions) {
            if (hasLeaderPermissions) {
                tvTax = findViewById(R.id.tvTax);
                etTax = findViewById(R.id.etTax);
                etDescription = findViewById(R.id.etDescription);
                bSave = findViewById(R.id.bSave);

                // Sends the description and tax exactly as typed; any range check on the tax is
                // left to the server, whose failure message is shown in a dialog.
                bSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputUtils.hideKeyboard(findViewById(R.id.bSave).getWindowToken(), FactionActivity.this);
                        Map<String, String> params = new HashMap<>();
                        params.put("description", etDescription.getText().toString());
                        params.put("tax", etTax.getText().toString());
                        queue.add(new CustomRequest(SAVE_URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    boolean success = object.getBoolean("success");

                                    if (!success)
                                        showDialog(object.getString("message"));
                                    else {
                                        showToast(getString(R.string.changes_saved));
                                        updateFactionInfo();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, account, params));
                    }
                });
            }

            ((ListView) (findViewById(R.id.lvMembers))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into members because the adapter is built from
                    // this same list, in which members come first and applicants after them.
                    Member member = members.get(position);

                    // Taps on the leader's row and on the player's own row are ignored, so nobody
                    // can kick, promote or demote the leader or themselves here.
                    if (member.getRankInFaction() != 2 && !member.getUsername().equals(account.getUsername())) {
                        boolean isInFaction = member.isInFaction();
                        final String username = member.getUsername();
                        AlertDialog.Builder builder = new AlertDialog.Builder(FactionActivity.this);
                        builder.setTitle(username);
                        builder.setCancelable(true);
                        final Map<String, String> params = new HashMap<>();
                        params.put("username", username);

                        // Applicants are built with the username-only Member constructor;
                        // accepting or declining sends that username to the server.
                        if (!isInFaction) {
                            builder.setMessage("Kas võtad mängija fraktsiooni?");
                            builder.setPositiveButton("Nõustu", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    queue.add(new CustomRequest(ACCEPT_APPLICATION_URL, new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                boolean success = object.getBoolean("success");

                                                if (!success)
                                                    showDialog(object.getString("message"));
                                                else {
                                                    updateFactionInfo();
                                                    showToast("Mängija " + username + " on fraktsiooni vastu võetud");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, account, params));
                                }
                            });

                            builder.setNegativeButton("Keeldu", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The decline reply is not parsed; the list is reloaded and a
                                    // toast shown for any reply that reaches the listener.
                                    queue.add(new CustomRequest(DECLINE_APPLICATION_URL, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            updateFactionInfo();
                                            showToast("Mängija " + username + " liitumistaotlus on tagasi lükatud");
                                        }
                                    }, account, params));
                                }
                            });
                        } else {
                            builder.setMessage("Mida soovid teha?");

                            // Rank 1 is a helper. The leader's button demotes helpers and promotes
                            // plain members, and names the rank it gives.
                            final boolean wasPromoted = member.getRankInFaction() == 1;

                            // Only the leader gets the rank-change button. For a helper (rank 1)
                            // it demotes to member, otherwise it promotes to helper.
                            if (hasLeaderPermissions) {
                                builder.setNegativeButton(wasPromoted ? "Liige" : "Abiliider", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The URL is chosen by the member's rank when the dialog
                                        // opened, so a stale list could send the opposite change;
                                        // the server's message covers a refused request.
                                        queue.add(new CustomRequest(!wasPromoted ? PROMOTE_MEMBER_URL : DEMOTE_MEMBER_URL, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    boolean success = object.getBoolean("success");

                                                    if (!success)
                                                        showDialog(object.getString("message"));
                                                    else {
                                                        showToast(username + " on muudetud " + (wasPromoted ? "liikmeks" : "abiliidriks"));
                                                        updateFactionInfo();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, account, params));
                                    }
                                });
                            }

                            // A helper tapping another helper sees an explanation instead of a
                            // kick button; the leader can kick anyone shown, and helpers can kick
                            // plain members.
                            if (wasPromoted && !hasLeaderPermissions)
                                builder.setMessage("Ainult liider saab abiliidrit fraktsioonist välja visata.");
                            else {
                                builder.setPositiveButton("Viska välja", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        queue.add(new CustomRequest(KICK_MEMBER_URL, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    boolean success = object.getBoolean("success");

                                                    if (!success)
                                                        showDialog(object.getString("message"));
                                                    else {
                                                        showToast(username + " on fraktsioonist välja visatud");
                                                        updateFactionInfo();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, account, params));
                                    }
                                });
                            }
                        }

                        builder.show();
                    }
                }
            });

            // Rows map to upgrade ids by position plus one, e.g. the third row is upgrade 3.
            lvUpgrades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The first upgrade is bought at once with an amount of 1 and no dialog; every
                    // other row opens a quantity picker.
                    if (position == 0)
                        upgradeFaction(position + 1, 1);
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FactionActivity.this);
                        String info = ((TextView) view.findViewById(R.id.tvUpgrade)).getText().toString();
                        // The unit price is parsed from the row's price label, so that label must
                        // hold a plain integer.
                        final int price = Integer.parseInt((((TextView) view.findViewById(R.id.tvPrice))).getText().toString());
                        // Integer division gives how many units the treasury can cover, e.g. money
                        // 2500 at price 300 gives 8.
                        final int maxAmount = money / price;
                        builder.setTitle(info.split("\n")[0]);
                        builder.setCancelable(true);

                        // With fewer funds than one unit, the dialog shows only a message and the
                        // cancel button.
                        if (maxAmount > 0) {
                            final SeekBar sbAmount = new SeekBar(FactionActivity.this);
                            sbAmount.setMax(maxAmount);
                            builder.setView(sbAmount);
                            builder.setMessage(money + " raha eest saab " + sbAmount.getMax() + " tk");

                            // The cost toast appears only when the user lets go of the slider,
                            // e.g. 5 units at price 300 reports 1500.
                            sbAmount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    int cost = seekBar.getProgress() * price;
                                    showToast(seekBar.getProgress() + " valitud\nMaksumus " + NumberUtils.format(cost));
                                }
                            });

                            builder.setPositiveButton("Osta", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The slider can be left at 0, so a zero amount closes the
                                    // dialog without a request; larger amounts are capped at
                                    // 100000.
                                    int amount = Math.min(sbAmount.getProgress(), 100_000);

                                    if (amount > 0)
                                        upgradeFaction(position + 1, amount);
                                }
                            });
                        } else {
                            builder.setMessage("Fraktsioonil pole piisavalt raha");
                        }

                        builder.setNeutralButton(getString(R.string.cancel), null);
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * Loads the faction, stores rank and money, re-runs initUi, then fills every view. Each
     * successful action elsewhere ends by calling this so the screen matches the server.
     */
    private void updateFactionInfo() {
        queue.add(new CustomRequest(FACTION_LOAD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject info = new JSONObject(response);

                    if (!info.getBoolean("success"))
                        showDialog(info.getString("message"));
                    else {
                        ListView lvMembers = findViewById(R.id.lvMembers);
                        // The money value is parsed from a string field, so a non-numeric value
                        // would throw NumberFormatException, which the JSONException handler does
                        // not catch.
                        money = Integer.parseInt(info.getString("money"));
                        tvFactionName.setText(info.getString("name"));
                        tvInfo.setText(info.getString("info"));
                        tvMoney.setText(NumberUtils.format(money));
                        rankInFaction = info.getInt("rank_faction");
                        boolean isLeader = rankInFaction == 2;
                        // initUi must run before the leader-only views are shown below, because it
                        // is what looks up tvTax, etTax, etDescription and bSave.
                        initUi();

                        // For a helper or member these views keep their layout visibility, and the
                        // leader tab is never added.
                        if (isLeader) {
                            ActivityUtils.setVisibilityAll(true, tvTax, bSave, lvUpgrades, etTax, etDescription);

                            // The tab is added once per activity; recreate() builds a new
                            // instance, which resets the flag.
                            if (!leaderTabAdded) {
                                ActivityUtils.addTab(tabHost, "tag5", R.id.tab5, "", R.drawable.faction_settings);
                                leaderTabAdded = true;
                            }

                            etDescription.setText(info.getString("description"));
                            etTax.setText(info.getString("tax"));
                        }

                        // The bar shows the share of security in all points, e.g. 30 security and
                        // 10 offensive gives 30 * 100 / 40 = 75.
                        int securityPoints = info.getInt("security_points"),
                                offensivePoints = info.getInt("offensive_points"),
                                total = securityPoints + offensivePoints;

                        tvSecurityPoints.setText(NumberUtils.format(securityPoints));
                        tvOffensivePoints.setText(NumberUtils.format(offensivePoints));
                        // With no points on either side the bar sits at the midpoint, 50, and the
                        // division is skipped.
                        pbRatio.setProgress(total != 0 ? securityPoints * 100 / total : 50);

                        ActivityUtils.setVisibilityAll(true, findViewById(R.id.layout2), findViewById(R.id.layout3), bLeave);

                        // Cleared and refilled in place so the list object the click handlers
                        // capture stays current.
                        members.clear();
                        JSONArray membersArray = info.getJSONArray("members");

                        for (int i = 0; i < membersArray.length(); i++) {
                            JSONObject memberObject = membersArray.getJSONObject(i);
                            members.add(new Member(memberObject.getString("username"), memberObject.getInt("deposit_today"), memberObject.getInt("deposit_total"), memberObject.getInt("rank")));
                        }

                        // Applicants are appended after members, so they always appear at the end
                        // of the list and are counted in members.size().
                        JSONArray applicantsArray = info.getJSONArray("applicants");

                        for (int i = 0; i < applicantsArray.length(); i++) {
                            JSONObject applicantObject = applicantsArray.getJSONObject(i);
                            members.add(new Member(applicantObject.getString("username")));
                        }

                        // The upgrades, progress and prices strings are comma-separated lists read
                        // in parallel, so the adapter expects them in the same order and of
                        // matching length.
                        lvUpgrades.setAdapter(new FactionUpgradesAdapter(FactionActivity.this, info.getString("upgrades").split(","), info.getString("progress").split(","), info.getString("prices").split(",")));
                        lvUpgrades.requestFocus();

                        // Because applicants are counted, a leader with no other members but one
                        // pending applicant has a size of 2 and sees the leave label instead of
                        // delete.
                        bLeave.setText(isLeader && members.size() == 1 ? getString(R.string.delete) : getString(R.string.leave));
                        // A leader can leave, which deletes the faction, only when they are the
                        // sole entry; with anyone else listed the button is disabled, while others
                        // can always leave.
                        bLeave.setEnabled(!isLeader || members.size() <= 1);

                        // A new adapter is set on each refresh rather than notifying the old one.
                        lvMembers.setAdapter(new MembersAdapter(FactionActivity.this, members));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, account, null));
    }

    /**
     * Upgrade ids run from 1, as mapped from list positions; the amount is the number of units
     * bought in one request.
     */
    private void upgradeFaction(int upgrade, int amount) {
        // Plain members (rank 0) cannot send upgrades even though the first row buys on a tap; the
        // call is dropped without a message.
        if (rankInFaction != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("upgrade", String.valueOf(upgrade));
            params.put("amount", String.valueOf(amount));
            queue.add(new CustomRequest(UPGRADE_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.getBoolean("success");

                        if (!success)
                            showDialog(object.getString("message"));
                        else
                            updateFactionInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, account, params));
        }
    }

    /**
     * Uses the options-menu callback to show or refresh the money popup; no menu items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showOrUpdateMoneyPopup();
        return true;
    }
}
