// Stand-in for the Galnofen SDK (ad, store and messaging service): a good in the catalog, bought through the server side.
package galnofen.android.virtualgood;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import galnofen.android.CallbackContext;
import galnofen.android.Callbacks;
import galnofen.android.GalnofenException;
import galnofen.android.GalnofenServer;
import galnofen.android.Request;
import galnofen.android.virtualitem.VirtualItemBundle;

import org.json.JSONObject;

public class VirtualGood {
    private final String virtualGoodId;
    private final String name;
    private final String sku;
    private final String description;
    private final boolean visible;
    private final int seqNo;
    private final List<String> categories;
    private final VirtualItemBundle virtualItemBundle;
    private final PriceAndCurrency priceAndCurrency;
    private final AppStoreLocalizedData appStoreLocalizedData;
    private final JSONObject cargo;

    public VirtualGood(String virtualGoodId, String name, String sku, String description, boolean visible,
                       int seqNo, List<String> categories, VirtualItemBundle virtualItemBundle,
                       PriceAndCurrency priceAndCurrency, AppStoreLocalizedData appStoreLocalizedData,
                       JSONObject cargo) {
        this.virtualGoodId = virtualGoodId;
        this.name = name;
        this.sku = sku;
        this.description = description;
        this.visible = visible;
        this.seqNo = seqNo;
        this.categories = categories;
        this.virtualItemBundle = virtualItemBundle;
        this.priceAndCurrency = priceAndCurrency;
        this.appStoreLocalizedData = appStoreLocalizedData;
        this.cargo = cargo;
    }

    /**
     * The server side charges the purchase; its result goes to the app's
     * PurchaseVirtualGoodCallback (main looper), and a paid good's bundle follows as a message.
     */
    public Request purchase(Activity activity) {
        return () -> new Handler(Looper.getMainLooper()).post(() -> {
            GalnofenException error = GalnofenServer.charge(this);
            PurchaseVirtualGoodCallback callback = Callbacks.get(PurchaseVirtualGoodCallback.class);
            if (callback != null) {
                callback.onPurchaseVirtualGood(this, new CallbackContext(), error);
            }
        });
    }

    public String getVirtualGoodId() {
        return virtualGoodId;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public List<String> getCategories() {
        return categories;
    }

    public VirtualItemBundle getVirtualItemBundle() {
        return virtualItemBundle;
    }

    public PriceAndCurrency getPriceAndCurrency() {
        return priceAndCurrency;
    }

    /** Null when the app store has no localized data for the good. */
    public AppStoreLocalizedData getAppStoreLocalizedData() {
        return appStoreLocalizedData;
    }

    public JSONObject getCargo() {
        return cargo;
    }
}
