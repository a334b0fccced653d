package net.mivonor.styledo.glb.pay;

import net.mivonor.styledo.glb.common.BaseActivity;

/**
 * Native payment screen, built from the "@Pay" template. The buy step opens it only when
 * payViewType is "native"; otherwise the order page opens in BrowserCustomActivity.
 */
public class PayActivity extends BaseActivity {

    /**
     * How the buy step is shown: "native" for this screen, null or anything else for the web
     * order page.
     */
    public static String payViewType;
}
