// Stand-in for the Adfurikun SDK (jp.tjkapp.adfurikunsdk.moviereward): data of one played ad.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
    public String adnetworkKey;
    public String adnetworkName;
}
