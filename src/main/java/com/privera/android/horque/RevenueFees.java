package com.privera.android.horque;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// Revenue fee calculations for in-app purchases and subscriptions.
public final class RevenueFees {

    // Computes the fraction of a price that is left after the store fee.
    //
    // @param data:          JSON fee table with a "default" object and optional
    //                       objects per country code, each holding "iap_fee" and
    //                       "sub_fee" percentages.
    // @param countryCode:   ISO 3166-1 country code. If 'null' or unknown, the default
    //                       value will be used instead.
    // @param isSubscription 'true' if purchase is a subscription, else 'false'.
    // @return Revenue factor.
    public static double netFactor( String data, String countryCode, boolean isSubscription )
    {
        // No fee data, so, return full price.
        if (data == null || data.isEmpty())
            return 1.0;

        // Parse JSON if present.  If we cannot parse, consider full price.
        JSONObject root;
        try
        {
            root = new JSONObject( data );
        }
        catch( JSONException e )
        {
            // Malformed JSON is treated as having no fee.
            return 1.0;
        }

        // No default object.  Consider full price.
        JSONObject defaultFees = root.optJSONObject( "default" );
        if (defaultFees == null)
            return 1.0;

        // Find the object for our selected country.
        final String feeKey = (isSubscription ? "sub_fee" : "iap_fee");
        // NaN means not found. A fee for the country wins, otherwise the "default" fee is used.
        double fee = Double.NaN;
        if (countryCode != null && !countryCode.isEmpty())
        {
            // Get country object
            JSONObject countryFees = root.optJSONObject( countryCode.toUpperCase(Locale.ROOT) );
            if (countryFees != null)
                fee = countryFees.optDouble( feeKey, Double.NaN );
        }
        if (Double.isNaN(fee))
            fee = defaultFees.optDouble( feeKey, Double.NaN );

        if (Double.isNaN(fee))
            return 1.0;

        // A fee of 30 gives 1 - 0.30 = 0.70, and a fee of 15 gives 0.85.
        final double factor = (1.0 - (fee / 100.0));
        // A fee below 0 or above 100 is ignored and the full price is assumed.
        if (factor < 0.0 || factor > 1.0)
            return 1.0;

        return factor;
    }

}
