/*
 * Shows a paged, sortable list of players and a profile pop-up from which the player can view
 * robbing info or rob the chosen player. Category tabs pick the sort order and page tabs the start
 * rank; both, like pull-to-refresh, send a POST to REQUEST_URL through the shared CustomQueue. One
 * JSON listener fills the users list and builds the page tabs on its first response. Tapping a row
 * opens a pop-up with the player's profile page and two buttons whose requests carry the account
 * id and key, and the rob path closes the queue until its response or error arrives.
 */
package com.selsavo.hardlife.game.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.UserAdapter;
import com.selsavo.hardlife.game.objects.User;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Utilities;
import com.selsavo.hardlife.utilities.other.CustomQueue;
import com.selsavo.hardlife.web.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiscoresActivity extends BaseActivity
        implements UserAdapter.OnClickListener {
    
    
    // account
    private Account account;
    
    /**
     * Page size; both the rank offset of a page and the number of page tabs are derived from it.
     */
    private final int PLAYERS_PER_PAGE = 20;
    
    private SwipeRefreshLayout refresh;
    private RecyclerView lvUsers;
    
    /**
     * Handles rob responses; built once in onCreate and passed to every RobRequest made from
     * onItemClick.
     */
    private Response.Listener<String> robListener;
    
    private Response.Listener<String> infoListener;
    
    /**
     * Cleared and refilled in place by the list listener before the adapter is notified;
     * onItemClick reads the tapped player from it by position.
     */
    private List<User> users;
    
    /**
     * The rob click closes this queue right after adding its request. robListener, or RobRequest's
     * error listener, opens it again when the rob response arrives.
     */
    private CustomQueue queue;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiscores);
        
        // set up account
        account = UserActivity.account;
        
        // set up players list
        queue = new CustomQueue(this);
        refresh = findViewById(R.id.refresh);
        lvUsers = refresh.findViewById(R.id.lvUsers);
        lvUsers.setLayoutManager(new LinearLayoutManager(this));
        users = new ArrayList<>();
        final TabLayout categoryTabs = findViewById(R.id.categoryTabs);
        final TabLayout pageTabs = findViewById(R.id.pageTabs);
        final UserAdapter userAdapter = new UserAdapter(users, this);
        lvUsers.setAdapter(userAdapter);
        
        // users request
        final Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            
            @Override
            public void onResponse(JSONArray response) {
                // clear players
                if (!users.isEmpty()) {
                    users.clear();
                }
                
                try {
                    // The last array element is the total player count, not a player, so the loop
                    // stops one short of the end.
                    for (int i = 0; i < response.length()-1; i++) {
                        users.add(new User(response.getJSONObject(i)));
                    }
                    
                    // set up page tabs
                    if (pageTabs.getTabCount() == 0) {
                        
                        // get player count and needed page count
                        int players = response.getInt(response.length()-1);
                        // Page tabs and their listener are built only while there are none, so on
                        // the first response; 45 players give 45 / 20 = 2.25, rounded up to 3
                        // tabs.
                        int pages = (int) Math.ceil(players / (float) PLAYERS_PER_PAGE);
                        
                        pageTabs.removeAllTabs();
                        for (int i = 1; i <= pages; i++) {
                            TabLayout.Tab tab = pageTabs.newTab().setText(String.valueOf(i));
                            pageTabs.addTab(tab);
                        }
                        
                        // set tab listener
                        final Response.Listener responseListener = this;
                        pageTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Tab position times page size gives the first rank: the third tab
                                // (position 2) starts at 40; the selected category's position is
                                // sent as the sort value.
                                userAdapter.setStartRank(tab.getPosition() * PLAYERS_PER_PAGE);
                                queue.add(new UsersRequest(REQUEST_URL +
                                        "?find=" + userAdapter.getStartRank() +
                                        "&sort=" + categoryTabs.getSelectedTabPosition(),
                                        responseListener));
                            }
                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {}
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {}
                        });
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // notify adapter
                userAdapter.notifyDataSetChanged();
                
                // stop loading icon
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        };
        
        // rob user request
        robListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue is opened before parsing, so a response that fails to parse still
                // opens it again.
                queue.open();
                try {
                    // After parsing, health is reloaded through Sync and the money pop-up
                    // refreshed once it has loaded; the server's message is then shown.
                    JSONObject jsonObject = new JSONObject(response);
                    
                    // update health
                    new Sync() {
                        @Override
                        protected void afterLoad() {
                            showOrUpdateMoneyPopup();
                        }
                    }.onlyLoad("health");
                    
                    // show result
                    showDialog(jsonObject.getString("message"));
                    
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
        // user robbing info request
        infoListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // All five integer keys must be present; a missing one throws JSONException,
                    // which is only printed, so no dialog appears.
                    JSONObject object = new JSONObject(response);
    
                    // get info from response
                    int security = object.getInt("security_points");
                    int offence = object.getInt("offensive_points");
                    int robbingCount = object.getInt("stat_count");
                    int successCount = object.getInt("stat_success");
                    int money = object.getInt("stat_money");
                    
                    // display info
                    String info = String.format("Kaitsepunktid: %s\n" + "Ründepunktid: %s",
                            NumberUtils.format(security),
                            NumberUtils.format(offence)
                    );
    
                    // The success and money stats are appended only when stat_count is above zero;
                    // with 0 only the two point values are shown.
                    if (robbingCount > 0) {
                        info += String.format("\n\n" + "Õnnestumisi %s / %s\n" +
                                        "Röövitud raha: %s",
                                NumberUtils.format(successCount),
                                NumberUtils.format(robbingCount),
                                NumberUtils.format(money)
                        );
                    }
                    showDialog(info);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
        // users request starts on tab selection
        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new category keeps the current start rank, so the same page is reloaded under
                // the new sort order.
                queue.add(new UsersRequest(REQUEST_URL + "?find=" + userAdapter.getStartRank() +
                        "&sort=" + tab.getPosition(), listener));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        
        // pull to refresh
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the current page and sort; the list listener turns the loading icon off
                // when the response arrives.
                queue.add(new UsersRequest(REQUEST_URL + "?find=" + userAdapter.getStartRank() +
                        "&sort=" + categoryTabs.getSelectedTabPosition(), listener));
            }
        });
        
        // The first page is requested at creation with rank 0 and no sort parameter.
        queue.add(new UsersRequest(REQUEST_URL + "?find=" + 0, listener));
    }
    
    
    @Override
    public void onItemClick(int position) {
        // The position indexes users, the same list the adapter displays.
        final User user = users.get(position);
        
        // create pop-up window
        final ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_profile, null);
        WebView wvProfile = container.findViewById(R.id.wvProfile);
        final Button bInfo = container.findViewById(R.id.bInfo);
        final Button bRob = container.findViewById(R.id.bRob);
        wvProfile.setWebViewClient(new WebClient());
        // The same base URL with the player's id gives the profile page shown in the WebView.
        wvProfile.loadUrl(REQUEST_URL + "?id=" + user.getId());
        // The pop-up is as wide as the list, 325 dp high, and focusable.
        final PopupWindow popupWindow = new PopupWindow(
                container,
                lvUsers.getWidth(), Utilities.dpsToPixels(325),
                true
        );
        popupWindow.showAtLocation((View) findViewById(R.id.relative), Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, Utilities.dpsToPixels(135));
        
        // disable rob button for own account and own faction members
        bRob.setEnabled(account.getID() != user.getId() &&
                (account.getFaction() == 0 || account.getFaction() != user.getFaction()));
        
        // set listeners
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the pop-up's container dismisses it; returning true consumes the touch.
                popupWindow.dismiss();
                return true;
            }
        });
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // InfoRequest sends only the account's own id and key, not the tapped player's id.
                queue.add(new InfoRequest(infoListener));
            }
        });
        bRob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queue.add(new RobRequest(user, robListener));
                queue.close();
            }
        });
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        showOrUpdateMoneyPopup();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // display money
        showOrUpdateMoneyPopup();
        
        return true;
    }
    
    
    /**
     * POST form with the player's id, token and target id. Successful responses reach robListener;
     * a failed request opens the queue again and says so.
     */
    private class RobRequest extends StringRequest {
        
        private Map<String, String> params;
        private static final String ROB_REQUEST_URL =
                "https://www.hardlife-server.example/hl/app/robbing.php?" + "rob";
        
        RobRequest(User user, Response.Listener<String> listener) {
            super(StringRequest.Method.POST, ROB_REQUEST_URL, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.open();
                    showDialog(getString(R.string.something_went_wrong));
                }
            });
            params = new HashMap<>();
            // Sent as form fields through getParams, which Volley reads for the POST body.
            params.put("id", String.valueOf(account.getID()));
            params.put("token", account.getKey());
            params.put("target_id", String.valueOf(user.getId()));
        }
        
        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }
    
    
    private class InfoRequest extends StringRequest {
        
        private Map<String, String> params;
        private static final String INFO_REQUEST_URL =
                "https://www.hardlife-server.example/hl/app/robbing.php";
        
        InfoRequest(Response.Listener<String> listener) {
            // Posts to the robbing script without the rob query string, with the same id and key
            // fields as RobRequest but no target.
            super(StringRequest.Method.POST, INFO_REQUEST_URL, listener, null);
            params = new HashMap<>();
            params.put("id", String.valueOf(account.getID()));
            params.put("token", account.getKey());
        }
        
        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }
    
    
    private class UsersRequest extends JsonArrayRequest {
        
        UsersRequest(String URL, Response.Listener<JSONArray> listener) {
            // Page and sort travel in the URL query, so the request carries no JSON body.
            super(Request.Method.POST, URL, null, listener, null);
        }
    }
    
    
    /**
     * Base address for both the player-list queries (find, sort) and the profile page (id).
     */
    private final String REQUEST_URL = "https://www.hardlife-server.example/hl/hiscores.php";
}
