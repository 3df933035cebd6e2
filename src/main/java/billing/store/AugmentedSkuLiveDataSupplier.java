/*
 * Supplies Room-backed LiveData lists of stored AugmentedSkuDetails rows for a BillingRepository:
 * kind 0 selects rows whose type is 'inapp', and kind 1 selects rows whose type is 'subs'. Each
 * call makes sure the repository's local billing database exists, takes its DAO, builds a query
 * with no parameters and hands it to the database's InvalidationTracker. The tracker runs the
 * query when the LiveData is observed and again whenever the AugmentedSkuDetails table changes.
 * Every invoke returns a new LiveData, and other kinds throw NullPointerException.
 */
package billing.store;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import java.util.List;
import java.util.Objects;

import app.billing.repository.BillingRepository;
import motivation.daily.quotes.iap.db.LocalBillingDb;

public final class AugmentedSkuLiveDataSupplier extends kotlin.jvm.internal.Lambda<LiveData<List<? extends AugmentedSkuDetailsEntity>>>
        implements kotlin.jvm.functions.Function0<LiveData<List<? extends AugmentedSkuDetailsEntity>>> {
    public final int kind;
    /**
     * Cast to BillingRepository in both branches.
     */
    public final Object target;

    @Override
    public final LiveData<List<? extends AugmentedSkuDetailsEntity>> invoke() {
        LiveData liveData;
        LocalBillingDb.Companion companion = LocalBillingDb.Companion;
        int kind = this.kind;
        if (kind == 0) {
            BillingRepository repository = (BillingRepository) this.target;
            // The database instance is built from the application only on first use, and later
            // calls reuse the stored client.
            if (repository.localCacheBillingClient == null) {
                repository.localCacheBillingClient = companion.getInstance(repository.getApplication());
            }
            AugmentedSkuDetailsDao dao = (AugmentedSkuDetailsDao) repository.getLocalCacheBillingClient().augmentedSkuDetailsDao();
            Objects.requireNonNull(dao);
            // acquire takes 0 as the number of bind arguments because the type filter is written
            // into the SQL text, and the query names all nine columns explicitly.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `AugmentedSkuDetails`.`canPurchase` AS `canPurchase`, `AugmentedSkuDetails`.`sku` AS `sku`, `AugmentedSkuDetails`.`type` AS `type`, `AugmentedSkuDetails`.`price` AS `price`, `AugmentedSkuDetails`.`title` AS `title`, `AugmentedSkuDetails`.`freeTrialPeriod` AS `freeTrialPeriod`, `AugmentedSkuDetails`.`subscriptionPeriod` AS `subscriptionPeriod`, `AugmentedSkuDetails`.`description` AS `description`, `AugmentedSkuDetails`.`originalJson` AS `originalJson` FROM AugmentedSkuDetails WHERE type = 'inapp'", 0);
            // The table-name array tells the tracker which table to watch, false means the query
            // does not run inside a transaction, and the callable object gets the DAO and query
            // and produces each new value.
            liveData = dao.database.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new AugmentedSkuListQuery(dao, query));
        } else if (kind == 1) {
            BillingRepository repository = (BillingRepository) this.target;
            if (repository.localCacheBillingClient == null) {
                repository.localCacheBillingClient = companion.getInstance(repository.getApplication());
            }
            AugmentedSkuDetailsDao dao = (AugmentedSkuDetailsDao) repository.getLocalCacheBillingClient().augmentedSkuDetailsDao();
            Objects.requireNonNull(dao);
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `AugmentedSkuDetails`.`canPurchase` AS `canPurchase`, `AugmentedSkuDetails`.`sku` AS `sku`, `AugmentedSkuDetails`.`type` AS `type`, `AugmentedSkuDetails`.`price` AS `price`, `AugmentedSkuDetails`.`title` AS `title`, `AugmentedSkuDetails`.`freeTrialPeriod` AS `freeTrialPeriod`, `AugmentedSkuDetails`.`subscriptionPeriod` AS `subscriptionPeriod`, `AugmentedSkuDetails`.`description` AS `description`, `AugmentedSkuDetails`.`originalJson` AS `originalJson` FROM AugmentedSkuDetails WHERE type = 'subs'", 0);
            // Same as the in-app path except for the 'subs' filter and the callable class that
            // wraps the query.
            liveData = dao.database.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new AugmentedSkuListCall(dao, query));
        } else {
            throw null;
        }
        return liveData;
    }

    public AugmentedSkuLiveDataSupplier(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }
}
