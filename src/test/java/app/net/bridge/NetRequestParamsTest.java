package app.net.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.params.BillingFlowParams;
import com.vallera.oversea.newapi.params.NetParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetRequestParamsTest {
    @Before
    public void setUp() {
        GlobalData.singleton().goodsZoneID = "z1";
    }

    @Test
    public void fromBillingFlowParams() {
        BillingFlowParams params = new BillingFlowParams();
        params.type = "month";
        params.officialProductID = "p1";
        params.autoPay = true;
        params.country = "DE";
        params.currencyType = "EUR";
        params.payChannel = "gwallet";
        params.extra = new BillingFlowParams.BillingFlowParamsExtra();
        params.extra.appExtends = "ae";
        params.extra.drmInfo = "d";
        params.extra.channelExtras = "ce";
        params.extra.goodsZoneId = "z2";
        NetRequestParams pp = NetRequestParams.fromParams(params);
        assertEquals("month|p1|true|DE|EUR|gwallet|ae|d|ce|z2", pp.type + "|" + pp.officialProductId + "|" + pp.autoPay + "|" + pp.country
                + "|" + pp.currencyType + "|" + pp.payChannel + "|" + pp.appExtends + "|" + pp.drmInfo + "|" + pp.channelExtras + "|" + pp.goodsZoneId);
    }

    @Test
    public void fromOtherParamsKeepsDefaults() {
        NetRequestParams pp = NetRequestParams.fromParams(null);
        assertEquals("save", pp.type);
        assertEquals("z1", pp.goodsZoneId);
        assertTrue(!pp.autoPay && pp.drmInfo.isEmpty());

        BillingFlowParams params = new BillingFlowParams();
        params.extra = new BillingFlowParams.BillingFlowParamsExtra();
        assertEquals("z1", NetRequestParams.fromParams(params).goodsZoneId);

        NetParams net = new NetParams();
        net.drmInfo = "d";
        pp = NetRequestParams.fromParams(net);
        assertEquals("d", pp.drmInfo);
        assertEquals("save|z1|", pp.type + "|" + pp.goodsZoneId + "|" + pp.officialProductId);
    }
}
