/*
 * Keeps an in-memory and database-backed list of the user's phone lines, rebuilt from the SDK
 * profile's DID numbers, plus a per-number cache of DID info. A profile update event or a call to
 * update() runs the synchronized init, which writes NumberData rows, refills the id and number
 * caches and posts NumberManagerUpdateEvent. init then calls updateDidInfoCache, which looks up
 * info for each number on a small thread pool, waits for the lookups, swaps in the new map and
 * posts DIDInfoUpdateEvent. Getters read the two caches to resolve a line by row id, DID index or
 * number, falling back to a default line.
 */
package com.tallanix.mobile.android.data.numbermanagment;

import android.content.Context;
import android.text.TextUtils;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.j256.ormlite.table.TableUtils;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.events.DIDInfoUpdateEvent;
import com.tallanix.mobile.android.events.NumberManagerUpdateEvent;
import com.tallanix.mobile.android.events.PhoneLineUpdateEvent;
import com.tallanix.mobile.android.util.ResourceUtil;
import com.tallanix.mobile.android.util.Str;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NumberManager
{
    public static final int NUM_LINES = 6;
    public static final int IDX_PERSONAL_LINE = 0;
    public static final int IDX_DID = 1;
    private static NumberManager __instance = new NumberManager();
    /**
     * Row id of the preferred line; 1 equals IDX_DID, the row written by addDid.
     */
    private int defaultLineId = 1;
    /**
     * Keyed by NumberData row id, which is the DID index plus one, so DID index 2 is row 3.
     */
    private Map<Integer, NumberData> _cacheById = new ConcurrentHashMap<Integer, NumberData>();
    /**
     * Holds only lines whose number is non-empty, keyed by that number.
     */
    private Map<String, NumberData> _cacheByNumber = new ConcurrentHashMap<String, NumberData>();
    /**
     * Replaced as a whole at the end of updateDidInfoCache rather than edited in place, so readers
     * see either the old map or the new one.
     */
    private Map<String, SCDidInfo> _didInfoCache = new ConcurrentHashMap<String, SCDidInfo>();
    private Map<String, SCDidInfo> _expiryCache = new ConcurrentHashMap<String, SCDidInfo>();

    private NumberManager()
    {

    }

    public static NumberManager instance()
    {
        return __instance;
    }

    public void start()
    {
        SCCoreFacade.instance().subscribe(this);
    }

    public void stop()
    {
        SCCoreFacade.instance().unsubscribe(this);
    }

    @SCEventCallback(threadMode = SCThreadMode.PostThread)
    public void onEvent(final SCProfileUpdateEvent evt)
    {
        Ln.d("tallanix", "NumberManager.onEvent(SCProfileUpdateEvent) - evt: " + evt);
        // init is synchronized and can block for up to 20 seconds inside updateDidInfoCache, so it
        // runs on its own thread instead of the thread that posted the event.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                ensureInit(evt.getValue());
            }

        });
        thread.start();
    }

    @SCEventCallback
    public void onEvent(PhoneLineUpdateEvent evt)
    {
        Ln.d("tallanix", "NumberManager.onEvent(PhoneLineUpdateEvent) - evt: %s", evt);
        update();
    }

    private void ensureInit(SCProfile profile)
    {
        try
        {
            init(profile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the profile event, this runs init on the calling thread, so the caller waits for the
     * whole rebuild, including the DID info lookups.
     */
    public void update()
    {
        Ln.d("tallanix", "NumberManager.update()");
        try
        {
            SCProfile profile = SCCoreFacade.instance().getProfile();
            init(profile);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }


    /**
     * Reads keys 1 to size in order, so list position n holds the DID for index n+1; if the keys
     * are not exactly 1..size, a missing key adds null at that position.
     */
    private List<String> toDidList(Map<Integer, String> dids)
    {
        List<String> l = new ArrayList<String>();
        for (int n = 0; n < dids.size(); ++n) {
            String did = dids.get(n+1);
            l.add(did);

            Ln.d("tallanix", "NumberManager.toDidList() - %d: %s", n, did);
        }

        return l;
    }

    /**
     * Synchronized so a profile event and an update() call cannot rebuild the caches at the same
     * time.
     */
    private synchronized void init(SCProfile profile) throws SQLException
    {

        Ln.d("tallanix", "NumberManager.onEvent(SCProfileUpdateEvent) - profile: %s", profile);
        if(profile == null){
            Ln.w("tallanix", "* * * Warning: NumberManager.onEvent(SCProfileUpdateEvent) - Profile is null!");
            return;
        }
        Collection<SCDidExt> coll = profile.getDiDNumbers();
        // Indexed by DID index; matched entries are removed below, so whatever is left afterwards
        // has no database row yet.
        Map<Integer, SCDidExt> oldcsNumbers = new HashMap<Integer, SCDidExt>();
        if(coll != null) {
            for (SCDidExt c : coll) {
                oldcsNumbers.put(c.getDidnum(), c);

                Ln.d("DIDs", "DID : " + c.getNumber() + " / " + c.getLineName() + " / " + c.getCountry() + " / " + c.getArea() + " / Landline: " + c.getLandline() + " / SMS: " + profile.supportsSMS(c.getNumber()));
            }
            Ln.d("DIDs", "Allow SMS: " + profile.isSMSCapable());
        }

        // The table must exist before addDid and queryForAll touch it.
        TableUtils.createTableIfNotExists(NumberData.dao().getConnectionSource(), NumberData.class);

        Map<Integer, String> ext = null;

        if(profile != null)
        {
            ext = profile.getDidExt();
        }

        Context ctx = C2CallSdk.context();
        // Writes the profile's main DID into row IDX_DID before the ext check, so that row is
        // refreshed even when the method returns early.
        addDid(ctx, profile, R.color.sw_phoneline_1);

        if(ext == null){
            Ln.w("tallanix", "* * * Warning: NumberManager.init() - Profile.getDidExt() is null!");
            return;
        }

        // The caches are cleared only once the ext map is known to exist, so an early return above
        // keeps the previous entries.
        _cacheById.clear();
        _cacheByNumber.clear();

        List<String> didExtList = toDidList(ext);

        for(NumberData d : NumberData.dao().queryForAll())
        {
            int id = d.getId();
            // A row with id k matches DID index k-1; for example, row 3 pairs with DID index 2.
            SCDidExt dx = oldcsNumbers.remove(d.getId() - 1);
            if(dx == null) {
                // A row with no matching DID in the profile is removed from the database and left
                // out of the caches.
                NumberData.dao().delete(d);
            }
            else {
                // Existing rows keep their stored name and color, and only the number is
                // refreshed.
                d.setNumber(dx.getNumber());
                NumberData.dao().createOrUpdate(d);
                _cacheById.put(id, d);
                if (d.getNumber() != null) {
                    _cacheByNumber.put(d.getNumber(), d);
                }
            }
        }

        for(SCDidExt dx : oldcsNumbers.values())
        {
            // The color resource is chosen by name from the DID index, for example index 2 gives
            // sw_phoneline_2.
            int colRes = ResourceUtil.getColor("sw_phoneline_" + dx.getDidnum());
            int color = ctx.getResources().getColor(colRes);
            String lineName = dx.getLineName();
            // A blank name is turned into null so it is stored the same way as a missing name.
            if(lineName != null && lineName.trim().length() == 0) {
                lineName = null;
            }
            if(lineName == null) {
                dx.getDidnum();
            }
            // The new row id follows the same index-plus-one rule used by getCachedByDidNum.
            NumberData d = new NumberData(dx.getDidnum()+1, lineName, dx.getNumber(), color);
            NumberData.dao().createOrUpdate(d);
            _cacheById.put(d.getId(), d);
            if(d.getNumber() != null) {
                _cacheByNumber.put(d.getNumber(), d);
            }
        }

        // Posted before the DID info lookups start, so listeners get the line data without waiting
        // for them.
        SCCoreFacade.instance().postEvent(new NumberManagerUpdateEvent(), false);

        String didnum = profile.getDidNumber();
        updateDidInfoCache(didnum, didExtList);




    }


    /**
     * Builds a fresh info map keyed by number: the main DID uses index 0 and ext numbers use 1 and
     * up, so their pending markers cannot collide.
     */
    private void updateDidInfoCache(String did, List<String> didExtList) {
        Ln.d("tallanix", "NumberManager.updateDidInfoCache()....");
        // Up to four lookups run at once; any extra tasks wait in the pool's queue.
        final ExecutorService tpe = Executors.newFixedThreadPool(4);
        // Filled by the worker threads, which is why a concurrent map is used.
        final Map<String, SCDidInfo> cache = new ConcurrentHashMap<String, SCDidInfo>();
        // Tracks lookups still running; the wait loop below ends when it becomes empty.
        final Map<Integer, String> map = new ConcurrentHashMap<Integer, String>();

        if(!Str.isEmpty(did)) {
            final int didnum = 0;
            final String mainDid = did;
            map.put(didnum, "true");
            tpe.execute(new Runnable() {
                @Override
                public void run() {
                    new GetDIDInfo(cache, didnum, mainDid).run();
                    map.remove(didnum);
                }
            });
        }
        for(int n = 0; n < didExtList.size(); ++n) {
            int didnum = n + 1;
            final String number = didExtList.get(n);

            Ln.d("tallanix", "NumberManager.updateDidInfoCache() - didnum: %d, number: %s", didnum, number);

            // Empty slots get no lookup and no pending marker, so they do not hold up the wait.
            if (Str.isEmpty(number)) {
                continue;
            }
            // Each entry marks one pending lookup, and the runnable removes it when finished.
            map.put(didnum, "true");


            tpe.execute(new Runnable() {
                // The fields set through setInfo give each queued task its own copy of this
                // iteration's index and number.
                private int       didnum = 0;
                private String    number = null;
                private Map<String, SCDidInfo> tmpCache = null;

                public Runnable setInfo(int didnum, String number, Map<String, SCDidInfo> tmpCache) {
                    this.didnum = didnum;
                    this.number = number;
                    this.tmpCache = tmpCache;
                    return this;
                }

                @Override
                public void run() {
                    new GetDIDInfo(tmpCache, didnum, number).run();
                    map.remove(didnum);
                }
            }.setInfo(didnum, number, cache));
        }

        // Accepts no new tasks but lets the queued ones finish; the wait below is done by polling
        // the pending map, not by awaiting termination.
        tpe.shutdown();

        // wait up to 20 seconds for the pending lookups
        int iter = 0;
        // Each pass sleeps 500 ms, and an interruption is logged and counted as a pass. After the
        // limit, any lookup still running can still add its result to the same map that is
        // published below.
        while(map.size() > 0 && iter < 40) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            iter++;
        }

        _didInfoCache = cache;
        SCCoreFacade.instance().postEvent(new DIDInfoUpdateEvent(_didInfoCache), true);

        Ln.d("tallanix", "NumberManager.updateDidInfoCache().... - done: %s", _didInfoCache);

    }

    /**
     * Fetches info by DID index and stores it under the phone number, so getCachedInfo can look it
     * up by number.
     */
    private class GetDIDInfo implements Runnable {
        private int _didnum;
        private String _number;
        private Map<String, SCDidInfo> _cache;

        public GetDIDInfo(Map<String, SCDidInfo> cache, int didinum, String number) {
            _didnum = didinum;
            _number = number;
            _cache = cache;
        }

        @Override
        public void run() {

            Ln.d("tallanix", "GetDIDInfo.run() - didnum: %d...", _didnum);
            try {
                SCDidInfo info = SCDidFacade.instance().getInfo(_didnum);

                Ln.d("tallanix", "GetDIDInfo.init() - getInfo(%d, %s).... done. - result: %s", _didnum, _number, info);

                // A null result is not stored, so getCachedInfo returns null for that number.
                if(info != null) {
                    _cache.put(_number, info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                Ln.d("tallanix", "GetDIDInfo.run() - didnum: %d... - done", _didnum);
            }

        }
    }

    /**
     * Loads the row for idx or creates it with the given name and color, then always overwrites
     * its number with the one passed in.
     */
    private void addSpecialLine(Context ctx, int idx, String number, String defaultName, int defaultColorId)
    {
        try
        {
            NumberData data = NumberData.dao().queryForId(idx);
            if (data == null)
            {
                data = new NumberData(idx, defaultName, number, ctx.getResources().getColor(defaultColorId));
            }

            data.setNumber(number);
            NumberData.dao().createOrUpdate(data);

            _cacheById.put(idx, data);
            // An empty number is kept in the id cache but not in the number cache.
            if (!Str.isEmpty(data.getNumber()))
            {
                _cacheByNumber.put(data.getNumber(), data);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addPersonalLine(Context ctx, SCProfile profile, int defaultColorId)
    {
        addSpecialLine(ctx, IDX_PERSONAL_LINE, profile.getOwnNumber(), ctx.getString(R.string.sw_phoneline_personal), defaultColorId);
    }

    private void addDid(Context ctx, SCProfile profile, int defaultColorId)
    {

        // The default name is the ext line label formatted with 1.
        addSpecialLine(ctx, IDX_DID, profile.getDidNumber(), ctx.getString(R.string.sw_phoneline_ext, 1), defaultColorId);
    }

    public Map<Integer, NumberData> getData()
    {
        // Returns the live concurrent map that init clears and refills, not a copy.
        return _cacheById;
    }

    public SCDidInfo getCachedInfo(String number) {
        if(Str.isEmpty(number)) {
            return null;
        }

        return _didInfoCache.get(number);
    }

    public void setDefaultLineNumber(int number){
        defaultLineId=number;
    }

    public NumberData getDefaultLine() {
        // Prefers the chosen default line when it has a number, and otherwise takes the first line
        // with a number in the map's iteration order.
        if(getCached(defaultLineId)!=null&&!TextUtils.isEmpty(getCached(defaultLineId).getNumber()))
            return getCached(defaultLineId);
        else
        for(Integer k:_cacheById.keySet()){
            if(getCached(k)!=null&&!TextUtils.isEmpty(getCached(k).getNumber()))
            return getCached(k);
        }
        return null;
    }

    public SCDidInfo getExpiryWarning(String number) {
        if(Str.isEmpty(number)) {
            return null;
        }

        return _expiryCache.get(number);
    }

    public NumberData getCached(int id) {
        return _cacheById.get(id);
    }

    public NumberData getCachedByDidNum(int didnum) {
        // Converts a DID index to a row id, for example index 0 gives row 1.
        return _cacheById.get(didnum+1);
    }

    public NumberData getCached(String number) {
        return _cacheByNumber.get(number);
    }

    /**
     * Falls back to getDefaultLine, which can itself return null when no line has a number.
     */
    public NumberData getCachedOrDefault(int id) {
        NumberData data = _cacheById.get(id);
        if (data == null) {
            data = getDefaultLine();
        }
        return data;
    }

    /**
     * An empty number goes straight to the default line without a map lookup.
     */
    public NumberData getCachedOrDefault(String number) {
        if (Str.isEmpty(number)) {
            return getDefaultLine();
        }
        NumberData data = _cacheByNumber.get(number);
        if (data == null) {
            data = getDefaultLine();
        }
        return data;
    }

    public NumberData getDefaultOrNull()
    {
        // A line is picked only when there is no choice to make; with two numbered lines this
        // returns null.
        return getNumLines()==1?getDefaultLine():null;
    }

    /**
     * Counts only lines with a non-empty number, so rows that exist with an empty number are not
     * counted.
     */
    public int getNumLines(){
        int i=0;
        for(NumberData d:_cacheById.values()){
            if(!TextUtils.isEmpty(d.getNumber()))
                i++;
        }
        return i;
    }
}
