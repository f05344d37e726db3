/*
 * Joins the offers of all registered OfferProvider instances and publishes them through feed,
 * using one shared instance from getInstance. A reload, called directly or triggered by a profile
 * update event, runs one RefreshTask per provider on a fresh pool and waits up to 40 seconds. It
 * then serializes a copy of the joined map and sends it to the service mediator. A non-empty reply
 * list replaces the items; otherwise the local join is fed. The enabled and reloading flags gate
 * every reload, and offersLock guards the join map that the tasks write.
 */
package com.belmevia.sdk.ads.provider.base;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.cache.StringItemsProvider;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MetaOfferProvider extends StringItemsProvider<Offer> {

    /**
     * Set in the finally block, so it turns true after any reload that got past the enabled and
     * reloading check, even a failed one.
     */
    private boolean hasReloaded = false;

    /**
     * Only the values are iterated, one refresh task per provider.
     */
    private final Map<?, OfferProvider> providers = new
            TreeMap<String, OfferProvider>();

    /**
     * Serializes the whole body of reloadOffers.
     */
    private final Object reloadLock = new Object();

    /**
     * Guards the shared join map: tasks merge into it under this lock, and reloadOffers copies it
     * under the same lock.
     */
    private final Object offersLock = new Object();

    /**
     * Replaced by a new pool on every reload and shut down within that same reload.
     */
    private static ExecutorService executor;

    private static MetaOfferProvider instance;

    /**
     * Read before reloadLock is taken, so a caller that sees it true returns false at once instead
     * of queueing behind the running reload.
     */
    private boolean reloading = false;

    /**
     * False by default, so reloadOffers returns false until setEnabled(true) has been called.
     */
    private boolean enabled = false;

    public static MetaOfferProvider getInstance() {
        // Creates the single instance on first use. Later calls return the same object.
        synchronized ("__mutex__") {
            if (instance == null) {
                instance = new MetaOfferProvider();
            }
        }
        return instance;
    }

    public MetaOfferProvider() {
        // Subscribing here is what routes profile update events to onDataChanged.
        SCCoreFacade.instance().subscribe(this);
    }

    public boolean reload() {
        return reloadOffers(true);
    }

    @Override
    public synchronized void feed(Map<String, Offer> values) {
        super.feed(values);
        // Each new list marks ads unavailable; BaseOffer.open sets them available again after
        // launching an offer.
        AdAvailability.getInstance().setAvailable(false);
    }

    @SCEventCallback(threadMode = SCThreadMode.Async)
    public void onDataChanged(SCProfileUpdateEvent data) {
        Ln.d("fc_offerwall", "MetaOfferProvider.onDataChanged(Profile)");
        reload();
    }

    public boolean reloadOffers(boolean sendOfferXml) {
        Ln.d("fc_offerwall",
                "MetaOfferProvider.reload()...- isReloading: %b, isEnabled: %s",
                reloading, enabled);
        // A disabled provider, or one already reloading, returns false without touching the items.
        if (reloading || !enabled) {
            return false;
        }
        try {
            synchronized (reloadLock) {
                reloading = true;
                // At most 7 providers refresh at once; any further tasks wait in the pool's queue.
                executor = Executors.newFixedThreadPool(7);
                final TreeMap<String, Offer> joinList = new TreeMap<String, Offer>();
                for (OfferProvider provider : providers.values()) {
                    executor.execute(new RefreshTask(joinList, provider));
                }
                executor.shutdown();
                // After 40 seconds the reload continues with whatever the tasks have merged so
                // far. A task that finishes later still writes into joinList, but not into the
                // copy taken below.
                executor.awaitTermination(40, TimeUnit.SECONDS);
                final TreeMap<String, Offer> merged;
                synchronized (offersLock) {
                    // The copy is taken under offersLock, so no task can change the map while it
                    // is copied.
                    merged = new TreeMap<String, Offer>(joinList);
                }
                boolean handled = handleRemoteOffers(merged, sendOfferXml);
                // With sendOfferXml false, neither handleRemoteOffers nor this branch calls feed,
                // so the stored items stay as they were.
                if (!handled && sendOfferXml) {
                    feed(merged);
                }
                Ln.d("fc_offerwall", "MetaOfferProvider.reload()...-done");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception, for example an interrupt during awaitTermination, notifies listeners
            // and reports false. The finally block still runs.
            notifyExternalChange();
            return false;
        } finally {
            reloading = false;
            hasReloaded = true;
            // Runs after success and failure alike and sends an analytics event when no items are
            // stored.
            if (getItems() == null || getItems().size() == 0) {
                // Offerwall is empty
                Flurry.onEvent(FlurryEventType.OfferWallEmpty);
            }
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns an empty list when ads are blocked, the input is empty, the reply is empty or the
     * call throws. Otherwise it returns the parsed reply, which can be null if parsing fails.
     */
    private Collection<Offer> fetchRemoteOffers(String offerXml, boolean sendOfferxml) {
        boolean blocked = AdAvailability.getInstance().isBlocked();
        Ln.d("fc_tmp", "MetaOfferProvider.handleRemoteOfferXml() - " +
                "requestFilteredList: %b", sendOfferxml);
        if (!blocked) {
            try {
                if (StringExtra.isNullOrEmpty(offerXml))
                    return new ArrayList<Offer>();
                String remoteOfferXml = C2CallServiceMediator.getInstance().sendOfferWall(
                        offerXml, sendOfferxml);

                if (StringExtra.isNullOrEmpty(remoteOfferXml)) {
                    Ln.d("fc_offerwall",
                            "* * * Warning: handleRemoteOfferXml() - remote offerwal is null/empty -> fallback to local offerwall handling");
                    return new ArrayList<Offer>();
                }
                return OfferXml.fromXml(remoteOfferXml);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<Offer>();
    }

    private boolean handleRemoteOffers(Map<String, Offer> joinList,
                                       boolean sendOfferXml) {
        Ln.d("fc_tmp",
                "MetaOfferProvider.handleRemoteOfferXml() - " +
                        "requestFilteredList: %b", sendOfferXml);
        // toXml returns null on failure; fetchRemoteOffers then treats it as empty input and
        // returns an empty list.
        String offerXml = OfferXml.toXml(joinList.values());
        Ln.d("fc_offerwall",
                "MetaOfferProvider.reload() - intput offerXml: %s\n------ END OF INPUT XML (size: %d)-----\n",
                offerXml, joinList.size());
        try {
            Collection<Offer> items = fetchRemoteOffers(offerXml, sendOfferXml);
            if (items != null && !items.isEmpty()) {
                Ln.d("fc_offerwall", "handleRemoteOfferXml() - unmarshalled " +
                        "list size: %d", items.size());
                // Keys start at "100000" so they share six digits, which keeps string order equal
                // to list order, e.g. "100009" before "100010". A plain counter would put "10"
                // before "9".
                int idx = 100000;
                Map<String, Offer> temp = new TreeMap<String, Offer>();

                for (Offer offer : items) {
                    temp.put("" + idx, offer);
                    ++idx;
                }
                if (sendOfferXml) {
                    feed(temp);
                }
                // True means the server returned offers, even when sendOfferXml kept them from
                // being fed.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches one provider's offers and merges them into the shared map under offersLock.
     */
    private class RefreshTask implements Runnable {
        private final TreeMap<String, Offer> target;
        private final OfferProvider provider;

        public RefreshTask(TreeMap<String, Offer> target, OfferProvider provider) {
            this.target = target;
            this.provider = provider;
        }

        /**
         * Entries are keyed by offer name, and the higher point value wins. An existing 50-point
         * offer is replaced by an 80-point one of the same name, while a tie keeps the one merged
         * first.
         */
        private void mergeLocal(List<Offer> items) {
            Ln.d("fc_offerwall",
                    "MetaOfferProvider.handleLocalOfferWall() ");

            for (Offer afferItem : items) {
                String key = afferItem.getName();
                Offer targetItem = target.get(key);
                if (targetItem != null) {
                    if (targetItem.getPoints() < afferItem.getPoints()) {
                        target.put(key, afferItem);
                    }
                } else {
                    target.put(key, afferItem);
                }
            }
        }

        /**
         * Entries are keyed by getKey, so offers differ by title and id, and a later offer with
         * the same key replaces an earlier one.
         */
        private void mergeRemote(List<Offer> items) {
            Ln.d("fc_offerwall",
                    "MetaOfferProvider.handleRemoteOffers()");

            for (Offer afferItem : items) {
                String key = afferItem.getKey();
                target.put(key, afferItem);
            }

        }

        @Override
        public void run() {
            try {
                Ln.d("fc_offerwall",
                        "MetaOfferProvider.UpdateProvdider(): %s...",
                        provider);
                List<Offer> items = provider.getOffers();
                if (items == null) {
                    Ln.d("fc_offerwall",
                            "MetaOfferProvider.UpdateProvdider(): %s... - offer list is null!",
                            provider);
                    return;
                }
                // Blocked ads also skip the server call in fetchRemoteOffers, so in that case this
                // name-deduplicated join is what gets fed.
                boolean blocked = AdAvailability.getInstance().isBlocked();

                Ln.d("fc_offerwall",
                        "MetaOfferProvider.UpdateProvdider() - "
                                + "Provider refreshed: %d - %s", items
                        .size(), provider);

                synchronized (offersLock) {
                    if (blocked)
                        mergeLocal(items);
                    else
                        mergeRemote(items);
                }
            } catch (Exception e) {
                // A failing provider adds nothing to the join; the other tasks run independently.
                e.printStackTrace();
            }
        }
    }
}
