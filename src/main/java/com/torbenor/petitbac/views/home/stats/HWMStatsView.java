/*
 * Builds a vertical Android layout that shows one player's statistics: a top bar above a ListView
 * whose adapter receives nine JSON-described cells (profile, then header/content pairs for
 * performance, answers, ranking and opponents). The constructor that takes a user id or Facebook
 * id first fetches the user with a background Parse OR query and then calls initEverything. The
 * other two constructors build the view at once. Every path runs initView, initTopBar,
 * initListView, calculateStats and setupStatsDatas in that order, because setupStatsDatas reads
 * the fields calculateStats fills and pushes them into the adapter initListView creates. The stats
 * come from the shown user's serialized stats string when userStatsString is non-null, otherwise
 * from the HWMUserStatsManager singleton.
 */
package com.torbenor.petitbac.views.home.stats;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMStatsAdapter;
import com.torbenor.petitbac.enums.HWMStatsCellType;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.interfaces.HWMIStats;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMRankingManager;
import com.torbenor.petitbac.managers.HWMUserStatsManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;
import com.torbenor.petitbac.utility.HWMConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root view of the stats screen; it adds its own top bar and list as children and sets its own
 * layout params.
 */
public class HWMStatsView extends LinearLayout
{
	private Activity parentActivity;
	private LinearLayout mainLayoutContent;
	private List<HWMMatch> matchsDone = new ArrayList<HWMMatch>();
	/**
	 * Display values written by calculateStats and copied into the cell maps by setupStatsDatas;
	 * they keep these defaults until calculateStats runs.
	 */
	private int performancesWonGames = 0;
	private Double performancesVictoriesPercentage = 0.0;
	private Double answersCorrectPerRound = 0.0;
	private Double answersRarePerRound = 0.0;
	private Double answersExtraRarePerRound = 0.0;
	private Double rankingPercentage = 0.0;
	private String rankingPositionText = "";
	private String opponentsAdversary1FacebookId = "";
	private String opponentsAdversary2FacebookId = "";
	private String opponentsAdversary1FirstName = "";
	private String opponentsAdversary2FirstName = "";
	/**
	 * Opponent keys chosen by calculateStats as the highest victory and defeat counts; they stay
	 * empty when no opponent has a count above zero.
	 */
	private String userYouBeatMostObjectId = "";
	private String userBeatsYouMostObjectId = "";
	private HWMStatsAdapter statsAdapter;
	private ListView listView;

	/**
	 * Exactly one of these callbacks is set, depending on the constructor; initListView hands
	 * whichever is present to the adapter.
	 */
	private HWMIHome iHome;
	private HWMIStats iStats;

	private String userId;
	/**
	 * A non-null value marks the stats as another user's (see isStatsFromOtherUser), so the home
	 * constructor leaves it null on purpose.
	 */
	private String userStatsString;
	private String userFacebookId;
	private String userFirstName;
	/**
	 * Stays null in the home constructor, which makes initListView pass null as the adapter's
	 * third argument.
	 */
	private Boolean isGirl;
	private int userRankingPoints;

	/* Constructor for others */
	public HWMStatsView(Activity receivedParentActivity, Context context, String userIdOrFacebookId, String userFirstName2, HWMIStats stats)
	{
		super(context);
		
		this.parentActivity = receivedParentActivity;
		this.iStats = stats;
		this.userFirstName = userFirstName2;
		
		// The loader stays on screen until the Parse callback runs; nothing else is added to the
		// view before then.
		final HWMLoader loader = new HWMLoader(getContext());
		loader.show(R.string.kLoading);
		// The same string is tried against both objectId and facebookId, so callers may pass
		// either kind of identifier.
		ParseQuery<HWMUser> innerQuery1 = ParseQuery.getQuery(HWMUser.class);
		innerQuery1.whereEqualTo("objectId", userIdOrFacebookId);
		ParseQuery<HWMUser> innerQuery2 = ParseQuery.getQuery(HWMUser.class);
		innerQuery2.whereEqualTo("facebookId", userIdOrFacebookId);
		
		List<ParseQuery<HWMUser>> search = new ArrayList<ParseQuery<HWMUser>>();
		search.add(innerQuery1);
		search.add(innerQuery2);
		
		ParseQuery<HWMUser> query = ParseQuery.or(search);

	    // The result arrives on the Parse callback, and only then are the child views built; until
	    // then this view has no children.
	    query.findInBackground(new FindCallback<HWMUser>() {
	        
	        @Override
	        public void done(List<HWMUser> players, ParseException error) {
	        	// Dismissed before the result is checked, so the loader also goes away on error or
	        	// when no user matched.
	        	loader.dismiss();
	        	
	        	// Only the first match is used, and on an error or an empty result initEverything
	        	// is never called, so the view stays empty.
	        	if (error == null && players.size() > 0) { initEverything(players.get(0)); }
	        	
	        }
	        
	    });
	}
	
