/*
 * Holds everything saved for one player as a single object that Jackson reads from and writes to
 * JSON. Keys with no matching field are skipped rather than failing. Each field's name is its JSON
 * key, which is why naming mixes camelCase and snake_case, and renaming a field changes which key
 * is read and written. Every object field starts as an empty collection or a fresh default
 * instance, so a key missing from older saved JSON leaves a usable empty value instead of null;
 * only an explicit JSON null replaces it.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ユーザーに紐づくデータのjsonシリアライズマッピング用
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
    public QuestData questData = new QuestData();
    public Map<Integer, Integer> storage = new HashMap<>();
    public TravelData travel_data = new TravelData();
    public PartyData party_data = new PartyData();
    public Map<Integer, Integer> function_level = new HashMap<>();
    public Map<Integer, List<Integer>> function_product = new HashMap<>();
    public Map<Integer, List<Integer>> function_slot = new HashMap<>();
    public CollectionData collection_data = new CollectionData();
    public List<InfoData> local_info_data = new ArrayList<>();
    public int expansion_item_shell_count;
    /**
     * Stays "0.0.0" when the saved JSON has no save_version key, because Jackson only overwrites
     * fields whose keys are present.
     */
    public String save_version = "0.0.0";
    public NewsData news_data = new NewsData();
    public List<Integer> new_decos = new ArrayList<>();
    public List<Integer> new_square_decos = new ArrayList<>();
    public Map<Integer, Integer> storyProgress = new HashMap<>();
    public EventData event_data = new EventData();
    public SocialData social_data = new SocialData();
    public Social2Data social2_data = new Social2Data();
    /**
     * Primitive, so a missing key leaves 0 rather than null; the same holds for every other int,
     * long and boolean field here.
     */
    public long last_login;
    public int loginCount;
    public RecycleData recycle_data = new RecycleData();
    public boolean isReviewed = false;
    public List<String> displayed_roulettes = new ArrayList<>();
    public Map<String, Long> notified_roulettes = new HashMap<>();
    public FirstPurchase firstPurchase = new FirstPurchase();
    public SaleData saleData = new SaleData();
    public PurchaseBonus purchaseBonus = new PurchaseBonus();
    /**
     * A LinkedHashSet keeps insertion order and drops repeated strings, so entries are written
     * back in the order they were first added.
     */
    public Set<String> collaboration = new LinkedHashSet<>();
    public long last_watch_rewarded_video;
    public Map<Integer, CountLimitedRewardVideoData> count_limited_reward_video_datas = new HashMap<>();
    public Map<Integer, GrokeLimitedRewardVideoData> groke_limited_reward_video_datas = new HashMap<>();
    public SpecialOfferData special_offer_data = new SpecialOfferData();
    public AdventureData adventure_data = new AdventureData();
    public AdventureCharaQuestData adventure_chara_quest_data = new AdventureCharaQuestData();
    public boolean roulette_ticket_unlocked = false;
    public String deviceToken= "";
    public Map<Integer, Integer> game_start_announcement_date = new HashMap<>();
    public Map<Integer, Integer> game_start_limited_time_package_announcement_date = new HashMap<>();
    public Map<String, Integer> reserved_limited_time_packages = new HashMap<>();
    public String notification_reminded_version = "";
    public boolean home_coordinate_pack_announcement = false;
    /**
     * Same ordered, duplicate-free behaviour as collaboration.
     */
    public Set<String> displayed_coordinate_packs = new LinkedHashSet<>();
    public RankingEventData ranking_event_data = new RankingEventData();
    public SquareData square_data = new SquareData();
    public MBoxData mbox_data = new MBoxData();
    public LayoutData layout_data = new LayoutData();
    public GrokeEventData groke_event_data = new GrokeEventData();
    public TicketTradeData ticket_trade_data = new TicketTradeData();
    public ProfileData profile_data = new ProfileData();
    public LayoutSaveData layout_save_data = new LayoutSaveData();
    public NyoroIslandQuestData nyoro_island_quest_data = new NyoroIslandQuestData();
    public IslandAirPressureData island_air_pressure_data =new IslandAirPressureData();
    public IslandNyoroAppearancesData island_nyoro_appearance_data= new IslandNyoroAppearancesData();
    public NyoroShipUpgradeData nyoro_ship_upgrade_data = new NyoroShipUpgradeData();
    /**
     * The JSON key is nyoro_ship_passsenger_data exactly as spelled, so changing the field name
     * would stop existing saved data from mapping onto it.
     */
    public NyoroShipPassengerData nyoro_ship_passsenger_data = new NyoroShipPassengerData();
    public long welcome_package_start;
    public int welcome_package_type;
    public StartDashLoginBonusData start_dash_login_bonus_data = new StartDashLoginBonusData();
    public FunctionDashboardData function_dashboard_data = new FunctionDashboardData();
    public InboxMetaData inbox_meta_data = new InboxMetaData();
    public BingoData bingo_data = new BingoData();

    /**
     * Prints only questData, so logging a UserData shows none of the other fields.
     */
    @Override
    public String toString() {
        String str = "";
        str = str + " UserData { questData:{" + questData + "}";
        str = str + " }";
        return str;
    }
}
