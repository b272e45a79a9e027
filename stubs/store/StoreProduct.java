package store;

/**
 * Stand-in for com.android.billingclient.api.ProductDetails: one
 * product of the store catalogue with its plain price.
 */
public final class StoreProduct {
    /** Stand-in for the offer details: the token a purchase flow names the offer by. */
    public static final class OfferDetails {
        public final String offerToken;
        public final String formattedPrice;
        public final long priceAmountMicros;

        public OfferDetails(String offerToken, String formattedPrice, long priceAmountMicros) {
            this.offerToken = offerToken;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }
    }

    public final String productId;
    public final String productType;
    public final String name;
    public final OfferDetails offer;

    public StoreProduct(String productId, String productType, String name, String formattedPrice, long priceAmountMicros) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        // Every product gets one offer whose token is built from its id, such as
        // "full_version:offer". The library's ProductDetails carries store-issued tokens and keeps
        // one-time offers apart from subscription offers.
        this.offer = new OfferDetails(productId + ":offer", formattedPrice, priceAmountMicros);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public OfferDetails getOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "StoreProduct{" + productId + ", " + productType + ", " + offer.formattedPrice + "}";
    }
}