	/* Constructor for others, with user datas already loaded */
	public HWMStatsView(Activity receivedParentActivity, Context context, String userId2, String userStatsString2, String userFacebookId2, String userFirstName2, Boolean isGirl2, int userRankingPoints2, HWMIStats stats)
	{
		super(context);
		
		this.parentActivity = receivedParentActivity;
		this.iStats = stats;
		this.userId = userId2;
		this.userStatsString = userStatsString2;
		this.userFacebookId = userFacebookId2;
		this.userFirstName = userFirstName2;
		this.isGirl = isGirl2;
		this.userRankingPoints = userRankingPoints2;
		
		// Set datas & create views
		initView();
		initTopBar();
		initListView();
		calculateStats();
		setupStatsDatas();
	}
	
	/* Constructor for Home */
	public HWMStatsView(Context context, HWMIHome home)
	{
		super(context);
		
		this.iHome = home;
		
		// Set datas & create views
		initView();
		initTopBar();
		initListView();
		calculateStats();
		setupStatsDatas();
	}

	
	private void initEverything(HWMUser user)
	{
		// Stores the fetched user in the local cache before its fields are copied into this view.
		HWMLocalCache.getInstance().saveUser(user);
		
		this.userId = user.getObjectId();
		// Falls back to an empty string instead of null, which keeps isStatsFromOtherUser true
		// even when the user has no stats field.
		this.userStatsString = user.get("stats") != null ? user.get("stats").toString() : "";
		this.userFacebookId = user.get("facebookId") != null ? user.get("facebookId").toString() : "";
		// Only the exact value "female" sets isGirl to true; a missing or different gender gives
		// false.
		this.isGirl = (user.get("gender") != null ? user.get("gender").toString() : "").equals("female");
		// A missing rankingPoints field, or the value -1, both fall back to
		// HWMConstants.RANKING_START_POINTS, e.g. a stored -1 shows the starting points instead.
		this.userRankingPoints = user.get("rankingPoints") != null && ((Number) user.get("rankingPoints")).intValue() != -1 ? ((Number) user.get("rankingPoints")).intValue() : HWMConstants.RANKING_START_POINTS;
		
		// Set datas & create views
		initView();
		initTopBar();
		initListView();
		calculateStats();
		setupStatsDatas();
	}
	
	private void initView()
	{
		// Vertical so the top bar sits above the list added later.
		setOrientation(LinearLayout.VERTICAL);  
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}
	
	private void initTopBar()
	{
		Boolean isOtherUser = isStatsFromOtherUser();
		// The home constructor sets no first name, so the home screen falls back to the generic
		// stats title string.
		String topTitle = userFirstName != null && userFirstName.length() > 0 ? userFirstName : getContext().getResources().getString(R.string.kStatsTitle);
		HWMBasicTopBar topBar = new HWMBasicTopBar(getContext(), parentActivity, topTitle, isOtherUser);
		addView(topBar);
	}
	
	private void initListView()
	{
		// The third argument is null when gender is unknown, and true only for another user's
		// stats with isGirl true; otherwise false.
		if (iHome != null) { statsAdapter = new HWMStatsAdapter(getContext(), iHome, isGirl == null ? null : isStatsFromOtherUser() && isGirl ? true : false); }
		else if (iStats != null) { statsAdapter = new HWMStatsAdapter(getContext(), iStats, isGirl == null ? null : isStatsFromOtherUser() && isGirl ? true : false); }
		else { return; }
		
		listView = new ListView(getContext());
		listView.setVerticalScrollBarEnabled(false);
		// Zero height with weight 1 makes the list take all the vertical space left under the top
		// bar.
		LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1f);
		listView.setLayoutParams(paramsListView);
		listView.setAdapter(statsAdapter);
		// Zero divider height together with a null divider removes the separators between cells.
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setItemsCanFocus(false);
		
		addView(listView);
	}
	
	private void setupStatsDatas()
	{
		List<JSONObject> datas = new ArrayList<JSONObject>();
		
		// Profil
		HashMap<String, Object> statsMapHeaderProfile = null;
		// Built only when a Facebook id is known, so on the home path the profile cell gets a null
		// map; Android's JSONObject.put drops a key whose value is null.
		if (userFacebookId != null)
		{
			statsMapHeaderProfile = new HashMap<String, Object>();
			statsMapHeaderProfile.put("stat1", userFacebookId);
			statsMapHeaderProfile.put("stat2", userId);
		}
		JSONObject introProfileObj = null;
		// A title id of -1 marks content cells; header cells carry a string resource id and no
		// map.
		introProfileObj = createJsonObject(HWMStatsCellType.kTypeProfileHeader, -1, statsMapHeaderProfile);
		
		
		// Performances
		HashMap<String, Object> statsMapHeaderPerformance = new HashMap<String, Object>();
		statsMapHeaderPerformance.put("stat1", performancesWonGames);
		statsMapHeaderPerformance.put("stat2", performancesVictoriesPercentage);
		
		JSONObject headerPerfObj = null;
		headerPerfObj = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderPerformance, null);
		
		JSONObject perfObj = null;
		perfObj = createJsonObject(HWMStatsCellType.kTypePerformance, -1, statsMapHeaderPerformance);

		// Answers
		HashMap<String, Object> statsMapHeaderAnswers = new HashMap<String, Object>();
		statsMapHeaderAnswers.put("stat1", answersCorrectPerRound);
		statsMapHeaderAnswers.put("stat2", answersRarePerRound);
		statsMapHeaderAnswers.put("stat2bis", answersExtraRarePerRound);
		
		JSONObject headerAnwersObj = null;
		headerAnwersObj = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderAnswers, null);
		
		JSONObject answersObj = null;
		answersObj = createJsonObject(HWMStatsCellType.kTypeAnswers, -1, statsMapHeaderAnswers);
		
		// Ranking
		HashMap<String, Object> statsMapRanking = new HashMap<String, Object>();
		// Ranking values are put as strings, unlike the numeric values in the performance and
		// answers maps.
		statsMapRanking.put("stat1", String.valueOf(this.userRankingPoints));		
		statsMapRanking.put("stat2", String.valueOf(rankingPercentage));
		statsMapRanking.put("stat3", rankingPositionText);
		
		JSONObject headerRankingObj = null;
		headerRankingObj = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderRanking, null);
		
		JSONObject rankingObj = null;
		rankingObj = createJsonObject(HWMStatsCellType.kTypeRanking, -1, statsMapRanking);
		
		// Opponents
		HashMap<String, Object> statsMapOpponents = new HashMap<String, Object>();
		statsMapOpponents.put("stat1", opponentsAdversary1FacebookId);
		statsMapOpponents.put("stat2", opponentsAdversary2FacebookId);
		statsMapOpponents.put("stat3", userYouBeatMostObjectId);
		statsMapOpponents.put("stat4", userBeatsYouMostObjectId);
		statsMapOpponents.put("stat5", opponentsAdversary1FirstName);
		statsMapOpponents.put("stat6", opponentsAdversary2FirstName);
		
		JSONObject headerOpponentsObj = null;
		headerOpponentsObj = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderOpponents, null);
		
		JSONObject opponentsObj = null;
		opponentsObj = createJsonObject(HWMStatsCellType.kTypeOpponents, -1, statsMapOpponents);
		
		// Add all cells in an array
		datas.addAll(Arrays.asList(introProfileObj, headerPerfObj, perfObj, headerAnwersObj, answersObj, headerRankingObj, rankingObj, headerOpponentsObj, opponentsObj));
		
		// Replaces the adapter's rows and then tells the ListView to redraw them.
		statsAdapter.populateList(datas);
		statsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Wraps a cell description in the three keys the adapter reads: cell type, header title id and
	 * the stat map.
	 */
	private JSONObject createJsonObject(HWMStatsCellType type, int statsHeaderTitleId, HashMap<String, Object> statsMap)
	{
		JSONObject obj = new JSONObject();
		
		try
		{
			obj.put("statsCellType", type);
			obj.put("statsHeaderTitleId", statsHeaderTitleId);
			obj.put("statsMap", statsMap);
		} catch (JSONException e) { e.printStackTrace(); }
		
		return obj;
	}
	
	/**
	 * Collects raw counters from either the shown user's JSON or the stats manager, turns them
	 * into ratios, picks the most beaten and most beating opponents, and computes the ranking
	 * position and text.
	 */
	private void calculateStats()
	{
		// Get raw datas
		double rawVictoriesValue = 0.0;
		double rawDefeatsValue = 0.0;
		double rawDrawsValue = 0.0;
		double rawRareAnwersValue = 0.0;
		double rawExtraRareAnwersValue = 0.0;
		double rawCorrectAnwersValue = 0.0;
		double rawSetsPlayedValue = 0.0;
		
		LinkedHashMap<String, ? extends Number> rawVictoriesAgainstOpponentValue = new LinkedHashMap<String,Double>();
		LinkedHashMap<String, ? extends Number> rawDefeatsAgainstOpponentValue = new LinkedHashMap<String,Double>();
		LinkedHashMap<String, ?> rawOpponentsFirstNames = new LinkedHashMap<String,String>();
		LinkedHashMap<String, ?> rawOpponentsFacebookIds = new LinkedHashMap<String,String>();
		
		// Another user's stats come from the JSON string; the local player's come from the
		// HWMUserStatsManager singleton.
		if (isStatsFromOtherUser())
		{
			HashMap<String,Object> statsMap = new HashMap<String,Object>();
			Gson gson = new Gson();
			// Gson parses untyped JSON numbers as Double, which is why the following casts use
			// Double; a null result is replaced by an empty map.
			statsMap = gson.fromJson(userStatsString, HashMap.class);
			if (statsMap == null) { statsMap = new HashMap<String,Object>(); }
			
			rawVictoriesValue = statsMap.get("victories") != null ? (Double) statsMap.get("victories") : 0.0;
			rawDefeatsValue = statsMap.get("defeats") != null ? (Double) statsMap.get("defeats") : 0.0;
			rawDrawsValue = statsMap.get("draws") != null ? (Double) statsMap.get("draws") : 0.0;
			rawCorrectAnwersValue = statsMap.get("rightAnswers") != null ? (Double) statsMap.get("rightAnswers") : 0.0;
			int rawWrongAnwersValue = statsMap.get("wrongAnswers") != null ? ((Double) statsMap.get("wrongAnswers")).intValue() : 0;
			rawRareAnwersValue = statsMap.get("rareAnswers") != null ? (Double) statsMap.get("rareAnswers") : 0.0;
			rawExtraRareAnwersValue = statsMap.get("extraRareAnswers") != null ? (Double) statsMap.get("extraRareAnswers") : 0.0;
			rawSetsPlayedValue = statsMap.get("setsPlayed") != null ? (Double) statsMap.get("setsPlayed") : 0.0;
			// Each nested object is written back to JSON and parsed again as a LinkedHashMap keyed
			// by opponent id, with Double values.
			rawVictoriesAgainstOpponentValue = statsMap.get("victoriesAgainstOpponent") != null ? gson.fromJson(gson.toJson(statsMap.get("victoriesAgainstOpponent")), LinkedHashMap.class) : new LinkedHashMap<String,Double>();
			rawDefeatsAgainstOpponentValue = statsMap.get("defeatsAgainstOpponent") != null ? gson.fromJson(gson.toJson(statsMap.get("defeatsAgainstOpponent")), LinkedHashMap.class) : new LinkedHashMap<String,Double>();
			rawOpponentsFirstNames = statsMap.get("opponentsFirstNames") != null ? gson.fromJson(gson.toJson(statsMap.get("opponentsFirstNames")), LinkedHashMap.class) : new LinkedHashMap<String,String>();
			rawOpponentsFacebookIds = statsMap.get("opponentsFacebookIds") != null ? gson.fromJson(gson.toJson(statsMap.get("opponentsFacebookIds")), LinkedHashMap.class) : new LinkedHashMap<String,String>();
		}
		else
		{
			rawVictoriesValue = HWMUserStatsManager.getInstance().victories;
			rawDefeatsValue = HWMUserStatsManager.getInstance().defeats;
			rawDrawsValue = HWMUserStatsManager.getInstance().draws;
			rawRareAnwersValue = HWMUserStatsManager.getInstance().rareAnswers;
			rawExtraRareAnwersValue = HWMUserStatsManager.getInstance().extraRareAnswers;
			rawCorrectAnwersValue = HWMUserStatsManager.getInstance().rightAnswers;
			int rawWrongAnwersValue = HWMUserStatsManager.getInstance().wrongAnswers;
			rawSetsPlayedValue = HWMUserStatsManager.getInstance().setsPlayed;
			rawVictoriesAgainstOpponentValue = HWMUserStatsManager.getInstance().victoriesAgainstOpponent;
			rawDefeatsAgainstOpponentValue = HWMUserStatsManager.getInstance().defeatsAgainstOpponent;
			rawOpponentsFirstNames = HWMUserStatsManager.getInstance().opponentsFirstNames;
			rawOpponentsFacebookIds = HWMUserStatsManager.getInstance().opponentsFacebookIds;
		
			// The local player's ranking points are reread from the current Parse user here,
			// overriding any earlier value; with no user or no field they fall back to the
			// starting points.
			userRankingPoints = HWMUser.getParseCurrentUser() != null && HWMUser.getParseCurrentUser().has("rankingPoints") ? ((Number) HWMUser.getParseCurrentUser().get("rankingPoints")).intValue() : HWMConstants.RANKING_START_POINTS;
		}
		
		// Calculate percentages
		Double victoriesPercentage = rawVictoriesValue / (rawVictoriesValue + rawDefeatsValue + rawDrawsValue != 0.0 ? (rawVictoriesValue + rawDefeatsValue + rawDrawsValue) : 1.0);
		// Zero sets played is replaced by 1 so the per-round divisions below stay finite.
		double totalAnswers = (float) (rawSetsPlayedValue != 0.0 ? rawSetsPlayedValue : 1.0);
		// Correct answers per round count right, rare and extra-rare answers together. Example: 30
		// right, 6 rare, 2 extra-rare over 10 sets gives 3.8, with rare 0.6 and extra-rare 0.2.
		Double correctAnswersPerRound = (rawCorrectAnwersValue + rawRareAnwersValue + rawExtraRareAnwersValue) / totalAnswers;
		Double rareAnswersPerRound = rawRareAnwersValue / totalAnswers;
		Double extraRareAnswersPerRound = rawExtraRareAnwersValue / totalAnswers;
		String battleWinId = "";
		String battleLossId = "";
		
		// Get victories vs opponent
		if (rawVictoriesAgainstOpponentValue != null)
		{
			// Starting at 0 with a strict greater-than means a count must be above zero to win,
			// and on a tie the first key in insertion order is kept. Example: {a:2, b:5, c:5}
			// picks b.
			Double victoriesAgainstOpponentBest = 0.0;
			
			for (Object opponentId : rawVictoriesAgainstOpponentValue.keySet())
			{
				String bestOpponentId = opponentId.toString();
				
				if (rawVictoriesAgainstOpponentValue.get(bestOpponentId).doubleValue() > victoriesAgainstOpponentBest)
				{
					victoriesAgainstOpponentBest = rawVictoriesAgainstOpponentValue.get(bestOpponentId).doubleValue();
					battleWinId = bestOpponentId;
				}
			}
		}
		
		// Get defeats vs opponent
		if (rawDefeatsAgainstOpponentValue != null)
		{
			// Same selection as above, applied to defeats to find the opponent who beats this user
			// most often.
			Double defeatsAgainstOpponentBest = 0.0;
			
			for (Object opponentId : rawDefeatsAgainstOpponentValue.keySet())
			{
				String bestOpponentId = opponentId.toString();
				
				if (rawDefeatsAgainstOpponentValue.get(bestOpponentId).doubleValue() > defeatsAgainstOpponentBest)
				{
					defeatsAgainstOpponentBest = rawDefeatsAgainstOpponentValue.get(bestOpponentId).doubleValue();
					battleLossId = bestOpponentId;
				}
			}
		}
		
		userYouBeatMostObjectId = battleWinId;
		userBeatsYouMostObjectId = battleLossId;
		
		// Update properties for table
		performancesWonGames = (int) rawVictoriesValue;
		performancesVictoriesPercentage = victoriesPercentage;
		answersCorrectPerRound = correctAnswersPerRound;
		answersRarePerRound = rareAnswersPerRound;
		answersExtraRarePerRound = extraRareAnswersPerRound;
		// The chosen opponent key is looked up in the Facebook id map; if absent, the key itself
		// is used as the Facebook id.
		opponentsAdversary1FacebookId = rawOpponentsFacebookIds != null && rawOpponentsFacebookIds.get(battleWinId) != null ? String.valueOf(rawOpponentsFacebookIds.get(battleWinId)) : battleWinId;
		opponentsAdversary2FacebookId = rawOpponentsFacebookIds != null && rawOpponentsFacebookIds.get(battleLossId) != null ? String.valueOf(rawOpponentsFacebookIds.get(battleLossId)) : battleLossId;
		// The first name is looked up by the opponent key, then by the resolved Facebook id, and
		// is an empty string if neither matches or no name map exists.
		opponentsAdversary1FirstName = rawOpponentsFirstNames != null ? rawOpponentsFirstNames.get(battleWinId) != null ? String.valueOf(rawOpponentsFirstNames.get(battleWinId)) : rawOpponentsFirstNames.get(opponentsAdversary1FacebookId) != null ? String.valueOf(rawOpponentsFirstNames.get(opponentsAdversary1FacebookId)) : "" : "";
		opponentsAdversary2FirstName = rawOpponentsFirstNames != null ? rawOpponentsFirstNames.get(battleLossId) != null ? String.valueOf(rawOpponentsFirstNames.get(battleLossId)) : rawOpponentsFirstNames.get(opponentsAdversary2FacebookId) != null ? String.valueOf(rawOpponentsFirstNames.get(opponentsAdversary2FacebookId)) : "" : "";
		
		// Get position of user in ranking
		rankingPercentage = getPositionForLevel(this.userRankingPoints);
		rankingPositionText = getPositionTextForRankingPercentage(rankingPercentage);
	}
	
	private Boolean isStatsFromOtherUser()
	{
		// A non-null stats string, even an empty one, means the stats belong to another user.
		Boolean isStatsFromOtherUser = userStatsString != null ? true : false;
		
		return isStatsFromOtherUser;
	}
	
	/**
	 * Returns the user's position as a fraction from 0 (bottom) to 1 (top), using the ranking
	 * manager's rank when it has one.
	 */
	private Double getPositionForLevel(int rankingPointsUser)
	{
		// Refresh data
		HWMRankingManager.getInstance().refreshRankingRangeIfNeeded();
		
		// Retrieve player ranking if exist
		int playerRanking = HWMRankingManager.getInstance().getUserRanking(rankingPointsUser);
		
		// Calculate position
		Double position = 0.0;
		// Rank r among N players gives 1 - r / N. Example: rank 25 of 100 gives 0.75.
		if (playerRanking != -1) { position = (1.0 - ((double) playerRanking / HWMRankingManager.getInstance().getNumberOfAllPlayers())); }
		else
		{
			// With no known rank, the points are scaled against the first player's points stored
			// in preferences, defaulting to 60000. Example: 15000 points against 60000 gives 0.25.
			int maxCapRanking = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("rankingPointsFirstPlayer", 60000);
			position = 1.0 / (float) maxCapRanking * rankingPointsUser;
		}
		// Clamped so that points above the cap or a rank beyond the player count stay within 0 to
		// 1.
		if (position > 1) { position = 1.0; }
		else if (position < 0) { position = 0.0; }
		
		return position;
	}
	
	/**
	 * Maps the position fraction to a displayed bucket: 5% steps up to 95, then 96, 97 and 98, and
	 * 99 for anything above 0.98; values at or under 0.10 show 10.
	 */
	private String getPositionTextForRankingPercentage(Double rankingPercentage)
	{
		// Get percentage in number
		int percentageIndexDisplayed = 10;
		if (rankingPercentage <= 0.10) { percentageIndexDisplayed = 10; }
		else if (rankingPercentage > 0.10 && rankingPercentage <= 0.15) { percentageIndexDisplayed = 15; }
		else if (rankingPercentage > 0.15 && rankingPercentage <= 0.20) { percentageIndexDisplayed = 20; }
		else if (rankingPercentage > 0.20 && rankingPercentage <= 0.25) { percentageIndexDisplayed = 25; }
		else if (rankingPercentage > 0.25 && rankingPercentage <= 0.30) { percentageIndexDisplayed = 30; }
		else if (rankingPercentage > 0.30 && rankingPercentage <= 0.35) { percentageIndexDisplayed = 35; }
		else if (rankingPercentage > 0.35 && rankingPercentage <= 0.40) { percentageIndexDisplayed = 40; }
		else if (rankingPercentage > 0.40 && rankingPercentage <= 0.45) { percentageIndexDisplayed = 45; }
		else if (rankingPercentage > 0.45 && rankingPercentage <= 0.50) { percentageIndexDisplayed = 50; }
		else if (rankingPercentage > 0.50 && rankingPercentage <= 0.55) { percentageIndexDisplayed = 55; }
		else if (rankingPercentage > 0.55 && rankingPercentage <= 0.60) { percentageIndexDisplayed = 60; }
		else if (rankingPercentage > 0.60 && rankingPercentage <= 0.65) { percentageIndexDisplayed = 65; }
		else if (rankingPercentage > 0.65 && rankingPercentage <= 0.70) { percentageIndexDisplayed = 70; }
		else if (rankingPercentage > 0.70 && rankingPercentage <= 0.75) { percentageIndexDisplayed = 75; }
		else if (rankingPercentage > 0.75 && rankingPercentage <= 0.80) { percentageIndexDisplayed = 80; }
		else if (rankingPercentage > 0.80 && rankingPercentage <= 0.85) { percentageIndexDisplayed = 85; }
		else if (rankingPercentage > 0.85 && rankingPercentage <= 0.90) { percentageIndexDisplayed = 90; }
		else if (rankingPercentage > 0.90 && rankingPercentage <= 0.95) { percentageIndexDisplayed = 95; }
		else if (rankingPercentage > 0.95 && rankingPercentage <= 0.96) { percentageIndexDisplayed = 96; }
		else if (rankingPercentage > 0.96 && rankingPercentage <= 0.97) { percentageIndexDisplayed = 97; }
		else if (rankingPercentage > 0.97 && rankingPercentage <= 0.98) { percentageIndexDisplayed = 98; }
		else if (rankingPercentage > 0.98 && rankingPercentage <= 1.00) { percentageIndexDisplayed = 99; }
		
		// Get text to display
		String textToDisplay = percentageIndexDisplayed < 50 ? getContext().getResources().getString(R.string.kStatsRankingLast) + " " + percentageIndexDisplayed + "%" : getContext().getResources().getString(R.string.kStatsRankingTop) + " " + (100 - percentageIndexDisplayed) + "%";
		
		return textToDisplay;
	}
	
	/**
	 * Redraws the existing rows without recomputing stats; the null check covers the case where no
	 * adapter exists, such as before the background user fetch has finished.
	 */
	public void reloadListView()
	{
		if (statsAdapter != null) { statsAdapter.notifyDataSetChanged(); }
	}
}
